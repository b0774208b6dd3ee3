package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleUserInfo;
import com.cynovio.android.iap.google.audit.GoogleAuditLogger;

import java.util.List;

/**
 * 사용자 결제 재처리를 하는 클래스
 *
 * @param <T> 결과 타입
 */
abstract class ReprocessPurchaseTask<T> extends ProcessPurchaseTask<T> {
    /**
     * 생성자
     *
     * @param client   {@link GoogleIapClient}
     * @param taskName 태스크 이름
     * @param user     사용자 정보
     */
    ReprocessPurchaseTask(@NonNull GoogleIapClient client, @NonNull String taskName,
                          @Nullable GoogleUserInfo user) {
        super(client, taskName, user);
    }

    /**
     * 구매 정보를 복구
     *
     * @param productType Google Play Store 상품 타입, {@code inapp}, {@code subs}
     * @param productId   상품 ID
     * @return {@link IapPurchase}
     * @throws IapException  결제 정보 복구 실패
     */
    IapPurchase reprocessPurchase(@NonNull String productType,
                                  @NonNull String productId) throws IapException {
        // Only the first purchase whose product ID matches is processed. Purchases with no
        // readable ID are skipped, and null is returned when nothing matches.
        List<Purchase> purchases = queryPurchases(productType);
        for (Purchase purchase : purchases) {
            if (productId.equals(getProductIdOrNull(purchase))) {
                logEvent("REPROCESS_PURCHASE", "Reprocess purchases(productType: " + productType + ").");
                logPurchaseEvent(purchase, "SDK", "REPROCESS", "start");
                // If processing throws, the exception propagates and no REPROCESS end event is
                // sent.
                IapPurchase purchaseResponse = processPurchase(purchase, null);
                logPurchaseEvent(purchase, "SDK", "REPROCESS", "end");
                return purchaseResponse;
            }
        }
        return null;
    }

    /**
     * 생성자
     *
     * @param client      {@link GoogleIapClient}
     * @param taskName    태스크 이름
     * @param user        사용자 정보
     * @param auditLogger {@link GoogleAuditLogger}
     */
    ReprocessPurchaseTask(@NonNull GoogleIapClient client, @NonNull String taskName,
                          @Nullable GoogleUserInfo user, @NonNull GoogleAuditLogger auditLogger) {
        super(client, taskName, user, auditLogger);
    }
}
