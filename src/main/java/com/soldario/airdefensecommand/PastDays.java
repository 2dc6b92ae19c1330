/*
 * Record of one finished day: its number, the level's tallies, reload clicks, aim traversal, night
 * flag and elapsed time.
 */
package com.soldario.airdefensecommand;

class PastDays {

	int dayNumber;
	
	int debriefingType;
	int targetsShotDown;
	int damageDealt;
	int deathTally;
	int bailOutTally;
	int airCrewTally;
	int gotThroughTally;
	int totalTargets;
	int conditionTotal;
		
	int reloadClicks;
	float totalLevelAimTraversal;
	
	boolean night;
	
	float totalTimeElapsed;
	
}
