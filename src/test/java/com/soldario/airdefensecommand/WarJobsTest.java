/*
 * Walks a war from start to finish: the overwrite prompt on NEW WAR, the intro cutscene, the
 * GameCampaign briefing, the debriefing documents, the new-day card, and game over.
 * saveFinishedDay writes a campaign together with a level that has been fought to its end, then
 * clears the static state so that start() and continueWar() must load both from disk. The tests
 * step time with play() so that fades and transitions finish before each check, and they read the
 * save files with a plain Json to see exactly what was persisted.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Json;
import org.junit.Test;

import static org.junit.Assert.*;

/** J5 new war, J6 briefing, J10 debriefing, J11 next day, J12 game over. */
public class WarJobsTest extends GameTestSupport {

	/** A saved campaign whose day (pastDays + 1) has been fought to its end with these tallies. */
	static void saveFinishedDay(int pastDays, int crew, int dead, int bailedOut, int debriefingType) {
		ADCgame.currentCampaignState = new CampaignState();
		for (int i = 0; i < pastDays; i++) ADCgame.currentCampaignState.pastDays.add(new PastDays());
		// The campaign is saved before the level is built, and at that point it holds only the
		// empty past days.
		ADCgame.saveCampaignState();
		LevelState level = new LevelState();
		// Setting the elapsed time equal to levelDuration, with missionStarted also set, makes the
		// loaded day count as finished, so continuing opens its debriefing.
		level.totalTimeElapsed = level.levelDuration;
		level.missionStarted = true;
		level.airCrewTally = crew;
		level.deathTally = dead;
		level.bailOutTally = bailedOut;
		level.totalTargets = 10;
		level.targetsShotDown = 5;
		level.debriefingType = debriefingType;
		ADCgame.currentLevelState = level;
		ADCgame.saveLevelState();
		// Both statics are cleared so that the next start() can only see the saved files.
		ADCgame.currentCampaignState = null;
		ADCgame.currentLevelState = null;
	}

	@Test
	public void newWarAsksBeforeOverwritingThenPlaysTheIntroAndStartsDayOne() {
		// A saved campaign is already present, so NEW WAR first asks before overwriting it.
		// totalCampaignsStarted is 2 here and becomes 3 once the war begins.
		saveCampaign(false);
		Gdx.app.getPreferences("Game Preferences").putInteger("totalCampaignsStarted", 2).flush();
		start();
		MainMenuScreen menu = openFromMenu(1);
		assertEquals(MainMenuScreen.SECTION_OVERWRITECONFIRM, menu.currentSection);
		// Answering No goes back to the main section, and the test then reopens the prompt to
		// answer Yes.
		tap(menu.labelNo);
		play(0.6f);
		assertEquals(MainMenuScreen.SECTION_MAIN, menu.currentSection);
		tap(menu.menuButton[1]);
		play(0.6f);
		tap(menu.labelYes);
		// The restart report is sent as soon as Yes is tapped, before the intro has loaded.
		assertEquals("Game restart report", subjects.peek());
		play(0.6f);

		Cutscene intro = screen();
		load();
		play(3.5f);
		assertEquals("THE ALLIANCE IS THE MOST POWERFUL MILITARY FORCE IN THE WORLD", text(intro.cutsceneLabel));
		// blackFade is the last actor on the stage, so it is drawn over the caption.
		assertSame("the fade to black covers the text", intro.blackFade, intro.stage.getActors().peek());
		play(8f);
		assertEquals("THEY HAVE DECLARED WAR ON US", text(intro.cutsceneLabel));
		// Touching the intro ends it early. drawsOnceLeft counts the draws made after the intro
		// has left, and the loop runs at most 75 frames.
		intro.touchUp(640, 400, 0, 0);
		int[] draws = drawsOnceLeft(intro);
		for (int frame = 0; frame < 75 && game.getScreen() == intro; frame++) intro.render(FRAME);
		assertEquals("nothing is drawn once the intro has closed", 0, draws[0]);

		assertTrue(game.getScreen() instanceof GameCampaign);
		assertTrue(ADCgame.seenIntro);
		assertEquals(3, ADCgame.totalCampaignsStarted);
		assertEquals(3, Gdx.app.getPreferences("Game Preferences").getInteger("totalCampaignsStarted"));
		Json json = new Json();
		CampaignState saved = json.fromJson(CampaignState.class, Gdx.files.local(ADCgame.currentCampaignStateSaveFile));
		// A fresh campaign starts at 100, which replaces the 77 from the old save.
		assertEquals("the old campaign is overwritten", 100, saved.ourResolve);
		LevelState day1 = json.fromJson(LevelState.class, Gdx.files.local(ADCgame.currentLevelStateFile));
		assertEquals(0, day1.totalTimeElapsed, 0);
		// Day one is saved before it is played: no time has elapsed, it lasts 45 seconds and it
		// has one flak.
		assertEquals(45, day1.levelDuration, 0);
		assertEquals(1, day1.flakStates.size);
		assertTrue(day1.briefingText.startsWith("To: ALL COMMANDS AND UNITS"));
	}

