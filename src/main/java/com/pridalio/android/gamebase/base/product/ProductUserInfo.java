/*
 * Accessors for a purchase's Gamebase product id and user id, both settable, and its store item
 * id, which is read-only.
 */
package com.pridalio.android.gamebase.base.product;

/**
 * A purchase record tied to a user and a product.
 */
public interface ProductUserInfo {
    String getGamebaseProductId();

    void setGamebaseProductId(String productId);

    String getUserId();

    void setUserId(String userId);

    String getMarketItemId();
}
