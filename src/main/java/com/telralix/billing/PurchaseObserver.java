/*
 * Base for the receiver of billing answers; ResponseHandler posts every callback through mHandler,
 * so each method runs on that handler's thread. The activity argument is accepted but not kept.
 */
package com.telralix.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the market's answers, which ResponseHandler delivers on the thread of the handler
 * given here.
 */
public abstract class PurchaseObserver
{
	/**
	 * Package-private so that ResponseHandler can post to it.
	 */
	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);
}
