/*
 * Callbacks for socket recovery: the new socket after switching to another server URL, or the
 * final error with its retry count.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.job.WebSocket;

/**
 * Told when the web socket reconnects through another server URL, or when every URL failed.
 */
public interface ReconnectListener {
    void onReconnected(WebSocket socket);

    void onReconnectFailure(GamebaseException error, int retryCount);
}
