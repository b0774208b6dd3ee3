/*
 * Carries one request's outcome back to its sender, together with the socket that handled it.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.job.WebSocket;

/**
 * The answer to one request: the server's reply, or the error that kept it from coming.
 */
public interface ResponseCallback {
    void onResponse(WebSocket socket, ApiResponse response, GamebaseException error);
}
