/*
 * Wraps each answer in a Runnable and posts it to the handler of the one observer set by register;
 * a later register replaces the earlier one. With no observer registered, post drops the event, so
 * an answer sent before registration is lost.
 */
package com.telralix.billing;

import android.content.Context;

/**
 * Hands BillingService's answers to the one registered PurchaseObserver, on its handler's thread.
 */
public class ResponseHandler
{
	private static PurchaseObserver mPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer)
	{
		mPurchaseObserver = observer;
	}

	/**
	 * Synchronized with register, so the null check and the post see the same observer.
	 */
	private static synchronized void post(Runnable event)
	{
		if (mPurchaseObserver != null)
		{
			mPurchaseObserver.mHandler.post(event);
		}
	}

	public static void checkBillingSupportedResponse(final boolean supported)
	{
		post(new Runnable()
		{
			public void run()
			{
				mPurchaseObserver.onBillingSupported(supported);
			}
		});
	}

	public static void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode)
	{
		post(new Runnable()
		{
			public void run()
			{
				mPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
			}
		});
	}

	public static void responseCodeReceived(final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode)
	{
		post(new Runnable()
		{
			public void run()
			{
				mPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}

	/**
	 * Records the order's new state in PurchaseDatabase, then tells the observer.
	 */
	public static void purchaseResponse(Context context, final Consts.PurchaseState purchaseState, final String productId,
			String orderId, final long purchaseTime, final String developerPayload)
	{
		// The order is written and the purchased count taken on the calling thread, before
		// anything is posted, so the row is stored even when no observer exists. For example, a
		// second paid order of one product gives quantity 2.
		PurchaseDatabase db = new PurchaseDatabase(context);
		final int quantity = db.updatePurchase(orderId, productId, purchaseState);
		db.close();
		post(new Runnable()
		{
			public void run()
			{
				mPurchaseObserver.onPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
