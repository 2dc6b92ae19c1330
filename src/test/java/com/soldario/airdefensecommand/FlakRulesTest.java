/*
 * Checks how a Flak gun turns and fires inside a running level built from quietSky, driving it
 * with scene2d touch events on the aim arc and fire button, keyUp calls and a Gdx.input whose
 * isKeyPressed reads the held set. setAngle is where the gun is told to point and currentAngle
 * where it has turned so far. Gdx.input is global, so the backend's input is put back after each
 * test.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.IntSet;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** The guns: aiming by drag and by keys, and when they may fire. */
public class FlakRulesTest extends GameTestSupport {

	/**
	 * Captured at construction, before any test swaps Gdx.input.
	 */
	final Input backendInput = Gdx.input;
	final IntSet held = new IntSet();

	@After
	public void releaseKeys() {
		Gdx.input = backendInput;
	}

	/** Presses on the aim arc at one angle, drags round to another and lets go. */
	static void aim(Flak gun, float fromDegrees, float toDegrees) {
		// Points lie 200 from the arc's centre: 0 degrees is left of it, 90 straight above and 180
		// right of it.
		float c = gun.aimArcWidth / 2;
		touch(gun.aimArc, InputEvent.Type.touchDown, c - 200 * MathUtils.cosDeg(fromDegrees), c + 200 * MathUtils.sinDeg(fromDegrees));
		touch(gun.aimArc, InputEvent.Type.touchDragged, c - 200 * MathUtils.cosDeg(toDegrees), c + 200 * MathUtils.sinDeg(toDegrees));
		touch(gun.aimArc, InputEvent.Type.touchUp, c - 200 * MathUtils.cosDeg(toDegrees), c + 200 * MathUtils.sinDeg(toDegrees));
	}

	@Test
	public void draggingTurnsTheGunByTheDragAndClampsToTheNearerLimit() {
		Flak gun = level(quietSky(45, 0)).flaks.first();
		assertEquals(20, gun.minAngle, 0);
		assertEquals(100, gun.maxAngle, 0);
		// Starting at 45, the finger turns 20 degrees, so the gun goes to 65.
		aim(gun, 90, 110);
		assertEquals("relative to where the finger went down", 65, gun.setAngle, 0.1);
		// Turns 80 from 45 to 125, clamped to the upper limit.
		aim(gun, 90, 170);
		assertEquals(100, gun.setAngle, 0);
		// The turn is added to the current set angle, 100 here, not to where the gun started.
		aim(gun, 90, 0);
		assertEquals("10 is nearer 20 than 100", 20, gun.setAngle, 0);
		// Clamping compares the result's size with the limits, so a large negative angle goes to
		// the upper limit.
		aim(gun, 170, 100);
		aim(gun, 170, -20);
		assertEquals("-160: its size 160 is nearer 100 than 20", 100, gun.setAngle, 0);
		aim(gun, 90, 0);
		// Crossing 180 on the arc counts as a turn of 20, so 20 becomes 40.
		aim(gun, 170, 190);
		assertEquals("past 180 the angle keeps counting up", 40, gun.setAngle, 0.1);

		Flak right = level(quietSky(135, 0)).flaks.first();
		assertEquals(135, right.setAngle, 0);
		// A turn of 110 from 135 is clamped to this gun's upper limit of 160.
		aim(right, 90, 200);
		assertEquals(160, right.setAngle, 0);
	}

	@Test
	public void arrowKeysAimTheFirstGunAndADTheSecondWhileEachGunTurnsAtItsSpeed() {
		held.add(Keys.LEFT);
		held.add(Keys.D);
		GameLevel level = level(quietSky(45, 0, 135, 1));
		Gdx.input = new MockInput() {
			@Override
			public boolean isKeyPressed(int key) {
				return held.contains(key);
			}
		};
		// LEFT lowers the first gun's set angle and D raises the second's, by 3 degrees over three
		// frames.
		play(3 * FRAME);
		assertEquals(42, level.flaks.get(0).setAngle, 0);
		assertEquals(138, level.flaks.get(1).setAngle, 0);
		// currentAngle is still 42; one frame of 1/30 s turns it 12 toward the new set angle of
		// 90.
		level.flaks.get(0).setAngle = 90;
		play(FRAME);
		assertEquals("360 degrees a second", 42 + 12, level.flaks.get(0).currentAngle, 0.01);
	}

	@Test
	public void aGunFiresOnlyWhenLoadedAndCountsTheClicksOfAnEmptyGun() {
		// Saved before the level is built, which shows the fire button and stops a released arc
		// from firing.
		Gdx.app.getPreferences("Game Preferences").putBoolean("deadMansSwitchOn", false).flush();
		GameLevel level = level(quietSky(45, 0, 135, 1));
		Flak cannon = level.flaks.get(0), ackAck = level.flaks.get(1);
		assertTrue(cannon.fireButton.isVisible());
		aim(cannon, 90, 100);
		assertFalse("releasing the arc fires only with the dead man's switch", cannon.fireShell);

		// A press marks the shot, and the next frame launches one shell and starts the reload.
		touch(cannon.fireButton, InputEvent.Type.touchDown, 5, 5);
		play(FRAME);
		assertEquals(1, level.shells.size);
		assertTrue(cannon.blockFiring);
		// Fire button and UP key while reloading launch nothing and count one click on an empty
		// gun.
		touch(cannon.fireButton, InputEvent.Type.touchDown, 5, 5);
		level.keyUp(Keys.UP);
		play(FRAME);
		assertEquals(1, level.shells.size);
		assertEquals(1, level.reloadClicks);
		play(0.75f);
		assertFalse("reloaded", cannon.blockFiring);
		level.keyUp(Keys.UP);
		play(FRAME);
		assertEquals(2, level.shells.size);

		// W fires the second gun, whose salvo runs over the following second.
		level.keyUp(Keys.W);
		play(1);
		int salvo = 0;
		for (Shell shell : level.shells) if (shell.spriteName.equals("ackackshell1")) salvo++;
		assertEquals("the 40mm fires a salvo of six", 6, salvo);
		assertTrue(ackAck.blockFiring);

		// Switching the static on makes the next release of the arc fire.
		ADCgame.deadMansSwitchOn = true;
		aim(cannon, 90, 80);
		assertTrue(cannon.fireShell);
	}
}
