/*
 * Loads and saves GameConfig's sns, online, uid, gold, level and xp values in a preferences file,
 * and fetches init data and friends' scores with blocking HTTP GETs. loadConfig must run first,
 * because it stores the Context that saveConfig uses. sendInitData fills FlashVar and GameConfig
 * from the reply and then saves; setup copies each friend's scores into the Player objects that
 * FacebookManager holds.
 */
package com.telralix.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.telralix.game.data.Player;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps GameConfig in the app's preferences and talks to the game server at GameConfig.ServerUri,
 * or at the address that the system property game.server gives.
 */
public final class GameController
{
	private static final String TAG			= "GameController";
	private static final String PREFS_NAME	= "GameConfig";
	private static Context mContext;

	/** Reads the saved config back into GameConfig; the activity calls it at its start. */
	public static void loadConfig(Context context)
	{
		mContext = context;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		GameConfig config = GameConfig.instance();
		config.setIsSnsGame(prefs.getBoolean("sns", false));
		config.setIsOnline(prefs.getBoolean("online", false));
		config.setFacebookUID(prefs.getString("uid", null));
		config.setGold(prefs.getInt("gold", 0));
		config.setLevel(prefs.getInt("level", 0));
		config.setXP(prefs.getInt("xp", 0));
	}

	public static void saveConfig()
	{
		GameConfig config = GameConfig.instance();
		mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("sns", config.isSnsGame())
				.putBoolean("online", config.isOnline())
				.putString("uid", config.getFacebookUID())
				.putInt("gold", config.getGold())
				.putInt("level", config.getLevel())
				.putInt("xp", config.getXP())
				.commit();
	}

	/** Fills FlashVar, field by field, and GameConfig from the server's reply; online only when that works. */
	public static void sendInitData(String uid, String name, String picUrl)
	{
		GameConfig config = GameConfig.instance();
		config.setFacebookUID(uid);
		try
		{
			// For example, uid 100 and name Ann Lee give init?uid=100&name=Ann+Lee&pic=..., since
			// URLEncoder turns a space into +.
			JSONObject reply = new JSONObject(get("init?uid=" + encode(uid) + "&name=" + encode(name) + "&pic=" + encode(picUrl)));
			FlashVar flashVar = config.getFlashVar();
			// Sets only public FlashVar fields whose name is a key in the reply: int and boolean
			// fields read that type, and any other field reads a string. A key of the wrong type
			// throws JSONException, which leaves the game offline.
			for (Field field : FlashVar.class.getFields())
			{
				String key = field.getName();
				Class<?> type = field.getType();
				if (reply.has(key))
					field.set(flashVar, type == int.class ? reply.getInt(key)
							: type == boolean.class ? reply.getBoolean(key) : reply.getString(key));
			}
			config.setGold(flashVar.goldTotal);
			config.setLevel(flashVar.level);
			config.setXP(flashVar.xp);
			config.setIsOnline(true);
		}
		catch (IOException | JSONException | IllegalAccessException e)
		{
			Log.w(TAG, "Init data not sent", e);
			config.setIsOnline(false);
		}
		// Runs after success and after failure, so the new uid and an offline result persist too.
		saveConfig();
	}

	/** Fills the app friends' scores, level and medals from the game server. */
	public static void setup()
	{
		Hashtable<String, Player> friends = FacebookManager.instance().getAppFriends();
		try
		{
			// All app friends' uids go in one request, joined with commas; uids 101 and 102 give
			// uids=101%2C102, since the comma is encoded.
			JSONObject reply = new JSONObject(get("scores?uids=" + encode(TextUtils.join(",", friends.keySet()))));
			for (Player player : friends.values())
			{
				JSONObject scores = reply.optJSONObject(player.getUID());
				// A friend with no server entry keeps its present values.
				if (scores == null)
					continue;
				player.setWeekHighscore(scores.getInt("weekHighScore"));
				player.setAlltimeHighscore(scores.getInt("allTimeHighScore"));
				player.setLevel(scores.getInt("level"));
				JSONArray medals = scores.getJSONArray("medals");
				// The medal type is the array index: medals [1, 2, 3] set type 0 to 1, type 1 to 2
				// and type 2 to 3.
				for (int type = 0; type < medals.length(); type++)
					player.setMedal(type, medals.getInt(type));
			}
		}
		catch (IOException | JSONException e)
		{
			// Players updated before a failure keep their new values.
			Log.w(TAG, "Scores not read", e);
		}
	}

	private static String encode(String value) throws IOException
	{
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private static String get(String path) throws IOException
	{
		URL url = new URL(System.getProperty("game.server", GameConfig.ServerUri) + path);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try
		{
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(url + " answered " + connection.getResponseCode());
			// The \A delimiter makes next() return the whole body as one token.
			return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		}
		finally
		{
			connection.disconnect();
		}
	}
}
