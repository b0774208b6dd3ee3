/*
 * Receives the Amazon in-app purchasing callbacks and feeds their results into one shared
 * AmazonPurchase object, which the other payment code reads and uses to send logs. User data and
 * purchase results are stored on that object. Purchase results are also passed on to
 * AmazonPurchaseView. Purchase updates drive a restore flow: for each returned receipt it looks up
 * a stored payment header, asks the server to add the item, consumes the purchase and records each
 * step as a status log and database update. Unpaged update results trigger a follow-up request
 * until Amazon reports no more.
 */
package com.ixrorio.hsp.payment.amazon;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.ixrorio.hsp.HSPCore;
import com.ixrorio.hsp.core.HSPThreadPoolManager;
import com.ixrorio.hsp.payment.amazon.command.AmazonAddItemCommand;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.db.PaymentDBManager;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.util.List;
import java.util.Set;

/**
 * Registered with Amazon's PurchasingService. Each callback writes into the same AmazonPurchase,
 * so a later response overwrites the receipt and user data left by an earlier one.
 */
public class AmazonPurchasingListener implements PurchasingListener {
	private static final String TAG = "AmazonPurchasingListener";
	/**
	 * 아마존 결제 객체
	 */
	private AmazonPurchase mAmazonPurchase = null;

    /**
     * 결제 정보
     */
    public AmazonPurchasingListener(AmazonPurchase amazonPurchase) {
        // The listener never creates or replaces this object; the caller's AmazonPurchase is the
        // single place where callback results are kept.
        this.mAmazonPurchase = amazonPurchase; 
    }

