/*
 * Holds a subscription's status record, parsed from JSON by from into public fields; it carries
 * receipt-like purchase data plus statusCode and statusDescription. As a ProductUserInfo, its
 * product id and user id can be read and replaced through the interface, while market item id is
 * only readable.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.product.ProductUserInfo;

public class PurchasableSubscriptionStatus extends ValueObject implements ProductUserInfo {
    public String gamebaseProductId;
    public String marketItemId;
    public String storeCode;
    public String purchaseType;
    public String userId;
    public long itemSeq;
    public String paymentSeq;
    public String paymentId;
    public String payload;
    public String purchaseToken;
    public String productType;
    public String currency;
    public float price;
    public long purchaseTime;
    public long expiryTime;
    public int statusCode;
    public String statusDescription;
    public String originalPaymentId;

    /**
     * Gives null for input that TextUtilsKt.isEmpty flags and for any exception from fromJson, so
     * a null result does not say which of the two cases occurred.
     */
    public static PurchasableSubscriptionStatus from(String jsonString) {
        if (TextUtilsKt.isEmpty(jsonString)) {
            return null;
        }

        PurchasableSubscriptionStatus status = null;
        try {
            status = fromJson(jsonString, PurchasableSubscriptionStatus.class);
        } catch (Exception e) {
            // If an exception occurs during JSON conversion, it returns null.
        }

        return status;
    }

    @Override
    public String getGamebaseProductId() {
        return gamebaseProductId;
    }

    @Override
    public String getMarketItemId() {
		return marketItemId;
	}

    @Override
    public String getUserId() {
        return userId;
    }

	@Override
	public void setGamebaseProductId(String productId) {
		this.gamebaseProductId = productId;
	}

	/**
	 * Writes the same public field that getUserId reads, so the change is visible through both the
	 * interface and the field.
	 */
	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
