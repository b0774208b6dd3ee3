package com.pridalio.android.gamebase.standin;

import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapServices;
import com.pridalio.android.gamebase.util.EncryptUtilKt;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * STAND-IN for the Gamebase server (a game and sign-in server, not rebuilt here): a WebSocket
 * server on loopback that answers the SDK's requests from in-memory state. A request frame is
 * {"productId", "apiId", "version", "appId", "parameters", "headers", "payload"}; a reply is
 * {"header": {"transactionId", "isSuccessful", "resultCode", "resultMessage"}, ...fields}; a push is
 * {"serverPush": {...}}. The launching reply is encrypted with the SDK's EncryptUtil, appId as key.
 */
public class GamebaseStandInServer {
    /**
     * Answers one API: returns the reply's fields (beside "header"), or throws ApiError.
     */
    public interface Handler {
        JSONObject handle(JSONObject request) throws JSONException, ApiError;
    }

    /**
     * A failed reply: the result code and message the server sends.
     */
    public static class ApiError extends Exception {
        final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Set<WebSocket> sockets = new CopyOnWriteArraySet<>();
    private JSONObject launching;
    private volatile int heartbeatResultCode = 0;
    private final Map<String, JSONObject> analytics = new ConcurrentHashMap<>();

    public GamebaseStandInServer() {
        try {
            launching = new JSONObject("{\"launching\":{"
                    + "\"status\":{\"code\":200,\"message\":\"OK\"},"
                    + "\"app\":{\"typeCode\":\"REAL\",\"language\":{\"defaultLanguage\":\"en\",\"deviceLanguage\":\"en\"},"
                    + "\"idP\":{\"guest\":{\"clientId\":\"guest\"}}},"
                    + "\"appKeys\":{\"iap\":\"standin-iap-appkey\",\"push\":\"standin-push-appkey\"},"
                    + "\"iapIdMap\":{\"GG\":\"standin-iap-id\"}},"
                    + "\"tcgbClient\":{\"forceRemoteSettings\":{\"log\":{\"policy\":\"SDK\",\"reason\":\"stand-in\"}}}}");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        on("launching", "getLaunching", request -> new JSONObject()
                .put("responseData", EncryptUtilKt.encrypt(launching.toString(), request.getString("appId"))));
        on("launching", "getLaunchingStatus", request -> new JSONObject()
                .put("responseData", new JSONObject().put("launching", new JSONObject()
                        .put("status", launching.getJSONObject("launching").getJSONObject("status"))).toString()));
        on("presence", "heartbeat", request -> {
            if (heartbeatResultCode != 0) {
                throw new ApiError(heartbeatResultCode, "heartbeat refused");
            }
            return new JSONObject();
        });
        onPurchaseApis();
        for (String apiId : new String[]{"setGameUserData", "traceLevelUp", "purchaseComplete"}) {
            on("analytics", apiId, request -> {
                analytics.put(apiId + "/" + request.getJSONObject("parameters").getString("userId"),
                        new JSONObject(request.optString("payload", "{}")));
                return new JSONObject();
            });
        }
    }

    /**
     * What the last analytics call of this API (setGameUserData, traceLevelUp, purchaseComplete)
     * sent for the user, or null.
     */
    public JSONObject getAnalytics(String apiId, String userId) {
        return analytics.get(apiId + "/" + userId);
    }

    /**
     * Purchases: consumePurchase finishes the IAP stand-in's unconsumed purchase whose payment
     * sequence is the transaction id and answers with its receipt.
     */
    private void onPurchaseApis() {
        on("iap", "consumePurchase", request -> {
            IapPurchase purchase = IapServices.consumePurchase(request.getJSONObject("parameters").getString("transactionId"));
            if (purchase == null) {
                throw new ApiError(-4040101, "no unconsumed purchase with this transaction id");
            }
            return new JSONObject().put("receipt", new JSONObject()
                    .put("storeCode", purchase.getStoreCode()).put("paymentSeq", purchase.getPaymentSequence())
                    .put("marketItemId", purchase.getProductId()).put("productType", purchase.getProductType())
                    .put("userId", purchase.getUserId()).put("purchaseToken", purchase.getAccessToken())
                    .put("price", purchase.getPrice()).put("currency", purchase.getPriceCurrencyCode())
                    .put("purchaseTime", purchase.getPurchaseTime()).put("payload", purchase.getDeveloperPayload()));
        });
    }

    /**
     * Starts on a free loopback port.
     */
    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().withWebSocketUpgrade(new Listener());
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        for (WebSocket socket : sockets) {
            socket.close(1000, "shutdown");
        }
        server.shutdown();
    }

    /**
     * The URL that GamebaseConfiguration's server URL takes.
     */
    public String getUrl() {
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    /**
     * Sets (or replaces) the answer of one API.
     */
    public void on(String productId, String apiId, Handler handler) {
        handlers.put(productId + "/" + apiId, handler);
    }

    /**
     * The launching data that getLaunching sends, for a test to change.
     */
    public JSONObject getLaunching() {
        return launching;
    }

    public void setLaunchingStatus(int code, String message) throws JSONException {
        launching.getJSONObject("launching").put("status", new JSONObject().put("code", code).put("message", message));
    }

    /**
     * Makes heartbeats fail with this server result code (0 answers them again).
     */
    public void setHeartbeatResultCode(int code) {
        heartbeatResultCode = code;
    }

    /**
     * Sends a server push to every connected client.
     */
    public void sendServerPush(String name, JSONObject payload) throws JSONException {
        String frame = new JSONObject().put("serverPush", new JSONObject()
                .put("name", name).put("seq", "1").put("eventName", name).put("event", name)
                .put("firstMessage", true).put("lastMessage", true)
                .put("payload", payload == null ? new JSONObject() : payload)).toString();
        for (WebSocket socket : sockets) {
            socket.send(frame);
        }
    }

    private String reply(String text) throws JSONException {
        JSONObject request = new JSONObject(text);
        JSONObject headers = request.optJSONObject("headers");
        JSONObject header = new JSONObject()
                .put("transactionId", headers == null ? null : headers.opt("X-TCGB-Transaction-Id"));
        JSONObject body;
        Handler handler = handlers.get(request.optString("productId") + "/" + request.optString("apiId"));
        try {
            if (handler == null) {
                throw new ApiError(-4000001, "unknown api " + request.optString("productId") + "/" + request.optString("apiId"));
            }
            body = handler.handle(request);
            header.put("isSuccessful", true).put("resultCode", 0).put("resultMessage", "SUCCESS");
        } catch (ApiError e) {
            body = new JSONObject();
            header.put("isSuccessful", false).put("resultCode", e.code).put("resultMessage", e.getMessage());
        }
        return body == null ? null : body.put("header", header).toString();
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            sockets.add(webSocket);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            try {
                String reply = reply(text);
                // a handler that returns null leaves the request unanswered
                if (reply != null) {
                    webSocket.send(reply);
                }
            } catch (JSONException e) {
                webSocket.close(1003, "bad frame");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sockets.remove(webSocket);
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sockets.remove(webSocket);
        }
    }
}
