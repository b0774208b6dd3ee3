/*
 * Adapts the reconnect callback: the default onReconnected forwards the socket to
 * onFallbackDomainConnected, so implementers write only that method.
 */
package com.pridalio.android.gamebase.domain;

import com.pridalio.android.gamebase.base.job.WebSocket;
import com.pridalio.android.gamebase.websocket.ReconnectListener;

/**
 * Told when the web socket connected through a fallback server URL.
 */
public interface FallbackDomainListener extends ReconnectListener {
    void onFallbackDomainConnected(WebSocket webSocket);

    @Override
    default void onReconnected(WebSocket socket) {
        onFallbackDomainConnected(socket);
    }
}
