/*
 * Builds the launching API call. The public constructor fixes the API id to "getLaunching", while
 * the package-private one lets a subclass choose another id. Both send appId, userId, deviceId and
 * timestamp as parameters and pass no access token.
 */
package com.pridalio.android.gamebase.launching.request;

import com.pridalio.android.gamebase.websocket.ApiRequest;

/**
 * Asks the server for the whole launching information.
 */
public class LaunchingRequest extends ApiRequest {
    public LaunchingRequest(String userId, long timestamp, String serverApiVersion, String appId, String deviceId) {
        this("getLaunching", userId, timestamp, serverApiVersion, appId, deviceId);
    }

    LaunchingRequest(String apiId, String userId, long timestamp, String serverApiVersion, String appId, String deviceId) {
        super("launching", apiId, serverApiVersion, appId, null, 10);
        addParameter("appId", appId);
        addParameter("userId", userId);
        addParameter("deviceId", deviceId);
        addParameter("timestamp", timestamp);
    }
}
