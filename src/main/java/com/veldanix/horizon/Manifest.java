package com.veldanix.horizon;

/**
 * Holder class; the permission constant lives in its nested class permission.
 */
public final class Manifest {
    /**
     * Holds the package-scoped permission name as a compile-time string constant.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.veldanix.horizon.permission.C2D_MESSAGE";
    }
}
