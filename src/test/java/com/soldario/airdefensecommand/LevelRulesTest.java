/*
 * Checks GameLevel's per-frame rules in a level from quietSky, with spawning and clouds off, by
 * placing bombers, shells, bombs and blasts directly and stepping with render or
 * processExplosions. Assertions read the level's lists and tallies and each object's own fields.
 * parked fixes a bomber's centre and speed, so distances to it can be worked out. The last test
 * pauses a night level to save it, reloads the state with ADCgame.loadSavedLevelState and builds a
 * second GameLevel from it to compare field by field.
 */
package com.soldario.airdefensecommand;

import org.junit.Test;

import static org.junit.Assert.*;

/** A level's rules: spawning, shells, blasts, tallies, collisions, its end and its saved state. */
public class LevelRulesTest extends GameTestSupport {

	@Test
	public void bombersOfAllFiveTypesComeFromTheSidesFliesOnlyAllows() {
		GameLevel level = level(quietSky(45, 0));
		boolean[] typesSeen = new boolean[6];
		// fliesOnly 0 allows only bombers flying right, 1 only those flying left and 3 both, as
		// the side checks show.
		for (int fliesOnly : new int[] {0, 1, 3}) {
			ADCgame.currentLevelState.fliesOnly = fliesOnly;
			boolean[] sides = new boolean[2];
			// Sixty draws per setting make it likely that each allowed side and each type turns
			// up.
			for (int i = 0; i < 60; i++) {
				// Cleared each time so the new bomber is the first in the list.
				level.airTargets.clear();
				level.addRandomAirTarget();
				AirTarget target = level.airTargets.first();
				sides[target.fliesWhere] = true;
				assertEquals("it turns about its centre", target.sprite.getHeight() * target.relativeCenterY, target.sprite.getOriginY(), 1e-3);
				typesSeen[target.targetType] = true;
			}
			assertEquals(fliesOnly != 1, sides[AirTarget.FLIES_RIGHT]);
			assertEquals(fliesOnly != 0, sides[AirTarget.FLIES_LEFT]);
		}
		// The five types are the ids from HE111 to BETTY, which index the seen array.
		for (int type = AirTarget.HE111; type <= AirTarget.BETTY; type++) assertTrue(typesSeen[type]);
	}

	@Test
	public void aShellBurstsJustPastItsClosestPassToTheBomber() {
		GameLevel level = level(quietSky(45, 0));
		AirTarget target = parked(level, AirTarget.HE111, 640, 500);
		// The shell starts 125 below the bomber, 5 to the left of its centre, heading straight up.
		level.addShell(320, 90, 0.066f, 75, "shell1", 10, 25, 635, 500 - 25 - 100);
		for (int i = 0; i < 60 && level.explosions.size == 0; i++) level.render(FRAME);
		assertEquals(1, level.explosions.size);
		Explosion burst = level.explosions.first();
		// the readings lag the shell by a frame, so it bursts one to two steps past the bomber's line
		assertTrue("burst at " + burst.centerY, burst.centerY > 500 + 320 * FRAME && burst.centerY < 500 + 2 * 320 * FRAME);
		assertEquals(640, burst.centerX, 0.01);
		assertEquals(0, level.shells.size);
		assertTrue(target.condition < 45);
		// The HE111 starts at 45, so damageDealt is the condition it lost.
		assertEquals(45 - target.condition, level.damageDealt);

		// Fired far from the bomber, this shell never closes on it.
		level.addShell(320, 90, 0.066f, 75, "shell1", 10, 25, 100, 200);
		for (int i = 0; i < 60; i++) level.render(FRAME);
		assertEquals("a shell that passes no bomber flies off and is gone", 0, level.shells.size);
		assertEquals(1, level.explosions.size);

		// shells passing under the fuselage burst just past its ends, not further along its line
		float nose = 640 + 0.3f * 1.64f * 40, tail = 640 - 0.7f * 1.64f * 40;
		for (int side = 0; side < 2; side++) {
			level.explosions.clear();
			level.addShell(320, side == 0 ? 170 : 10, 0.1f, 0, "shell1", 10, 25, side == 0 ? 560 : 740, 440);
			for (int i = 0; i < 60 && level.explosions.size == 0; i++) level.render(FRAME);
			float past = side == 0 ? level.explosions.first().centerX - nose : tail - level.explosions.first().centerX;
			// Within three frame steps, about 32, beyond that end.
			assertTrue("burst " + past + " past the end", past > 0 && past < 3 * 320 * FRAME);
		}
	}

