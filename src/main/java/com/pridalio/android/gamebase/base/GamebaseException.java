package com.pridalio.android.gamebase.base;

import android.util.Log;

import com.pridalio.android.gamebase.base.common.ThrowableJson;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *  Gamebase SDK Error
 *  ===================
 *  Json Example :
 *      {
 * 	        "domain" : "com.pridalio.gamebase.xxx",
 * 	        "code" : -1000,
 * 	        "message" : "Error Message !",
 * 	        "error" : {1},
 * 	        "extras" : {2}
 *      }
 *
 *  [1] GamebaseException
 *  ---------------------------------
 *  Detail Error is GamebaseException
 *
 *  {
 * 	    "domain" : "com.pridalio.gamebase.xxx",
 * 	    "code" : -1001,
 * 	    "message" : "Please sign in first."
 *  }
 *
 *
 *  [2] Extras
 *  ---------------------------------
 *  Extra Error Info
 *
 *  {
 * 	    "domain" : "com.pridalio.gamebase.xxx",
 * 	    "code" : -1024,
 * 	    "message" : "Unverified signature !",
 * 	    "extras" : {
 * 	        "key" : "value"
 *        }
 *  }
 *
 * </pre>
 */

public class GamebaseException extends RuntimeException {

    private static final String TAG = "GamebaseException";

    static final long serialVersionUID = 1L;

    /**
     * cause 가 자기 자신인지 확인한다.
     *
     * @return cause 가 자기 자신이면 true
     */
    private boolean isCauseIsMe() {
        // Guards the detail getters and toJson against treating this exception as its own cause.
        return getCause() == this;
    }

    private static final String JSON_KEY_ERROR = "error";
    private static final String JSON_KEY_EXTRAS = "extras";

    private static final String JSON_KEY_DOMAIN = "domain";
    private static final String JSON_KEY_CODE = "code";
    private static final String JSON_KEY_MESSAGE = "message";
    private static final String JSON_KEY_TRANSACTION_ID = "transactionId";

    protected final String mDomain;
    protected final int mCode;
    // Extras
    protected Map<String, Object> mExtras;

    /**
     * The message is a String.format pattern filled from args, e.g. ("code %d", 5) gives "code 5",
     * so a literal '%' must be written "%%".
     */
    public GamebaseException(final String domain, final int code, final String message, final Object... args) {
        this(domain, code, String.format(message, args));
    }

    public GamebaseException(final String domain, final int code, final String message) {
        super(message);
        mDomain = domain;
        mCode = code;
    }

    public GamebaseException(final String domain, final int code, final Throwable cause) {
        super(cause);
        mDomain = domain;
        mCode = code;
    }

    public GamebaseException(final String domain, final int code, final String message, final Throwable cause) {
        super(message, cause);
        mDomain = domain;
        mCode = code;
    }

    /**
     * json string 으로 부터 GamebaseException Object 생성(Deserializer)
     *
     * @param jsonString 변환할 json string
     * @return 생성된 GamebaseException, 실패하면 null
     */
    public static GamebaseException from(final String jsonString) {
        if (jsonString == null) {
            return null;
        }
        try {
            final JSONObject jsonObj = new JSONObject(jsonString);
            GamebaseException detailError = null;
            GamebaseException error = null;
            if (jsonObj.has(JSON_KEY_ERROR)) {
                // The nested "error" object is parsed recursively and becomes the cause. If it
                // fails to parse, the outer error is still built, without a cause.
                detailError = GamebaseException.from(jsonObj.getJSONObject(JSON_KEY_ERROR).toString());
            }

            // Missing keys get placeholder text, and a missing code becomes -1, so a partial JSON
            // still yields an exception.
            final String domain = jsonObj.has(JSON_KEY_DOMAIN) ? jsonObj.getString(JSON_KEY_DOMAIN)
                    : "'domain' is not exist in json string";
            final int code = jsonObj.has(JSON_KEY_CODE) ? jsonObj.getInt(JSON_KEY_CODE) : -1;
            final String message = jsonObj.has(JSON_KEY_MESSAGE) ? jsonObj.getString(JSON_KEY_MESSAGE)
                    : "'message' is not exist in json string";
            if (detailError != null) {
                error = new GamebaseException(domain, code, message, detailError);
            } else {
                error = new GamebaseException(domain, code, message);
            }

            // Extras are merged before transactionId, so a root transactionId overwrites the same
            // key inside extras.
            if (jsonObj.has(JSON_KEY_EXTRAS)) {
                error.putExtras(JsonUtil.toMap(jsonObj.getJSONObject(JSON_KEY_EXTRAS)));
            }

            if (jsonObj.has(JSON_KEY_TRANSACTION_ID)) {
                error.putExtra(JSON_KEY_TRANSACTION_ID, jsonObj.getString(JSON_KEY_TRANSACTION_ID));
            }

            return error;
        } catch (final Exception e) {
            return null;
        }
    }

    /**
     * 최상위 에러정보의 Code 값
     *
     * @return 에러 Code
     */
    public int getCode() {
        return mCode;
    }

