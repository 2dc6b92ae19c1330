/*
 * Bundles an identifier, game-over and switch flags, the reason the report was made, past days,
 * the current level and campaign figures, and lifetime session, campaign and level counts.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.utils.Array;


public class Report {

	String uuid;
	
	boolean gameOver=false; //changed to true if game over reached
	boolean deadMansSwitch = false; //changed to true if deadmansswitch turned on
	
	public static final int REASON_EXIT = 0;
	public static final int REASON_GAME_OVER = 1;
	public static final int REASON_RESTART = 2;
	/**
	 * Holds one of the REASON_ constants above.
	 */
	int reportReason;
		
	Array<PastDays> pastDays = new Array<PastDays>();
	
	int currentLevelTotalTargets;
	int currentLevelTargetsShotDown;
	int currentLevelTotalTimeElapsed;
	int currentCampaignStrikes;
	int currentCampaignOurResolve;
	int currentCampaignTheirResolve;
	int currentLevelDuration;

	int totalSessions;
	int totalCampaignsStarted;
	int totalLevelsCompleted;
	
	boolean clickedOnRate;
	
}
