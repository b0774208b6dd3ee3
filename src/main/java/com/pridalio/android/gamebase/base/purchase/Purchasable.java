/*
 * Marks a store module and reports the version of its adapter.
 */
package com.pridalio.android.gamebase.base.purchase;

/**
 * A store module (purchase.&lt;code&gt;.Purchase&lt;Code&gt;) present in the app.
 */
public interface Purchasable {
    String getAdapterVersion();
}
