package com.cynovio.android.iap.google.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.GoogleTransactionKey;
import com.cynovio.android.iap.google.GoogleUserInfo;
import com.cynovio.android.iap.google.audit.GoogleAuditEvent;
import com.cynovio.android.iap.google.audit.GoogleAuditLogger;
import com.cynovio.android.iap.google.transaction.GoogleInAppTransaction;
import com.cynovio.android.iap.google.transaction.GoogleSubscriptionTransaction;
import com.cynovio.android.iap.google.transaction.GoogleTransaction;
import com.cynovio.android.iap.google.transaction.GoogleTransactionBuilder;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.PurchaseEventParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * SDK 작업을 실행하는 클래스
 *
 * @param <T> 결과 타입
 */
abstract class GoogleIapTask<T> extends IapTask<T> {
    public static final String TAG = "GoogleIapTask";

    /**
     * All four fields are final and set only in the constructor. user may be null, so methods that
     * need it go through requireUser or requireUserId.
     */
    private final GoogleIapClient client;
    private final GoogleUserInfo user;
    private final GoogleAuditLogger auditLogger;
    private final String taskName;

    /**
     * 생성자
     *
     * @param client   {@link GoogleIapClient}
     * @param taskName 태스크 이름
     * @param user     사용자 정보
     */
    GoogleIapTask(@NonNull GoogleIapClient client, String taskName, @Nullable GoogleUserInfo user) {
        // The audit logger is built from the same client; pass a logger to the four-argument
        // constructor to use a different one.
        this(client, taskName, user, GoogleAuditLogger.create(client));
    }

