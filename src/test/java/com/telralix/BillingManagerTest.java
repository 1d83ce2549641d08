/*
 * Checks, through the engine's printed lines and isProductOwned, that a paid purchase is recorded
 * and survives a restart, that an unpaid one records nothing, and that past market orders come
 * back only when the db_initialized flag is missing.
 */
package com.telralix;

import static com.telralix.GameHarness.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.android.vending.billing.MarketBillingService;
import com.telralix.billing.BillingManager;
import com.telralix.billing.PurchaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest
{
	@Test
	public void pastPurchasesAreRestoredOnTheFirstRunOnly()
	{
		assertTrue(start().getPreferences(Context.MODE_PRIVATE).getBoolean("db_initialized", false));
		MarketBillingService.setPaid(true);
		BillingManager.buyProduct(4);

		// The flag is removed after this start has finished, so this run restores nothing and the
		// next restart behaves like a first run.
		restart().getPreferences(Context.MODE_PRIVATE).edit().remove("db_initialized").commit();
		assertFalse(engine().contains("nativeOnPurchaseResponse"));
		restart();
		assertTrue(engine().contains("nativeOnPurchaseResponse(4, true)"));
		assertTrue(BillingManager.isProductOwned(4));
	}

	@Test
	public void anUnpaidPurchaseFailsAndRecordsNothing()
	{
		PurchaseDatabase db = new PurchaseDatabase(start());
		BillingManager.buyProduct(0);
		idle();
		assertTrue(engine().contains("nativeOnPurchaseResponse(0, false)"));
		Cursor cursor = db.queryAllPurchasedItems();
		while (cursor.moveToNext())
			assertFalse(cursor.getString(0).equals("tp.gold10"));
		cursor.close();
		db.close();
		// Ids -1 and 11 must report not owned.
		assertFalse(BillingManager.isProductOwned(-1) || BillingManager.isProductOwned(11));
	}

	@Test
	public void aPaidPurchaseIsOwnedAlsoAfterARestart()
	{
		start();
		MarketBillingService.setPaid(true);
		BillingManager.buyProduct(3);
		idle();
		assertTrue(engine().contains("nativeOnPurchaseResponse(3, true)"));
		assertTrue(BillingManager.isProductOwned(3));

		restart();
		// await runs the main looper until ownership holds, for up to ten seconds.
		await(() -> BillingManager.isProductOwned(3));
	}
}
