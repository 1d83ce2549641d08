package com.facebook.android;

import android.util.Log;

/**
 * Logs the dialog errors that a subclass does not handle.
 */
public abstract class BaseDialogListener implements Facebook.DialogListener
{
	private static final String TAG = "BaseDialogListener";

	/**
	 * Subclasses that do not override this only get the error written to the log.
	 */
	public void onError(DialogError error)
	{
		Log.e(TAG, "Dialog error: " + error.getMessage());
	}
}
