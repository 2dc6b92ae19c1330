/*
 * Plain copy of a Shell's values; nothing is initialized, so dimensions starts null.
 */
package com.soldario.airdefensecommand;

class ShellStates {

	float initialSpeed;
	float initialAngle;
	float blastRadius;
	int blastPower;
	String spriteName;
	float[] dimensions;
	float posX;
	float posY;
	
	float centerlineProximityThisFrame;
	float centerlineProximityEver;
	float closestProximityThisFrame;
	float closestProximityEver;
	boolean remove;
	
}
