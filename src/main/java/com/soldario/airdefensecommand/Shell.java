/*
 * Describes one fired shell: its starting position, speed and angle, its blast strength and
 * radius, sprite name and size, a collision rectangle, and proximity measures with a removal flag.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;

public class Shell {
	Sprite sprite;

	float initialAngle;
	float initialSpeed;
	float blastRadius;
	int blastPower;
	Rectangle rectangle;
	/**
	 * Index 0 holds sprite width, index 1 sprite height.
	 */
	float[] dimensions = new float[2];
	float posX;
	float posY;
	
	/**
	 * Proximities start at 100000000, and since initializers run in order, each Ever field copies
	 * that same starting value.
	 */
	float centerlineProximityThisFrame = 100000000f;
	float centerlineProximityEver = centerlineProximityThisFrame;
	float closestProximityThisFrame = 100000000f;
	float closestProximityEver = closestProximityThisFrame;
	boolean remove = false;
	String spriteName;
	
	public Shell(float _initialSpeed, float _initialAngle, float _blastRadius, int _blastPower, String _spriteName, float _spriteWidth, float _spriteHeight, float _startx, float _starty){
		blastRadius = _blastRadius;
		blastPower = _blastPower;
		spriteName = _spriteName;
		initialSpeed = _initialSpeed;
		initialAngle = _initialAngle;
		
		dimensions[0] = _spriteWidth;
		dimensions[1] = _spriteHeight;
		// Starts as an all-zero libGDX Rectangle.
		rectangle = new Rectangle();
		
		posX = _startx;
		posY = _starty;
	}
	
}
