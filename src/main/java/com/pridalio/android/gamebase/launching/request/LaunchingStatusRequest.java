/*
 * Keeps LaunchingRequest's parameters unchanged and swaps only the API id for
 * "getLaunchingStatus", so both calls carry the same user, device and timestamp.
 */
package com.pridalio.android.gamebase.launching.request;

/**
 * Asks the server for the launching status only.
 */
public class LaunchingStatusRequest extends LaunchingRequest {
    public LaunchingStatusRequest(String userId, long timestamp, String serverApiVersion, String appId, String deviceId) {
        super("getLaunchingStatus", userId, timestamp, serverApiVersion, appId, deviceId);
    }
}