	@Test
	public void escapeLeavesTheIntroForTheMenu() {
		start();
		load();
		tap(((MainMenuScreen)screen()).menuButton[1]);
		load();
		// ESCAPE is handled and returns to the menu without setting seenIntro.
		assertTrue(((Cutscene)screen()).keyUp(Keys.ESCAPE));
		assertTrue(game.getScreen() instanceof MainMenuScreen);
		assertFalse(ADCgame.seenIntro);
	}

	@Test
	public void briefingShowsTheDaysOrdersZoomsWithinBoundsAndOkOpensTheLevel() {
		GameCampaign campaign = newWar();
		assertEquals(GameCampaign.SECTION_BRIEFING, campaign.campaignSection);
		assertEquals(ADCgame.currentLevelState.briefingText, text(campaign.briefingTextLabel));
		assertEquals("1", text(campaign.labelCurrentDayNumber));
		assertEquals("100%", text(campaign.labelOurResolveValue));
		assertEquals("100%", text(campaign.labelTheirResolveValue));

		GameCampaign.BriefingDocument paper = campaign.briefingDoc;
		// Scrolling 20 notches outward is more than enough, and the scale stops at minScale.
		campaign.scrolled(0, 20);
		play(FRAME);
		assertEquals("zoomed out no further than minScale", paper.minScale, paper.scale, 0);
		touch(paper.container, InputEvent.Type.touchDown, 100, 100);
		// The drag is 5000 pixels, far past the limit, and the container's Y stops at maxY.
		touch(paper.container, InputEvent.Type.touchDragged, 100, 5100);
		touch(paper.container, InputEvent.Type.touchUp, 100, 5100);
		play(FRAME);
		assertEquals("dragged no further than its bounds", paper.maxY, paper.container.getY(), 0);

		assertTrue(toLevel(campaign) instanceof GameLevel);
	}

	@Test
	public void dayOneDebriefingIsTheOpeningNewspaperWithTheLossesAppliedOnce() {
		// No past days means the debriefed day is day 1. Of 20 crew, 8 are killed and 4 bail out,
		// and day 1 gets the opening newspaper.
		saveFinishedDay(0, 20, 8, 4, GameCampaign.BriefingDocument.TYPE_NEWSPAPER_START);
		start();
		GameCampaign campaign = continueWar();
		assertEquals(GameCampaign.SECTION_DEBRIEFING, campaign.campaignSection);
		assertEquals(GameCampaign.BriefingDocument.TYPE_NEWSPAPER_START, campaign.debriefingDoc.briefingType);
		assertTrue(text(campaign.newspaperRightColumn).startsWith("O.K.A.F. CLAIMS A SIGNIFICANT NUMBER"));
		// Those losses take their resolve from 100 to 98 and ours from 100 to 99, with no strike.
		assertEquals(98, ADCgame.currentCampaignState.theirResolve);
		assertEquals(99, ADCgame.currentCampaignState.ourResolve);
		assertEquals(0, ADCgame.currentCampaignState.strikes);
		// A second GameCampaign is built on the same state to prove that the losses are not
		// applied again.
		new GameCampaign(game, false).dispose();
		assertEquals("not applied a second time", 98, ADCgame.currentCampaignState.theirResolve);
	}

