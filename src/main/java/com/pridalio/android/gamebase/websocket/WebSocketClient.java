/*
 * Keeps one WebSocket open to one of an ordered list of urls, sends JSON requests over it and
 * matches each response to its caller by transaction id, while server pushes go to
 * GamebaseWebSocketManager. Connect attempts run one at a time on a single-thread executor and
 * hold a one-permit semaphore until the socket opens or the attempt fails. An unknown-host failure
 * moves on to the next url. Other failures, a close, or running out of urls answer every pending
 * request with an error. The Builder supplies an OkHttpWebSocket when no socket is given.
 */
package com.pridalio.android.gamebase.websocket;

import android.content.Context;

import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.NetworkManager;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.job.WebSocket;
import com.pridalio.android.gamebase.base.job.ConnectCallback;
import com.pridalio.android.gamebase.websocket.ApiRequest;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ReconnectListener;
import com.pridalio.android.gamebase.websocket.ResponseCallback;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * websocket protocol로 구현된 클라이언트 class.
 */
public class WebSocketClient {

    /**
     * Told when a connect succeeds after unknown-host retries (onReconnected) or when every url
     * has failed (onReconnectFailure); may be null.
     */
    private ReconnectListener reconnectListener;

    /**
     * Callback of the connect attempt in flight; onOpen or notifyConnectFailure reads and clears
     * it under lock, and whichever clears it also releases connectPermit.
     */
    private ConnectCallback connectCallback;

    private final Context context;
    /**
     * Tried in list order, with retryCount as the index; an empty list makes every connect fail
     * with the invalid-index error.
     */
    private final List<String> urls;
    private final WebSocket socket;

    /**
     * Registered on the socket in the constructor, so every socket event reaches
     * ConnectionCallback.
     */
    private final WebSocket.Callback socketCallback = new ConnectionCallback();
    /**
     * Runs connect tasks one at a time in the order they were queued.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Transaction id to waiting callback; a second send with the same id replaces the earlier
     * callback, and entries leave only through remove, so each entry's callback is answered at
     * most once.
     */
    private final Map<String, ResponseCallback> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Taken by a connect task and held until the attempt ends, so any later connect task waits on
     * the executor thread.
     */
    private final Semaphore connectPermit = new Semaphore(1);
    private final Object lock = new Object();

    /**
     * Index of the url being tried; each connect sets it to 0 and each unknown-host failure raises
     * it by one.
     */
    private int retryCount = 0;
    /**
     * Set when an unknown-host retry starts; the next onOpen reports onReconnected and clears it.
     */
    private boolean reconnecting = false;

    private WebSocketClient(final Context context, final List<String> urls, final WebSocket socket) {
        this.context = context;
        this.urls = urls;
        this.socket = socket;

        // Replaces any callback the socket already had.
        this.socket.setCallback(socketCallback);
    }

    public WebSocket getSocket() {
        return socket;
    }

    public boolean isConnected() {
        if (socket == null) {
            return false;
        }
        // Taken under lock so the check does not interleave with connect, send or disconnect calls
        // on the socket.
        synchronized (lock) {
            return socket.isConnected();
        }
    }

    public void setReconnectListener(ReconnectListener reconnectListener) {
        this.reconnectListener = reconnectListener;
    }

