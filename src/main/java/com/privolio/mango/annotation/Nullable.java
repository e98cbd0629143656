package com.privolio.mango.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The element may be null.
 */
@Retention(RetentionPolicy.CLASS)
public @interface Nullable {
}
