package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.job.AsyncJob;

/**
 * The answer to one request: the server's reply, or the error that kept it from coming.
 */
public interface ResponseCallback {
    void onResponse(AsyncJob socket, ApiResponse response, GamebaseException error);
}
