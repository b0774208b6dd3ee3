package com.gallelix.cps.resources;

/**
 * Holds the same permission string as com.gallelix.cps.Manifest.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.gallelix.cps.permission.C2D_MESSAGE";
    }

}
