/*
 * Boots the game and drives its main menu through the harness in GameTestSupport. Each test first
 * seeds the "Game Preferences" store or a saved campaign, then calls start() to boot, then taps
 * MainMenuScreen actors and steps time with play(). Assertions look at three places: the static
 * fields on ADCgame, the labels and groups of the menu, and what was written back to preferences
 * or the local save files. Seeding has to happen before start(), because start() is where those
 * values are read.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import org.junit.Test;

import static org.junit.Assert.*;

/** J1 start, J2 main menu, J3 settings, J4 acknowledgements, J14 exit. */
public class MenuJobsTest extends GameTestSupport {

	@Test
	public void startReadsPreferencesCountsTheSessionLoadsTheSavesAndShowsTheMainMenu() {
		// A returning player is seeded with totalSessions 4, so the single increment made by
		// start() shows up as the 5 asserted below.
		Preferences prefs = Gdx.app.getPreferences("Game Preferences");
		prefs.putString("myUUID", "player-1").putBoolean("soundOn", false).putInteger("totalSessions", 4);
		prefs.putInteger("totalLevelsCompleted", 3).flush();
		// saveCampaign(false) writes a campaign that is not over. The ourResolve of 77 and the
		// elapsed time of 12 asserted below come from these saves.
		saveCampaign(false);

		start();

		assertEquals("player-1", ADCgame.myUUID);
		assertFalse(ADCgame.soundOn);
		assertTrue(ADCgame.musicOn);
		assertEquals(5, ADCgame.totalSessions);
		// Nothing about the switch is stored here, so this checks the default that applies when
		// totalLevelsCompleted is 3.
		assertFalse("the dead man's switch defaults to off once levels are completed", ADCgame.deadMansSwitchOn);
		assertEquals(77, ADCgame.currentCampaignState.ourResolve);
		assertEquals(12, ADCgame.currentLevelState.totalTimeElapsed, 0);
		assertNotNull(game.font);
		assertNotNull(ADCgame.loadingScreen);
		assertTrue(game.getScreen() instanceof MainMenuScreen);
	}

	@Test
	public void mainMenuOffersContinueWarOnlyForACampaignThatIsNotOver() {
		start();
		load();
		MainMenuScreen menu = screen();
		assertEquals("NEW WAR", text(menu.menuButton[1]));
		assertEquals("SETTINGS", text(menu.menuButton[2]));
		assertEquals("ACKNOWLEDGEMENTS", text(menu.menuButton[3]));
		assertEquals("EXIT", text(menu.menuButton[4]));
		// Buttons 1 to 4 are attached to mainMenuGroup every time. CONTINUE WAR (button 0) is
		// attached only when a saved campaign exists that is not over.
		for (int i = 1; i < 5; i++) assertSame(menu.mainMenuGroup, menu.menuButton[i].getParent());
		assertNull("no campaign, no CONTINUE WAR", menu.menuButton[0].getParent());

		// Each of the three scenarios reboots with start() so that the menu is rebuilt from the
		// save that was just written.
		saveCampaign(true);
		start();
		load();
		assertNull("a finished war cannot be continued", ((MainMenuScreen)screen()).menuButton[0].getParent());

		saveCampaign(false);
		start();
		load();
		menu = screen();
		assertSame(menu.mainMenuGroup, menu.menuButton[0].getParent());

		// BACK is sent straight to the stage while the main section is showing.
		menu.stage.keyUp(Keys.BACK);
		assertTrue("back on the main section exits", exitRequested);
	}

