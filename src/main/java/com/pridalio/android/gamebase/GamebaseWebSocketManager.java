package com.pridalio.android.gamebase;

import android.content.Context;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.job.ConnectCallback;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.websocket.ApiRequest;
import com.pridalio.android.gamebase.websocket.ApiResponse;
import com.pridalio.android.gamebase.websocket.ReconnectListener;
import com.pridalio.android.gamebase.websocket.ResponseCallback;
import com.pridalio.android.gamebase.websocket.WebSocketClient;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Interfaces to serve the basic functions of WebSocket.
 */
public class GamebaseWebSocketManager {

    /**
     * Shared by all requests; a request with no reply within this many milliseconds (10000 = 10 s)
     * gets timeout error 101.
     */
    private static long requestTimeoutMillis = 10000;
    /**
     * Maps a transaction id to its timeout timer. The timer task or the reply, whichever removes
     * the id first, delivers the callback; the other then finds no entry and stays silent.
     */
    private final Map<String, Timer> timers = new ConcurrentHashMap<>();
    private List<String> serverUrls;
    private WebSocketClient client;
    private ScheduledExecutorService scheduler;
    private ScheduledExecutorService ownScheduler;
    private ReconnectListener reconnectListener;

    public boolean isConnected() {
        if (client == null) {
            Logger.e("GamebaseWebSocket", "WebSocket instance is not initialized. Please initialize first.");
            return false;
        }

        return client.isConnected();
    }

    /**
     * Singleton; use getInstance().
     */
    private GamebaseWebSocketManager() {
    }

    /**
     * Returns an instance of GamebaseWebSocketManager.
     *
     * @return Instance of GamebaseWebSocketManager
     */
    public static GamebaseWebSocketManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Initializes GamebaseWebSocketManager.
     *
     * @param context     Current context
     * @param serverUrls  List of WebSocket server address
     * @param scheduler   Scheduler to schedule the request when the request is failed
     * @return A GamebaseException if an error occurs during the initialization process, null otherwise.
     */
    public GamebaseException initialize(Context context, List<String> serverUrls, ScheduledExecutorService scheduler) {
        // An empty URL list returns error code 1 and leaves the current socket, URLs and scheduler
        // as they were.
        if (serverUrls.isEmpty()) {
            Logger.w("GamebaseWebSocket", "serverUrlList is empty. Failed to initialize GamebaseWebSocket.");

            return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseWebSocket",
                    1,
                    "serverUrlList is empty. Failed to initialize GamebaseWebSocket.");
        }

        // Disconnects the previous client before replacing it, so a second initialize does not
        // leave an old connection open.
        if (this.client != null) {
            this.client.disconnect();
        }

        this.serverUrls = serverUrls;
        this.client = new WebSocketClient.Builder(context)
                .setUrls(serverUrls)
                .build();
        // A listener set before, even before the first initialize, goes on to the new client.
        this.client.setReconnectListener(reconnectListener);
        this.scheduler = scheduler;

        // With no scheduler given, retries run on a 4-thread pool of this manager's own, made
        // once and kept for later initializations.
        if (scheduler == null) {
            if (ownScheduler == null) {
                ownScheduler = new ScheduledThreadPoolExecutor(4);
            }
            this.scheduler = ownScheduler;
        }

