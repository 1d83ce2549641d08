/*
 * Part of the plain stand-in for the Facebook SDK (see Facebook.java): a dialog that could not run.
 */
package com.facebook.android;

/**
 * Unlike the SDK's, this takes only a message, with no error code or failing URL.
 */
public class DialogError extends Throwable
{
	public DialogError(String message)
	{
	    super(message);
	}
}
