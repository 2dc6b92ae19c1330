/*
 * Models one enemy bomber. The constructor resolves the plane type (picking one at random for
 * RANDOM), then fills in that type's sprite name, size, hit points, crew, bomb load and a
 * randomized cruising speed. The other fields are plain package-level state that the rest of the
 * game reads and updates, and AirTargetStates mirrors a subset of them for saving to JSON.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

/** A class representing an airplane target. Planes are sprites and have a rectangle for intersections and a bomb release position.
*/
public class AirTarget
{
	// Planetypes
	public final static int RANDOM = 0;
	public final static int HE111 = 1;
	public final static int B17 = 2;
	public final static int BLENHEIM = 3;
	public final static int STUKA = 4;
	public final static int BETTY = 5;
	// How many smokes per second
	public final static float SMOKES_PER_SECOND = 24f;
	// Numerical constants
	public final static float basePlaneSize = 40f;
	/**
	 * 16f*2 is evaluated before the division, giving 32/3, about 10.67.
	 */
	public final static float collisionDistance = 16f*2/3;
	public final static float smallBombTimer = 0.15f;
	public final static float largeBombTimer = 0.2f;
	public final static float bailOutIconDuration = 2.5f;
	public final static float bailOutIconFade = 0.1f;
	public final static float bailOutIconWidth = 0.06f;
	public final static float bailOutIconHeight = 0.06f;
	public final static float deathIconDuration = 2.5f;
	public final static float deathIconFade = 0.1f;
	public final static float deathIconWidth = 0.06f;
	public final static float deathIconHeight = 0.06f;
	public final static float flameTreshold = 0.20f;
	public final static float smokeTreshold = 0.80f;
	public final static float bailoutTreshold = 0f;
	public final static String bailOutIconSpriteName = "bailouticon";
	public final static String deathIconSpriteName = "deathicon";

	// Plane properties
	float scale = 1f, currentSpeed, smokeThickness;
	Rectangle rectangle;
	Rectangle collisionRectangle;
	String spriteName;
	int bombType = Bomb.BOMB_SMALL;
	int crew = 1;
	int bombsDropped = 0, bombsTotal = 2;
	int condition, initialcondition, targetType;
	public int fliesWhere = FLIES_RIGHT;
	float centerX, centerY, bombReleasePosition, bombReleaseTimer;
	/**
	 * The constructor always overwrites this 24f initializer with basePlaneSize*0.7 = 28.
	 */
	float baseSpeed = 24f;
	float spriteX, spriteY;
	float[] dimensions = new float[2];
	/**
	 * Shared default for the types that don't set their own; only B17 (-0.66) and STUKA (-0.95)
	 * override it in the constructor.
	 */
	public float deathTreshold = -0.75f;
	public static final int FLIES_RIGHT = 0;
	public static final int FLIES_LEFT = 1;
	float maxSpeed, minSpeed;
	float relativeCenterX = 0.6f;
	float relativeCenterY = 0.25f;
	Sprite sprite;
	/**
	 * 88*5 = 440 and 152*5 = 760 bound the altitude range.
	 */
	float minHeight = 88f*5; // minimum altitude
	float maxHeight = 152f*5; // maximum altitude
	float smokeCounter = 0f;
	float currentAngle = 0f;
	float crashLoseY = 8f;
	boolean outOfDepth = false;
	boolean remove = false;
	boolean isShotDown = false;
	boolean hasCollided = false;
	Color dayColor = new Color(1f, 1f, 1f, 1f);
	Color nightColor = new Color(0f, 0f, 0f, 1f);

	//the following are used for internal explosions
	boolean internalExplosion = false;
	float internalExplosionAge = 0f;
	float internalExplosionDuration = 1.5f;
	Animation<TextureRegion> explosionAnimation;
	String explosionAnimationName = "internalexplosion";
	float explosionRotation = 0f; // for applying decorative random rotation to internal explosion sprites
	float explosionRotation2 = 0f; // see above, applied to the child of the internal explosion group
	/**
	 * 0.2/5 = 0.04.
	 */
	float internalExplosionSpriteRadius = 0.2f/5f;

	// Icons for crew bailing out or dying
	float bailOutIconAge = 0f;
	Sprite bailOutIconSprite;
	boolean bailOutIcon = false;
	float deathIconAge = 0f;
	Sprite deathIconSprite;
	boolean deathIcon = false;

