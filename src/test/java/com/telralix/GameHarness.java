package com.telralix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.facebook.android.SessionEvents;
import com.facebook.android.Utility;
import com.telralix.TapDiamond.TapDiamond;
import com.telralix.billing.BillingManager;
import com.telralix.game.FacebookManager;
import com.telralix.game.GameConfig;
import com.telralix.server.GameServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts TapDiamond under Robolectric with the stand-ins, and keeps the engine's lines. */
public final class GameHarness
{
	public static final GameServer SERVER = new GameServer(0);
	private static final ByteArrayOutputStream mEngine = new ByteArrayOutputStream();
	private static ActivityController<TapDiamond> mController;

	static
	{
		// Everything printed to System.out is copied into mEngine, where engine() reads it, and
		// still echoed to the console.
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream()
		{
			public void write(int b)
			{
				mEngine.write(b);
				console.write(b);
			}
		}, true));
	}

	/** A fresh install: the game server forgets its players. */
	public static TapDiamond start()
	{
		SERVER.mPlayers.clear();
		return restart();
	}

	/** Ends the game's process and starts it again; the app's files and the market's orders stay. */
	public static TapDiamond restart()
	{
		if (mController != null)
		{
			idle();
			// Queued events run before the old activity goes down, so none reach the next one.
			mController.pause().stop().destroy();
		}
		try
		{
			// These statics outlive an activity in the same JVM; a real restart would start
			// without them. Collections are emptied, everything else set to null.
			for (Field field : new Field[] { BillingManager.class.getDeclaredField("mInstance"),
					FacebookManager.class.getDeclaredField("mInstance"), GameConfig.class.getDeclaredField("mInstance"),
					Utility.class.getDeclaredField("userUID"), SessionEvents.class.getDeclaredField("mAuthListeners"),
					SessionEvents.class.getDeclaredField("mLogoutListeners") })
			{
				field.setAccessible(true);
				if (field.get(null) instanceof Collection)
					((Collection<?>) field.get(null)).clear();
				else
					field.set(null, null);
			}
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		// Each start is unpaid until a test says otherwise; orders already paid stay.
		MarketBillingService.setPaid(false);
		// Overrides any address a test set earlier.
		System.setProperty("game.server", SERVER.getUri());
		// Lines from the previous run are dropped, so engine() shows only this one.
		mEngine.reset();
		mController = Robolectric.buildActivity(TapDiamond.class).create().start().resume();
		idle();
		return mController.get();
	}

	/** Logs in to Facebook and waits until the engine has my profile. */
	public static void login()
	{
		FacebookManager.instance().loginFacebook();
		await(() -> engine().matches("(?s).*nativeOnFacebookFriend\\(100, Ann Lee, \\S+, true\\).*"));
	}

	public static String engine()
	{
		return mEngine.toString();
	}

	public static void clearEngine()
	{
		mEngine.reset();
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	public static void await(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		// The looper is run before every check, so posted events get their chance.
		for (idle(); !condition.getAsBoolean(); idle())
		{
			// Fails the test once ten seconds have passed.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A 10 ms pause lets background threads make progress.
			LockSupport.parkNanos(10000000);
		}
	}
}
