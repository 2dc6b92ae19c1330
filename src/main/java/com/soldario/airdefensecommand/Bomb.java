/*
 * Represents one falling bomb. The constructor sets the sprite name, size and blast power by bomb
 * type and records the starting speed, angle and position. The physics constants are static and
 * shared by every bomb.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;

public class Bomb
{
	public final static float drag = 0.95f;
	public final static float rotation = 6f;
	public final static float loseYRate = 40f;
	public final static float maxLoseY = 120.00001f;
	/**
	 * 8*15 = 120, twice the small bomb's 4*15 = 60.
	 */
	public final static int largeBombBlastPower = 8*15; // how much powder content large bomb has
	public final static int smallBombBlastPower = 4*15; // how much powder content small bomb has
	public final static String smallBombSpriteName = "smallbomb";
	public final static String largeBombSpriteName = "largebomb";
	public final static int BOMB_SMALL = 0;
	public final static int BOMB_LARGE = 1;
	public final static float[] largeBombDimensions = { 13.333333f, 3.9215686f };
	public final static float[] smallBombDimensions = { 13.333333f, 2.6666667f };

	int blastPower;
	int bombType;
	float currentSpeed, initialSpeed, currentAngle, initialAngle;
	float posX, posY, loseY;
	float dimensions [] = new float [2];

	boolean remove = false;

	Sprite sprite;
	Rectangle rectangle;
	String spriteName = smallBombSpriteName;

	public Bomb(float initial_speed, float initial_angle, int bomb_type, float pos_x, float pos_y)
	{
		bombType = bomb_type;
		
		blastPower = smallBombBlastPower;
		// Small values are the default, so any bomb_type other than BOMB_LARGE gets small stats.
		// dimensions points at the static array itself rather than a copy, so writing into it
		// would change the size of every bomb of that type.
		dimensions = smallBombDimensions;

		if (bombType == BOMB_LARGE) 
		{
			spriteName = largeBombSpriteName;
			dimensions = largeBombDimensions;
			blastPower = largeBombBlastPower;
		}
		currentSpeed = initial_speed; initialSpeed = initial_speed;
		currentAngle = initial_angle; initialAngle = initial_angle;
		rectangle = new Rectangle();
		
		posX = pos_x; posY = pos_y;
	}
}
