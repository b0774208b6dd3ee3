/*
 * Holds everything one server call needs until the web socket manager sends it. The fixed ids are
 * set in the constructor, and three mutable maps are filled afterwards through addParameter,
 * putHeader and addBody. The getters hand out the live maps, so anything added through them is
 * sent too. The retry counter moves only through increaseRetryCount, and nothing in this class
 * sends or retries.
 */
package com.pridalio.android.gamebase.websocket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One request to the Gamebase server: product and API ids, parameters, headers and a payload.
 * Each request has its own transaction id, which the server's reply carries back.
 */
public class ApiRequest {
    /**
     * A fresh random UUID per instance, so a request keeps the same id across retries only when
     * the same object is sent again.
     */
    private final String transactionId = UUID.randomUUID().toString();
    private final String productId;
    private final String apiId;
    private final String version;
    private final String appId;
    private final int maxRetryCount;
    private int retryCount = 0;
    private final Map<String, Object> parameters = new HashMap<>();
    private final Map<String, Object> headers = new HashMap<>();
    private final Map<String, Object> payload = new HashMap<>();

    public ApiRequest(String productId, String apiId, String version, String appId, String accessToken, int maxRetryCount) {
        this.productId = productId;
        this.apiId = apiId;
        this.version = version;
        this.appId = appId;
        this.maxRetryCount = maxRetryCount;
        // A null or empty token adds no header at all, and putHeader can set or replace it later.
        if (accessToken != null && !accessToken.isEmpty()) {
            headers.put("X-TCGB-Access-Token", accessToken);
        }
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getProductId() {
        return productId;
    }

    public String getApiId() {
        return apiId;
    }

    public String getVersion() {
        return version;
    }

    public String getAppId() {
        return appId;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }

    public Map<String, Object> getPayload() {
        return payload;
    }

    /**
     * For example, maxRetryCount 10 allows retries while retryCount is 0 through 9, ten in all. A
     * limit of 0 or less is never retryable.
     */
    public boolean isRetryable() {
        return retryCount < maxRetryCount;
    }

    public void increaseRetryCount() {
        retryCount++;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void putHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Like the other two maps, a repeated key replaces the earlier value.
     */
    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public void addBody(String key, Object value) {
        payload.put(key, value);
    }
}
