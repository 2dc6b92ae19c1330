/*
 * Collects everything about one level: tallies of crews, deaths, bail-outs and hits, timing and
 * duration, briefing and report texts, and arrays of saved states for guns, shells, targets,
 * smoke, clouds and bombs plus the environment.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.utils.Array;

public class LevelState {

	public int airCrewTally=0;
	public int deathTally=0;
	public int bailOutTally=0;
	
	public int gotThroughTally=0;
	public int totalTargets=0;
	public int targetsShotDown=0;
	public int damageDealt=0;
	public int conditionTotal=0;
	public int fliesOnly=3;
	public int gameVersion = 0;
	
	
	public float targetFrequency = 3.3f;
	public float totalTimeElapsed=0;
	public float levelDuration=75;
	
	public int debriefingType;
	public String briefingText="";
	public String AARtext="";
	
	public float totalLevelAimTraversal = 0;
	
	public int reloadClicks=0;
	
	public boolean missionStarted = false;
	
	public boolean processedResolve=false;

	/**
	 * Every array starts empty.
	 */
	Array<FlakStates> flakStates = new Array<FlakStates>();
	Array<ShellStates> shellStates = new Array<ShellStates>();
	Array<AirTargetStates> airTargetStates = new Array<AirTargetStates>();
	Array<SmokeDamageStates> smokeDamageStates = new Array<SmokeDamageStates>();
	Array<CloudStates> cloudStates = new Array<CloudStates>();
	Array<BombStates> bombStates = new Array<BombStates>();
	/**
	 * Built eagerly, so each new LevelState draws a fresh random wind.
	 */
	EnvironmentState environmentState = new EnvironmentState();

	
		
	

	
	public LevelState(){
				
		
	}
}
