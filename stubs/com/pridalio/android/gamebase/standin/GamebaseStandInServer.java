/*
 * Routes each WebSocket text frame by "productId/apiId" to a registered Handler, and adds a header
 * carrying the request's transaction id to the fields it returns. An ApiError becomes a failed
 * header with its code and optional body, and a null body sends nothing. Sign-in handlers share
 * in-memory member, IdP-account and token maps: logins issue tokens, a conflicting mapping issues
 * a single-use forcing key, and caller checks the token against the userId parameter. Pushes go to
 * every socket still open, and a frame that is not JSON closes its socket.
 */
package com.pridalio.android.gamebase.standin;

import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapServices;
import com.pridalio.android.gamebase.util.EncryptUtilKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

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
        final JSONObject body;

        public ApiError(int code, String message) {
            this(code, message, null);
        }

        /**
         * @param body fields the failed reply carries beside its header (ban info, a forcing ticket)
         */
        public ApiError(int code, String message, JSONObject body) {
            super(message);
            this.code = code;
            this.body = body;
        }
    }

    // gateway result codes of the stand-in
    public static final int INVALID_SESSION = -4010003;
    public static final int BANNED_MEMBER = -4010205;
    public static final int ALREADY_MAPPED_TO_OTHER_MEMBER = -4010104;
    public static final int ALREADY_MAPPED_IDP = -4010105;
    public static final int NOT_MAPPED_IDP = -4010106;
    public static final int INVALID_FORCING_MAPPING_KEY = -4010107;
    public static final int NO_TEMPORARY_WITHDRAWAL = -4010301;
    public static final int NO_TRANSFER_ACCOUNT = -4010401;
    public static final int WRONG_TRANSFER_ACCOUNT = -4010402;
    public static final int INVALID_PARAMETER = -4000002;

    /**
     * A member of the gateway stand-in: its IdP accounts (IdP code to the IdP's user key), transfer
     * account and temporary withdrawal.
     */
    private static class Member {
        final String userId;
        final Map<String, String> authKeys = new LinkedHashMap<>();
        String transferId;
        String transferPassword;
        long gracePeriodDate;
        boolean banned;

        Member(String userId) {
            this.userId = userId;
        }
    }

    private final Map<String, Member> members = new ConcurrentHashMap<>();
    // "idPCode/authKey" to user id
    private final Map<String, String> idPAccounts = new ConcurrentHashMap<>();
    // Gamebase access token to user id
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    // forcing mapping key to the "idPCode/authKey" it may take over
    private final Map<String, String> forcingKeys = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();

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
        gatewayApis();
        onTermsAndImageNotices();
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
     * The sign-in APIs ("gateway"), from the in-memory members. An IdP account is the IdP code with
     * the IdP's access token, or for the guest IdP with the device key: a member per device.
     */
    private void gatewayApis() {
        on("gateway", "idPLogin", request -> {
            JSONObject payload = payload(request);
            String account = account(payload);
            String userId = idPAccounts.get(account);
            Member member = userId == null ? null : members.get(userId);
            if (member == null) {
                member = newMember();
                map(member, account);
            }
            return login(member);
        });
        on("gateway", "tokenLogin", request -> {
            JSONObject tokenInfo = payload(request).getJSONObject("tokenInfo");
            return login(memberOfToken(tokenInfo.getString("accessToken")));
        });
        on("gateway", "logout", request -> {
            caller(request);
            tokens.remove(request.getJSONObject("parameters").getString("accessToken"));
            return new JSONObject();
        });
        on("gateway", "withdraw", request -> {
            Member member = caller(request);
            members.remove(member.userId);
            idPAccounts.values().removeIf(member.userId::equals);
            tokens.values().removeIf(member.userId::equals);
            return new JSONObject();
        });
        on("gateway", "temporaryWithdrawal", request -> {
            Member member = caller(request);
            member.gracePeriodDate = System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000;
            return new JSONObject().put("data", new JSONObject().put("gracePeriodDate", member.gracePeriodDate));
        });
        on("gateway", "cancelTemporaryWithdrawal", request -> {
            Member member = caller(request);
            if (member.gracePeriodDate == 0) {
                throw new ApiError(NO_TEMPORARY_WITHDRAWAL, "no temporary withdrawal");
            }
            member.gracePeriodDate = 0;
            return new JSONObject();
        });
        on("gateway", "addMapping", request -> {
            Member member = caller(request);
            JSONObject parameters = request.getJSONObject("parameters");
            JSONObject payload = payload(request);
            String idPCode = payload.getJSONObject("idPInfo").getString("idPCode");
            String account = account(payload);
            if (member.authKeys.containsKey(idPCode)) {
                throw new ApiError(ALREADY_MAPPED_IDP, "the member already has " + idPCode);
            }
            String owner = idPAccounts.get(account);
            boolean forced = parameters.optBoolean("forcing")
                    && account.equals(forcingKeys.remove(parameters.optString("forcingMappingKey")));
            if (owner != null && !forced) {
                throw alreadyMapped(idPCode, account, owner);
            }
            map(member, account);
            return authToken(member, token(request));
        });
        on("gateway", "addMappingForcibly", request -> {
            Member member = caller(request);
            JSONObject payload = payload(request);
            String account = forcingKeys.remove(request.getJSONObject("parameters").optString("forcingMappingKey"));
            if (account == null || !account.startsWith(payload.optString("idPCode") + "/")
                    || !String.valueOf(idPAccounts.get(account)).equals(tokens.get(payload.optString("mappedUserAccessToken")))) {
                throw new ApiError(INVALID_FORCING_MAPPING_KEY, "invalid forcing mapping key");
            }
            map(member, account);
            return authToken(member, token(request));
        });
        on("gateway", "removeMapping", request -> {
            Member member = caller(request);
            String idPCode = request.getJSONObject("parameters").getString("idPCode");
            String authKey = member.authKeys.remove(idPCode);
            if (authKey == null) {
                throw new ApiError(NOT_MAPPED_IDP, idPCode + " is not mapped");
            }
            idPAccounts.remove(idPCode + "/" + authKey);
            return authToken(member, token(request));
        });
        on("gateway", "issueTransferAccount", request -> {
            Member member = caller(request);
            member.transferId = "TA" + (100000 + sequence.incrementAndGet());
            member.transferPassword = newPassword();
            return transferAccount(member);
        });
        on("gateway", "getTransferAccount", request -> transferAccount(transferMember(caller(request))));
        on("gateway", "renewTransferAccount", request -> {
            Member member = transferMember(caller(request));
            JSONObject parameters = request.getJSONObject("parameters");
            boolean auto = "AUTO".equals(parameters.getString("renewalModeType"));
            boolean withId = "ID_PASSWORD".equals(parameters.getString("renewalTargetType"));
            JSONObject account = parameters.optJSONObject("account");
            String id = account == null || account.isNull("id") ? null : account.getString("id");
            String password = account == null || account.isNull("password") ? null : account.getString("password");
            if (!auto && (password == null || withId && id == null)) {
                throw new ApiError(INVALID_PARAMETER, "a manual renewal needs the new values");
            }
            if (withId) {
                member.transferId = auto ? "TA" + (100000 + sequence.incrementAndGet()) : id;
            }
            member.transferPassword = auto ? newPassword() : password;
            return transferAccount(member);
        });
        on("gateway", "transferAccountWithIdPLogin", request -> {
            JSONObject payload = payload(request);
            JSONObject account = payload.getJSONObject("account");
            Member member = null;
            for (Member candidate : members.values()) {
                if (candidate.transferId != null && candidate.transferId.equals(account.optString("accountId"))) {
                    member = candidate;
                }
            }
            if (member == null || !member.transferPassword.equals(account.optString("accountPassword"))) {
                throw new ApiError(WRONG_TRANSFER_ACCOUNT, "wrong transfer account id or password");
            }
            // this device's IdP account now belongs to the transferred member
            map(member, account(payload));
            return login(member);
        });
    }

    /**
     * Bans a member: its next logins are refused with the ban info.
     */
    public void ban(String userId) {
        members.get(userId).banned = true;
    }

    private Member newMember() {
        Member member = new Member("U" + (100000 + sequence.incrementAndGet()));
        members.put(member.userId, member);
        return member;
    }

    private static JSONObject payload(JSONObject request) throws JSONException {
        return new JSONObject(request.getString("payload"));
    }

    private static String token(JSONObject request) throws JSONException {
        return request.getJSONObject("headers").optString("X-TCGB-Access-Token");
    }

    private static String account(JSONObject payload) throws JSONException {
        JSONObject idPInfo = payload.getJSONObject("idPInfo");
        String idPCode = idPInfo.getString("idPCode");
        return idPCode + "/" + ("guest".equals(idPCode)
                ? payload.getJSONObject("member").optString("deviceKey")
                : idPInfo.optString("accessToken"));
    }

    // maps the IdP account to the member, taking it from any member it was mapped to
    private void map(Member member, String account) {
        String previous = idPAccounts.put(account, member.userId);
        String idPCode = account.substring(0, account.indexOf('/'));
        if (previous != null && members.containsKey(previous)) {
            members.get(previous).authKeys.remove(idPCode);
        }
        member.authKeys.put(idPCode, account.substring(idPCode.length() + 1));
    }

    // the member the request's token and "userId" parameter name
    private Member caller(JSONObject request) throws JSONException, ApiError {
        String userId = tokens.get(token(request));
        if (userId == null || !userId.equals(request.getJSONObject("parameters").optString("userId"))) {
            throw new ApiError(INVALID_SESSION, "invalid session");
        }
        return members.get(userId);
    }

    private Member memberOfToken(String token) throws ApiError {
        String userId = tokens.get(token);
        if (userId == null) {
            throw new ApiError(INVALID_SESSION, "invalid session");
        }
        return members.get(userId);
    }

    private Member transferMember(Member member) throws ApiError {
        if (member.transferId == null) {
            throw new ApiError(NO_TRANSFER_ACCOUNT, "no transfer account");
        }
        return member;
    }

    private JSONObject login(Member member) throws JSONException, ApiError {
        if (member.banned) {
            throw new ApiError(BANNED_MEMBER, "banned member", new JSONObject().put("ban", new JSONObject()
                    .put("userId", member.userId).put("banType", "TEMPORARY").put("message", "stand-in ban")
                    .put("beginDate", System.currentTimeMillis()).put("endDate", System.currentTimeMillis() + 86_400_000L)));
        }
        String token = "GBT-" + UUID.randomUUID();
        tokens.put(token, member.userId);
        return authToken(member, token);
    }

    // the refusal of a mapping: the IdP, a token of the member it is mapped to and a forcing key
    private ApiError alreadyMapped(String idPCode, String account, String owner) throws JSONException {
        String ownerToken = "GBT-" + UUID.randomUUID();
        tokens.put(ownerToken, owner);
        String forcingKey = "FMK-" + UUID.randomUUID();
        forcingKeys.put(forcingKey, account);
        return new ApiError(ALREADY_MAPPED_TO_OTHER_MEMBER, idPCode + " is mapped to another member", new JSONObject()
                .put("idPCode", idPCode).put("accessToken", ownerToken).put("forcingMappingKey", forcingKey));
    }

    private static JSONObject authToken(Member member, String token) throws JSONException {
        JSONArray authList = new JSONArray();
        for (String idPCode : member.authKeys.keySet()) {
            authList.put(new JSONObject().put("idPCode", idPCode));
        }
        return new JSONObject()
                .put("token", new JSONObject().put("accessToken", token))
                .put("member", new JSONObject().put("userId", member.userId).put("authList", authList));
    }

    private static JSONObject transferAccount(Member member) throws JSONException {
        return new JSONObject().put("data", new JSONObject()
                .put("account", new JSONObject().put("id", member.transferId).put("password", member.transferPassword)));
    }

    private static String newPassword() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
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

    // Terms and image notices: the terms in force, each user's agreement by content seq,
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
            JSONObject payload = payload(request);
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
            body = e.body == null ? new JSONObject() : e.body;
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
