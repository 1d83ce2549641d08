package com.telralix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's start, not a test: TapDiamond under Robolectric with the stand-ins, its log and the
 * engine's lines on the console. Run it with: mvn -q test -Dtest=GameLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher
{
	@Test
	public void start()
	{
		// Robolectric's log goes to the console along with the engine's lines.
		ShadowLog.stream = System.out;
		GameHarness.start();
		System.out.println("TapDiamond is running; game server at " + GameHarness.SERVER.getUri());
	}
}
