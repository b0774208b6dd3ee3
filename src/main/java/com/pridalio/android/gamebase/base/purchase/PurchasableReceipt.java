/*
 * Holds one purchase receipt as public fields parsed from JSON by from, and lets code typed to
 * ProductUserInfo read the product id, user id and market item id. The interface setters write the
 * same public fields, and market item id has no setter here.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.product.ProductUserInfo;

public class PurchasableReceipt extends ValueObject implements ProductUserInfo {
	public String storeCode;
	public String gamebaseProductId;
	public String purchaseType;
	public String userId;
	public long itemSeq;
	public String paymentSeq;
	public String paymentId;
	public String payload;
	public String purchaseToken;
	public String marketItemId;
	public String productType;
	public String currency;
	public float price;
	public long purchaseTime;
	public long expiryTime;
	public String originalPaymentId;

	/**
	 * Empty input returns null before any parsing is tried; any exception from fromJson is
	 * swallowed and also yields null.
	 */
	public static PurchasableReceipt from(String jsonString) {
		if (TextUtilsKt.isEmpty(jsonString)) {
			return null;
		}

		PurchasableReceipt purchasableReceipt = null;
		try {
			purchasableReceipt = fromJson(jsonString, PurchasableReceipt.class);
		} catch (Exception e) {
			// If an exception occurs during JSON conversion, it returns null.
		}

		return purchasableReceipt;
	}

	@Override
	public String getGamebaseProductId() {
		return gamebaseProductId;
	}

	@Override
	public void setGamebaseProductId(String productId) {
		this.gamebaseProductId = productId;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Read-only through the interface; only a direct write to the public field changes it.
	 */
	@Override
	public String getMarketItemId() {
		return marketItemId;
	}
}
