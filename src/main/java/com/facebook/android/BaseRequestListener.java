package com.facebook.android;

import android.util.Log;

/**
 * Logs the request errors that a subclass does not handle; a subclass may handle them in the
 * one-argument onFacebookError.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener
{
	private static final String TAG = "BaseRequestListener";

	/**
	 * The state argument is dropped, so a subclass can override the one-argument form alone.
	 */
	public void onFacebookError(FacebookError error, Object state)
	{
		onFacebookError(error);
	}

	public void onFacebookError(FacebookError error)
	{
		Log.e(TAG, "Facebook error: " + error.getMessage());
	}
}
