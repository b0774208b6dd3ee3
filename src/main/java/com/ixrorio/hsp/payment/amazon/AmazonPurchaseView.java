/*
 * Hosts the Amazon purchase in a translucent view. onCreate reads the current payment header and
 * the store action, then launchPurchaseFlow logs a CL300 start and asks Amazon to buy the product.
 * The outcome arrives through the static onPurchaseResult. That handler either logs success and
 * runs an add-item command on the thread pool, or reports a failure through the purchase callback
 * and closes all views. onClose reports a user cancel if no purchase result was recorded, then
 * clears the current header and unlocks the internal state. The static handlers use
 * mAmazonPurchase, so onCreate must have set it before a result arrives.
 */
package com.ixrorio.hsp.payment.amazon;

import android.app.Activity;

import com.amazon.device.iap.model.PurchaseResponse;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.amazon.command.AmazonAddItemCommand;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

/**
 * Translucent view that starts the Amazon purchase flow and reports its result.
 */
public class AmazonPurchaseView extends ContentViewContainer {

    private static final String TAG = "AmazonPurchaseView";
    /**
     * Static so the static result handlers can reach the store action; assigned in onCreate.
     */
    private static AmazonPurchase mAmazonPurchase = null;

    private String mProductId = null;

    /**
     * Set true only after purchaseAmazon returns without throwing, and reset in onClose.
     */
    boolean isPurchaseProcess = false;
    /**
     * Set to true in onPause.
     */
    boolean isPurchaseViewState = false;

    @Override
    protected void onCreate() {
        super.onCreate();
        PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
        try {
            mProductId = paymentHeader.getProductId();
            Log.d(TAG, "product ID : " + mProductId);

            // The cast assumes the configured store action is an AmazonPurchase. A
            // ClassCastException lands in the catch below and is reported as CL200
            // LIBRARY_EXCEPTION before the view closes.
            mAmazonPurchase = (AmazonPurchase) PaymentService.getInstance().getStoreAction();

            launchPurchaseFlow();
        } catch (Exception e) {
            ClientStatusData logData = new ClientStatusData(paymentHeader);
            logData.setDetailMessage("purcahse [failed] - exception=" + e);
            PaymentUtil.runPurchaseCallback(logData, paymentHeader.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE,
                    ClientStatusCode.LIBRARY_EXCEPTION, 528387, logData.getDetailMessage(),
                    ResourceUtil.getString("hsp.payment.err.msg.exception"), e);
            closePurchaseView();
        }
    }

    public AmazonPurchaseView(HSPUiUri hspUiUri) {
        super(hspUiUri);
        // Uses the translucent layout, so the Amazon purchase screen appears over the app rather
        // than over an opaque page.
        setView(ResourceUtil.getLayout("hsp_payment_translucent"));
    }

