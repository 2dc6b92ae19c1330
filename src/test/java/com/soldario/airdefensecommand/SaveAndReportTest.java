/*
 * Calls ADCgame's static persistence and reporting methods directly, without going through any
 * screen. sendReport is checked through the subjects and reports the harness captures, and the
 * assertions show which fields appear depending on whether a campaign and a level are set.
 * Campaign and level saves are round-tripped through the local files, including missing and
 * malformed files. Preferences are round-tripped through the same store, including how the uuid
 * and the dead man's switch behave before and after saving.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;
import org.junit.Test;

import static org.junit.Assert.*;

/** J13 usage reports, and how the game saves and loads its states and preferences. */
public class SaveAndReportTest extends GameTestSupport {

	@Test
	public void aUsageReportCarriesTheReasonTheUuidAndTheCampaignAndLevelFigures() {
		start();
		// The campaign and level are built by hand so that every figure in the report is known in
		// advance.
		CampaignState campaign = ADCgame.currentCampaignState = new CampaignState();
		campaign.ourResolve = 70;
		campaign.strikes = 1;
		PastDays day = new PastDays();
		day.dayNumber = 1;
		campaign.pastDays.add(day);
		LevelState level = ADCgame.currentLevelState = new LevelState();
		level.totalTimeElapsed = 12.9f;
		level.totalTargets = 8;
		level.targetsShotDown = 3;

		// REASON_RESTART comes out as reportReason 2 with the subject "Game restart report".
		ADCgame.sendReport(Report.REASON_RESTART);
		assertEquals("Game restart report", subjects.peek());
		JsonValue report = lastReport();
		assertEquals(2, report.getInt("reportReason"));
		assertEquals(ADCgame.myUUID, report.getString("uuid"));
		assertEquals(70, report.getInt("currentCampaignOurResolve"));
		assertEquals(1, report.getInt("currentCampaignStrikes"));
		assertEquals(1, report.get("pastDays").get(0).getInt("dayNumber"));
		// totalTimeElapsed was set to 12.9 and is read back as an int, giving 12.
		assertEquals(12, report.getInt("currentLevelTotalTimeElapsed"));
		// No duration is set here, so the 75 is whatever a new LevelState holds.
		assertEquals(75, report.getInt("currentLevelDuration"));
		assertEquals(8, report.getInt("currentLevelTotalTargets"));
		assertEquals(3, report.getInt("currentLevelTargetsShotDown"));
		// The 1 is the session counted by start(), since the preferences began empty.
		assertEquals(1, report.getInt("totalSessions"));
		assertTrue(report.getBoolean("deadMansSwitch"));

		// With no level state, the level figures are left out of the report while the campaign
		// figures stay.
		ADCgame.currentLevelState = null;
		ADCgame.sendReport(Report.REASON_GAME_OVER);
		assertEquals("Game over report", subjects.peek());
		assertFalse(lastReport().has("currentLevelTotalTargets"));

		// With no campaign either, reason code 7 produces a report holding only the reason and the
		// uuid, and its subject is empty.
		ADCgame.currentCampaignState = null;
		ADCgame.sendReport(7);
		assertEquals("any other code has no subject", "", subjects.peek());
		report = lastReport();
		assertEquals(7, report.getInt("reportReason"));
		assertEquals(ADCgame.myUUID, report.getString("uuid"));
		assertFalse("without a campaign only the reason and uuid", report.has("totalSessions"));
		assertEquals(3, reports.size);
	}

