/*
 * Wraps the Amazon in-app purchasing SDK as a StoreAction. Setup reads a shared key from
 * application metadata, registers a purchasing listener on the UI thread and requests purchase
 * updates. After that, purchase() shows a progress dialog and hands off to a prepare command on
 * the thread pool. Receipt and user data arrive through setters and are held in static fields, so
 * every instance reads the same last values. getData and getReceipt turn them into JSON strings
 * for the add-item server request, and consumeAmazon reports fulfillment back to Amazon. The
 * current payment header in PaymentStateManager supplies the product id for each step.
 */
package com.ixrorio.hsp.payment.amazon;

import android.app.Activity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.amazon.command.AmazonAddItemCommand;
import com.ixrorio.hsp.payment.amazon.command.AmazonPrepareCommand;
import com.ixrorio.hsp.payment.core.StoreAction;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.UiThreadUtil;
import com.ixrorio.hsp.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 아마존 결제처리를 구현한 Class
 * <p/>
 * 모든 서버와의 통신은 ServerRequestManager가 담당한다.
 */
public class AmazonPurchase extends StoreAction {
    private static final String LOG_TAG = "AmazonPurchase";

    /**
     * Holder for the object returned by getInstance, created on its first call.
     */
    private static AmazonPurchase instance = null;

    /**
     * Read from application metadata under amazon.iap.sharedKey and sent as developerSecret in
     * getReceipt; the setup log records only whether it is non-null.
     */
    private static String mSharedKey = null;
    /**
     * Last receipt and user data passed to the setters; static so the view's static result
     * handlers and any instance see the same values.
     */
    private static Receipt mReceipt;
    private static UserData mUserData;

    /**
     * JSON keys: developerSecret, userId and receiptId build getReceipt's payload, while receiptId
     * and the capitalised keys build getData's map.
     */
    private static String keyDeveloperSecret = "developerSecret";
    private static String keyUserId = "userId";
    private static String keyReceiptId = "receiptId";
    private static String keyPurchaseDate = "PurchaseDate";
    private static String keySku = "Sku";
    private static String keyMarketplace = "Marketplace";
    private static String keyAmazonUserId = "AmazonUserId";
    
    private static String mSharedKey_MetaData = "amazon.iap.sharedKey";

    private static String amazonIAPVersion = "v2.0";
    /**
     * Becomes true as soon as setupAmazonIab has posted its UI-thread work, not when that work has
     * run; the constructor and purchase both check it to avoid repeating setup.
     */
    private static boolean mIsIabSetup = false;


    /**
     * The listener is built on the calling thread but registered on the UI thread, and
     * restoreTransaction runs there after registration so the purchase updates reach that
     * listener.
     */
    private void setupAmazonIab() {
        mSharedKey = PaymentUtil.getMetadataApplicationId(ResourceUtil.getContext(), mSharedKey_MetaData);
         
        Log.d(LOG_TAG, mSharedKey_MetaData + " loaded:" + (mSharedKey != null));

        final AmazonPurchasingListener purchasingListener = new AmazonPurchasingListener(AmazonPurchase.this);

        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "onCreate: registering PurchasingListener");
                PurchasingService.registerListener(ResourceUtil.getContext(), purchasingListener);
                Log.i(LOG_TAG, "SDK_VERSION:2.0.76.4");
                // Reuses the HSP_PAYMENT_TSTORE_IS_REAL configuration item; only the text false,
                // in any case, selects the alpha branch, and the branches differ only in what they
                // log.
                String isReal = HSPCore.getInstance().getConfiguration().getConfigurationItem("HSP_PAYMENT_TSTORE_IS_REAL");
                
