/*
 * Plain mutable record of a nickname, score, rank and self flag; the four-argument constructor
 * sets all four at once, while setters change any one later without checks.
 */
package com.telralix.game.data;

public class LocalPlayer {
	private String mNickname;
	private int mScore;
	private int mRank;
	private boolean mIsself;
	
	public LocalPlayer(String nickname, int score, int rank, boolean isself) {
		mNickname = nickname;
		mScore = score;
		mRank = rank;
		mIsself = isself;
	}
	
	/**
	 * Leaves nickname null, score and rank 0 and the flag false until setters run.
	 */
	public LocalPlayer() { }
	
	public String getNickname() {
		return mNickname;
	}
	
	public void setNickname(String nickname) {
		mNickname = nickname;
	}
	
	public int getScore() {
		return mScore;
	}
	
	public void setScore(int score) {
		mScore = score;
	}
	
	public int getRank() {
		return mRank;
	}
	
	public void setRank(int rank) {
		mRank = rank;
	}
	
	public boolean getIsself() {
		return mIsself;
	}
	
	public void setIsself(boolean isself) {
		mIsself = isself;
	}
}
