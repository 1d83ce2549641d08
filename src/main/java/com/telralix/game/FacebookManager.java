/*
 * Drives Facebook login, profile, friend and app-request calls, and forwards their results to
 * native code. init must run first: it creates the Facebook client and async runner in Utility's
 * static fields, restores any saved session and registers the auth and logout listeners.
 * loginFacebook opens the authorize dialog, or, if the session is already valid, requests the
 * user's profile directly. A successful dialog saves the session and fires SessionEvents, which
 * reach FbAPIsAuthListener; that listener notifies native code and requests the profile. The
 * request listeners parse JSON responses into Player entries in mAppFriends and queue native
 * callbacks through mActivity.queueNativeEvent, several only while GameConfig's SNS flag is set.
 */
package com.telralix.game;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseDialogListener;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.facebook.android.Utility;
import com.telralix.TapDiamond.TapDiamond;
import com.telralix.game.data.Player;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager 
{
    /**
     * Created lazily by instance() and shared by every caller.
     */
    private static FacebookManager mInstance   		        = null;

    public static final String APP_ID                       = "YOUR_FACEBOOK_APP_ID";
    private final String TAG                                = "FacebookManager";
    /**
     * Permissions requested by the authorize dialog in loginFacebook.
     */
    private final String[] permissions                      = { "offline_access", "publish_stream", "user_photos", "publish_checkins" };
    
    public  TapDiamond mActivity;
    private Handler mHandler;
    private int mActivityCode;
    /**
     * Makes FbAPIsAuthListener notify native code and request the profile only once per login;
     * loginFacebook and logout reset it.
     */
    private boolean mIsAuthSuccess  				        = false;
    private int mFriendCount 						        = 0;
    /**
     * Players keyed by UID, holding app-using friends from FriendsRequestListener and the current
     * user from UserRequestListener; a second put with the same UID replaces the earlier Player.
     */
    private Hashtable<String, Player> mAppFriends  	        = new Hashtable<String, Player>();
    private final String BASE_GRAPH_URL                     = "https://graph.facebook.com";

    public static FacebookManager instance()
    {
        if (mInstance == null)
        {
            mInstance = new FacebookManager();
        }
        return mInstance;
    }

    public Hashtable<String, Player> getAppFriends()
    {
    	return mAppFriends;
    }
    
    /**
     * Looks up the entry stored by UserRequestListener under Utility.userUID; returns null when no
     * entry exists for that key.
     */
    public Player getMe()
    {
    	return mAppFriends.get(Utility.userUID);
    }
    
    /**
     * Must be called on a thread with a Looper, because the Handler created here runs the login
     * and logout work posted later.
     */
    public void init(TapDiamond activity, int activityCode)
    {
        mActivity = activity;
        mActivityCode = activityCode;
        mHandler  = new Handler();
        
        Utility.mFacebook = new Facebook(APP_ID);
        Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);
        SessionStore.restore(Utility.mFacebook, mActivity);
        SessionEvents.addAuthListener(new FbAPIsAuthListener());
        SessionEvents.addLogoutListener(new FbAPIsLogoutListener());
    }

    /**
     * The flag is cleared before posting, so the next onAuthSucceed counts as the first one for
     * this login.
     */
    public void loginFacebook()
    {
    	mIsAuthSuccess = false;
        mHandler.post(new Runnable()
        {
            public void run() 
            {
                if (!Utility.mFacebook.isSessionValid())
                    Utility.mFacebook.authorize(mActivity, permissions, -1, new LoginDialogListener());
                else
                    requestUserData();
            }
        });
    }

    /**
     * Config flags are cleared and saved at once, while the SDK logout runs later on the handler's
     * thread; if logout throws, the exception is printed and onLogoutFinish still fires.
     */
    public void logout()
    {
    	mIsAuthSuccess = false;
        GameConfig.instance().setIsOnline(false);
        GameConfig.instance().setIsSnsGame(false);
        GameController.saveConfig();
        mHandler.post(new Runnable() 
        {
            public void run() 
            {
                SessionEvents.onLogoutBegin();
                try 
                {
					Utility.mFacebook.logout(mActivity);
				} 
                catch (MalformedURLException e) 
				{
					e.printStackTrace();
				} 
                catch (IOException e) 
				{
					e.printStackTrace();
				}
                SessionEvents.onLogoutFinish();
            }
        });
    }
    
    public void getFriends() 
    {
        // Selects friends who also use the app, ordered by name, through the "fql.query" REST
        // method; the graph path is therefore null.
        String fql = "select uid, name, pic_square from user where uid in " + "(select uid2 from friend where uid1=me()) and is_app_user=1 order by name";
        Bundle params = new Bundle();
        params.putString("method", "fql.query");
        params.putString("query", fql);
        
        Utility.mAsyncRunner.request(null, params, new FriendsRequestListener());
    }
    
    public void requestUserData() 
    {
        Bundle params = new Bundle();
        // Only name and picture are requested; UserRequestListener also reads "id" from the
        // response.
        params.putString("fields", "name, picture");

        Utility.mAsyncRunner.request("me", params, new UserRequestListener());
    }

    public void sendLife(String to)
    {
        Bundle params = new Bundle();
        params.putString("title", "Here is a life for you!");
        params.putString("message", "Here is a life for your! Can you send one back?");
        params.putString("to", to);
        
        // Builds the request's data JSON from challenge_path + "feed/sendlive.jpg" and the type
        // "sendlife"; AppRecvRequestListener reads this "type" field back when requests arrive.
        String data = String.format("{\"pic\":\"%s\", \"type\":\"sendlife\"}",  GameConfig.instance().getFlashVar().challenge_path + "feed/" + "sendlive.jpg");
        params.putString("data", data);
        Utility.mFacebook.dialog(mActivity, "apprequests", params, new AppSendRequestsListener());
    }
    
    public void inviteFriend()
    {
        Bundle params = new Bundle();
        params.putString("message", "Invite you play Tap Diamond");
        Utility.mFacebook.dialog(mActivity, "apprequests", params, new AppSendRequestsListener());
    }
    
    public void recvRequest()
    {
        // Lists app requests sent to the current user for APP_ID, which is joined into the query
        // text.
        String fql = "SELECT request_id, sender_uid, message, data, created_time FROM apprequest WHERE recipient_uid = me() AND app_id =" + APP_ID;
        Bundle params = new Bundle();
        params.putString("method", "fql.query");
        params.putString("query", fql);

        Utility.mAsyncRunner.request(null, params, new AppRecvRequestListener());
    }
    
    public void deleteRequest(String requestid)
    {
        Bundle params = new Bundle();

        // Issues an HTTP DELETE on the request ID as a graph path; the result is only logged by
        // FqlRequestListener.
        Utility.mAsyncRunner.request(requestid, params, "DELETE", new FqlRequestListener(), null);
    }
    
    public class FbAPIsAuthListener implements SessionEvents.AuthListener 
    {
        /**
         * Only the first success after a reset queues the native callback and the profile request;
         * every call marks the game as SNS and saves the config.
         */
        public void onAuthSucceed() 
        {
        	if (!mIsAuthSuccess)
        	{
        		mIsAuthSuccess = true;
        		GameConfig.instance().setIsSnsGame(true);
        		
        		mActivity.queueNativeEvent(new Runnable() 
        		{
        			public void run()
        			{
        				nativeOnFacebookAuth(true);
        			}
        		});
        		
        		requestUserData();
        	}
            GameConfig.instance().setIsSnsGame(true);
            GameController.saveConfig();
        }

        /**
         * Clears the SNS flag and tells native code the login failed.
         */
        public void onAuthFail(String error) 
        {
            Log.d(TAG, "Login Failed: " + error);
            GameConfig.instance().setIsSnsGame(false);
            mActivity.queueNativeEvent(new Runnable() 
    		{
    			public void run()
    			{
    				nativeOnFacebookAuth(false);
    			}
    		});
        }
    }
    
    public class FbAPIsLogoutListener implements SessionEvents.LogoutListener 
    {
        public void onLogoutBegin() 
        {
            Log.d(TAG, "Logging out...");
        }

        /**
         * Clearing the stored session means the next init has no saved session to restore.
         */
        public void onLogoutFinish()
        {
            Log.d(TAG, "You have logged out! ");
            SessionStore.clear(mActivity);
        }
    }

    private final class LoginDialogListener implements Facebook.DialogListener 
    {
        public void onComplete(Bundle values) 
        {
            // The session is stored before SessionEvents fires, so listeners reacting to the login
            // already find it saved.
            SessionStore.save(Utility.mFacebook, mActivity);
            SessionEvents.onLoginSuccess();
        }

        public void onFacebookError(FacebookError error) 
        {
            SessionEvents.onLoginError(error.getMessage());
        }

        public void onError(DialogError error) 
        {
            SessionEvents.onLoginError(error.getMessage());
        }

        /**
         * A cancelled dialog goes through the same login-error path as a real failure, with a
         * fixed message.
         */
        public void onCancel()
        {
            SessionEvents.onLoginError("Action Canceled");
        }
    }

    public class FriendsRequestListener extends BaseRequestListener 
    {
        public void onComplete(final String response, Object state) 
        {
            Log.d(TAG, "Friends: " + response);
            
            try 
            {
                // The response must be a JSON array; if an element lacks uid, name or pic_square,
                // the loop stops at that element, the catch below handles it, and the friends
                // added before it remain.
                JSONArray jsonArray = new JSONArray(response);
                mFriendCount = jsonArray.length();
                
                for(int i = 0; i < mFriendCount; i++) 
                {
                	Player player = new Player();
                    JSONObject jobj		= jsonArray.getJSONObject(i);
                    player.setUID(jobj.getString("uid"));
                    player.setName(jobj.getString("name"));
                    player.setPicUrl(jobj.getString("pic_square"));
                    
                    // The stored picture is the local cache path from Utility.getBitmapCachePath,
                    // not the raw pic_square URL.
                    String pic = Utility.getBitmapCachePath(player.getUID(), player.getPicUrl());
                    player.setPic(pic);
                    mAppFriends.put(player.getUID(), player);
                    
                    // Native code is told about each friend, and GameController.setup runs after
                    // the loop, only while the SNS flag is set.
                    if (GameConfig.instance().isSnsGame())
                    	mActivity.queueNativeEvent(new FriendRunnable(player.getUID(), player.getName(), player.getPic(), false));
                }
                
                if (GameConfig.instance().isSnsGame())
                	GameController.setup();
            } 
            catch (JSONException e) 
            {
                e.printStackTrace();
            }
        }

        public void onFacebookError(FacebookError error)
        {
            Log.d(TAG, "Facebook Error: " + error.getMessage());
        }
    }

    /**
     * Holds the friend's values from the moment it is built, so run() passes them to native code
     * unchanged whenever the event is processed.
     */
    public class FriendRunnable implements Runnable
    {
    	private String mUid;
    	private String mName;
    	private String mPic;
    	private boolean mIsme;
    	
    	public FriendRunnable(String uid, String name, String pic, boolean isme)
    	{
    		mUid = uid;
    		mName = name;
    		mPic = pic;
    		mIsme = isme;
    	}
    	 
    	public void run()
    	{
    		nativeOnFacebookFriend(mUid, mName, mPic, mIsme);
    	}
    }
    
    public class FqlRequestListener extends BaseRequestListener
    {
        public void onComplete(final String response, Object state) 
        {
            Log.d(TAG, "Facebook del ok"); 
        }
        
        public void onFacebookError(FacebookError error)
        {
            Log.d(TAG, "Facebook del request error:" + error.getLocalizedMessage());
        }
    }
    
    public class AppRecvRequestListener extends BaseRequestListener 
    {
    	public void onComplete(final String response, Object state) 
        {
            try 
            {
                // An element with bad fields or bad data JSON is skipped by the inner catch, and
                // the remaining elements are still handled.
                JSONArray json = new JSONArray(response);
                
                for(int i = 0; i < json.length(); i++) 
                {
                    try
                    {
                        JSONObject obj = json.getJSONObject(i);
                        final String requestid = obj.getString("request_id");
                        final String uid = obj.getString("sender_uid");
                        String datastr = obj.getString("data");
                        JSONObject data = new JSONObject(datastr);
                        String type = data.getString("type");
                        int rtype = 0;
                        
                        // A data type of "askforlives" maps to 1, and any other type maps to 0.
                        if (type.equals("askforlives"))
                        	rtype = 1;
                        final int requestType = rtype;
                        if (GameConfig.instance().isSnsGame())
                        	mActivity.queueNativeEvent(new Runnable() 
                        	{
                        		public void run()
                        		{
                        			nativeOnFacebookRequest(requestid, uid, requestType);
                        		}
                        	});
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (JSONException e)
            {
            	// Runs when the response is not an array; it parses the response as an object, and
            	// if that also fails the exception is printed.
            	try 
                {
                    new JSONObject(response);
            	} 
            	catch (JSONException ex) 
                {
                	ex.printStackTrace();
                }
            }
        }

        public void onFacebookError(FacebookError error)
        {
            Log.d(TAG, "Facebook error:" + error.getLocalizedMessage());
        }
    }
    
    /**
     * Dialog results are ignored; all three callbacks do nothing.
     */
    public class AppSendRequestsListener extends BaseDialogListener 
    {
        public void onComplete(Bundle values) 
        {
        }

        public void onFacebookError(FacebookError e) {}
        
        public void onCancel() {}
    }
    
    public class UserRequestListener extends BaseRequestListener 
    {
        public void onComplete(final String response, Object state) 
        {   
            try 
            {
                JSONObject jsonObject = new JSONObject(response);

                final String picURL = jsonObject.getString("picture");
                final String name	= jsonObject.getString("name");
                // Sets the global Utility.userUID that getMe uses as its key, before the Player is
                // stored under it.
                Utility.userUID 	= jsonObject.getString("id");
                
                String pic = Utility.getBitmapCachePath(Utility.userUID, picURL);
                
                Player me = new Player();
                me.setUID(Utility.userUID);
                me.setName(name);
                me.setIsMe(true);
                me.setPic(pic);
                mAppFriends.put(Utility.userUID, me);
                // The server gets the raw picture URL, while native code gets the cached path.
                GameController.sendInitData(Utility.userUID, name, picURL);
                mActivity.queueNativeEvent(new FriendRunnable(me.getUID(), me.getName(), me.getPic(), true));
            }
            catch (JSONException e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Native callbacks; the ones used above are queued through mActivity.queueNativeEvent rather
     * than called directly.
     */
    private static native void nativeOnFacebookAuth(boolean isSucceeded);
    private static native void nativeOnFacebookFriend(String uid, String name, String pic, boolean isMe);
    private static native void nativeOnFacebookFriendPic(String uid, String pic);
    private static native void nativeOnFacebookRequest(String requestId, String uid, int type);
}