	@Test
	public void savedStatesLoadBackAndAMissingOrUnreadableFileLoadsNothing() {
		start();
		// Nothing has been saved yet, so both loads return false, leave the state null and leave
		// loadingLevelStateLock cleared.
		assertFalse(ADCgame.loadSavedCampaignState());
		assertNull(ADCgame.currentCampaignState);
		assertFalse(ADCgame.loadSavedLevelState());
		assertFalse(ADCgame.loadingLevelStateLock);
		// Malformed JSON behaves like a missing file. Loading returns false, the state stays null,
		// and the lock is cleared even though the parse failed.
		Gdx.files.local(ADCgame.currentCampaignStateSaveFile).writeString("{ourResolve: [", false);
		Gdx.files.local(ADCgame.currentLevelStateFile).writeString("not json at all {", false);
		assertFalse(ADCgame.loadSavedCampaignState());
		assertNull(ADCgame.currentCampaignState);
		assertFalse(ADCgame.loadSavedLevelState());
		assertNull(ADCgame.currentLevelState);
		assertFalse(ADCgame.loadingLevelStateLock);

		CampaignState campaign = ADCgame.currentCampaignState = new CampaignState();
		// After this one add the size is asserted as 2, so a new CampaignState already owns one
		// flak.
		campaign.ownedFlaks.add(new OwnedFlaks(135, 1));
		campaign.pastDays.add(new PastDays());
		campaign.pastDays.first().deathTally = 4;
		campaign.trainedUpgrade = 4;
		LevelState level = ADCgame.currentLevelState = new LevelState();
		level.flakStates.add(new FlakStates(135, 6));
		level.environmentState.night = true;
		level.AARtext = "report";
		ADCgame.saveCampaignState();
		ADCgame.saveLevelState();

		assertTrue(ADCgame.loadSavedCampaignState());
		// Loading builds a new object instead of filling in the one that was saved.
		assertNotSame(campaign, ADCgame.currentCampaignState);
		assertEquals(2, ADCgame.currentCampaignState.ownedFlaks.size);
		assertEquals(1, ADCgame.currentCampaignState.ownedFlaks.get(1).flakType);
		assertEquals(4, ADCgame.currentCampaignState.pastDays.first().deathTally);
		assertEquals(4, ADCgame.currentCampaignState.trainedUpgrade);
		assertTrue(ADCgame.loadSavedLevelState());
		assertEquals(6, ADCgame.currentLevelState.flakStates.first().flakType);
		// The relativeLeft value set inside the FlakStates constructor survives the round trip
		// exactly, which is why the tolerance is 0.
		assertEquals(0.07f, ADCgame.currentLevelState.flakStates.first().relativeLeft, 0);
		assertTrue(ADCgame.currentLevelState.environmentState.night);
		assertEquals("report", ADCgame.currentLevelState.AARtext);
	}

	@Test
	public void preferencesKeepTheTogglesAndTotalsAndTheUuidOnceSaved() {
		start();
		// Until it is saved, every call to loadPreferences produces a different uuid.
		String unsaved = ADCgame.myUUID;
		ADCgame.loadPreferences();
		assertNotEquals("a new uuid until it is saved", unsaved, ADCgame.myUUID);

		ADCgame.musicOn = false;
		ADCgame.filmGrainOn = false;
		ADCgame.seenIntro = true;
		ADCgame.totalCampaignsStarted = 3;
		ADCgame.totalLevelsCompleted = 9;
		String saved = ADCgame.myUUID;
		ADCgame.savePreferences();
		ADCgame.musicOn = true;
		// The uuid is set to null before loading, so the value asserted afterwards can only have
		// come from storage.
		ADCgame.myUUID = null;
		ADCgame.loadPreferences();
		assertEquals(saved, ADCgame.myUUID);
		assertFalse(ADCgame.musicOn);
		assertFalse(ADCgame.filmGrainOn);
		assertTrue(ADCgame.seenIntro);
		assertEquals(3, ADCgame.totalCampaignsStarted);
		assertEquals(9, ADCgame.totalLevelsCompleted);
		// totalLevelsCompleted is 9, which would otherwise default the switch to off, but the
		// stored true value is the one that is used.
		assertTrue("the saved switch setting wins over the default", ADCgame.deadMansSwitchOn);
	}
}
