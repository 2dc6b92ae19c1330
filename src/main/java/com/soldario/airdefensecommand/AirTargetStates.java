package com.soldario.airdefensecommand;

/** Class AirTargetStates holds the values of an AirTarget object that are needed to save it as JSON */
class AirTargetStates
{
	/**
	 * Field names and types match those in AirTarget. Sprites, rectangles and animations have no
	 * counterpart here.
	 */
	boolean outOfDepth;
	boolean remove;
	boolean isShotDown;
	boolean hasCollided;
	boolean internalExplosion;
	boolean bailOutIcon;
	boolean deathIcon;

	float bombReleaseTimer;
	float spriteX;
	float spriteY;
	float bombReleasePosition;
	float[] dimensions;
	float currentSpeed;
	float currentAngle;
	float smokeThickness;
	float smokeCounter;
	float scale;
	float internalExplosionAge;
	float bailOutIconAge;
	float deathIconAge;

	int fliesWhere;
	int condition;
	int targetType;
	int bombsDropped;
}