    /**
     * Store 구매 내역 조회
     *
     * @param productType Google Play Store 상품 타입, {@code inapp}, {@code subs}
     * @return {@link Purchase} List
     * @throws IapException 결제 조회 실패 시
     */
    List<Purchase> queryPurchases(@NonNull String productType) throws IapException {
        // A query failure is audited under QUERY_PURCHASES and then rethrown unchanged, so callers
        // still see the original exception. The query methods below follow the same
        // log-and-rethrow pattern.
        try {
            return client.queryPurchases(productType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            logError("QUERY_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Bill.ll 서버에 등록된 전체 상품 정보 조회(활성화 상태는 관심 밖)
     *
     * @return {@link IapProduct} List
     * @throws IapException 서버 오류, 네트워크 오류, 서버 인증 실패
     */
    List<IapProduct> queryAllProducts() throws IapException {
        // Activation is not filtered here, so inactive products are returned too. Activation is
        // enforced separately by checkProduct.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();
        try {
            return client.queryProducts(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            logError("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    /**
     * 사용자 정보가 설정되었는지 확인하여 존재하는 경우 사용자 정보 반환
     *
     * @return 사용자 정보
     * @throws IapException 미 설정 시
     */
    @NonNull
    GoogleUserInfo requireUser() throws IapException {
        // Unlike requireUserId, this only checks that user info exists; a user whose ID is empty
        // still passes.
        GoogleUserInfo user = this.user;
        if (user == null) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logError("CHECK_USER_ID", e);
            throw e;
        }
        return user;
    }

    /**
     * 사용자 ID가 설정되었는지 확인하여 존재하는 경우 사용자 ID 반환
     *
     * @return 사용자 ID
     * @throws IapException 미 설정 시
     */
    @NonNull
    String requireUserId() throws IapException {
        // Both a missing user and a user whose ID is null or empty fail here, and both raise the
        // same USER_ID_NOT_REGISTERED error.
        String userId = getUserId();
        if (TextUtil.isEmpty(userId)) {
            IapException e = IapExceptions.USER_ID_NOT_REGISTERED;
            logError("CHECK_USER_ID", e);
            throw e;
        }
        return userId;
    }

    /**
     * 생성자
     *
     * @param client      {@link GoogleIapClient}
     * @param taskName    태스크 이름
     * @param user        사용자 정보
     * @param auditLogger {@link GoogleAuditLogger}
     */
    GoogleIapTask(@NonNull GoogleIapClient client, String taskName, @Nullable GoogleUserInfo user,
                  @NonNull GoogleAuditLogger auditLogger) {
        this.client = client;
        this.taskName = taskName;
        this.user = user;
        this.auditLogger = auditLogger;
    }

    /**
     * 사용자 ID 조회
     *
     * @return 사용자 ID
     */
    @Nullable
    private String getUserId() {
        return (user != null) ? user.getUserId() : null;
    }

    /**
     * 지원되는 Google Play Store 상품 타입 목록 반환
     *
     * @return 지원되는 Google Play Store 상품 타입 목록
     */
    @NonNull
    String[] getSupportedProductTypes() {
        return client.getSupportedProductTypes();
    }

    /**
     * 지원되는 Bill.ll 상품 타입인지 여부 확인
     *
     * @param productType 확인할 Bill.ll 상품 타입
     * @return 지원되는 Bill.ll 상품 타입인지 여부
     */
    boolean isSupportedProductType(@NonNull String productType) {
        return client.isSupportedProductType(productType);
    }

    /**
     * 요청한 상품의 설정 정보 요청
     *
     * @param productId 상품 ID
     * @return {@link IapProduct}
     * @throws IapException 서버 오류, 네트워크 오류, 서버 인증 실패
     */
    @NonNull
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        // Goes through the client's cached lookup with activation unfiltered, so an inactive
        // product is still returned. Callers that go on to sell it must run checkProduct.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setActivated(false)
                .build();
        try {
            return client.queryCachedProduct(params, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logError("QUERY_PRODUCT", e, GoogleAuditEvent.newBuilder()
                    .setProductId(productId)
                    .build());
            throw e;
        }
    }

    /**
     * 요청한 상품의 스토어 정보 요청
     *
     * @param productId 상품 ID
     * @return {@link IapProductDetails}
     * @throws IapException 서버 오류, 네트워크 오류, 서버 인증 실패
     */
    @NonNull
    IapProductDetails queryProductDetails(@NonNull String productId) throws IapException {
        // The order matters: the server product supplies the type and ID for the store query.
        // createProductDetails then rejects a store price of zero or less.
        IapProduct product = queryProduct(productId);
        return createProductDetails(product, querySkuDetails(product));
    }

    /**
     * 상품 활성화 상태 확인
     *
     * @param product {@link IapProduct}
     * @throws IapException 상품이 활성화되지 않았을 경우
     */
    private void checkActivated(@NonNull IapProduct product) throws IapException {
        if (!product.isActivated()) {
            IapException e = IapExceptions.newProductNotActivated(product.getProductId());
            logError("CHECK_PRODUCT", e, GoogleAuditEvent.newBuilder().setProduct(product).build());
            throw e;
        }
    }

    /**
     * 상품 유효성 확인
     *
     * @param product {@link IapProduct}
     * @throws IapException 상품 유효성 오류 - 상품 활성화되지 않았을 경우, 지원하지 않는 상품일 경우
     */
    void checkProduct(@NonNull IapProduct product) throws IapException {
        // Activation is checked first, so a product that is both inactive and of an unsupported
        // type reports "not activated".
        checkActivated(product);
        checkProductType(product.getProductType());
    }

    /**
     * 앱 키 가져오기
     *
     * @return 앱 키
     */
    String getAppKey() {
        return client.getAppKey();
    }

    /**
     * 구매 내역에서 상품 ID 추출
     *
     * @param purchase {@link Purchase}
     * @return 상품 ID
     * @throws IapException 상품 ID가 없는 경우
     */
    @NonNull
    String getPurchaseProductId(@NonNull Purchase purchase) throws IapException {
        try {
            return GoogleProductHelper.helper.getProductId(purchase);
        } catch (IapException e) {
            // The whole purchase is attached to the audit entry because no product ID could be
            // read from it.
            logError("CHECK_PRODUCT_ID_IN_PURCHASE", e, GoogleAuditEvent.newBuilder()
                    .setPurchase(purchase)
                    .build());
            throw e;
        }
    }

    /**
     * 아이템 사용 상태 변경(소비)
     *
     * @param purchase {@link Purchase}
     * @throws IapException 결제 소비 실패
     */
    void consumePurchase(@NonNull Purchase purchase) throws IapException {
        // Built once, so the success entry and the failure entry carry the same purchase data.
        GoogleAuditEvent auditEvent = GoogleAuditEvent.newBuilder()
                .setPurchase(purchase)
                .build();
        try {
            client.consumePurchase(purchase);
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProducts());
            logEvent("CONSUME_PURCHASE", "Purchase consumption was successful.", auditEvent);
            // The STORE event is sent after the audit entry. logPurchaseEvent never throws, so the
            // consume outcome is what reaches the caller.
            logPurchaseEvent(purchase, "STORE", "CONSUMED", "success");
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            logError("CONSUME_PURCHASE", e, auditEvent);
            logPurchaseEvent(purchase, "STORE", "CONSUMED", "fail");
            throw e;
        }
    }

    /**
     * 레거시 결제 재처리 객체 반환
     *
     * @return 레거시 결제 재처리 객체
     */
    @NonNull
    LegacyReprocessor legacyReprocessor() {
        // A new proxy is made on each call. It holds no state of its own, only access to this
        // task's client and user.
        return new LegacyReprocessor();
    }

    /**
     * {@link LegacyReprocessTask}를 수행하기 위한 프록시 클래스
     */
    class LegacyReprocessor {
        /**
         * 태스크 생성 후 반환
         *
         * @see LegacyReprocessTask
         */
        @NonNull
        IapTask<List<IapPurchaseResult>> createTask() {
            // The legacy task gets its own fixed task name rather than this task's name, and
            // shares only the client and user.
            return new LegacyReprocessTask(client, "REPROCESS_LEGACY_PURCHASES", user);
        }
    }

    /**
     * 지원되는 상품 타입 검사
     *
     * @param productType Google Play Store 상품 유형, {@code inapp}, {@code subs}
     * @throws IapException 지원하지 않는 상품 타입일 경우
     */
    void checkProductType(@NonNull String productType) throws IapException {
        if (!isSupportedProductType(productType)) {
            IapException e = IapExceptions.newProductTypeNotSupported(productType);
            logError("CHECK_PRODUCT", e);
            throw e;
        }
    }

    /**
     * 사용자 ID 설정 여부 확인
     *
     * @throws IapException 사용자 ID가 설정되지 않은 경우
     */
    void checkUserId() throws IapException {
        // The returned ID is discarded; only the exception matters here.
        requireUserId();
    }

    /**
     * 결제 모듈 설정
     *
     * @param listener {@link IapService.SetupFinishedListener}
     */
    void startSetup(@NonNull final IapService.SetupFinishedListener listener) {
        // The listener is always called, on success and failure alike. A failure is logged and
        // audited first but never thrown.
        client.startSetup(new IapClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to billing setup: " + result);
                    IapException e = new IapException(result);
                    logError("SETUP", e);
                }
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Google Play Store 상품 정보 반환
     *
     * @param product 상품 정보
     * @return {@link SkuDetails}
     * @throws IapException 상품 정보 획득 실패
     */
    @NonNull
    SkuDetails querySkuDetails(@NonNull IapProduct product) throws IapException {
        try {
            // The server product type is converted to a Play SKU type before the store query.
            String skuType = GoogleProductHelper.helper.toSkuType(product.getProductType());
            return client.querySkuDetails(skuType, product.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logError("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    /**
     * Google Play Store 상품 정보 반환
     *
     * @param productType Google Play Store 상품 타입, {@code inapp}, {@code subs}
     * @param productIds  상품 ID 목록
     * @return {@link SkuDetails} 목록
     * @throws IapException 상품 정보 획득 실패
     */
    @NonNull
    List<SkuDetails> querySkuDetailsList(@NonNull final String productType,
                                         @NonNull final List<String> productIds) throws IapException {
        try {
            return client.querySkuDetailsList(productType, productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logError("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * 캐시된 소비성 상품 결제 내역 조회
     *
     * @param queryAllStores 모든 스토어의 결제 내역을 요청할 지 여부
     * @return 결제 내역 목록
     * @throws IapException 결제 내역 획득 실패
     */
    @NonNull
    List<IapPurchase> queryConsumablePurchases(final boolean queryAllStores) throws IapException {
        // The user ID is required before any request is built. A missing user therefore fails
        // without calling the client and is audited as CHECK_USER_ID, not as a query failure.
        String userId = requireUserId();
        QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
                .setQueryAllStores(queryAllStores)
                .setUserId(userId)
                .build();
        try {
            return client.queryConsumablePurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            logError("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * 결제 예약 하기
     *
     * @param product          결제할 상품 정보
     * @param productDetails   결제할 상품의 Google Play Store 정보
     * @param countryCode      사용자 국가 코드
     * @param developerPayload 개발사에서 사용할 Payload 정보
     * @param extras           추가 정보
     * @throws IapException 결제 예약 실패
     */
    @NonNull
    IapReservation reservePurchase(@NonNull IapProduct product,
                                   @NonNull SkuDetails productDetails,
                                   @NonNull String countryCode,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> extras) throws IapException {
        // Converting first means a store price of zero or less is rejected before any reservation
        // is attempted.
        return reservePurchase(createProductDetails(product, productDetails),
                countryCode, developerPayload, extras);
    }

    /**
     * 결제 예약 하기
     *
     * @param productDetails   {@link IapProductDetails}
     * @param countryCode      사용자 국가 코드
     * @param developerPayload 개발사에서 사용할 Payload 정보
     * @param extras           추가 정보
     * @return {@link IapReservation}
     * @throws IapException 결제 예약 실패
     */
    @NonNull
    IapReservation reservePurchase(@NonNull IapProductDetails productDetails,
                                   @NonNull String countryCode,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> extras) throws IapException {
        // Called outside the try, so a missing user is audited only as CHECK_USER_ID, not also as
        // RESERVE_PURCHASE.
        String userId = requireUserId();

        try {
            // Store prices arrive in micros, millionths of the currency unit (1990000 micros is
            // 1.99), and are converted to a float price for the reservation.
            ReservationParams params = ReservationParams.newBuilder()
                    .setProductId(productDetails.getProductId())
                    .setProductType(productDetails.getProductType())
                    .setPrice(IapHelper.priceFloatValueOfMicros(productDetails.getPriceAmountMicros()))
                    .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                    .setUserId(userId)
                    .setDeveloperPayload(developerPayload)
                    .setCountryCode(countryCode)
                    .setExtras(extras)
                    .build();
            IapReservation reservation = client.reservePurchase(params);
            IapLog.d(TAG, "Purchase reservation was successful: " + productDetails.getProductId());
            logEvent("RESERVE_PURCHASE", "Purchase reservation was successful.",
                    GoogleAuditEvent.newBuilder().setReservation(reservation).build());
            // The RESERVED event is keyed by the new payment sequence and carries no receipt,
            // since no store purchase exists yet.
            logPurchaseEvent(reservation.getPaymentSeq(), "SDK", "RESERVED", "success", null);
            return reservation;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve purchase." + e);
            logError("RESERVE_PURCHASE", e, GoogleAuditEvent.newBuilder()
                    .setProductDetails(productDetails)
                    .build());
            throw e;
        }
    }

    /**
     * 구독 상품의 상태 정보 가져오기
     *
     * @param includeExpiredSubscriptions 만료 처리된 구독 상품을 포함할 지 여부
     * @return 구독 상품의 상태 정보 목록
     * @throws IapException 구독 상품의 상태 정보 획득 실패
     */
    @NonNull
    List<IapSubscriptionStatus> querySubscriptionsStatus(boolean includeExpiredSubscriptions)
            throws IapException {
        String userId = requireUserId();
        QuerySubscriptionsStatusParams params = QuerySubscriptionsStatusParams.newBuilder()
                .setUserId(userId)
                .setIncludeExpiredSubscriptions(includeExpiredSubscriptions)
                .build();
        try {
            return client.querySubscriptionsStatus(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query subscriptions status: " + e);
            logError("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    /**
     * 구매 내역에서 상품 ID 추출 (예외 동작이 필요 없는 경우다.)
     *
     * @param purchase {@link Purchase}
     * @return 상품 ID, 상품 ID가 없는 경우 null
     */
    @Nullable
    String getProductIdOrNull(@NonNull Purchase purchase) {
        // The failure is still audited inside getPurchaseProductId before null is returned.
        // Callers lose the exception but not the log entry.
        try {
            return getPurchaseProductId(purchase);
        } catch (IapException e) {
            return null;
        }
    }

    /**
     * 결제 진행 하기
     *
     * @param activity            Acvitity
     * @param productDetails      진행할 결제 아이템 정보
     * @param reservation         결제 예약 정보
     * @throws IapException 결제 진행 실패
     */
    void launchPurchaseFlow(@NonNull Activity activity,
                            @NonNull SkuDetails productDetails,
                            @NonNull IapReservation reservation) throws IapException {
        GoogleAuditEvent auditEvent = GoogleAuditEvent.newBuilder()
                .setReservation(reservation)
                .build();
        // Logged before the transaction is built, so every launch attempt is audited even if
        // building the transaction fails.
        logEvent("LAUNCH_PURCHASE", "Launch purchase flow(" + productDetails.getSku() + ").", auditEvent);
        String paymentSeq = reservation.getPaymentSeq();
        try {
            // The transaction key pairs the reservation's product type and payment sequence. The
            // app key comes from requireUser, which throws IapException when no user is set. Only
            // JSONException is caught below, so an IapException from requireUser or from the
            // launch call leaves without a PURCHASING fail event.
            GoogleInAppTransaction transaction =
                    GoogleTransactionBuilder.newBuilder(GoogleTransactionKey.newBuilder()
                            .setProductType(reservation.getProductType())
                            .setPaymentSeq(reservation.getPaymentSeq())
                            .build())
                            .setProductId(reservation.getProductId())
                            .setAppKey(requireUser().getAppKey())
                            .build();

            client.launchPurchaseFlow(activity, productDetails, transaction);
            // Sent once the launch call returns without error; it records that the purchase flow
            // was started.
            logPurchaseEvent(paymentSeq, "STORE", "PURCHASING", "success", null);
        } catch (JSONException e) {
            logPurchaseEvent(paymentSeq, "STORE", "PURCHASING", "fail", null);
            // The JSON error is wrapped, so callers only ever see IapException from this method.
            IapException parsingError = IapExceptions.newJsonParsingError(e);
            logError("LAUNCH_PURCHASE", parsingError, auditEvent);
            throw parsingError;
        }
    }

    /**
     * 아이템 사용 상태 변경(Acknowledge)
     *
     * @param purchase {@link Purchase}
     * @throws IapException 결제 별도 acknowledgement 함수 호출 실패
     */
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        GoogleAuditEvent auditEvent = GoogleAuditEvent.newBuilder()
                .setPurchase(purchase)
                .build();
        // Mirrors consumePurchase: an audit entry and a STORE ACKNOWLEDGED event are sent on both
        // outcomes, and only a failed acknowledgement is rethrown.
        try {
            client.acknowledgePurchase(purchase);
            IapLog.d(TAG, "Purchase acknowledgement was successful: " + purchase.getProducts());
            logEvent("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", auditEvent);
            logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "success");
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to acknowledge purchase: " + e);
            logError("ACKNOWLEDGE_PURCHASE", e, auditEvent);
            logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "fail");
            throw e;
        }
    }

    /**
     * 결제 정보 검증하기
     *
     * @param purchase    구매 정보
     * @param transaction 트랙잭션 정보
     * @return {@link IapPurchase}
     * @throws IapException 결제 검증 실패
     */
    @NonNull
    IapPurchase verifyPurchase(@NonNull Purchase purchase, GoogleTransaction transaction) throws IapException {
        // Dispatches on the runtime type. A null transaction, or any other subtype, falls through
        // to an unchecked IllegalStateException rather than an IapException.
        if (transaction instanceof GoogleInAppTransaction) {
            return verifyPurchase(purchase, (GoogleInAppTransaction) transaction);
        } else if (transaction instanceof GoogleSubscriptionTransaction) {
            return verifyPurchase(purchase, (GoogleSubscriptionTransaction) transaction);
        }
        throw new IllegalStateException("Transaction could not be processed.");
    }

    /**
     * 소비성 상품 결제 정보 검증하기
     *
     * @param purchase    구매 정보
     * @param transaction {@link GoogleInAppTransaction}
     * @return {@link IapPurchase}
     * @throws IapException 결제 검증 실패
     */
    @NonNull
    IapPurchase verifyPurchase(@NonNull Purchase purchase,
                               @Nullable GoogleInAppTransaction transaction) throws IapException {
        GoogleAuditEvent auditEvent = GoogleAuditEvent.newBuilder()
                .setPurchase(purchase)
                .build();
        try {
            // The product and user IDs used for verification come from the transaction, not from
            // the purchase.
            IapPurchase purchasePurchaseResponse =
                    client.verifyPurchase(purchase, transaction.getProductId(), transaction.getUserId());
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logEvent("VERIFY_PURCHASE", "Purchase verification was successful.", auditEvent);
            logPurchaseEvent(purchase, "SDK", "VERIFIED", "success");
            return purchasePurchaseResponse;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e, auditEvent);
            logPurchaseEvent(purchase, "SDK", "VERIFIED", "fail");
            throw e;
        }
    }

    /**
     * 구독성 상품 결제 정보 검증하기
     *
     * @param purchase    구매 정보
     * @param transaction {@link GoogleSubscriptionTransaction}
     * @return {@link IapPurchase}
     * @throws IapException 결제 검증 실패
     */
    @NonNull
    IapPurchase verifyPurchase(@NonNull Purchase purchase,
                               @Nullable GoogleSubscriptionTransaction transaction) throws IapException {
        GoogleAuditEvent auditEvent = GoogleAuditEvent.newBuilder()
                .setPurchase(purchase)
                .build();
        try {
            // Subscriptions are also verified with a price, converted from micros as in the
            // reservation, and a country code. Unlike the in-app path, no VERIFIED purchase event
            // is sent here.
            IapPurchase purchasePurchaseResponse = client.verifyPurchase(purchase, transaction.getProductId(),
                    IapHelper.priceFloatValueOfMicros(transaction.getPriceAmountMicros()),
                    transaction.getUserId(),
                    transaction.getCountryCode());
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logEvent("VERIFY_PURCHASE", "Purchase verification was successful.", auditEvent);
            return purchasePurchaseResponse;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logError("VERIFY_PURCHASE", e, auditEvent);
            throw e;
        }
    }

    /**
     * 결제 상태 변경하기
     *
     * @param purchase 변경할 결제 데이터
     * @throws IapException 결제 상태 변경 실패
     */
    void changePurchaseStatus(@NonNull IapPurchase purchase) throws IapException {
        GoogleAuditEvent auditEvent = GoogleAuditEvent.newBuilder()
                .setPurchase(purchase)
                .build();
        // The status is always set to VERIFY_COMPLETED, and the purchase is identified only by its
        // access token.
        ChangeStatusParams params = ChangeStatusParams.newBuilder()
                .setAccessToken(purchase.getAccessToken())
                .setPurchaseStatus("VERIFY_COMPLETED")
                .build();
        String paymentSeq = purchase.getPaymentSequence();
        try {
            client.changePurchaseStatus(params);
            IapLog.d(TAG, "Purchase status changing was successful: " + purchase.getProductId());
            logEvent("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", auditEvent);
            logPurchaseEvent(paymentSeq, "SDK", "STATUS_CHANGED", "success", null);
        } catch (IapException e) {
            // The audit entry and the fail event are sent before the code check, so a 104 result
            // is still recorded even though it is not rethrown.
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            logError("CHANGE_PURCHASE_STATUS", e, auditEvent);
            logPurchaseEvent(paymentSeq, "SDK", "STATUS_CHANGED", "fail", null);
            // 결과 코드 104는 실패로 취급하지 않음
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    /**
     * 유효한 결제 정보 요청하기
     *
     * @param queryAllStores 모든 스토어의 데이터를 요청할 지 여부
     * @return {@link IapPurchase} 목록
     * @throws IapException 유효한 결제 정보 획득 실패
     */
    @NonNull
    List<IapPurchase> queryActivatedPurchases(boolean queryAllStores) throws IapException {
        String userId = requireUserId();
        QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder()
                .setUserId(userId)
                .setQueryAllStores(queryAllStores)
                .build();
        try {
            return client.queryActivatedPurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);
            logError("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    /**
     * 구매 이벤트 로그 전송 (예외를 던지지 않음)
     *
     * @param purchase   {@link Purchase}
     * @param logType    로그 출처, {@code STORE} {@code SDK}
     * @param stepCode   단계 코드
     * @param resultCode 결과 상태 코드
     */
    void logPurchaseEvent(@NonNull Purchase purchase, @NonNull String logType,
                          @NonNull String stepCode,
                          @NonNull String resultCode) {
        // The payment sequence is read from the purchase, and the purchase's original JSON is sent
        // as the receipt. If the sequence cannot be read, the event is dropped and only an audit
        // error is written.
        try {
            String paymentSeq = GoogleProductHelper.helper.getPaymentSeq(purchase);
            logPurchaseEvent(paymentSeq, logType, stepCode, resultCode, purchase.getOriginalJson());
        } catch (IapException e) {
            String message = "Failed to log purchase event.(" + stepCode + ", " + resultCode + ")";
            IapLog.e(TAG, message + ": " + e);
            logError("LOG_PURCHASE_EVENT", message, e);
        }
    }

    /**
     * 구매 이벤트 로그 전송 (예외를 던지지 않음)
     *
     * @param paymentSeq  결제 시퀀스
     * @param logType     로그 출처, {@code STORE} {@code SDK}
     * @param stepCode    단계 코드
     * @param resultCode  결과 상태 코드
     * @param receiptData 영수증 데이터
     */
    void logPurchaseEvent(@NonNull String paymentSeq, @NonNull String logType,
                          @NonNull String stepCode,
                          @NonNull String resultCode, @Nullable String receiptData) {
        // The store code and category are fixed. The occurrence time is the device clock at the
        // moment this event is built.
        String message = String.format("[%s] Updated purchase transaction state %s", logType, stepCode);
        PurchaseEventParams params = PurchaseEventParams.newBuilder()
                .setStoreCode("GG")
                .setCategory("CLIENT")
                .setPaymentSeq(paymentSeq)
                .setStepCode(stepCode)
                .setStatus(resultCode)
                .setMessage(message)
                .setReceipt(receiptData)
                .setOccurredTime(System.currentTimeMillis())
                .build();
        try {
            // Failures are swallowed so that event logging can never interrupt a purchase step.
            client.logPurchaseEvent(params);
        } catch (IapException e) {
            String failureMessage = "Failed to log purchase event.(" + paymentSeq + ", " + stepCode + ", " + resultCode + ")";
            IapLog.e(TAG, failureMessage + ": " + e);
            logError("LOG_PURCHASE_EVENT", failureMessage, e);
        }
    }

    /**
     * {@link IapProductDetails} 객체 생성하기
     *
     * @param product        {@link IapProduct}
     * @param productDetails {@link SkuDetails}
     * @return {@link IapProductDetails}
     * @throws IapException 객체 생성 실패
     */
    @NonNull
    IapProductDetails createProductDetails(@NonNull IapProduct product, @NonNull SkuDetails productDetails)
            throws IapException {
        // A price of zero or less in micros is reported as the service being unavailable, not as a
        // product error.
        if (productDetails.getPriceAmountMicros() <= 0L) {
            throw IapExceptions.SERVICE_UNAVAILABLE;
        }

        return GoogleProductHelper.helper.createProductDetails(product, productDetails);
    }

    /**
     * 정상 이벤트 로그 전송
     *
     * @param type    로그 타입
     * @param message 로그 메시지
     */
    void logEvent(@NonNull String type, @NonNull String message) {
        // Every audit entry carries this task's name and its user, which may be null.
        auditLogger.logEvent(taskName, type, message, user);
    }

    /**
     * 정상 이벤트 로그 전송
     *
     * @param type          로그 타입
     * @param message       로그 메시지
     * @param googleAuditEvent 감사로그 데이터
     */
    void logEvent(@NonNull String type, @NonNull String message, @Nullable GoogleAuditEvent googleAuditEvent) {
        auditLogger.logEvent(taskName, type, message, user, googleAuditEvent);
    }

    /**
     * 에러 로그 전송 (기본 메시지)
     *
     * @param type 로그 타입
     * @param e    예외 객체
     */
    private void logError(@NonNull String type, @NonNull IapException e) {
        // A null exception message is sent as an empty string.
        auditLogger.logError(taskName, type, TextUtil.emptyStringIfNull(e.getMessage()), user, e);
    }

    /**
     * 에러 로그 전송
     *
     * @param type    로그 타입
     * @param message 로그 메시지
     * @param e       예외 객체
     */
    void logError(@NonNull String type, @NonNull String message, @Nullable IapException e) {
        auditLogger.logError(taskName, type, message, user, e);
    }

    /**
     * 에러 로그 전송
     *
     * @param type          로그 타입
     * @param e             예외 객체
     * @param googleAuditEvent 감사로그 데이터
     */
    void logError(@NonNull String type, @NonNull IapException e, @Nullable GoogleAuditEvent googleAuditEvent) {
        auditLogger.logError(taskName, type, TextUtil.emptyStringIfNull(e.getMessage()), user, e, googleAuditEvent);
    }
}