    /**
     * UserData 요청 결과 콜백
     */
    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        Log.d(TAG, "onUserDataResponse: requestId (" + response.getRequestId()
                + ") userIdRequestStatus: " + response.getRequestStatus() + ")");

        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        // On success the user data is stored. FAILED and NOT_SUPPORTED clear it to null, so code
        // reading it afterwards sees no user rather than a stale one.
        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG, "onUserDataResponse: get user id (" + response.getUserData().getUserId()
                        + ", marketplace (" + response.getUserData().getMarketplace() + ") ");
                this.mAmazonPurchase.setUserData(response.getUserData());
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "onUserDataResponse failed, status code is " + status);
                this.mAmazonPurchase.setUserData(null);
                break;
			default:
				break;
        }
        
    }

    /**
     * 아이템 정보 요청 결과 콜백
     */
    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        // Product data is only logged here; neither the SKU details nor the unavailable SKUs are
        // stored anywhere.
        switch (status) {
            case SUCCESSFUL:
                Log.d(TAG,  "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");
                Set<String> unavailableSkus = response.getUnavailableSkus();
                Log.d(TAG,  "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG,  "onProductDataResponse: failed, should retry request");
                break;
			default:
				break;
        }
    }

    /**
     * 미완료된 결제 조회 요청 결과 콜백
     */
    @Override
	public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
    	// The user id is read for the log before the status is checked, so this line runs for
    	// every status.
    	Log.d(TAG,"onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
                + ") purchaseUpdatesResponseStatus (" + response.getRequestStatus() + ") userId ("
                + response.getUserData().getUserId() + ")");
        
        final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
        switch (status) {
            case SUCCESSFUL:
            	// Each receipt is set on the shared AmazonPurchase and immediately read back into
            	// final locals. The background task below uses those copies, because the next loop
            	// iteration overwrites the shared receipt before the task may run.
            	for (Receipt receipt : response.getReceipts()) {
                    Log.d(TAG, "Receipt (" + receipt.getReceiptId() + ", " + receipt.getPurchaseDate() + ")");
                    this.mAmazonPurchase.setReceipt(receipt);
                    this.mAmazonPurchase.setUserData(response.getUserData());

					final String amazonReceiptId = receipt.getReceiptId();
					final String receiptString = this.mAmazonPurchase.getReceipt();
					final String logData = this.mAmazonPurchase.getData();

                    // 복원 시작 로그 전송
					PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
					ClientStatusData data = new ClientStatusData(paymentHeader);
					data.getHeader().setStatus(ClientStatus.RTRY_RETRY_TARGET.getValue());
					data.setData(logData);
					data.setReceipt(receiptString);

					data.setDetailMessage("restore [start]");
					this.mAmazonPurchase.sendLogAsync(data);
					Log.d(TAG, "restore [start] - message=" + data.getDetailMessage());

					// The database lookup, the server add-item request and consumption run on the
					// thread pool, so this callback returns without waiting for them.
					HSPThreadPoolManager.execute(new Runnable() {
						@Override
						public void run() {

                            String receiptId = amazonReceiptId;

							// A stored status row keyed by the Amazon receipt id supplies the
							// original payment header when one exists.
							ClientStatusData savedData = PaymentDBManager.selectClientStatusForAmazon(ResourceUtil.getContext(), receiptId);
							PaymentHeader paymentHeader = null;

                            if(savedData == null)
                            {
                                // 저장된 데이터가 없으면 마지막 미완료 결제 정보를 사용
                                long hansockId = HSPCore.getInstance().getMemberNo();
                                // Without a row for this receipt, the member's rows in these three
                                // statuses are queried and the last element of the returned list
                                // is used. When the list is empty the header stays null.
                                String[] statusList = new String[] { "CL200", "CL300", "CL400" };
                                List<ClientStatusData> dataList = PaymentDBManager.selectClientStatusList(ResourceUtil.getContext(), hansockId,
                                        statusList);
                                if (dataList.size() > 0) {
                                    ClientStatusData lastData = dataList.get(dataList.size() - 1);
                                    paymentHeader = lastData.getHeader();
                                }
                            } else {
                                paymentHeader = savedData.getHeader();
                            }

							final ClientStatusData data = new ClientStatusData(paymentHeader);
							data.getHeader().setStatus(ClientStatus.RTRY_RETRY_TARGET.getValue());
							data.setData(logData);
							data.setReceipt(receiptString);
							data.setDetailMessage("restore addItem [start]");
							mAmazonPurchase.sendLogAsync(data);

							// The add-item result decides the branch: code 0 is treated as
							// success, and any other code takes the failure log path.
							final HSPPaymentResult result = mAmazonPurchase.requestAddItem(paymentHeader);
							String status = result.getPaymentStatus();
							int code = result.getCode();
							String message = result.getMessage();
							Log.d(TAG, "HSPPaymentResult status : " + status + ", code : " + code + ", message : " + message);
							// On success the status is written to the database before each log:
							// CL500 (item added), then CL510 (consume requested), and only then is
							// consumption started.
							if (code == 0) {
								Log.d(TAG, "restore addItem [success] - message="+data.getDetailMessage());
								data.setDetailMessage("restore addItem [success]");
								PaymentUtil.updateClientStatus(ResourceUtil.getContext(), data, ClientStatus.CL500_ADD_ITEM, ClientStatusCode.SUCCESS);
								data.setDetailMessage("restore addItem [success]");
								// 결제 지급 성공  재전송 로그 전송
								data.getHeader().setCurrentTime(System.currentTimeMillis());
								data.getHeader().setStatus(ClientStatus.CL500_ADD_ITEM.getValue());
								mAmazonPurchase.sendLogAsync(data);

                                Log.i(TAG, "Called consume.");
                                /**
								 * 지급 성공후 소모 요청 상태를 DB에 업데이트
								 */
								PaymentUtil.updateClientStatus(ResourceUtil.getContext(), data, ClientStatus.CL510_REQUEST_CONSUME, ClientStatusCode.SUCCESS);
								data.setDetailMessage("restore consume [start]");
								data.getHeader().setStatus(ClientStatus.CL510_REQUEST_CONSUME.getValue());
								mAmazonPurchase.sendLogAsync(data);
								// Consumption reports back asynchronously. The result message
								// logged in both branches comes from the add-item result, not from
								// the consume call.
								mAmazonPurchase.consumeAmazon(new AmazonAddItemCommand.AmazonConsumeListener() {
									@Override
									public void onConsumeFinished(boolean isSuccess) {
										// The failure log is built from the current
										// PaymentStateManager header rather than the restored one.
										// It is tagged CL519, and the retry target is left in the
										// database.
										if(isSuccess == false) {
                                            Log.e(TAG, "restore consume [failed] - message=" + result.getMessage());

                                            PaymentHeader paymentHeader = PaymentStateManager.getCurrentPaymentHeader();
                                            ClientStatusData data = new ClientStatusData(paymentHeader);
                                            data.setDetailMessage("restore consume [failed]");
											data.getHeader().setStatus(ClientStatus.CL519_FAILED_CONSUME.getValue());
											data.setDetailMessage("restore consume [failed] - IabResult="+result.getMessage());
											mAmazonPurchase.sendLogAsync(data);
										}
										else {
											// On success the same data object is reused for two
											// logs, CL511 (consume response) and then CL600
											// (finished), each with its own status and message.
											Log.d(TAG, "restore consume [success] - message="+result.getMessage());
											data.setDetailMessage("restore consume [success]");
											// 결제 소모 재전송  로그
											data.getHeader().setCurrentTime(System.currentTimeMillis());
											data.getHeader().setStatus(ClientStatus.CL511_RESPONSE_CONSUME.getValue());
											mAmazonPurchase.sendLogAsync(data);

											data.setDetailMessage("transaction [complete]");
											data.getHeader().setStatus(ClientStatus.CL600_FINISH_PURCHASE.getValue());
											mAmazonPurchase.sendLogAsync(data);

											// The retry-target row is deleted only here, keyed by
											// the restored header's transaction id, so any failed
											// step leaves the purchase eligible for a later
											// restore.
											PaymentDBManager.deleteRetryTarget(ResourceUtil.getContext(), data.getHeader().getTxId(), ClientStatus.RTRY_RETRY_TARGET.getValue());
										}
									}

								});
							}
							else {
								// A failed add-item sends a CL509 log with the server's status,
								// code and message. No database status is updated and no
								// consumption is attempted.
								Log.e(TAG, "restore addItem [failed] - message="+data.getDetailMessage());
								data.setDetailMessage("restore additem [failed] " + "- status : " + status + ", code : " + code + ", message : " + message);
								data.getHeader().setStatus(ClientStatus.CL509_FAILED_ADDITEM.getValue());
								mAmazonPurchase.sendLogAsync(data);
							}
						}
					});

                }
            	// Results arrive in pages. While hasMore is true, another request with reset false
            	// fetches the next page, and that page comes back through this same callback.
            	if (response.hasMore()) {
            		PurchasingService.getPurchaseUpdates(false);
            	}
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG,  "onProductDataResponse: failed, should retry request");
                break;
            default :
            	break;
        }
	}

    /**
     * 결제 결과 콜백
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        // getUserData() is dereferenced for every status, including failures, before the switch
        // runs.
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId
                + ") purchaseRequestStatus (" + status + ")");

        switch (status) {
            case SUCCESSFUL:
				Log.d(TAG, "Purchase is success!!");
                // A successful purchase only stores the receipt and user data on the shared
                // object. Granting the item and consumption are not started from this callback.
                final Receipt receipt = response.getReceipt();
				this.mAmazonPurchase.setReceipt(receipt);
				this.mAmazonPurchase.setUserData(response.getUserData());

                Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
                break;
            // ALREADY_PURCHASED, INVALID_SKU, FAILED and NOT_SUPPORTED are only logged here; the
            // status itself is what the view receives below.
            case ALREADY_PURCHASED:
                Log.d(TAG, "already purchased!!");
				break;
            case INVALID_SKU:
                Log.d(TAG, "invalid SKU!!");
                break;
            case FAILED:
            case NOT_SUPPORTED:
                Log.d(TAG, "결제 실패!!");
                Log.d(TAG, "onPurchaseResponse: failed so remove purchase request from local storage");
                break;
			default:
				break;
        }

		// Runs after the switch for every status, so the view is notified exactly once per
		// purchase response, after any receipt has been stored.
		AmazonPurchaseView.onPurchaseResult(status);
    }
}
