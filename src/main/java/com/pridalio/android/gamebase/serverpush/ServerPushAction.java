/*
 * Wraps one ServerPushData; handle hands that same data to the callback at once, on the calling
 * thread, with nothing changed.
 */
package com.pridalio.android.gamebase.serverpush;

/**
 * What is done with a server push before it reaches the app's handlers.
 */
public class ServerPushAction {
    public interface Callback {
        void onAction(ServerPushData data);
    }

    private final ServerPushData data;

    public ServerPushAction(ServerPushData data) {
        this.data = data;
    }

    public void handle(Callback callback) {
        callback.onAction(data);
    }
}
