/*
 * Exposes the app's custom JPush message permission name as a string constant.
 */
package com.dorraria.itlp.cycii;

public final class Manifest {

  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.dorraria.itlp.cycii.permission.JPUSH_MESSAGE";
  }
}
