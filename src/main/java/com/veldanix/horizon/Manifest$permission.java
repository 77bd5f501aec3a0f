package com.veldanix.horizon;

/**
 * Holds the package-scoped permission name as a compile-time string constant.
 */
public final class Manifest$permission {
      public static final String C2D_MESSAGE = "com.veldanix.horizon.permission.C2D_MESSAGE";
}