	@Test
	public void laterDaysGetTheAfterActionReportAndAWarEndingDayTheClosingNewspaper() {
		// Two past days make this day 3. The report shows 5 of 10 targets as 50% and 8 of 20 crew
		// as 40%.
		saveFinishedDay(2, 20, 8, 4, GameCampaign.BriefingDocument.TYPE_AAR);
		start();
		GameCampaign campaign = continueWar();
		assertEquals(GameCampaign.BriefingDocument.TYPE_AAR, campaign.debriefingDoc.briefingType);
		String report = text(campaign.AARTextLabel);
		assertTrue(report, report.contains("Number of enemy aircraft shot down: 5 ( 50% )"));
		assertTrue(report, report.contains("Enemy air crew killed: 8 ( 40% )"));
		assertTrue(report, report.contains("Their resolve lost: 2 (100 % -> 98 % )"));
		assertEquals("AFTER-ACTION REPORT FOR DAY 3\n-------------------------", text(campaign.AARTitleLabel));

		saveFinishedDay(2, 20, 8, 4, GameCampaign.BriefingDocument.TYPE_AAR);
		Json json = new Json();
		CampaignState nearlyBeaten = json.fromJson(CampaignState.class, Gdx.files.local(ADCgame.currentCampaignStateSaveFile));
		// The same day still costs their resolve 2, so starting from 2 it ends the war and the
		// closing newspaper is chosen.
		nearlyBeaten.theirResolve = 2;
		Gdx.files.local(ADCgame.currentCampaignStateSaveFile).writeString(json.toJson(nearlyBeaten), false);
		start();
		campaign = continueWar();
		assertEquals(GameCampaign.BriefingDocument.TYPE_NEWSPAPER_END, campaign.debriefingDoc.briefingType);
	}

	@Test
	public void okOnTheDebriefingRecordsTheDayShowsTheNewDayCardThenTheNextBriefing() {
		// With one past day the debriefing is for day 2. OK records that day, which raises
		// pastDays to 2 and adds the 5 targets shot down to the running total.
		saveFinishedDay(1, 20, 8, 4, GameCampaign.BriefingDocument.TYPE_AAR);
		start();
		GameCampaign campaign = continueWar();
		tap(campaign.continueButton);
		play(1.5f);
		assertEquals(2, ADCgame.currentCampaignState.pastDays.size);
		assertEquals(5, ADCgame.currentCampaignState.targetsShotDownTotal);
		assertEquals(GameCampaign.SECTION_NEWDAY, campaign.campaignSection);
		assertEquals("3", text(campaign.labelNewDayNumber));
		// The last ad call asked for an ad to be shown.
		assertEquals(true, ads.peek());
		// The new-day card lasts long enough that 5.5 more seconds are needed to reach the day 3
		// briefing.
		play(5.5f);
		assertEquals(GameCampaign.SECTION_BRIEFING, campaign.campaignSection);
		assertTrue(text(campaign.briefingTextLabel).contains("SITUATION REPORT"));
		assertEquals(ADCgame.currentLevelState.briefingText, text(campaign.briefingTextLabel));
		assertEquals("3", text(campaign.labelCurrentDayNumber));
	}

	@Test
	public void aThirdStrikeEndsTheWarWithTheGameOverScreenAndReport() {
		// The tallies are small (one of 20 crew killed and one bailed out), and two strikes are
		// already stored. The test expects this day to bring the third strike.
		saveFinishedDay(1, 20, 1, 1, GameCampaign.BriefingDocument.TYPE_AAR);
		CampaignState twoStrikes = new Json().fromJson(CampaignState.class, Gdx.files.local(ADCgame.currentCampaignStateSaveFile));
		twoStrikes.strikes = 2;
		ADCgame.currentCampaignState = twoStrikes;
		ADCgame.saveCampaignState();
		start();
		GameCampaign campaign = continueWar();
		tap(campaign.continueButton);
		play(2.5f);
		assertTrue(ADCgame.currentCampaignState.gameOver);
		assertEquals(GameCampaign.SECTION_GAMEOVER, campaign.campaignSection);
		assertEquals("YOU HAVE LOST YOUR COMMAND", text(campaign.labelFinalResult));
		assertEquals("Game over report", subjects.peek());
		assertTrue(lastReport().getBoolean("gameOver"));

		// Tapping the overlay leads back to the menu, and because the war is over, CONTINUE WAR is
		// not offered.
		tap(campaign.gameOverOverlay);
		play(1.5f);
		load();
		assertTrue(game.getScreen() instanceof MainMenuScreen);
		assertNull("CONTINUE WAR is gone", ((MainMenuScreen)screen()).menuButton[0].getParent());
	}
}
