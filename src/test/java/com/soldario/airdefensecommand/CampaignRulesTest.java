/*
 * Checks the campaign screen's day-to-day rules by building a CampaignState with a chosen number
 * of past days, then calling GameCampaign's generateNextLevel, processResolve and advanceDay
 * directly and asserting on the level and campaign fields they change. campaignAfter has to run
 * first in each case: it starts the game, puts fresh states into ADCgame's static fields and
 * builds the screen that the campaign and screen fields then share. Only endWar loads the screen's
 * assets, since only the end of the war reads a label. The ad schedule statics are put back after
 * each test because one test changes them and statics outlive a test.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.utils.Array;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

/** The campaign's rules: the next day's level, resolve and strikes, and how a day ends the war. */
public class CampaignRulesTest extends GameTestSupport {

	/**
	 * The same object as ADCgame.currentCampaignState, so days added through this field are the
	 * ones the screen generates from.
	 */
	CampaignState campaign;
	GameCampaign screen;

	/** A running campaign with this many days behind it, its screen built (and loaded if asked). */
	void campaignAfter(int days, boolean loaded) {
		start();
		// With zero past days the next generated level is day 1, and each addDay moves it on by
		// one.
		campaign = ADCgame.currentCampaignState = new CampaignState();
		for (int i = 0; i < days; i++) addDay(false);
		ADCgame.currentLevelState = new LevelState();
		ADCgame.currentLevelState.briefingText = "orders";
		screen = new GameCampaign(game, false);
		// The generator tests skip asset loading, which takes many rendered frames.
		if (!loaded) return;
		game.setScreen(screen);
		load();
	}

	/**
	 * Appends an empty PastDays record; the number of records sets the next day, so
	 * campaignAfter(2) makes the next level day 3.
	 */
	void addDay(boolean night) {
		PastDays day = new PastDays();
		day.night = night;
		campaign.pastDays.add(day);
	}

	LevelState next() {
		// Regenerates from the campaign without moving it on, so calling this twice gives the same
		// day again.
		return screen.generateNextLevel(campaign);
	}

	/**
	 * Arguments come in pairs (shootsWhere, flakType), one pair per gun in order; 45, 0, 135, 1
	 * means two guns, type 0 at 45 and type 1 at 135, and the gun count must be half the argument
	 * count.
	 */
	static void assertGuns(LevelState level, int... shootsWhereAndType) {
		assertEquals(shootsWhereAndType.length / 2, level.flakStates.size);
		for (int i = 0; i < level.flakStates.size; i++) {
			assertEquals(shootsWhereAndType[2 * i], level.flakStates.get(i).shootsWhere);
			assertEquals(shootsWhereAndType[2 * i + 1], level.flakStates.get(i).flakType);
		}
	}

	@After
	public void defaultAdSchedule() {
		// Every day, last shown for day 1: the schedule the ad test overwrites.
		ADCgame.showAdsEvery = 1;
		ADCgame.adShownForDay = 1;
	}

	@Test
	public void dayBandsArmTheBatteryAndAnnounceEachUpgradeOnlyOnItsDay() {
		campaignAfter(0, false);
		LevelState day = next();
		assertGuns(day, 45, 0);
		assertEquals(0, day.fliesOnly);
		assertEquals(45, day.levelDuration, 0);
		assertEquals(4.9f, day.targetFrequency, 1e-5);
		assertEquals(GameCampaign.BriefingDocument.TYPE_NEWSPAPER_START, day.debriefingType);

		addDay(false);
		assertGuns(next(), 45, 0);
		// Still day 2, but with 15 bombers down the second gun (type 1 at 135) joins, bombers come
		// from both sides, and ackAckUpgrade records the day it came.
		campaign.targetsShotDownTotal = 15;
		day = next();
		assertGuns(day, 45, 0, 135, 1);
		assertEquals(3, day.fliesOnly);
		assertEquals(2, campaign.ackAckUpgrade);
		assertTrue(day.briefingText.contains("SITUATION UPDATE"));
		assertTrue("regenerating the same day keeps the notice", next().briefingText.contains("SITUATION UPDATE"));
		addDay(false);
		assertFalse(next().briefingText.contains("SITUATION UPDATE"));

		// Day 4 changes both guns' types to 2 and 3, announced as a personnel transfer.
		addDay(false);
		day = next();
		assertGuns(day, 45, 2, 135, 3);
		assertTrue(day.briefingText.contains("PERSONNEL TRANSFER"));
		while (campaign.pastDays.size < 7) addDay(false);
		assertGuns(next(), 45, 5, 135, 6);
		assertEquals(8, campaign.powerfulUpgrade);
		while (campaign.pastDays.size < 11) addDay(false);
		// Day 12 brings the second gun to type 5 and shortens the spacing between bombers from 4.9
		// s to 3.8 s.
		day = next();
		assertGuns(day, 45, 5, 135, 5);
		assertTrue(day.briefingText.contains("another 90mm gun"));
		assertEquals(3.8f, day.targetFrequency, 1e-5);
		while (campaign.pastDays.size < 40) addDay(false);
		// By day 41 the spacing has come down to 2.25 s and is compared exactly.
		assertEquals(2.25f, next().targetFrequency, 0);
	}

