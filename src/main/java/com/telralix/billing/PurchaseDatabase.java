package com.telralix.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Records the state of each order, one row per order id.
 */
public class PurchaseDatabase
{
	private static final String DATABASE_NAME   = "purchase.db";
	private static final String ORDERS_TABLE    = "orders";
	/**
	 * The ordinal as text, for use as a query argument.
	 */
	private static final String PURCHASED       = String.valueOf(Consts.PurchaseState.PURCHASED.ordinal());

	private final SQLiteOpenHelper mHelper;

	public PurchaseDatabase(Context context)
	{
		// Version 1 with an empty onUpgrade: raising the version leaves the existing table as it
		// is.
		mHelper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				// The order id is the primary key, so one order has exactly one row and one state.
				db.execSQL("CREATE TABLE IF NOT EXISTS " + ORDERS_TABLE + " (_id TEXT PRIMARY KEY, productId TEXT, state INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
	}

	/**
	 * Stores the order's state and returns how many orders of the product stand purchased.
	 */
	public int updatePurchase(String orderId, String productId, Consts.PurchaseState state)
	{
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("productId", productId);
		values.put("state", state.ordinal());
		SQLiteDatabase db = mHelper.getWritableDatabase();
		// On a key clash replace swaps the row, so a cancelled or refunded order stops counting as
		// purchased.
		db.replace(ORDERS_TABLE, null, values);
		// Counts orders, not products: two paid orders of the same product give 2.
		return (int) DatabaseUtils.queryNumEntries(db, ORDERS_TABLE, "productId = ? AND state = ?", new String[] { productId, PURCHASED });
	}

	/**
	 * One row per product that stands purchased, its sku in column _id.
	 */
	public Cursor queryAllPurchasedItems()
	{
		// DISTINCT gives one row per product however many orders it has; the caller closes the
		// cursor.
		return mHelper.getReadableDatabase().rawQuery(
				"SELECT DISTINCT productId AS _id FROM " + ORDERS_TABLE + " WHERE state = ?", new String[] { PURCHASED });
	}

	public void close()
	{
		mHelper.close();
	}
}
