// Stand-in for the maker's cloud core SDK entry (com.cynovio.android.CynoVioSdk), which is absent:
// only the members this SDK calls. It keeps the user id and optional policies in memory.
package com.cynovio.android;

import java.util.ArrayList;
import java.util.List;

public final class CynoVioSdk {
    private static volatile String userId;
    private static volatile List<String> optionalPolicies = new ArrayList<>();

    private CynoVioSdk() {
    }

    public static String getSdkVersion() {
        return "0.0.0-standin";
    }

    public static String getUserId() {
        return userId;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setOptionalPolicies(List<String> policies) {
        optionalPolicies = policies == null ? new ArrayList<>() : new ArrayList<>(policies);
    }
}