	@Test
	public void nightsFollowADayOnlyAfterAnUpgradeTheFirstOneUnderClearSkies() {
		campaignAfter(2, false);
		campaign.targetsShotDownTotal = 15;
		LevelState day3 = next();
		assertFalse("the 40mm gun arrives by day", day3.environmentState.night);
		addDay(false);
		LevelState day4 = next();
		// The day after the upgrade is a night, and this first night has no clouds.
		assertTrue(day4.environmentState.night);
		assertEquals(0, day4.environmentState.maxClouds);
		assertEquals("moon16", day4.environmentState.moonSpriteName);
		assertTrue(day4.briefingText.contains("searchlights") || day4.briefingText.contains("Searchlights"));
		// A recorded night makes the following level a day again.
		addDay(true);
		assertFalse("a night is followed by a day", next().environmentState.night);
		addDay(false);
		LevelState day6 = next();
		assertTrue(day6.environmentState.night);
		assertEquals("moon18", day6.environmentState.moonSpriteName);

		// The same day 3 without 15 bombers down brings no upgrade, so no night follows.
		campaignAfter(2, false);
		assertFalse("no upgrade, no night", next().environmentState.night);
	}

	@Test
	public void theForecastNamesTheStartingCloudsAndTheWind() {
		campaignAfter(0, false);
		String forecast = next().briefingText.split("WEATHER FORECAST:\n")[1].toLowerCase();
		assertTrue(forecast, forecast.contains("clear skies") || forecast.contains("no cloud cover"));

		// Words that may describe the starting cloud count, indexed by numInitialClouds capped at
		// 3.
		String[][] words = {{"clear skies", "no cloud cover"}, {"sporadic", "scattered", "intermittent", "few"},
			{"moderate", "cloudy"}, {"heavy", "significant"}};
		// Weather is random, so thirty day-5 levels are drawn.
		for (int i = 0; i < 30; i++) {
			campaignAfter(4, false);
			LevelState day = next();
			EnvironmentState weather = day.environmentState;
			assertTrue(weather.minClouds <= 1 && weather.maxClouds >= 2 && weather.maxClouds <= 4);
			assertTrue(weather.numInitialClouds >= weather.minClouds && weather.numInitialClouds <= weather.maxClouds);
			forecast = day.briefingText.split("WEATHER FORECAST:\n")[1].toLowerCase();
			boolean named = false;
			for (String word : words[Math.min(3, weather.numInitialClouds)]) named |= forecast.contains(word);
			assertTrue(forecast, named);
			// Expected exactly when the wind is above 0.05 and the clouds can grow or shrink from
			// the start; wind 0.1 with min 1, start 1 and max 3 counts as unstable.
			boolean unstable = forecast.startsWith("unstable; ") || forecast.startsWith("volatile; ")
				|| forecast.startsWith("erratic; ") || forecast.startsWith("all over the place; ");
			assertEquals(forecast, Math.abs(weather.windSpeed) > 0.05f && weather.maxClouds > weather.numInitialClouds
				|| Math.abs(weather.windSpeed) > 0.05f && weather.minClouds < weather.numInitialClouds, unstable);
		}
	}

	@Test
	public void eachPieceOfAdviceIsGivenOnceACampaignTheFirstThatAppliesEachDay() {
		campaignAfter(0, false);
		String[] advice = {" aim", " loaded", "smaller"};
		// Each round adds another careless day; round n expects only tip n, and the fourth round,
		// with all three tips given, expects none.
		for (int day = 0; day <= advice.length; day++) {
			// a day on which all three apply: a still aim, clicks on empty guns, few crew for many planes
			PastDays carelessDay = new PastDays();
			carelessDay.totalTimeElapsed = 45;
			carelessDay.reloadClicks = 30;
			carelessDay.airCrewTally = 20;
			carelessDay.deathTally = 2;
			carelessDay.totalTargets = 10;
			carelessDay.targetsShotDown = 5;
			campaign.pastDays.add(carelessDay);
			String report = next().briefingText.split("SITUATION REPORT:\n")[1];
			for (int tip = 0; tip < advice.length; tip++) assertEquals(report, tip == day, report.contains(advice[tip]));
		}
	}

	/**
	 * Each call installs a fresh LevelState, so processResolve handles it as a new level rather
	 * than one already resolved.
	 */
	void resolve(int crew, int dead, int bailedOut) {
		ADCgame.currentLevelState = new LevelState();
		ADCgame.currentLevelState.airCrewTally = crew;
		ADCgame.currentLevelState.deathTally = dead;
		ADCgame.currentLevelState.bailOutTally = bailedOut;
		ADCgame.currentLevelState.debriefingType = GameCampaign.BriefingDocument.TYPE_AAR;
		screen.processResolve();
	}

