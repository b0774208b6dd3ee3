/*
 * Declares a permission name constant for use elsewhere in the app.
 */
package com.ixrorio.hsp;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.gallelix.cps.permission.C2D_MESSAGE";
    }
}
