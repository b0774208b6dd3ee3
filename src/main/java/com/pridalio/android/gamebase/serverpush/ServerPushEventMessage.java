/*
 * A plain holder with two final fields, set once in the constructor; neither is checked for null.
 */
package com.pridalio.android.gamebase.serverpush;

/**
 * A server push as the app's handler gets it: its type and its data as JSON text.
 */
public class ServerPushEventMessage {
    public final String type;
    public final String data;

    public ServerPushEventMessage(String type, String data) {
        this.type = type;
        this.data = data;
    }
}
