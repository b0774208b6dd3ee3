/*
 * Parses one text frame from the server once and answers every getter from the parsed JSON, so
 * nothing is parsed twice. A frame is either a reply or a push. The reply getters read the header
 * or the top level. The push getters return null or false whenever there is no serverPush object,
 * so callers check isServerPush first to tell the two kinds apart. toGamebaseException turns a
 * failed reply into a two-level error chain for the caller and keeps the raw body for logging.
 */
package com.pridalio.android.gamebase.websocket;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One message from the Gamebase server. A reply has a "header" (transactionId, isSuccessful,
 * resultCode, resultMessage) and its fields beside it ("responseData", "data", ...); a server push
 * has a "serverPush" object (name, eventName, seq, event, broadcast, lastMessage, consumed,
 * firstMessage, convId, payload).
 */
public class ApiResponse {
    private final String body;
    private final JSONObject json;
    private final JSONObject header;
    private final JSONObject push;

    public ApiResponse(String body) throws JSONException {
        this.body = body;
        // Throws JSONException when the body is not a JSON object, so no instance ever exists for
        // a malformed frame.
        this.json = new JSONObject(body);
        JSONObject header = json.optJSONObject("header");
        // A missing header becomes an empty object, so the header getters need no null check.
        // isSuccess then reads false, getErrorCode reads 0, and the id and message read null.
        this.header = header == null ? new JSONObject() : header;
        this.push = json.optJSONObject("serverPush");
    }

    public String getBody() {
        return body;
    }

    public String getTransactionId() {
        // Checking has() first makes a missing id null rather than optString's empty text.
        return header.has("transactionId") ? header.optString("transactionId") : null;
    }

    public boolean isSuccess() {
        return header.optBoolean("isSuccessful");
    }

    public int getErrorCode() {
        return header.optInt("resultCode");
    }

    public String getMessage() {
        return header.has("resultMessage") ? header.optString("resultMessage") : null;
    }

    public String getResponseData() {
        // Read as text whatever its JSON type, so an object under responseData comes back as its
        // JSON string.
        return json.has("responseData") ? json.optString("responseData") : null;
    }

    /**
     * @return the reply's "data" object as a map, or null when it has none
     */
    public Map<String, Object> getData() {
        JSONObject data = json.optJSONObject("data");
        try {
            return data == null ? null : JsonUtil.toMap(data);
        } catch (JSONException e) {
            // A data object that cannot be turned into a map is reported the same way as no data
            // at all.
            return null;
        }
    }

    /**
     * The failed reply as an error of the given domain: its server code and message are the
     * error's cause, and the whole reply is kept in the "response" extra.
     */
    public GamebaseException toGamebaseException(String domain, String apiId) {
        // String.valueOf turns a null message into the text "null" instead of passing null on.
        GamebaseException serverError = new GamebaseException("com.pridalio.android.gamebase.server", getErrorCode(), String.valueOf(getMessage()));
        // The caller's error always has code 8001 in the caller's domain, with the server's error
        // as its cause; an apiId of getLaunching gives the message "getLaunching failed.".
        GamebaseException error = GamebaseError.newErrorWithAppendMessage(domain, 8001, apiId + " failed.", serverError);
        error.putExtra("response", body);
        return error;
    }

    public boolean isServerPush() {
        return push != null;
    }

    public String getName() {
        // optString with a null fallback gives null, not empty text, when the push lacks the key.
        return push == null ? null : push.optString("name", null);
    }

    public String getEventName() {
        return push == null ? null : push.optString("eventName", null);
    }

    public String getSeq() {
        return push == null ? null : push.optString("seq", null);
    }

    public String getEvent() {
        return push == null ? null : push.optString("event", null);
    }

    public String getConvId() {
        return push == null ? null : push.optString("convId", null);
    }

    public boolean isBroadcast() {
        // A missing flag, or no push at all, reads as false.
        return push != null && push.optBoolean("broadcast");
    }

    public boolean isLastMessage() {
        return push != null && push.optBoolean("lastMessage");
    }

    public boolean isConsumed() {
        return push != null && push.optBoolean("consumed");
    }

    public boolean isFirstMessage() {
        return push != null && push.optBoolean("firstMessage");
    }

    public Map<String, Object> getPayload() {
        // Null both when the frame is not a push and when the push has no payload object.
        JSONObject payload = push == null ? null : push.optJSONObject("payload");
        try {
            return payload == null ? null : JsonUtil.toMap(payload);
        } catch (JSONException e) {
            return null;
        }
    }
}
