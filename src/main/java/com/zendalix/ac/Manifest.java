/*
 * Holds the app's custom permission name as a string constant.
 */
package com.zendalix.ac;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.zendalix.ac.permission.JPUSH_MESSAGE";
  }
}