	@Test
	public void aBlastDamagesByDistanceToTheCentreAndTheFuselageOnce() {
		GameLevel level = level(quietSky(45, 0));
		AirTarget target = parked(level, AirTarget.HE111, 640, 500);
		level.addExplosion(640, 540, 0.066f, 75, false);
		level.processExplosions();
		// The blast is 40 above the centre, and 5 in all takes the bomber from 45 to 40.
		assertEquals("4 from the centre, 1 from the fuselage line", 40, target.condition);
		assertFalse(target.internalExplosion);
		level.processExplosions();
		assertEquals("each blast counts once", 40, target.condition);
		level.addExplosion(640, 800, 0.066f, 75, false);
		level.processExplosions();
		assertEquals("too far to harm", 40, target.condition);
		// Marked as a ground explosion, it is skipped however close it is.
		level.addExplosion(640, 500, -1, 75, true);
		level.processExplosions();
		assertEquals("ground bursts harm no bomber", 40, target.condition);

		level.addExplosion(640, 500, 0.066f, 35, false);
		level.processExplosions();
		assertEquals("34 from the centre and 9 doubled on the fuselage", 40 - 43, target.condition);
		assertTrue(target.isShotDown);
		// 43 is more than 80% of the 40 left, which is 32.
		assertTrue("a blast of over 80% of the bomber's condition blows it up inside", target.internalExplosion);
		// The blast did 43, but only the 40 the bomber had left count toward damageDealt.
		assertEquals(5 + 40, level.damageDealt);
	}

	@Test
	public void crewsBailOutThenDieBombersThatEscapeGetThroughAndCollidingBombersFall() {
		GameLevel level = level(quietSky(45, 0));
		// The B17's crew of 9 bail out once its condition is below zero.
		AirTarget b17 = parked(level, AirTarget.B17, 300, 600);
		b17.condition = -1;
		level.render(FRAME);
		assertEquals(9, level.bailOutTally);
		assertEquals(0, level.deathTally);
		// Past its death threshold, the bailed-out crew are counted as dead and the bail-out tally
		// falls back to 0.
		b17.condition = -42; // below the B17's death threshold of -0.66
		level.render(FRAME);
		assertEquals(0, level.bailOutTally);
		assertEquals(9, level.deathTally);

		// At x 1400 with speed 200, the damaged Blenheim leaves in one frame and its crew of 3 get
		// through; it is removed on the next frame.
		AirTarget escaping = parked(level, AirTarget.BLENHEIM, 1400, 450);
		escaping.currentSpeed = 200;
		escaping.condition = 0; // damaged, but not shot down
		level.render(FRAME);
		assertEquals(3, level.gotThroughTally);
		level.render(FRAME);
		assertFalse(level.airTargets.contains(escaping, true));

		// Centres 5 apart across and 2 up collide, and both bombers are set to condition -1.
		AirTarget one = parked(level, AirTarget.HE111, 800, 700);
		AirTarget other = parked(level, AirTarget.STUKA, 805, 702);
		level.render(FRAME);
		assertTrue(one.hasCollided && other.hasCollided);
		assertEquals(-1, one.condition);
		assertEquals(-1, other.condition);
		assertTrue(one.internalExplosion);
	}

	@Test
	public void bombsFallAndBurstOnTheGround() {
		GameLevel level = level(quietSky(45, 0));
		// A moving Betty that drops its bombs as it flies.
		AirTarget betty = level.addAirTarget(AirTarget.BETTY, AirTarget.FLIES_RIGHT, 0f);
		for (int i = 0; i < 300 && level.bombs.size == 0; i++) level.render(FRAME);
		assertEquals(1, level.bombs.size);
		assertEquals(Bomb.largeBombBlastPower, level.bombs.first().blastPower);
		for (int i = 0; i < 30 * 30 && betty.bombsDropped < betty.bombsTotal; i++) level.render(FRAME);
		// All 4 of its bombs have fallen before any ground burst is waited for.
		assertEquals(4, betty.bombsDropped);
		boolean groundBurst = false;
		for (int i = 0; i < 30 * 30 && !groundBurst; i++) {
			level.render(FRAME);
			for (Explosion e : level.explosions) groundBurst |= e.groundExplosion;
		}
		assertTrue(groundBurst);
	}

