/*
 * Receives the result of the unconsumed-purchase query for one IAP app key: the receipts list, a
 * receipt value for the internal report, and an error.
 */
package com.pridalio.android.gamebase.listener;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.data.GamebaseDataclassForInternalReport;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

import java.util.List;

/**
 * Told of the result of querying the purchases not consumed yet.
 */
public interface ItemListOfNotConsumedListener {
    void onItemListOfNotConsumed(String iapAppKey, GamebaseDataclassForInternalReport receipt, List<PurchasableReceipt> receipts, GamebaseException gbException);
}