                if ("false".equalsIgnoreCase(isReal)) {
                    Log.d(LOG_TAG, "Amazon is alpha !!!!!!!!");
                    Log.d(LOG_TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
                } else {
                    Log.d(LOG_TAG, "Amazon is real !!!!!!!!");
                }
                
                AmazonPurchase.restoreTransaction();
            }
        });
      
        mIsIabSetup = true;
    }

    @Override
    public boolean purchase(final Activity activity) {
        if (activity == null) {
            Log.e(LOG_TAG, "param : activity is null!!");
            return false;
        }

        if (!isIabSetup()) {
            setupAmazonIab();
        }
        
        // The user data answer comes back asynchronously through the registered listener, not
        // through this call.
        PurchasingService.getUserData();
        
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Read on the UI thread so the failure path below can name the product id.
                PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
                PaymentUtil.showProgressDialog(activity, ResourceUtil.getString("hsp.payment.msg.processing"));

                try {
                    Runnable command = new AmazonPrepareCommand(activity);
                    HSPThreadPoolManager.execute(command);
                } catch (Exception e) {
                    ClientStatusData logData = new ClientStatusData(paymentHeader);
                    logData.setDetailMessage("Fail to start AmazonPrepareCommand");
                    // If the prepare command cannot be started, the failure is reported through
                    // the purchase callback as CL200 with LIBRARY_EXCEPTION.
                    PaymentUtil.runPurchaseCallback(logData, paymentHeader.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.LIBRARY_EXCEPTION, 528387, logData.getDetailMessage(), ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
                }
            }
        });
        return true;
    }

    /**
     * Runs setup on first construction and registers the view class under payment.amazon.purchase
     * with _topbarShow and _gnbShow set to false.
     */
    public AmazonPurchase() {
        Log.d(LOG_TAG, "AmazonPurchase initialize!!!!!");

        if (!isIabSetup()) {
            setupAmazonIab();
        }
        HSPUiFactory.registerUiUri("payment.amazon.purchase", "com.ixrorio.hsp.payment.amazon.AmazonPurchaseView", "_topbarShow=false&_gnbShow=false");
    }

    /**
    * receipt를 public 함수로 노출시킴
    * @param receipt
    */
    public void setReceipt(Receipt receipt) {
        Log.d(LOG_TAG, "setReceipt() : " + receipt);
        AmazonPurchase.mReceipt = receipt;
    }

    public void setUserData(UserData userdata) {
        Log.d(LOG_TAG, "setUserData() : " + userdata);
        AmazonPurchase.mUserData = userdata;
    }

    /**
     * Serialises getAddInfoMap, so with no receipt and no user data stored the map passed in is
     * empty.
     */
    public String getData() {
        Map<String, Object> addInfoMap = getAddInfoMap();
        String storeAddInfo = PaymentUtil.makeJSONString(addInfoMap);

        Log.d(LOG_TAG, "requestStoreAddInfo : " + storeAddInfo);
        return storeAddInfo;
    }

    /**
     * With both receipt and user data present, the map holds five entries: receiptId,
     * PurchaseDate, Sku, Marketplace and AmazonUserId.
     */
    private Map<String, Object> getAddInfoMap() {
        Map<String, Object> addInfoMap = new HashMap<String, Object>();
        if(mReceipt != null) {
            addInfoMap.put(keyReceiptId, mReceipt.getReceiptId());
            addInfoMap.put(keyPurchaseDate, mReceipt.getPurchaseDate());
            addInfoMap.put(keySku, mReceipt.getSku());
        }

        if(mUserData != null) {
            addInfoMap.put(keyMarketplace, mUserData.getMarketplace());
            addInfoMap.put(keyAmazonUserId, mUserData.getUserId());
        }

        return addInfoMap;
    }

    /**
     * Starts the purchase for the current header's product id. The result arrives later through
     * the listener, so only the request id is recorded here, as the reserved field of a CL300
     * status update.
     */
    public void purchaseAmazon() {
        PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
        RequestId requestId = PurchasingService.purchase(paymentHeader.getProductId());
        String strRequestId = requestId.toString();

        ClientStatusData logData = new ClientStatusData(paymentHeader);
        logData.setReserved(strRequestId);
        PaymentUtil.updateClientStatus(ResourceUtil.getContext(), logData, ClientStatus.CL300_REQUEST_PURCHASE, ClientStatusCode.SUCCESS);
        Log.d(LOG_TAG, "purchaseAmazon: requestId (" + requestId + ")");
    }

    /**
     * Notifies fulfillment only when receipt and user data are both set, the product is consumable
     * and the receipt is not canceled. A null receipt passes the outer check and is then rejected
     * by the inner one. For a canceled receipt, missing data or a non-consumable product, the
     * listener is not called.
     */
    public void consumeAmazon(AmazonAddItemCommand.AmazonConsumeListener listener) {
        if (mReceipt == null || mReceipt.getProductType() == ProductType.CONSUMABLE) {
            if (mReceipt != null && mUserData != null) {
                try {
                    if (!mReceipt.isCanceled()) {
                        Log.i(LOG_TAG, "Update purchase from PAID->FULFILLED for receipt id(" + mReceipt.getReceiptId() + ")");
                        // The receipt is marked fulfilled on Amazon's side before the listener
                        // hears success; any throw from either call reports false instead.
                        PurchasingService.notifyFulfillment(mReceipt.getReceiptId(), FulfillmentResult.FULFILLED);
                        listener.onConsumeFinished(true);
                    }
                } catch (Throwable e) {
                    Log.e(LOG_TAG, "comsume errror.", e);
                    listener.onConsumeFinished(false);
                }

            } else {
                Log.d(LOG_TAG, "Receipt and UserData is invalid. Please Try Again.(receipt:" + mReceipt + ", userData:" + mUserData);
            }
        } else {
            Log.d(LOG_TAG, "ProductType is not consumable. ProductType is " + mReceipt.getProductType() + ".");
        }
    }

    /**
     * Sends getData as the store info and getReceipt as the receipt argument in a single add-item
     * request.
     */
    public HSPPaymentResult requestAddItem(PaymentHeader payloadHeader) {
        HSPPaymentResult result =
                ServerRequestManager.requestAddItem(payloadHeader, getData(), getReceipt());

        return result;
    }

    /**
     * Both mUserData and mReceipt must already be set, since their getters are called without a
     * null check.
     */
    public String getReceipt() {
        Map<String, Object> reqStoreAddInfoMap = new HashMap<String, Object>(4);

        reqStoreAddInfoMap.put(keyDeveloperSecret, mSharedKey);
        reqStoreAddInfoMap.put(keyUserId, mUserData.getUserId());
        reqStoreAddInfoMap.put(keyReceiptId, mReceipt.getReceiptId());

        String receiptInfo = PaymentUtil.makeJSONString(reqStoreAddInfoMap);

        // receiptInfo carries the shared key, so only the receipt id is logged
        Log.d(LOG_TAG, "receiptInfo created for receiptId : " + mReceipt.getReceiptId());
        return receiptInfo;
    }

    /**
     * Returns null while no receipt has been stored.
     */
    public String getAmazonReceiptID() {
        String prchNoInApp = null;
        if (mReceipt != null) {
            prchNoInApp = mReceipt.getReceiptId();
        }
        return prchNoInApp;
    }

    public static boolean isIabSetup() {
        return mIsIabSetup;
    }

    @Override
    public synchronized StoreAction getInstance() {
        Log.d(LOG_TAG, "calll getInstance !! ");
        if (instance == null) {
            instance = new AmazonPurchase();
        }
        return instance;
    }

    public static void releaseInstance() {
    }

    @Override
    public boolean closePaymentService() {
        return true;
    }

    /**
     * Passing false asks for the updates since the last call rather than the whole purchase
     * history.
     */
    public static void restoreTransaction() {
        Log.d(LOG_TAG, "restoreTransaction() - amazon");
        PurchasingService.getPurchaseUpdates(false);
    }

    /**
     * Starts a new thread for each call, so the caller is not held up by the server log request.
     */
    public void sendLogAsync(final ClientStatusData data) {
        new Thread() {
            @Override
            public void run() {
                ServerRequestManager.writeLog(data);
            }
        }.start();
    }

}
