package com.telralix.billing;

public class Consts
{
	/** The market's answer to a billing request. */
	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}

	/** The state of one order; the ordinal is what PurchaseDatabase stores. */
	public enum PurchaseState
	{
		/**
		 * Inserting or reordering constants changes what rows already stored by ordinal mean.
		 */
		PURCHASED,
		CANCELED,
		REFUNDED
	}
}
