/*
 * Stores one player's id, weekly and all-time high scores, level, medal counts by type, picture
 * fields, name, rank and a current-user flag. Each field is read and written through plain getters
 * and setters with no validation.
 */
package com.telralix.game.data;

public class Player {
	private String mUID;
	private int mWeekHighscore;
	private int mAlltimeHighscore;
	private int mLevel;
	/**
	 * Fixed at three counters, so valid medal types are 0 to 2; each starts at 0.
	 */
	private int[] mMedal = new int[3];
	private String mPic;
	private String mName;
	private String mPicUrl;
	private int mRank;
	private boolean mIsMe;

	public String getUID() {
		return mUID;
	}
	
	public void setUID(String uid) {
		mUID = uid;
	}

	public int getWeekHighscore() {
		return mWeekHighscore;
	}

	public void setWeekHighscore(int weekHighscore) {
		mWeekHighscore = weekHighscore;
	}

	public int getAlltimeHighscore() {
		return mAlltimeHighscore;
	}

	public void setAlltimeHighscore(int alltimeHighscore) {
		mAlltimeHighscore = alltimeHighscore;
	}

	public int getLevel() {
		return mLevel;
	}

	public void setLevel(int level) {
		mLevel = level;
	}

	/**
	 * A type outside 0..2 throws ArrayIndexOutOfBoundsException rather than growing the array,
	 * e.g. setMedal(3, 1).
	 */
	public void setMedal(int type, int amount) {
		mMedal[type] = amount;
	}

	public int getMedal(int type) {
		return mMedal[type];
	}

	public String getPic() {
		return mPic;
	}

	public void setPic(String pic) {
		mPic = pic;
	}
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}
	
	public String getPicUrl() {
		return mPicUrl;
	}

	public void setPicUrl(String picUrl) {
		mPicUrl = picUrl;
	}

	public int getRank() {
		return mRank;
	}
	
	public void setRank(int rank) {
		mRank = rank;
	}
	
	public boolean isMe() {
		return mIsMe;
	}
	
	public void setIsMe(boolean isme) {
		mIsMe = isme;
	}
}
