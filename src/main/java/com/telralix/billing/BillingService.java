/*
 * Runs each billing request on the caller's thread, since requestPurchase and restoreTransactions
 * call the Runnable's run directly. The market service is bound on first use and dropped by
 * unbind, after which the next call binds again. Every answer goes to ResponseHandler: the
 * response code first, then one purchaseResponse per paid order. setContext must come first,
 * because purchaseResponse opens the database with mContext.
 */
package com.telralix.billing;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

import java.util.List;

/**
 * Sends the game's billing requests to the market's billing service and passes every answer on
 * through ResponseHandler.
 */
public class BillingService
{
	private Context mContext;
	private MarketBillingService mService;

	public class RequestPurchase implements Runnable
	{
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String developerPayload)
		{
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		public void run()
		{
			MarketBillingService.Order order = service().requestPurchase(mProductId, mDeveloperPayload);
			// A null order is reported as a user cancel, and nothing is recorded.
			if (order == null)
			{
				ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_USER_CANCELED);
				return;
			}
			ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_OK);
			purchaseStateChanged(order);
		}
	}

	public class RestoreTransactions implements Runnable
	{
		public void run()
		{
			List<MarketBillingService.Order> orders = service().restoreTransactions();
			// RESULT_OK goes out before the orders are replayed. The database replaces rows by
			// order id, so a replayed order adds no second row.
			ResponseHandler.responseCodeReceived(this, Consts.ResponseCode.RESULT_OK);
			for (MarketBillingService.Order order : orders)
			{
				purchaseStateChanged(order);
			}
		}
	}

	public void setContext(Context context)
	{
		mContext = context;
	}

	public void checkBillingSupported()
	{
		ResponseHandler.checkBillingSupportedResponse(service().checkBillingSupported());
	}

	public void requestPurchase(String productId, String developerPayload)
	{
		new RequestPurchase(productId, developerPayload).run();
	}

	public void restoreTransactions()
	{
		new RestoreTransactions().run();
	}

	public void unbind()
	{
		mService = null;
	}

	private MarketBillingService service()
	{
		if (mService == null)
		{
			mService = MarketBillingService.bind();
		}
		return mService;
	}

	// The market hands on only orders that were paid.
	private void purchaseStateChanged(MarketBillingService.Order order)
	{
		ResponseHandler.purchaseResponse(mContext, Consts.PurchaseState.PURCHASED, order.productId, order.orderId,
				order.purchaseTime, order.developerPayload);
	}
}
