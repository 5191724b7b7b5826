package com.torbedor.iReader.reject;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The app version a member came in with.
 */
@Documented
@Retention(RetentionPolicy.SOURCE)
public @interface VersionCode {
    int value();
}
