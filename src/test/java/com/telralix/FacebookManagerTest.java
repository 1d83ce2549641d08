/*
 * Drives FacebookManager through login, friends, requests, lives, invites and logout, and checks
 * the results in the engine's printed lines, GameConfig, the graph data and the log. Each test
 * begins with start(), which clears the game server's players and restarts the activity; login()
 * waits until the engine prints the user's own profile. await and idle run the main looper so that
 * posted work completes.
 */
package com.telralix;

import static com.telralix.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.android.Facebook;
import com.facebook.android.SessionEvents;
import com.facebook.android.Utility;
import com.telralix.game.FacebookManager;
import com.telralix.game.GameConfig;
import com.telralix.game.data.Player;

import java.util.Hashtable;
import java.util.concurrent.locks.LockSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest
{
	private static FacebookManager facebook()
	{
		return FacebookManager.instance();
	}

	@Test
	public void loginTellsTheEngineAndTheGameServer()
	{
		start();
		login();
		assertTrue(engine().contains("nativeOnFacebookAuth(true)"));
		assertEquals("Ann Lee", facebook().getMe().getName());
		GameConfig config = GameConfig.instance();
		assertTrue(config.isSnsGame() && config.isOnline() && config.getFlashVar().isNew);
		assertEquals(SERVER.getUri() + "challenge/", config.getFlashVar().challenge_path);
		assertEquals(100, config.getGold());

		// restart, unlike start, keeps the server's players, so the second login is expected to
		// report isNew false.
		restart();
		assertTrue(Utility.mFacebook.isSessionValid());
		login();
		assertFalse(GameConfig.instance().getFlashVar().isNew);
	}

	@Test
	public void aFailedLoginTellsTheEngine()
	{
		start();
		SessionEvents.onLoginError("Action Canceled");
		idle();
		assertTrue(engine().contains("nativeOnFacebookAuth(false)"));
	}

	@Test
	public void anUnreachableGameServerLeavesTheGameOffline()
	{
		start();
		// The property is read on each request and set back by the next restart. Online is set to
		// true first, so the check shows login turning it off.
		System.setProperty("game.server", "http://127.0.0.1:1/");
		GameConfig.instance().setIsOnline(true);
		login();
		assertFalse(GameConfig.instance().isOnline());
	}

	@Test
	public void appFriendsBecomePlayersWithTheServersScores() throws Exception
	{
		start();
		// Friend 101 gets a server entry and 102 gets none; 103 is expected not to become an app
		// friend.
		SERVER.mPlayers.put("101", new JSONObject("{weekHighScore: 700, allTimeHighScore: 900, level: 4, medals: [1, 2, 3]}"));
		login();
		facebook().getFriends();
		Hashtable<String, Player> friends = facebook().getAppFriends();
		await(() -> friends.containsKey("101") && friends.get("101").getWeekHighscore() == 700);
		assertEquals(900, friends.get("101").getAlltimeHighscore());
		assertEquals(3, friends.get("101").getMedal(2));
		assertTrue(friends.containsKey("102") && !friends.containsKey("103"));
		assertTrue(engine().contains("nativeOnFacebookFriend(101, Bob Ray, "));
	}

	@Test
	public void aLifeReachesTheFriendAndAnInviteCompletes() throws Exception
	{
		start();
		login();
		facebook().sendLife("101");
		// Sending appends to the graph's requests array, so its last element is the life just
		// sent.
		JSONArray requests = Facebook.GRAPH.getJSONArray("requests");
		JSONObject life = requests.getJSONObject(requests.length() - 1);
		assertEquals("101", life.getString("recipient_uid"));
		assertEquals(GameConfig.instance().getFlashVar().challenge_path + "feed/sendlive.jpg",
				new JSONObject(life.getString("data")).getString("pic"));

		facebook().inviteFriend();
		// An empty log under that tag means the invite dialog reported no error.
		assertTrue(ShadowLog.getLogsForTag("BaseDialogListener").isEmpty());
	}

	@Test
	public void requestsReachTheEngineUntilDeleted() throws Exception
	{
		start();
		login();
		JSONArray requests = Facebook.GRAPH.getJSONArray("requests");
		requests.put(requests.get(0));
		// The first request moves to the end, and request 502 from sender 103 goes in front; 502
		// must never reach the engine.
		requests.put(0, new JSONObject("{request_id: '502', sender_uid: '103', recipient_uid: '100', message: 'Play with me'}"));
		facebook().recvRequest();
		// Waits while the main looper has nothing queued. No request may be printed before the
		// looper runs, which shows that delivery goes through the engine's handler and not the
		// request's own thread.
		for (long end = System.currentTimeMillis() + 10000; shadowOf(Looper.getMainLooper()).isIdle()
				&& !engine().contains("nativeOnFacebookRequest(") && System.currentTimeMillis() < end;)
			LockSupport.parkNanos(10000000);
		assertFalse("called off the engine's thread", engine().contains("nativeOnFacebookRequest("));
		await(() -> engine().contains("nativeOnFacebookRequest(500, 101, 1)"));
		assertTrue(engine().contains("nativeOnFacebookRequest(501, 102, 0)"));
		assertFalse(engine().contains("nativeOnFacebookRequest(502,"));

		facebook().deleteRequest("500");
		// Deleting 500 twice: the first should log success and the second an error.
		facebook().deleteRequest("500");
		await(() -> ShadowLog.getLogsForTag("FacebookManager").stream().anyMatch(log -> log.msg.equals("Facebook del ok")));
		await(() -> ShadowLog.getLogsForTag("FacebookManager").stream().anyMatch(log -> log.msg.startsWith("Facebook del request error:")));
		// Clearing the lines lets the next read show that 500 is gone and 501 remains.
		clearEngine();
		facebook().recvRequest();
		await(() -> engine().contains("nativeOnFacebookRequest(501, 102, 0)"));
		assertFalse(engine().contains("nativeOnFacebookRequest(500,"));
	}

	@Test
	public void logoutEndsTheSessionForTheNextStart()
	{
		start();
		login();
		facebook().logout();
		idle();
		assertFalse(GameConfig.instance().isOnline() || GameConfig.instance().isSnsGame());

		restart();
		assertFalse(Utility.mFacebook.isSessionValid() || GameConfig.instance().isSnsGame());
	}
}
