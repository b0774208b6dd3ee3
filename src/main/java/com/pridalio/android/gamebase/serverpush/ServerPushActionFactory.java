/*
 * Each call returns a new action around the given data, unchanged.
 */
package com.pridalio.android.gamebase.serverpush;

/**
 * Makes the action for a server push.
 */
public class ServerPushActionFactory {
    public ServerPushAction create(ServerPushData data) {
        return new ServerPushAction(data);
    }
}
