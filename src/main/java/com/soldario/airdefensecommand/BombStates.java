package com.soldario.airdefensecommand;

import com.badlogic.gdx.graphics.g2d.Sprite;

/** Class BombStates holds the values of a Bomb object that are needed to save it as JSON */
class BombStates
{
	boolean remove;
	float currentSpeed;
	float currentAngle;
	float posX;
	float posY;
	/**
	 * Stored per instance, whereas Bomb.drag is a single static constant.
	 */
	float drag;
	float loseY;
	int bombType;
	Sprite sprite;
}
