/*
 * Starts the game, checks that billing is reported supported, saves changed config values, and
 * confirms that a restart reads them back.
 */
package com.telralix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telralix.billing.BillingManager;
import com.telralix.game.GameConfig;
import com.telralix.game.GameController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapDiamondTest
{
	@Test
	public void startChecksBillingAndReadsTheSavedConfigBack()
	{
		GameHarness.start();
		assertTrue(BillingManager.isBillingSupported());
		GameConfig.instance().setIsSnsGame(true);
		GameConfig.instance().setFacebookUID("100");
		GameConfig.instance().setGold(42);
		// saveConfig commits at once, and restart clears GameConfig's instance, so the values
		// below can come only from the preferences.
		GameController.saveConfig();

		GameHarness.restart();
		assertTrue(GameConfig.instance().isSnsGame());
		assertEquals("100", GameConfig.instance().getFacebookUID());
		assertEquals(42, GameConfig.instance().getGold());
	}
}
