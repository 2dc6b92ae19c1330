/*
 * Plays whole levels from a new war through the menu, cutscene and briefing helpers, rendering
 * frame by frame on the headless backend. One test fights a day-1 level until the game returns to
 * the campaign, one pauses through the menu label and F1, and one imitates a restart by calling
 * game.pause(), clearing ADCgame's states and starting a fresh game, so that CONTINUE WAR has only
 * the saved files to restore from. The tests share no state beyond the files and statics that
 * GameTestSupport resets before each one.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import org.junit.Test;

import static org.junit.Assert.*;

/** J7 fight a level, J8 pause inside a level, J9 save and resume. */
public class LevelJobsTest extends GameTestSupport {

	/** Drags the gun's aim arc from one point to another (arc coordinates) and lets go. */
	static void dragArc(Flak gun, float x0, float y0, float x1, float y1) {
		// Coordinates are local to the arc and use pointer 0, so the drag is measured from where
		// the touch went down.
		touch(gun.aimArc, InputEvent.Type.touchDown, x0, y0);
		touch(gun.aimArc, InputEvent.Type.touchDragged, x1, y1);
		touch(gun.aimArc, InputEvent.Type.touchUp, x1, y1);
	}

	@Test
	public void aDayLevelSpawnsBombersLetsTheGunFireAndEndsInTheCampaign() {
		GameLevel level = toLevel(newWar());
		assertEquals(1, level.flaks.size);
		Flak gun = level.flaks.get(0);
		assertFalse("with the dead man's switch on the fire button is hidden", gun.fireButton.isVisible());

		dragArc(gun, 200, 500, 300, 600);
		assertEquals(45 + 70.0 - 33.7, gun.setAngle, 0.2);
		assertTrue("releasing the arc fires", gun.fireShell);
		play(FRAME);
		assertEquals(1, level.shells.size);
		assertTrue("the gun reloads", gun.blockFiring);

		boolean bombed = false, shellGone = false;
		// From here on any draw made after the level has handed over the screen is counted.
		int[] draws = drawsOnceLeft(level);
		// At most 120 s of game time; the loop stops as soon as the screen changes.
		for (int frame = 0; frame < 120 * 30 && game.getScreen() == level; frame++) {
			level.render(FRAME);
			bombed |= level.bombs.size > 0;
			shellGone |= level.shells.size == 0;
			for (AirTarget target : level.airTargets) assertEquals("day 1 bombers fly one way", AirTarget.FLIES_RIGHT, target.fliesWhere);
		}
		assertTrue(bombed);
		assertTrue(shellGone);
		// 45 s at one bomber every 4.9 s is about 9.2, so at least 9 spawn.
		assertTrue("one bomber about every 4.9 s of the 45 s", level.totalTargets >= 9);
		assertTrue(game.getScreen() instanceof GameCampaign);
		assertEquals("nothing is drawn once the level has closed", 0, draws[0]);
		assertEquals(1, ADCgame.totalLevelsCompleted);
		assertTrue(ADCgame.currentLevelState.totalTimeElapsed >= 45);
		assertEquals(0, ADCgame.currentLevelState.airTargetStates.size);
		assertEquals(level.totalTargets, ADCgame.currentLevelState.totalTargets);
	}

	@Test
	public void menuPausesWithTheSettingsAndASecondF1ExitsThenTheRestoredLevelWaitsForATap() {
		GameLevel level = toLevel(newWar());
		play(3); // the clock starts once the fade-in is over
		tap(level.menuLabel);
		assertTrue(ADCgame.paused);
		// Read after the pause, so the following second must leave it unchanged.
		float time = level.totalTimeElapsed;
		assertTrue(time > 0);
		play(1);
		assertEquals("the clock stands still", time, level.totalTimeElapsed, 0);
		assertTrue(level.pauseMenuGroup.isVisible());
		assertEquals("PAUSED", text(level.menuLabel));

		// Turning the switch off shows the fire button at once, without leaving the level.
		tap(level.deadMansSwitchToggleLabel);
		assertFalse(ADCgame.deadMansSwitchOn);
		assertTrue(level.flaks.get(0).fireButton.isVisible());
		tap(level.continueLabel);
		assertFalse(ADCgame.paused);

		// The first F1 pauses, the second leaves for the main menu after saving the level clock.
		level.keyUp(Keys.F1);
		assertTrue(ADCgame.paused);
		level.keyUp(Keys.F1);
		assertTrue(game.getScreen() instanceof MainMenuScreen);
		assertEquals(time, ADCgame.currentLevelState.totalTimeElapsed, 0.01f);

		level = continueWar();
		assertTrue(ADCgame.paused);
		assertTrue(level.tapToStartGroup.isVisible());
		tap(level.tapToStartLabel);
		assertFalse(ADCgame.paused);
	}

	@Test
	public void losingFocusSavesBothStatesAndContinueWarResumesTheLevelInProgress() {
		// The new war stops at its briefing; pausing saves, and clearing the statics before a new
		// start leaves only the files.
		newWar();
		game.pause();
		ADCgame.currentCampaignState = null;
		ADCgame.currentLevelState = null;
		start();
		GameCampaign campaign = continueWar();
		assertEquals("not yet fought: back at the briefing", GameCampaign.SECTION_BRIEFING, campaign.campaignSection);

		GameLevel level = toLevel(campaign);
		// Twelve seconds let bombers spawn, and UP fires one shell for the save to hold.
		play(12);
		level.keyUp(Keys.UP);
		play(FRAME * 2);
		int targets = level.airTargets.size, spawned = level.totalTargets;
		float time = level.totalTimeElapsed, angle = level.flaks.get(0).setAngle;
		assertTrue(targets > 0);
		assertEquals(1, level.shells.size);
		game.pause();
		ADCgame.currentCampaignState = null;
		ADCgame.currentLevelState = null;

		start();
		level = continueWar();
		assertTrue("straight back into the level", level instanceof GameLevel);
		assertEquals(targets, level.airTargets.size);
		assertEquals(1, level.shells.size);
		assertEquals(time, level.totalTimeElapsed, 0);
		assertEquals(angle, level.flaks.get(0).setAngle, 0);
		assertEquals("tallies restored, not recounted", spawned, level.totalTargets);
		assertTrue(ADCgame.paused);

		// Without the level file, CONTINUE WAR falls back to the day's briefing, shown from the
		// restored level state's text.
		Gdx.files.local(ADCgame.currentLevelStateFile).delete();
		start();
		campaign = continueWar();
		assertEquals("a lost level file: the day's briefing again", GameCampaign.SECTION_BRIEFING, campaign.campaignSection);
		assertEquals(ADCgame.currentLevelState.briefingText, text(campaign.briefingTextLabel));
	}
}
