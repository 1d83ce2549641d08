/*
 * Plain stand-in for the Facebook SDK, a sign-in service that is not rebuilt here; no network.
 * It keeps an in-memory graph loaded from stubs/facebook-graph.json: users with a name, whether
 * they use the app and their friends, the signed-in user ("me") and the pending app requests.
 * Every picture is stubs/placeholder.png.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Facebook
{
	public static final JSONObject GRAPH = load();
	private static final String PICTURE = new File("stubs/placeholder.png").toURI().toString();
	private static int mNextRequestId = 1000;

	private String mAccessToken;
	private long mAccessExpires;

	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError error);

		void onCancel();
	}

	/**
	 * The app id is ignored, even when null; the SDK throws IllegalArgumentException for a null
	 * id.
	 */
	public Facebook(String appId)
	{
	}

	private static JSONObject load()
	{
		try
		{
			return new JSONObject(new String(Files.readAllBytes(new File("stubs/facebook-graph.json").toPath()), "UTF-8"));
		}
		catch (IOException | JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessExpires(long time)
	{
		mAccessExpires = time;
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/** Signs "me" in at once, with a token that does not expire. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener)
	{
		mAccessToken = "token." + GRAPH.optString("me") + "." + System.currentTimeMillis();
		mAccessExpires = 0;
		listener.onComplete(new Bundle());
	}

	/**
	 * This clears only the token and leaves the expiry set; the SDK also resets the expiry to 0
	 * and calls the server.
	 */
	public String logout(Context context) throws IOException
	{
		mAccessToken = null;
		return "true";
	}

	/** Only "apprequests": stores a request from me for each uid in "to". */
	public void dialog(Context context, String action, Bundle parameters, DialogListener listener)
	{
		try
		{
			synchronized (GRAPH)
			{
				for (String to : parameters.getString("to", "").split(","))
				{
					if (!to.isEmpty())
						GRAPH.getJSONArray("requests").put(new JSONObject().put("request_id", String.valueOf(mNextRequestId++))
								.put("sender_uid", me()).put("recipient_uid", to).put("message", parameters.getString("message"))
								.put("data", parameters.getString("data", "{}")));
				}
			}
			listener.onComplete(new Bundle());
		}
		catch (FacebookError e)
		{
			listener.onFacebookError(e);
		}
		catch (JSONException e)
		{
			listener.onError(new DialogError(e.getMessage()));
		}
	}

	/** Answers "me", DELETE of a request, and the FQL queries for app friends and for app requests to me. */
	public String request(String graphPath, Bundle parameters, String httpMethod)
	{
		synchronized (GRAPH)
		{
			try
			{
				String me = me();
				JSONArray requests = GRAPH.getJSONArray("requests");
				JSONArray rows = new JSONArray();
				String query = parameters.getString("query", "");
				if ("DELETE".equals(httpMethod))
				{
					for (int i = 0; i < requests.length(); i++)
					{
						if (requests.getJSONObject(i).getString("request_id").equals(graphPath))
						{
							requests.remove(i);
							return "true";
						}
					}
					throw new FacebookError("Unknown request " + graphPath);
				}
				else if ("me".equals(graphPath))
				{
					return new JSONObject().put("id", me).put("name", user(me).getString("name")).put("picture", PICTURE).toString();
				}
				else if (query.contains("from user"))
				{
					JSONArray friends = user(me).getJSONArray("friends");
					for (int i = 0; i < friends.length(); i++)
					{
						JSONObject friend = user(friends.getString(i));
						if (friend.getBoolean("app"))
							rows.put(new JSONObject().put("uid", friends.getString(i)).put("name", friend.getString("name")).put("pic_square", PICTURE));
					}
				}
				else if (query.contains("FROM apprequest"))
				{
					for (int i = 0; i < requests.length(); i++)
					{
						if (requests.getJSONObject(i).getString("recipient_uid").equals(me))
							rows.put(requests.getJSONObject(i));
					}
				}
				else
				{
					throw new FacebookError("Unsupported request " + graphPath);
				}
				return rows.toString();
			}
			catch (JSONException e)
			{
				throw new FacebookError(e.getMessage());
			}
		}
	}

	private String me()
	{
		if (!isSessionValid())
			throw new FacebookError("Not signed in");
		return GRAPH.optString("me");
	}

	private static JSONObject user(String uid) throws JSONException
	{
		return GRAPH.getJSONObject("users").getJSONObject(uid);
	}
}