    /**
     * Returns at once; the callback later gets the socket with a null error on success or a
     * GamebaseException, on the executor thread or on the thread that delivers socket events.
     */
    public void connect(final ConnectCallback callback) {
        Logger.d("WebSocketClient", "connect()");

        executor.execute(() -> {

            try {
                // Blocks the executor thread until no other attempt holds the permit.
                connectPermit.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Every connect starts again from the first url, once the attempt before it has
            // ended.
            retryCount = 0;
            reconnecting = false;

            // Already connected: reports success at once without touching urls.
            if (isConnected()) {
                Logger.d("WebSocketClient", "[" + socket.getName() + "] The socket is already connected.");

                if (callback != null) {
                    callback.onConnectResult(socket, null);
                }
                connectPermit.release();
                return;
            }

            // No network: fails with code 110 before any url is tried.
            if (!isNetworkConnected(context)) {
                Logger.d("WebSocketClient", "[" + socket.getName() + "] The network is not connected.");

                if (callback != null) {
                    callback.onConnectResult(socket, GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketClient", 110));
                }
                connectPermit.release();
                return;
            }

            // With retryCount just set to 0, this holds only when urls is empty.
            if (isUrlIndexInvalid(retryCount)) {
                String message = "[" + socket.getName() + "] The url index is invalid. (" + retryCount + ")";
                Logger.w("WebSocketClient", message);

                if (callback != null) {
                    callback.onConnectResult(socket, GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.websocket.WebSocketClient", 9999, message));
                }

                connectPermit.release();
                return;
            }

            Logger.d("WebSocketClient", "connect(" + retryCount + ")");
            // connectCallback is stored before connecting so onOpen or notifyConnectFailure
            // finds it; the permit stays held until one of them releases it.
            synchronized (lock) {
                connectCallback = callback;
                // 5000 is the connect timeout, which OkHttpWebSocket reads as milliseconds.
                socket.connect(urls.get(retryCount), 5000);
            }
        });
    }

    boolean isNetworkConnected(final Context context) {
        return NetworkManager.isConnected(context);
    }

    /**
     * Pending requests are not answered here but through onClosed once the socket reports the
     * close.
     */
    public void disconnect() {
        Logger.d("WebSocketClient", "disconnect()");
        if (socket != null) {
            synchronized (lock) {
                socket.disconnect();
            }
        }
    }

    /**
     * The callback is registered before the message is built, so a response or a failure can find
     * it by transaction id.
     */
    public void send(final ApiRequest request, final ResponseCallback callback) {
        Logger.d("WebSocketClient", "send()");
        pendingRequests.put(request.getTransactionId(), callback);

        final Map<String, Object> parameters = request.getParameters();
        Map<String, Object> headers = request.getHeaders();
        final Map<String, Object> payload = request.getPayload();

        if (headers == null) {
            // A request without headers gets a new map holding only the transaction id header.
            headers = new HashMap<>();
        }
        headers.put("X-TCGB-Transaction-Id", request.getTransactionId());

        JSONObject object = new JSONObject();
        try {
            // putOpt skips null values, so absent fields are left out of the message.
            object.putOpt("productId", request.getProductId());
            object.putOpt("apiId", request.getApiId());
            object.putOpt("version", request.getVersion());
            object.putOpt("appId", request.getAppId());
            object.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            object.putOpt("headers", JsonUtil.toJSONObject(headers));
            // The payload is embedded as a JSON string, while parameters and headers are nested
            // objects.
            object.putOpt("payload", JsonUtil.toJSONString(payload));

            sendMessage(object.toString(), callback);

        } catch (JSONException e) {
            // Nothing is sent; the callback stays registered until a close or failure answers it.
            e.printStackTrace();
        }
    }

    /**
     * Valid indexes run from 0 to urls.size() - 1; with three urls, -1 and 3 are invalid.
     */
    private boolean isUrlIndexInvalid(final int retryCount) {
        return retryCount < 0 || retryCount >= urls.size();
    }

    public void sendMessage(final String text, final ResponseCallback callback) {
        Logger.d("WebSocketClient", "send(" + text + ")");
        // Each send first makes sure the socket is connected; if connecting fails, the callback
        // gets a null response and the error, unless the failure of the connection has answered
        // its pending request already.
        executor.execute(() -> connect((webSocket, e) -> {

            if (e == null) {
                synchronized (lock) {
                    socket.send(text);
                }
            } else {
                // values().remove succeeds only while the callback is still pending, so one
                // already answered by notifyDisconnectedAllRequests is not called again.
                if (callback != null && pendingRequests.values().remove(callback)) {
                    callback.onResponse(webSocket, null, e);
                }
            }
        }));
    }

    public String getName() {
        return socket.getName();
    }

    /**
     * Removing by key means a response handled at the same time and this loop cannot both answer
     * one entry.
     */
    private void notifyDisconnectedAllRequests(Exception exception) {
        Logger.d("WebSocketClient", "notifyDisconnectedAllRequests: " + pendingRequests.size());

        for (String key : pendingRequests.keySet()) {
            ResponseCallback callback = pendingRequests.remove(key);
            if (callback != null) {
                callback.onResponse(socket, null, newGamebaseError("com.pridalio.android.gamebase.websocket.WebSocketClient", exception));
            }
        }
    }

    boolean isUnknownHost(final Exception exception) {
        return exception instanceof UnknownHostException;
    }

    /**
     * True once every url has been tried: with three urls, at retryCount 3.
     */
    private boolean isRetryExhausted(final int retryCount) {
        return retryCount >= urls.size();
    }

    /**
     * Only an attempt that still holds connectCallback is answered; releasing its permit lets the
     * next queued connect run, which would otherwise stay blocked.
     */
    private void notifyConnectFailure(WebSocket webSocket, final Exception exception) {
        synchronized (lock) {
            if (connectCallback != null) {
                connectCallback.onConnectResult(webSocket, newGamebaseError("com.pridalio.android.gamebase.websocket.WebSocketClient", exception));
                connectCallback = null;
                connectPermit.release();
            }
        }
    }

    /**
     * SocketTimeoutException maps to code 101 and anything else to 110; every error gets a
     * trackingTime extra holding the current time in milliseconds as a string.
     */
    private GamebaseException newGamebaseError(final String domain, Exception exception) {
        GamebaseException error;
        if (exception instanceof SocketTimeoutException) {
            error = GamebaseError.newError(domain, 101, exception);
        } else {
            error = GamebaseError.newError(domain, 110, exception);
        }
        error.putExtra("trackingTime", System.currentTimeMillis() + "");
        return error;
    }

    private class ConnectionCallback implements WebSocket.Callback {

        @Override
        public void onOpen(WebSocket webSocket) {
            Logger.d("WebSocketClient", "[" + webSocket.getName() + "] onConnected");

            // Only onFailure's unknown-host path sets reconnecting, so a first successful connect
            // skips this.
            if (reconnecting) {
                if (reconnectListener != null) {
                    reconnectListener.onReconnected(webSocket);
                }
                reconnecting = false;
            }

            synchronized (lock) {
                if (connectCallback != null) {
                    connectCallback.onConnectResult(webSocket, null);
                    connectCallback = null;
                    connectPermit.release();
                }
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String message) {
            Logger.d("WebSocketClient", "[" + webSocket.getName() + "] onDisconnected(" + code + ") reason: " + message);

            // connectCallback is left as it is; only pending requests are answered.
            notifyDisconnectedAllRequests(new Exception("code: " + code + ", reason: " + message));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Logger.d("WebSocketClient", "[" + webSocket.getName() + "] onMessage(" + text + ")");

            try {
                ApiResponse response = new ApiResponse(text);
                // Text that fails to parse as an ApiResponse is logged and dropped.
                if (response.isServerPush()) {
                    dispatchServerPush(webSocket, response);

                } else {
                    handleResponse(webSocket, response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void dispatchServerPush(WebSocket webSocket, final ApiResponse response) {
            GamebaseWebSocketManager.getInstance().handleServerPush(response);

        }

        /**
         * A response with no transaction id, or one no request is waiting for, is logged and
         * dropped.
         */
        private void handleResponse(WebSocket webSocket, final ApiResponse response) {
            final String transactionId = response.getTransactionId();
            if (transactionId == null) {
                Logger.e("WebSocketClient", "The TransactionId is null, but it is not server push.");
                return;
            }

            if (!pendingRequests.containsKey(transactionId)) {
                Logger.e("WebSocketClient", "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            // remove returns null if the entry left after the containsKey check, in which case
            // nothing is called.
            ResponseCallback callback = pendingRequests.remove(transactionId);
            if (callback != null) {
                callback.onResponse(webSocket, response, null);
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Exception exception) {
            if (exception != null) {
                Logger.e("WebSocketClient", "WebSocket Error is occurred.(message: " + exception.getMessage() + ")");
            }

            // An unknown host is retried with the next url.
            if (isUnknownHost(exception)) {
                // With three urls: failing on urls[0] sets this to 1 and retries urls[1]; a
                // failure there retries urls[2]; a third failure makes it 3, so the listener gets
                // count 3, the waiting connect fails and every pending request gets the error.
                retryCount++;
                reconnecting = true;
                if (isRetryExhausted(retryCount)) {
                    if (reconnectListener != null) {
                        reconnectListener.onReconnectFailure(newGamebaseError("com.pridalio.android.gamebase.websocket.WebSocketClient", exception), retryCount);
                    }

                    notifyConnectFailure(webSocket, exception);
                    notifyDisconnectedAllRequests(exception);
                    return;
                }

                if (isUrlIndexInvalid(retryCount)) {
                    Logger.d("WebSocketClient", "[" + socket.getName() + "] The url index is invalid. (" + retryCount + ")");

                    notifyConnectFailure(webSocket, exception);
                    notifyDisconnectedAllRequests(exception);
                    return;
                }

                Logger.d("WebSocketClient", "Connection retry (" + retryCount + ")");
                // The retry keeps the stored connectCallback and the held permit, so the original
                // caller hears only the final outcome.
                synchronized (lock) {
                    socket.connect(urls.get(retryCount), 5000);
                }

            } else {
                // Any other failure, such as a timeout, ends the attempt without trying another
                // url.
                notifyConnectFailure(webSocket, exception);

                notifyDisconnectedAllRequests(exception);
            }
        }
    }

    /**
     * Stores context and urls as given; build falls back to OkHttpWebSocket when no socket was
     * set.
     */
    public static final class Builder {

        Context context;
        List<String> urls;
        WebSocket socket;

        public Builder(final Context context) {
            this.context = context;
        }

        public Builder setUrls(final List<String> urls) {
            this.urls = urls;
            return this;
        }

        public Builder setSocket(final WebSocket socket) {
            this.socket = socket;
            return this;
        }

        public WebSocketClient build() {
            if (socket == null) {
                socket = new OkHttpWebSocket();
            }

            return new WebSocketClient(context, urls, socket);
        }
    }
}
