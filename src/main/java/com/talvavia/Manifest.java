/*
 * String constants naming the app's two custom permissions under its package prefix.
 */
package com.talvavia;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.talvavia.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE="com.talvavia.permission.MAPS_RECEIVE";
  }
}
