/*
 * Runs the prepare step of an Amazon purchase: it sends the current payment header to the server
 * and branches on the result code. Code 0 goes to prepareSuccess, which stores the server's txId
 * on the header, logs the result and launches the registered "payment.amazon.purchase" UI. Code
 * 528389 goes to prepareFail, and any other code goes to prepareError. Every failure path,
 * including an exception, ends in PaymentUtil.runPurchaseCallback with status CL200 or CL300. The
 * store action is fetched at construction.
 */
package com.ixrorio.hsp.payment.amazon.command;

import android.app.Activity;

import com.ixrorio.hsp.payment.amazon.AmazonPurchase;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.manager.ServerRequestManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

public class AmazonPrepareCommand implements Runnable {
    private final String TAG = "AmazonPrepareCommand";

    /**
     * Used only to get the application context for the client-status update in prepareSuccess.
     */
    private final Activity mActivity;
    private AmazonPurchase mAmazonPurchase = null;

    public AmazonPrepareCommand(Activity activity) {
        this.mActivity = activity;

        // Get Action
        mAmazonPurchase = (AmazonPurchase) PaymentService.getInstance()
                .getStoreAction();
    }

    @Override
    public void run() {
        PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();

        try {
            HSPPaymentResult pResponse = ServerRequestManager.requestPrepare(paymentHeader, "");
            // 528389 is treated as an incorrect server response; any other non-zero code is passed
            // on with the server's own message.
            if (pResponse.getCode() == 0) {
                prepareSuccess(pResponse, paymentHeader);
            } else if (pResponse.getCode() == 528389) {
                prepareFail(pResponse, paymentHeader);
            } else {
                prepareError(pResponse, paymentHeader);
            }
        } catch (Exception e) {
            // The handlers run inside the try as well, so an exception from prepareSuccess, such
            // as one from the UI launch, is also reported here with code 528387 and the exception
            // attached.
            ClientStatusData data = new ClientStatusData(paymentHeader);
            data.setDetailMessage("prepare [failed] - exception=" + e);

            PaymentUtil.runPurchaseCallback(data,
                    paymentHeader.getProductId(),
                    ClientStatus.CL200_PREPARE_PURCHASE,
                    ClientStatusCode.LIBRARY_EXCEPTION,
                    528387,
                    data.getDetailMessage(),
                    ResourceUtil.getString("hsp.payment.err.msg.exception"),
                    e);
        }
    }

    void prepareSuccess(HSPPaymentResult pResponse, PaymentHeader paymentHeader) {
        ClientStatusData data = new ClientStatusData(paymentHeader);
        long txId = pResponse.getTxId();
        // A zero txId counts as failure even though the result code was 0, and is reported with
        // code 524289.
        if (txId == 0) {
            data.setDetailMessage("prepare [failed] - prepareResponse txId is zero");

            PaymentUtil.runPurchaseCallback(data,
                    paymentHeader.getProductId(),
                    ClientStatus.CL200_PREPARE_PURCHASE,
                    ClientStatusCode.RESPONSE_FAIL,
                    524289,
                    data.getDetailMessage(),
                    ResourceUtil.getString("hsp.payment.err.msg.exception"),
                    null);
        } else {
            // Sets the txId on the header object returned by getCurrentPaymentHeader.
            paymentHeader.setTxId(txId);

            Log.d(TAG, "Prepare success txId:" + txId);
            data.setHeader(paymentHeader);
            data.setDetailMessage("prepare [success]");
            PaymentUtil.updateClientStatus(mActivity.getApplicationContext(), data, ClientStatus.CL200_PREPARE_PURCHASE, ClientStatusCode.SUCCESS);

            // The log is sent before the UI lookup, so a successful prepare is logged even when
            // the UI is not registered.
            mAmazonPurchase.sendLogAsync(data);
            final HSPUiUri uiUri = HSPUiFactory.getUiUri("payment.amazon.purchase") ;
            // A missing UI registration is reported as CL300 with code 528387 and the not-login
            // user message.
            if (uiUri == null) {
                data.setDetailMessage("HSP UiUri not registered");
                PaymentUtil.runPurchaseCallback(data,
                        paymentHeader.getProductId(),
                        ClientStatus.CL300_REQUEST_PURCHASE,
                        ClientStatusCode.RESPONSE_FAIL,
                        528387,
                        data.getDetailMessage(),
                        ResourceUtil.getString("hsp.payment.err.msg.not.login"),
                        null);
            } else {
                HSPUiLauncher.getInstance().launch(uiUri) ;
            }
        }
    }

    /**
     * The response content is ignored; the report always uses NO_RESPONSE, code 528384 and the
     * network-timeout message.
     */
    void prepareFail(HSPPaymentResult paymentResponse, PaymentHeader paymentHeader) {
        ClientStatusData data = new ClientStatusData(paymentHeader);
        data.setDetailMessage("prepare [failed] - Server has responded incorrectly");
        PaymentUtil.runPurchaseCallback(data,
                paymentHeader.getProductId(),
                ClientStatus.CL200_PREPARE_PURCHASE,
                ClientStatusCode.NO_RESPONSE,
                528384,
                data.getDetailMessage(),
                ResourceUtil.getString("hsp.payment.err.msg.network.timeout"),
                null);
    }

    /**
     * The server's code is forwarded, and its message is used as both the detail message and the
     * user-facing message.
     */
    void prepareError(HSPPaymentResult pResponse, PaymentHeader paymentHeader) {
        ClientStatusData data = new ClientStatusData(paymentHeader);
        int code = pResponse.getCode();
        data.setDetailMessage(pResponse.getMessage());

        PaymentUtil.runPurchaseCallback(data,
                paymentHeader.getProductId(),
                ClientStatus.CL200_PREPARE_PURCHASE,
                ClientStatusCode.RESPONSE_FAIL,
                code,
                data.getDetailMessage(),
                data.getDetailMessage(),
                null);
    }

}