    private void launchPurchaseFlow() {
        Log.d(TAG, "launchPurchase() start");

        PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();

        ClientStatusData logData = new ClientStatusData(paymentHeader);

        logData.setDetailMessage("purchase [start]");
        PaymentUtil.updateClientStatus(ResourceUtil.getContext(), logData, ClientStatus.CL300_REQUEST_PURCHASE,
                ClientStatusCode.SUCCESS);
        // The same status record is also sent to the server on a background thread.
        mAmazonPurchase.sendLogAsync(logData);
        
        try {
            mAmazonPurchase.purchaseAmazon();
            isPurchaseProcess = true;
     
        } catch (Exception e) {
            logData.setDetailMessage("Fail to start Amazon Purchase view.");
            PaymentUtil.runPurchaseCallback(logData, paymentHeader.getProductId(), ClientStatus.CL200_PREPARE_PURCHASE,
                    ClientStatusCode.LIBRARY_EXCEPTION, 528387, logData.getDetailMessage(),
                    ResourceUtil.getString("hsp.payment.err.msg.exception"), e);

            closePurchaseView();

            // The transaction id is narrowed to int, so only its low 32 bits reach
            // onActivityResult.
            onActivityResult((int)paymentHeader.getTxId(), Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onResume() {
    	try {
            Log.d(TAG, "onResume called.");
        
	        super.onResume();
	        AmazonPurchase.isIabSetup();
        } catch(Exception e) {
        	Log.e(TAG, "onResume exception : ", e);
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause Called.");

        isPurchaseViewState = true;
        // Stops the payment timer while the view is paused.
        PaymentStateManager.cancelTimer();
        super.onPause();
    }

    @Override
    public void onClose() {
        // The finally block runs even when closing the dialog throws and the catch returns. The
        // cancel check, header clearing and unlock therefore happen on every close.
        super.onClose();
        isPurchaseProcess = false;

        PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();

        try {
            DialogManager.closeProgressDialog();
            PaymentStateManager.setShowingProgressDialog(false);
        } catch (Exception e) {
            Log.e(TAG, "onDestroy Fail.", e);
            return;

        } finally {
            // NONE means neither success nor failure was recorded, so closing is treated as a user
            // cancel, reported with the header's current status.
            if (PaymentStateManager.getPurchaseResult() == PaymentStateManager.PurchaseResult.NONE) {
                ClientStatusData logData = new ClientStatusData(paymentHeader);
                logData.setDetailMessage("Amazon User Canceled.");
                PaymentUtil.runPurchaseCallback(logData, paymentHeader.getProductId(), ClientStatus.getClientStatus(paymentHeader.getStatus()),
                        ClientStatusCode.USER_CANCELED, 524296, logData.getDetailMessage(),
                        ResourceUtil.getString("hsp.payment.err.msg.purchase.canceled"), null);
                
            }

            // Cleared only after the cancel callback above has read the header.
            PaymentStateManager.setCurrentPaymentHeader(null);
            HSPInternalState.unlock();
        }
    }

    /**
     * Unlocks the internal state first, then closes the progress dialog and all views; any
     * exception is only logged.
     */
    public static void closePurchaseView() {
        try {
            HSPInternalState.unlock();
            DialogManager.closeProgressDialog();
            PaymentStateManager.setShowingProgressDialog(false);
            HSPUiLauncher.getInstance().closeAllView();
        } catch (Exception e) {
            Log.e(TAG, "onPurchaseStateChange error", e);
        }
    }

    /**
     * Handles five request statuses: SUCCESSFUL goes to purchaseSuccess, and the other four,
     * including ALREADY_PURCHASED, go to purchaseError. Any other value is ignored.
     */
    public static void onPurchaseResult(PurchaseResponse.RequestStatus result) {
        Log.i(TAG, "onPurchaseResult");
        Log.i(TAG, "result :" + result);
        switch (result) {
            case SUCCESSFUL: {
                Log.d(TAG, "Purchase is successed !!");
                purchaseSuccess(result);
                break;
            }
            case ALREADY_PURCHASED:
            case INVALID_SKU:
            case FAILED:
            case NOT_SUPPORTED: {
                Log.d(TAG, "Purchase is failed !!");
                purchaseError(result);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds a CL410 success record holding the store data, receipt JSON and receipt id, and sends
     * it to the server log. It then locks the internal state and starts the add-item command;
     * closePurchaseView and onClose both unlock.
     */
    static void purchaseSuccess(PurchaseResponse.RequestStatus status) {

        ClientStatusData logData = new ClientStatusData(PaymentStateManager.getCurrentPaymentHeader());
        logData.setDetailMessage("purchase [success] & additem [start]");
        logData.getHeader().setCurrentTime(System.currentTimeMillis());
        logData.getHeader().setStatus(ClientStatus.CL410_FINISH_PURCHASE.getValue());
        logData.getHeader().setCode(ClientStatusCode.SUCCESS.getValue());
        logData.setData(mAmazonPurchase.getData());
        // Runs outside the try, so getReceipt's need for both receipt and user data is not covered
        // by the catch below.
        logData.setReceipt(mAmazonPurchase.getReceipt());
        logData.setReserved(mAmazonPurchase.getAmazonReceiptID());

        mAmazonPurchase.sendLogAsync(logData);

        PaymentUtil.updateClientStatus(ResourceUtil.getContext(), logData, ClientStatus.CL410_FINISH_PURCHASE,
                ClientStatusCode.SUCCESS);

        PaymentUtil.showProgressDialog(ResourceUtil.getActivity(), ResourceUtil.getString("hsp.payment.msg.processing"));
        try {
            // The lock is taken before the command is queued, so the command starts with the state
            // already locked.
            HSPInternalState.lock();
            Runnable command = new AmazonAddItemCommand();
            HSPThreadPoolManager.execute(command);
        } catch (Exception e) {

            PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();

            ClientStatusData logData2 = new ClientStatusData(paymentHeader);
            logData2.setDetailMessage("Cannot start addItem");

            // A failure to queue the add-item command is reported as CL500 LIBRARY_EXCEPTION, and
            // the view is then closed.
            PaymentUtil.runPurchaseCallback(logData2, paymentHeader.getProductId(), ClientStatus.CL500_ADD_ITEM,
                    ClientStatusCode.LIBRARY_EXCEPTION, 528387, logData2.getDetailMessage(),
                    ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"), e);
            
            closePurchaseView();
        }
    }

    /**
     * Reports the given status as CL400 RESPONSE_FAIL, with the status text in the detail message,
     * and then closes all views.
     */
    static void purchaseError(PurchaseResponse.RequestStatus status) {

        PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
        
        ClientStatusData logData = new ClientStatusData(paymentHeader);
        logData.setDetailMessage("Amazon response status:" + status);

        PaymentUtil.runPurchaseCallback(logData, paymentHeader.getProductId(), ClientStatus.CL400_PREPAY_PURCHASE,
                ClientStatusCode.RESPONSE_FAIL, 528389, logData.getDetailMessage(),
                ResourceUtil.getString("hsp.payment.kakao.purchase.canceled"), null);

        closePurchaseView();
    }
}
