/*
 * Plain stand-in for the market's in-app billing service; billing is not rebuilt here.
 * Billing is always supported. Every purchase is answered unpaid (the user cancelled) unless a
 * test's own call to setPaid(true) says otherwise; then the purchase becomes a paid order that
 * the market holds, and a restore answers with every order that it holds.
 */
package com.android.vending.billing;

import java.util.ArrayList;
import java.util.List;

public final class MarketBillingService
{
	private static final MarketBillingService mMarket = new MarketBillingService();

	private final List<Order> mOrders = new ArrayList<Order>();
	private boolean mPaid;

	public static final class Order
	{
		public final String orderId;
		public final String productId;
		public final String developerPayload;
		public final long purchaseTime;

		Order(String orderId, String productId, String developerPayload, long purchaseTime)
		{
			this.orderId = orderId;
			this.productId = productId;
			this.developerPayload = developerPayload;
			this.purchaseTime = purchaseTime;
		}
	}

	public static MarketBillingService bind()
	{
		return mMarket;
	}

	/** For tests only: whether the user pays for the purchases that follow. */
	public static void setPaid(boolean paid)
	{
		mMarket.mPaid = paid;
	}

	public boolean checkBillingSupported()
	{
		return true;
	}

	/** The paid order, or null when the user cancelled. */
	public synchronized Order requestPurchase(String productId, String developerPayload)
	{
		if (!mPaid)
		{
			return null;
		}
		Order order = new Order("order." + (mOrders.size() + 1), productId, developerPayload, System.currentTimeMillis());
		mOrders.add(order);
		return order;
	}

	public synchronized List<Order> restoreTransactions()
	{
		return new ArrayList<Order>(mOrders);
	}
}
