/*
 * Plain stand-in for the game server, which is not rebuilt here: an HTTP server on 127.0.0.1
 * that keeps its players in memory.
 * GET /init?uid=&name=&pic= answers the player's values under FlashVar's names: a new uid gets a
 * new player's starting values (isNew true), a known uid its stored ones (isNew false).
 * GET /scores?uids=a,b answers, keyed by uid, those of the players that it holds.
 */
package com.telralix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameServer implements HttpHandler
{
	public final Map<String, JSONObject> mPlayers = new ConcurrentHashMap<String, JSONObject>();
	private final HttpServer mServer;

	/** Serves on the port, or on any free one for 0. */
	public GameServer(int port)
	{
		try
		{
			mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		mServer.createContext("/", this);
		mServer.start();
	}

	public String getUri()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
	}

	public void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&"))
		{
			String[] parts = pair.split("=", 2);
			query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8"));
		}
		String path = exchange.getRequestURI().getPath();
		String reply = null;
		try
		{
			if (path.equals("/init") && query.containsKey("uid"))
				reply = init(query.get("uid"), query.get("name"), query.get("pic"));
			else if (path.equals("/scores") && query.containsKey("uids"))
				reply = scores(query.get("uids").split(","));
		}
		catch (JSONException e)
		{
		}
		byte[] body = (reply == null ? "{}" : reply).getBytes("UTF-8");
		exchange.sendResponseHeaders(reply == null ? 400 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized String init(String uid, String name, String pic) throws JSONException
	{
		boolean isNew = !mPlayers.containsKey(uid);
		if (isNew)
		{
			mPlayers.put(uid, new JSONObject().put("userid", uid).put("name", name).put("pic", pic)
					.put("level", 1).put("xp", 0).put("goldTotal", 100).put("gamesCount", 0)
					.put("weekHighScore", 0).put("allTimeHighScore", 0).put("medals", new JSONArray("[0,0,0]"))
					.put("max_energy", 5).put("energy_new", 5).put("energy_per_round", 1).put("earn_energy_interval", 600)
					.put("challenge_path", getUri() + "challenge/"));
		}
		return new JSONObject(mPlayers.get(uid).toString()).put("isNew", isNew).toString();
	}

	private String scores(String[] uids) throws JSONException
	{
		JSONObject reply = new JSONObject();
		for (String uid : uids)
		{
			reply.putOpt(uid, mPlayers.get(uid));
		}
		return reply.toString();
	}
}
