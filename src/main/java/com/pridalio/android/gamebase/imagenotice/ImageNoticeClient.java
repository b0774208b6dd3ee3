/*
 * Races two answers for one callback: an optional timer that reports a timeout, and the web socket
 * reply. An AtomicBoolean lets only the first through. The reply path cancels the timer, turns an
 * unsuccessful response into an error, then parses the body's 'data' object into ImageNoticeInfo.
 */
package com.pridalio.android.gamebase.imagenotice;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.websocket.ApiRequest;

import org.json.JSONObject;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches the image notices from the server, answering once: the notices, the server's error, or
 * a timeout error when no reply came in time.
 */
public class ImageNoticeClient {
    public static final String DOMAIN = "com.pridalio.android.gamebase.ImageNotice";

    private final GamebaseWebSocketManager webSocketManager;

    public ImageNoticeClient(GamebaseWebSocketManager webSocketManager) {
        this.webSocketManager = webSocketManager;
    }

    public void requestImageNotices(long timeout, final GamebaseDataCallback<ImageNoticeInfo> callback) {
        // Whichever side wins compareAndSet answers. For example, with timeout 5000 and a reply at
        // 6000 ms, the timeout error has already gone out and the reply is dropped.
        final AtomicBoolean answered = new AtomicBoolean(false);
        // A daemon timer, so a pending timeout never keeps the process alive. It is cancelled on
        // reply even when nothing was scheduled.
        final Timer timer = new Timer(true);
        // 0 or less (the engine plug-in sends 0 for an absent timeout): only the socket's own timeout
        if (timeout > 0) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (answered.compareAndSet(false, true)) {
                        // This answer runs on the timer's thread.
                        callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 101, "No image notices in " + timeout + " ms."));
                    }
                }
            }, timeout);
        }

        ApiRequest request = new ApiRequest("imageNotice", "getImageNotices", GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(), null, 10);
        webSocketManager.request(request, (socket, response, error) -> {
            timer.cancel();
            if (!answered.compareAndSet(false, true)) {
                return;
            }
            // A reply can come with no transport error yet be marked unsuccessful, and here it
            // becomes an error built from the response.
            if (error == null && !response.isSuccess()) {
                error = response.toGamebaseException(DOMAIN, "getImageNotices");
            }
            if (error != null) {
                callback.onCallback(null, error);
                return;
            }
            ImageNoticeInfo info;
            try {
                // A body that isn't JSON, or that lacks the 'data' object, lands in the catch with
                // error 8999.
                info = ValueObject.fromJson(new JSONObject(response.getBody()).getJSONObject("data").toString(), ImageNoticeInfo.class);
            } catch (Exception e) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, 8999, e));
                return;
            }
            callback.onCallback(info, null);
        });
    }
}
