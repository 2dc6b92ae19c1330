/*
 * Runs the campaign screen shown between battles. It turns the finished level's results into
 * resolve losses and strikes, stores the day in the campaign history, and generates the next level
 * state with its briefing text. It shows the briefing, the after-action report or newspaper, the
 * new-day card and the game-over card, then hands over to GameLevel or MainMenuScreen. The
 * constructor decides whether to start, resume or jump straight into a level, and queues assets;
 * render polls the AssetManager until getAssets can build every stage actor once. Section changes
 * are requested through pendingSection and happen only when render's black fade reaches full
 * black. All persistent data sits in the static ADCgame.currentCampaignState and
 * ADCgame.currentLevelState, which generateNextLevel, processResolve and advanceDay read and
 * change.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Implements Screen for the game's screen switching and InputProcessor so the multiplexer built in
 * the constructor can pass it keys and mouse-wheel scrolls. The ApplicationListener overloads
 * create() and render() are empty; drawing happens in render(float).
 */
public class GameCampaign implements Screen, InputProcessor, ApplicationListener {
    
    /**
     * Section ids are compared against campaignSection and pendingSection. SECTION_EXIT is never
     * drawn: once the fade is fully black it makes render dispose this screen and open
     * MainMenuScreen.
     */
    public static final int SECTION_DEBRIEFING = 1;
    public static final int SECTION_BRIEFING = 2;
    public static final int SECTION_NEWDAY = 3;
    public static final int SECTION_AD = 4;
    public static final int SECTION_GAMEOVER = 5;
    public static final int SECTION_EXIT = 6;
    /**
     * Section currently drawn. Only render changes it, and only while the fade is fully black. It
     * starts at 0, which matches no section, so nothing is drawn until the first transition
     * completes.
     */
    int campaignSection;
    /**
     * Section asked for by the constructor, advanceDay, drawNewDay, the overlay and button
     * listeners, or keyUp. While it differs from campaignSection, render fades towards black.
     */
    int pendingSection;
    /**
     * Set by the continue button on touchUp. Render clears each flag and acts on it only when the
     * fade is fully black, so the day change or level start happens out of sight.
     */
    boolean pendingAdvanceDay = false;
    boolean pendingStartLevel = false;
    /**
     * Body of the after-action report. drawDebriefing builds it from the level statistics or
     * copies the cached AARtext, and updateAAR copies it into AARTextLabel.
     */
    String debriefingText = "";
    /**
     * Frame time stored by render, because drawNewDay takes no argument but has to advance its
     * timer.
     */
    float lastDelta = 0;
    
    /**
     * One-based day number, always worked out as pastDays.size + 1. While the constructor builds
     * labelNewDayNumber it is still 0; it is set afterwards by startNewCampaign or the resume
     * branch.
     */
    int currentDay;
    final ADCgame game;

    /**
     * Camera and viewport used only for the batch projection and resize; the stage builds its own
     * FitViewport of the same virtual size.
     */
    OrthographicCamera camera;
    Viewport viewport;
    Stage stage;
    
    /**
     * Label styles built on game.font with full white or full red text. greyTextStyle below uses
     * half-alpha white for captions.
     */
    Label.LabelStyle menuButtonStyle;
    Label.LabelStyle menuButtonStyle_pressed;
    Label.LabelStyle greyTextStyle;
    Label.LabelStyle whiteTextStyle;
    
    TextureAtlas buttonAtlas; 
    TextButton.TextButtonStyle buttonStyle;
    TextButton button;
    /**
     * Loaded through assetManager under res_typewriterFont in getAssets and used for the briefing,
     * the AAR and the game-over analysis.
     */
    BitmapFont typewriterFont;
    Label.LabelStyle typewriterTextStyle; 
    Label.LabelStyle whiteTypewriterTextStyle;
    
    /**
     * Created in getAssets inside briefingDoc's container. updatePositions places the text label
     * under the codes label.
     */
    Label briefingTextLabel;
    Label briefingCodesLabel;
    
    Label AARTitleLabel;
    Label AARTextLabel;
    
    /**
     * briefingDoc always has TYPE_BRIEFING. debriefingDoc has the level's debriefingType: a
     * newspaper for the first and last day, otherwise an AAR. render shows only one of the two
     * containers at a time.
     */
    public BriefingDocument briefingDoc;
    public BriefingDocument debriefingDoc;

    /**
     * Group that holds the wooden table image and both document containers. getAssets builds the
     * debriefing only if this exists, so the common atlas must have loaded first.
     */
    Group briefingTable;

    Texture okaflogo;
    TextureAtlas newspaperAtlas;
    TextureAtlas commonTexturesAtlas;
    
    BitmapFont newspaperFont;
    BitmapFont newspaperTitleFont;
    Label.LabelStyle newspaperTextStyle;
    Label.LabelStyle newspaperTitleTextStyle;
    Label newspaperLeftColumn;
    Label newspaperRightColumn;
    /**
     * Six percent of the newspaper image width; used as the left inset of the badge and image, and
     * as the right inset of the price label.
     */
    float newspaperMargin;
    
    /**
     * These Images are created once here and replaced in getAssets by new instances with atlas
     * drawables.
     */
    Image dayFrame = new Image();
    Label labelDay;
    Label labelCurrentDayNumber;
    Image continueButton = new Image();
    Label continueButtonLabel;
    
    /**
     * Full-screen black image added to the stage last, so it covers every other actor while its
     * alpha is above 0.
     */
    Image blackFade = new Image();
    /**
     * Current fade alpha from 0 to 1. render moves it towards blackFadeTargetAlpha by
     * blackFadeStep times delta on each frame.
     */
    float blackFadeAlpha;
    float blackFadeTargetAlpha;
    /**
     * Fade speed in alpha per second. FADESTEP_LONG covers a full fade in 1 second and
     * FADESTEP_SHORT in 0.25 seconds.
     */
    float blackFadeStep = FADESTEP_SHORT;
    static final float FADESTEP_LONG = 1.f;
    static final float FADESTEP_SHORT = 4.f;
    /**
     * True while the alpha is still moving; render sets it and clears it.
     */
    boolean inTransition = false;
    /**
     * While true, render keeps the alpha where it is. It is set at full black before advanceDay or
     * a level start and cleared by updateBriefing or by reaching the game-over section.
     */
    boolean lockBlackFadeAlpha = false;
    
    /**
     * Inset in pixels used to place the scoreboard labels, the day frame and the continue button
     * away from the panel edges.
     */
    float scoreboardMargin = 32.f;
    
    /**
     * Loads the atlases and fonts that enqueueAssets queues. render calls update() once per frame
     * and shows loadProgress until update() returns true.
     */
    AssetManager assetManager = new AssetManager();
    float loadProgress = 0.f;
    /**
     * Set as the last step of getAssets. Until then render draws only the loading text and skips
     * document updates and sections.
     */
    boolean allLoaded = false;
    
    /**
     * Full-screen "DAY n" card drawn during SECTION_NEWDAY. getAssets inserts two black overlays
     * under its labels.
     */
    Group newDayGroup = new Group();
    Image newDayOverlay = new Image();
    Image newDayOverlayBlacker = new Image();
    
    /**
     * Game-over card holding two black overlays, the result and analysis labels and a trophy
     * image. It stays hidden until drawGameOver.
     */
    Group gameOverGroup = new Group();
    Image gameOverOverlay = new Image();
    Image gameOverOverlayBlacker = new Image();
    Label labelFinalResult;
    Label labelFinalAnalysis;
    
    /**
     * Panel 320 pixels wide at the right edge with the day number, both resolve values and the
     * continue button. It stays hidden until getAssets.
     */
    Group scoreboard = new Group();
    Label labelNewDay;
    Label labelNewDayNumber;
    Label labelTheirResolve;
    Label labelTheirResolveValue;
    Label labelOurResolve;
    Label labelOurResolveValue;

    /**
     * Eleven percent of the briefing paper width. It is the inner margin for the typewriter labels
     * on the briefing and AAR sheets.
     */
    float briefingPaperMargin;
    /**
     * When true, render disposes this screen and opens GameLevel. It is set by the resume branch
     * for a level in progress, or after the continue button while in briefing.
     */
    boolean startLevel = false;
    /**
     * Seconds the new-day card stays before drawNewDay asks for the briefing; newDayElapsed counts
     * up towards it.
     */
    public static final float newDayDuration = 4.f;
    float newDayElapsed = 0.f;
    
    int counter;
    
    Vector3 touchPos;

    /**
     * Asset paths used with assetManager; the two newspaper font paths are written as literals
     * where they are used.
     */
    final String res_commonTextures = "sprites/briefing_common.pack";
    final String res_newspaper = "sprites/newspaper.pack";
    final String res_typewriterFont = "specialelite.fnt";
    
    Skin skin;
    
    /**
     * Set by processResolve and shown by drawDebriefing as amounts lost, with the earlier value
     * rebuilt by adding the loss back.
     */
    int ourResolveLoss;
    int theirResolveLoss;
    
    /**
     * Created when the field is initialised, so Gdx.audio must be ready before this screen is
     * built. getAssets loops it if music is on; render fades its volume while a level start is
     * pending.
     */
    Music music = Gdx.audio.newMusic(Gdx.files.internal("sounds/midlevel.mp3"));
    
    GlyphLayout layout = new GlyphLayout();
    
    /**
     * Also stops enqueueAssets and the asset loading branch of render, since this screen is left
     * on its first frame.
     */
    boolean jumpToLevel = false; //set to true if we're loading the level screen immediately
    
    /**
     * Builds the camera, the stage and the input chain and lays out the labels that need no
     * assets. Then it starts a new campaign or works out from the saved level state which section
     * to resume, and queues the assets unless the level is entered directly.
     */
    public GameCampaign(final ADCgame _game, boolean startNew) {
        game = _game;
        jumpToLevel = false;
     
        
        // create the camera
        camera = new OrthographicCamera();
        // y-up orthographic projection over the fixed virtual size ADCgame.gameW by ADCgame.gameH.
        camera.setToOrtho(false, ADCgame.gameW, ADCgame.gameH);

        viewport = new FitViewport(ADCgame.gameW, ADCgame.gameH, camera);
        
        // The stage's FitViewport scales the virtual size onto the window; resize updates it next
        // to the camera viewport.
        stage = new Stage(new FitViewport(ADCgame.gameW, ADCgame.gameH));

        // Multiplex the Input processors for the Stage(to enable inputs to Stage objects) AND the Campaign (for keyboard input)
        // We can apply listeners to both Stage elements and Keyboard input
        InputMultiplexer im = new InputMultiplexer();
        // The stage comes first, so document gestures and buttons get touches before this class.
        // The multiplexer passes an event on only while processors return false, and this class
        // returns false from every handler.
        im.addProcessor(stage);
        im.addProcessor(this);
        Gdx.input.setInputProcessor(im);
        // Makes the Android back key arrive as a keyUp with Keys.BACK instead of closing the app;
        // keyUp treats it like Escape.
        Gdx.input.setCatchBackKey(true);
                
        menuButtonStyle = new Label.LabelStyle(game.font, new Color(1f, 1f, 1f, 1f));
        menuButtonStyle_pressed = new Label.LabelStyle(game.font, new Color(1f, 0f, 0f, 1f));

        // The panel sits flush right: x = ADCgame.gameW - 320, full height.
        scoreboard.setVisible(false);
        scoreboard.setSize(320, ADCgame.gameH);
        scoreboard.setPosition(ADCgame.gameW - scoreboard.getWidth(), 0);
        
        greyTextStyle = new Label.LabelStyle(game.font, new Color(1f, 1f, 1f, 0.5f));
        whiteTextStyle = new Label.LabelStyle(game.font, new Color(1f, 1f, 1f, 1f));
        
        newDayGroup.setVisible(false);
        
        // The new-day labels span the full width, centred, around y 400: "DAY" above and the
        // number below it.
        labelNewDay = new Label("DAY", greyTextStyle);
        labelNewDay.setFontScale(1.25f);
        labelNewDay.setWidth(ADCgame.gameW);
        labelNewDay.setAlignment(Align.center);
        labelNewDay.setPosition(0, 400f + labelNewDay.getHeight() / 2.f);
        newDayGroup.addActor(labelNewDay);
        
        // Created with currentDay while it is still 0; advanceDay sets the real number before the
        // card is shown.
        labelNewDayNumber = new Label(String.valueOf(currentDay), whiteTextStyle);
        labelNewDayNumber.setWidth(ADCgame.gameW);
        labelNewDayNumber.setFontScale(1.5f);
        labelNewDayNumber.setAlignment(Align.center);
        labelNewDayNumber.setPosition(0, 400f - labelNewDay.getHeight());
        newDayGroup.addActor(labelNewDayNumber);
       
        // The resolve caption and value labels are right-aligned over the panel width and shifted
        // left by scoreboardMargin. They sit at 50%, 45%, 35% and 30% of the panel height.
        labelTheirResolve = new Label("Their resolve", greyTextStyle);
        labelTheirResolve.setFontScale(0.4f);
        labelTheirResolve.setWidth(scoreboard.getWidth());
        labelTheirResolve.setAlignment(Align.right);
        labelTheirResolve.setPosition(0 - scoreboardMargin, scoreboard.getHeight() * 0.5f);
        scoreboard.addActor(labelTheirResolve);

        // The "000%" placeholders stay until updateScoreboard runs after getAssets has created
        // labelCurrentDayNumber, which all three updates depend on.
        labelTheirResolveValue = new Label("000%", whiteTextStyle);
        labelTheirResolveValue.setFontScale(0.66f);
        labelTheirResolveValue.setWidth(scoreboard.getWidth());
        labelTheirResolveValue.setAlignment(Align.right);
        labelTheirResolveValue.setPosition(0 - scoreboardMargin, scoreboard.getHeight() * 0.45f);
        scoreboard.addActor(labelTheirResolveValue);

        labelOurResolve = new Label("Our resolve", greyTextStyle);
        labelOurResolve.setFontScale(0.4f);
        labelOurResolve.setWidth(scoreboard.getWidth());
        labelOurResolve.setAlignment(Align.right);
        labelOurResolve.setPosition(0 - scoreboardMargin, scoreboard.getHeight() * 0.35f);
        scoreboard.addActor(labelOurResolve);

        labelOurResolveValue = new Label("000%", whiteTextStyle);
        labelOurResolveValue.setFontScale(0.66f);
        labelOurResolveValue.setWidth(scoreboard.getWidth());
        labelOurResolveValue.setAlignment(Align.right);
        labelOurResolveValue.setPosition(0 - scoreboardMargin, scoreboard.getHeight() * 0.3f);
        scoreboard.addActor(labelOurResolveValue);
        
        // A new campaign wipes the saves and opens on the day-1 briefing; otherwise the branches
        // below resume from the loaded static state.
        if (startNew) {
            startNewCampaign();
        } else { //just resume where we left off
            // The day being played is one past the number of recorded past days.
            currentDay = ADCgame.currentCampaignState.pastDays.size + 1;
            if (ADCgame.currentLevelState != null) {
                // A level counts as finished once its elapsed time has reached levelDuration and
                // no air targets remain. Its resolve result is applied once, guarded by
                // processedResolve, before the debriefing is requested.
                if (ADCgame.currentLevelState.totalTimeElapsed >= ADCgame.currentLevelState.levelDuration && ADCgame.currentLevelState.airTargetStates.size == 0) { //a previous level is complete
                    if (!ADCgame.currentLevelState.processedResolve) processResolve();
                    pendingSection = SECTION_DEBRIEFING;
                } else { //we have an incomplete level, remaining targets or mission has not even begun
                    // No targets spawned yet and mission not started means the level was never
                    // played, so its briefing is shown again. Any other state is a level in
                    // progress, which render re-enters on its first frame.
                    if (ADCgame.currentLevelState.totalTargets <= 0 && !ADCgame.currentLevelState.missionStarted) pendingSection = SECTION_BRIEFING;
                    else { //the level is in progress
                        startLevel = true;
                        jumpToLevel = true;
                    }
                }
            } else { //current level state is null
                // The level file was missing or unreadable, so the day's level is generated again.
                ADCgame.currentLevelState = generateNextLevel(ADCgame.currentCampaignState);
                // The regenerated level's briefing is shown; generateNextLevel reads pastDays, so
                // it builds the same day number again.
                pendingSection = SECTION_BRIEFING;
            }
        }
        
        // Jumping straight into a level leaves the asset manager empty, since no campaign actor is
        // ever shown.
        if (!jumpToLevel) enqueueAssets();
        
        // Does nothing on the first run, because the guarding day label only exists after
        // getAssets.
        updateScoreboard();
        
        
    }
    
    /**
     * Refreshes the AAR text only when the debriefing is an after-action report and its label
     * exists; newspaper debriefings keep their fixed text. drawDebriefing calls it on every frame
     * of SECTION_DEBRIEFING.
     */
    public void updateAAR() {
        if (debriefingDoc != null && debriefingDoc.briefingType == BriefingDocument.TYPE_AAR && AARTextLabel != null) {
            AARTextLabel.setText(debriefingText);
            debriefingDoc.updatePositions();
        }
    }
    
    /**
     * Shows the newly generated day's briefing text after advanceDay and relayouts it. Clearing
     * lockBlackFadeAlpha is what lets render start the fade back in after the day changes.
     */
    public void updateBriefing() {
        if (briefingDoc != null && briefingDoc.briefingType == BriefingDocument.TYPE_BRIEFING && briefingTextLabel != null) {
            briefingTextLabel.setText(ADCgame.currentLevelState.briefingText);
            briefingDoc.updatePositions();
        }
        lockBlackFadeAlpha = false;
    }
    
    /**
     * String.valueOf turns a null from Array.random (empty array) into the text "null" rather than
     * throwing.
     */
    public String getRandomString(Array<String> stringArray) {
        return String.valueOf(stringArray.random());
    }
    
