/*
 * Turns a JSON string into a PurchasableItem holding a store product's listing data, whose public
 * fields are filled by the inherited ValueObject.fromJson.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;

public class PurchasableItem extends ValueObject {
    public String gamebaseProductId;
    public String localizedTitle;
    public String localizedDescription;
    public float price;
    public String localizedPrice;
    public String currency;
    public String itemName;
    public long itemSeq;
    public String marketItemId;
    public String productType;
    public boolean isActive;

    /**
     * Returns null both for input that TextUtilsKt.isEmpty flags and when fromJson throws, so
     * callers cannot tell blank input from malformed JSON.
     */
    public static PurchasableItem from(String jsonString) {
        if (TextUtilsKt.isEmpty(jsonString)) {
            return null;
        }

        PurchasableItem item = null;
        try {
            item = fromJson(jsonString, PurchasableItem.class);
        } catch (Exception e) {
            // If an exception occurs during JSON conversion, it returns null.
        }

        return item;
    }
}
