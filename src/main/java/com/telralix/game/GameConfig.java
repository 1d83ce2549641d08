/*
 * Stores the shared session flags, player stats and the FlashVar in one lazily created object,
 * with getters and setters that do no checks. FacebookManager sets the SNS and online flags here,
 * and saves them through GameController.
 */
package com.telralix.game;

public final class GameConfig
{
	private static GameConfig mInstance 	= null;
	private boolean mIsSnsGame 		   		= false;
	private boolean mIsOnline				= false;
	private int		mDeltaGold;
	private int 	mGold;
	private int		mXP;
	private int 	mLevel;
	/**
	 * Created once with this object, and getFlashVar returns the same instance, so callers change
	 * its fields in place.
	 */
	private FlashVar mFlashVar 				= new FlashVar();
	private String  mFacebookUID;
    public static final String ServerUri    = "http://game-server.example/";
	
    /**
     * Creates the object on first call and returns that same object afterwards.
     */
    public static GameConfig instance()
    {
    	if (mInstance == null)
    		mInstance = new GameConfig();
    	
    	return mInstance;
    }
    
    /**
     * The private constructor means instance() is the only way to get a GameConfig.
     */
    private GameConfig()
    {
    	
    }
    
    public boolean isSnsGame() 
    {
        return mIsSnsGame;
    }

    public void setIsSnsGame(boolean mIsSnsGame) 
    {
        this.mIsSnsGame = mIsSnsGame;
    }
    
    public boolean isOnline() 
    {
        return mIsOnline;
    }

    public void setIsOnline(boolean mIsOnline) 
    {
        this.mIsOnline = mIsOnline;
    }
    
    public FlashVar getFlashVar()
    {
    	return mFlashVar;
    }
    
    public String getFacebookUID()
	{
		return mFacebookUID;
	}

	public void setFacebookUID(String mFacebookUID)
	{
		this.mFacebookUID = mFacebookUID;
	}
	
	public int getGold()
	{
		return mGold;
	}
	
	public void setGold(int value)
	{
		mGold = value;
	}
	
	public int getLevel()
	{
		return mLevel;
	}
	
	public void setLevel(int value)
	{
		mLevel = value;
	}
	
	public int getDeltaGold()
	{
		return mDeltaGold;
	}
	
	public void setDeltaGold(int value)
	{
		mDeltaGold = value;
	}
	
	public int getXP()
	{
		return mXP;
	}
	
	public void setXP(int value)
	{
		mXP = value;
	}
};