	public AirTarget(int _target_type, int _flies_where, float _bomb_release_position)
	{
		// Every type's speed range is a multiple of this value. For example, a HE111 flying right
		// gets minSpeed 28*5 = 140 and maxSpeed 28*7 = 196.
		baseSpeed = basePlaneSize * 0.7f;
		int _targetType = _target_type;
		if (_flies_where == FLIES_LEFT)
		{
			fliesWhere = FLIES_LEFT;
			// The sign flips before the type blocks, so minSpeed and maxSpeed become negative as
			// well. A HE111 flying left gets -140 and -196.
			baseSpeed *= -1f; // negative speed when flying left
		}

		// MathUtils.random(int, int) includes both ends, so all five plane types from 1 to 5 can
		// be chosen.
		if (_target_type == RANDOM) _targetType = MathUtils.random(HE111,BETTY);
		bombReleasePosition = _bomb_release_position;
		targetType = _targetType; // may be different to _target_type if it was random in the first case
		
		// In every type block, condition and initialcondition start at the same hit-point value.
		if (targetType == HE111)
		{
			spriteName = "he111";
			dimensions[0] = 1.64f; dimensions[1] = 0.47f;
			condition = 45; initialcondition = 45;
			maxSpeed = baseSpeed * 7f; minSpeed = baseSpeed * 5f;
			relativeCenterX = 0.7f; relativeCenterY = 0.33f;
			currentSpeed = randomizeSpeed(minSpeed,maxSpeed);
			crew = 5; bombsTotal = 6;
		}
		if (targetType == BLENHEIM)
		{
			spriteName = "blenheim";
			dimensions[0] = 1.29f; dimensions[1] = 0.39f;
			condition = 35; initialcondition = 35;
			maxSpeed = baseSpeed * 6f; minSpeed = baseSpeed * 4f;
			relativeCenterX = 0.7f; relativeCenterY = 0.36f;
			currentSpeed = randomizeSpeed(minSpeed,maxSpeed);
			crew = 3; bombsTotal = 4;
		}
		if (targetType == BETTY)
		{
			spriteName = "betty";
			dimensions[0] = 2.0f; dimensions[1] = 0.49f;
			condition = 55; initialcondition = 55;
			maxSpeed = baseSpeed * 7f; minSpeed = baseSpeed * 5f;
			relativeCenterX = 0.7f; relativeCenterY = 0.33f;
			currentSpeed = randomizeSpeed(minSpeed,maxSpeed);
			crew = 7; bombType = Bomb.BOMB_LARGE; bombsTotal = 4;
		}
		if (targetType == B17)
		{
			spriteName = "b17";
			dimensions[0] = 2.26f; dimensions[1] = 0.67f;
			condition = 60; initialcondition = 60;
			maxSpeed = baseSpeed * 7f; minSpeed = baseSpeed * 4f;
			relativeCenterX = 0.7f; relativeCenterY = 0.30f;
			currentSpeed = randomizeSpeed(minSpeed,maxSpeed);
			crew = 9; deathTreshold = -0.66f; bombType = Bomb.BOMB_LARGE; bombsTotal = 6;
		}
		if (targetType == STUKA)
		{
			spriteName = "stuka";
			dimensions[0] = 1.10f; dimensions[1] = 0.43f;
			condition = 30; initialcondition = 30;
			maxSpeed = baseSpeed * 6f; minSpeed = baseSpeed * 4f;
			relativeCenterY = 0.55f; relativeCenterX = 0.65f;
			currentSpeed = randomizeSpeed(minSpeed,maxSpeed);
			crew = 2; deathTreshold = -0.95f;
		}
		// The smoke width scales with plane length: dimensions[0]*8, e.g. 1.64 gives 13.12 for a
		// HE111 and 2.26 gives 18.08 for a B17.
		smokeThickness = dimensions[0] * 800f * 0.01f;
		rectangle = new Rectangle();
		collisionRectangle = new Rectangle();
	}

	/** Returns a random speed value from the low - high range */
	public float randomizeSpeed(float low, float high)
	{
		// Math.random() lies in [0, 1), so the result runs from low up to, but not reaching, high.
		// This also works when both are negative: low -140 and high -196 give a value in (-196,
		// -140].
		return (float) (low + (Math.random() * (high - low)));
	}
}
