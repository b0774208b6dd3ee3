/*
 * Receives one connect outcome, with the socket that was connecting passed along.
 */
package com.pridalio.android.gamebase.base.job;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * The result of a connect: the error is null once connected.
 */
public interface ConnectCallback {
    void onConnectResult(WebSocket socket, GamebaseException error);
}
