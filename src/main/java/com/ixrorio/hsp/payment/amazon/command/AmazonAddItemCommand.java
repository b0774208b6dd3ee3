/*
 * Runs the add-item step of an Amazon purchase for the current payment header. It asks the store
 * action to add the item, then branches on the result code: on success it logs the add-item
 * result, logs the start of consumption and starts consumption; on failure it reports through the
 * purchase callback. The store action comes from PaymentService when the command is constructed,
 * so it must already be set by then. The consumption result arrives through the
 * amazonConsumeListener field, which logs the outcome and fires the final callback: CL600 finish
 * on success or CL519 on failure.
 */
package com.ixrorio.hsp.payment.amazon.command;

import com.ixrorio.hsp.payment.amazon.AmazonPurchase;
import com.ixrorio.hsp.payment.amazon.AmazonPurchaseView;
import com.ixrorio.hsp.payment.core.PaymentService;
import com.ixrorio.hsp.payment.core.constant.ClientStatus;
import com.ixrorio.hsp.payment.core.constant.ClientStatusCode;
import com.ixrorio.hsp.payment.core.manager.PaymentStateManager;
import com.ixrorio.hsp.payment.core.model.ClientStatusData;
import com.ixrorio.hsp.payment.core.model.HSPPaymentResult;
import com.ixrorio.hsp.payment.core.model.PaymentHeader;
import com.ixrorio.hsp.payment.core.util.PaymentUtil;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

public class AmazonAddItemCommand implements Runnable {
	private final String TAG = "AmazonAddItemCommand";

	/**
	 * Cast from the service's current store action; it supplies the purchase data, the receipt,
	 * the add-item request, logging and consumption.
	 */
	private AmazonPurchase mAmazonPurchase = null;

	public AmazonAddItemCommand() {
		// Get Action
		mAmazonPurchase = (AmazonPurchase) PaymentService.getInstance()
				.getStoreAction();
	}

	@Override
	public void run() {
		// Retrieve data needed to errorHandling
		PaymentHeader errorHeader = PaymentStateManager.getCurrentPaymentHeader();

		// Validate Check
		PaymentHeader header = PaymentStateManager.getCurrentPaymentHeader();

		// With no current header, the add-item failure is reported with the fixed code 528386 and
		// the give-item-fail user message.
		if (header == null) {
			ClientStatusData data = new ClientStatusData(errorHeader);
			data.setDetailMessage("additem [failed] - PaymentHeader parsing is failed");

			// Invoke callback
			PaymentUtil.runPurchaseCallback(data, errorHeader.getProductId(),
					ClientStatus.CL509_FAILED_ADDITEM,
					ClientStatusCode.RESPONSE_FAIL,
					528386,
					data.getDetailMessage(),
					ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"),
					null);
		}

		// Carries the purchase data and receipt so that both branches below pass them on to
		// logging or to the callback.
		ClientStatusData data = new ClientStatusData(header);
		data.setData(mAmazonPurchase.getData());
		data.setReceipt(mAmazonPurchase.getReceipt());

		HSPPaymentResult result = mAmazonPurchase.requestAddItem(header);
		int code = result.getCode();
		// Only code 0 counts as success; every other code goes to addItemFailed, which forwards
		// that code unchanged.
		if (code == 0) {
			addItemSuccess(result, data);
		} else {
			addItemFailed(result, data);
		}
		// The purchase view is closed after either branch has run.
		AmazonPurchaseView.closePurchaseView();
	}

	/**
	 * The consume-start fields set below overwrite the add-item status and message on data after
	 * its first log call.
	 */
	void addItemSuccess(HSPPaymentResult result, ClientStatusData data) {
		PaymentUtil.updateClientStatus(ResourceUtil.getContext(), data,
				ClientStatus.CL500_ADD_ITEM, ClientStatusCode.SUCCESS);
		data.setDetailMessage("additem [success]");
		// Stamps the log record with the time add-item succeeded; the consume-start record below
		// reuses this timestamp because it is not set again.
		data.getHeader().setCurrentTime(System.currentTimeMillis());
		data.getHeader().setStatus(ClientStatus.CL500_ADD_ITEM.getValue());
		data.getHeader().setCode(ClientStatusCode.SUCCESS.getValue());
		data.setData(mAmazonPurchase.getData());
		data.setReceipt(mAmazonPurchase.getReceipt());
		mAmazonPurchase.sendLogAsync(data);

		Log.i(TAG, "Called consume.");
		// The code stays SUCCESS from the setCode call above, so only the status and the message
		// change for the consume-start record.
		PaymentUtil.updateClientStatus(ResourceUtil.getContext(), data,
				ClientStatus.CL510_REQUEST_CONSUME, ClientStatusCode.SUCCESS);
		data.setDetailMessage("consume [start]");
		data.getHeader().setStatus(ClientStatus.CL510_REQUEST_CONSUME.getValue());
		mAmazonPurchase.sendLogAsync(data);
		// The outcome comes back through amazonConsumeListener, not as a return value.
		mAmazonPurchase.consumeAmazon(amazonConsumeListener);
	}

