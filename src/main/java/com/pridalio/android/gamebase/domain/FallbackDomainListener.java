package com.pridalio.android.gamebase.domain;

import com.pridalio.android.gamebase.base.job.AsyncJob;
import com.pridalio.android.gamebase.websocket.PushMessage;

/**
 * Told when the web socket connected through a fallback server URL.
 */
public interface FallbackDomainListener extends PushMessage {
    void onFallbackDomainConnected(AsyncJob webSocket);

    @Override
    default void onReconnected(AsyncJob socket) {
        onFallbackDomainConnected(socket);
    }
}
