/*
 * Plain environment settings with defaults for a new level.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.math.MathUtils;

class EnvironmentState {
	boolean night = false;
	float  groundLevel = 0.1f;
	/**
	 * Wind is drawn between -0.1 and 0.1 at creation, and because initializers run in order,
	 * cloudFrequency can use it: wind -0.05 gives 1/60 + 0.1, about 0.117.
	 */
	float windSpeed = MathUtils.random(-0.1f, 0.1f);
	float cloudFrequency = 1f/60f + Math.abs(windSpeed*2f);
	int maxClouds = 4;
	int minClouds = 2;
	int numInitialClouds;
	String moonSpriteName = "moon16";
	
	public EnvironmentState(){
		
	}
}
