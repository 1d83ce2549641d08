/*
 * Part of the plain stand-in for the Facebook SDK (see Facebook.java): an error that the graph answers.
 */
package com.facebook.android;

/**
 * Unlike the SDK's, this carries no error type or code.
 */
public class FacebookError extends RuntimeException
{
	public FacebookError(String message)
	{
	    super(message);
	}
}
