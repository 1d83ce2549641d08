/*
 * Loads the native tapdiamond library when the class loads, and on create restores the saved game
 * config, starts billing and sets up Facebook. queueNativeEvent posts work to the main looper
 * through mEngineHandler, which exists only after onCreate, so it must not be called earlier.
 */
package com.telralix.TapDiamond;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.telralix.billing.BillingManager;
import com.telralix.game.FacebookManager;
import com.telralix.game.GameController;

public class TapDiamond extends Activity
{
	private static final int FACEBOOK_ACTIVITY_CODE = 1;

	private Handler mEngineHandler;

	static
	{
		System.loadLibrary("tapdiamond");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// No GL renderer here: a Handler on this looper stands in for the engine's thread.
		mEngineHandler = new Handler();
		GameController.loadConfig(this);
		BillingManager.instance().onCreate(this);
		FacebookManager.instance().init(this, FACEBOOK_ACTIVITY_CODE);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		BillingManager.instance().onStart();
	}

	@Override
	protected void onDestroy()
	{
		BillingManager.instance().onDestroy();
		super.onDestroy();
	}

	public void queueNativeEvent(Runnable event)
	{
		mEngineHandler.post(event);
	}
}