	void addItemFailed(HSPPaymentResult result, ClientStatusData data) {
		// The product id for the callback is read from a fresh lookup of the current header, not
		// from data's header.
		PaymentHeader currentHeader = PaymentStateManager.getCurrentPaymentHeader();

		String status = result.getPaymentStatus();
		int code = result.getCode();
		String message = result.getMessage();

		// For example, status "S", code 5 and message "m" give "additem [failed] - status : S,
		// code : 5, message : m".
		data.setDetailMessage("additem [failed]" + " - status : " + status
				+ ", code : " + code + ", message : " + message);

		// Error Handling
		PaymentUtil.runPurchaseCallback(data, currentHeader.getProductId(),
				ClientStatus.CL509_FAILED_ADDITEM,
				ClientStatusCode.RESPONSE_FAIL, code,
				data.getDetailMessage(),
				ResourceUtil.getString("hsp.payment.err.msg.give.item.fail"),
				null);

	}


	/**
	 * Amazon consume IAPeventListener
	 */
	private AmazonConsumeListener amazonConsumeListener = new AmazonConsumeListener()
	{
		@Override
		public void onConsumeFinished(boolean isSuccess)
		{
			// The failure record is built from the current header with only a detail message set;
			// it is logged and then reported with the fixed code 528389 and the generic exception
			// user message.
			if ( isSuccess == false )
			{
				Log.e(TAG, "Consumption failed.");

				PaymentHeader currentHeader = PaymentStateManager.getCurrentPaymentHeader();

				ClientStatusData data = new ClientStatusData(currentHeader);
				data.setDetailMessage("cosume [failed]");

				mAmazonPurchase.sendLogAsync(data);
				PaymentUtil.runPurchaseCallback(data,
						currentHeader.getProductId(),
						ClientStatus.CL519_FAILED_CONSUME,
						ClientStatusCode.RESPONSE_FAIL,
						528389,
						data.getDetailMessage(),
						ResourceUtil.getString("hsp.payment.err.msg.exception"),
						null);
			} else {
				Log.d(TAG, "Consumption finished.");

				// Two separate status objects are built: this one carries CL511 and the receipt
				// for the log, and the second one carries the data and receipt for the CL600
				// callback.
				PaymentHeader consumedHeader = PaymentStateManager.getCurrentPaymentHeader();

				ClientStatusData data = new ClientStatusData(consumedHeader);
				data.setDetailMessage("consume [success]");
				data.getHeader().setCurrentTime(System.currentTimeMillis());
				data.getHeader().setStatus(ClientStatus.CL511_RESPONSE_CONSUME.getValue());
				data.getHeader().setCode(ClientStatusCode.SUCCESS.getValue());
				data.setReceipt(mAmazonPurchase.getReceipt());
				mAmazonPurchase.sendLogAsync(data);

				PaymentHeader currentHeader = PaymentStateManager.getCurrentPaymentHeader();

				ClientStatusData clientData = new ClientStatusData(currentHeader);
				clientData.setData(mAmazonPurchase.getData());
				clientData.setReceipt(mAmazonPurchase.getReceipt());
				// Completes the purchase with code 0 and no user message or exception.
				PaymentUtil.runPurchaseCallback(clientData,
						currentHeader.getProductId(),
						ClientStatus.CL600_FINISH_PURCHASE,
						ClientStatusCode.SUCCESS,
						0,
						"transaction [complete]", null, null);
			}
		}
	};

	/**
	 * Implemented by amazonConsumeListener and passed to consumeAmazon; isSuccess chooses between
	 * the CL519 and CL600 callbacks.
	 */
	public interface AmazonConsumeListener {
		public void onConsumeFinished(boolean isSuccess);
	}

}
