package com.facebook.android;

import android.util.Log;

import com.telralix.game.FacebookManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public final class Utility
{
	private static final String TAG = "Utility";

	public static Facebook mFacebook;
	public static AsyncFacebookRunner mAsyncRunner;
	public static String userUID;

	/**
	 * The path of uid's picture in the app's cache folder, fetched from url when it is not there
	 * yet; null when it can't be fetched. It blocks, so callers run off the main thread.
	 */
	public static String getBitmapCachePath(String uid, String url)
	{
		// The file is named by uid alone, so a new url for the same uid still returns the cached
		// picture.
		File file = new File(FacebookManager.instance().mActivity.getCacheDir(), uid + ".jpg");
		if (!file.exists())
		{
			try
			{
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(file);
				try
				{
					byte[] buffer = new byte[8192];
					for (int count; (count = in.read(buffer)) > 0; )
					{
						out.write(buffer, 0, count);
					}
				}
				finally
				{
					in.close();
					out.close();
				}
			}
			catch (IOException e)
			{
				Log.w(TAG, "Picture of " + uid + " not fetched", e);
				// A partly written file would count as cached on the next call, so it is removed.
				file.delete();
				return null;
			}
		}
		return file.getPath();
	}
}
