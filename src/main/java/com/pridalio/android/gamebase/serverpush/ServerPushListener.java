/*
 * Unlike ServerPushEvent, this gets the full ServerPushData, flags and popup included.
 */
package com.pridalio.android.gamebase.serverpush;

/**
 * Hears every server push at once, in the foreground or not.
 */
public interface ServerPushListener {
    void onServerPush(ServerPushData data);
}
