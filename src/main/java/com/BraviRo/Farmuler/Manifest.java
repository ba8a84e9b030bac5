/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.BraviRo.Farmuler;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.BraviRo.Farmuler.permission.C2D_MESSAGE";
  }
}
