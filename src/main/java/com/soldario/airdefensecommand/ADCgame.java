package com.soldario.airdefensecommand;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.SerializationException;

import java.util.UUID;

/** ADCgame is the main game class.
* It loads and saves the current game state and preferences and sends usage reports to the server.
*/
public class ADCgame extends Game {
	// Set testMode to true for development. DO NOT FORGET TO CHANGE THIS BACK TO FALSE BEFORE EXPORT!
	public static final boolean testMode = false;
	/**
	 * With reportUsage false, sendReport() returns at once, so no report is built and the request
	 * handler is never called.
	 */
	public static final boolean reportUsage = true;
	public static final boolean teenageRetardMode = true;

	// The file names and status vars to deal with the campaign state JSON files
	public static final String currentCampaignStateSaveFile = "currentCampaignState.json";
	/**
	 * Suffix for image names. create() clears it only on screens wider than 1100 and at least 700
	 * high: 1280x800 loads full resolution, 1024x768 keeps "_lowres".
	 */
	public static String lowres = "_lowres";
	public static CampaignState currentCampaignState = null;
	public static final String currentLevelStateFile = "currentLevelState.json";
	public static LevelState currentLevelState = null;
	public static boolean sessionShownRatePrompt = false;
	public static boolean connectGPGS = false;
	public static boolean thisSessionAutoconnectDone = false;
	public static boolean adLock = false;
	// adsType 1 == AdMob (see ADS_ADMOB)
	public static int adShownForDay = 1;
	public static long adShownAt = 0;
	public static int showAdsEvery = 1;
	public static int adsType = 1;

	public static boolean paused = false; // This is a static var so that things
		// can query the paused state, e.g. in Actor draw() routines.

	public static boolean loadingLevelStateLock = false;

	public static final int ADS_ADMOB = 1;

	// (arbitrary) request codes for IabHelper
	public static final int IAB_OP_QUERYINVENTORY = 0;
	public static final int IAB_OP_PURCHASE = 1;
	// SKUs for products. If it's "android.test.purchased", it's a test purchase and will not actually occur
	public static final String SKU_TEST_PURCHASED = "android.test.purchased";
	public static final String SKU_NO_ADS = "no_ads";
	public static final String SKU_FULL_GUNS = "full_guns";

	public static String iapStatusText = "";
	public static boolean iabSetUp = false;


	// Achievement ids for Google Play Games Services
	public static final String ACHIEVEMENT_BAPTISM = "CgkIupChksgJEAIQAg";
	public static final String ACHIEVEMENT_FIRED = "CgkIupChksgJEAIQAw";
	public static final String ACHIEVEMENT_DEFEAT = "CgkIupChksgJEAIQBA";
	public static final String ACHIEVEMENT_VICTORY = "CgkIupChksgJEAIQBQ";
	public static final String ACHIEVEMENT_ALLSHOTDOWN = "CgkIupChksgJEAIQBg";
	public static final String ACHIEVEMENT_CLICKS = "CgkIupChksgJEAIQCA";



	// Size of the game (platform-independent):
	public final static int gameW = 1280;
	public final static int gameH = 800;
	// Game version and title string
	public final static int gameVersion = 1;
	public final static String gameTitle = "Air Defense Command";
	// Global UI constants
	public final static float buttonPadding = 16.666666f;
	public final static float menuButtonFontScale = 0.66f;
	public static final String rateGameUri = "https://play.google.com/store/apps/details?id=com.soldario."+
		"airdefensecommand.android";

	/**
	 * Stays null until loadPreferences() runs; sendReport() copies whatever it holds at the time.
	 */
	public static String myUUID = null;

	public static boolean clickedRatePrompt, seenIntro;
	public static boolean soundOn;
	public static boolean musicOn;
	public static boolean filmGrainOn;
	public static boolean deadMansSwitchOn;
	public static int totalCampaignsStarted;
	public static int totalLevelsCompleted;
	public static int totalSessions;

	public static int currentDay;

	public static Label.LabelStyle whiteTypewriterTextStyle;

	public static Preferences prefs = null;

