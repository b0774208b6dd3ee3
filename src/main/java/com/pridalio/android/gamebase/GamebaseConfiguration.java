/*
 * Holds the immutable settings an app passes in when it starts the SDK. The settings are only made
 * through a Builder, which takes the three required values at creation and fills every other value
 * with a default. build() copies the builder's values into final fields and folds the three popup
 * flags into one UIPopupConfiguration. Once built, nothing changes the configuration, so the SDK
 * can keep and read it without copying.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.common.LocaleUtil;

/**
 * What an app gives Gamebase.initialize: its app id and version, store, zone and the optional
 * settings below. A non-empty server URL replaces the SDK's own server list; the display language
 * is the device's unless one is set.
 */
public class GamebaseConfiguration {
    private final String appId;
    private final String appVersion;
    private final String storeCode;
    private final String zoneType;
    private final String gameEngine;
    private final String serverApiVersion;
    private final String displayLanguageCode;
    private final String pushType;
    private final String serverUrl;
    private final UIPopupConfiguration uiPopupConfiguration;

    private GamebaseConfiguration(Builder builder) {
        appId = builder.appId;
        appVersion = builder.appVersion;
        storeCode = builder.storeCode;
        zoneType = builder.zoneType;
        gameEngine = builder.gameEngine;
        serverApiVersion = builder.serverApiVersion;
        displayLanguageCode = builder.displayLanguageCode;
        pushType = builder.pushType;
        serverUrl = builder.serverUrl;
        // The three popup flags are stored as one object, so callers read popup settings through
        // getUIPopupConfiguration() and not through separate getters.
        uiPopupConfiguration = new UIPopupConfiguration(builder.enablePopup, builder.enableLaunchingStatusPopup, builder.enableBanPopup);
    }

    /**
     * App id, app version and store code can only be set here, so every configuration has them.
     * They are not checked: a null passes straight through to the getters.
     */
    public static Builder newBuilder(String appId, String appVersion, String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getZoneType() {
        return zoneType;
    }

    public String getGameEngine() {
        return gameEngine;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    public String getDisplayLanguageCode() {
        return displayLanguageCode;
    }

    public String getPushType() {
        return pushType;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public UIPopupConfiguration getUIPopupConfiguration() {
        return uiPopupConfiguration;
    }

    /**
     * Whether the SDK may show its own popups, and which.
     */
    public static class UIPopupConfiguration {
        public final boolean enablePopup;
        public final boolean enableLaunchingStatusPopup;
        public final boolean enableBanPopup;

        UIPopupConfiguration(boolean enablePopup, boolean enableLaunchingStatusPopup, boolean enableBanPopup) {
            this.enablePopup = enablePopup;
            this.enableLaunchingStatusPopup = enableLaunchingStatusPopup;
            this.enableBanPopup = enableBanPopup;
        }
    }

    public static class Builder {
        private final String appId;
        private final String appVersion;
        private final String storeCode;
        /**
         * The zone is "real" unless setZoneType is called.
         */
        private String zoneType = "real";
        private String gameEngine = "NATIVE";
        /**
         * No setter exists for this, so every configuration built this way reports "v1.3.0".
         */
        private String serverApiVersion = "v1.3.0";
        /**
         * The device language is read when the Builder is created, not when build() runs, so a
         * locale change between the two is not seen.
         */
        private String displayLanguageCode = LocaleUtil.getLanguage();
        private String pushType = "FCM";
        /**
         * Null unless setServerUrl is called; getServerUrl then returns null.
         */
        private String serverUrl;
        /**
         * The general popup flag starts off while the launching-status and ban flags start on.
         * Each flag is stored as given, and nothing here makes one depend on another.
         */
        private boolean enablePopup = false;
        private boolean enableLaunchingStatusPopup = true;
        private boolean enableBanPopup = true;

        private Builder(String appId, String appVersion, String storeCode) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.storeCode = storeCode;
        }

        public Builder setZoneType(String zoneType) {
            this.zoneType = zoneType;
            return this;
        }

        public Builder setGameEngine(String gameEngine) {
            this.gameEngine = gameEngine;
            return this;
        }

        public Builder setDisplayLanguageCode(String displayLanguageCode) {
            this.displayLanguageCode = displayLanguageCode;
            return this;
        }

        public Builder setPushType(String pushType) {
            this.pushType = pushType;
            return this;
        }

        public Builder setServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder enablePopup(boolean enable) {
            this.enablePopup = enable;
            return this;
        }

        public Builder enableLaunchingStatusPopup(boolean enable) {
            this.enableLaunchingStatusPopup = enable;
            return this;
        }

        public Builder enableBanPopup(boolean enable) {
            this.enableBanPopup = enable;
            return this;
        }

        /**
         * Each call returns a new configuration from the builder's current values. The builder can
         * be changed and built again without affecting configurations already returned.
         */
        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }
    }
}
