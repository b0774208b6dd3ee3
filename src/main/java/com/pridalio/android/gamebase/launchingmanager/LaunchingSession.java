/*
 * Supplies the user id, client timestamp and device id placed into each launching request.
 */
package com.pridalio.android.gamebase.launchingmanager;

public interface LaunchingSession {
    String getUserId();
    long getClientTimestamp();
    String getDeviceId();
}
