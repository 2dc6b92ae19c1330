/*
 * Groups the scene's sky, ground, city and moon sprites with their aspect ratios, the night flag,
 * and the wind and cloud-count settings. The constructor sets nothing, so sprites start null.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class Environment {
	
	boolean night = false;
	
	Sprite skySprite;
	float skySpriteAR;
	
	Sprite groundSprite;
	float groundSpriteAR;
	float groundLevel;

	Sprite cityBackSprite;
	float cityBackSpriteAR;
	
	Sprite cityFrontSprite;
	float cityFrontSpriteAR;

	Sprite moonSprite;
	String moonSpriteName;
	Sprite darkMoonSprite;
	
	float windSpeed;
	float cloudFrequency;
	int maxClouds;
	int minClouds;
	int numInitialClouds;
	
	public Environment(){
		
	}
	
}
