/*
 * One callback per push, receiving only its type and JSON data.
 */
package com.pridalio.android.gamebase.serverpush;

/**
 * An app's handler of server pushes, told on the main thread while the app is in the foreground.
 */
public interface ServerPushEvent {
    void onReceive(ServerPushEventMessage message);
}