    /**
     * Builds the LevelState for the day after all recorded past days: night or day, briefing text,
     * guns, clouds and the weather forecast. It also writes to the campaign state: last-used
     * sentence indexes, advice flags, the day each upgrade was granted and the owned guns. Both
     * callers pass ADCgame.currentCampaignState, which the body also reads directly, so the two
     * references name the same object.
     */
    public LevelState generateNextLevel(CampaignState currentCampaignState) {
        LevelState newLevelState = new LevelState();
        
        //Determine day number and adjust campaign parameters 
        int dayNumber = ADCgame.currentCampaignState.pastDays.size + 1;
        
        // Every section appends to this string; it is stored on the new level at the end.
        String briefingText = "";
        
        // Night is off unless the test below turns it on.
        newLevelState.environmentState.night = false;
        boolean lastDayWasDay = false;
        // With no past days lastDayWasDay stays false, so day 1 is never a night.
        if (ADCgame.currentCampaignState.pastDays.size > 0) {
            PastDays lastDay = ADCgame.currentCampaignState.pastDays.get(ADCgame.currentCampaignState.pastDays.size - 1);
            if (lastDay.night == false) lastDayWasDay = true;
        }
        boolean firstNight = false;
        // Nights start only after an upgrade: the ack-ack upgrade must be from an earlier day,
        // while any positive trained, powerful or final upgrade day counts. The previous level
        // must also have been in daylight, so nights then alternate with days. Example: ack-ack
        // granted on day 3 makes day 4 a night if day 3 was daylight; day 5 then follows a night
        // and is daylight again.
        if (((currentCampaignState.ackAckUpgrade > 0 && currentCampaignState.ackAckUpgrade < dayNumber) || currentCampaignState.trainedUpgrade > 0 || currentCampaignState.powerfulUpgrade > 0 || currentCampaignState.finalUpgrade > 0) && lastDayWasDay) {
            newLevelState.environmentState.night = true;
            
            // The later matching threshold overwrites the earlier one, so day 9 gives moon20 and
            // day 21 gives moon32. Below day 6 the LevelState's default moon sprite stays.
            if (dayNumber >= 6) newLevelState.environmentState.moonSpriteName = "moon18";
            if (dayNumber >= 8) newLevelState.environmentState.moonSpriteName = "moon20";
            if (dayNumber >= 10) newLevelState.environmentState.moonSpriteName = "moon22";
            if (dayNumber >= 12) newLevelState.environmentState.moonSpriteName = "moon24";
            if (dayNumber >= 14) newLevelState.environmentState.moonSpriteName = "moon26";
            if (dayNumber >= 16) newLevelState.environmentState.moonSpriteName = "moon28";
            if (dayNumber >= 18) newLevelState.environmentState.moonSpriteName = "moon30";
            if (dayNumber >= 20) newLevelState.environmentState.moonSpriteName = "moon32";
            
            // firstNight stays true only when no recorded day was a night; it later forces clear
            // skies on that first night.
            firstNight = true;
            for (PastDays pd : ADCgame.currentCampaignState.pastDays) {
                if (pd.night) firstNight = false;
            }
            
        }
        //now determine campaign stages
        if (dayNumber == 1) { //first day
            
            // Only day 1 sets a duration (45); later days keep the LevelState default.
            if (dayNumber == 1) newLevelState.levelDuration = 45;
            
            // Day 1 opens with a general mobilisation order followed by the commander's orders,
            // with no recap because nothing has been fought yet.
            briefingText += "To: ALL COMMANDS AND UNITS\n\nALLIANCE AIR ATTACK UNDERWAY.\nALL O.K.A.F. UNITS ORDERED TO WAR TIME ALERT STATUS.\nALL LEAVES AND PASSES CANCELED.\nAUTHORIZED USE OF WEAPONS ON ALL ENEMY UNITS WITHIN OLD KINGDOM.\nBORDER UNITS ORDERED TO HOLD FAST AND REPEL INCURSIONS WITHIN THEIR SECTORS.\nAIR DEFENSE UNITS AUTHORIZED UNRESTRICTED USE OF WEAPONS ON ALL AIR CONTACTS. ASSUME ALL AIR TRAFFIC HOSTILE.\n\nGOD SAVE THE KING AND OUR BELOVED KINGDOM.\n\n";
        
            briefingText += "\n\nTo: BATTERY COMMANDER\nFrom: COMMANDER / REGIMENTAL STAFF\n\nMajor, you are ordered to establish an air defense perimeter around the city and engage incoming enemy bomber formations. A lucky hit from your 90mm cannon is capable of taking down any enemy aircraft and a near miss will damage smaller enemy bombers. Make sure to aim your shots carefully, as your crews are slow at reloading and you are unlikely to get more than a couple of shots at each enemy aircraft.\nWe are short on equipment and experienced crews, but if you prove yourself capable, I am confident I can requisition more firepower for your unit.\nThe Alliance has the most powerful air force in the world, but they are politically fragile, and if they sustain enough losses, they may give up on this course of action and return to the negotiating table.\n\nOur monitoring stations have detected an incoming formation of enemy bombers. Do not let us down, major!";
            

        
        } else if (currentCampaignState.pastDays.size > 0) { //briefing for day 2 and up
            
            //Recap yesterday's results, then add today's orders
            PastDays pastDay = currentCampaignState.pastDays.get(currentCampaignState.pastDays.size - 1);
            // Share of enemy air crew killed or captured in the last level, truncated. Example: 12
            // captured and 6 killed out of 40 crew gives 18/40 = 0.45, so 45. With zero crew the
            // float division yields NaN or infinity, which the int cast turns into 0 or
            // Integer.MAX_VALUE.
            int percentCasualties = (int)(((float)(pastDay.bailOutTally + pastDay.deathTally) / pastDay.airCrewTally) * 100.f);
            // Share of enemy aircraft shot down, truncated the same way: 5 of 8 gives 62.
            int percentShotDown = (int)(((float)pastDay.targetsShotDown / pastDay.totalTargets) * 100.f);
           
            String pastDayRecap = "";
            Array<String> p1 = new Array<String>();
            Array<String> p2 = new Array<String>();
            Array<String> p3 = new Array<String>();
            
            String advice = "";
            Array<String> a1 = new Array<String>();
            Array<String> a2 = new Array<String>();
            
            // Worded as "yesterday" or "last night" from the recorded night flag of the last
            // level; it is capitalised where it starts a sentence.
            String lastLevelHour = "yesterday";
            if (pastDay.night) lastLevelHour = "last night";
            
            //Sort out day recap
            
            if (percentCasualties > 80) { //80+
                
                // The recap has three parts, one sentence each from p1, p2 and p3, and the tier is
                // chosen by percentCasualties: above 80, 65, 50, 40, 30, 20, 10, else. Each bound
                // is exclusive, so exactly 80 falls into the above-65 tier.
                p1.add(String.format("Your performance %s was nothing short of amazing!", lastLevelHour));
                p1.add(String.format("%s your battery obliterated the attacking bomber formations!", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1)));
                p1.add(String.format("Your unit's performance %s was an epic feat of arms!", lastLevelHour));

                p2.add(" You can bet the Alliance High Command is having a crisis meeting this morning.");
                p2.add(" The outskirts of the city are littered with wrecks of Alliance bombers.");
                p2.add(" We are bringing in the Alliance dead and prisoners by the truckload.");
                
                p3.add(" I am putting you and your unit in for a commendation. You have made us proud, major.");
                p3.add(" His royal highness the king has called me personally to offer his congratulations and gratitude for your actions.");
                p3.add(" You have dealt a staggering blow to the enemy's morale and resolve.");
                
            } else if (percentCasualties > 65) { //65+
                
                p1.add(String.format("Your battery devastated the enemy %s!", lastLevelHour));
                p1.add(String.format("%s the enemy didn't know what hit them!", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1)));
                p1.add(String.format("Exemplary performance %s, major!", lastLevelHour));

                p2.add(" The Alliance will not be able to sustain this rate of losses if you keep this up.");
                p2.add(" Alliance prisoners we are bringing are numb with shock, thankful to be alive.");
                p2.add(" Your guns have struck terror into the hearts of Alliance air crews.");
                
                p3.add(" You have been mentioned in dispatches by name and I am extremely pleased with your unit's conduct.");
                p3.add(" Your unit is proving pivotal in the defense of the city and you have the gratitude of all our citizens.");
                p3.add(" The general will stop by later today to congratulate you personally.");
                
            } else if (percentCasualties > 50) { //50+
                
                p1.add(String.format("Your unit hit the enemy hard %s.", lastLevelHour));
                p1.add(String.format("%s's raid has proven very costly to  the enemy.", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1)));
                p1.add(String.format("%s your battery shot down the majority of the enemy's bomber force.", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1)));
                p1.add(String.format("You took the fight to the enemy %s and gave them a good thrashing.", lastLevelHour));
                p1.add(String.format("Your unit gave the enemy a bloody nose %s.", lastLevelHour));

                p2.add(" The Alliance has certainly not expected this rate of losses.");
                p2.add(" We are getting a lot of good intelligence from Alliance prisoners and wrecked aircraft.");
                p2.add(" This rate of losses is bound to have a strong effect on their morale and resolve.");
                p2.add(" There is no doubt we are giving a headache to the Alliance High Command.");
                p2.add(" They will be rethinking their strategy if their losses keep accumulating at this rate.");

                p3.add(" Keep up the good work and do not let up.");
                p3.add(" Air Defense Command is pleased with your performance. Your unit is an effective force.");
                p3.add(" I will visit your gun crews later today and congratulate them personally on their performance.");
                p3.add(" You may convey my congratulations to your unit on their conduct.");
                p3.add(" I hope you can keep this up, the country is depending on you.");
                
            } else if (percentCasualties > 40) { //40+
                
                p1.add(String.format("Your gun crews have made a large dent in the enemy's force %s.", lastLevelHour));
                p1.add(String.format("Your unit blunted the enemy's attack %s.", lastLevelHour));
                // Some sentences quote the raw number of aircraft shot down.
                p1.add(String.format("Thanks to you and your unit, %d enemy planes did not complete their mission %s.", pastDay.targetsShotDown, lastLevelHour));
                p1.add(String.format("Your guns carved out a big chunk of the enemy's bomber force %s.", lastLevelHour));
                p1.add(String.format("The enemy got more than they bargained for %s.", lastLevelHour));
                p1.add(String.format("Your unit was ready for the enemy %s.", lastLevelHour));

                p2.add(" We have picked up a good number of Alliance prisoners and are bringing them in for interrogation and internment.");
                p2.add(" With nearly half of the attacking force shot down, the Alliance has a lot to worry about.");
                p2.add(" We have have made the Alliance pay dearly in lives and equipment.");
                p2.add(" If the Alliance thought they can overwhelm us, now they know better.");
                p2.add(" Alliance commanding officers will be busy writing a lot of letters of condolences.");
                p2.add(" Alliance air crews won't be feeling eager to go on their next sortie.");

                p3.add(" You did good, major. I have every confidence in you and your men.");
                p3.add(" I am confident you will keep taking the fight to the enemy, major.");
                p3.add(" You and your unit have the gratitude of our citizens, major.");
                p3.add(" Keep those guns firing, major. Our citizens depend on you to protect them.");
                p3.add(" We are confident they are not taking these losses lightly.");
                p3.add(" Keep up the pressure and make them pay for every bomber they send.");
                
            } else if (percentCasualties > 30) { //30+
                
                p1.add(String.format("The enemy force did not escape unscathed %s, but most of their bombers got through.", lastLevelHour));
                p1.add(String.format("%s's bombing raid would have been a lot worse if it weren't for your guns, major.", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1)));
                p1.add(String.format("The enemy took a number of losses in %s's raid, but most of them delivered their bomb loads.", lastLevelHour));
                p1.add(String.format("Our observers counted %d of enemy bombers go down %s, but even more of them got through.", pastDay.targetsShotDown, lastLevelHour));
                p1.add(String.format("%s your battery shot down %d enemy bombers.", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1), pastDay.targetsShotDown));
                p1.add(String.format("Your unit is responsible for shooting down %d enemy planes %s.", pastDay.targetsShotDown, lastLevelHour));
                p1.add(String.format("%s your guns took down %d enemy bombers.", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1), pastDay.targetsShotDown));
                p1.add(String.format("Our observers confirm you shot down %d enemy planes %s.", pastDay.targetsShotDown, lastLevelHour));

                p2.add(" While the Alliance is certainly feeling these losses, we need to hit them harder.");
                p2.add(" I know your gun crews are doing their best with what resources they have, but it may still not be enough.");
                p2.add(" I realize it's not easy to hold back the world's most powerful air force.");
                p2.add(" The Alliance is hitting us hard, but we have shown them we are not defenseless.");
                p2.add(" We have to be realistic - the Alliance has the world's most powerful air force, and we can do only so much to counter them.");
                p2.add(" Our intelligence services are sifting through wrecks and interrogating captured Alliance air crews.");
                p2.add(" I suspect they didn't expect they would lose even this many, but the Alliance's air force is the largest in the world so we have to hit them harder to rattle them.");
                p2.add(" The Alliance has a lot more planes, so we need to take more of them down to blunt their attacks."); 
                
                p3.add(" We are not expecting miracles from you, major, but we are hoping you can take a bigger toll on them in the future.");
                p3.add(" I am sure I do not have to remind you how many people are counting on us to defend them, major.");
                p3.add(" We are depending on you and your men to defend the city and its citizens.");
                p3.add(" Remember, major, Air Defense Command is the only thing standing between our citizens and Alliance bombs.");
                p3.add(" The only way to stop the bombing campaign is to make the enemy take prohibitive losses. That is our priority, major.");
                p3.add(" We are counting on you to redouble your efforts, major.");
                p3.add(" Major, the city is counting on you. The kingdom is counting on you. Please remember that.");
                p3.add(" The Air Defense Command hopes you and your unit will increase your efforts to defend the city.");
                
            } else if (percentCasualties > 20) { //20+
                
                p1.add(String.format("We got hit hard by the enemy %s.", lastLevelHour));
                p1.add(String.format("%s's bombing raid did a great deal of damage to our city.", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1)));
                p1.add(String.format("The enemy's losses in %s's raid were rather light.", lastLevelHour));
                p1.add(String.format("Our observers report only %d enemy bombers went down %s.", pastDay.targetsShotDown, lastLevelHour));
                p1.add(String.format("%s your battery shot down only %d enemy bombers.", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1), pastDay.targetsShotDown));
                p1.add(String.format("I am troubled by these reports of %s's action. We counted only %d enemy bombers shot down.", lastLevelHour, pastDay.targetsShotDown));
                p1.add(String.format("%s your gunners took down ony %d enemy aircraft.", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1), pastDay.targetsShotDown));
                p1.add(String.format("It seems the enemy did rather well %s, losing only %d aircraft.", lastLevelHour, pastDay.targetsShotDown));

                p2.add(" We have taken a number of casualties and there is widespread damage to the city.");
                p2.add(" We are still trying to contain the fires around the city.");
                p2.add(" Rescue services are spread out trying to help casualties.");
                p2.add(" We are taking more damage than we can sustain.");
                p2.add(" Parts of the city are in ruins and our troops are trying to maintain order.");
                p2.add(" There are reports of civilian casualties and problems with the water supply.");
                p2.add(" We are trying to evacuate the most vulnerable civilians from the city, but this will take time.");
                p2.add(" Parts of the city are still burning and there are reports of casualties.");

                p3.add(" I'll be honest with you, major. We need you to do better.");
                p3.add(" Your unit needs to do better if we are to have any hope of winning.");
                p3.add(" To be frank, major, we expect more from you in the future.");
                p3.add(" We understand your position, major, but we need you to increase your efforts significantly.");
                p3.add(" Questions are being asked at the Ministry, major. Air Defense Command needs you to take the fight to the enemy.");
                p3.add(" I am getting concerned calls from the palace. We need you to be more effective in the future.");
                p3.add(" The general is concerned about our effectiveness, major. I assured him we will do better in the future.");
                p3.add(" I hope my trust in you isn't misplaced, major. I know you can do better.");
                 
            } else if (percentCasualties > 10) { //10+
                
                p1.add(String.format("The enemy got through almost unscathed %s.", lastLevelHour));
                p1.add(String.format("%s's raid was devastating for us.", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1)));
                p1.add(String.format("Your battery shot down only %d enemy bombers %s.", pastDay.targetsShotDown, lastLevelHour));
                p1.add(String.format("The enemy owned the skies over our city %s.", lastLevelHour));
                p1.add(String.format("The enemy had free reign over our skies %s.", lastLevelHour));
                p1.add(String.format("Enemy bombers completely overwhelmed our defenses %s.", lastLevelHour));

                p2.add(" Parts of the city have been flattened and there is widespread panic among the population.");
                p2.add(" We have reports of numerous civilian casualties all over the city.");
                p2.add(" We are faced with widespread destruction of both lives and infrastructure.");
                p2.add(" Our rescue services are struggling to cope with the large number of casualties.");
                p2.add(" Rescue crews are digging casualties out of the rubble and it is a gruesome sight.");

                p3.add(" Your unit's performance was disappointing, major. We need you to whip them into shape urgently.");
                p3.add(" Air defense of the city is your responsibility, major. Organize your unit and be ready for the enemy next time.");
                p3.add(" Major, your battery is not doing its part to defend the kingdom. The general is disappointed with your performance.");
                p3.add(" Air Defense Command is not pleased with your performance, major. This is a national emergency and we need you to do your duty competently.");
                p3.add(" Sort out the problems you have in your unit, major. We do not have the luxury of trial and error here.");
                
            } else { //0 to 10, inclusive
                
                p1.add(String.format("I am appalled at the way your unit bungled the defense during %s's raid!", lastLevelHour));
                p1.add(String.format("The performance of your battery %s was disgraceful!", lastLevelHour));
                p1.add(String.format("%s was nothing short of a disaster for us!", Character.toUpperCase(lastLevelHour.charAt(0)) + lastLevelHour.substring(1)));

                p2.add(" Large parts of the city are in ruins and the death toll is staggering.");
                p2.add(" Have you seen our death toll? Were you asleep?");
                p2.add(" His royal highness the king himself called me and expressed alarm and dismay at the ineffectiveness of our air defense forces.");
                
                p3.add(" Major, your incompetence is putting the kingdom in jeopardy! One more slip up and you will be relieved of your command!");
                p3.add(" The general staff has advised me to terminate your command and put a competent commander in your place. I will do precisely that if you do not get your unit in line.");
                p3.add(" There is no excuse for this kind of incompetence! You have exactly one more chance to save your career and your command.");
                
            }
            
            //Sort out advice
            if (pastDay.totalLevelAimTraversal / pastDay.totalTimeElapsed < 10.f && currentCampaignState.aimingAdvice == false) { //gun aiming is mostly static
                
                // Only the first matching advice branch applies each day. The aimingAdvice,
                // reloadingAdvice and smallTargetsAdvice flags gate their own branches, so each of
                // the three tips appears at most once per campaign. The aim test is aim traversal
                // per unit of level time below 10.
                a1.add("Your gun crews do not seem to be aiming their guns.");
                a1.add("Your gun crews do know their guns can be aimed and fired at different angles?");
                
                a2.add(" Firing at a static angle means they will have only one shot against each enemy bomber.");
                a2.add(" They are highly unlikely to be able to shoot down enough bombers if they fire at only one angle.");
                
                currentCampaignState.aimingAdvice = true;
                
            } else if (pastDay.reloadClicks / pastDay.totalTimeElapsed > 0.3f && currentCampaignState.reloadingAdvice == false) { //gun crews are firing before loading
            
                // Fires when reload clicks per unit of level time exceed 0.3: 20 clicks over 45
                // gives 0.44.
                a1.add("Your gun crews do not seem to realize that they cannot fire their guns before the shells are loaded.");
                a1.add("Do your gun crews know that they must wait for the guns to be loaded before firing them?");
                
                a2.add(" Their impatience is just making them miss.");
                a2.add(" Impatience is only making them miss their targets.");
                
                currentCampaignState.reloadingAdvice = true;
            
            } else if ((float)percentCasualties / percentShotDown < 0.75f && currentCampaignState.smallTargetsAdvice == false) { //player is going after small bombers and missing bigger ones
                
                // Fires when percentCasualties divided by percentShotDown is below 0.75, e.g. 30 /
                // 50 = 0.6. When percentShotDown is 0 the float division gives infinity or NaN,
                // neither of which compares below 0.75, so this branch is skipped.
                a1.add("You seem to be going after smaller enemy bombers while letting the larger ones get through.");
                a1.add("The bombers your unit shot down are mostly the smaller, less powerful models.");
                
                a2.add(" Shooting down larger planes will have more of an impact on enemy morale and willingness to fight.");
                a2.add(" Larger planes with more crew are a bigger threat to us, so you'd do well to concentrate on them.");
                
                currentCampaignState.smallTargetsAdvice = true;
                
            }
            
            //Put it all together
            
            if (a1.size > 0 && a2.size > 0) {
                
                // a1 and a2 are filled together by one advice branch, so both are empty or both
                // hold two sentences.
                int a1index, a2index, randomtries;
                randomtries = 0;
                // Redraws until the index differs from the one used last time, giving up after 100
                // tries, so a one-element list cannot loop forever. The chosen index is stored for
                // the next day.
                do {
                    randomtries++;
                    a1index = MathUtils.random(0, a1.size - 1);
                } while (a1index == currentCampaignState.lasta1 && randomtries < 100);
                currentCampaignState.lasta1 = a1index;
                randomtries = 0;
                do {
                    randomtries++;
                    a2index = MathUtils.random(0, a2.size - 1);
                } while (a2index == currentCampaignState.lasta2 && randomtries < 100);
                currentCampaignState.lasta2 = a2index;
                // The advice follows the recap after a blank line.
                advice += "\n\n" + a1.get(a1index) + a2.get(a2index);
                
            }
            
            // The same no-repeat redraw runs for each of the three recap parts, each with its own
            // remembered index in the campaign state.
            int p1index, p2index, p3index, randomtries;
            randomtries = 0;
            do {
                randomtries++;
                p1index = MathUtils.random(0, p1.size - 1);
            } while (p1index == currentCampaignState.lastp1 && randomtries < 100);
            currentCampaignState.lastp1 = p1index;
            randomtries = 0;
            do {
                randomtries++;
                p2index = MathUtils.random(0, p2.size - 1);
            } while (p2index == currentCampaignState.lastp2 && randomtries < 100);
            currentCampaignState.lastp2 = p2index;
            randomtries = 0;
            do {
                randomtries++;
                p3index = MathUtils.random(0, p3.size - 1);
            } while (p3index == currentCampaignState.lastp3 && randomtries < 100);
            currentCampaignState.lastp3 = p3index;
            
            // Recap order: p1 result sentence, p2 consequence, p3 judgement, then any advice.
            pastDayRecap = pastDayRecap + p1.get(p1index) + p2.get(p2index) + p3.get(p3index) + advice;
            
            briefingText += "To: BATTERY CMDR\n";
            briefingText += "From: CMDR / REGIMENTAL STAFF\n\n";
            
            briefingText += "\nSITUATION REPORT:\n" + pastDayRecap;
            
            //Sort out overall war progress
            if (currentCampaignState.pastDays.size > 0) {
                // This test is always true inside the day-2-and-up branch; the war summary is
                // built from the overall resolve of both sides.
                String warSoFar = "";

                Array<String> s1 = new Array<String>();
                Array<String> s2 = new Array<String>();
                
                // Positive means our resolve is ahead. Example: ours 70, theirs 62 gives 8, the ">
                // 5" band.
                int resolveDifference = currentCampaignState.ourResolve - currentCampaignState.theirResolve;
                // A counterpoint is used when the last level disagrees with the overall trend.
                // That means a good war position but 20% or less casualties, or a bad one with
                // more than 40%. It then prefixes one of these openers and lowercases the
                // summary's first letter.
                boolean insertCounterpoint = false;
                Array<String> c = new Array<String>(); //counterpoints for when the last day's result contrasts with the overall war situation
                c.add("Despite that, ");
                c.add("Despite the recent developments, ");
                c.add("Regardless, ");
                c.add("Notwithstanding the most recent events, ");
                String warPositionText = "";

                // The lower of the two resolves as a fraction: ours 75 and theirs 90 give 0.75.
                // Lower means one side is close to giving up.
                float warPosition = Math.min(currentCampaignState.ourResolve, currentCampaignState.theirResolve) / 100.f; //lower means the war is closer to its end
                
                Array<String> wp = new Array<String>();
                // Only above 0.8 or below 0.2 is there a closing remark; between them wp stays
                // empty and warPositionText stays "".
                if (warPosition > 0.8) {
                    wp.add("But we should keep in mind lot more can happen in the coming days. We must give it our all.");
                    wp.add("It's too early to make definite conclusions in any case. We must fight on.");
                    wp.add("However, we should not lose sight of the fact that the fight has just begun. Many challenges lie ahead.");
                }
                else if (warPosition < 0.2) {
                    wp.add("Some kind of political settlement is imminent.");
                    wp.add("This conflict is nearing its conclusion. One way or the other, this will all be over soon.");
                    wp.add("We are near the end of this conflict.");
                } 
                
                // Each filled list has three entries, so this amounts to a not-empty check before
                // the no-repeat draw.
                if (wp.size > 1) { 
                    randomtries = 0;
                    int wpindex;
                    do {
                        randomtries++;
                        wpindex = MathUtils.random(0, wp.size - 1);
                    } while (wpindex == currentCampaignState.lastwp && randomtries < 100);
                    currentCampaignState.lastwp = wpindex;
                    warPositionText = wp.get(wpindex);
                }

                // Bands on resolveDifference: above 15, above 5, 0 or more, above -8, above -18,
                // above -30, else. The four bands from 0 upward use the low-casualty counterpoint
                // and the three lower bands use the high-casualty one.
                if (resolveDifference > 15) { //unopposed, facing weakness
                    s1.add("The war is going very well for us so far.");
                    s1.add("So far we are doing a lot better than we'd dared to hope in this war.");
                    s1.add("This war is progressing better than our most optimistic estimates.");
                
                    s2.add("The Alliance's bombing campaign is proving to be a disaster for them.");
                    s2.add("It looks like we are well on our way to defeating the Alliance's bombing campaign.");
                    s2.add("There are rumors that the Alliance coming apart at the seams.");
                    
                    if (percentCasualties <= 20) insertCounterpoint = true;
                    
                } else if (resolveDifference > 5) { //moderate opposition, facing moderate weakness
                    s1.add("Our forces are so far performing better than expected in this war.");
                    s1.add("We appear to be beating back the enemy's attacks so far.");
                    s1.add("The general staff is satisfied with the war's progress so far.");
                    s1.add("So far our forces are prevailing against the enemy's onslaught.");
                    s1.add("This war is not going well for the enemy.");

                    s2.add("The bombing campaign is proving to be a costly mistake for the Alliance.");
                    s2.add("Alliance war planners are scrambling to explain the poor performance of their air force.");
                    s2.add("The Alliance is getting worried that they may actually lose this war.");
                    s2.add("My sources are telling me the Alliance is already fishing for a negotiated truce.");
                    s2.add("The Alliance did not expect that their air campaign might actually be defeated.");
                    
                    if (percentCasualties <= 20) insertCounterpoint = true;
                    
                } else if (resolveDifference >= 0) { //even playing field
                    s1.add("Our forces are so far holding their own against the enemy.");
                    s1.add("We have hopes that we may just prevail in this war.");
                    s1.add("The general staff is cautiously optimistic about our chances to prevail in this war.");
                    s1.add("So far our forces are resisting the enemy's attacks.");
                    s1.add("We are mounting an admirable defense against the enemy so far.");
                    s1.add("So far we are fighting off the enemy's air raids.");

                    s2.add("The Alliance is not pleased with how their forces are performing.");
                    s2.add("Alliance planners were promising their politicians a quick victory and now questions are being asked.");
                    s2.add("The Alliance has underestimated us and now they are getting nervous.");
                    s2.add("The Alliance is realizing we are not as weak as they'd thought.");
                    s2.add("It is becoming evident there are cracks of political discord in the Alliance's leadership.");
                    s2.add("Alliance's leadership is showing signs of nervousness in their statements to the press.");
                    
                    if (percentCasualties <= 20) insertCounterpoint = true;
                    
                } else if (resolveDifference > -8) { //even playing field, faced with moderate opposition
                    s1.add("So far we are preventing the enemy from overwhelming us.");
                    s1.add("We are hopeful for a positive outcome from this war.");
                    s1.add("So far our forces are resisting the enemy as much as can be expected.");
                    s1.add("This war is a serious challenge to our armed forces, but so far our will to fight is still there.");
                    s1.add("There is a sense of grim determination at staff headquarters.");
                    s1.add("So far we are stopping the enemy campaign from achieving their objectives.");

                    s2.add("The Alliance is putting in more resources in this campaign than they thought they would need.");
                    s2.add("Alliance planners are realizing their initial estimates were overconfident.");
                    s2.add("The Alliance's overconfidence is proving to be misplaced.");
                    s2.add("If the Alliance has a weakness, it is their overconfidence.");
                    s2.add("If Alliance losses keep mounting, this will create discord in their political leadership.");
                    s2.add("Alliance's political leadership is becoming more cautious in their public promises of a quick victory in this war.");
                    
                    if (percentCasualties <= 20) insertCounterpoint = true;
                    
                } else if (resolveDifference > -18) { //moderate opposition
                    s1.add("The war is not going well for us so far.");
                    s1.add("So far we are on the losing end of this war.");
                    s1.add("If we do not increase our effectiveness, we are likely to lose this war.");
                    s1.add("There is a growing sense of alarm at staff headquarters over the progress of this war.");
                    s1.add("As things stand, it looks like we are losing this war.");
                    s1.add("Our forces do not seem to be able to contain the enemy so far.");

                    s2.add("The Alliance is fully committed to pressing on until we are defeated.");
                    s2.add("Alliance political leaders are making confident statements to their press, and for the most part their confidence is warranted.");
                    s2.add("The Alliance High Command seems undeterred by our defenses.");
                    s2.add("We will not stop the Alliance if we do not blunt their initiative.");
                    s2.add("We must all do more to defend our beloved kingdom.");
                    s2.add("If the Alliance prevails, it will be a disaster for our beloved kingdom.");
                    
                    if (percentCasualties > 40) insertCounterpoint = true;
                    
                } else if (resolveDifference > -30) { //overwhelming opposition
                    s1.add("Our defenses are being systematically eroded by the enemy's bombing campaign.");
                    s1.add("This war is looking more and more like a disaster for us.");
                    s1.add("It seems our defeat is the most likely possibility in this war.");
                    s1.add("The war is going very badly for the Old Kingdom.");
                    s1.add("Our cities and infrastructure are being steadily destroyed by enemy bombers.");
                    s1.add("Our defeat looks inevitable at this point.");
                    s1.add("Our defenses are crumbling as is our willingness to fight.");
                    s1.add("Cities across the Old Kingdom are burning and our situation is getting desperate.");

                    s2.add("The Alliance is intent on pummeling us until we are defenseless.");
                    s2.add("Our parliament is reportedly preparing to ask for a ceasefire.");
                    s2.add("Our general staff is advising the parliament to ask for a ceasefire.");
                    s2.add("The Alliance press is trumpeting their all but inevitable victory.");
                    s2.add("Alliance political leadership are expecting us to ask for a ceasefire in a matter of days.");
                    s2.add("The parliament is asking hard questions of the general staff and they are expected to sue for peace in a matter of days.");
                    s2.add("Alliance High Command is promising victory to their leadership in a matter of days.");
                    s2.add("We will probably have to sue for peace in a matter of days.");
                    
                    if (percentCasualties > 40) insertCounterpoint = true;
                    
                } else {
                    
                    s1.add("The war seems lost. I am sorry I have to be blunt, but it's hard to see what we could do at this point.");
                    s1.add("Our situation is desperate. Our cities have been turned to rubble and our people have suffered greatly.");
                    s1.add("We are on the brink of defeat. Our soldiers are deserting and there is chaos in the cities.");
                    s1.add("This war is a disaster for us. These are the darkest days for the Old Kingdom.");
                    s1.add("Our defenses have all but collapsed and there is a sense of panic at staff headquarters.");
                    s1.add("There is very little we can do at this point to stop the enemy.");
                    s1.add("The war has been disasterous for us.");
                    s1.add("Our willingness to fight has been shattered by enemy bombs.");
                    s1.add("We have failed to defend our country, major.");
                    s1.add("The general staff sees no way for us to avoid total defeat.");

                    s2.add("Alliance politicians have indicated they will accept only our unconditional surrender.");
                    s2.add("The Alliance High Command is recommending to their leadership to accept nothing less than our unconditional surrender.");
                    s2.add("The Alliance High Command is reportedly drawing up plans for a military occupation of our beloved kingdom.");
                    s2.add("There are rumors that the Alliance is preparing a military occupation of our beloved kingdom.");
                    s2.add("Alliance press is singing praises to their leaders for their victories.");
                    s2.add("There are rumors that his highness the king is preparing to dissolve parliament and unconditionally surrender to the Alliance.");
                    s2.add("The Alliance is preparing to invade and our king has been advised to offer unconditional surrender for the sake of our citizens.");
                    s2.add("Alliance armies are preparing to invade our territory and surrender may be the best option for the sake of our citizens.");
                    s2.add("Our only option seems to be unconditional surrender.");
                    
                    if (percentCasualties > 40) insertCounterpoint = true;

                }
                    
                //now put everything together
                if (s1.size > 0 && s2.size > 0) {
                    
                    // Picks one sentence each from s1 and s2 with the same no-repeat redraw as the
                    // recap.
                    int s1index, s2index;
                    randomtries = 0;
                    do {
                        randomtries++;
                        s1index = MathUtils.random(0, s1.size - 1);
                    } while (s1index == currentCampaignState.lasts1 && randomtries < 100);
                    currentCampaignState.lasts1 = s1index;
                    randomtries = 0;
                    do {
                        randomtries++;
                        s2index = MathUtils.random(0, s2.size - 1);
                    } while (s2index == currentCampaignState.lasts2 && randomtries < 100);
                    currentCampaignState.lasts2 = s2index;
                    warSoFar += s1.get(s1index) + " " + s2.get(s2index);
                    if (insertCounterpoint) {
                        
                        // Example: "The war is going very well..." becomes "Despite that, the war
                        // is going very well...".
                        warSoFar = c.random() + Character.toLowerCase(warSoFar.charAt(0)) + warSoFar.substring(1);
                    }
                    
                }
               
                // The summary is added only once the lower resolve is under 85. The early-war
                // closing remarks for positions above 0.8 therefore appear only when that lower
                // resolve is between 81 and 84.
                if (warPosition < 0.85) briefingText += "\n\n" + warSoFar + " " + warPositionText;
                
            }
          
            //What's going on
            String todayAlert = "\n\nYOUR ORDERS:\n";
            
            // The orders paragraph joins one t1 situation line and one t2 exhortation.
            Array<String> t1 = new Array<String>();
            Array<String> t2 = new Array<String>();
            
            // Depends on the night flag set earlier in this method, so the night decision must
            // stay above this point.
            String timeOfDay = "today";
            if (newLevelState.environmentState.night) timeOfDay = "tonight";
            
            t1.add("Our monitoring stations have picked up a formation of enemy bombers heading towards our city.");
            t1.add("We are picking up enemy bomber formations headed for us.");
            t1.add(String.format("Maintain defensive anti aircraft coverage around the city. We are expecting a raid %s.", timeOfDay));
            t1.add(String.format("Maintain a defensive anti aircraft perimeter to protect the city. We are certain there will be an attack later %s.", timeOfDay));
            t1.add(String.format("There is no doubt we are going to get hit again %s. As before, it is up to you to defend our city.", timeOfDay));
            t1.add("Incoming enemy bomber formations detected.");
            t1.add(String.format("The enemy is sending another wave of bombers later %s.", timeOfDay));
            
            t2.add("Blast them out of the sky, major!");
            t2.add("I want to see Alliance wrecks burning from here!");
            t2.add("Get your unit ready and hit them hard!");
            t2.add("Show me some fire discipline and take them down!");
            t2.add("Get your gun crews ready, major!");
            t2.add("Do not let them get through, major!");
            
            // Here the redraw avoids both of the last two picks, and the older pick is shifted
            // into lastlast before the new one is stored.
            int t1index, t2index;
            randomtries = 0;
            do {
                randomtries++;
                t1index = MathUtils.random(0, t1.size - 1);
            } while ((t1index == currentCampaignState.lastt1 || t1index == currentCampaignState.lastlastt1) && randomtries < 100);
            currentCampaignState.lastlastt1 = currentCampaignState.lastt1;
            currentCampaignState.lastt1 = t1index;
            randomtries = 0;
            do {
                randomtries++;
                t2index = MathUtils.random(0, t2.size - 1);
            } while ((t2index == currentCampaignState.lastt2 || t2index == currentCampaignState.lastlastt2) && randomtries < 100);
            currentCampaignState.lastlastt2 = currentCampaignState.lastt2;
            currentCampaignState.lastt2 = t2index;
            todayAlert += t1.get(t1index) + " " + t2.get(t2index);
            briefingText += "\n\n" + todayAlert;

        }
        
        //Arm our guns for the day based on campaign stage
        
        if (dayNumber >= 12) { //two guns, final equipment upgrade
            
            // Each equipment tier clears ownedFlaks and adds its guns again, so the list always
            // matches the current tier. Day thresholds are 12, 8 and 4; below day 4 the
            // campaign-wide shot-down total decides.
            currentCampaignState.ownedFlaks.clear();
            
            ADCgame.currentCampaignState.ownedFlaks.add(new OwnedFlaks(Flak.SHOOTS_LEFT, Flak.POWERFUL_CANNON));
            ADCgame.currentCampaignState.ownedFlaks.add(new OwnedFlaks(Flak.SHOOTS_RIGHT, Flak.POWERFUL_CANNON));
            // fliesOnly is 3 for every two-gun tier and AirTarget.FLIES_RIGHT for the single-gun
            // tier.
            newLevelState.fliesOnly = 3;
            // A negative upgrade day is read as not yet granted. The note is added on the day the
            // tier is first reached, and again whenever that same day is regenerated, for example
            // on the resume path. Example: first reaching day 12 stores finalUpgrade = 12.
            if (currentCampaignState.finalUpgrade < 0 || currentCampaignState.finalUpgrade == dayNumber) {
                currentCampaignState.finalUpgrade = dayNumber;
                briefingText += "\n\nEQUIPMENT UPGRADE:\nWe have replaced your 40mm auto cannon with another 90mm gun. You should be able to inflict more damage on the enemy.";
            }
            
        } else if (dayNumber >= 8) { //two guns, faster shells
        
            // From day 8 the right gun becomes the powerful ack-ack; from day 12 it becomes a
            // second powerful cannon.
            currentCampaignState.ownedFlaks.clear();
            
            ADCgame.currentCampaignState.ownedFlaks.add(new OwnedFlaks(Flak.SHOOTS_LEFT, Flak.POWERFUL_CANNON));
            ADCgame.currentCampaignState.ownedFlaks.add(new OwnedFlaks(Flak.SHOOTS_RIGHT, Flak.POWERFUL_ACK_ACK));
            newLevelState.fliesOnly = 3;
            if (currentCampaignState.powerfulUpgrade < 0 || currentCampaignState.powerfulUpgrade == dayNumber) {
                currentCampaignState.powerfulUpgrade = dayNumber;
                briefingText += "\n\nEQUIPMENT UPGRADE:\nWe have upgraded your weapons with faster shells. Remember to give your targets shorter lead.";
            }
            
        } else if (dayNumber >= 4) { //two guns, experienced crews
        
            // Days 4 to 7 use the trained cannon and ack-ack and add the personnel transfer note.
            currentCampaignState.ownedFlaks.clear();
            
            ADCgame.currentCampaignState.ownedFlaks.add(new OwnedFlaks(Flak.SHOOTS_LEFT, Flak.TRAINED_CANNON));
            ADCgame.currentCampaignState.ownedFlaks.add(new OwnedFlaks(Flak.SHOOTS_RIGHT, Flak.TRAINED_ACK_ACK));
            newLevelState.fliesOnly = 3;

            if (currentCampaignState.trainedUpgrade < 0 || currentCampaignState.trainedUpgrade == dayNumber) {
                currentCampaignState.trainedUpgrade = dayNumber;
                briefingText += "\n\nPERSONNEL TRANSFER:\nWe have transferred some of the more experienced crews to your gun batteries. Your reload times should now be faster.";
            }
 
        } else { 
            
            // Before day 4 the second gun depends on 15 or more aircraft shot down over the whole
            // campaign, not on the day number.
            if (ADCgame.currentCampaignState.targetsShotDownTotal >= 15) { //90mm gun plus 40mm autocannon
                
                currentCampaignState.ownedFlaks.clear();
                
                ADCgame.currentCampaignState.ownedFlaks.add(new OwnedFlaks(Flak.SHOOTS_LEFT, Flak.BASIC_CANNON));
                ADCgame.currentCampaignState.ownedFlaks.add(new OwnedFlaks(Flak.SHOOTS_RIGHT, Flak.BASIC_ACK_ACK));
                newLevelState.fliesOnly = 3;
                
                if (currentCampaignState.ackAckUpgrade < 0 || currentCampaignState.ackAckUpgrade == dayNumber) {
                    currentCampaignState.ackAckUpgrade = dayNumber;
                    briefingText += "\n\nSITUATION UPDATE:\nOur gracious neighbor to the east is now allowing the Alliance to fly bomber formations over their territory, which means now we can be attacked from two directions.\n Apart from a somewhat higher chance of mid air collisions, this is bad news for us. To try to counter this development , Air Defense Command has assigned a 40mm autocannon to your battery. It is not nearly as effective as your main 90mm gun, but it is the best we can do at the moment. I recommend you use it for low and slow flying targets, but try not to get distracted.";
                }
                
            } else { //single 90mm gun
                
                currentCampaignState.ownedFlaks.clear();
                
                ADCgame.currentCampaignState.ownedFlaks.add(new OwnedFlaks(Flak.SHOOTS_LEFT, Flak.BASIC_CANNON));
                // With only the left gun, targets are limited to one direction.
                newLevelState.fliesOnly = AirTarget.FLIES_RIGHT;
                
            }
        }
        
        // One FlakStates per owned gun, in the order added: left, then right.
        for (OwnedFlaks oneOwnedFlak : currentCampaignState.ownedFlaks) {
            newLevelState.flakStates.add(new FlakStates(oneOwnedFlak.shootsWhere, oneOwnedFlak.flakType));
        }
        
        newLevelState.environmentState.maxClouds = 0;
        newLevelState.environmentState.minClouds = 0;
        // Seconds-type spacing between targets shrinks by 0.1 per day from 5 with a floor of 2.25.
        // Day 10 gives 4.0, day 27 gives 2.3, and day 28 onward gives 2.25.
        newLevelState.targetFrequency = Math.max(2.25f, 5.f - (dayNumber * 0.1f));
        
        // Day 1 has no clouds, days 2 and 3 allow up to 2, and from day 4 the minimum is 0 or 1
        // and the maximum 2 to 4. MathUtils.random(int, int) includes both ends.
        if (dayNumber > 1) newLevelState.environmentState.maxClouds = 2;
        if (dayNumber > 3) { 
            newLevelState.environmentState.minClouds = MathUtils.random(0, 1);
            newLevelState.environmentState.maxClouds = MathUtils.random(2, 4);
        }
        // The first night always has clear skies and overrides the ranges above.
        if (firstNight) {
            newLevelState.environmentState.maxClouds = 0;
            newLevelState.environmentState.minClouds = 0;
        }
        
        //Now add night and weather notes to the briefing
        
        Array<String> strings_night = new Array<String>();
        // The night sentence is appended with a space to the orders paragraph, just after the
        // exhortation.
        strings_night.add("This is a night raid, so searchlights will be made available.");
        strings_night.add("Searchlights will be placed under your command for this night raid.");
        strings_night.add("It is night, so you will need to use your searchlights to locate and track enemy bombers.");
        
        if (newLevelState.environmentState.night) briefingText += " " + strings_night.random();
        
        // Starting cloud count, anywhere from minClouds to maxClouds inclusive.
        newLevelState.environmentState.numInitialClouds = MathUtils.random(newLevelState.environmentState.minClouds, newLevelState.environmentState.maxClouds);
        
        Array<String> strings_clearSkies = new Array<String>();
        strings_clearSkies.add("clear skies");
        strings_clearSkies.add("no cloud cover");
        strings_clearSkies.add("clear skies, unimpeded visibility");
        briefingText += "\n\nWEATHER FORECAST:\n";
        String initialCloudForecast = "";
        
        Array<String> strings_windUnstable = new Array<String>();
        strings_windUnstable.add("unstable");
        strings_windUnstable.add("volatile");
        strings_windUnstable.add("erratic");
        strings_windUnstable.add("all over the place");
                
        // maxClouds 0 and the numInitialClouds cases below are mutually exclusive, so
        // initialCloudForecast always gets exactly one phrase and is never empty.
        if (newLevelState.environmentState.maxClouds == 0) initialCloudForecast += strings_clearSkies.random();
        
        Array<String> strings_lightClouds = new Array<String>();
        strings_lightClouds.add("sporadic clouds");
        strings_lightClouds.add("scattered clouds");
        strings_lightClouds.add("scattered cloud cover");
        strings_lightClouds.add("intermittent clouds");
        strings_lightClouds.add("few clouds");
        
        Array<String> strings_moderateClouds = new Array<String>();
        strings_moderateClouds.add("moderate cloud cover");
        strings_moderateClouds.add("moderate clouds");
        strings_moderateClouds.add("cloudy skies");
        
        Array<String> strings_heavyClouds = new Array<String>();
        strings_heavyClouds.add("heavy cloud cover");
        strings_heavyClouds.add("significant cloud cover");
        strings_heavyClouds.add("heavy clouds");
        
        String forecastStability = "";
        String forecastPossibility = "";
        
        if (newLevelState.environmentState.numInitialClouds == 0 && newLevelState.environmentState.maxClouds > 0) initialCloudForecast += strings_clearSkies.random();
        if (newLevelState.environmentState.numInitialClouds == 1) initialCloudForecast += strings_lightClouds.random();
        if (newLevelState.environmentState.numInitialClouds == 2) initialCloudForecast += strings_moderateClouds.random();
        if (newLevelState.environmentState.numInitialClouds > 2) initialCloudForecast += strings_heavyClouds.random();
        
        // A change is forecast only when the cloud count can still rise above or fall below its
        // starting value.
        if (newLevelState.environmentState.maxClouds > newLevelState.environmentState.numInitialClouds || newLevelState.environmentState.minClouds < newLevelState.environmentState.numInitialClouds) {
        
            // windSpeed is read here but never assigned in this method, so it carries whatever the
            // new EnvironmentState holds. More cloud is forecast only when the count can still
            // grow and the wind magnitude exceeds 0.015.
            if (newLevelState.environmentState.maxClouds - newLevelState.environmentState.numInitialClouds > 0 && Math.abs(newLevelState.environmentState.windSpeed) > 0.015f) {
            
                forecastPossibility += " with ";
                // The phrase describes the cloud maximum: 1 light, 2 moderate, 3 heavy, 4
                // overcast.
                if (newLevelState.environmentState.maxClouds == 1) forecastPossibility += strings_lightClouds.random();
                if (newLevelState.environmentState.maxClouds == 2) forecastPossibility += strings_moderateClouds.random();
                if (newLevelState.environmentState.maxClouds == 3) forecastPossibility += strings_heavyClouds.random();
                if (newLevelState.environmentState.maxClouds == 4) forecastPossibility += "overcast skies";
                
            }
            
            // Wind above 0.05 in magnitude prefixes an instability word, e.g. "erratic; ".
            if (Math.abs(newLevelState.environmentState.windSpeed) > 0.05f) {
            
                forecastStability += strings_windUnstable.random() + "; ";
            }
            
            Array<String> strings_likely = new Array<String>();
            strings_likely.add("likely at some point");
            strings_likely.add("probable later on");
            strings_likely.add("a distinct possibility later");
            
            Array<String> strings_possible = new Array<String>();
            strings_possible.add("being a possibility later");
            strings_possible.add("possible later on");
            strings_possible.add("possible at some point");
            
            Array<String> strings_unlikely = new Array<String>();
            strings_unlikely.add("being unlikely but possible");
            strings_unlikely.add("an unlikely possiblity later");
            strings_unlikely.add("possible but not very likely later");
            
            if (!forecastPossibility.equalsIgnoreCase("")) {
            
                // How likely the extra cloud is follows the wind: above 0.066 likely, above 0.033
                // possible, above 0.015 unlikely. Example: 0.04 gives a "possible" phrase.
                if (Math.abs(newLevelState.environmentState.windSpeed) > 0.066f) {
                
                    forecastPossibility += " " + strings_likely.random();
                
                } else if (Math.abs(newLevelState.environmentState.windSpeed) > 0.033f) {
                
                    forecastPossibility += " " + strings_possible.random();
                
                } else if (Math.abs(newLevelState.environmentState.windSpeed) > 0.015f) {
                    
                    forecastPossibility += " " + strings_unlikely.random();
                }
            }
        }
                
        Array<String> strings_expectation = new Array<String>();
        strings_expectation.add(String.format("expect %s", initialCloudForecast));
        strings_expectation.add(String.format("%s expected", initialCloudForecast));
        strings_expectation.add(String.format("we are expecting %s", initialCloudForecast));
        strings_expectation.add(String.format("%s", initialCloudForecast));
        
        
        // Joined as stability prefix + expectation + possibility, e.g. "volatile; expect few
        // clouds with heavy clouds possible later on".
        String completeWeather = forecastStability + strings_expectation.random() + forecastPossibility;
        // charAt(0) is safe because the expectation phrase always contains the non-empty cloud
        // forecast.
        briefingText += Character.toUpperCase(completeWeather.charAt(0)) + completeWeather.substring(1);
        
        updateScoreboard();
        
        // The finished text is stored on the level; updateBriefing and getAssets read it from
        // there.
        newLevelState.briefingText = briefingText;
        // The debriefing type comes from the currentDay field, which every caller sets before
        // calling. Day 1 gets the opening newspaper; later days get an after-action report, which
        // processResolve may switch to the closing newspaper.
        if (currentDay == 1) {
            newLevelState.debriefingType = BriefingDocument.TYPE_NEWSPAPER_START;
        } else {
            newLevelState.debriefingType = BriefingDocument.TYPE_AAR;
        }
        
        return newLevelState;
    }
    
    /**
     * Applies the current level's result to the campaign: strikes, then each side's resolve. It is
     * called from the constructor, enqueueAssets and advanceDay; the processedResolve flag keeps
     * it from applying twice.
     */
    public void processResolve() {
        
        if (!ADCgame.currentLevelState.processedResolve) {
            
            // Both shares are truncated separately, so their sum can be one lower than the true
            // total. 20% or less adds a strike, above 60% removes one, and above 75% removes a
            // second. Example: 8 dead and 6 captured of 40 give 20 + 15 = 35, so strikes do not
            // change.
            int percentDead = (int)(((float)ADCgame.currentLevelState.deathTally / ADCgame.currentLevelState.airCrewTally) * 100.f);
            int percentCaptured = (int)(((float)ADCgame.currentLevelState.bailOutTally / ADCgame.currentLevelState.airCrewTally) * 100.f);
            if (percentDead + percentCaptured <= 20) ADCgame.currentCampaignState.strikes++;
            if (percentDead + percentCaptured > 60) ADCgame.currentCampaignState.strikes--;
            if (percentDead + percentCaptured > 75) ADCgame.currentCampaignState.strikes--;
            
            //their resolve decreases from deaths and captures
            theirResolveLoss = Math.round(((ADCgame.currentLevelState.deathTally * 0.21f) + (ADCgame.currentLevelState.bailOutTally * 0.125f)));
            // Example: 10 killed and 8 captured give 2.1 + 1.0 = 3.1, which rounds to a loss of 3.
            ADCgame.currentCampaignState.theirResolve -= theirResolveLoss;
            
            //our resolve decreases from air crew that were neither killed nor captured
            ourResolveLoss = Math.round(((ADCgame.currentLevelState.airCrewTally - ADCgame.currentLevelState.deathTally - ADCgame.currentLevelState.bailOutTally) * 0.15f));
            // Example: 40 crew minus 10 killed minus 8 captured leaves 22, and 22 * 0.15 = 3.3
            // rounds to 3.
            ADCgame.currentCampaignState.ourResolve -= ourResolveLoss;
            
            // When either side reaches 0, this level's debriefing becomes the closing newspaper;
            // enqueueAssets and getAssets rely on that type to load and build it.
            if (ADCgame.currentCampaignState.theirResolve <= 0 || ADCgame.currentCampaignState.ourResolve <= 0) ADCgame.currentLevelState.debriefingType = BriefingDocument.TYPE_NEWSPAPER_END;
            
            ADCgame.currentLevelState.processedResolve = true;
        }
    }
    
    /**
     * Closes the finished day and decides what comes next. It records the level in pastDays,
     * refreshes the campaign tallies, and then generates the next level and asks for the new-day
     * card, or fills the game-over card and asks for it. render calls it only at full black, after
     * setting lockBlackFadeAlpha.
     */
    public void advanceDay() {
        //gather the previous day's statistics
        PastDays lastDay = new PastDays();
        // Makes sure resolve and strikes include the finished level before they are copied and
        // tested.
        if (!ADCgame.currentLevelState.processedResolve) processResolve();
        
        // Before the append this is the finished day's number, stored on its record.
        currentDay = ADCgame.currentCampaignState.pastDays.size + 1;
        
        lastDay.dayNumber = currentDay;
        lastDay.airCrewTally = ADCgame.currentLevelState.airCrewTally;
        lastDay.deathTally = ADCgame.currentLevelState.deathTally;
        lastDay.bailOutTally = ADCgame.currentLevelState.bailOutTally;
        lastDay.gotThroughTally = ADCgame.currentLevelState.gotThroughTally;
        lastDay.totalTargets = ADCgame.currentLevelState.totalTargets;
        lastDay.targetsShotDown = ADCgame.currentLevelState.targetsShotDown;
        lastDay.damageDealt = ADCgame.currentLevelState.damageDealt;
        lastDay.conditionTotal = ADCgame.currentLevelState.conditionTotal;
        lastDay.debriefingType = ADCgame.currentLevelState.debriefingType;
        lastDay.night = ADCgame.currentLevelState.environmentState.night;
        lastDay.totalLevelAimTraversal = ADCgame.currentLevelState.totalLevelAimTraversal;
        lastDay.reloadClicks = ADCgame.currentLevelState.reloadClicks;
        lastDay.totalTimeElapsed = ADCgame.currentLevelState.totalTimeElapsed;
        
        //update campaign state and generate next day's level state
        ADCgame.currentCampaignState.pastDays.add(lastDay);
        // After the append currentDay points at the new day and is mirrored into
        // ADCgame.currentDay.
        currentDay = ADCgame.currentCampaignState.pastDays.size + 1;
        ADCgame.currentDay = currentDay;
        // Called after the append, so the campaign totals include the new record.
        ADCgame.currentCampaignState.updateTallies();  
        // The campaign goes on while both resolves are positive and fewer than 3 strikes have been
        // counted.
        if (ADCgame.currentCampaignState.ourResolve > 0 && ADCgame.currentCampaignState.theirResolve > 0 && ADCgame.currentCampaignState.strikes < 3) { //game may continue
            ADCgame.currentLevelState = generateNextLevel(ADCgame.currentCampaignState);
            
            // Puts the new briefing text on the label and releases the fade lock taken by render.
            updateBriefing();
            // The new-day card comes first; drawNewDay then asks for the briefing after
            // newDayDuration.
            pendingSection = SECTION_NEWDAY;
            
            // labelNewDayNumber is created in the constructor, so it exists whether or not assets
            // have loaded.
            labelNewDayNumber.setText(String.valueOf(currentDay));
           
            // An ad is shown when none has been shown yet (negative), when at least showAdsEvery
            // days have passed, or when the day went backwards, as after a new campaign. Example:
            // showAdsEvery 3, last ad on day 2 and now day 5: 5 - 2 = 3 > 2, so an ad is shown.
            if (ADCgame.adShownForDay < 0 || currentDay - ADCgame.adShownForDay > ADCgame.showAdsEvery - 1 || currentDay < ADCgame.adShownForDay) { //make sure AD is not shown too often
                ADCgame.myRequestHandler.showAd(true);
            }
            
        } else { //game over
            ADCgame.currentCampaignState.gameOver = true;
            
            Array<String> fr = new Array<String>();
            Array<String> fa1 = new Array<String>();
            Array<String> fa2 = new Array<String>();
            
            // With both resolves still positive, the game ended on strikes and the command is
            // lost. Otherwise a tie or a lower own resolve is a defeat and a higher one a win. The
            // gap between the resolves picks the wording.
            int finalResolveDifference = Math.abs(ADCgame.currentCampaignState.ourResolve - ADCgame.currentCampaignState.theirResolve);
            if (ADCgame.currentCampaignState.ourResolve > 0 && ADCgame.currentCampaignState.theirResolve > 0) { //i.e. player lost the command

                //final result
                fr.add("YOU HAVE LOST YOUR COMMAND");
                
                //final analysis
                fa1.add("You have been replaced for incompetence and dereliction of duty. It was a mistake to give you this command.");
                fa1.add("Your command has been terminated for dereliction of duty and incompetence.");
                
                fa2.add("You belong in a labor battalion.");
                fa2.add("Get out of my sight, major!");
      
            } else if (ADCgame.currentCampaignState.ourResolve <= ADCgame.currentCampaignState.theirResolve) { //player lost the game
            
                //final text
                fr.add("THE OLD KINGDOM HAS BEEN DEFEATED");
                fr.add("YOU HAVE BEEN DEFEATED");
                fr.add("WE HAVE LOST THE WAR");
                fr.add("THE OLD KINGDOM HAS LOST THE WAR");
                
                //final analysis
                if (finalResolveDifference < 5) { //a near victory
                
                    // Defeat tiers on the gap: under 5, 15, 30 and 50; anything larger also
                    // replaces the headline list.
                    fa1.add("Despite your heroic defense of the city, the Alliance has just barely managed to prevail.");
                    fa1.add("The Alliance has achieved most of their objectives... just barely. They will be much more restrained with military engagements in the future.");
                    fa1.add("We had fought heroically, but the Alliance's bombing campaign was simply too powerful to defeat.");
                    fa1.add("Your defense of the city was heroic, but you could only do so much against the Alliance's huge air force.");

                    fa2.add("Unfortunately, the Old Kingdom is forced to accept some of their demands.");
                    fa2.add("The Old Kingdom is forced to accept some of their demands.");
                
                } else if (finalResolveDifference < 15) { //decisive victory
               
                    fa1.add("Although you have embarrassed the Alliance with your admirable defense, they had prevailed in the end.");
                    fa1.add("The Alliance has achieved their objectives with great cost. In the future they will be more restrained with military adventures.");
                    fa1.add("We had fought admirably, but the Alliance was simply too powerful to defend against.");
                    fa1.add("Your defense of the city was admirable, but you could not stop the huge Alliance air force.");

                    fa2.add("Unfortunately, the Old Kingdom is forced to accept most of their demands.");
                    fa2.add("The Old Kingdom is forced to accept most of their demands.");
                
                } else if (finalResolveDifference < 30) { //large decisive victory
                   
                    fa1.add("Despite your efforts, the Alliance has forced the Old Kingdom to accept all of their demands.");
                    fa1.add("The Alliance had underestimated us, but their huge air force had won out in the end.");
                    fa1.add("Your guns could not stop the Alliance, and we are forced to accept all of their demands.");
                    fa1.add("Your efforts were not enough to stop the Alliance's bombing campaign, so the Old Kingdom is forced to accept all of their demands.");

                    fa2.add("Our cities and people have suffered greatly in this war, and it is disappointing we have failed to defend them.");
                    fa2.add("The Air Defense Command has failed in its duty to defend the people.");
                
                } else if (finalResolveDifference < 50) { //humiliation
                
                    fa1.add("The Alliance war machine has prevailed. We have surrendered to avoid a military occupation.");
                    fa1.add("In order to avoid a military occupation, his highness the king has offered our surrender.");
                    fa1.add("The Alliance is congratulating itself on a well executed bombing campaign while we are forced to surrender.");
                    fa1.add("The Alliance is imposing harsh conditions on us and we are forced to accept them.");
                    
                    fa2.add("We have failed in our duty, major.");
                    fa2.add("The people were depending on us to defend them, and we have failed.");
                    fa2.add("Our people were depending on Air Defense Command, and we have failed them.");
                
                } else { //total collapse of kingdom
                    
                    // The generic defeat headlines are dropped so only the harsher ones can be
                    // drawn.
                    fr.clear();
                    fr.add("THE OLD KINGDOM HAS BEEN CRUSHED");
                    fr.add("WE HAVE BEEN CRUSHED");
                    fr.add("THE OLD KINGDOM IS LOST");
                    fr.add("YOU HAVE FAILED US");
                    fr.add("YOU HAVE FAILED THE OLD KINGDOM");
                    
                    fa1.add("The Alliance had an easy time of overwhelming our defenses. The king has abdicated and we are now under Alliance military occupation.");
                    fa1.add("We are forced to offer our unconditional surrender and the king has abdicated.");
                    fa1.add("The Alliance is using our powerlessness to invade and install a puppet regime.");
                    fa1.add("Alliance ground troops are streaming over our borders and the king has been forced to abdicate.");
                    
                    fa2.add("You have failed in your duty, major.");
                    fa2.add("You have failed to do your duty, major.");
                }
                
            } else { //player won the game 
            
                //final result
                fr.add("THE OLD KINGDOM HAS PREVAILED!");
                fr.add("WE HAVE WON!");
                fr.add("WE HAVE WON THE WAR!");
            
                // A win by a gap under 10 is narrow; 10 or more is decisive.
                if (finalResolveDifference < 10) { //narrow victory
                    
                    //final analysis
                    fa1.add("You have saved us and stopped the Alliance bombing campaign. Their air crews have deserted en masse and the Alliance is forced to suspend their military operations!");
                    fa1.add("Air Defense Command has saved our country and dealt a staggering blow to the Alliance. They have suspended their campaign, and heads are rolling at Alliance High Command.");
                    
                    fa2.add("\n\nYou have the everlasting gratitude of our nation, major!");
      
                } else { //decisive victory
                    
                    //final analysis
                    fa1.add("Alliance's bombing campaign has turned into a disaster for them. Member countries who have been against this war have already stated their intention to leave the Alliance.");

                    fa2.add("\n\nThe Air Defense Command has defeated the most powerful military in the world. Your name will live on forever, major!");

                }
                
            }
            
            // labelFinalResult and labelFinalAnalysis are created in getAssets. advanceDay only
            // runs after the continue button exists, so they are set by then.
            labelFinalResult.setText(fr.random());
            
            labelFinalAnalysis.setText(fa1.random() + " " + fa2.random());
            
            // Rewrapped text changes the height, so the label is centred again on x 640, with its
            // top at about 360 plus half its preferred height.
            labelFinalAnalysis.setPosition(640 - (labelFinalAnalysis.getWidth() / 2.f), 360 + (labelFinalAnalysis.getPrefHeight() / 2.f));
            
            // Reports the end of the campaign before the game-over card is requested.
            ADCgame.sendReport(Report.REASON_GAME_OVER);
            pendingSection = SECTION_GAMEOVER;
            
        }
    }
    
    /**
     * All three updates depend on the day label, which exists only after getAssets, so earlier
     * calls leave the placeholders.
     */
    public void updateScoreboard() {
        
        if (labelCurrentDayNumber != null) labelCurrentDayNumber.setText(String.valueOf(currentDay));
        if (labelCurrentDayNumber != null) labelTheirResolveValue.setText(ADCgame.currentCampaignState.theirResolve + "%");
        if (labelCurrentDayNumber != null) labelOurResolveValue.setText(ADCgame.currentCampaignState.ourResolve + "%");
    
    }
    
    /**
     * Called once by render after assetManager.update() reports every queued asset loaded. It
     * builds all asset-based actors: fade, overlays, game-over card, scoreboard, briefing document
     * and, for the current debriefing type, the newspaper or AAR sheet. It then adds the groups to
     * the stage in draw order and sets allLoaded.
     */
    public void getAssets() {
        
        System.out.println("Getting assets!");
        
        //Prepare font for text labels
        game.font.getData().setScale(1.0f);
        // render's loading text scales game.font to 0.5, so the scale is reset to 1 first. Linear
        // filtering keeps the typewriter glyphs smooth when documents are zoomed.
        if (assetManager.isLoaded(res_typewriterFont)) {
            typewriterFont = assetManager.get(res_typewriterFont);
            typewriterFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        }
        
        if (assetManager.isLoaded(res_commonTextures)) {
        
            // Every image below is cut from this atlas, including the plain white sprite that is
            // tinted to make the black overlays.
            commonTexturesAtlas = assetManager.get(res_commonTextures);
            
            //Black fade overlay
            
            blackFade.setDrawable(new SpriteDrawable(commonTexturesAtlas.createSprite("white")));
            // Touch is disabled so the fade never swallows taps meant for the actors under it.
            blackFade.setPosition(0, 0);
            blackFade.setColor(0f, 0f, 0f, 1f);
            blackFade.setSize(ADCgame.gameW, ADCgame.gameH);
            blackFade.setTouchable(Touchable.disabled);
            
            //Prepare new day group
            SpriteDrawable olay = new SpriteDrawable(commonTexturesAtlas.createSprite("white"));
                    
            // One drawable is shared by the new-day and game-over overlays. Both inserts use index
            // 0, so the one added second, newDayOverlayBlacker, ends up lowest, and both stay
            // under the day labels.
            newDayOverlay.setDrawable(olay);
            newDayOverlay.setPosition(0, 0);
            newDayOverlay.setColor(0f, 0f, 0f, 1f);
            newDayOverlay.setSize(ADCgame.gameW, ADCgame.gameH);
            newDayOverlay.setTouchable(Touchable.disabled);
            newDayGroup.addActorAt(0, newDayOverlay);
            
            newDayOverlayBlacker.setDrawable(olay);
            newDayOverlayBlacker.setPosition(0, 0);
            newDayOverlayBlacker.setColor(0f, 0f, 0f, 1f);
            newDayOverlayBlacker.setSize(ADCgame.gameW, ADCgame.gameH);
            newDayOverlayBlacker.setTouchable(Touchable.disabled);
            newDayGroup.addActorAt(0, newDayOverlayBlacker);
            
            //Prepare gameover group
            gameOverGroup.setVisible(false);
            // Built here because typewriterFont has just been read from the asset manager.
            whiteTypewriterTextStyle = new Label.LabelStyle(typewriterFont, new Color(1f, 1f, 1f, 1f));
            
            gameOverOverlayBlacker.setDrawable(olay);
            gameOverOverlayBlacker.setPosition(0, 0);
            gameOverOverlayBlacker.setColor(0f, 0f, 0f, 1f);
            gameOverOverlayBlacker.setSize(ADCgame.gameW, ADCgame.gameH);
            // Unlike the other overlays these accept touches, so the listener on gameOverOverlay
            // can turn any tap on the game-over card into an exit request.
            gameOverOverlayBlacker.setTouchable(Touchable.enabled);
            gameOverGroup.addActor(gameOverOverlayBlacker);
            
            gameOverOverlay.setDrawable(olay);
            gameOverOverlay.setPosition(0, 0);
            gameOverOverlay.setColor(0f, 0f, 0f, 1f);
            gameOverOverlay.setSize(ADCgame.gameW, ADCgame.gameH);
            gameOverOverlay.setTouchable(Touchable.enabled);
            gameOverGroup.addActor(gameOverOverlay);
            
            // Fixed 960-wide wrapped labels centred on x 640; advanceDay replaces their
            // placeholder texts.
            labelFinalResult = new Label("THE WAR HAS ENDED", whiteTextStyle);
            labelFinalResult.setWidth(960);
            labelFinalResult.setAlignment(Align.center);
            labelFinalResult.setPosition(640 - (labelFinalResult.getWidth() / 2.f), 560);
            labelFinalResult.setWrap(true);
            labelFinalResult.setVisible(true);
            labelFinalResult.setTouchable(Touchable.disabled);
            gameOverGroup.addActor(labelFinalResult);
            
            labelFinalAnalysis = new Label("The Old Kingdom is demobilizing.", whiteTypewriterTextStyle);
            labelFinalAnalysis.setWidth(896);
            labelFinalAnalysis.setFontScale(1.2f);
            labelFinalAnalysis.setPosition(640 - (labelFinalAnalysis.getWidth() / 2.f), 320);
            labelFinalAnalysis.setAlignment(Align.center);
            labelFinalAnalysis.setWrap(true);
            labelFinalAnalysis.setVisible(true);
            labelFinalAnalysis.setTouchable(Touchable.disabled);
            gameOverGroup.addActor(labelFinalAnalysis);
            
            Sprite leaderboardsSprite = commonTexturesAtlas.createSprite("trophy");
            // Height-to-width ratio keeps the trophy's proportions at 80 pixels wide; its y equals
            // its width, so it sits 80 pixels above the bottom.
            float leaderboardsSpriteAR = leaderboardsSprite.getHeight() / leaderboardsSprite.getWidth();
            Image leaderboardsImage = new Image();
            leaderboardsImage.setDrawable(new SpriteDrawable(leaderboardsSprite));
            leaderboardsImage.setSize(80, 80 * leaderboardsSpriteAR);
            leaderboardsImage.setPosition(640 - (leaderboardsImage.getWidth() / 2.f), leaderboardsImage.getWidth()); 
            gameOverGroup.addActor(leaderboardsImage);
            
            // A tap anywhere on the game-over card asks for SECTION_EXIT; render then fades out
            // and opens the main menu.
            gameOverOverlay.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    pendingSection = SECTION_EXIT; 
                    return super.touchDown(event, x, y, pointer, button);
                }
            });
            
            // The panel background is a dark grey tint of the white sprite, inserted at index 0 so
            // it lies under the labels added in the constructor.
            Skin scoreboardSkin = new Skin();
            scoreboardSkin.add("background", commonTexturesAtlas.createSprite("white"));

            Image scoreboardBackground = new Image();
            scoreboardBackground.setDrawable(scoreboardSkin.getDrawable("background"));
            scoreboardBackground.setSize(ADCgame.gameW, ADCgame.gameH);
            scoreboardBackground.setColor(0.1f, 0.1f, 0.1f, 1f);
            scoreboard.addActorAt(0, scoreboardBackground);
            
            dayFrame = new Image();
            dayFrame.setDrawable(new SpriteDrawable(commonTexturesAtlas.createSprite("dayframe")));
            dayFrame.setSize(256, 256);
            dayFrame.setColor(1, 1, 1, 0.2f);
            // The 256-pixel day frame sits in the top-left corner of the panel, inset by
            // scoreboardMargin, at 20% alpha.
            dayFrame.setPosition(scoreboardMargin, ADCgame.gameH - dayFrame.getHeight() - scoreboardMargin);
            scoreboard.addActor(dayFrame);
            
            //Scoreboard 
            labelDay = new Label("DAY", greyTextStyle);
            // The "DAY" caption and number are centred on the frame's middle, caption above and
            // number below.
            labelDay.setWidth(scoreboard.getWidth());
            labelDay.setAlignment(Align.center);
            labelDay.setPosition(0, dayFrame.getY() + (dayFrame.getHeight() / 2.f));
            scoreboard.addActor(labelDay);
            
            labelCurrentDayNumber = new Label(String.valueOf(currentDay), whiteTextStyle);
            labelCurrentDayNumber.setWidth(scoreboard.getWidth());
            labelCurrentDayNumber.setFontScale(1.2f);
            labelCurrentDayNumber.setAlignment(Align.center);
            labelCurrentDayNumber.setPosition(0, dayFrame.getY() + (dayFrame.getHeight() / 2.f) - labelCurrentDayNumber.getHeight()); 
            scoreboard.addActor(labelCurrentDayNumber);
            
            continueButton = new Image();
            continueButton.setDrawable(new SpriteDrawable(commonTexturesAtlas.createSprite("okbutton")));
            // Button height is width / 1.7, about 150.6 pixels for a 256-pixel frame; it sits
            // scoreboardMargin above the bottom.
            continueButton.setSize(dayFrame.getWidth(), dayFrame.getWidth() / 1.7f);
            continueButton.setPosition(dayFrame.getX(), 0 + scoreboardMargin); 
            continueButton.setColor(1, 1, 1, 0.2f);
            scoreboard.addActor(continueButton);
            
            continueButtonLabel = new Label("OK", whiteTextStyle);
            continueButtonLabel.setFontScale(1.25f);
            continueButtonLabel.setAlignment(Align.center);
            continueButtonLabel.setWidth(scoreboard.getWidth());
            continueButtonLabel.setPosition(0, continueButton.getY() + (continueButton.getHeight() / 2.f) - (continueButtonLabel.getHeight() / 2.f)); 
            continueButtonLabel.setTouchable(Touchable.disabled);
            scoreboard.addActor(continueButtonLabel);
            
            // touchDown returns true so the same listener gets touchUp. touchUp only sets a flag;
            // render acts on it when the fade is black. In the new-day and game-over sections the
            // button does nothing.
            continueButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    continueButton.setColor(1, 0, 0, 1);
                    return true;
                }
                
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    continueButton.setColor(1, 1, 1, 0.2f);
                    if (campaignSection == SECTION_DEBRIEFING) pendingAdvanceDay = true;
                    else if (campaignSection == SECTION_BRIEFING) pendingStartLevel = true;
                }
                
            });
            
            // Now that labelCurrentDayNumber exists, this replaces the placeholder values.
            updateScoreboard();
            
            // The BriefingDocument constructor takes sprites from commonTexturesAtlas, so it must
            // come after the atlas is assigned.
            briefingDoc = new BriefingDocument(BriefingDocument.TYPE_BRIEFING);
            briefingTable = new Group();
            Image tableImage = new Image();
            tableImage.setDrawable(new SpriteDrawable(commonTexturesAtlas.createSprite("wood_table")));
            tableImage.setSize(ADCgame.gameW, ADCgame.gameH);
            briefingTable.addActor(tableImage);
            briefingTable.addActor(briefingDoc.container);
            // The table group is 960 wide; that width bounds how far the documents can be panned.
            briefingTable.setSize(960, ADCgame.gameH);
            stage.addActor(briefingTable);
            
            Image paperImage = new Image();
            paperImage.setDrawable(new SpriteDrawable(commonTexturesAtlas.createSprite("briefing_paper")));
            paperImage.setOrigin(paperImage.getWidth() / 2.f, paperImage.getHeight() / 2.f);
            paperImage.setWidth(briefingTable.getWidth() * 0.9f);
            // Keeps the paper's aspect ratio: the preferred height is scaled by the same factor as
            // the width, e.g. preferred 800 by 1100 drawn 864 wide becomes 1188 tall.
            paperImage.setHeight(paperImage.getPrefHeight() * (paperImage.getWidth() / paperImage.getPrefWidth()));
            briefingDoc.container.addActor(paperImage);
            
            typewriterTextStyle = new Label.LabelStyle(typewriterFont, new Color(0f, 0f, 0f, 0.9f));

            briefingPaperMargin = paperImage.getWidth() * 0.11f;
            
            briefingCodesLabel = new Label("RET 211/47\nCOM.CE\nRel / G.C.", typewriterTextStyle);
            briefingCodesLabel.setWrap(true);
            briefingDoc.container.addActor(briefingCodesLabel);
            // The codes block sits in the top-left corner of the sheet, inside the margin,
            // measured from its preferred height.
            briefingCodesLabel.setPosition(briefingPaperMargin, paperImage.getHeight() - briefingPaperMargin - briefingCodesLabel.getPrefHeight());
            
            briefingTextLabel = new Label("briefing text...", typewriterTextStyle);
            briefingTextLabel.setWidth(paperImage.getWidth() - (briefingPaperMargin * 2.0f));
            briefingTextLabel.setWrap(true);
            briefingDoc.container.addActor(briefingTextLabel);  
                
            // The text is set before updatePositions, so it is laid out below the codes label.
            briefingTextLabel.setText(ADCgame.currentLevelState.briefingText);
            briefingDoc.updatePositions();
                
            // Added after the text so the logo draws on top of it.
            briefingDoc.container.addActor(briefingDoc.okafLogo);
            
            // Width, height and table size feed updateBounds, which derives the pan limits.
            briefingDoc.width = paperImage.getWidth();
            briefingDoc.height = paperImage.getHeight();
            briefingDoc.tableWidth = briefingTable.getWidth();
            briefingDoc.tableHeight = briefingTable.getHeight();
                
            briefingDoc.container.setOrigin(briefingDoc.width / 2.f, briefingDoc.height / 2.f); 
            briefingDoc.scale = 1.f;
            briefingDoc.updateBounds();
            // minY is the lowest allowed y, which lowers the tall sheet so its top shows. At scale
            // 1 the top edge ends up 3.3% of the paper height below the table's top.
            briefingDoc.y = briefingDoc.minY;
            
            
        } else System.out.println("Error loading " + res_commonTextures);
        
        //Prepare debriefing (nothing should be drawn yet)
        if (ADCgame.currentLevelState.debriefingType == BriefingDocument.TYPE_NEWSPAPER_START || ADCgame.currentLevelState.debriefingType == BriefingDocument.TYPE_NEWSPAPER_END) {
        
            if (briefingTable != null) { //the briefing table must exist to hold the newspaper
            
                // Only the atlas is checked; the two newspaper fonts were queued together with it
                // and are loaded once update() returned true.
                if (assetManager.isLoaded(res_newspaper)) {
                
                    newspaperAtlas = assetManager.get(res_newspaper);
                    
                    // AssetManager.get throws if the asset was not queued and loaded, so these
                    // names must match the ones in enqueueAssets.
                    newspaperFont = assetManager.get("andrichminerva.fnt");
                    newspaperFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                
                    newspaperTitleFont = assetManager.get("andrichminervatitle.fnt");
                    newspaperTitleFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                    newspaperTextStyle = new Label.LabelStyle(newspaperFont, new Color(0f, 0f, 0f, 0.9f));
                    newspaperTitleTextStyle = new Label.LabelStyle(newspaperTitleFont, new Color(0f, 0f, 0f, 0.8f));
                
                    // The debriefing document takes the level's newspaper type, which sets its
                    // minimum zoom to 1.
                    debriefingDoc = new BriefingDocument(ADCgame.currentLevelState.debriefingType);
                    
                    Image paperImage = new Image();
                    paperImage.setDrawable(new SpriteDrawable(newspaperAtlas.createSprite("newspaper")));
                    paperImage.setOrigin(paperImage.getWidth() / 2.f, paperImage.getHeight() / 2.f);
                    paperImage.setWidth(briefingTable.getWidth());
                    // The newspaper fills the full table width and keeps its aspect ratio.
                    paperImage.setHeight(paperImage.getPrefHeight() * (paperImage.getWidth() / paperImage.getPrefWidth()));
                    debriefingDoc.container.addActor(paperImage);
                    
                    // Added after the briefing, so it draws above it; render keeps only one of the
                    // two visible.
                    briefingTable.addActor(debriefingDoc.container);
                    
                    newspaperMargin = paperImage.getWidth() * 0.06f;
                    
                    //deal with title and main article text
                    String smallTitleString = "ALLIANCE CARRIES OUT ITS THREAT";
                    // These defaults describe the opening of the war; the closing-newspaper branch
                    // overwrites them from the final resolves.
                    String largeTitleString = "BOMBER FORMATIONS OVER\nOLD KINGDOM CITIES";
                        
                    String subtitle1String = "ALLIANCE SECRETARY GENERAL :";
                    String subtitle2String = "\"Our conscience is clear\"";
                    String leftColumnString = "The Alliance today made good on its long standing threat of military action against The Old Kingdom over the  year long bloody conflict in the breakaway kingdom duchy of Panonia.  The Alliance has accused the Old Kingdom of complicity in \"widespred pogroms\" that it claims have taken place throughout the region. The Old Kingdom has vehemantly denied the accusations and asserted their right to defend its territorial integrity and borders, calling the civil war an internal matter.  The foreign minister of the Old Kingdom has stated that Kingdom armed forces are not in any way targeting civilians and that any";
                    String rightColumnString = "";
                    
                    float subtitle2Scale = 0.75f;
                    float largeTitleScale = 1.f;
                    float subtitle2YPosition = 340.8f;
                    Color subtitle2Color = new Color(0f, 0f, 0f, 0.80f);
                    
                    String newspaperImageString = "alliancebombers";
                    String newspaperImageCaptionString = "Alliance bomber formations during last year's campaign";
                    
                    if (ADCgame.currentLevelState.debriefingType == BriefingDocument.TYPE_NEWSPAPER_END) { //end of war newspaper
                    
                        // Gap between the final resolves; it picks the headlines, image and
                        // columns.
                        int finalResolveDifference = Math.abs(ADCgame.currentCampaignState.ourResolve - ADCgame.currentCampaignState.theirResolve);
                        
                        Array<String> smallTitles = new Array<String>();
                        Array<String> largeTitles = new Array<String>();
                        
                        
                        // A tie counts as a defeat here, as on the game-over card.
                        if (ADCgame.currentCampaignState.ourResolve <= ADCgame.currentCampaignState.theirResolve) { //our resolve not higher, we lost the war
                        
                            // Defeat tiers use 50, 30, 15 and 5 as inclusive lower bounds on the
                            // gap, with everything below 5 treated as a narrow outcome.
                            if (finalResolveDifference >= 50) { //Total obliteration
                            
                                smallTitles.add("ALLIANCE BOMBERS RULE THE SKIES");
                                smallTitles.add("ALLIANCE AIR FORCE UNSTOPPABLE");
                                
                                largeTitles.add("OLD KINGDOM CRUSHED, KING ABDICATES,\nALLIANCE TROOPS MOVE IN");
                                largeTitles.add("OLD KINGDOM DISSOLVED\nKING GOES INTO EXILE, ALLIANCE INVADES");
                                largeTitles.add("OLD KINGDOM IS NO MORE\nKING ABDICATES, ALLIANCE INVADES");
                                
                                largeTitleScale = 0.8f;
                                
                                subtitle1String = "Alliance Secretary General :";
                                subtitle2String = "\"Tyrants take heed...\"";
                                newspaperImageString = "ruins";
                                newspaperImageCaptionString = "Devastation in Old Kingdom cities";
                                leftColumnString = "The Alliance Air Marshal was beaming today as he laid out the totality of Alliance's victory over the Old Kingdom. Even with the world's most powerful air force at his disposal, the speed and ease with which Old Kingdom defenses were overwhelmed was unexpected by most military experts. Political commentators are in agreement that this outcome of the war will be a persuasive argument for those who wish to see a more interventionist Alliance foreign policy in the future. Of course, any potential adversaries are now warned of the unstoppable power of the Alliance Air Force, and the need to maintain a";
                                rightColumnString = "OLD KINGDOM UNDER OCCUPATION\n\nMeanwhile, the vanguard of the Alliance expeditionary force has crossed into the Old Kingdom and is moving toward the capital. Under the Instrument of Surrender, all Old Kingdom armed forces are to be disarmed and all governing bodies are to cede authority to the commander of the Alliance expeditionary force. The king has abdicated and is likely to go into exile, but the Alliance political leadership has indicated that some high ranking members of the Old Kingdom government will be held accountable for their actions before and during this war.";
                            
                            } else if (finalResolveDifference >= 30) { //Crushing defeat
                            
                                smallTitles.add("ALLIANCE TRIUMPHS");
                                smallTitles.add("ALLIANCE BOMBERS FORCE CAPITULATION");
                                
                                largeTitles.add("OLD KINGDOM DEFEATED\nKING OFFERS SURRENDER");
                                largeTitles.add("OLD KINGDOM SURRENDERS\nACCEPTS HARSH PEACE TERMS");
                                largeTitles.add("OLD KINGDOM FORCED TO SURRENDER\nACCEPTS HARSH PEACE TERMS");
                                
                                largeTitleScale = 0.95f;
                                
                                subtitle1String = "Alliance Secretary General :";
                                subtitle2String = "\"Let this be a warning to others...\"";
                                subtitle2YPosition = 344.0f;
                                subtitle2Scale = 0.55f;
                                subtitle2Color = new Color(0f, 0f, 0f, 0.78f);
                                newspaperImageString = "ruins";
                                newspaperImageCaptionString = "Devastation in Old Kingdom cities";
                                leftColumnString = "There is a celebratory atmosphere at Alliance joint command headquarters today as their air force stands down from its successful bombing campaign against the Old Kingdom. Alliance's investment in developing their strategic bomber forces has evidently paid off, as this is the first time that the outcome of a war was decided by air power alone. Political and military commentators predict this will make it easier for the Alliance to engage in limited military engagements in the future, and lessen the negative consequences of such interventions, at least for the side with the most powerful air force in the world.";
                                rightColumnString = "DEFEAT AND RUIN IN OLD KINGDOM\n\nMeanwhile, grim news keeps coming from the Old Kingdom. The death toll is still rising as many survivors succumb to injuries, malnutrition, and lack of basic sanitary necessities. The government is coming under increased criticism for not accepting Alliance demands in the first place, as the country now has to deal with widespread devastation and additional harsh terms imposed on them by the Alliance. Sources report that the Old Kingdom prime minister is considering extending the state of emergency until such time as";   
                                                    
                            }  else if (finalResolveDifference >= 15) { //Big defeat
                            
                                smallTitles.add("ALLIANCE BOMBING CAMPAIGN A SUCCESS");
                                smallTitles.add("ALLIANCE GETS ITS WAY");

                                largeTitles.add("OLD KINGDOM FORCED TO ACCEPT\nALL ALLIANCE DEMANDS");
                                largeTitles.add("OLD KINGDOM GIVES IN,\nACCEPTS ALL ALLIANCE DEMANDS");
                                largeTitles.add("OLD KINGDOM SUES FOR PEACE,\nACCEPTS ALL ALLIANCE DEMANDS");
                                
                                subtitle1String = "Alliance Secretary General :";
                                subtitle2String = "\"Right and justice have prevailed\"";
                                subtitle2YPosition = 344.0f;
                                subtitle2Scale = 0.55f;
                                subtitle2Color = new Color(0f, 0f, 0f, 0.78f);
                                newspaperImageString = "sadboy";
                                newspaperImageCaptionString = "Homeless orphan boy in the Old Kingdom capital";
                                leftColumnString = "There is an atmosphere of subdued but evident jubilation at Alliance joint command headquarters today as their air campaign against the Old Kingdom comes to a successful conclusion. Despite taking some losses (which have been called unnecessarily high by critics), the most powerful air force in the world has completed its strategic objective and forced the Old Kingdom to accept all of Alliance's initial demands. Military historians will no doubt point out that this is the first time that the outcome of a war was decided by air power alone, which is likely to have lasting effects on future military planning and";
                                rightColumnString = "RESENTMENT AND MISERY IN OLD KINGDOM\n\nThe ceasefire has brought little joy for the Old Kingdom. The widespread bomb damage has made life difficult for their citizens, and the sense that the resistance was futile is shared among the populace. The survivors are grieving their dead, but resentment toward the international community and anger toward their own government can be sensed from the many who have lost their homes or families. It is unclear how this will affect the Old Kingdom government and their ability to rebuild the defeated country, but most";    
                            
                            } else if (finalResolveDifference >= 5) { //Victory by a hair
                            
                                smallTitles.add("ALLIANCE AIR FORCE BLOODIED BUT SUCCESSFUL");
                                smallTitles.add("ALLIANCE PREVAILS DESPITE DIFFICULTIES");
                                
                                largeTitles.add("OLD KINGDOM FORCED TO\nACCEPT MOST ALLIANCE DEMANDS");
                                largeTitles.add("OLD KINGDOM GIVES IN,\nACCEPTS MOST ALLIANCE DEMANDS");
                                largeTitles.add("OLD KINGDOM SUES FOR PEACE,\nACCEPTS MOST ALLIANCE DEMANDS");
                                
                                largeTitleScale = 0.95f;
                                
                                subtitle1String = "Alliance Secretary General :";
                                subtitle2String = "\"Right and justice have prevailed\"";
                                subtitle2YPosition = 344.0f;
                                subtitle2Scale = 0.55f;
                                subtitle2Color = new Color(0f, 0f, 0f, 0.78f);
                                newspaperImageString = "sadboy";
                                newspaperImageCaptionString = "Newly homeless boy in the Old Kingdom capital";
                                leftColumnString = "A great sense of relief is evident today in Alliance political circles as their costly but ultimately successful bombing campaign against the Old Kingdom ends. The death toll on Alliance's side was unexpectedly high, but superior numbers and firepower have prevailed. Alliance victory is by no means total, as they had been forced to forego some of their initial demands. In addition, Alliance General Secretary has announced an extensive training and review program for their joint military command structures, focusing on strategic planning and the air force operations.";
                                rightColumnString = "A SOMBER ATMOSPHERE IN THE OLD KINGDOM\n\nDespite the ceasefire, there is little cause for celebration in the Old Kingdom today. There is extensive bombing damage in most cities, and the death toll is high, especially among civilians, as emergency services scramble to provide assistance to those most in need. When asked about the outcome of the war, the Old Kingdom prime minister used strong words to condemn what he called \"illegal terror bombing\". While the legality of Alliance's intervention is undoubtedly going to be debated for years to come, the consequences of Alliance bombs are a more immediate";
                                              
                            } else { //Pyrrhic victory
                            
                                smallTitles.add("ALLIANCE PREVAILS, BUT AT GREAT COST");
                                smallTitles.add("ALLIANCE ACHIEVES PYRRHIC VICTORY");

                                largeTitles.add("BOTH SIDES AGREE TO TRUCE\nSOME ALLIANCE DEMANDS ACCEPTED");
                                largeTitles.add("BOTH SIDES CLAIM VICTORY\nSOME ALLIANCE DEMANDS ACCEPTED");
                               
                                largeTitleScale = 0.85f;
                                
                                subtitle1String = "Alliance Secretary General :";
                                subtitle2String = "\"...happy with the peace deal.\"";
                                subtitle2Scale = 0.5f;
                                subtitle2Color = new Color(0f, 0f, 0f, 0.78f);
                                newspaperImageString = "sadboy";
                                newspaperImageCaptionString = "Newly homeless boy in Old Kingdom capital";
                                leftColumnString = "There is a sense of relief today in Alliance political circles as their bombing campaign against the Old Kingdom draws to a close. The death toll on both sides is still under speculation, but it is clear the Alliance High Command has greatly underestimated Old Kingdom Armed Forces. The limited victory Alliance has managed to claim is far short of their initial objectives, as they have agreed to forego some of their key demands in order to secure the peace deal. Critics of the recent bombing campaign have already proposed steps to limit Alliance's authority to engage in such military action in the future without the approval";
                                rightColumnString = "OLD KINGDOM ALSO CLAIMS VICTORY\n\nDespite the horrific damage caused by the Alliance bombing campaign, there is an atmosphere of cautious optimism in the Old Kingdom. Although ultimately forced to accept some Alliance demands, the Old Kingdom prime minister claimed their armed forces have achieved their objectives and defended the kingdom. He expressed gratitude to the Air Defense Command for blunting the Alliance's air campaign and vowed to lead an effort to rebuild all that has been destroyed in this war. This may prove to be a daunting task for the country.";    
                            
                            } 
                            
                        } else { //Our resolve higher, they lost the game
                        
                            // A win by a gap of 10 or less gets the narrow-victory paper.
                            if (finalResolveDifference <= 10) { //Narrow victory
                            
                                smallTitles.add("WORLD'S MOST POWERFUL AIR FORCE STOPPED");
                                smallTitles.add("OLD KINGDOM DEFENSES STAND FIRM");
                                
                                largeTitles.add("ALLIANCE ABANDONS CAMPAIGN\nAIR MARSHAL RESIGNS");
                                largeTitles.add("ALLIANCE BOBMERS DECIMATED\nBOMBING CAMPAIGN HALTED");
                                
                                newspaperImageString = "warends";
                                newspaperImageCaptionString = "Crowds celebrate war's end in Old Kingdom capital";
                                subtitle1String = "Air Defense Command saves Old Kingdom";
                                subtitle2String = "\"A valiant defense\"";
                                leftColumnString = "The Alliance High Command is in chaos today as they have been ordered to suspend the aerial bombing campaign against the Old Kingdom. Sources reveal that the Alliance political leadership is unable to justify the high cost and casualty rates of the war that many of their critics have described as misguided and unnecessary. Alliance armed forces (Alliance Air Force especially) are widely considered to be the most powerful in the world, and this embarassing setback will undoubtedly raise questions over the feasibility of maintaining such high military expenditures, while being unable to secure a victory over a relatively";
                                rightColumnString = "CELEBRATIONS AND RELIEF IN OLD KINGDOM\n\nDespite the horrific damage caused by the Alliance bombing campaign, there were widespread celebrations across Old Kingdom. Members of O.K.A.F. are being lauded as heroes, especially those in Air Defense Command, as they have proven pivotal in defending the cities and ultimately stopping the enemy air campaign. The royal family has offered congratulations and gratitude their armed forces via a radio broadcast, and the prime minister has vowed the kingdom will rebuild the cities and emerge a more";   
                            
                            } else { //Crushing victory
                            
                                smallTitles.add("WORLD'S MOST POWERFUL AIR FORCE DEFEATED");
                                smallTitles.add("OLD KINGDOM TRIUMPHS OVER ALLIANCE");
                                
                                largeTitles.add("ALLIANCE CAMPAIGN COLLAPSES\nSECRETARY GENERAL RESIGNS");
                                largeTitles.add("BOMBER FORCE IN SHAMBLES\nALLIANCE LEADERSHIP IN CHAOS");
                                
                                newspaperImageString = "warends";
                                newspaperImageCaptionString = "Crowds celebrate victory in Old Kingdom capital";
                                subtitle1String = "Air Defense Command wins war";
                                subtitle2String = "\"Their finest hour\"";
                                leftColumnString = "The very existence of the Alliance is in question today as the magnitude of the failure of their air campaign against the Old Kingdom becomes apparent. Foreign ministers of member countries are shifting blame and pointing fingers at each other and the joint military command structure that is in overall command of Alliance armed forces. Critics of the war see this disaster as proof that a unified military force is inherently unworkable, and are advocating for its dissolution in favor of each member having its own independent defense policy. This proposal , if adopted, would remove a big part of Alliance's raison d'etre, which";
                                rightColumnString = "JUBILATION IN\nOLD KINGDOM\n\nDespite the damage caused by the Alliance bombing campaign, widespread celebrations were evident all across Old Kingdom. Members of O.K.A.F. are being lauded as heroes, among them especially the men of the Air Defense Command. Their defense of the cities and the catastrophic losses their guns have inflicted on the Alliance Air Force are being seen not only as a supreme example of military discipline and training, but also as a big question mark on the viability of aerial bombing as an effective war strategy. The";   
                                                
                            }
                        }
                        
                        // One small and one large headline are drawn at random from the chosen
                        // tier.
                        smallTitleString = smallTitles.random();
                        largeTitleString = largeTitles.random();
                    }
                    
                    Image weatherBadge = new Image();
                    String weatherBadgeString = "weatherbadge1";
                    // The opening paper uses the first weather badge and the closing paper the
                    // second.
                    if (ADCgame.currentLevelState.debriefingType == BriefingDocument.TYPE_NEWSPAPER_END) weatherBadgeString = "weatherbadge2";
                    weatherBadge.setDrawable(new SpriteDrawable(newspaperAtlas.createSprite(weatherBadgeString)));
                    // Positions and sizes from here on are fixed pixel values in the paper's own
                    // coordinates.
                    weatherBadge.setSize(160, 62.399998f);
                    weatherBadge.setPosition(newspaperMargin, 623.2f);
                    debriefingDoc.container.addActor(weatherBadge);
                    
                    Image newspaperImage = new Image();
                    newspaperImage.setDrawable(new SpriteDrawable(newspaperAtlas.createSprite(newspaperImageString)));
                    newspaperImage.setSize(paperImage.getWidth() * 0.43f, paperImage.getWidth() * 0.43f * 0.8675f); //fixed aspect ratio for newspaper images
                    newspaperImage.setPosition(newspaperMargin, 56.0f);
                    debriefingDoc.container.addActor(newspaperImage);
                    
                    Label newspaperImageCaption = new Label(newspaperImageCaptionString, newspaperTextStyle);
                    newspaperImageCaption.setWidth(newspaperImage.getWidth());
                    newspaperImageCaption.setAlignment(Align.center);
                    // The caption sits just above the image's bottom edge, centred over its width.
                    newspaperImageCaption.setPosition(newspaperImage.getX(), newspaperImage.getY() + 5.6000004f);
                    newspaperImageCaption.setFontScale(0.5f);
                    debriefingDoc.container.addActor(newspaperImageCaption);
                    
                    Label newspaperSubtitle1 = new Label(subtitle1String, newspaperTextStyle);
                    newspaperSubtitle1.setAlignment(Align.left);
                    newspaperSubtitle1.setFontScale(0.9f);
                    // Subtitle 1 uses the text style; subtitle 2 uses the title font with its
                    // tier's scale, colour and height.
                    newspaperSubtitle1.setPosition(486.4f, 388.0f);
                    debriefingDoc.container.addActor(newspaperSubtitle1);
                    
                    Label newspaperSubtitle2 = new Label(subtitle2String, newspaperTitleTextStyle);
                    newspaperSubtitle2.setAlignment(Align.left);
                    newspaperSubtitle2.setColor(subtitle2Color);
                    newspaperSubtitle2.setFontScale(subtitle2Scale);
                    newspaperSubtitle2.setPosition(482.56f, subtitle2YPosition);
                    debriefingDoc.container.addActor(newspaperSubtitle2);
                    
                    newspaperLeftColumn = new Label(leftColumnString, newspaperTextStyle);
                    newspaperLeftColumn.setAlignment(Align.left);
                    newspaperLeftColumn.setFontScale(0.7f);
                    newspaperLeftColumn.setWrap(true);
                    newspaperLeftColumn.setWidth(192.f);
                    newspaperLeftColumn.setHeight(320.f);
                    // The left column starts under subtitle 1, 192 pixels wide, clipped to 320
                    // high.
                    newspaperLeftColumn.setPosition(newspaperSubtitle1.getX(), 26.4f);
                    debriefingDoc.container.addActor(newspaperLeftColumn);
                    
                    //sort out enemy report for alliance attack debriefing
                    
                    int percentCasualties = (int)(((float)(ADCgame.currentLevelState.bailOutTally + ADCgame.currentLevelState.deathTally) / ADCgame.currentLevelState.airCrewTally) * 100.f);
                    // On the opening paper the right column reports the first raid, chosen by its
                    // crew casualty share: above 65, 40, 25, 15, else. Example: 45% gives the
                    // "significant number" article with the shot-down count inserted.
                    String rightColumn = "";
                    
                    if (ADCgame.currentLevelState.debriefingType == BriefingDocument.TYPE_NEWSPAPER_START) {
                    
                        if (percentCasualties > 65) {
                       
                            rightColumn = "O.K.A.F. CLAIMS YESTERDAY BOMBING RAID WAS DISASTEROUS FOR THE ALLIANCE\n\nOld Kingdom Armed Forces claimed their Air Defense Command shot down " + ADCgame.currentLevelState.targetsShotDown + " Alliance bombers during yesterday's bombing raid. Reporters from various news services report seeing many wrecks of Alliance aircraft and a large group of prisoners wearing Alliance air force uniforms. The Alliance High Command has not issued a statement so far, but if confirmed, these losses could indicate that the Alliance might have gotten themselves into a disasterous campaign that is likely to cause a great";

                        } else if (percentCasualties > 40) {
                    
                            rightColumn = "O.K.A.F. CLAIMS A SIGNIFICANT NUMBER OF ALLIANCE BOMBERS SHOT DOWN\n\nOld Kingdom Armed Forces claimed their Air Defense Command shot down " + ADCgame.currentLevelState.targetsShotDown + " Alliance bombers during yesterday's bombing raid. News services reporters were shown a number of crashed aircraft and a group of prisoners wearing Alliance air force uniforms. The Alliance High Command has not issued a statement so far, but if confirmed, these losses would indicate that Old Kingdom defenses have been greatly underestimated. What this means for Alliance's bombing campaign will be";

                        } else if (percentCasualties > 25) {
                
                            rightColumn = "REPORTS INDICATE MODERATE ALLIANCE LOSSES IN YESTERDAY'S BOMBING RAID\n\nReports from the ground inside Old Kingdom indicate a number of Alliance bombers were shot down during yesterday's bombing raid. The Alliance Air Marshal has not issued a statement of comment so far, but Tribune sources have confirmed witnessing intense anti-aircraft fire and later being shown several crashed aircraft and even Alliance prisoners being marched to OKAF headquarters in the capital. If true, these reports would indicate that the Alliance High Command";

                        } else if (percentCasualties > 15) {
                
                            rightColumn = "ALLIANCE CLAIMS LIGHT LOSSES IN YESTERDAY'S BOMBING RAID\n\nAlliance Air Force Marshal hailed the first bombing raid conducted in the Old Kingdom as a \"great success\" and claimed very light losses in men and aircraft. Old Kingdom armed forces are estimated to have obsolete equipment including a small number of airplanes that are not thought to be able to deter Alliance\ufffds air forces. Old Kingdom\ufffds only defense against Alliance air assaults is thought to be a system of anti aircraft artillery emplacements around major cities. According to the Alliance Air Force Marshal,";   
                
                        } else {
                
                            rightColumn = "ALLIANCE CLAIMS NO LOSSES IN YESTERDAY'S BOMBING RAID\n\nAlliance Air Force Marshal hailed the first bombing raid conducted in the Old Kingdom as an \"astounding success\" and claimed that no Alliance planes were shot down. Old Kingdom armed forces are estimated to have obsolete equipment including a small number of airplanes that are not thought to be able to deter Alliance\ufffds air forces. If the Air Marshal's claims are true, this would indicate that Old Kingdom defenses are even weaker than they appeared to be before the war, and that future Alliance air raids are likely to continue";
            
                        }
                    }
                    
                    newspaperRightColumn = new Label(rightColumn, newspaperTextStyle);
                    // The closing paper replaces that text with the tier's prepared right column.
                    if (ADCgame.currentLevelState.debriefingType == BriefingDocument.TYPE_NEWSPAPER_END) newspaperRightColumn.setText(rightColumnString);
                    newspaperRightColumn.setAlignment(Align.left);
                    newspaperRightColumn.setFontScale(0.7f);
                    newspaperRightColumn.setWrap(true);
                    newspaperRightColumn.setWidth(192.f);
                    newspaperRightColumn.setHeight(320.f);
                    // The right column starts one column width plus a gap of about 21.76 pixels to
                    // the right of the left one.
                    newspaperRightColumn.setPosition(newspaperLeftColumn.getX() + newspaperLeftColumn.getWidth() + 21.760002f, 26.4f);
                    debriefingDoc.container.addActor(newspaperRightColumn);
                    
                    // The issue number is currentDay plus 104, so day 1 shows NO.105.
                    Label newspaperIssueLabel = new Label("VOL.CLXXI, NO." + (currentDay + 104), newspaperTextStyle);
                    newspaperIssueLabel.setFontScale(0.7f);
                    newspaperIssueLabel.setAlignment(Align.left);
                    newspaperIssueLabel.setWidth(paperImage.getWidth() / 2.f);
                    debriefingDoc.container.addActor(newspaperIssueLabel);
                    newspaperIssueLabel.setPosition(newspaperMargin - 2.f, paperImage.getHeight() * .7095f);
                    
                    Label newspaperPriceLabel = new Label("PRICE: 35 CENTS", newspaperTextStyle);
                    newspaperPriceLabel.setFontScale(0.7f);
                    newspaperPriceLabel.setAlignment(Align.right);
                    newspaperPriceLabel.setWidth(paperImage.getWidth() / 2.f);
                    debriefingDoc.container.addActor(newspaperPriceLabel);
                    newspaperPriceLabel.setPosition(paperImage.getWidth() - newspaperMargin - newspaperPriceLabel.getWidth() - 4.f, paperImage.getHeight() * .7095f);
                    
                    // A fixed base date is advanced by currentDay days; Calendar rolls over month
                    // and year ends.
                    final Calendar cal = new GregorianCalendar(1938, 2, 16);
                    cal.add(Calendar.DAY_OF_MONTH, currentDay);
                    // Locale.UK keeps weekday and month names in English whatever the device
                    // locale is.
                    SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.UK);
                    SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM", Locale.UK);
                    String weekDay = weekdayFormat.format(cal.getTime()).toUpperCase(Locale.UK);
                    String month = monthFormat.format(cal.getTime()).toUpperCase(Locale.UK);
                    
                    //QUEENSGATE,  SATURDAY, APRIL 2, 1938.
                    Label newspaperDateLabel = new Label("QUEENSGATE,  " + weekDay + ",  " + month + " " + cal.get(Calendar.DAY_OF_MONTH) + ", " + cal.get(Calendar.YEAR) + ".", newspaperTextStyle);
                    // The dateline, issue and price share one row at 70.95% of the paper height:
                    // issue left, date centred, price right.
                    newspaperDateLabel.setFontScale(0.7f);
                    newspaperDateLabel.setAlignment(Align.center);
                    newspaperDateLabel.setWidth(paperImage.getWidth());
                    debriefingDoc.container.addActor(newspaperDateLabel);
                    newspaperDateLabel.setPosition(0, paperImage.getHeight() * .7095f);
                    
                    
                    Label newspaperTitleSmallLabel = new Label(smallTitleString, newspaperTitleTextStyle);
                    newspaperTitleSmallLabel.setFontScale(0.7f);
                    newspaperTitleSmallLabel.setWidth(paperImage.getWidth());
                    newspaperTitleSmallLabel.setPosition(0, 516.f);
                    newspaperTitleSmallLabel.setAlignment(Align.center);
                    debriefingDoc.container.addActor(newspaperTitleSmallLabel);
                    
                    Label newspaperTitleLargeLabel = new Label(largeTitleString, newspaperTitleTextStyle);
                    newspaperTitleLargeLabel.setFontScale(largeTitleScale);
                    newspaperTitleLargeLabel.setWidth(paperImage.getWidth());
                    newspaperTitleLargeLabel.setPosition(0, 428.00003f);
                    newspaperTitleLargeLabel.setAlignment(Align.center);
                    debriefingDoc.container.addActor(newspaperTitleLargeLabel);
                    
                    // TYPE_NEWSPAPER_START and END match no branch in updatePositions, so the
                    // newspaper keeps the positions set above.
                    debriefingDoc.updatePositions();
                    
                    debriefingDoc.width = paperImage.getWidth();
                    debriefingDoc.height = paperImage.getHeight();
                    debriefingDoc.tableWidth = briefingTable.getWidth();
                    debriefingDoc.tableHeight = briefingTable.getHeight();
                    
                    debriefingDoc.container.setOrigin(debriefingDoc.width / 2.f, debriefingDoc.height / 2.f); 
                    // The newspaper opens at 1.2 scale; its minimum scale is 1, so it can be
                    // zoomed out only to that.
                    debriefingDoc.scale = 1.2f;
                    debriefingDoc.updateBounds();
                    debriefingDoc.y = debriefingDoc.minY;

                    
                } else System.out.println("Error loading " + res_newspaper);
            }
        } else if (ADCgame.currentLevelState.debriefingType == BriefingDocument.TYPE_AAR) { //after action report
            if (briefingTable != null) { //if the screen had already loaded our briefingtable, we can draw the debriefing
               
                // The AAR sheet reuses the briefing paper sprite and margins, with its own logo
                // and title.
                debriefingDoc = new BriefingDocument(ADCgame.currentLevelState.debriefingType);
                
                Image paperImage = new Image();
                paperImage.setDrawable(new SpriteDrawable(commonTexturesAtlas.createSprite("briefing_paper")));
                paperImage.setOrigin(paperImage.getWidth() / 2.f, paperImage.getHeight() / 2.f);
                paperImage.setWidth(briefingTable.getWidth() * 0.9f);
                paperImage.setHeight(paperImage.getPrefHeight() * (paperImage.getWidth() / paperImage.getPrefWidth()));
                debriefingDoc.container.addActor(paperImage);
                briefingTable.addActor(debriefingDoc.container);
                
                Image okafLogo = new Image();
                okafLogo.setDrawable(new SpriteDrawable(commonTexturesAtlas.createSprite("okaflogo")));
                okafLogo.setSize(160, 115.207375f);
                okafLogo.setColor(0.1f, 0.1f, 0.1f, 0.9f);
                // The logo is centred at the top of the sheet, inside the margin.
                okafLogo.setPosition((paperImage.getWidth() / 2.f) - (okafLogo.getWidth() / 2.f), paperImage.getHeight() - briefingPaperMargin - okafLogo.getHeight());
                debriefingDoc.container.addActor(okafLogo);
                
                AARTitleLabel = new Label("AFTER-ACTION REPORT FOR DAY " + currentDay + "\n-------------------------", typewriterTextStyle);
                // Days from 10 on add one dash so the underline keeps up with the longer title.
                if (currentDay > 9) AARTitleLabel.setText(AARTitleLabel.getText() + "-");
                AARTitleLabel.setAlignment(Align.center);
                AARTitleLabel.setWidth(paperImage.getWidth() - (2 * briefingPaperMargin));
                AARTitleLabel.setWrap(true);
                debriefingDoc.container.addActor(AARTitleLabel);
                
                // The title sits one margin below the logo; updatePositions hangs the report text
                // half a margin under it.
                AARTitleLabel.setPosition(briefingPaperMargin, paperImage.getHeight() - (2 * briefingPaperMargin) - okafLogo.getHeight());
                
                // The text starts as debriefingText; drawDebriefing builds the report and
                // updateAAR puts it on this label.
                AARTextLabel = new Label(debriefingText, typewriterTextStyle);
                AARTextLabel.setWidth(paperImage.getWidth() - (briefingPaperMargin * 2.0f));
                AARTextLabel.setWrap(true);
                debriefingDoc.container.addActor(AARTextLabel);  
                
                debriefingDoc.updatePositions();
                
                debriefingDoc.width = paperImage.getWidth();
                debriefingDoc.height = paperImage.getHeight();
                debriefingDoc.tableWidth = briefingTable.getWidth();
                debriefingDoc.tableHeight = briefingTable.getHeight();
                
                debriefingDoc.container.setOrigin(debriefingDoc.width / 2.f, debriefingDoc.height / 2.f); 
                // The AAR keeps the default scale of 1 and starts at its lowest pan position, so
                // its top shows.
                debriefingDoc.updateBounds();
                debriefingDoc.y = debriefingDoc.minY;

            }
        
        }
        
        // Added in draw order: scoreboard, new-day card and game-over card over the table, then
        // the fade above all.
        stage.addActor(scoreboard);
        stage.addActor(newDayGroup);
        stage.addActor(gameOverGroup);
        scoreboard.setVisible(true);
        
        stage.addActor(blackFade);
       
        // Set last, so render's section and fade logic only runs against actors that are fully
        // built.
        allLoaded = true;
        
        if (ADCgame.musicOn) {
            music.setLooping(true);
            music.play();
        }
    }
    
    /**
     * Queues the common atlas and typewriter font always, and the newspaper atlas and fonts only
     * for a newspaper debriefing.
     */
    public void enqueueAssets() {
        assetManager.load(res_commonTextures, TextureAtlas.class);
        if (ADCgame.currentLevelState != null) {
            if (ADCgame.currentLevelState.totalTimeElapsed >= 0) {
                // A finished level has its resolve applied before the type is checked below. That
                // can switch it to the closing newspaper, so the right assets get queued.
                if (ADCgame.currentLevelState.totalTimeElapsed >= ADCgame.currentLevelState.levelDuration && !ADCgame.currentLevelState.processedResolve) processResolve();
            }
            if (ADCgame.currentLevelState.debriefingType == BriefingDocument.TYPE_NEWSPAPER_START || ADCgame.currentLevelState.debriefingType == BriefingDocument.TYPE_NEWSPAPER_END) {
                assetManager.load(res_newspaper, TextureAtlas.class);
                assetManager.load("andrichminerva.fnt", BitmapFont.class);
                assetManager.load("andrichminervatitle.fnt", BitmapFont.class);
            }
        }
        assetManager.load(res_typewriterFont, BitmapFont.class);
    }
    
    public void startNewCampaign() {
        // Deletes both local save files, so a later resume cannot pick up the old campaign.
        FileHandle levelStateFile = Gdx.files.local(ADCgame.currentLevelStateFile);
        if (levelStateFile.exists()) levelStateFile.delete();
        
        FileHandle campaignStateFile = Gdx.files.local(ADCgame.currentCampaignStateSaveFile);
        if (campaignStateFile.exists()) campaignStateFile.delete();
        
        ADCgame.currentCampaignState = new CampaignState();
        // currentDay is 1 before generateNextLevel runs, which gives day 1 the opening newspaper
        // debriefing.
        currentDay = ADCgame.currentCampaignState.pastDays.size + 1;
        ADCgame.saveCampaignState();
        
        // The campaign counter in the preferences goes up once per new campaign.
        ADCgame.totalCampaignsStarted++;
        ADCgame.savePreferences();
        
        // Day 1 is saved at once, so quitting during the first briefing resumes on that briefing.
        ADCgame.currentLevelState = generateNextLevel(ADCgame.currentCampaignState);
        ADCgame.saveLevelState();
        pendingSection = SECTION_BRIEFING;
    }
    
    /**
     * Runs on every frame of SECTION_DEBRIEFING. The report is built once and cached in the level
     * state's AARtext, so later frames and saved resumes reuse the same text.
     */
    public void drawDebriefing() {
        
        // An empty AARtext means the report has not been built for this level yet.
        if (ADCgame.currentLevelState.AARtext.equalsIgnoreCase("")) {
            
            debriefingText = "\nENEMY FORCES:\n\n";
            debriefingText += "Number of enemy aircraft counted: \t\t" + ADCgame.currentLevelState.totalTargets + "\n\n";
            debriefingText += "Estimated number of enemy air crew: " + ADCgame.currentLevelState.airCrewTally + "\n\n";
            debriefingText += "\n\n";
            debriefingText += "ENEMY LOSSES:\n\n";
            // Percentages here are rounded, while processResolve truncates: 7 of 40 shows as 18%
            // here but counts as 17 there.
            debriefingText += "Number of enemy aircraft shot down: " + ADCgame.currentLevelState.targetsShotDown + " ( " + (Math.round(((float)ADCgame.currentLevelState.targetsShotDown / ADCgame.currentLevelState.totalTargets) * 100.f)) + "% )\n\n";
            debriefingText += "Enemy air crew killed: " + ADCgame.currentLevelState.deathTally + " ( " + (Math.round(((float)ADCgame.currentLevelState.deathTally / ADCgame.currentLevelState.airCrewTally) * 100.f)) + "% )\n\n";
            debriefingText += "Enemy air crew captured: " + ADCgame.currentLevelState.bailOutTally + " ( " + (Math.round(((float)ADCgame.currentLevelState.bailOutTally / ADCgame.currentLevelState.airCrewTally) * 100.f)) + "% )\n\n";
            
            debriefingText += "\n\n";
            debriefingText += "WAR PROGRESS ESTIMATE:\n\n";
            // The earlier value is rebuilt by adding the loss back, e.g. theirResolve 87 and loss
            // 3 print "(90 % -> 87 % )".
            debriefingText += "Their resolve lost: " + theirResolveLoss + " (" + (ADCgame.currentCampaignState.theirResolve + theirResolveLoss) + " % -> " + ADCgame.currentCampaignState.theirResolve + " % )\n\n";
            debriefingText += "Our resolve lost: " + ourResolveLoss + " (" + (ADCgame.currentCampaignState.ourResolve + ourResolveLoss) + " % -> " + ADCgame.currentCampaignState.ourResolve + " % )\n\n";
        
            // The same 3-strike limit makes advanceDay end the campaign.
            if (ADCgame.currentCampaignState.strikes >= 3) debriefingText += "\n\nRECOMMENDATIONS:\n\nReplace battery cmdr immediately";
            
            ADCgame.currentLevelState.AARtext = debriefingText;
            
        } else {
            debriefingText = ADCgame.currentLevelState.AARtext;
        
        }
        updateAAR();
        // Only the debriefing sheet is shown; drawBriefing does the reverse.
        if (briefingDoc != null && briefingDoc.container != null) briefingDoc.container.setVisible(false);
        if (debriefingDoc != null && debriefingDoc.container != null) debriefingDoc.container.setVisible(true);
    }
    
    /**
     * Shows the game-over card built by getAssets and filled in by advanceDay.
     */
    public void drawGameOver() {
        
        gameOverGroup.setVisible(true);
    
    }
    
    /**
     * Adds frame time and asks for the briefing after newDayDuration seconds, unless leaving the
     * campaign has been asked for. The timer resets when render() switches sections.
     */
    public void drawNewDay() {
        newDayElapsed += lastDelta;
        newDayGroup.setVisible(true);
        // Example: at 60 frames per second the 4-second card lasts about 240 frames before the
        // briefing is requested.
        if (newDayElapsed >= newDayDuration && pendingSection != SECTION_EXIT) pendingSection = SECTION_BRIEFING;
    }
    
    /**
     * Shows only the briefing sheet, hiding any debriefing sheet behind it.
     */
    public void drawBriefing() {
        if (debriefingDoc != null && debriefingDoc.container != null) debriefingDoc.container.setVisible(false);
        if (briefingDoc != null && briefingDoc.container != null) briefingDoc.container.setVisible(true);
    }
    
    /**
     * A zoomable, pannable paper sheet on the table. It is an inner class so it can reach the
     * outer labels, margins and atlas. The gesture listener writes scale and x/y, and update()
     * clamps them each frame and applies them to the container.
     */
    public class BriefingDocument {
        
        /**
         * TYPE_BRIEFING and TYPE_AAR lay out typewriter labels in updatePositions; the two
         * newspaper types are laid out once by getAssets.
         */
        public static final int TYPE_BRIEFING = 0;
        public static final int TYPE_NEWSPAPER_START = 1;
        public static final int TYPE_AAR = 2;
        public static final int TYPE_NEWSPAPER_END = 3;
        public int briefingType;
        
        /**
         * Position and scale wanted for the container; update() clamps them before applying them.
         */
        float x;
        float y;
        /**
         * Unscaled paper size and table size, set by getAssets; updateBounds uses them to derive
         * the pan limits.
         */
        float width;
        float height;
        float tableWidth;
        float tableHeight;
        /**
         * Pan limits from updateBounds; they depend on scale and so are recomputed when the scale
         * changes.
         */
        float maxX;
        float maxY;
        float minX;
        float minY;
        /**
         * Zoom limits; the constructor raises minScale to 1 for newspapers and AARs.
         */
        float maxScale = 1.5f;
        float minScale = 0.8f;
        float scale = 1.f;
        /**
         * Scale seen on the previous update, used to detect changes from pinch or wheel.
         */
        float lastScale = 1.f;
        
        Image okafLogo;
        
        Group container = new Group();
        Image originDot;
        
        /**
         * Lets the anonymous gesture listener reach this document, since this inside the listener
         * is the listener itself.
         */
        final BriefingDocument thisBriefing = this;
        
        BriefingDocument(int _briefingType) {
            briefingType = _briefingType;
            // Only the briefing can be shrunk below its normal size, down to 0.8.
            if (briefingType == TYPE_NEWSPAPER_START || briefingType == TYPE_NEWSPAPER_END) minScale = 1.f;
            if (briefingType == TYPE_AAR) minScale = 1.f;
        
            originDot = new Image();
            originDot.setDrawable(new SpriteDrawable(commonTexturesAtlas.createSprite("white")));
            originDot.setSize(5, 5);
            originDot.setColor(1, 0, 0, 1);
            originDot.setPosition(container.getOriginX(), container.getOriginY());
            
            okafLogo = new Image();
            okafLogo.setDrawable(new SpriteDrawable(commonTexturesAtlas.createSprite("okaflogo")));
            okafLogo.setSize(240.00002f, 172.81107f);
            okafLogo.setColor(0.1f, 0.1f, 0.1f, 0.9f);
            
            // Gesture listener on the container: drags pan the sheet and two-finger pinches zoom
            // it.
            container.addListener(new ActorGestureListener() {
                
                float currentScale;
                float currentX;
                float currentY;
                boolean panLock;
                boolean zoomLock;
                
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                   super.touchUp(event, x, y, pointer, button);
                   // Releasing a finger clears both locks, so the next touchDown records a new
                   // anchor.
                   panLock = false;
                   zoomLock = false;
                }

                @Override
                public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    
                    // The scale at the start of a gesture; zoom multiplies from it instead of
                    // compounding on every event.
                    currentScale = thisBriefing.scale;
                    
                    // Only the first finger of a gesture records the anchor point.
                    if (!panLock) {
                        currentX = x;
                        currentY = y;
                        panLock = true;
                    }
                    super.touchDown(event, x, y, pointer, button);
                }

                @Override
                public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                    super.pan(event, x, y, deltaX, deltaY);
                    // Pan deltas move the sheet directly; update() then keeps it within its
                    // limits.
                    thisBriefing.x = thisBriefing.x + deltaX;
                    thisBriefing.y = thisBriefing.y + deltaY;
                }

                @Override
                public void zoom(InputEvent event, float initialDistance, float distance) {
                    super.zoom(event, initialDistance, distance);
                    // Example: starting at 1.0 with fingers moving from 200 to 300 pixels apart
                    // gives 1.5, which is also maxScale.
                    thisBriefing.scale = currentScale * (distance / initialDistance);
                }

                @Override
                public void pinch(InputEvent event, Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
                    super.pinch(event, initialPointer1, initialPointer2, pointer1, pointer2);
                    if (!zoomLock) zoomLock = true;
                }
               
           });
        }
        
        /**
         * The container is scaled about its centre, so (scale * width - width) / 2 is how far it
         * grows past each side. The limits add slack of 5% of the scaled width horizontally and
         * 3.3% of the scaled height vertically. Example: width 800, table 960, scale 1.2 give maxX
         * = 80 + 48 = 128 and minX = 128 - 0 - 96 = 32.
         */
        public void updateBounds() {
            maxX = ((scale * width - width) / 2.f) + (scale * width * 0.05f);
            minX = maxX - (scale * width - tableWidth) - (scale * width * 0.1f);
       
            maxY = ((scale * height - height) / 2.f) + (scale * height * 0.033f);
            minY = maxY - (scale * height - tableHeight) - (scale * height * 0.066f);
        }
        
        /**
         * Hangs the body text under its heading: the codes label for the briefing, the title for
         * the AAR. It is called after the text changes, since the label heights feed the
         * positions.
         */
        public void updatePositions() {
        
            if (briefingType == TYPE_BRIEFING) {
                briefingTextLabel.setAlignment(Align.topLeft); 
                // The briefing text's top-left corner sits below the codes label, half a margin
                // lower.
                briefingTextLabel.setPosition(briefingCodesLabel.getX(), briefingCodesLabel.getY() - (briefingCodesLabel.getHeight() / 2.f) - (briefingPaperMargin / 2.f));
                // Fixed spot for the logo on the briefing paper.
                okafLogo.setPosition(545, 945);
                
            }
            
            if (briefingType == TYPE_AAR) {
                AARTextLabel.setAlignment(Align.topLeft);
                // The AAR text starts half a margin under the title label.
                AARTextLabel.setPosition(briefingPaperMargin, AARTitleLabel.getY() - (briefingPaperMargin / 2.f));
            }
            
            
        }
        
        public void update() { //Clamps the scale and position set by the pinch zoom listener. The rest of the drawing is handled by Scene2D
            // Scale is clamped and the pan limits recomputed only when the scale has changed.
            if (scale != lastScale) {
                if (scale > maxScale) scale = maxScale;
                if (scale < minScale) scale = minScale;
                updateBounds();
                lastScale = scale;
            }
            container.setScale(scale);
            
             // If minX is above maxX, as with a sheet narrower than its table, the second test
             // wins and x ends at maxX. Example: at scale 1, width 864 and table 960 give maxX
             // 43.2 and minX 52.8, so x settles at 43.2.
             if (x < minX) x = minX;
             if (x > maxX) x = maxX;
             if (y < minY) y = minY;
             if (y > maxY) y = maxY;
            
            container.setPosition(x, y);
        
        }
    
    }
    
    /**
     * Each frame clears the screen, applies document gestures, draws and updates the stage, and
     * then runs either the asset loading step or the fade and section logic. The section step
     * draws the current section and switches screens when a level start or exit is due.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        
        // Stored for drawNewDay, which runs further down this frame.
        lastDelta = delta;
        
        camera.update();
        game.batch.setProjectionMatrix(camera.combined);
        
        if (allLoaded) {
        
            // Applies this frame's clamped zoom and pan before the stage draws the containers.
            if (briefingDoc != null) briefingDoc.update();
            if (debriefingDoc != null) debriefingDoc.update();
        
        }
       
       // The stage is drawn before act(), so gesture changes made during act() show on the next
       // frame.
       stage.draw();
       stage.act();
       
        game.batch.begin();
        
        // On the resume path for a level in progress, startLevel is already true on the first
        // frame, so the screen switches before any loading.
        if (startLevel) {
            dispose();
            game.setScreen(new GameLevel(game));
        }
        
        // assetManager.update() loads a slice per call and returns true once everything queued is
        // ready. The jumpToLevel check skips it when nothing was queued.
        if (!allLoaded && !jumpToLevel  && assetManager.update()) {
            getAssets();
        } else if (!allLoaded) {
            
            // Shows the loading percentage at a half-size font until getAssets runs.
            loadProgress = assetManager.getProgress();
            game.font.getData().setScale(0.5f);
            game.font.draw(game.batch, "Loading: " + (int)(loadProgress * 100) + "%", 80, 80);

        }
        
        if (allLoaded) {
        
            // The target alpha is 0 when nothing is pending and 1 when a section change, day
            // change or level start is waiting.
            if (campaignSection == pendingSection && pendingAdvanceDay == false && pendingStartLevel == false) blackFadeTargetAlpha = 0; 
            else {
                // The new-day, game-over and exit transitions use the slow 1-second fade;
                // briefing, debriefing and level start use the quick 0.25-second one.
                if (pendingSection == GameCampaign.SECTION_NEWDAY || pendingSection == GameCampaign.SECTION_GAMEOVER || pendingSection == GameCampaign.SECTION_EXIT) blackFadeStep = GameCampaign.FADESTEP_LONG;
                else blackFadeStep = GameCampaign.FADESTEP_SHORT;
                blackFadeTargetAlpha = 1;
                blackFade.setVisible(true);
            }
            // The fade is frozen while lockBlackFadeAlpha or ADCgame.adLock is set.
            if (blackFadeAlpha != blackFadeTargetAlpha && !lockBlackFadeAlpha && !ADCgame.adLock) {
                inTransition = true;
                blackFade.setVisible(true);
                // Example: step 4 at delta 0.016 moves the alpha by 0.064 per frame, clamped to
                // 0..1.
                if (blackFadeAlpha > blackFadeTargetAlpha) blackFadeAlpha = Math.max(0, blackFadeAlpha - (blackFadeStep * delta));
                else blackFadeAlpha = Math.min(1, blackFadeAlpha + (blackFadeStep * delta));
                blackFade.setColor(0f, 0f, 0f, blackFadeAlpha);
                // While a level start is pending the music volume falls as the screen goes black:
                // alpha 0.75 gives volume 0.25.
                if (pendingStartLevel) music.setVolume(1.f - blackFadeAlpha);
            } else {
                // All state changes happen only at full black, out of sight.
                if (blackFadeAlpha == 1) {
                    // Exit takes priority over any other pending section.
                    if (pendingSection == SECTION_EXIT) { //exiting finished campaign
                        dispose();
                        game.setScreen(new MainMenuScreen(game));
                    }
                    else if (campaignSection != pendingSection) {
                        // Entering a new section resets the new-day timer and hides the card;
                        // drawNewDay shows it again if that is the new section.
                        campaignSection = pendingSection;
                        newDayElapsed = 0.f;
                        newDayGroup.setVisible(false);
                    }
                    // The lock is taken before advanceDay. A continuing campaign releases it at
                    // once through updateBriefing; after game over it stays until the game-over
                    // section is reached.
                    if (pendingAdvanceDay) { 
                        lockBlackFadeAlpha = true;
                        pendingAdvanceDay = false;
                        advanceDay();
                    }
                    // The lock keeps the screen black; the startLevel check at the end of this
                    // frame opens GameLevel.
                    if (pendingStartLevel) {
                        lockBlackFadeAlpha = true;
                        pendingStartLevel = false;
                        startLevel = true;
                    }
                    // Reaching the game-over section releases the lock, so the card fades in and a
                    // tap can ask to exit.
                    if (campaignSection == SECTION_GAMEOVER) { //intro transition done, press anywhere to finish
                        lockBlackFadeAlpha = false;
                    }
                }
                inTransition = false;
            }
           
            // Drawing the section only toggles actor visibility; the stage has already drawn this
            // frame.
            if (campaignSection == SECTION_BRIEFING) { //Day's briefing
        
                drawBriefing();
        
            } else if (campaignSection == SECTION_DEBRIEFING) { //AAR after level finished
                  
                drawDebriefing();
                    
            } else if (campaignSection == SECTION_NEWDAY) { 
                
                drawNewDay();
                
            } else if (campaignSection == SECTION_GAMEOVER) { //war over
            
                drawGameOver();
            }
            
            // Reached on the same frame pendingStartLevel is consumed.
            if (startLevel) {
                dispose();
                game.setScreen(new GameLevel(game));
            }
        
        }
        
        game.batch.end();
    }

    /**
     * ApplicationListener callbacks are not used for drawing; the Screen callbacks do the work.
     */
    @Override
    public void create() {
        
    }

    @Override
    public void render() {

    }
    
    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
            
        // Back and Escape both ask to leave the campaign, which then fades out to the main menu.
        // While an ad holds ADCgame.adLock the key is ignored.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
            if (!ADCgame.adLock) {
                System.out.println("Ad lock was false when back was pressed.");
                pendingSection = SECTION_EXIT; //force session exit
            } else {
                System.out.println("Ad lock was true when back was pressed.");
            }
        }
        
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Touch handlers return false so every touch stays with the stage, which comes first in the
     * multiplexer.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    /**
     * The mouse wheel zooms both documents: one notch changes the scale by 1/33, about 0.03, and
     * update() clamps it.
     */
    @Override
    public boolean scrolled(float amountX, float amount) {
        if (briefingDoc!= null) briefingDoc.scale -= (amount / 33.f);
        if (debriefingDoc!= null) debriefingDoc.scale -= (amount / 33.f);
        return false;
    }
    
    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        // The stage viewport is updated without recentring the camera, matching the camera
        // viewport above.
        stage.getViewport().update(width, height, false);
    }
    
    /**
     * Each time the screen is shown it starts fully black and fades in.
     */
    @Override
    public void show() {
        blackFadeTargetAlpha = 0;
        blackFadeAlpha = 1;
        blackFade.setVisible(true);
    }

    /**
     * Music stops when another screen takes over.
     */
    @Override
    public void hide() {
        if (music != null && music.isPlaying()) music.stop();
    }

    /**
     * Saves both states on pause, so a later start through the resume path can rebuild the current
     * section.
     */
    @Override
    public void pause() {
        ADCgame.saveLevelState();
        ADCgame.saveCampaignState();
    }

    @Override
    public void resume() {
    }
    
    /**
     * Called by render right before switching screens; it frees the atlases, the music and the
     * asset manager.
     */
    @Override
    public void dispose() {
        if (commonTexturesAtlas != null) commonTexturesAtlas.dispose();
        if (newspaperAtlas != null) newspaperAtlas.dispose();
        if (music != null) music.dispose();
        assetManager.dispose();
    }
    
}
