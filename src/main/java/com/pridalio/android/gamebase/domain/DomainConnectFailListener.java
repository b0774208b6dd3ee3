/*
 * Adapts the reconnect callback: its default onReconnectFailure forwards to
 * onAllDomainConnectFail, passing the retry count as the last index, so implementers write only
 * that one method.
 */
package com.pridalio.android.gamebase.domain;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.websocket.ReconnectListener;

/**
 * Told when the web socket could connect through none of the server URLs.
 */
public interface DomainConnectFailListener extends ReconnectListener {
    void onAllDomainConnectFail(GamebaseException exception, int lastIndex);

    @Override
    default void onReconnectFailure(GamebaseException error, int retryCount) {
        onAllDomainConnectFail(error, retryCount);
    }
}