    /**
     * 내부 상세 에러정보의 Code 값
     *
     * @return Code 값, 없으면 0
     */
    public int getDetailCode() {
        // Returns 0 unless the cause is a GamebaseException.
        final Throwable cause = getCause();
        if (cause instanceof GamebaseException && !this.isCauseIsMe()) {
            return ((GamebaseException) cause).getCode();
        }

        return 0;
    }

    /**
     * 내부 상세 에러정보의 Domain 값
     *
     * @return Domain 값, 없으면 null 반환
     */
    public String getDetailDomain() {
        final Throwable cause = getCause();
        if (cause instanceof GamebaseException && !this.isCauseIsMe()) {
            return ((GamebaseException) cause).getDomain();
        }

        return null;
    }

    /**
     * 내부 단일 에러정보의 Message 값
     *
     * @return Message 값, 없으면 null 반환
     */
    public String getDetailMessage() {
        // Unlike the detail code and domain, this reads the message of any Throwable cause.
        final Throwable cause = getCause();
        if (cause == null) {
            return null;
        }
        return cause.getMessage();
    }

    /**
     * 에러가 발생한 Domain 값
     *
     * @return Domain 값
     */
    public String getDomain() {
        return mDomain;
    }

    /**
     * Extras 에 들어가 있는 Object 를 반환
     *
     * @param key 조회하고자 하는 Key 값
     * @return key 에 해당하는 Object 값, 값이 없으면 null
     */
    public Object getExtra(final String key) {
        if (mExtras == null) {
            return null;
        }
        return mExtras.get(key);
    }

    /**
     * Extras 에 들어가 있는 String 을 반환
     *
     * @param key 조회하고자 하는 Key 값
     * @return key 에 해당하는 String 값, 값이 없으면 공백, 또는 Extras 에 들어있는 value 가 String 이 아닌 경우 공백
     */
    public String getExtraString(final String key) {
        if (mExtras == null) {
            return "";
        }

        // A non-String value fails the cast, and the caught exception turns it into "".
        try {
            final String value = (String) mExtras.get(key);
            return value != null ? value : "";
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * extras 에 (key, value) 를 add 한다.
     *
     * @param key   extras 의 key
     * @param value extras 의 value
     */
    public void putExtra(final String key, final Object value) {
        if (mExtras == null) {
            mExtras = new HashMap<>();
        }

        mExtras.put(key, value);
    }

    /**
     * extras 에 추가적인 정보를 put 한다.
     * 기존에 있는 (key, value)가 있다면 덮어씌워지고, 없다면 추가한다.
     *
     * @param extras 추가할 정보
     */
    public void putExtras(final Map<String, Object> extras) {
        if (mExtras == null) {
            mExtras = new HashMap<>();
        }

        // extras must not be null, because HashMap.putAll throws NullPointerException on null.
        // Existing keys are overwritten.
        mExtras.putAll(extras);
    }

    /**
     * [Serializer] GamebaseException Object 를 JSONObject 로 변환
     *
     * @return JSONObject 값
     */
    public JSONObject toJson() {
        final JSONObject json = new JSONObject();

        try {
            json.put(JSON_KEY_DOMAIN, getDomain());
            json.put(JSON_KEY_CODE, getCode());
            json.put(JSON_KEY_MESSAGE, getMessage());

            if (mExtras != null && !mExtras.isEmpty()) {
                final JSONObject extrasJson = new JSONObject();
                boolean putExtrasFlag = false;

                for (final String extrasKey : mExtras.keySet()) {
                    // transactionId 값은 root 로 빼내준다.
                    if (extrasKey.equalsIgnoreCase(JSON_KEY_TRANSACTION_ID)) {
                        json.put(extrasKey, mExtras.get(extrasKey));
                    } else {
                        putExtrasFlag = true;
                        extrasJson.put(extrasKey, mExtras.get(extrasKey));
                    }
                }

                if (putExtrasFlag) {
                    json.put(JSON_KEY_EXTRAS, extrasJson);
                }
            }

            final Throwable cause = getCause();
            if (cause != null && !this.isCauseIsMe()) {
                // Serialized under "error", which from() turns back into the cause.
                json.put(JSON_KEY_ERROR, ThrowableJson.toJson(cause));
            }
        } catch (final Exception e) {
            Logger.e(TAG, Log.getStackTraceString(e));
        }

        return json;
    }

    /**
     * [Serializer] GamebaseException Object 를 Json String 으로 변환
     *
     * @return Json String 값
     */
    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * [Serializer] GamebaseException Object 를 pretty Json String 으로 변환
     *
     * @return Json String 값
     */
    public String toPrettyJsonString() {
        // Stays null if pretty-printing fails.
        String jsonString = null;
        try {
            final JSONObject jsonObject = toJson();
            jsonString = jsonObject.toString(2); // 간격 2로.
        } catch (final JSONException e) {
            Logger.e(TAG, Log.getStackTraceString(e));
        }

        return jsonString;
    }

    @Override
    public String toString() {
        // toString gives the JSON form, not the default Throwable text.
        return toJsonString();
    }
}
