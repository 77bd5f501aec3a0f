package com.veldanix.horizon;

/**
 * Empty holder class; the permission constant lives in Manifest$permission.
 */
public final class Manifest {
}
