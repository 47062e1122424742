/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.prilalor.LemonFood;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.prilalor.LemonFood.permission.JPUSH_MESSAGE";
  }
}
