package com.privolio.mango.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The int is a style resource id.
 */
@Retention(RetentionPolicy.CLASS)
public @interface StyleRes {
}
