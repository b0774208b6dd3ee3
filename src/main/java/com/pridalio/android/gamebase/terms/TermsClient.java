/*
 * Sends the two terms API calls over the shared web socket manager and turns each reply into
 * exactly one callback call. Both methods build their request in newRequest, so every request
 * carries the app id, the server API version, an optional userId parameter, the token header when
 * a token is given, and a limit of 10 retries. A reply that arrives without a transport error but
 * is not a success becomes an exception in DOMAIN. Callers therefore only need to check the error
 * argument.
 */
package com.pridalio.android.gamebase.terms;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocketManager;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.websocket.ApiRequest;

import org.json.JSONObject;

import java.util.Map;

/**
 * The terms APIs of the server: queryTerms answers the terms in force (with the user's agreement
 * when a user id is given), updateTerms keeps a user's agreement.
 */
class TermsClient {
    static final String DOMAIN = "com.pridalio.android.gamebase.terms.GamebaseTerms";

    private final GamebaseWebSocketManager webSocketManager;

    TermsClient(GamebaseWebSocketManager webSocketManager) {
        this.webSocketManager = webSocketManager;
    }

    void queryTerms(String userId, String accessToken, final GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        webSocketManager.request(newRequest("queryTerms", userId, accessToken), (socket, response, error) -> {
            // error is checked first because the response is only read when the socket reported no
            // error.
            if (error == null && !response.isSuccess()) {
                error = response.toGamebaseException(DOMAIN, "queryTerms");
            }
            if (error != null) {
                callback.onCallback(null, error);
                return;
            }
            GamebaseQueryTermsResult result;
            try {
                // The data object is serialized again and parsed by ValueObject.fromJson. A body
                // that is not JSON, that has no data object, or that does not map fails here and
                // reaches the caller as code 8999 with the cause.
                result = ValueObject.fromJson(new JSONObject(response.getBody()).getJSONObject("data").toString(),
                        GamebaseQueryTermsResult.class);
            } catch (Exception e) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, 8999, e));
                return;
            }
            callback.onCallback(result, null);
        });
    }

    /**
     * @param payload {"termsSeq", "termsVersion", "contents": [{"termsContentSeq", "agreed"}]}
     */
    void updateTerms(String userId, String accessToken, JSONObject payload, final GamebaseCallback callback) {
        ApiRequest request = newRequest("updateTerms", userId, accessToken);
        try {
            // Each top-level key of the payload becomes a body key. A payload that JsonUtil cannot
            // convert ends with code 4 before anything is sent.
            for (Map.Entry<String, Object> entry : JsonUtil.toMap(payload).entrySet()) {
                request.addBody(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            callback.onCallback(GamebaseError.newError(DOMAIN, 4, e));
            return;
        }
        webSocketManager.request(request, (socket, response, error) -> {
            if (error == null && !response.isSuccess()) {
                error = response.toGamebaseException(DOMAIN, "updateTerms");
            }
            // error is null on success, so the callback runs once on either path.
            callback.onCallback(error);
        });
    }

    private static ApiRequest newRequest(String apiId, String userId, String accessToken) {
        ApiRequest request = new ApiRequest("terms", apiId, GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(), accessToken, 10);
        // A null userId leaves the parameter out entirely rather than sending an empty one.
        if (userId != null) {
            request.addParameter("userId", userId);
        }
        return request;
    }
}
