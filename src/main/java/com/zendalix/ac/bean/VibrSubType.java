/*
 * Empty marker annotation with source retention; it lists no allowed values.
 */
package com.zendalix.ac.bean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VibrSubType {
}
