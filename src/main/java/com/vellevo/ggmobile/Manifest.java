package com.vellevo.ggmobile;

/**
 * The permission name is the application ID plus ".permission.C2D_MESSAGE".
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to use Cloud to Device (GCM) Messaging
     */
    public static final String C2D_MESSAGE = "com.vellevo.ggmobile.permission.C2D_MESSAGE";
  }
}