        return null;
    }

    /**
     * Requests on the server.
     *
     * @param request  Request data
     * @param callback Request callback
     */
    public void request(final ApiRequest request, final ResponseCallback callback) {
        Logger.d("GamebaseWebSocket", "request()");

        // Reports a timeout when no response has arrived in time
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Removing the id here makes any reply that arrives later get dropped in
                // sendRequest.
                if (timers.remove(request.getTransactionId()) != null) {
                    if (callback != null) {
                        GamebaseException exception = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseWebSocket",
                                101);
                        exception.putExtra("trackingTime", "" + System.currentTimeMillis());

                        callback.onResponse(client.getSocket(), null, exception);
                    }
                }
            }
        }, requestTimeoutMillis);

        // Registered before sendRequest so that a fast reply finds the timer and cancels it.
        timers.put(request.getTransactionId(), timer);

        sendRequest(request, callback);
    }

    /**
     * Sends the request to the server.
     *
     * @param request  Request data
     * @param callback Request callback
     */
    private void sendRequest(final ApiRequest request, final ResponseCallback callback) {
        // Runs on both the first send and each scheduled retry.
        client.send(request, (socket, response, error) -> {
            if (error != null) {
                Logger.d("GamebaseWebSocket", "[" + socket.getUrl() + "] Request failed");

                // A retryable failure is resent after 500 ms without calling back. This repeats
                // while the request says it is retryable, until the timeout fires.
                if (request.isRetryable()) {
                    request.increaseRetryCount();

                    Logger.d("GamebaseWebSocket", "Request retry (" + request.getRetryCount() + ")");

                    scheduleRetry(request, callback, 500);

                    return;
                }
            }

            // The callback is only invoked by whoever removes the timeout entry, so a request is
            // answered at most once.
            Timer timer = timers.remove(request.getTransactionId());
            if (timer != null) {
                timer.cancel();

                if (callback != null) {
                    callback.onResponse(socket, response, error);
                }
            }
        });
    }

    void setReconnectListener(ReconnectListener listener) {
        // A null listener is ignored and the previous one is kept.
        if (listener == null) {
            return;
        }

        reconnectListener = listener;

        // Before initialize there is no client, so the listener is only stored here; initialize
        // hands it to the client.
        if (client != null) {
            client.setReconnectListener(reconnectListener);
        }
    }

    /**
     * Connects to the WebSocket server.
     *
     * @param callback   Callback for when the connect success or failure
     */
    public void connect(ConnectCallback callback) {
        Logger.d("GamebaseWebSocket", "connect()");

        // Does nothing before initialize, and the callback is not invoked.
        if (client == null) {
            return;
        }

        client.connect(callback);
    }

    /**
     * Disconnects from the WebSocket server.
     */
    public void disconnect() {
        Logger.i("GamebaseWebSocket", "[WebSocket] disconnect");

        if (client == null) {
            return;
        }

        client.disconnect();
    }

    /**
     * Resends through sendRequest, so the retry follows the same error and timeout handling. A
     * request whose timeout has fired was answered already and is not sent again.
     */
    private ScheduledFuture scheduleRetry(final ApiRequest request, final ResponseCallback callback, long delayMillis) {
        return scheduler.schedule(() -> {
            if (timers.containsKey(request.getTransactionId())) {
                sendRequest(request, callback);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void handleServerPush(ApiResponse response) {
        Logger.d("GamebaseWebSocket", "Message from server: " + response.getMessage());

        String name = response.getName();
        String eventName = response.getEventName();
        String seq = response.getSeq();
        String event = response.getEvent();
        boolean broadcast = response.isBroadcast();
        boolean lastMessage = response.isLastMessage();
        boolean consumed = response.isConsumed();
        boolean firstMessage = response.isFirstMessage();
        Map<String, Object> payload = response.getPayload();
        String convId = response.getConvId();

        ServerPushData.Builder serverPushData = new ServerPushData.Builder(name, seq, eventName, event)
                .setBroadcast(broadcast)
                .setLastMessage(lastMessage)
                .setConsumed(consumed)
                .setFirstMessage(firstMessage)
                .setPayload(payload)
                .setConvId(convId);

        // The name match ignores case. For a kickout, a copy renamed "appKickoutMessageReceived"
        // with consumed=false is dispatched first, then the original message.
        if (name.equalsIgnoreCase("appKickout")) {
            ServerPushData.Builder kickoutData =
                    ServerPushData.Builder.from(serverPushData, "appKickoutMessageReceived");
            kickoutData.setConsumed(false);

            GamebaseServerPushEventManager.getInstance().dispatch(kickoutData.build());
        }

        GamebaseServerPushEventManager.getInstance().dispatch(serverPushData.build());
    }

    private static class InstanceHolder {

        private static final GamebaseWebSocketManager instance = new GamebaseWebSocketManager();
    }
}