	@Test
	public void theLevelEndsOnlyWhenTheTimeIsUpAndTheSkyIsClear() {
		// A 2 s level with a bomber every 0.1 s so some are sure to spawn.
		LevelState state = quietSky(45, 0);
		state.levelDuration = 2;
		state.targetFrequency = 0.1f;
		GameLevel level = level(state);
		play(4.5f); // the clock starts once the 2 s fade-in is over, and stops spawning at 2 s
		int spawned = level.totalTargets;
		assertTrue(spawned > 0);
		// Stopped bombers stay in the sky, which holds the level open after its time.
		for (AirTarget target : level.airTargets) target.currentSpeed = 0;
		play(3);
		assertSame("bombers still in the sky", level, game.getScreen());
		assertEquals("none spawn after the time is up", spawned, level.totalTargets);
		// Flung off at 100000 a second in their own direction, they leave within a frame.
		for (AirTarget target : level.airTargets) target.currentSpeed = target.fliesWhere == AirTarget.FLIES_LEFT ? -1e5f : 1e5f;
		play(3);
		assertTrue(game.getScreen() instanceof GameCampaign);
		assertEquals(1, ADCgame.totalLevelsCompleted);
	}

	@Test
	public void aNightLevelSurvivesTheRoundTripThroughItsSavedState() {
		// Night with two guns of types 5 and 6, so searchlights, moon and clouds all go through
		// the save.
		LevelState state = quietSky(45, 5, 135, 6);
		state.environmentState.night = true;
		state.environmentState.moonSpriteName = "moon24";
		state.environmentState.maxClouds = 2;
		state.environmentState.numInitialClouds = 2;
		GameLevel level = level(state);
		assertEquals(0.5f, level.flaks.get(0).searchlightSprite.getColor().a, 0);
		assertEquals(2, level.clouds.size);
		play(3);
		level.flaks.get(1).setAngle = 150;
		level.flaks.get(0).fireShell = true;
		level.flaks.get(1).fireShell = true;
		AirTarget target = parked(level, AirTarget.HE111, 400, 600);
		target.condition = 20;
		level.addBomb(100, 0, Bomb.BOMB_SMALL, 600, 500);
		play(FRAME * 3);
		// Marked for removal before the save, so it must not come back.
		level.addShell(320, 90, 0.066f, 75, "shell1", 10, 25, 100, 200).remove = true;
		int shells = level.shells.size, smoke = level.smokeDamage.size;
		float time = level.totalTimeElapsed;
		assertTrue(shells > 0 && smoke > 0);
		Shell passing = level.shells.first();
		// Distinct values for each proximity field, so a field restored into another would be
		// caught.
		passing.closestProximityEver = 30;
		passing.closestProximityThisFrame = 31;
		passing.centerlineProximityEver = 12;
		passing.centerlineProximityThisFrame = 13;
		// Pausing the level writes its state, as losing focus does on the desktop.
		level.pause();
		// Cleared so that only the saved file can supply the state.
		ADCgame.currentLevelState = null;
		assertTrue(ADCgame.loadSavedLevelState());

		game.setScreen(new GameLevel(game));
		load();
		GameLevel restored = screen();
		assertTrue(restored.environment.night);
		assertEquals("moon24", restored.environment.moonSpriteName);
		assertEquals(2, restored.flaks.size);
		assertEquals(Flak.POWERFUL_ACK_ACK, restored.flaks.get(1).flakType);
		assertEquals(150, restored.flaks.get(1).setAngle, 0);
		assertEquals(level.flaks.get(0).reloadCounter, restored.flaks.get(0).reloadCounter, 0);
		assertEquals("the salvo timer", level.flaks.get(1).salvoRateCounter, restored.flaks.get(1).salvoRateCounter, 0);
		assertEquals(0.5f, restored.flaks.get(0).searchlightSprite.getColor().a, 0);
		assertEquals(1, restored.airTargets.size);
		assertEquals(20, restored.airTargets.first().condition);
		assertEquals(target.spriteX, restored.airTargets.first().sprite.getX(), 0);
		// Every shell but the spent one returns.
		assertEquals("a shell saved as spent stays gone", shells - 1, restored.shells.size);
		Shell restoredShell = restored.shells.first();
		assertEquals(30, restoredShell.closestProximityEver, 0);
		assertEquals(31, restoredShell.closestProximityThisFrame, 0);
		assertEquals(12, restoredShell.centerlineProximityEver, 0);
		assertEquals(13, restoredShell.centerlineProximityThisFrame, 0);
		assertEquals(1, restored.bombs.size);
		assertEquals(level.bombs.first().posX, restored.bombs.first().sprite.getX(), 0);
		assertEquals(smoke, restored.smokeDamage.size);
		assertEquals(level.clouds.size, restored.clouds.size);
		assertEquals(time, restored.totalTimeElapsed, 0);
		assertEquals(level.totalTargets, restored.totalTargets);
		assertEquals(level.airCrewTally, restored.airCrewTally);
	}
}
