/*
 * Plain values of a SmokeDamage, without its animation.
 */
package com.soldario.airdefensecommand;

class SmokeDamageStates {

	int smokeType;
	
	float scale;

	float x;
	float y;
	float rotation;
	float rotationPerSecond;
	float age;
	
}