	@Test
	public void settingsTogglesFlipRelabelAndSaveThenOkReturns() {
		start();
		MainMenuScreen menu = openFromMenu(2);
		assertEquals(MainMenuScreen.SECTION_SETTINGS, menu.currentSection);
		assertTrue(menu.settingsGroup.isVisible());
		Preferences prefs = Gdx.app.getPreferences("Game Preferences");

		// Each toggle flips its static flag, relabels itself with the opposite action, and
		// persists the value. The preference is read with a default of true, so reading false
		// proves that false was actually written.
		tap(menu.soundToggleLabel);
		assertFalse(ADCgame.soundOn);
		assertEquals("TURN SOUND ON", text(menu.soundToggleLabel));
		assertFalse(prefs.getBoolean("soundOn", true));
		tap(menu.musicToggleLabel);
		assertFalse(ADCgame.musicOn);
		assertEquals("TURN MUSIC ON", text(menu.musicToggleLabel));
		assertFalse(prefs.getBoolean("musicOn", true));
		tap(menu.filmGrainToggleLabel);
		assertFalse(ADCgame.filmGrainOn);
		assertEquals("TURN FILM GRAIN ON", text(menu.filmGrainToggleLabel));
		assertFalse(prefs.getBoolean("filmGrainOn", true));

		assertTrue("a new player starts with the dead man's switch on", ADCgame.deadMansSwitchOn);
		Texture loadingScreen = ADCgame.loadingScreen;
		tap(menu.deadMansSwitchToggleLabel);
		assertFalse(ADCgame.deadMansSwitchOn);
		assertEquals("TURN DEAD MAN'S SWITCH ON", text(menu.deadMansSwitchToggleLabel));
		assertFalse(prefs.getBoolean("deadMansSwitchOn", true));
		// Turning the dead man's switch off replaces the loadingScreen texture, which is why the
		// old reference is captured first.
		assertNotSame(loadingScreen, ADCgame.loadingScreen);
		tap(menu.soundToggleLabel);
		assertTrue(ADCgame.soundOn);
		assertEquals("TURN SOUND OFF", text(menu.soundToggleLabel));

		tap(menu.okButton);
		// The 0.6 seconds let the return transition finish before the section and group visibility
		// are checked.
		play(0.6f);
		assertEquals(MainMenuScreen.SECTION_MAIN, menu.currentSection);
		assertTrue(menu.mainMenuGroup.isVisible());
		assertFalse(menu.settingsGroup.isVisible());
	}

	@Test
	public void acknowledgementsShowTheCreditsUntilOk() {
		start();
		MainMenuScreen menu = openFromMenu(3);
		assertTrue(menu.acknowledgementsGroup.isVisible());
		assertFalse(menu.mainMenuGroup.isVisible());
		// Only a substring is checked, so the rest of the credit text can change without breaking
		// this test.
		assertTrue(text(menu.labelLIBGDX).contains("libGDX"));
		assertTrue(menu.okButtonGroup.isVisible());
		tap(menu.okButton);
		play(0.6f);
		assertFalse(menu.acknowledgementsGroup.isVisible());
		assertTrue(menu.mainMenuGroup.isVisible());
	}

	@Test
	public void exitSavesTheRunningCampaignAndSendsTheExitReport() {
		saveCampaign(false);
		start();
		load();
		// The save files are deleted after loading, so finding them again later proves that the
		// exit path wrote them anew.
		Gdx.files.local(ADCgame.currentCampaignStateSaveFile).delete();
		Gdx.files.local(ADCgame.currentLevelStateFile).delete();
		tap(((MainMenuScreen)screen()).menuButton[4]);
		assertTrue(exitRequested);
		// Exit alone only raises exitRequested, so pause and dispose are called by hand.
		game.pause(); // what the backend does on exit
		game.dispose();

		assertTrue(Gdx.files.local(ADCgame.currentCampaignStateSaveFile).exists());
		assertTrue(Gdx.files.local(ADCgame.currentLevelStateFile).exists());
		// The preferences started empty, so the one session counted by start() gives 1.
		assertEquals(1, Gdx.app.getPreferences("Game Preferences").getInteger("totalSessions"));
		assertEquals("Exit report", subjects.peek());
		assertEquals(77, lastReport().getInt("currentCampaignOurResolve"));

		// With a fresh player and no campaign, dispose must send no report at all.
		freshPlayer();
		start();
		game.dispose();
		assertEquals("no campaign, no exit report", 0, reports.size);
	}
}
