/*
 * Receives the purchasable-list query result for one IAP app key, with its init settings as JSON
 * and any error.
 */
package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.base.GamebaseException;

import org.json.JSONObject;

/**
 * Told of the result of querying the purchasable item list.
 */
public interface ItemListPurchasableListener {
    void onItemListPurchasable(String iapAppKey, JSONObject purchaseInitSettings, GamebaseException gbException);
}
