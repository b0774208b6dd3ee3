/*
 * Sends two launching requests, a status-only one and a full one, through the shared
 * GamebaseWebSocketManager and turns each reply into one call on the caller's optional callback
 * with either data or an error. Both methods fill the request from the optional session and from
 * GamebaseSystemInfo at call time, then hand a ResponseCallback to the socket manager. The full
 * reply is encrypted: it is checked for emptiness, decrypted with the appId, checked again and
 * parsed into LaunchingInfo, and each of these checks ends in an error callback when it fails.
 */
package com.pridalio.android.gamebase.launchingmanager;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.request.LaunchingRequest;
import com.pridalio.android.gamebase.launching.request.LaunchingStatusRequest;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.util.EncryptUtilKt;

/**
 * It's a class that requests Launching to the GamebaseServer through WebSocket
 */
public final class LaunchingClient {
    /**
     * May stay null; both request methods then send a null userId and deviceId and a timestamp of
     * 0.
     */
    private LaunchingSession session;

    /**
     * Takes effect for requests built after this call, since the session is read only when a
     * request is created.
     */
    public void setSession(LaunchingSession session) {
        this.session = session;
    }

    /**
     * Request GetLaunchingStatus to the GamebaseServer through WebSocket
     */
    public void requestGetLaunchingStatus(GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d("LaunchingClient", "requestGetLaunchingStatus()");

        // Runs when the socket manager delivers the reply; a transport error is passed on
        // unchanged, otherwise the response's success flag decides between data and error.
        ResponseCallback responseCallback = (socket, response, error) -> {
            if (error == null) {
                Validate.checkNotNull(response, "response");

                if (response.isSuccess()) {
                    Logger.v("LaunchingClient", "Request getLaunchingStatus successful.");
                    LaunchingInfo launchingInfo = ValueObject.fromJson(response.getResponseData(), LaunchingInfo.class);
                    // Only the status part of the parsed LaunchingInfo reaches the caller; the
                    // rest of the parsed data is discarded.
                    LaunchingStatus launchingStatus = launchingInfo.getStatus();
                    if (callback != null) {
                        callback.onCallback(launchingStatus, null);
                    }
                } else {
                    Logger.v("LaunchingClient", "Request getLaunchingStatus failed (" + response.getResponseData() + ")");
                    // Reassigns the lambda's error parameter with an exception built from the
                    // failed response, so the caller receives that exception instead of null.
                    error = response.toGamebaseException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunchingStatus");
                    if (callback != null) {
                        callback.onCallback(null, error);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
            }
        };

        // Values sent when no session supplies them: a null userId and deviceId and a timestamp of 0.
        String userId = null;
        long timestamp = 0;
        String deviceId = null;

        // Each value is read fresh from the session on every call, so a changed session changes
        // the next request.
        if (session != null) {
            userId = session.getUserId();
            timestamp = session.getClientTimestamp();
            deviceId = session.getDeviceId();
        }

        String serverApiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appId = GamebaseSystemInfo.getInstance().getAppId();

        LaunchingStatusRequest request =
                new LaunchingStatusRequest(userId, timestamp, serverApiVersion, appId, deviceId);

        GamebaseWebSocketManager.getInstance().request(request, responseCallback);
    }

    /**
     * Request GetLaunching to the GamebaseServer through WebSocket
     */
    public void requestGetLaunching(GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d("LaunchingClient", "requestGetLaunching()");

        String userId = null;
        long timestamp = 0;
        String deviceId = null;

        if (session != null) {
            userId = session.getUserId();
            timestamp = session.getClientTimestamp();
            deviceId = session.getDeviceId();
        }

        String serverApiVersion = GamebaseSystemInfo.getInstance().getServerApiVersion();
        String appId = GamebaseSystemInfo.getInstance().getAppId();

        final LaunchingRequest request =
                new LaunchingRequest(userId, timestamp, serverApiVersion, appId, deviceId);

        // Unlike the status handler, this one returns right after each failure, so at most one
        // callback call happens per reply.
        ResponseCallback responseCallback = (socket, response, error) -> {
            if (error != null) {
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                return;
            }

            Validate.checkNotNull(response, "response");

            if (!response.isSuccess()) {
                Logger.w("LaunchingClient", "Request getLaunching failed (" + response.getResponseData() + ")");
                error = response.toGamebaseException("com.pridalio.android.gamebase.launching.LaunchingClient", "getLaunching");
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                return;
            }

            String responseData = response.getResponseData();
            // An empty raw reply is rejected with code 8999 before decryption is attempted.
            if (TextUtilsKt.isEmpty(responseData)) {
                Logger.w("LaunchingClient", "Request getLaunching failed. The raw responseData is empty!");

                error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.launching.LaunchingClient", 8999, "Request getLaunching failed. The raw responseData is empty!");
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                return;
            }

            Logger.v("LaunchingClient", "Launching response data : " + responseData);

            // appId is the value captured when the request was built, so the reply is decrypted
            // with the same app id that was sent to the server.
            String launchingJsonString = EncryptUtilKt.decrypt(responseData, appId);

            if (TextUtilsKt.isEmpty(launchingJsonString)) {
                Logger.w("LaunchingClient", "Request getLaunching failed. The decrypted launching data is empty!");

                // Same code 8999 as the empty raw reply, but a different message, so the two empty
                // cases can be told apart from the error.
                error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.launching.LaunchingClient", 8999, "Request getLaunching failed. The decrypted launching data is empty!");
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                return;
            }

            Logger.v("LaunchingClient", "Decrypted Launching JSON : " + launchingJsonString);

            LaunchingInfo launchingInfo;
            try {
                launchingInfo = ValueObject.fromJson(launchingJsonString, LaunchingInfo.class);
                if (launchingInfo == null) {
                    Logger.w("LaunchingClient", "Request getLaunching failed. The launchingInfo VO is null!");

                    // A null result from fromJson is reported with code 4 rather than 8999.
                    error = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.launching.LaunchingClient", 4, "Request getLaunching failed. The launchingInfo VO is null!");
                    if (callback != null) {
                        callback.onCallback(null, error);
                    }
                    return;
                }
            } catch (NullPointerException exception) {
                Logger.w("LaunchingClient", "Request getLaunching failed (" + exception.getMessage() + ")");
                error = GamebaseError.newError("com.pridalio.android.gamebase.launching.LaunchingClient", 4, exception);
                if (callback != null) {
                    callback.onCallback(null, error);
                }
                return;
            }

            Logger.d("LaunchingClient", "Request getLaunching successful.");

            if (callback != null) {
                // Reached only after every check passed, so launchingInfo is non-null here.
                callback.onCallback(launchingInfo, null);
            }
        };

        GamebaseWebSocketManager.getInstance().request(request, responseCallback);
    }
}
