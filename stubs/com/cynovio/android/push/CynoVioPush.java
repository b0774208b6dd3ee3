// Stand-in for the maker's push SDK (com.cynovio.android.push.CynoVioPush), which is absent: only
// the members this SDK calls. Registering makes a token here (no push service is reached) and
// stores the settings it is given: the agreement, the user and the notification options.
package com.cynovio.android.push;

import android.content.Context;

import java.util.UUID;

public final class CynoVioPush {
    public interface RegisterCallback {
        void onRegister(String token, Exception error);
    }

    private static volatile String appKey;
    private static volatile String pushType;
    private static volatile TokenInfo tokenInfo;
    private static volatile NotificationOptions notificationOptions;

    private CynoVioPush() {
    }

    public static void initialize(Context context, String appKey, String pushType) {
        CynoVioPush.appKey = appKey;
        CynoVioPush.pushType = pushType;
    }

    public static void registerToken(Context context, String userId, boolean pushEnabled, RegisterCallback callback) {
        if (appKey == null || userId == null || userId.isEmpty()) {
            callback.onRegister(null, new IllegalStateException("The push SDK is not initialized or no user is set."));
            return;
        }
        String token = tokenInfo != null && userId.equals(tokenInfo.getUserId()) ? tokenInfo.getToken() : "standin-token-" + UUID.randomUUID();
        tokenInfo = new TokenInfo(pushType, token, userId, pushEnabled, System.currentTimeMillis());
        callback.onRegister(token, null);
    }

    /**
     * The token registered last, or null before any registration.
     */
    public static TokenInfo getTokenInfo(Context context) {
        return tokenInfo;
    }

    public static void setNotificationOptions(Context context, NotificationOptions options) {
        notificationOptions = options;
    }

    public static NotificationOptions getNotificationOptions(Context context) {
        return notificationOptions;
    }

    public static class TokenInfo {
        private final String pushType;
        private final String token;
        private final String userId;
        private final boolean pushEnabled;
        private final long registeredTime;

        TokenInfo(String pushType, String token, String userId, boolean pushEnabled, long registeredTime) {
            this.pushType = pushType;
            this.token = token;
            this.userId = userId;
            this.pushEnabled = pushEnabled;
            this.registeredTime = registeredTime;
        }

        public String getPushType() {
            return pushType;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isPushEnabled() {
            return pushEnabled;
        }

        public long getRegisteredTime() {
            return registeredTime;
        }
    }

    public static class NotificationOptions {
        private final boolean foregroundEnabled;
        private final boolean badgeEnabled;
        private final boolean soundEnabled;

        public NotificationOptions(boolean foregroundEnabled, boolean badgeEnabled, boolean soundEnabled) {
            this.foregroundEnabled = foregroundEnabled;
            this.badgeEnabled = badgeEnabled;
            this.soundEnabled = soundEnabled;
        }

        public boolean isForegroundEnabled() {
            return foregroundEnabled;
        }

        public boolean isBadgeEnabled() {
            return badgeEnabled;
        }

        public boolean isSoundEnabled() {
            return soundEnabled;
        }
    }
}