	public SpriteBatch batch;
	public BitmapFont font, typewriterFont, debugFont;

	public static IActivityRequestHandler myRequestHandler;

	// Loading screen texture, chosen according to the dead man's switch setting
	public static Texture loadingScreen;
	/**
	 * The handler is kept in a static field, so each newly constructed game replaces it for every
	 * static caller such as sendReport().
	 */
	public ADCgame(IActivityRequestHandler irh) { myRequestHandler = irh; }
	/** Send a usage report to the game statistics server through the request handler.
	*@param reportReason Integer code for the report: 0 == exit, 1 == game over, 2 == game restart
	*/
	public static void sendReport(int reportReason) {
		if (!reportUsage) return; // abort function if usage reporting is disabled
		// Only codes 0 to 2 get a subject line; any other code is still sent, with an empty
		// subject.
		Report report = new Report(); // create a report object
		// add basic info to report
		report.reportReason = reportReason; // user-specified
		report.uuid = myUUID; // previously set in ADCgame.loadPreferences()
		// Without a loaded campaign only the reason and uuid are filled in; the session and
		// campaign totals are skipped as well.
		if (currentCampaignState != null) { // add campaign info if a campaign is loaded
			report.pastDays = currentCampaignState.pastDays;
			report.currentCampaignOurResolve = currentCampaignState.ourResolve;
			report.currentCampaignTheirResolve = currentCampaignState.theirResolve;
			report.currentCampaignStrikes = currentCampaignState.strikes;
			report.totalCampaignsStarted = totalCampaignsStarted;
			report.totalLevelsCompleted = totalLevelsCompleted;
			report.totalSessions = totalSessions;
			report.clickedOnRate = clickedRatePrompt;
			report.gameOver = currentCampaignState.gameOver;
			report.deadMansSwitch = deadMansSwitchOn;
			// add level info if a level is loaded
			if (currentLevelState != null) {
				// The int casts drop the fraction, e.g. 12.9 becomes 12.
				report.currentLevelTotalTimeElapsed = (int)currentLevelState.totalTimeElapsed;
				report.currentLevelDuration = (int)currentLevelState.levelDuration;
				report.currentLevelTotalTargets = currentLevelState.totalTargets;
				report.currentLevelTargetsShotDown = currentLevelState.targetsShotDown;
			}
		}
		// Process user-specified report reason into subject line
		String reportReasonSubject = "";
		if (reportReason == Report.REASON_EXIT) reportReasonSubject = "Exit report";
		if (reportReason == Report.REASON_GAME_OVER) reportReasonSubject = "Game over report";
		if (reportReason == Report.REASON_RESTART) reportReasonSubject = "Game restart report";

		Json json = new Json();
		// Output standard JSON with quoted field names
		json.setOutputType(JsonWriter.OutputType.json);
		String reportJSON = json.toJson(report);
		myRequestHandler.sendToServer(reportReasonSubject, reportJSON, true);
	}
	/** Deletes the previously loaded currentCampaignState object and reads the JSON file containing the saved state.
	*
	*@return true if a valid CampaignState was extracted from the file, else false
	**/
	public static boolean loadSavedCampaignState() {
		// Erase previously loaded currentCampaignState
		currentCampaignState = null;
		// Parse the saved state JSON file to memory
		String CampaignStateJsonString = null;
		// Every path leaves currentCampaignState either parsed or null. Read and parse failures
		// are only logged, never rethrown.
		FileHandle file = Gdx.files.local(currentCampaignStateSaveFile);
		if (file.exists()) {
			try {
				CampaignStateJsonString = file.readString();
			} catch (GdxRuntimeException e) {
				System.out.println("GdxRuntimeException while attempting to read currentCampaignState "+
					"string: "+e.getMessage());
			}
			if (CampaignStateJsonString != null) {
				Json json = new Json();
				try {
					currentCampaignState = json.fromJson(CampaignState.class, CampaignStateJsonString);
				} catch (SerializationException se) {
					System.out.println("SerializationException while attempting to parse "+
						"CampaignStateJsonString: "+se.getMessage());
				}
			}
			else System.out.println("CampaignStateJsonString was null in parseCurrentCampaignState()!");
		}
		else System.out.println("Campaign state file does not exist");
		// A state is valid if currentCampaignState is not null
		boolean found = false;
		if (currentCampaignState != null) { System.out.println("Found valid campaign state."); found = true; }
		return found;
	}
	/** Deletes the previously loaded currentLevelState object and reads the JSON file containing the saved state.
	*
	*@return true if a valid LevelState was extracted from the file, else false
	**/
	public static boolean loadSavedLevelState() {
		// The lock stays raised while the file is read and parsed. Missing, unreadable and
		// unparsable files are all handled here, so the lock is cleared before returning.
		loadingLevelStateLock = true;
		currentLevelState = null;
		// Parse the saved state JSON file to memory
		String LevelStateJsonString = null;
		FileHandle file = Gdx.files.local(currentLevelStateFile);
		if (file.exists()) {
			try {
				LevelStateJsonString = file.readString();
			} catch (GdxRuntimeException e) {
				System.out.println("GdxRuntimeException while attempting to read currentLevelState "+
					"string: "+e.getMessage());
			}
			if (LevelStateJsonString != null) {
				Json json = new Json();
				try {
					currentLevelState = json.fromJson(LevelState.class, LevelStateJsonString);
				} catch (SerializationException se) {
					System.out.println("SerializationException while attempting to parse "+
						"LevelStateJsonString: "+se.getMessage());
				}
			}
			else System.out.println("LevelStateJsonString was null in parseCurrentLevelState()!");
		}
		else System.out.println("Level state file does not exist");
		// A state is valid if currentLevelState is not null
		loadingLevelStateLock = false;
		boolean found = false;
		if (currentLevelState != null) { System.out.println("Found valid level state."); found = true; }
		return found;
	}
	/** Saves currentCampaignState (campaign progress) into a JSON file on the local storage
	**/
	public static void saveCampaignState() {
		// Stringify game state into Json string
		Json json = new Json();
		String CampaignStateJsonString = null;
		try {
			CampaignStateJsonString = json.prettyPrint(currentCampaignState);
		} catch (SerializationException se) {
			System.out.println("SerializationException while attempting to prettyPrint() "+
				"CampaignStateJsonString: "+se.getMessage());
		}
		if (CampaignStateJsonString != null) {
			// The whole file is replaced on each save. A serialization failure writes nothing and
			// leaves the previous file as it was.
			Gdx.files.local(currentCampaignStateSaveFile).writeString(CampaignStateJsonString, false);
			// append set to false, i.e. the file is overwritten
		}
		else System.out.println("CampaignStateJsonString was null in saveCampaignState()!");
	}
	/** Saves currentLevelState (level progress) into a JSON file on the local storage
	**/
	public static void saveLevelState() {
		// Stringify game state into Json string
		Json json = new Json();
		String LevelStateJsonString = null;
		try {
			LevelStateJsonString = json.prettyPrint(currentLevelState);
		} catch (SerializationException se) {
			System.out.println("SerializationException while attempting to prettyPrint() "+
				"LevelStateJsonString: "+se.getMessage());
		}
		if (LevelStateJsonString != null) {
			// Same rule as the campaign save: the file is overwritten on success and left
			// untouched on failure.
			Gdx.files.local(currentLevelStateFile).writeString(LevelStateJsonString, false);
			// append set to false, i.e. the file is overwritten
		}
		else System.out.println("LevelStateJsonString was null in saveLevelState()!");
	}
	/** Loads and parses preferences
	**/
	public static void loadPreferences() {
		// A missing key yields a new random UUID on every call; it only becomes stable once
		// savePreferences() has stored it. prefs must already be set, as create() does.
		myUUID = prefs.getString("myUUID", UUID.randomUUID().toString());
		clickedRatePrompt = prefs.getBoolean("clickedRatePrompt", false);
		seenIntro = prefs.getBoolean("seenIntro", false);
		soundOn = prefs.getBoolean("soundOn", true);
		musicOn = prefs.getBoolean("musicOn", true);
		filmGrainOn = prefs.getBoolean("filmGrainOn", true);
		totalCampaignsStarted = prefs.getInteger("totalCampaignsStarted", 0);
		totalLevelsCompleted = prefs.getInteger("totalLevelsCompleted", 0);
		// Unless a value is saved, the dead man's switch
		// defaults to on if user has not completed any levels
		deadMansSwitchOn = prefs.getBoolean("deadMansSwitchOn", totalLevelsCompleted > 0 ? false : true);
		totalSessions = prefs.getInteger("totalSessions", 0);
		connectGPGS = prefs.getBoolean("connectGPGS", false);
	}
	/**
	 * Keys must match those read in loadPreferences(). flush() is what writes them to storage.
	 */
	public static void savePreferences() {
		prefs.putString("myUUID", myUUID);
		prefs.putBoolean("clickedRatePrompt", clickedRatePrompt);
		prefs.putBoolean("seenIntro", seenIntro);
		prefs.putBoolean("soundOn", soundOn);
		prefs.putBoolean("deadMansSwitchOn", deadMansSwitchOn);
		prefs.putBoolean("musicOn", musicOn);
		prefs.putBoolean("filmGrainOn", filmGrainOn);
		prefs.putInteger("totalCampaignsStarted", totalCampaignsStarted);
		prefs.putInteger("totalLevelsCompleted", totalLevelsCompleted);
		prefs.putInteger("totalSessions", totalSessions);
		prefs.putBoolean("connectGPGS", connectGPGS);
		prefs.flush();
	}

