package com.soldario.airdefensecommand;

import com.badlogic.gdx.utils.Array;

/** Class CampaignState holds the campaign state and is meant to be saved into a file (as JSON) for saved campaign resume capability. */
public class CampaignState
{
	public int gameVersion = 0;
	/**
	 * Both sides start a campaign with a resolve of 100.
	 */
	public int theirResolve = 100;
	public int ourResolve = 100;
	boolean gameOver = false;
	int airCrewTallyTotal;
	int bailOutTallyTotal;
	int deathTallyTotal;
	int totalTargetsTotal;
	int targetsShotDownTotal;
	int conditionTotalTotal;
	int damageDealtTotal;
	/* Equipment upgrades */
	int trainedUpgrade = -1;
	int ackAckUpgrade = -1;
	int powerfulUpgrade = -1;
	int finalUpgrade = -1;
	/* Last equipment, planetype and formationtype numbers */
	int strikes = 0;
	int lastp1 = -1;
	int lastp2 = -1;
	int lastp3 = -3;
	int lasta1 = -1;
	int lasta2 = -1;
	int lasts1 = -1;
	int lasts2 = -1;
	int lastwp = -1;
	int lastt1 = -1;
	int lastt2 = -1;
	int lastlastt1 = -1;
	int lastlastt2 = -1;
	/* Advice status for 1) target too small 2) aiming 3) reloading */
	boolean smallTargetsAdvice = false;
	boolean aimingAdvice = false;
	boolean reloadingAdvice = false;
	/* Player equipment */
	Array<OwnedFlaks> ownedFlaks = new Array<OwnedFlaks>();

	/* Container for storing PastDays status */
	Array<PastDays> pastDays = new Array<PastDays>();
	
	/** Constructor for new CampaignState. Adds basic equipment */
	public CampaignState()
	{
		// Every new campaign starts with exactly one ownedFlaks entry.
		ownedFlaks.add(new OwnedFlaks(Flak.SHOOTS_LEFT,Flak.BASIC_CANNON));
	}

	/** Recounts tallies by adding up pastDays entries
	*/
	public void updateTallies()
	{
		// Count up tallies
		airCrewTallyTotal = 0;
		// Each total is reset before summing, so repeated calls never double count.
		deathTallyTotal = 0;
		bailOutTallyTotal = 0;
		totalTargetsTotal = 0;
		targetsShotDownTotal = 0;
		conditionTotalTotal = 0;
		damageDealtTotal = 0;
		// Sums the pastDays of ADCgame.currentCampaignState, not this object's own list. That
		// field must be set, and on any other instance the totals still come from the global
		// state.
		for (PastDays onePastDay : ADCgame.currentCampaignState.pastDays)
		{
			airCrewTallyTotal += onePastDay.airCrewTally;
			deathTallyTotal += onePastDay.deathTally;
			bailOutTallyTotal += onePastDay.bailOutTally;
			totalTargetsTotal += onePastDay.totalTargets;
			targetsShotDownTotal += onePastDay.targetsShotDown;
			conditionTotalTotal += onePastDay.conditionTotal;
			damageDealtTotal += onePastDay.damageDealt;
		}
	}
}
