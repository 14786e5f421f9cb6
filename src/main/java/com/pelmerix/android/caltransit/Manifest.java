/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.pelmerix.android.caltransit;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.pelmerix.android.caltransit.permission.C2D_MESSAGE";
    }
}
