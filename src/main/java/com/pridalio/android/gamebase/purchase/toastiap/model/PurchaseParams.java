/*
 * Immutable description of one purchase for launchPurchaseFlow. PurchaseIAPAdapter fills both
 * payload fields with the same caller payload, which may be null.
 */
package com.pridalio.android.gamebase.purchase.toastiap.model;

/**
 * One purchase: the store item id, the payload Gamebase keeps with it and the developer payload.
 */
public class PurchaseParams {
    private final String productId;
    /**
     * Either payload may be null; this class checks none of its values.
     */
    private final String gamebasePayload;
    private final String developerPayload;

    public PurchaseParams(String productId, String gamebasePayload, String developerPayload) {
        this.productId = productId;
        this.gamebasePayload = gamebasePayload;
        this.developerPayload = developerPayload;
    }

    public String getProductId() {
        return productId;
    }

    public String getGamebasePayload() {
        return gamebasePayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
