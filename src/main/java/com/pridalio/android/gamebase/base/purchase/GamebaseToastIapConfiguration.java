/*
 * Holds the IAP adapter's settings in final fields, set by one constructor and read through
 * getters.
 */
package com.pridalio.android.gamebase.base.purchase;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * What the IAP module is set up with: the IAP app key from launching, the map of Gamebase product
 * ids to store item ids, the store code, the zone and whether launching runs in the sandbox.
 */
public class GamebaseToastIapConfiguration {
    private final Context context;
    private final String appKey;
    private final Map<String, String> iapIdMap;
    private final String storeCode;
    private final String zoneType;
    private final boolean launchingSandbox;

    public GamebaseToastIapConfiguration(Activity activity, String appKey, Map<String, String> iapIdMap,
                                         String storeCode, String zoneType, boolean launchingSandbox) {
        // Keeps the application context rather than the activity, so the configuration does not
        // hold on to the activity. A null activity fails here with a NullPointerException.
        this.context = activity.getApplicationContext();
        this.appKey = appKey;
        // The map is copied, so later changes to the caller's map do not show here; null becomes
        // an empty map.
        this.iapIdMap = iapIdMap == null ? new HashMap<>() : new HashMap<>(iapIdMap);
        this.storeCode = storeCode;
        this.zoneType = zoneType;
        this.launchingSandbox = launchingSandbox;
    }

    public Context getContext() {
        return context;
    }

    public String getAppKey() {
        return appKey;
    }

    public Map<String, String> getIapIdMap() {
        // Returns the copy itself, so changes made through it alter this configuration.
        return iapIdMap;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getZoneType() {
        return zoneType;
    }

    public boolean isLaunchingSandbox() {
        return launchingSandbox;
    }

    @Override
    public String toString() {
        // Leaves out the context and prints the whole item id map.
        return "GamebaseToastIapConfiguration{appKey=" + appKey + ", storeCode=" + storeCode + ", zoneType=" + zoneType
                + ", launchingSandbox=" + launchingSandbox + ", iapIdMap=" + iapIdMap + "}";
    }
}
