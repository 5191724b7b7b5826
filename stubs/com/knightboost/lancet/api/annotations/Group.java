// Stand-in for the Lancet build-time weaving plugin's annotation: it names the group of a weaver
// class. No weaving runs in this build.
package com.knightboost.lancet.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Group
{
	String value();
}
