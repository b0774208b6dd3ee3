/*
 * Bundles the three push setup values into one immutable object, which is passed to the push
 * adapter's initialize. All three are set once in the constructor, and none is checked for null.
 */
package com.pridalio.android.gamebase.base.push;

/**
 * What push is set up with: the push app key from launching, the configured push type and the zone.
 */
public class GamebaseToastPushInitSettings {
    private final String appKey;
    private final String pushType;
    private final String zoneType;

    public GamebaseToastPushInitSettings(String appKey, String pushType, String zoneType) {
        this.appKey = appKey;
        this.pushType = pushType;
        this.zoneType = zoneType;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPushType() {
        return pushType;
    }

    public String getZoneType() {
        return zoneType;
    }

    /**
     * Prints every field, for logging the settings handed to the adapter.
     */
    @Override
    public String toString() {
        return "GamebaseToastPushInitSettings{appKey=" + appKey + ", pushType=" + pushType + ", zoneType=" + zoneType + "}";
    }
}
