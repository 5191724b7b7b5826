// Stand-in for the Lancet build-time weaving plugin's annotation: it marks a weaver class. No
// weaving runs in this build.
package com.knightboost.lancet.api.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Weaver
{
}