	@Override
	public void create() {
		// Read game preferences, such as myUUID (used for reporting)
		prefs = Gdx.app.getPreferences("Game Preferences");
		// Preferences must be loaded before setLoadingScreen(), which picks its image from
		// deadMansSwitchOn.
		loadPreferences();
		// Counted in memory only; the new total is stored when savePreferences() runs in
		// dispose().
		totalSessions++;

		thisSessionAutoconnectDone = false;
		sessionShownRatePrompt = false;
		setLoadingScreen();
		batch = new SpriteBatch();
		font = new BitmapFont();
		debugFont = new BitmapFont();

		// Use full resolution images on large enough screens
		if (Gdx.graphics.getWidth() > 1100 && Gdx.graphics.getHeight() >= 700) lowres = "";
		// Load currentCampaignState from file if one is found, and then the level state
		if (loadSavedCampaignState()) loadSavedLevelState();

		font.dispose();
		font = new BitmapFont(Gdx.files.internal("captureit.fnt"), Gdx.files.internal("captureit.png"), false);
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		typewriterFont = new BitmapFont(Gdx.files.internal("specialelite.fnt"));
		typewriterFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		// The style wraps typewriterFont, so it has to be built after that font is loaded.
		whiteTypewriterTextStyle = new Label.LabelStyle(typewriterFont, new Color(1f,1f,1f,1f));

		// Go to main menu
		this.setScreen(new MainMenuScreen(this));
	}
	public static void setLoadingScreen() {
		String loadingScreenFile = "loadingscreen1.png";
		// The image follows deadMansSwitchOn at the moment of the call, so preferences have to be
		// loaded first.
		if (deadMansSwitchOn) loadingScreenFile = "loadingscreen2.png";
		loadingScreen = new Texture(Gdx.files.internal(loadingScreenFile));
		loadingScreen.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
	}

	@Override
	public void render() {
		super.render(); //important! <- THIS RENDERS THE CURRENT SCREEN
	}

	@Override
	public void dispose() {
		System.out.println("Calling ADCgame.dispose()!");
		// Save the Level and CampaignState if one is currently loaded
		if (currentCampaignState != null) saveCampaignState();
		if (currentLevelState != null) saveLevelState();
		savePreferences();
		// Report exit to server if campaign is ongoing
		if (currentCampaignState != null) {
			if (!currentCampaignState.gameOver) sendReport(Report.REASON_EXIT);
		}

		batch.dispose();
		font.dispose();
		debugFont.dispose();
		typewriterFont.dispose();
		loadingScreen.dispose();
	}


}
