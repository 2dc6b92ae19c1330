package com.soldario.airdefensecommand;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

/**
 * Describes one patch of fire or smoke: where it sits, how big it is, how it spins and how old it
 * is. The constructor maps any requested type onto one of two animation names.
 */
public class SmokeDamage {

	static final int FIRE1 = 0;
	static final int SMOKE1 = 2;
	
	int smokeType;
	
	float duration = 3f;
	Animation<TextureRegion> animation;
	/**
	 * Indexed by type constant, so only slots 0 and 2 are filled.
	 */
	String[] animationName = new String[4];
	
	float scale;
	static final float spriteRadius = 40f;
	
	float rotation;
	float rotationPerSecond;

	float x;
	float y;
	
	float age;
	
	public SmokeDamage(float newx, float newy, int newSmokeType, float newScale){
		
		animationName[FIRE1] = "damage_fire1";
		animationName[SMOKE1] = "damage_smoke1";
		
		x = newx;
		y = newy;
		age = 0f;
		// Only 0 selects fire; any other type falls back to smoke.
		smokeType = SMOKE1;
		if (newSmokeType==0) {smokeType=FIRE1;}
		
		rotation = MathUtils.random(0,360);
		// A whole-number spin rate from -20 to 20 inclusive.
		rotationPerSecond = MathUtils.random(-20,20);
		
		scale = newScale;
		
		
	}
}
