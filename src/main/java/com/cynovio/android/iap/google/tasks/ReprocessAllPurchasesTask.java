package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;
import com.cynovio.android.iap.google.audit.GoogleAuditLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 사용자 결제 재처리를 하는 클래스
 *
 * @param <T> 결과 타입
 */
abstract class ReprocessAllPurchasesTask<T> extends ProcessPurchaseTask<T> {
    /**
     * 생성자
     *
     * @param client   {@link GoogleIapClient}
     * @param taskName 태스크 이름
     * @param user     사용자 정보
     */
    ReprocessAllPurchasesTask(@NonNull GoogleIapClient client, @NonNull String taskName,
                              @Nullable GoogleUserInfo user) {
        super(client, taskName, user);
    }

    /**
     * 구독, 소비성 상품 결제 정보를 복구
     *
     * @param productType Google Play Store 상품 타입, {@code inapp}, {@code subs}
     * @return {@link IapPurchaseResult} 목록
     * @throws IapException  결제 정보 복구 실패
     */
    List<IapPurchaseResult> reprocessPurchases(@NonNull String productType) throws IapException {
        // A failed store query aborts this product type and propagates. Failures after this point
        // become entries in the result list instead.
        List<Purchase> purchases = queryPurchases(productType);
        // The audit entry is written only when there is something to reprocess.
        if (!purchases.isEmpty()) {
            logEvent("REPROCESS_PURCHASES", "Reprocess purchases(productType: "
                    + productType + ", " + purchases.size() + " purchases).");
        }
        List<IapPurchaseResult> results = new ArrayList<>();
        for (Purchase purchase : purchases) {
            IapLog.d(TAG, "Purchase: " + purchase);
            IapPurchaseResult result;
            // A failure becomes a failed result, so one bad purchase does not stop the rest. A
            // failed purchase gets a start event but no end event.
            try {
                logPurchaseEvent(purchase, "SDK", "REPROCESS", "start");
                IapPurchase purchaseResponse = processPurchase(purchase, null);
                result = new IapPurchaseResult(IapResult.newSuccess(), purchaseResponse);
                logPurchaseEvent(purchase, "SDK", "REPROCESS", "end");
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to reprocess purchase: " + e);
                result = new IapPurchaseResult(e);
            }
            results.add(result);
        }

        // Legacy reprocessing runs only for in-app purchases, after the store purchases. Its
        // results are appended, and a failure of the whole legacy task becomes a single failed
        // result.
        if (BillingClient.SkuType.INAPP.equals(productType)) {
            try {
                results.addAll(legacyReprocessor().createTask().call());
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to reprocess purchase: " + e);
                results.add(new IapPurchaseResult(e));
            }
        }
        return results;
    }

    /**
     * 모든 구독, 소비성 상품 결제 정보를 복구
     *
     * @return {@link IapPurchaseResult} 목록
     */
    List<IapPurchaseResult> reprocessAllPurchases() {
        List<IapPurchaseResult> results = new ArrayList<>();
        // In-app is handled before subscriptions, and the results keep that order.
        String[] productTypes = new String[] { BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS };
        for (String productType : productTypes) {
            try {
                // A type whose store query fails adds nothing to the results, not even a failed
                // entry; that failure is only audited inside queryPurchases.
                results.addAll(reprocessPurchases(productType));
            } catch (IapException ignore) {
            }
        }
        return results;
    }

    /**
     * 생성자
     *
     * @param client      {@link GoogleIapClient}
     * @param taskName    태스크 이름
     * @param user        사용자 정보
     * @param auditLogger {@link GoogleAuditLogger}
     */
    ReprocessAllPurchasesTask(@NonNull GoogleIapClient client, @NonNull String taskName,
                              @Nullable GoogleUserInfo user, @NonNull GoogleAuditLogger auditLogger) {
        super(client, taskName, user, auditLogger);
    }
}
