// Stand-in for the maker's cloud SDK zone enum (com.cynovio.android.ServiceZone), which is absent:
// only the members this SDK calls.
package com.cynovio.android;

public enum ServiceZone {
    ALPHA, BETA, REAL;

    /** The zone of the given name, or the fallback when no zone has that name. */
    public static ServiceZone toServiceZone(String name, ServiceZone fallback) {
        for (ServiceZone zone : values()) {
            if (zone.name().equals(name)) {
                return zone;
            }
        }
        return fallback;
    }
}
