/*
 * Keeps two process-wide listener lists and, on each login or logout event, calls every listener
 * of that kind in the order it was added. No method here removes a listener, so one added twice is
 * called twice.
 */
package com.facebook.android;

import java.util.LinkedList;

/**
 * Tells the registered listeners when a Facebook login or logout happens.
 */
public class SessionEvents
{
	private static LinkedList<AuthListener> mAuthListeners     = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public interface AuthListener
	{
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener
	{
		void onLogoutBegin();

		void onLogoutFinish();
	}

	public static void addAuthListener(AuthListener listener)
	{
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener)
	{
		mLogoutListeners.add(listener);
	}

	/**
	 * With no listener registered, this and the other three event methods do nothing.
	 */
	public static void onLoginSuccess()
	{
		for (AuthListener listener : mAuthListeners)
		{
			listener.onAuthSucceed();
		}
	}

	/**
	 * The error text reaches each listener unchanged, so "Action Canceled" arrives as given.
	 */
	public static void onLoginError(String error)
	{
		for (AuthListener listener : mAuthListeners)
		{
			listener.onAuthFail(error);
		}
	}

	public static void onLogoutBegin()
	{
		for (LogoutListener listener : mLogoutListeners)
		{
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish()
	{
		for (LogoutListener listener : mLogoutListeners)
		{
			listener.onLogoutFinish();
		}
	}
}