	@Test
	public void casualtiesSetTheStrikesAndBothResolveLossesOncePerLevel() {
		campaignAfter(1, false);
		// 8 dead plus 4 bailed out is 12 of 20 crew, 60%, between the bands, so the strikes stay
		// 0.
		resolve(20, 8, 4);
		assertEquals(0, campaign.strikes);
		assertEquals(98, campaign.theirResolve);
		assertEquals(99, campaign.ourResolve);
		screen.processResolve();
		assertEquals("once per level", 98, campaign.theirResolve);

		// 2 plus 2 of 20 is exactly 20%, which still counts as a strike.
		resolve(20, 2, 2);
		assertEquals("20% or less is a strike", 1, campaign.strikes);
		resolve(20, 10, 3);
		assertEquals("above 60% takes one back", 0, campaign.strikes);
		// 16 of 20 is 80%, above 75%, so strikes fall by two from 0 and may go below zero.
		resolve(20, 12, 4);
		assertEquals("above 75% takes two back", -2, campaign.strikes);
		assertEquals(GameCampaign.BriefingDocument.TYPE_AAR, ADCgame.currentLevelState.debriefingType);

		// With their resolve near zero, one more heavy level ends the war and switches the
		// debriefing to the closing newspaper.
		campaign.theirResolve = 3;
		resolve(20, 12, 4);
		assertTrue(campaign.theirResolve <= 0);
		assertEquals(GameCampaign.BriefingDocument.TYPE_NEWSPAPER_END, ADCgame.currentLevelState.debriefingType);
	}

	/**
	 * Marked as resolved so advanceDay moves on with the values set here; the host receives a game
	 * over report and the final result label is returned.
	 */
	String endWar(int ourResolve, int theirResolve, int strikes) {
		campaignAfter(3, true);
		campaign.ourResolve = ourResolve;
		campaign.theirResolve = theirResolve;
		campaign.strikes = strikes;
		ADCgame.currentLevelState.processedResolve = true;
		screen.advanceDay();
		assertTrue(campaign.gameOver);
		assertEquals(GameCampaign.SECTION_GAMEOVER, screen.pendingSection);
		assertEquals("Game over report", subjects.peek());
		return text(screen.labelFinalResult);
	}

	@Test
	public void theWarEndsOnStrikesDefeatOrVictoryWithTheMatchingResult() {
		assertEquals("YOU HAVE LOST YOUR COMMAND", endWar(50, 50, 3));
		// The result text is drawn from a set of wordings, so membership is checked.
		assertTrue(Array.with("THE OLD KINGDOM HAS BEEN DEFEATED", "YOU HAVE BEEN DEFEATED", "WE HAVE LOST THE WAR",
			"THE OLD KINGDOM HAS LOST THE WAR").contains(endWar(0, 40, 0), false));
		assertTrue(Array.with("THE OLD KINGDOM HAS BEEN CRUSHED", "WE HAVE BEEN CRUSHED", "THE OLD KINGDOM IS LOST",
			"YOU HAVE FAILED US", "YOU HAVE FAILED THE OLD KINGDOM").contains(endWar(-5, 60, 0), false));
		assertTrue(Array.with("THE OLD KINGDOM HAS PREVAILED!", "WE HAVE WON!", "WE HAVE WON THE WAR!")
			.contains(endWar(30, 0, 1), false));
	}

	@Test
	public void theNextDayGoesOnAndAnAdIsRequestedOnlyWhenItsScheduleIsDue() {
		// Ads every 3 days, last shown for day 5.
		ADCgame.showAdsEvery = 3;
		ADCgame.adShownForDay = 5;
		campaignAfter(5, false);
		ADCgame.currentLevelState.processedResolve = true;
		screen.advanceDay();
		assertFalse(campaign.gameOver);
		assertEquals(GameCampaign.SECTION_NEWDAY, screen.pendingSection);
		// Five past days made day 6 current; advancing gives day 7, only 2 days after the last ad.
		assertEquals(7, ADCgame.currentDay);
		assertEquals("day 7 is too soon after day 5", 0, ads.size);
		ADCgame.currentLevelState.processedResolve = true;
		// Day 8 is 3 days after day 5, so an ad is requested.
		screen.advanceDay();
		assertEquals(1, ads.size);
		// A last ad day ahead of the current day is treated as from an earlier campaign, so the ad
		// is due.
		ADCgame.adShownForDay = 20;
		ADCgame.currentLevelState.processedResolve = true;
		screen.advanceDay();
		assertEquals("a new campaign behind the last ad day", 2, ads.size);
	}
}
