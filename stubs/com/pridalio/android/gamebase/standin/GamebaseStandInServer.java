package com.pridalio.android.gamebase.standin;

import com.pridalio.android.gamebase.util.EncryptUtilKt;

import org.json.JSONArray;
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

    public GamebaseStandInServer() {
        try {
            launching = new JSONObject("{\"launching\":{"
                    + "\"status\":{\"code\":200,\"message\":\"OK\"},"
                    + "\"app\":{\"typeCode\":\"REAL\",\"language\":{\"defaultLanguage\":\"en\",\"deviceLanguage\":\"en\"},"
                    + "\"idP\":{\"guest\":{\"clientId\":\"guest\"}},"
                    + "\"terms\":{\"url\":\"https://terms.standin.invalid/terms\",\"termsSeq\":1,\"termsVersion\":\"1.0.0\"},"
                    + "\"customerService\":{\"url\":\"https://contact.standin.invalid/cs\"}},"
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
        onTermsAndImageNotices();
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

    // Terms and image notices (issue 7): the terms in force, each user's agreement by content seq,
    // and the image notices with the page that shows them.
    private final Map<String, Map<Integer, Boolean>> termsAgreements = new ConcurrentHashMap<>();
    private JSONObject terms;
    private JSONArray imageNotices;

    private void onTermsAndImageNotices() {
        try {
            terms = new JSONObject("{\"termsSeq\":1,\"termsVersion\":\"1.0.0\",\"contents\":["
                    + "{\"termsContentSeq\":11,\"name\":\"Terms of service\",\"required\":true,\"detailPageUrl\":\"https://terms.standin.invalid/11\"},"
                    + "{\"termsContentSeq\":12,\"name\":\"Night push\",\"required\":false,\"detailPageUrl\":\"https://terms.standin.invalid/12\"}]}");
            imageNotices = new JSONArray("[{\"imageNoticeId\":1,\"imageUrl\":\"https://notice.standin.invalid/1.png\",\"clickScheme\":\"standin://event/1\"},"
                    + "{\"imageNoticeId\":2,\"imageUrl\":\"https://notice.standin.invalid/2.png\",\"clickScheme\":\"standin://shop\"}]");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        on("terms", "queryTerms", request -> {
            Map<Integer, Boolean> agreed = termsAgreements.get(request.getJSONObject("parameters").optString("userId"));
            JSONObject data = new JSONObject(terms.toString());
            JSONArray contents = data.getJSONArray("contents");
            for (int i = 0; i < contents.length(); i++) {
                JSONObject content = contents.getJSONObject(i);
                content.put("agreed", agreed != null && Boolean.TRUE.equals(agreed.get(content.getInt("termsContentSeq"))));
            }
            return new JSONObject().put("data", data);
        });
        on("terms", "updateTerms", request -> {
            String userId = request.getJSONObject("parameters").optString("userId");
            if (userId.isEmpty()) {
                throw new ApiError(-4000200, "not logged in");
            }
            JSONObject payload = new JSONObject(request.getString("payload"));
            if (payload.optInt("termsSeq") != terms.getInt("termsSeq")
                    || !terms.getString("termsVersion").equals(payload.optString("termsVersion"))) {
                throw new ApiError(-4000201, "not the terms in force");
            }
            Map<Integer, Boolean> agreed = new ConcurrentHashMap<>();
            JSONArray contents = payload.getJSONArray("contents");
            for (int i = 0; i < contents.length(); i++) {
                agreed.put(contents.getJSONObject(i).getInt("termsContentSeq"), contents.getJSONObject(i).getBoolean("agreed"));
            }
            termsAgreements.put(userId, agreed);
            return new JSONObject();
        });
        on("imageNotice", "getImageNotices", request -> new JSONObject().put("data", new JSONObject()
                .put("url", "https://notice.standin.invalid/page").put("notices", imageNotices)));
    }

    /**
     * The image notices getImageNotices sends, for a test to change.
     */
    public JSONArray getImageNotices() {
        return imageNotices;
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
