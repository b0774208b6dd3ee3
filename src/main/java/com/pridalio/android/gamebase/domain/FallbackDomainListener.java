package com.pridalio.android.gamebase.domain;

import com.pridalio.android.gamebase.base.job.AsyncJob;
import com.pridalio.android.gamebase.websocket.ReconnectListener;

/**
 * Told when the web socket connected through a fallback server URL.
 */
public interface FallbackDomainListener extends ReconnectListener {
    void onFallbackDomainConnected(AsyncJob webSocket);

    @Override
    default void onReconnected(AsyncJob socket) {
        onFallbackDomainConnected(socket);
    }
}
