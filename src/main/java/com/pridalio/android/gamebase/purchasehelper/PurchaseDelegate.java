/*
 * Entry point for the purchase API. Every method runs checkReady first. On an error it answers the
 * callback synchronously and returns without touching toastIap. Otherwise it forwards its
 * arguments unchanged to the same-named GamebaseToastIap method, which then owns the callback. The
 * checks run in a fixed order, so an uninitialized SDK reports code 1 even when no user is logged
 * in.
 */
package com.pridalio.android.gamebase.purchasehelper;

import android.app.Activity;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.common.TextUtilsKt;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;

import java.util.List;

/**
 * PurchaseApi's calls: each needs Gamebase initialized (with its purchase module) and a user
 * logged in, and otherwise gets the error at once.
 */
public final class PurchaseDelegate {
    /**
     * The error domain for the codes 1 and 2 that checkReady produces.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.purchasehelper.PurchaseDelegate";

    private PurchaseDelegate() {
    }

    /**
     * Returns null when a call may go on. Code 1 covers both a null toastIap and an uninitialized
     * Gamebase, and code 2 means the user id is empty. For example, with Gamebase initialized but
     * nobody logged in, the result is code 2.
     */
    private static GamebaseException checkReady(GamebaseToastIap toastIap) {
        // toastIap is tested first, so a null module gives code 1 without asking Gamebase.
        if (toastIap == null || !Gamebase.isInitialized()) {
            return GamebaseError.newError(DOMAIN, 1);
        }
        // This runs only after initialization has passed, so the user id is read from an
        // initialized Gamebase.
        if (TextUtilsKt.isEmpty(Gamebase.getUserID())) {
            return GamebaseError.newError(DOMAIN, 2);
        }
        return null;
    }

    public static void queryPurchasableItems(GamebaseToastIap toastIap, Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
        GamebaseException error = checkReady(toastIap);
        if (error != null) {
            // The callback runs on the caller's thread before this method returns.
            callback.onCallback(null, error);
            return;
        }
        // From here on only toastIap answers the callback.
        toastIap.queryPurchasableItems(activity, callback);
    }

    public static void queryProducts(GamebaseToastIap toastIap, Activity activity, GamebaseDataCallback<List<PurchasableItem>> callback) {
        GamebaseException error = checkReady(toastIap);
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }
        toastIap.queryProducts(activity, callback);
    }

    public static void querySubscriptionStatus(GamebaseToastIap toastIap, Activity activity, PurchasableConfiguration configuration,
                                               GamebaseDataCallback<List<PurchasableSubscriptionStatus>> callback) {
        GamebaseException error = checkReady(toastIap);
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }
        toastIap.querySubscriptionStatus(activity, configuration, callback);
    }

    /**
     * productId and payload pass through unchecked, so a null or empty id is left for
     * GamebaseToastIap to handle.
     */
    public static void purchaseItem(GamebaseToastIap toastIap, Activity activity, String productId, String payload,
                                    GamebaseDataCallback<PurchasableReceipt> callback) {
        GamebaseException error = checkReady(toastIap);
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }
        toastIap.purchaseItem(activity, productId, payload, callback);
    }

    public static void queryReceipts(GamebaseToastIap toastIap, Activity activity, PurchasableConfiguration configuration,
                                     GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        GamebaseException error = checkReady(toastIap);
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }
        toastIap.queryReceipts(activity, configuration, callback);
    }

    public static void retryTransaction(GamebaseToastIap toastIap, Activity activity, GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
        GamebaseException error = checkReady(toastIap);
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }
        toastIap.retryTransaction(activity, callback);
    }

    /**
     * transactionId goes through without a range check, so 0 or a negative value reaches
     * GamebaseToastIap as it is.
     */
    public static void consumePurchase(GamebaseToastIap toastIap, Activity activity, long transactionId, GamebaseDataCallback<PurchasableReceipt> callback) {
        GamebaseException error = checkReady(toastIap);
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }
        toastIap.consumePurchase(activity, transactionId, callback);
    }

    /**
     * Takes the same arguments as queryReceipts but calls a different GamebaseToastIap method.
     */
    public static void restorePurchases(GamebaseToastIap toastIap, Activity activity, PurchasableConfiguration configuration,
                                        GamebaseDataCallback<List<PurchasableReceipt>> callback) {
        GamebaseException error = checkReady(toastIap);
        if (error != null) {
            callback.onCallback(null, error);
            return;
        }
        toastIap.restorePurchases(activity, configuration, callback);
    }
}
