/*
 * Holds player and game state as public fields, with no logic; GameConfig owns one instance and
 * FacebookManager reads challenge_path from it.
 */
package com.telralix.game;

public final class FlashVar
{
	public String calendarWeek;
	public int gamesCount;
	public int allTimeHighScore;
	public int weekHighScore;
	
	public boolean weekReset;
	public boolean isNew;
	public String token;
	public String secret;
	public String secretTotal;
	public int level;
	public int xp;
	public int goldTotal;
	public int energy_per_round;
	public int energy_new;
	public int max_energy;
	public String rest;
	public int earn_energy_interval;
	public boolean unlocked_big_bang;
	public String energy_updated;
	public int remainingTime;
	public String userid;
	public String challenge_path;
	
	public FlashVar()
	{
		
	}
};
