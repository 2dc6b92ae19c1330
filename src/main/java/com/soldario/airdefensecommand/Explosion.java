/*
 * Describes one blast: where it is centred, how far and how hard it hits, how its sprite and glow
 * are sized, and which animation plays for how long. Ground blasts use a different animation, a
 * shorter duration and a larger glow.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class Explosion {

	float duration = 30f;
	Animation<TextureRegion> animation;
	String animationName = "flakexplosion";
	
	Sprite glowSprite;
	float glowAlpha;

	boolean processed = false;

	boolean groundExplosion = false;
	
	float explosionSpriteRadius = 0.1f;
	
	float blastRadius;
	int blastPower;
	float glowRadius;

	float age;
	float rotation;
	float rotation2;
	
	float centerX;
	float centerY;
	
	public Explosion(float newx, float newy, float newBlastRadius, int newBlastPower, boolean isGroundExplosion){
		
		blastRadius = newBlastRadius;
		blastPower = newBlastPower;
		// Sprite size scales with power: a power of 75 gives about 0.083 and a power of 25 about
		// 0.028, with the glow twice that.
		explosionSpriteRadius = blastPower * 0.0011111111f;
		glowRadius = explosionSpriteRadius * 2f;
		age = 0f;
		// Both rotations are whole numbers from 0 to 360 inclusive.
		rotation = MathUtils.random(0, 360);
		rotation2 = MathUtils.random(0, 360);
		
		groundExplosion = isGroundExplosion;
		// Ground blasts switch animation, drop duration from 30 to 22 and widen the glow to four
		// times the sprite radius.
		if (groundExplosion){
			animationName = "groundexplosion";
			duration = 22f;
			glowRadius = explosionSpriteRadius * 4f;
		}
		
		centerX = newx;
		centerY = newy;
	}
}
