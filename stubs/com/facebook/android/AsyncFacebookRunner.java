/*
 * Part of the plain stand-in for the Facebook SDK (see Facebook.java): runs each graph request
 * on a thread of its own and hands the answer to the listener there.
 */
package com.facebook.android;

import android.os.Bundle;

public class AsyncFacebookRunner
{
	private final Facebook mFacebook;

	public interface RequestListener
	{
		void onComplete(String response, Object state);

		void onFacebookError(FacebookError error, Object state);
	}

	public AsyncFacebookRunner(Facebook facebook)
	{
		mFacebook = facebook;
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener)
	{
		request(graphPath, parameters, "GET", listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state)
	{
		new Thread()
		{
			public void run()
			{
				String response;
				try
				{
					response = mFacebook.request(graphPath, parameters, httpMethod);
				}
				catch (FacebookError e)
				{
					listener.onFacebookError(e, state);
					return;
				}
				listener.onComplete(response, state);
			}
		}.start();
	}
}
