/*
 * Identifies the purchase only by its payment sequence, next to the boxed level and the exception.
 */
package com.pridalio.android.gamebase.callback;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Told when a completed purchase has been sent to analytics.
 */
public interface PurchaseCompleteListener {
    void onPurchaseComplete(Integer taaUserLevel, String paymentSeq, GamebaseException gbException);
}
