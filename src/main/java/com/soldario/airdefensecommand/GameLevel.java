/*
 * Runs one level of the air-defence game as a libGDX screen. The constructor queues assets, and
 * render loads them a slice per frame. getAssets then builds the menus and calls loadLevelState to
 * rebuild guns, planes, shells, bombs, clouds and smoke from ADCgame.currentLevelState. While
 * unpaused, each frame moves every object, spawns planes on a timer, fires salvos and detonates
 * shells once they pass their nearest point to a plane's centreline; processExplosions then turns
 * new blasts into damage and removeObjects drops flagged objects. Once finishedLoadingLevelState
 * is set, updateLevelState copies the live objects back into a fresh LevelState for pause and
 * dispose.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Iterator;

/**
 * Implements both Screen and ApplicationListener, but the ApplicationListener-only methods
 * create() and render() are empty. All per-frame work therefore happens in the Screen method
 * render(float).
 */
public class GameLevel implements Screen, InputProcessor, ApplicationListener{
	
	
	/**
	 * Each atlas path gets ADCgame.lowres inserted before ".pack", so one flag picks between atlas
	 * variants for every sprite sheet below. The noise texture and sound paths are not suffixed.
	 */
	final String res_planeAtlas = "sprites/planes" + ADCgame.lowres + ".pack";
	final String res_flakAtlas = "sprites/flaks" + ADCgame.lowres + ".pack";
	final String res_explosionAtlas = "sprites/flakexplosion" + ADCgame.lowres + ".pack";
	final String res_groundExplosionAtlas = "sprites/groundexplosion" + ADCgame.lowres + ".pack";
	final String res_damageFlameAtlas = "sprites/damage_fire1" + ADCgame.lowres + ".pack";
	final String res_damageSmokeAtlas = "sprites/damage_smoke1" + ADCgame.lowres + ".pack";
	final String res_environmentAtlas = "sprites/environment" + ADCgame.lowres + ".pack";
	final String res_internalExplosionAtlas = "sprites/internalexplosion" + ADCgame.lowres + ".pack";
	final String res_cloudAtlas = "sprites/clouds" + ADCgame.lowres + ".pack";
	final String res_noise = "filmgrain.png";
	final String res_distantExplosionSound = "sounds/distantexplosion.ogg";
	final String res_flakExplosionSound = "sounds/flakexplosion.ogg";
	final String res_ackAckFireSound = "sounds/ackackfire2.ogg";
	final String res_flakEmptySound = "sounds/flakempty.mp3";
	final String res_flakFireSound = "sounds/flakfire.ogg";
	/**
	 * Atlases are only filled in by getAssets after the AssetManager reports them loaded, so they
	 * stay null during the loading frames. Code that creates sprites from them must not run before
	 * that.
	 */
	TextureAtlas planeAtlas;
	TextureAtlas cloudAtlas;
	TextureAtlas flakAtlas;
	TextureAtlas internalExplosionAtlas;
	TextureAtlas explosionAtlas;
	TextureAtlas groundExplosionAtlas;
	TextureAtlas damageFlameAtlas;
	TextureAtlas damageSmokeAtlas;
	TextureAtlas environmentAtlas;
	Texture noise;
	Texture okaflogo;
	Sound groundExplosion;
	Sound fireSound;
	Sound emptySound;
	Sound ackAckFireSound;
	Sound explodeSound;
	/**
	 * Not loaded through the AssetManager: loadLevelState creates it directly from the night flag,
	 * and dispose stops and disposes it.
	 */
	Music music;
	/**
	 * Counts unpaused frames. Every third frame with film grain on, it shifts the noise texture
	 * region to animate the grain and is reset to zero.
	 */
	int tickTock;
	/**
	 * Set only at the end of loadLevelState when a saved LevelState exists. updateLevelState,
	 * pause and dispose check it so that a snapshot is never taken of a half-built level.
	 */
	boolean finishedLoadingLevelState = false;
	
	/**
	 * Frames counted in the current second. Once secondCounter reaches one second, the count moves
	 * into showfps, and the heap sizes are sampled in MiB.
	 */
	int fps = 0;
	int showfps = 0;
	long javaHeap = 0;
	long nativeHeap = 0;
	
	/**
	 * Base effect volume. Ground explosions and empty-gun clicks play at twice this value, and gun
	 * fire and air bursts at this value.
	 */
	float sfxVolume =0.3f;
	Boolean targetHit = false;
	/**
	 * Accumulates unpaused frame time and is reset to 0 each time it reaches one second, driving
	 * the fps and heap sampling.
	 */
	float secondCounter;
	/**
	 * The level clock. It advances only while unpaused and not fading, is saved in LevelState, and
	 * a value of 0 after loading marks a fresh level that fades in from black.
	 */
	float totalTimeElapsed = 0;
	/**
	 * Time since this screen started running unpaused. It is not saved, so a restored level shows
	 * the tap-to-start overlay rather than the pause menu until its first unpaused frame.
	 */
	float sessionTimeElapsed = 0;
	/**
	 * Default only: loadLevelState overwrites it with the saved duration. Spawning stops once
	 * totalTimeElapsed reaches it.
	 */
	float levelDuration = 180f; //3 minutes
	boolean goToMainMenu=false;
	Image blackFade = new Image();
	/**
	 * Fade state: render moves blackFadeAlpha toward blackFadeTargetAlpha by blackFadeStep per
	 * second. At 0.5 per second, a full fade from 1 to 0 takes two seconds.
	 */
	float blackFadeTargetAlpha;
	float blackFadeAlpha;
	float blackFadeStep = 0.5f;
	/**
	 * True while the black fade is moving. It freezes the level clock and spawn counter, and makes
	 * finishLevel ignore calls.
	 */
	boolean inTransition = false;
	
	//Pause menu:
	Image pauseMenuOverlay = new Image();
	/**
	 * Holds the dim overlay and the option labels. render hides it at the start of every frame and
	 * shows it again only while paused after play has begun.
	 */
	Group pauseMenuGroup = new Group();
	//Tap-to-start overlay, shown while paused before the session has started
	Image tapToStartOverlay = new Image();
	/**
	 * Same overlay as the pause menu but holding only a full-screen label, shown while paused
	 * before any unpaused frame has run.
	 */
	Group tapToStartGroup = new Group();
	
	
	/**
	 * Frame time of the latest render call, used by most movement updates and by scrolled. It
	 * starts at 1/60 so the zoom step is defined before the first frame.
	 */
	float lastDelta = 1f/60f;
	float shellAddX;
	float shellAddY;
	ShapeRenderer shapeRenderer;
	int numSprites;
	/**
	 * Seconds between plane spawns. loadLevelState replaces it with the saved value.
	 */
	float targetFrequency = 3;
	/**
	 * Starts above the default period of 3, so if that default is kept the first unpaused frame
	 * outside a fade spawns a plane at once.
	 */
	float targetFrequencyCounter = 4;
	/**
	 * Replaced by a new Environment in loadLevelState, whose values then drive ground height,
	 * night mode, wind and cloud limits for every other method here.
	 */
	Environment environment = new Environment();
	
	//Game progress indicators
	int deathTally = 0;
	/**
	 * Crew counts: bailOutTally and deathTally grow when a plane drops below the bail-out or death
	 * threshold, and a crew moves from bail-out to death if both are crossed. gotThroughTally
	 * grows for planes removed while still intact.
	 */
	int bailOutTally = 0;
	int gotThroughTally = 0;
	/**
	 * totalTargets, airCrewTally and conditionTotal are incremented by addAirTarget for every
	 * plane placed. Restoring a saved level therefore overwrites them after the planes are
	 * rebuilt.
	 */
	int totalTargets;
	int airCrewTally;
	int targetsShotDown;
	/**
	 * Sum of condition actually removed by blasts: each hit counts at most the plane's remaining
	 * condition, and nothing once that is negative.
	 */
	int damageDealt;
	int debriefingType;
	int conditionTotal;
	/**
	 * Sum of the absolute change of every gun's setAngle per frame, measuring how far the player
	 * moved the aim during the level.
	 */
	float totalLevelAimTraversal = 0f;
	/**
	 * Incremented once per empty-gun click handled in render.
	 */
	int reloadClicks;
	/**
	 * Restored from and written back to LevelState. addRandomAirTarget reads
	 * ADCgame.currentLevelState.fliesOnly directly, not this field.
	 */
	int fliesOnly;
	
	Sprite noiseSprite;
	Sprite timerTotal;
	Sprite timerElapsed;
	Sprite bailOutTallySprite;
	Sprite deathTallySprite;
	Sprite gotThroughTallySprite;
	
	/**
	 * Fraction from 0 to 1 reported by the AssetManager, shown as a percentage on the loading
	 * screen.
	 */
	float loadProgress = 0;
	/**
	 * Flips to true at the end of getAssets. Until then render only drives the loader and draws
	 * the loading screen.
	 */
	boolean allLoaded = false;
	/**
	 * Guard that keeps achieveAchievements to a single run per level.
	 */
	boolean achievedAchievements = false;
	
	final ADCgame game;
	// Set up basic stuff for camera and rendering
	OrthographicCamera camera;
	/**
	 * Viewport for the world camera used by the sprite batch. The stage has its own FitViewport,
	 * and resize updates both.
	 */
	Viewport viewport;
	Stage stage;
	// Get the Asset Manager ready for action
	AssetManager assetManager = new AssetManager();
	
	Vector3 touchPos;
	int screenW, screenH;
	/**
	 * Margin in world units, set to 40 in the constructor. Objects are removed once they pass this
	 * far (twice this for planes) beyond the game area.
	 */
	int screenMargin;
	
	/**
	 * The plain style is red and the "On" style white. The MENU label rests red and turns white
	 * while pressed, while every other label rests white and turns red while pressed.
	 */
	final Label.LabelStyle menuLabelStyle, menuLabelStyleOn;
	final Label menuLabel;
	final Label soundToggleLabel;
	final Label musicToggleLabel;
	final Label filmGrainToggleLabel;
	final Label deadMansSwitchToggleLabel;
	final Label exitLabel;
	final Label continueLabel;
	final Label tapToStartLabel;
	
	/**
	 * Live objects of the level. The update loops in render mark items with remove flags, and
	 * removeObjects deletes bombs, shells and planes afterwards, while explosions, smoke and
	 * clouds are removed inside their own loops.
	 */
	Array<Flak> flaks;
	Array<AirTarget> airTargets;
	Array<Shell> shells;
	Array<Explosion> explosions;
	Array<SmokeDamage> smokeDamage;
	Array<Cloud> clouds;
	Array<Bomb> bombs;
	Iterator<AirTarget> iterAirTargets;
	Iterator<Shell> iterShells;
	Iterator<Explosion> iterExplosions;
	Iterator<SmokeDamage> iterSmokeDamage;
	Iterator<Cloud> iterClouds;
	
	/**
	 * Builds everything that does not need loaded assets: queued asset loads, camera, stage, input
	 * routing and the menu labels with their listeners. Sprites, menu groups and the level itself
	 * come later, from getAssets.
	 */
	public GameLevel(final ADCgame _game) {
		this.game = _game;
		
		// Only queues the loads; the work happens in render through assetManager.update() one
		// slice per frame.
		enqueueAssets();
		shapeRenderer = new ShapeRenderer();
		camera = new OrthographicCamera();
        camera.setToOrtho(false, ADCgame.gameW, ADCgame.gameH);
		viewport = new FitViewport(ADCgame.gameW, ADCgame.gameH, camera);
		
		// The stage uses its own FitViewport with the same world size, so menu coordinates match
		// game coordinates independently of the world camera's zoom.
		stage = new Stage(new FitViewport(ADCgame.gameW, ADCgame.gameH));
		// The stage gets input first. Only events the stage does not handle reach this screen's
		// InputProcessor methods, so touches on menu labels and gun controls never reach touchDown
		// below.
		InputMultiplexer im = new InputMultiplexer();
		im.addProcessor(stage);
		im.addProcessor(this);
		Gdx.input.setInputProcessor(im);
		// Captures the Android back key so keyUp can map it to pause and exit instead of leaving
		// the app.
		Gdx.input.setCatchBackKey(true);
		
		screenMargin = 40;
	    
	    menuLabelStyle = new Label.LabelStyle(game.font, new Color(1.0f, 0.0f, 0.0f, 1.0f));
	    menuLabelStyleOn = new Label.LabelStyle(game.font, new Color(1.0f, 1.0f, 1.0f, 1.0f));
	    menuLabel = new Label("MENU", menuLabelStyle);
	    menuLabel.setColor(1.0f, 0.0f, 0.0f, 0.7f);
	    menuLabel.setAlignment(Align.right);
	    menuLabel.setFontScale(ADCgame.menuButtonFontScale);
	    menuLabel.setSize(160f, 160f);
	    // Placed in the top-right corner: x is the game width minus the 160-unit label and the
	    // 40-unit margin, so a 1280-wide game area would put it at x = 1080.
	    menuLabel.setPosition((ADCgame.gameW - menuLabel.getWidth()) - screenMargin, ADCgame.gameH - menuLabel.getHeight());
	    menuLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	menuLabel.setStyle(menuLabelStyleOn);
            	// The MENU label toggles pause on press rather than release. Returning true makes
            	// scene2d deliver the matching touchUp here, which restores the resting style.
            	if(ADCgame.paused) {
            		ADCgame.paused = false;
            	} else {
            		ADCgame.paused = true;
            	}
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	menuLabel.setStyle(menuLabelStyle);
            }
        });
	    // Starts with the "OFF" text and switches to "ON" when sound is already disabled, so the
	    // label always names the action a tap will take.
	    soundToggleLabel = new Label("TURN SOUND OFF", menuLabelStyleOn);
	    soundToggleLabel.setFontScale(ADCgame.menuButtonFontScale);
	    if(!ADCgame.soundOn) {
	    	soundToggleLabel.setText("TURN SOUND ON");
	    }
	    soundToggleLabel.setAlignment(Align.center);
	    // Width and height are still those measured at font scale 1. They are scaled down and
	    // padded by twice buttonPadding to give a larger touch area.
	    soundToggleLabel.setSize(
	    		soundToggleLabel.getWidth() * soundToggleLabel.getFontScaleX() + ADCgame.buttonPadding*2,
	    		soundToggleLabel.getHeight() * soundToggleLabel.getFontScaleY() + ADCgame.buttonPadding*2
	    	);
	    // The option labels are stacked at fixed heights 680, 560, 440 and 320, 120 units apart,
	    // with CONTINUE at 184 and EXIT at 80.
	    soundToggleLabel.setPosition(
	    		(ADCgame.gameW/2f) - soundToggleLabel.getWidth()/2f, 680);
	    soundToggleLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	// Press only recolours; the toggle happens in touchUp. scene2d sends touchUp to
            	// the listener that accepted touchDown, so the action fires on release even if the
            	// pointer moved off the label.
            	soundToggleLabel.setStyle(menuLabelStyle);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	soundToggleLabel.setStyle(menuLabelStyleOn);
            	//Toggle sound on/off:
            	if(ADCgame.soundOn){
            		ADCgame.soundOn = false;
            		soundToggleLabel.setText("TURN SOUND ON");
            	} else {
            		ADCgame.soundOn = true;
            		soundToggleLabel.setText("TURN SOUND OFF");
            	}
            	// Each toggle is written to preferences immediately rather than on exit.
            	ADCgame.savePreferences();
            }
        });
	    musicToggleLabel = new Label("TURN MUSIC OFF", menuLabelStyleOn);
	    musicToggleLabel.setFontScale(ADCgame.menuButtonFontScale);
	    if(!ADCgame.musicOn) {
	    	musicToggleLabel.setText("TURN MUSIC ON");
	    }
	    musicToggleLabel.setAlignment(Align.center);
	    musicToggleLabel.setSize(
	    		musicToggleLabel.getWidth() * musicToggleLabel.getFontScaleX() + ADCgame.buttonPadding*2,
	    		musicToggleLabel.getHeight() * musicToggleLabel.getFontScaleY() + ADCgame.buttonPadding*2
	    	);
	    musicToggleLabel.setPosition(
	    		(ADCgame.gameW/2f) - musicToggleLabel.getWidth()/2f, 560);
	    musicToggleLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	musicToggleLabel.setStyle(menuLabelStyle);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	musicToggleLabel.setStyle(menuLabelStyleOn);
            	//Toggle music on/off:
            	if(ADCgame.musicOn){
            		ADCgame.musicOn = false;
            		musicToggleLabel.setText("TURN MUSIC ON");
            	} else {
            		ADCgame.musicOn = true;
            		musicToggleLabel.setText("TURN MUSIC OFF");
            	}
            	ADCgame.savePreferences();
            }
        });
	    filmGrainToggleLabel = new Label("TURN FILM GRAIN OFF", menuLabelStyleOn);
	    filmGrainToggleLabel.setFontScale(ADCgame.menuButtonFontScale);
	    if(!ADCgame.filmGrainOn) {
	    	filmGrainToggleLabel.setText("TURN FILM GRAIN ON");
	    }
	    filmGrainToggleLabel.setAlignment(Align.center);
	    filmGrainToggleLabel.setSize(
	    		filmGrainToggleLabel.getWidth() * filmGrainToggleLabel.getFontScaleX() + ADCgame.buttonPadding*2,
	    		filmGrainToggleLabel.getHeight() * filmGrainToggleLabel.getFontScaleY() + ADCgame.buttonPadding*2
	    	);
	    filmGrainToggleLabel.setPosition(
	    		(ADCgame.gameW/2f) - filmGrainToggleLabel.getWidth()/2f, 440);
	    filmGrainToggleLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	filmGrainToggleLabel.setStyle(menuLabelStyle);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	filmGrainToggleLabel.setStyle(menuLabelStyleOn);
            	// Film grain is read every frame in render, which skips both shifting and drawing
            	// the noise sprite while it is off.
            	if(ADCgame.filmGrainOn){
            		ADCgame.filmGrainOn = false;
            		filmGrainToggleLabel.setText("TURN FILM GRAIN ON");
            	} else {
            		ADCgame.filmGrainOn = true;
            		filmGrainToggleLabel.setText("TURN FILM GRAIN OFF");
            	}
            	ADCgame.savePreferences();
            }
        });
	    
	    //Toggle Dead Man's switch on/off (hides or shows the fire buttons)
	    deadMansSwitchToggleLabel = new Label("TURN DEAD MAN'S SWITCH OFF", menuLabelStyleOn);
	    // Sized like the other option labels: the width measured at font scale 1 is multiplied by
	    // the menu scale and padded on both sides.
	    deadMansSwitchToggleLabel.setFontScale(ADCgame.menuButtonFontScale);
	    if(!ADCgame.deadMansSwitchOn) {
	    	deadMansSwitchToggleLabel.setText("TURN DEAD MAN'S SWITCH ON");
	    }
	    deadMansSwitchToggleLabel.setAlignment(Align.center);
	    deadMansSwitchToggleLabel.setSize(
	    		deadMansSwitchToggleLabel.getWidth() * deadMansSwitchToggleLabel.getFontScaleX() + ADCgame.buttonPadding*2,
	    		deadMansSwitchToggleLabel.getHeight() * deadMansSwitchToggleLabel.getFontScaleY() + ADCgame.buttonPadding*2
	    	);
	    deadMansSwitchToggleLabel.setPosition(
	    		(ADCgame.gameW/2f) - deadMansSwitchToggleLabel.getWidth()/2f, 320f);
	    deadMansSwitchToggleLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	deadMansSwitchToggleLabel.setStyle(menuLabelStyle);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	deadMansSwitchToggleLabel.setStyle(menuLabelStyleOn);
            	if(ADCgame.deadMansSwitchOn){
            		ADCgame.deadMansSwitchOn = false;
            		deadMansSwitchToggleLabel.setText("TURN DEAD MAN'S SWITCH ON");
            	} else {
            		ADCgame.deadMansSwitchOn = true;
            		deadMansSwitchToggleLabel.setText("TURN DEAD MAN'S SWITCH OFF");
            	}
            	//refresh the loading screen
            	ADCgame.setLoadingScreen();
            	
            	//Now set fire buttons visible (or invisible)!
            	for(Flak aFlak: flaks) {
            		// With the switch on, fire buttons are hidden; loadLevelState applies the same
            		// rule to guns restored later.
            		aFlak.fireButton.setVisible(!ADCgame.deadMansSwitchOn);
            	}
            	ADCgame.savePreferences();
            }
        });
	    
	    exitLabel = new Label("EXIT TO MAIN MENU", menuLabelStyleOn);
	    exitLabel.setFontScale(ADCgame.menuButtonFontScale);
	    exitLabel.setAlignment(Align.center);
	    exitLabel.setSize(
	    		exitLabel.getWidth() * exitLabel.getFontScaleX() + ADCgame.buttonPadding*2,
	    		exitLabel.getHeight() * exitLabel.getFontScaleY() + ADCgame.buttonPadding*2
	    	);
	    exitLabel.setPosition(
	    		(ADCgame.gameW/2f) - exitLabel.getWidth()/2f, 80);
	    exitLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	exitLabel.setStyle(menuLabelStyle);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	exitLabel.setStyle(menuLabelStyleOn);
                // dispose takes a final updateLevelState snapshot into ADCgame.currentLevelState
                // before releasing resources, then the main menu replaces this screen.
                dispose();
            	game.setScreen(new MainMenuScreen(game));
            }
        });
	    continueLabel = new Label("CONTINUE", menuLabelStyleOn);
	    continueLabel.setFontScale(1f);
	    continueLabel.setAlignment(Align.center);
	    // Fixed size instead of the measured-and-padded size the other labels use, with the font
	    // left at scale 1.
	    continueLabel.setSize(448f, 120.00001f);
	    continueLabel.setPosition(
	    		(ADCgame.gameW/2f) - continueLabel.getWidth()/2f, 184);
	    continueLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	continueLabel.setStyle(menuLabelStyle);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	continueLabel.setStyle(menuLabelStyleOn);
                // Toggles pause, but the pause menu is only visible and touchable while paused, so
                // in use a tap on it resumes play.
                if(ADCgame.paused) {
            		ADCgame.paused = false;
            	} else {
            		ADCgame.paused = true;
            	}
            }
        });
	    
	    //Shown before the level starts; a tap anywhere unpauses
	    tapToStartLabel = new Label("TAP TO START", menuLabelStyleOn);
	    tapToStartLabel.setFontScale(1f);
	    tapToStartLabel.setAlignment(Align.center);
	    // Covers the whole game area, so any tap on the overlay lands on it. Its release sets
	    // paused to false outright rather than toggling.
	    tapToStartLabel.setSize(ADCgame.gameW, ADCgame.gameH);
	    tapToStartLabel.setPosition(0f, 0f);
	    tapToStartLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            	tapToStartLabel.setStyle(menuLabelStyle);
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            	tapToStartLabel.setStyle(menuLabelStyleOn);
                ADCgame.paused = false;
            }
        });
	    
	    // Created last, but the dead-man's-switch listener only reads flaks on a touch, which
	    // cannot happen before the constructor returns.
	    flaks = new Array<Flak>();
	    airTargets = new Array<AirTarget>();
	    shells = new Array<Shell>();
	    explosions = new Array<Explosion>();
	    smokeDamage = new Array<SmokeDamage>();
	    clouds = new Array<Cloud>();
	    bombs = new Array<Bomb>();
	}

	/**
	 * Creates the environment's sprites from the environment atlas and lays out the sky, ground,
	 * skyline and timer bar. It needs environmentAtlas and noiseSprite, which getAssets sets
	 * before calling loadLevelState, which calls this.
	 */
	public void setUpEnvironment(Environment environment) {
		
		// The moon sprite name comes from the saved environment, while the dark moon is always the
		// "moon" region, drawn beneath it at the same position and size.
		environment.moonSprite = environmentAtlas.createSprite(environment.moonSpriteName);
		environment.darkMoonSprite = environmentAtlas.createSprite("moon");
			
			// Night and day use different sky, ground and skyline regions. Night also dims the
			// film grain to 0.66 alpha, while day hides both moon sprites.
			if(environment.night) {
			
			environment.skySprite = environmentAtlas.createSprite("nightsky");
			environment.groundSprite = environmentAtlas.createSprite("nightground");
			environment.cityBackSprite = environmentAtlas.createSprite("nightcityscape_back_blurred");
			environment.cityFrontSprite = environmentAtlas.createSprite("nightcityscape_front");
			noiseSprite.setAlpha(0.66f);
			} else {
				environment.moonSprite.setAlpha(0);
				environment.darkMoonSprite.setAlpha(0);
				environment.skySprite = environmentAtlas.createSprite("greysky");
				environment.groundSprite = environmentAtlas.createSprite("ground");
				environment.cityBackSprite = environmentAtlas.createSprite("cityscape_back_blurred");
				environment.cityFrontSprite = environmentAtlas.createSprite("cityscape_front");
			}
		
		//timer progress bar thingies:
		timerTotal = environmentAtlas.createSprite("white");
		// The timer bar is a full-width strip 20 units high along the top edge. The elapsed part
		// starts at width 0, and render widens it with the level clock.
		timerTotal.setSize(ADCgame.gameW, 20f);
		timerTotal.setPosition(0, ADCgame.gameH - timerTotal.getHeight());
		timerElapsed = environmentAtlas.createSprite("white");
		timerElapsed.setSize(0, timerTotal.getHeight());
		timerElapsed.setPosition(timerTotal.getX(), timerTotal.getY());
		
		// At night only alpha is changed, keeping the region's own tint; by day the bars are
		// forced to white at 0.15 and 0.5 alpha.
		if(environment.night) {
			timerTotal.setAlpha(0.075f);
			timerElapsed.setAlpha(0.15f);
		} else {
			timerTotal.setColor(1.f, 1.f, 1.f, 0.15f);
			timerElapsed.setColor(1.f, 1.f, 1.f, 0.50f);
		}
		
		// Both moon sprites are pinned to the same 200 by 200 square, with the lit moon drawn over
		// the dark one.
		environment.darkMoonSprite.setSize(200f, 200f);
		environment.darkMoonSprite.setPosition(256f, 560f);
		environment.moonSprite.setSize(200f, 200f);
		environment.moonSprite.setPosition(256f, 560f);
		environment.skySprite.setSize(ADCgame.gameW, ADCgame.gameH);
		environment.groundSprite.setPosition(0, 0);
		// Ground height is a fraction of the screen: a groundLevel of 0.1 on a 720-high game area
		// gives a 72-unit strip, and both skyline layers start at y = 72.
		environment.groundSprite.setSize(ADCgame.gameW, environment.groundLevel * ADCgame.gameH);
		// Each skyline keeps its aspect ratio when stretched to full width, so its height is the
		// game width divided by width over height.
		environment.cityBackSpriteAR = environment.cityBackSprite.getWidth() / environment.cityBackSprite.getHeight();
		environment.cityBackSprite.setSize(ADCgame.gameW, ADCgame.gameW/environment.cityBackSpriteAR);
		environment.cityBackSprite.setPosition(0, environment.groundLevel * ADCgame.gameH);
		environment.cityFrontSpriteAR = environment.cityFrontSprite.getWidth() / environment.cityFrontSprite.getHeight();
		environment.cityFrontSprite.setSize(ADCgame.gameW, ADCgame.gameW/environment.cityFrontSpriteAR);
		environment.cityFrontSprite.setPosition(0, environment.groundLevel * ADCgame.gameH);
	}

	/**
	 * Runs once, on the frame when assetManager.update() first returns true. It pulls each loaded
	 * asset into its field, builds the overlay actors, restores the level and starts the music.
	 * Missing atlases are only logged, leaving their fields null.
	 */
	public void getAssets() {
		
		// The loading screen drew text at half scale on the shared font, so the scale is reset
		// before gameplay text is drawn.
		game.font.getData().setScale(1f);
		if(assetManager.isLoaded(res_distantExplosionSound)) {
			groundExplosion = assetManager.get(res_distantExplosionSound);
		}
		if(assetManager.isLoaded(res_flakFireSound)) {
			fireSound = assetManager.get(res_flakFireSound);
		}
		if(assetManager.isLoaded(res_flakEmptySound)) {
			emptySound = assetManager.get(res_flakEmptySound);
		}
		if(assetManager.isLoaded(res_ackAckFireSound)) {
			ackAckFireSound = assetManager.get(res_ackAckFireSound);
		}
		if(assetManager.isLoaded(res_flakExplosionSound)) {
			explodeSound = assetManager.get(res_flakExplosionSound);
		}
		
		// The menu overlay, tap-to-start overlay and black fade all use regions of this atlas, so
		// none of them are built if it failed to load.
		if(assetManager.isLoaded(res_environmentAtlas)) {
			environmentAtlas = assetManager.get(res_environmentAtlas);
			pauseMenuOverlay.setDrawable(
	    			new SpriteDrawable(
	    					environmentAtlas.createSprite("menuoverlay")));
	    			pauseMenuOverlay.setPosition(0,0);
	    			pauseMenuOverlay.setColor(1f, 1f, 1f, 0.8f);
	    			pauseMenuOverlay.setSize(ADCgame.gameW, ADCgame.gameH);
	    			pauseMenuGroup.addActor(pauseMenuOverlay);
	    	pauseMenuGroup.addActor(continueLabel);		    			
	    	pauseMenuGroup.addActor(soundToggleLabel);
	    	pauseMenuGroup.addActor(musicToggleLabel);
	    	pauseMenuGroup.addActor(filmGrainToggleLabel);
	    	pauseMenuGroup.addActor(deadMansSwitchToggleLabel);
	    	pauseMenuGroup.addActor(exitLabel);
	    	
	    	tapToStartOverlay.setDrawable(
	    			new SpriteDrawable(
	    					environmentAtlas.createSprite("menuoverlay")));
	    			tapToStartOverlay.setPosition(0,0);
	    			tapToStartOverlay.setColor(1f, 1f, 1f, 0.8f);
	    			tapToStartOverlay.setSize(ADCgame.gameW, ADCgame.gameH);
	    			tapToStartGroup.addActor(tapToStartOverlay);
	    	tapToStartGroup.addActor(tapToStartLabel);
			
	    	blackFade.setDrawable(
	    			new SpriteDrawable(
	    					environmentAtlas.createSprite("blackoverlay")));
	    			blackFade.setPosition(0,0);
	    			blackFade.setColor(1f, 1f, 1f, 0f);
	    			blackFade.setSize(ADCgame.gameW, ADCgame.gameH);
	    			// The fade image ignores touches, so menu labels and gun controls stay usable
	    			// while it covers the screen.
	    			blackFade.setTouchable(Touchable.disabled);
		} else {
			System.out.println("ERROR LOADING " + res_environmentAtlas);
		}
		if(assetManager.isLoaded(res_planeAtlas)) {
			planeAtlas = assetManager.get(res_planeAtlas);
			
			// The three tally icons sit at y = 20, 132 units apart, starting at x = 443.2.
			// drawProgress writes each count to the right of its icon.
			bailOutTallySprite = planeAtlas.createSprite(AirTarget.bailOutIconSpriteName);
			bailOutTallySprite.setSize(48f, 48f);
			bailOutTallySprite.setPosition(443.2f, 20f);
			deathTallySprite = planeAtlas.createSprite(AirTarget.deathIconSpriteName);
			deathTallySprite.setSize(48f, 48f);
			deathTallySprite.setPosition(bailOutTallySprite.getX() + 132f, 20f);
			gotThroughTallySprite = planeAtlas.createSprite("gotthroughicon");
			gotThroughTallySprite.setSize(48f, 48f);
			gotThroughTallySprite.setPosition(bailOutTallySprite.getX() + 264f, 20f);
		} else {
			System.out.println("ERROR LOADING " + res_planeAtlas);
		}
		if(assetManager.isLoaded(res_flakAtlas)) {
			noise = assetManager.get(res_noise);
			// Repeat wrapping lets the 426-square region that render shifts by up to 200 units
			// wrap around the texture's edge instead of clamping.
			noise.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
			noiseSprite = new Sprite(noise, 0, 0, 426, 426);
			noiseSprite.setPosition(0, 0);
			noiseSprite.setSize(ADCgame.gameW, ADCgame.gameH);
		} else {
			System.out.println("ERROR LOADING " + res_flakAtlas);
		}
		
		if(assetManager.isLoaded(res_flakAtlas)) {
			flakAtlas = assetManager.get(res_flakAtlas);
		} else {
			System.out.println("ERROR LOADING " + res_flakAtlas);
		}
		if(assetManager.isLoaded(res_explosionAtlas)) {
			explosionAtlas = assetManager.get(res_explosionAtlas);
		} else {
			System.out.println("ERROR LOADING " + res_explosionAtlas);
		}
		if(assetManager.isLoaded(res_groundExplosionAtlas)) {
			groundExplosionAtlas = assetManager.get(res_groundExplosionAtlas);
		} else {
			System.out.println("ERROR LOADING " + res_groundExplosionAtlas);
		}
		if(assetManager.isLoaded(res_damageFlameAtlas)) {
			damageFlameAtlas = assetManager.get(res_damageFlameAtlas);
		} else {
			System.out.println("ERROR LOADING " + res_damageFlameAtlas);
		}
		if(assetManager.isLoaded(res_damageSmokeAtlas)) {
			damageSmokeAtlas = assetManager.get(res_damageSmokeAtlas);
		} else {
			System.out.println("ERROR LOADING " + res_damageSmokeAtlas);
		}
		
		if(assetManager.isLoaded(res_internalExplosionAtlas)) {
			internalExplosionAtlas = assetManager.get(res_internalExplosionAtlas);
		} else {
			System.out.println("ERROR LOADING " + res_internalExplosionAtlas);
		}
		if(assetManager.isLoaded(res_cloudAtlas)) {
			cloudAtlas = assetManager.get(res_cloudAtlas);
		} else {
			System.out.println("ERROR LOADING " + res_cloudAtlas);
		}
		
		// Rebuilds the level from ADCgame.currentLevelState. This is also where the music object
		// and the environment sprites are created, so it has to come before music.play() below.
		loadLevelState();
		
		// Set before the stage actors are added, so from the next frame render runs the game
		// branch instead of the loader.
		allLoaded = true;
		//Firing up new game session!
		if(ADCgame.musicOn) {
			// music is created inside loadLevelState, from the night flag of the loaded state.
			music.play();
		}
		// Later children draw above earlier ones and are hit-tested first. Flak controls added
		// during loadLevelState sit below the fade and overlays, while the menu label stays on top
		// and reachable.
		stage.addActor(blackFade);
		stage.addActor(pauseMenuGroup);
		stage.addActor(tapToStartGroup);
	    stage.addActor(menuLabel);
	}
	/**
	 * Queues every atlas, the noise texture and the sound effects. Nothing is available until
	 * render's update() calls finish, and getAssets reads them back by the same path strings.
	 */
	public void enqueueAssets() {
		
		assetManager.load(res_planeAtlas, TextureAtlas.class);
		assetManager.load(res_flakAtlas, TextureAtlas.class);
		assetManager.load(res_explosionAtlas, TextureAtlas.class);
		assetManager.load(res_groundExplosionAtlas, TextureAtlas.class);
		assetManager.load(res_damageFlameAtlas, TextureAtlas.class);
		assetManager.load(res_damageSmokeAtlas, TextureAtlas.class);
		assetManager.load(res_environmentAtlas, TextureAtlas.class);
		assetManager.load(res_internalExplosionAtlas, TextureAtlas.class);
		assetManager.load(res_cloudAtlas, TextureAtlas.class);
		
		assetManager.load(res_noise, Texture.class);
		
		assetManager.load(res_distantExplosionSound, Sound.class);
		assetManager.load(res_flakExplosionSound, Sound.class);
		assetManager.load(res_flakFireSound, Sound.class);
		assetManager.load(res_flakEmptySound, Sound.class);
		assetManager.load(res_ackAckFireSound, Sound.class);
	}
	
	/**
	 * Replaces ADCgame.currentLevelState with a fresh snapshot of the guns, shells, bombs, planes,
	 * smoke, clouds, environment settings and tallies. It only writes the state in memory; pause
	 * persists it. Before loading finishes it leaves the existing state untouched, so a pause or
	 * dispose during loading keeps the previously loaded level.
	 */
	public void updateLevelState() {
		
		if(finishedLoadingLevelState) {
	    
		ADCgame.currentLevelState = new LevelState();
		LevelState newLevelState = ADCgame.currentLevelState;
			newLevelState.gameVersion = ADCgame.gameVersion;
			
			for(Flak aFlak: flaks) {
				// Gun position and type go through the FlakStates constructor; the remaining
				// fields carry aim, reload and salvo progress so a half-fired salvo resumes where
				// it stopped.
				FlakStates afs = new FlakStates(aFlak.shootsWhere, aFlak.flakType);
				afs.currentAngle = aFlak.currentAngle;
				afs.relativeLeft = aFlak.relativeLeft;
				afs.reloadCounter = aFlak.reloadCounter;
				afs.salvoCounter = aFlak.salvoCounter;
				afs.salvoRateCounter = aFlak.salvoRateCounter;
				afs.setAngle = aFlak.setAngle;
				afs.fireShell = aFlak.fireShell;
				afs.blockFiring = aFlak.blockFiring;
				newLevelState.flakStates.add(afs);
			}
			for(Shell aShell: shells) {
				ShellStates as = new ShellStates();
				as.initialSpeed = aShell.initialSpeed;
				as.initialAngle = aShell.initialAngle;
				as.blastPower = aShell.blastPower;
				as.blastRadius = aShell.blastRadius;
				as.spriteName = aShell.spriteName;
				as.dimensions = aShell.dimensions;
				as.closestProximityEver = aShell.closestProximityEver;
				as.closestProximityThisFrame = aShell.closestProximityThisFrame;
				as.centerlineProximityEver = aShell.centerlineProximityEver;
				as.centerlineProximityThisFrame = aShell.centerlineProximityThisFrame;
				as.posX = aShell.posX;
				as.posY = aShell.posY;
				as.remove = aShell.remove;
				newLevelState.shellStates.add(as);
			}
			for(Bomb aBomb: bombs) {
				BombStates bs = new BombStates();
				bs.currentSpeed = aBomb.currentSpeed;
				bs.currentAngle = aBomb.currentAngle;
				bs.bombType = aBomb.bombType;
				bs.loseY = aBomb.loseY;
				bs.posX = aBomb.posX;
				bs.posY = aBomb.posY;
				bs.remove = aBomb.remove;
				newLevelState.bombStates.add(bs);
			}
			for(AirTarget aAirTarget: airTargets) {
				AirTargetStates ats = new AirTargetStates();
				ats.targetType = aAirTarget.targetType;
				ats.dimensions = aAirTarget.dimensions;
				ats.spriteX = aAirTarget.spriteX;
				ats.spriteY = aAirTarget.spriteY;
				ats.currentSpeed = aAirTarget.currentSpeed;
				ats.condition = aAirTarget.condition;
				ats.smokeCounter = aAirTarget.smokeCounter;
				ats.smokeThickness = aAirTarget.smokeThickness;
				ats.currentAngle = aAirTarget.currentAngle;
				ats.scale = aAirTarget.scale;
				ats.internalExplosion = aAirTarget.internalExplosion;
				ats.internalExplosionAge = aAirTarget.internalExplosionAge;
				ats.outOfDepth = aAirTarget.outOfDepth;
				ats.remove = aAirTarget.remove;
				ats.bailOutIcon = aAirTarget.bailOutIcon;
				ats.bailOutIconAge = aAirTarget.bailOutIconAge;
				ats.deathIcon = aAirTarget.deathIcon;
				ats.deathIconAge = aAirTarget.deathIconAge;
				ats.isShotDown = aAirTarget.isShotDown;
				ats.hasCollided = aAirTarget.hasCollided;
				ats.fliesWhere = aAirTarget.fliesWhere;
				ats.bombReleasePosition = aAirTarget.bombReleasePosition;
				ats.bombReleaseTimer = aAirTarget.bombReleaseTimer;
				ats.bombsDropped = aAirTarget.bombsDropped;
				newLevelState.airTargetStates.add(ats);
			}
			for(SmokeDamage oneSmoke: smokeDamage) {
				SmokeDamageStates sds = new SmokeDamageStates();
				sds.x = oneSmoke.x;
				sds.y = oneSmoke.y;
				sds.age = oneSmoke.age;
				sds.smokeType = oneSmoke.smokeType;
				sds.scale = oneSmoke.scale;
				sds.rotation = oneSmoke.rotation;
				sds.rotationPerSecond = oneSmoke.rotationPerSecond;
				newLevelState.smokeDamageStates.add(sds);
			}
			
			for(Cloud aCloud: clouds) {
				CloudStates cs = new CloudStates();
				cs.x = aCloud.x;
				cs.y = aCloud.y;
				cs.scale = aCloud.scale;
				cs.speed = aCloud.speed;
				cs.flipX = aCloud.flipX;
				cs.flipY = aCloud.flipY;
				cs.whichCloud = aCloud.whichCloud;
				newLevelState.cloudStates.add(cs);
			}
	
			// Only the environment's parameters are stored; sprites are rebuilt from them by
			// setUpEnvironment when the state is loaded.
			newLevelState.environmentState.groundLevel = environment.groundLevel;
			newLevelState.environmentState.windSpeed = environment.windSpeed;
			newLevelState.environmentState.cloudFrequency = environment.cloudFrequency;
			newLevelState.environmentState.minClouds = environment.minClouds;
			newLevelState.environmentState.numInitialClouds = environment.numInitialClouds;
			newLevelState.environmentState.maxClouds = environment.maxClouds;
			newLevelState.environmentState.night = environment.night;
			newLevelState.environmentState.moonSpriteName = environment.moonSpriteName;
			newLevelState.totalTimeElapsed = totalTimeElapsed;
			newLevelState.levelDuration = levelDuration;
			newLevelState.deathTally = deathTally;
			newLevelState.bailOutTally = bailOutTally;
			newLevelState.gotThroughTally = gotThroughTally;
			newLevelState.totalTargets = totalTargets;
			newLevelState.airCrewTally = airCrewTally;
			newLevelState.targetsShotDown = targetsShotDown;
			newLevelState.damageDealt = damageDealt;
			newLevelState.conditionTotal = conditionTotal;
			newLevelState.totalLevelAimTraversal = totalLevelAimTraversal;
			newLevelState.reloadClicks = reloadClicks;
			// Marks the stored level as started.
			newLevelState.missionStarted = true;
			newLevelState.fliesOnly = fliesOnly;
			newLevelState.targetFrequency = targetFrequency;
			newLevelState.debriefingType = debriefingType;
	    }
	}
	/**
	 * Rebuilds the level from ADCgame.currentLevelState. It does nothing if that is null, leaving
	 * finishedLoadingLevelState false. The environment is restored first because addFlak,
	 * addExplosion and the draw code read its ground level and night flag. Tallies are restored
	 * after the planes, since addAirTarget increments them while rebuilding.
	 */
	public void loadLevelState() {
		
		LevelState loadedLevelState = ADCgame.currentLevelState;
		if(loadedLevelState != null) {
		// A restored level starts paused so the player sees the tap-to-start overlay; a fresh
		// level is unpaused again further down.
		ADCgame.paused = true;
		environment = new Environment();
		
		environment.groundLevel = loadedLevelState.environmentState.groundLevel;
		environment.windSpeed = loadedLevelState.environmentState.windSpeed;
		environment.cloudFrequency = loadedLevelState.environmentState.cloudFrequency;
		environment.numInitialClouds = loadedLevelState.environmentState.numInitialClouds;
		environment.maxClouds = loadedLevelState.environmentState.maxClouds;
		environment.minClouds = loadedLevelState.environmentState.minClouds;
		environment.night = loadedLevelState.environmentState.night;
		environment.moonSpriteName = loadedLevelState.environmentState.moonSpriteName;
		
		if(environment.night) {
			music = Gdx.audio.newMusic(Gdx.files.internal("sounds/night.mp3"));
		} else {
			music = Gdx.audio.newMusic(Gdx.files.internal("sounds/day.mp3"));
		}
		setUpEnvironment(environment);
		for(SmokeDamageStates oneSmokeDamageState: loadedLevelState.smokeDamageStates) {
			//stored position is the sprite corner; addSmokeDamage expects the center
			SmokeDamage oneSmoke = addSmokeDamage(oneSmokeDamageState.x + SmokeDamage.spriteRadius, oneSmokeDamageState.y + SmokeDamage.spriteRadius, oneSmokeDamageState.smokeType, oneSmokeDamageState.scale);
			oneSmoke.age = oneSmokeDamageState.age;
			oneSmoke.rotation = oneSmokeDamageState.rotation;
			oneSmoke.rotationPerSecond = oneSmokeDamageState.rotationPerSecond;
		}
		
		for(FlakStates oneFlakState: loadedLevelState.flakStates) {
			// addFlak rebuilds the gun's position, sprites and stage actors from its placement
			// data; the saved aim, reload and salvo progress are copied over afterwards.
			Flak loadedFlak = addFlak(oneFlakState.shootsWhere, oneFlakState.relativeLeft, oneFlakState.flakType);
			loadedFlak.currentAngle = oneFlakState.currentAngle;
			loadedFlak.setAngle = oneFlakState.setAngle;
			// Matching lastSetAngle to setAngle keeps the first frame from adding a false jump to
			// totalLevelAimTraversal.
			loadedFlak.lastSetAngle = loadedFlak.setAngle;
			loadedFlak.fireShell = oneFlakState.fireShell;
			loadedFlak.reloadCounter = oneFlakState.reloadCounter;
			loadedFlak.salvoCounter = oneFlakState.salvoCounter;
			loadedFlak.salvoRateCounter = oneFlakState.salvoRateCounter;
			loadedFlak.blockFiring = oneFlakState.blockFiring;
			// A blocked gun gets its crossed aim-line regions and inactive button colour right
			// away, so it looks blocked even while the game waits paused.
			if(loadedFlak.blockFiring) {
				loadedFlak.aimLineSprite.setRegion(flakAtlas.findRegion(loadedFlak.aimLineXSpriteName));
				loadedFlak.setAimLineSprite.setRegion(flakAtlas.findRegion(loadedFlak.aimLineXSpriteName));
				if(environment.night) {
					loadedFlak.fireButton.setColor(Flak.fireButtonInactiveNightColor);
				} else {
					loadedFlak.fireButton.setColor(Flak.fireButtonInactiveDayColor);
				}
			}
			loadedFlak.fireButton.setVisible(!ADCgame.deadMansSwitchOn);
		}
		for(ShellStates oneShellState: loadedLevelState.shellStates) {
			// addShell places the sprite at the saved position and rotates it from the initial
			// angle; the proximity records are then copied so detonation logic continues from the
			// same point.
			Shell loadedShell = addShell(oneShellState.initialSpeed, oneShellState.initialAngle, 
					oneShellState.blastRadius, oneShellState.blastPower,
					oneShellState.spriteName, oneShellState.dimensions[0], oneShellState.dimensions[1],
					oneShellState.posX, oneShellState.posY);
			loadedShell.closestProximityEver = oneShellState.closestProximityEver;
			loadedShell.closestProximityThisFrame = oneShellState.closestProximityThisFrame;
			loadedShell.centerlineProximityEver = oneShellState.centerlineProximityEver;
			loadedShell.centerlineProximityThisFrame = oneShellState.centerlineProximityThisFrame;
			loadedShell.remove = oneShellState.remove;
		}
		for(BombStates oneBombState: loadedLevelState.bombStates) {
			// FLIES_LEFT gives an initial angle of 0, but the saved currentAngle and posX replace
			// whatever addBomb derived.
			Bomb loadedBomb = addBomb(oneBombState.currentSpeed, AirTarget.FLIES_LEFT, oneBombState.bombType, oneBombState.posX, oneBombState.posY);
			loadedBomb.currentAngle = oneBombState.currentAngle;
			loadedBomb.loseY = oneBombState.loseY;
			loadedBomb.remove = oneBombState.remove;
			// The saved posX was already corrected by addBomb when the bomb was first dropped.
			loadedBomb.posX = oneBombState.posX;
			loadedBomb.sprite.setX(loadedBomb.posX);
		}
		for(CloudStates oneCloudState: loadedLevelState.cloudStates) {
			Cloud loadedCloud = addCloud(oneCloudState.x, oneCloudState.y, oneCloudState.whichCloud,
							oneCloudState.scale, oneCloudState.speed);
			loadedCloud.flipX = oneCloudState.flipX;
			loadedCloud.flipY = oneCloudState.flipY;
			// The saved flip values are reapplied as the sprite scale, mirroring the cloud about
			// its centre origin.
			loadedCloud.sprite.setScale(loadedCloud.flipX, loadedCloud.flipY);
		}
		for(AirTargetStates oneAirTargetState: loadedLevelState.airTargetStates) {
			
			// addAirTarget still searches for a free random height and returns null if none is
			// found within its tries. The saved spriteY then replaces that height, so the random
			// pick only affects whether the plane is restored at all.
			AirTarget loadedAirTarget = addAirTarget(oneAirTargetState.targetType,
					oneAirTargetState.fliesWhere, oneAirTargetState.bombReleasePosition);
			if(loadedAirTarget == null) {
				break; //no free height found for another airtarget
			}
			loadedAirTarget.targetType = oneAirTargetState.targetType;
			loadedAirTarget.dimensions = oneAirTargetState.dimensions;
			loadedAirTarget.spriteX = oneAirTargetState.spriteX;
			loadedAirTarget.spriteY = oneAirTargetState.spriteY;
			loadedAirTarget.currentSpeed = oneAirTargetState.currentSpeed;
			loadedAirTarget.condition = oneAirTargetState.condition;
			loadedAirTarget.smokeCounter = oneAirTargetState.smokeCounter;
			loadedAirTarget.smokeThickness = oneAirTargetState.smokeThickness;
			loadedAirTarget.currentAngle = oneAirTargetState.currentAngle;
			loadedAirTarget.scale = oneAirTargetState.scale;
			loadedAirTarget.internalExplosion = oneAirTargetState.internalExplosion;
			// Explosion rotations and animation are not saved, so a burst that was running gets
			// new random rotations and a freshly built animation.
			if(loadedAirTarget.internalExplosion) {
				loadedAirTarget.explosionRotation = MathUtils.random(0, 360);
				loadedAirTarget.explosionRotation2 = MathUtils.random(0, 360);
				loadedAirTarget.explosionAnimation = new Animation(2f/70f, internalExplosionAtlas.getRegions());
			}
			loadedAirTarget.bailOutIcon = oneAirTargetState.bailOutIcon;
			loadedAirTarget.bailOutIconAge = oneAirTargetState.bailOutIconAge;
			loadedAirTarget.deathIcon = oneAirTargetState.deathIcon;
			loadedAirTarget.deathIconAge = oneAirTargetState.deathIconAge;
			loadedAirTarget.internalExplosionAge = oneAirTargetState.internalExplosionAge;
			loadedAirTarget.outOfDepth = oneAirTargetState.outOfDepth;
			loadedAirTarget.remove = oneAirTargetState.remove;
			loadedAirTarget.isShotDown = oneAirTargetState.isShotDown;
			loadedAirTarget.hasCollided = oneAirTargetState.hasCollided;
			loadedAirTarget.bombReleasePosition = oneAirTargetState.bombReleasePosition;
			loadedAirTarget.bombReleaseTimer = oneAirTargetState.bombReleaseTimer;
			loadedAirTarget.bombsDropped = oneAirTargetState.bombsDropped;
			// centerX and centerY are not restored; render recomputes them from the sprite
			// position on the first unpaused frame.
			loadedAirTarget.sprite.setPosition(loadedAirTarget.spriteX, loadedAirTarget.spriteY);
		}
		
		// Tallies are assigned after rebuilding because each successful addAirTarget call above
		// added to totalTargets, conditionTotal and airCrewTally.
		targetFrequency = loadedLevelState.targetFrequency;
		totalTimeElapsed = loadedLevelState.totalTimeElapsed;
		levelDuration = loadedLevelState.levelDuration;
		deathTally = loadedLevelState.deathTally;
		bailOutTally = loadedLevelState.bailOutTally;
		gotThroughTally = loadedLevelState.gotThroughTally;
		totalTargets = loadedLevelState.totalTargets;
		airCrewTally = loadedLevelState.airCrewTally;
		targetsShotDown = loadedLevelState.targetsShotDown;
		damageDealt = loadedLevelState.damageDealt;
		conditionTotal = loadedLevelState.conditionTotal;
		debriefingType = loadedLevelState.debriefingType;
		totalLevelAimTraversal = loadedLevelState.totalLevelAimTraversal;
		reloadClicks = loadedLevelState.reloadClicks;
		fliesOnly = loadedLevelState.fliesOnly;
		
		// A clock of 0 means a new level: it runs unpaused and fades in from full black, which at
		// blackFadeStep 0.5 per second takes two seconds. A resumed level shows no fade.
		if(totalTimeElapsed == 0) {
			ADCgame.paused = false;
			blackFadeTargetAlpha = 0;
			blackFadeAlpha = 1;
			blackFade.setVisible(true);
		} else {
			blackFadeTargetAlpha = 0;
			blackFadeAlpha = 0;
			blackFade.setVisible(false);
		}
		if(totalTimeElapsed == 0) {
			// Only for a new level: clouds are added until numInitialClouds exist. With wind
			// blowing right they start between -0.1 and 0.6 of the width so they drift across;
			// otherwise they start between 0.1 and 0.9.
			while(clouds.size < environment.numInitialClouds) {
				float cloudX;
				float cloudY;
				float cloudScale;
				float cloudSpeedFactor;
				if(environment.windSpeed > 0) {
					cloudX = ADCgame.gameW * MathUtils.random(-0.1f, 0.6f);
					cloudY = ADCgame.gameH * MathUtils.random(0.4f, 0.7f);
					cloudScale = MathUtils.random(1f, 2f);
					cloudSpeedFactor = MathUtils.random(0.4f, 1f);
					addCloud(cloudX, cloudY, Cloud.CLOUD_RANDOM, cloudScale, environment.windSpeed * cloudSpeedFactor);
				} else {
					cloudX = ADCgame.gameW * MathUtils.random(0.1f, 0.9f);
					cloudY = ADCgame.gameH * MathUtils.random(0.4f, 0.7f);
					cloudScale = MathUtils.random(1f, 2f);
					cloudSpeedFactor = MathUtils.random(0.4f, 1f);
					addCloud(cloudX, cloudY, Cloud.CLOUD_RANDOM, cloudScale, environment.windSpeed * cloudSpeedFactor);
				}
			}
		}
		finishedLoadingLevelState = true;
		}
	}

	/**
	 * Creates the cloud's sprite, sizes it relative to the game height and adds it to the drifting
	 * list. With width 0.2, scale 1.5 and a 720-high area, the sprite is 216 units wide.
	 */
	public Cloud addCloud(float x, float y, int whichCloud, float scale, float speed) {
		
		Cloud newCloud = new Cloud(x, y, whichCloud, scale, speed);
		
		newCloud.sprite = cloudAtlas.createSprite(newCloud.cloudSpriteName);
		newCloud.sprite.setPosition(newCloud.x, newCloud.y);
		newCloud.sprite.setSize(newCloud.width * newCloud.scale * ADCgame.gameH, newCloud.height * newCloud.scale * ADCgame.gameH);
		// Centre origin so the flip values used as scale mirror the cloud in place instead of
		// shifting it.
		newCloud.sprite.setOrigin(newCloud.sprite.getWidth()/2f, newCloud.sprite.getHeight()/2f);
		newCloud.sprite.setScale(newCloud.flipX, newCloud.flipY);
		clouds.add(newCloud);
		return newCloud;
	}
	
	/**
	 * The moons are drawn only at night; by day they also have alpha 0 from setUpEnvironment.
	 */
	public void drawSky(Environment environment) {
		environment.skySprite.draw(game.batch);
		if(environment.night) {
			environment.darkMoonSprite.draw(game.batch);
			environment.moonSprite.draw(game.batch);
		}
	}
	
	public void drawGround(Environment environment) {
		environment.groundSprite.draw(game.batch);
	}
	
	public void drawCityBack(Environment environment) {
		environment.cityBackSprite.draw(game.batch);
	}
	
	public void drawCityFront(Environment environment) {
		environment.cityFrontSprite.draw(game.batch);
	}
	
	/**
	 * The searchlight pivots at its right edge on the gun centre and turns with the target angle.
	 * By day it is fully transparent but still drawn.
	 */
	public void drawSearchlights() {
		for(Flak aFlak: flaks) {
			aFlak.searchlightSprite.setRotation(-aFlak.setAngle);
			aFlak.searchlightSprite.draw(game.batch);
		}
	}
	
	/**
	 * Two aim lines per gun: the faint one follows setAngle, the player's target, while the other
	 * follows currentAngle, the barrel, which render turns toward the target at angleSpeed.
	 */
	public void drawFlaks() {
		
		for(Flak aFlak: flaks) {
			aFlak.setAimLineSprite.setRotation(-aFlak.setAngle);
			aFlak.setAimLineSprite.draw(game.batch);
			aFlak.aimLineSprite.setRotation(-aFlak.currentAngle);
			aFlak.aimLineSprite.draw(game.batch);
		}
		
	}
	
	/**
	 * Bail-out and death icons are drawn only until their age reaches the icon duration. The icon
	 * sprite is hidden while paused but the crew number is still drawn. Font scale is restored to
	 * 1 because the font is shared.
	 */
	public void drawAirTargetIcons() {
		
		for(AirTarget airTarget: airTargets) {
			if(airTarget.bailOutIcon && airTarget.bailOutIconAge < AirTarget.bailOutIconDuration) {
				game.font.getData().setScale(0.66f);
				if(!ADCgame.paused) {
		    		airTarget.bailOutIconSprite.draw(game.batch);
		    	}
				game.font.draw(game.batch, String.valueOf(airTarget.crew),
		    			airTarget.bailOutIconSprite.getX() + airTarget.bailOutIconSprite.getWidth() * 1.1f,
		    			airTarget.bailOutIconSprite.getY() + airTarget.bailOutIconSprite.getHeight()/2f + (game.font.getLineHeight()/2f) * 0.7f);
				game.font.getData().setScale(1f);
			}
			
			if(airTarget.deathIcon && airTarget.deathIconAge < AirTarget.deathIconDuration) {
				game.font.getData().setScale(0.66f);
				if(!ADCgame.paused) {
		    		airTarget.deathIconSprite.draw(game.batch);
		    	}
				game.font.draw(game.batch, String.valueOf(airTarget.crew),
		    			airTarget.deathIconSprite.getX() + airTarget.deathIconSprite.getWidth() * 1.1f,
		    			airTarget.deathIconSprite.getY() + airTarget.deathIconSprite.getHeight()/2f + (game.font.getLineHeight()/2f) * 0.75f);
				game.font.getData().setScale(1f);
			}
		}
	}
	
	/**
	 * Planes flying left are mirrored with a negative x scale, and the tint follows day or night.
	 */
	public void drawAirTargets() {
		
		for(AirTarget airTarget: airTargets) {
			airTarget.sprite.setRotation(airTarget.currentAngle);
			if(airTarget.fliesWhere == AirTarget.FLIES_LEFT) {
				airTarget.sprite.setScale(-airTarget.scale, airTarget.scale);
			} else {
				airTarget.sprite.setScale(airTarget.scale);
			}
			if(environment.night) {
				airTarget.sprite.setColor(airTarget.nightColor);
			} else {
				airTarget.sprite.setColor(airTarget.dayColor);
			}
			airTarget.sprite.draw(game.batch);
			// An internal explosion is drawn twice, centred on the plane and scaled by its first
			// dimension. The second layer starts 0.1 seconds into its animation and has its own
			// rotation.
			if(airTarget.internalExplosion) {
			    //Draw two layers of the explosion
				game.batch.draw(airTarget.explosionAnimation.getKeyFrame(airTarget.internalExplosionAge, false), 
						airTarget.centerX - airTarget.internalExplosionSpriteRadius * ADCgame.gameH, //x
						airTarget.centerY - airTarget.internalExplosionSpriteRadius * ADCgame.gameH,//y
						airTarget.internalExplosionSpriteRadius * ADCgame.gameH, //originX
						airTarget.internalExplosionSpriteRadius * ADCgame.gameH, //originY
						(airTarget.internalExplosionSpriteRadius*2f) * ADCgame.gameH, //width
						(airTarget.internalExplosionSpriteRadius*2f) * ADCgame.gameH, //height
						airTarget.dimensions[0], //scaleX
						airTarget.dimensions[0], //scaleY
						airTarget.explosionRotation, //rotation
						false);
				if(airTarget.internalExplosionAge > 0.1f) {
					game.batch.draw(airTarget.explosionAnimation.getKeyFrame(airTarget.internalExplosionAge - 0.1f, false), 
							airTarget.centerX - airTarget.internalExplosionSpriteRadius * ADCgame.gameH, //x
							airTarget.centerY - airTarget.internalExplosionSpriteRadius * ADCgame.gameH,//y
							airTarget.internalExplosionSpriteRadius * ADCgame.gameH, //originX
							airTarget.internalExplosionSpriteRadius * ADCgame.gameH, //originY
							(airTarget.internalExplosionSpriteRadius*2f) * ADCgame.gameH, //width
							(airTarget.internalExplosionSpriteRadius*2f) * ADCgame.gameH, //height
							airTarget.dimensions[0], //scaleX
							airTarget.dimensions[0], //scaleY
							airTarget.explosionRotation2, //rotation
							false);
				}
			}
		}
		for(SmokeDamage oneSmoke: smokeDamage) {
			// Smoke fades linearly with age: halfway through its duration it is drawn at alpha
			// 0.5. The batch colour is reset to white after each puff so later sprites are not
			// faded.
			float fadeSmoke = 1f - (oneSmoke.age / oneSmoke.duration);
			game.batch.setColor(1f, 1f, 1f, fadeSmoke);
			game.batch.draw(oneSmoke.animation.getKeyFrame(oneSmoke.age, false), 
							oneSmoke.x, //x coordinate
							oneSmoke.y, //y coordinate
							SmokeDamage.spriteRadius, //originX, center of sprite
							SmokeDamage.spriteRadius, //originY, center of sprite
							80f, //width
							80f, //height
							oneSmoke.scale, //scaleX
							oneSmoke.scale, //scaleY
							oneSmoke.rotation, //rotation
							false);
			game.batch.setColor(1f, 1f, 1f, 1f);
		}
	}
	
	public void drawBombs() {
		
		for(Bomb aBomb: bombs) {
			aBomb.sprite.setRotation(aBomb.currentAngle);
			aBomb.sprite.draw(game.batch);
		}
	}
	
	/**
	 * Shells are drawn first, then air bursts. Ground explosions are skipped here and drawn by
	 * drawGroundExplosions beneath the ground layer.
	 */
	public void drawShells() {
		
		for(Shell aShell: shells) {
			aShell.sprite.draw(game.batch);
		}
		for(Explosion explosion: explosions) {
			if(!explosion.groundExplosion) {
				// Air bursts fade with the square root of their age fraction: at half their
				// duration alpha is 1 - 0.707 = 0.29.
				float fadeCloudSprites = 1f - (float)Math.sqrt(explosion.age / explosion.duration);
				game.batch.setColor(1f, 1f, 1f, fadeCloudSprites);
				if(environment.night) {
				// The night glow uses a 0.1 power, so it falls off almost at once: by 1% of the
				// duration its alpha is already about 0.37, and at half about 0.07.
				float glowFadeCloudSprites = 1f - (float)Math.pow((explosion.age / explosion.duration), 0.1);
				explosion.glowSprite.setAlpha(glowFadeCloudSprites);
				explosion.glowSprite.draw(game.batch);
				}
				game.batch.draw(explosion.animation.getKeyFrame(explosion.age, false),
						explosion.centerX - explosion.explosionSpriteRadius * ADCgame.gameH, //x coordinate
						explosion.centerY - explosion.explosionSpriteRadius * ADCgame.gameH, //y coordinate
						explosion.explosionSpriteRadius * ADCgame.gameH, //originX
						explosion.explosionSpriteRadius * ADCgame.gameH, //originY, center of sprite
						(explosion.explosionSpriteRadius * ADCgame.gameH)*2f,
						(explosion.explosionSpriteRadius * ADCgame.gameH)*2f,
						1.0f, //scaleX
						1.0f, //scaleY
						explosion.rotation, //rotation
						true);
				
				// Same frame and rotation drawn a second time, which doubles its coverage under
				// alpha blending.
				game.batch.draw(explosion.animation.getKeyFrame(explosion.age, false),
						explosion.centerX - explosion.explosionSpriteRadius * ADCgame.gameH, //x coordinate
						explosion.centerY - explosion.explosionSpriteRadius * ADCgame.gameH, //y coordinate
						explosion.explosionSpriteRadius * ADCgame.gameH, //originX
						explosion.explosionSpriteRadius * ADCgame.gameH, //originY, center of sprite
						(explosion.explosionSpriteRadius * ADCgame.gameH)*2f,
						(explosion.explosionSpriteRadius * ADCgame.gameH)*2f,
						1.0f, //scaleX
						1.0f, //scaleY
						explosion.rotation, //rotation
						true);
				game.batch.setColor(1f, 1f, 1f, 1f);
			}
			
		}
	}
	
	/**
	 * Ground explosions use the same square-root fade for both glow and animation, and a second
	 * layer rotated by rotation2. render draws them before the ground sprite, so the ground covers
	 * their lower half.
	 */
	public void drawGroundExplosions() {
		for(Explosion explosion: explosions) {
			if(explosion.groundExplosion) {
				float fadeCloudSprites = 1f - (float)Math.sqrt(explosion.age / explosion.duration);
				float glowFadeCloudSprites = 1f - (float)Math.pow((explosion.age / explosion.duration), 0.5);
				game.batch.setColor(1f, 1f, 1f, fadeCloudSprites);
				
				explosion.glowSprite.setAlpha(glowFadeCloudSprites);
				explosion.glowSprite.draw(game.batch);
				game.batch.draw(explosion.animation.getKeyFrame(explosion.age, false),
						explosion.centerX - explosion.explosionSpriteRadius * ADCgame.gameH, //x coordinate
						explosion.centerY - explosion.explosionSpriteRadius * ADCgame.gameH, //y coordinate
						explosion.explosionSpriteRadius * ADCgame.gameH, //originX
						explosion.explosionSpriteRadius * ADCgame.gameH, //originY, center of sprite
						(explosion.explosionSpriteRadius * ADCgame.gameH)*2f,
						(explosion.explosionSpriteRadius * ADCgame.gameH)*2f,
						1.0f, //scaleX
						1.0f, //scaleY
						explosion.rotation, //rotation
						true);
				
				game.batch.draw(explosion.animation.getKeyFrame(explosion.age, false),
						explosion.centerX - explosion.explosionSpriteRadius * ADCgame.gameH, //x coordinate
						explosion.centerY - explosion.explosionSpriteRadius * ADCgame.gameH, //y coordinate
						explosion.explosionSpriteRadius * ADCgame.gameH, //originX
						explosion.explosionSpriteRadius * ADCgame.gameH, //originY, center of sprite
						(explosion.explosionSpriteRadius * ADCgame.gameH)*2f,
						(explosion.explosionSpriteRadius * ADCgame.gameH)*2f,
						1.0f, //scaleX
						1.0f, //scaleY
						explosion.rotation2, //rotation
						true);
				game.batch.setColor(1f, 1f, 1f, 1f);
			}
			
		}
		
	}
	
	/**
	 * Update loops only move cloud.x, so the sprite is synced here before drawing.
	 */
	public void drawClouds() {
		for(Cloud cloud: clouds) {
			if(environment.night) {
				cloud.sprite.setColor(cloud.nightColor);
			} else {
				cloud.sprite.setColor(cloud.dayColor);
			}
			cloud.sprite.setPosition(cloud.x, cloud.y);
			cloud.sprite.draw(game.batch);
		}
	}
	
	/**
	 * Draws each plane's centreline as a zero-height red rectangle and each gun centre as a 2-unit
	 * square. It does not call begin or end on the ShapeRenderer, so the caller must wrap it, and
	 * it leaves the colour cyan.
	 */
	public void drawAirSpriteRectangles() {
		shapeRenderer.setColor(1,0,0,1);
		for(AirTarget airTarget: airTargets) {
			if(airTarget.fliesWhere == AirTarget.FLIES_LEFT) {
				shapeRenderer.rect(airTarget.centerX + airTarget.dimensions[0] * AirTarget.basePlaneSize * airTarget.relativeCenterX, airTarget.centerY, -airTarget.dimensions[0] * AirTarget.basePlaneSize, 0);
			} else {
				shapeRenderer.rect(airTarget.centerX + airTarget.dimensions[0] * AirTarget.basePlaneSize * (1f - airTarget.relativeCenterX), airTarget.centerY, -airTarget.dimensions[0] * AirTarget.basePlaneSize, 0);
			}
		}
		for(Flak aFlak: flaks) {
			shapeRenderer.rect(aFlak.centerX - 1f, aFlak.centerY - 1f, 2f, 2f);
		}
		shapeRenderer.setColor(0,1,1,1);	
	}
	
	/**
	 * Creates a shell sprite from the flak atlas, sizes and rotates it, and adds it to the list.
	 * The hit rectangle's position is left at the origin until render's first shell update sets
	 * it.
	 */
	public Shell addShell(float shellSpeed, float initialAngle, float blastRadius, int blastPower, 
			String spriteName, float spriteWidth, float spriteHeight, float posX, float posY) {
		
		Shell newShell = new Shell(shellSpeed, initialAngle, blastRadius, blastPower, 
				spriteName, spriteWidth, spriteHeight, posX, posY);
		
		newShell.sprite = flakAtlas.createSprite(newShell.spriteName);
		newShell.sprite.setSize(newShell.dimensions[0], newShell.dimensions[1]);
		// The rotation origin sits at 82% of the sprite's height, and the rotation of 90 minus the
		// firing angle lines the sprite up with its flight direction.
		newShell.sprite.setOrigin(newShell.sprite.getWidth()/2f, newShell.sprite.getHeight() * 0.82f);
		newShell.rectangle.width = newShell.sprite.getWidth();
		// The hit box is a square as wide as the sprite; render places it at the top end of the
		// sprite.
		newShell.rectangle.height = newShell.sprite.getWidth();
		newShell.sprite.setPosition(posX, posY);
		newShell.sprite.setRotation(90f - initialAngle);
		newShell.rectangle.x = 0f;
		newShell.rectangle.y = 0f;
		shells.add(newShell);
		return newShell;
	}
	
	/**
	 * Fires one shell at the gun's current barrel angle plus a random scatter of up to
	 * salvoScatter degrees each way.
	 */
	public void fireShellFrom(Flak fromFlak) {
		
		float shellAngle = MathUtils.random(-fromFlak.salvoScatter, fromFlak.salvoScatter) + fromFlak.currentAngle;
		float posX = fromFlak.centerX - fromFlak.shellSpriteWidth/2f;
		// Chosen so the square hit box starts at the gun centre: render sets the box y to posY
		// plus height minus width/2, which with this posY equals centerY before movement is added.
		float posY = fromFlak.centerY - fromFlak.shellSpriteHeight + fromFlak.shellSpriteWidth/2f;
		addShell(fromFlak.shellSpeed, shellAngle, fromFlak.shellBlastRadius, fromFlak.shellBlastPower, 
				fromFlak.shellSpriteName, fromFlak.shellSpriteWidth, fromFlak.shellSpriteHeight, posX, posY);
		if(ADCgame.soundOn) {
			long fireSoundSuccess;
			if(fromFlak.shellSpriteName == "ackackshell1") {
				fireSoundSuccess = ackAckFireSound.play(sfxVolume);
			} else {
				fireSoundSuccess = fireSound.play(sfxVolume);
			}
			// A negative id from Sound.play means playback failed; it is only logged.
			if(fireSoundSuccess < 0) {
				System.out.println("fireSound failed to play!");
			}
		}
	}
	
	/**
	 * Bombs from planes flying right start at 180 degrees, and all others at 0. The shell update
	 * in render moves by the negative cosine, so 0 points left and 180 right.
	 */
	public Bomb addBomb(float currentSpeed, int fliesWhere, int bombType, float posX, float posY) {
		float initialAngle = 0f;
		if(fliesWhere == AirTarget.FLIES_RIGHT) {
			initialAngle = 180f;
		}
		Bomb newBomb = new Bomb(currentSpeed, initialAngle, bombType, posX, posY);
		newBomb.sprite = planeAtlas.createSprite(newBomb.spriteName);
		newBomb.sprite.setSize(newBomb.dimensions[0], newBomb.dimensions[1]);
		if(currentSpeed > 0f) {
			newBomb.posX -= newBomb.dimensions[0]; //Correct for 'flipping' of sprite with its origin
		}
		// Rotation origin at three quarters of the width, so tumbling pivots toward one end rather
		// than the middle.
		newBomb.sprite.setOrigin(newBomb.sprite.getWidth() * 0.75f, newBomb.sprite.getHeight()/2f);
		newBomb.sprite.setPosition(newBomb.posX, newBomb.posY);
		newBomb.sprite.setRotation(newBomb.initialAngle);
		bombs.add(newBomb);
		return newBomb;
	}
	
	public void dropBombFrom(AirTarget fromTarget) {
		// The bomb starts at the plane's centre with the plane's current speed, so it keeps moving
		// forward before drag slows it.
		addBomb(fromTarget.currentSpeed, fromTarget.fliesWhere, fromTarget.bombType, fromTarget.centerX, fromTarget.centerY);
		
	}
	
	/**
	 * Places a gun on the ground line at relativeLeft times the game width and builds its aim arc,
	 * fire button, aim lines and searchlight. The arc and button are stage actors, so they draw
	 * above the batch and receive input through the stage.
	 */
	public Flak addFlak(int shootsWhere, float relativeLeft, int flakType) {
		
		Flak newFlak = new Flak(shootsWhere, relativeLeft, flakType); //shootsWhere, relative from left of screen, type of flak
		
		newFlak.centerY = ADCgame.gameH * environment.groundLevel;
		newFlak.centerX = ADCgame.gameW * relativeLeft;
		
		newFlak.aimArc.setDrawable(
				new SpriteDrawable(
						flakAtlas.createSprite(newFlak.aimArcSpriteName)));
		newFlak.aimArc.setSize(newFlak.aimArcWidth, newFlak.aimArcHeight);
		newFlak.aimArc.setPosition(newFlak.centerX - newFlak.aimArcWidth/2f, newFlak.centerY - newFlak.aimArcHeight/2f);
		
		newFlak.fireButton.setDrawable(
				new SpriteDrawable(
						flakAtlas.createSprite(newFlak.fireButtonSpriteName)));
		newFlak.fireButton.setSize(newFlak.fireButtonWidth, newFlak.fireButtonHeight);
		newFlak.fireButton.setPosition(newFlak.centerX - newFlak.fireButtonWidth/2f, newFlak.centerY - newFlak.fireButtonHeight/2f);
		newFlak.fireButton.setColor(Flak.fireButtonDayColor);
		// Added to the stage before getAssets adds the overlays and menu label, so those stay
		// above the gun controls.
		stage.addActor(newFlak.aimArc);
		stage.addActor(newFlak.fireButton);
		
		newFlak.setAimLineSprite = flakAtlas.createSprite(newFlak.aimLineSpriteName);
		newFlak.setAimLineSprite.setColor(1f, 1f, 1f, 0.3f);
		newFlak.aimLineAR = newFlak.setAimLineSprite.getWidth()/newFlak.setAimLineSprite.getHeight();
		// Aim lines are 680 units long, with height from the region's aspect ratio: an aspect of
		// 10 gives a 68-unit line.
		newFlak.aimLineWidth = 680f;
		newFlak.aimLineHeight = newFlak.aimLineWidth/newFlak.aimLineAR;
		newFlak.setAimLineSprite.setSize(newFlak.aimLineWidth, newFlak.aimLineHeight);
		// The origin sits at 99.4% of the width, and the sprite is shifted left by the same
		// amount, so that point rests on the gun centre and rotation swings the line around the
		// gun.
		newFlak.setAimLineSprite.setOrigin(newFlak.aimLineWidth * 0.994f, newFlak.aimLineHeight/2f);
		newFlak.setAimLineSprite.setPosition(newFlak.centerX - newFlak.aimLineWidth * 0.994f, newFlak.centerY - newFlak.aimLineHeight/2f);
		newFlak.aimLineSprite = flakAtlas.createSprite(newFlak.aimLineSpriteName);
		newFlak.aimLineSprite.setSize(newFlak.aimLineWidth, newFlak.aimLineHeight);
		newFlak.aimLineSprite.setOrigin(newFlak.aimLineWidth * 0.994f, newFlak.aimLineHeight/2f);
		newFlak.aimLineSprite.setPosition(newFlak.centerX - newFlak.aimLineWidth * 0.994f, newFlak.centerY - newFlak.aimLineHeight/2f);
		
		newFlak.searchlightSprite = flakAtlas.createSprite(newFlak.searchlightSpriteName);
		newFlak.searchlightAR = newFlak.searchlightSprite.getWidth()/newFlak.searchlightSprite.getHeight();
		newFlak.searchlightWidth = 960.00006f;
		newFlak.searchlightHeight = newFlak.searchlightWidth/newFlak.searchlightAR;
		newFlak.searchlightSprite.setAlpha(0);
		newFlak.searchlightSprite.setSize(newFlak.searchlightWidth, newFlak.searchlightHeight);
		// The searchlight pivots on its right edge, which is placed on the gun centre.
		newFlak.searchlightSprite.setOrigin(newFlak.searchlightWidth, newFlak.searchlightHeight/2f);
		newFlak.searchlightSprite.setPosition(newFlak.centerX - newFlak.searchlightWidth, newFlak.centerY - newFlak.searchlightHeight/2f);
		// Night swaps the arc and button to night colours, blackens both aim lines and shows the
		// searchlight at half alpha.
		if(environment.night) {
			newFlak.aimArc.setColor(Flak.nightColor);
			newFlak.fireButton.setColor(Flak.fireButtonNightColor);
			newFlak.setAimLineSprite.setColor(0f, 0f, 0f, 1f);
			newFlak.aimLineSprite.setColor(0f, 0f, 0f, 1f);
			newFlak.searchlightSprite.setAlpha(0.5f);
			newFlak.whichColor = Flak.nightColor;
		}
		flaks.add(newFlak);
		
		return newFlak;
	}
	
	/**
	 * Builds a plane of the given type and direction, then searches for a spawn height at least 40
	 * units from every existing plane's sprite y. After 40 failed tries it returns null and adds
	 * nothing. Otherwise it adds the plane just off-screen on its entry side and updates the
	 * target, crew and condition tallies.
	 */
	public AirTarget addAirTarget(int airTargetType, int fliesWhere, float bombReleasePosition) {
		
		AirTarget newAirTarget = new AirTarget(airTargetType, fliesWhere, bombReleasePosition);
		newAirTarget.sprite = planeAtlas.createSprite(newAirTarget.spriteName);
		newAirTarget.sprite.setSize(newAirTarget.dimensions[0] * AirTarget.basePlaneSize, newAirTarget.dimensions[1] * AirTarget.basePlaneSize);
		
		newAirTarget.rectangle.width = newAirTarget.sprite.getWidth();
		newAirTarget.rectangle.height = newAirTarget.sprite.getHeight();
		
		//To reduce unnecessary collisions, check for collisions within a narrower box
		newAirTarget.collisionRectangle.width = 512f/24f * newAirTarget.dimensions[0];
		// 512/24 units per dimension unit: a plane with dimensions 3 by 1 gets a 64 by 21.3 box,
		// used only for plane-to-plane collisions.
		newAirTarget.collisionRectangle.height = 512f/24f * newAirTarget.dimensions[1];
		
		newAirTarget.sprite.setOrigin(newAirTarget.relativeCenterX * newAirTarget.sprite.getWidth(), newAirTarget.relativeCenterY * newAirTarget.sprite.getHeight());
		
		//Pick a random height that keeps clear of the existing airtargets; give up after 40 tries
		float bestHeight = 0f;
		// bestHeight and bestHeightClearance record the nearest-to-free height seen during the
		// search; the placement below uses the last height drawn.
		float bestHeightClearance = 0f;
		float newAirTargetHeight;
		boolean uniqueHeight = true;
		int numTries = 0;
		
		do {
			numTries++;
			newAirTargetHeight = MathUtils.random(newAirTarget.minHeight, newAirTarget.maxHeight);
			// The break comes before uniqueHeight is reset, so on the 41st pass it is still false
			// from the 40th failed try and the method returns null.
			if(numTries>40) break;
			uniqueHeight = true;
			for(AirTarget oneTarget: airTargets) {
				// 0.5 * 80 gives a 40-unit minimum vertical gap between sprite bottoms.
				if(Math.abs(oneTarget.spriteY - newAirTargetHeight) < 0.5f * 80f) {
					uniqueHeight = false;
					if(Math.abs(oneTarget.spriteY - newAirTargetHeight) > bestHeightClearance
							&& newAirTargetHeight != bestHeight) {
						bestHeight = newAirTargetHeight;
						bestHeightClearance = Math.abs(oneTarget.spriteY - newAirTargetHeight);
					}
				}
			}
		
		} while (!uniqueHeight);
		
		if(!uniqueHeight) {
			newAirTarget = null;
		} else {
			// Planes entering from the left start one sprite width off the left edge, while
			// FLIES_LEFT planes start at the right edge.
			newAirTarget.sprite.setPosition(0f - newAirTarget.sprite.getWidth(), newAirTargetHeight);
			if(newAirTarget.fliesWhere == AirTarget.FLIES_LEFT) {
				newAirTarget.sprite.setPosition(ADCgame.gameW, newAirTargetHeight);
			}
			newAirTarget.bailOutIconSprite = planeAtlas.createSprite(AirTarget.bailOutIconSpriteName);
			newAirTarget.bailOutIconSprite.setSize(48f, 48f);
			newAirTarget.bailOutIconSprite.setAlpha(0);
			newAirTarget.deathIconSprite = planeAtlas.createSprite(AirTarget.deathIconSpriteName);
			newAirTarget.deathIconSprite.setSize(48f, 48f);
			newAirTarget.deathIconSprite.setAlpha(0);
			airTargets.add(newAirTarget);
			// Only counted when the plane is actually placed, so a null return leaves every tally
			// unchanged.
			conditionTotal += newAirTarget.initialcondition;
			totalTargets++;
			airCrewTally += newAirTarget.crew;
		}
		
		return newAirTarget;
	}
	
	/**
	 * Spawns a random plane type. The direction is fixed when the saved state's fliesOnly names
	 * one, otherwise it is a random integer between the two direction constants inclusive. The
	 * bomb release point is a random fraction of the screen width. A null result from a crowded
	 * sky is ignored, so that spawn is skipped.
	 */
	public void addRandomAirTarget() {
		if(ADCgame.currentLevelState.fliesOnly == AirTarget.FLIES_LEFT) {
			addAirTarget(AirTarget.RANDOM, AirTarget.FLIES_LEFT, (float)Math.random());
		} else if(ADCgame.currentLevelState.fliesOnly == AirTarget.FLIES_RIGHT) {
			addAirTarget(AirTarget.RANDOM, AirTarget.FLIES_RIGHT, (float)Math.random());
		} else {
			addAirTarget(AirTarget.RANDOM, MathUtils.random(AirTarget.FLIES_RIGHT, AirTarget.FLIES_LEFT), (float)Math.random());
		}
	}
	
	/**
	 * Creates an explosion with a centred glow sprite, an animation and a sound. Ground explosions
	 * are always created with a blastRadius of -1, which processExplosions skips, so they deal no
	 * damage. Only air bursts from shells hurt planes.
	 */
	public void addExplosion(float x, float y, float blastRadius, int blastPower, boolean isGroundExplosion) {
		
		Explosion newExplosion = new Explosion(x, y, blastRadius, blastPower, isGroundExplosion);
		
		newExplosion.glowSprite = environmentAtlas.createSprite("glow");
		newExplosion.glowSprite.setSize(newExplosion.glowRadius * ADCgame.gameH, newExplosion.glowRadius * ADCgame.gameH);
		newExplosion.glowSprite.setPosition(x - newExplosion.glowRadius * ADCgame.gameH/2f, y - newExplosion.glowRadius * ADCgame.gameH/2f);
		if(newExplosion.groundExplosion) {
			// Ground explosions step a frame every 1/3 second and play twice as loud as air
			// bursts, which step every 1/15 second and use the flame atlas at night.
			newExplosion.animation = new Animation(1/3f, groundExplosionAtlas.getRegions());
			if(ADCgame.soundOn) {
				groundExplosion.play(sfxVolume * 2f);
			}
		} else {
			if(environment.night) {
				newExplosion.animation = new Animation(1/15f, damageFlameAtlas.getRegions());
			} else {
				newExplosion.animation = new Animation(1/15f, explosionAtlas.getRegions());
			}
			if(ADCgame.soundOn) {
				explodeSound.play(sfxVolume);
			}
		}
		explosions.add(newExplosion);
	}
	
	/**
	 * Takes the puff's centre but stores its lower-left corner, by subtracting spriteRadius. FIRE1
	 * uses the flame animation and every other type the smoke animation.
	 */
	public SmokeDamage addSmokeDamage(float x, float y, int smokeType, float scale) {
		
		SmokeDamage newSmokeDamage = new SmokeDamage(x-SmokeDamage.spriteRadius, y-SmokeDamage.spriteRadius, smokeType, scale);
		if(smokeType == SmokeDamage.FIRE1) {
			newSmokeDamage.animation = new Animation(1/15f, damageFlameAtlas.getRegions());
		} else {
			newSmokeDamage.animation = new Animation(1/15f, damageSmokeAtlas.getRegions());
		}
		smokeDamage.add(newSmokeDamage);
		return newSmokeDamage;
	}
	
	/**
	 * Applies each new air burst to every plane once, then marks it processed so later frames skip
	 * it. Damage is a centre term plus a centreline term, and a burst dealing over 80% of a
	 * plane's initial condition starts its internal explosion.
	 */
	public void processExplosions() {
		iterExplosions = explosions.iterator();
		while(iterExplosions.hasNext()) {
			Explosion oneExplosion = iterExplosions.next();
			if(!oneExplosion.processed) {
				if(oneExplosion.blastRadius > 0) {
				Iterator<AirTarget> iterProximity = airTargets.iterator();
				while(iterProximity.hasNext()) {
					AirTarget oneProximityTarget = iterProximity.next();
					float directHitFactor = 1f;
					// Distance between burst and plane centres. It is clamped to 0.1 when zero, so
					// both terms below stay defined.
					float centerDistance = (float) Math.sqrt(Math.pow(oneExplosion.centerX - oneProximityTarget.centerX, 2) + Math.pow(oneExplosion.centerY - oneProximityTarget.centerY, 2));
					if(centerDistance <=0f) centerDistance = 0.1f;
					// The centre term falls off with the square of distance over the blast reach:
					// at half the reach it is (1 - 0.5)^2 = 0.25, so a blastPower of 100 gives 25.
					float centerDamageMultiplier = (float) Math.pow(Math.max(0f, 1f - (centerDistance/(oneExplosion.blastRadius * ADCgame.gameH))), 2);
					float centerlineDistance;
					
					if(oneProximityTarget.fliesWhere == AirTarget.FLIES_RIGHT) {
						// The centreline is the plane's length as a horizontal segment through its
						// centre. A burst directly above or below that span counts as a direct hit
						// and doubles the centreline term.
						centerlineDistance = Intersector.distanceSegmentPoint(
								oneProximityTarget.centerX - oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize * oneProximityTarget.relativeCenterX,
								oneProximityTarget.centerY,
								oneProximityTarget.centerX - oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize * oneProximityTarget.relativeCenterX + oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize,
								oneProximityTarget.centerY,
								oneExplosion.centerX, oneExplosion.centerY);
						if(oneExplosion.centerX >= oneProximityTarget.centerX - oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize * oneProximityTarget.relativeCenterX
								&& oneExplosion.centerX <= oneProximityTarget.centerX - oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize * oneProximityTarget.relativeCenterX + oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize) {
							directHitFactor = 2f;
						}
					}
					else {
						// Planes flying left are mirrored, so the segment starts at 1 -
						// relativeCenterX of the length behind the centre instead of
						// relativeCenterX.
						centerlineDistance = Intersector.distanceSegmentPoint(
								oneProximityTarget.centerX - oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize * (1f - oneProximityTarget.relativeCenterX),
								oneProximityTarget.centerY,
								oneProximityTarget.centerX - oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize * (1f - oneProximityTarget.relativeCenterX) + oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize,
								oneProximityTarget.centerY,
								oneExplosion.centerX, oneExplosion.centerY);
						if(oneExplosion.centerX >= oneProximityTarget.centerX - oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize * (1f - oneProximityTarget.relativeCenterX)
								&& oneExplosion.centerX <= oneProximityTarget.centerX - oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize * (1f - oneProximityTarget.relativeCenterX) + oneProximityTarget.dimensions[0] * AirTarget.basePlaneSize) {
							directHitFactor = 2f;
						}
					}
					if(centerlineDistance <= 0f) centerlineDistance = 0.1f;
					
					// The centreline term falls as one over distance in units, floored at 1/15 of
					// the blast reach. With a 150-unit reach the floor is 10, so a burst 5 units
					// away gives 1/10, and power 100 gives 100 * 0.1 / 2 * 2 = 10 on a direct hit.
					float centerlineDamageMultiplier = 1f/(Math.max(oneExplosion.blastRadius * ADCgame.gameH/15f, centerlineDistance));
					
					int centerlineBlastPower = (int)(oneExplosion.blastPower * centerlineDamageMultiplier/2f * directHitFactor);
					int centerBlastPower = (int)(oneExplosion.blastPower * centerDamageMultiplier);
					
					int blastPower = centerlineBlastPower + centerBlastPower;
					
					if(blastPower>0) {
						// damageDealt only counts condition the plane still had, so overkill is
						// not counted and nothing is added once condition is negative.
						if(oneProximityTarget.condition > 0) damageDealt += Math.min(blastPower, oneProximityTarget.condition);
						oneProximityTarget.condition -= blastPower;
						// A plane counts as shot down only once condition goes below zero, and
						// only the first time, so later blasts do not count it again.
						if(oneProximityTarget.condition < 0 && !oneProximityTarget.isShotDown) {
							oneProximityTarget.isShotDown = true;
							targetsShotDown++;
						}
					}
					// Checked even when blastPower is 0, in which case the ratio is 0 and nothing
					// happens.
					if((float)blastPower/oneProximityTarget.initialcondition > 0.8) {	
						oneProximityTarget.internalExplosion = true;
						oneProximityTarget.explosionRotation = MathUtils.random(0, 360);
						oneProximityTarget.explosionRotation2 = MathUtils.random(0, 360);
						oneProximityTarget.explosionAnimation = new Animation(2f/70f, internalExplosionAtlas.getRegions());
				    }
				}
				oneExplosion.processed = true;
				}
			}
		}
	}
	
	/**
	 * The background strip covers the full width, and the elapsed strip is widened each frame by
	 * render.
	 */
	public void drawTimer() {
		timerTotal.draw(game.batch);
		timerElapsed.draw(game.batch);
	}
	
	/**
	 * Only makes the group visible; render hides it again at the start of every frame, so it shows
	 * only on frames that call this.
	 */
	public void drawPauseMenu() {
		pauseMenuGroup.setVisible(true);
	}
	
	public void drawTapToStart() {
		tapToStartGroup.setVisible(true);
	}
	
	/**
	 * Ignored while the fade is running. render calls it every frame once the level is over, so
	 * the level ends on the first call after the fade reaches black. It records the completion,
	 * saves preferences, disposes this screen, which snapshots the state, and opens the campaign
	 * screen.
	 */
	public void finishLevel() {
		if(inTransition) {
			//do nothing
		} else {
			ADCgame.totalLevelsCompleted++;
			ADCgame.savePreferences();
			dispose();
			game.setScreen(new GameCampaign(game, false));
		}
	}
	
	/**
	 * Runs once, the first frame after the level clock passes levelDuration, with the final
	 * shot-down and reload-click counts.
	 */
	public void achieveAchievements() {
		if(!achievedAchievements) {
			achievedAchievements = true;
			if(totalTargets == targetsShotDown) {
			}
			if(reloadClicks > 100) {
			}
		}
	}

	/**
	 * One frame: drive the asset loader until everything is in, then, while unpaused, update every
	 * object, apply blasts, remove flagged objects and draw the world with the shared batch before
	 * drawing the stage on top. Drawing and blast handling also run while paused, so the frozen
	 * scene stays visible under the menus.
	 */
	@Override
	public void render(float _delta) {
		
		//conclude whether pause screen should be visible or not
		pauseMenuGroup.setVisible(false);
		// Both overlays are hidden here and re-shown below only while paused, so leaving pause
		// hides them on the next frame with no extra bookkeeping.
		tapToStartGroup.setVisible(false);
		
		lastDelta = _delta;
				
		game.batch.begin();
		
		// Background fill color
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        // The clear happens after batch.begin, but nothing has been drawn yet, so the whole frame
        // starts from black.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
    	game.batch.setProjectionMatrix(camera.combined);
    	
		// Start the asset update
        if (allLoaded == false) {
        	// Each update() call loads a slice and returns true once everything is loaded.
        	// getAssets then runs in the same frame, and the loaded branch below draws the level
        	// right away.
        	if(assetManager.update()) {
        		getAssets();
        	} else {
        		loadProgress = assetManager.getProgress();
        		game.font.getData().setScale(0.5f);
        		game.batch.draw(ADCgame.loadingScreen, 0, 0);
        		game.font.draw(game.batch, "Loading: " + (int)(loadProgress*100f)+ "%", 80, 80);
        	}
        }
        
		if(allLoaded) {
			// While paused, the label reads PAUSED at full alpha. The pause menu is shown only
			// once play has run in this session, otherwise the tap-to-start overlay; the music is
			// paused.
			if(ADCgame.paused) {
				menuLabel.setText("PAUSED");
				menuLabel.setColor(1f, 0f, 0f, 1f);
				if(sessionTimeElapsed > 0) {
					drawPauseMenu();
				} else {
					drawTapToStart();
				}
				if(music.isPlaying()) music.pause();
			} else {
				menuLabel.setColor(1f, 0f, 0f, 0.7f);
				menuLabel.setText("MENU");
			}
			// Every simulation step sits inside this block, so while paused objects keep their
			// state and only drawing continues.
			if(!ADCgame.paused) {
			
			// The fade moves by blackFadeStep times the frame time: at 1/60 s per frame alpha
			// changes by about 0.0083, taking 120 frames from 1 to 0. Clamping lands exactly on 0
			// or 1, the only targets used, so the equality test ends the fade.
			if(blackFadeAlpha != blackFadeTargetAlpha) {
				inTransition = true;
				blackFade.setVisible(true);
				if(blackFadeAlpha > blackFadeTargetAlpha) {
					blackFadeAlpha = Math.max(0f, blackFadeAlpha - blackFadeStep * _delta);
				} else {
					blackFadeAlpha = Math.min(1f, blackFadeAlpha + blackFadeStep * _delta);
				}
				blackFade.setColor(1f, 1f, 1f, blackFadeAlpha);
				// Music volume is the inverse of the fade, fading in from silence and out to
				// silence with the screen.
				music.setVolume(1f - blackFadeAlpha);
			} else {
				if(blackFadeAlpha == 0) {
					// The fade image is hidden only when fully clear; after fading to black it
					// stays visible.
					blackFade.setVisible(false);
				}
				inTransition = false;
			}
			
			tickTock++;
			// The grain region is moved to a random offset up to 200 units every third frame
			// rather than every frame.
			if(ADCgame.filmGrainOn && tickTock >= 3) {
				noiseSprite.setRegion(MathUtils.random(0,200), MathUtils.random(0,200), 426, 426);
				tickTock = 0;
			}
			if(!inTransition) {
				// The level clock and timer bar are frozen during fades. The bar fraction is
				// capped at 1, so it stops at full width when time runs out.
				totalTimeElapsed += _delta;
				timerElapsed.setSize(Math.min(1, totalTimeElapsed/levelDuration)*timerTotal.getWidth(), timerTotal.getHeight());
			}
			sessionTimeElapsed += _delta;
			
			//song...
			if(ADCgame.musicOn && !music.isPlaying()) {
				// Restarts music that was paused by the pause branch, or that stopped, while music
				// is enabled.
				music.play();
			}
			
			secondCounter += _delta;
			
			fps++;
			
			if(secondCounter >= 1f) {
				secondCounter = 0f;
				showfps = fps;
				fps = 0;
				// Heap sizes in MiB: bytes divided by 1024 * 1024.
				javaHeap = Gdx.app.getJavaHeap()/(1024L * 1024L);
				nativeHeap = Gdx.app.getNativeHeap()/(1024L * 1024L);
			}
			
			// The spawn counter is frozen during fades like the level clock.
			if(!inTransition) targetFrequencyCounter += _delta;

			if(totalTimeElapsed < levelDuration) {
			
			// Spawns only while time remains. A crowded sky can make addRandomAirTarget place
			// nothing, but the counter still resets.
			if(targetFrequencyCounter > targetFrequency) {
				addRandomAirTarget();
				targetFrequencyCounter = 0;
			}
			} else {
				//"Win condition"
				achieveAchievements();
				// The level ends only after time is up and every plane has been removed.
				if(airTargets.size == 0) {
					// finishLevel does nothing while inTransition is set. The level therefore ends
					// on a later frame, once the fade to black has reached full alpha, and the rest
					// of that frame is skipped, since the screen is disposed by then.
					blackFadeTargetAlpha = 1;
					// Sets inTransition before calling finishLevel, so the first frame of the
					// closing fade does not end the level at once.
					if(blackFadeAlpha != blackFadeTargetAlpha) {
						inTransition = true;
					}
					finishLevel();
					if(!inTransition) {
						// The batch is ended before returning so begin and end stay paired for the
						// frame that ends the level.
						game.batch.end();
						return;
					}
				}
			}
			
			numSprites = 0;
			
			// Keyboard aiming moves the target angle one degree per frame: the arrow keys for the
			// first gun and A and D for the second.
			if(flaks.size >0 && flaks.get(0) != null) {
				if(Gdx.input.isKeyPressed(Keys.LEFT)) {
					flaks.get(0).setAngle -= 1f;
				}
				if(Gdx.input.isKeyPressed(Keys.RIGHT)) {
					flaks.get(0).setAngle += 1f;
				}
			}
			if(flaks.size >1 && flaks.get(1) != null) {
				if(Gdx.input.isKeyPressed(Keys.A)) {
					flaks.get(1).setAngle -= 1f;
				}
				if(Gdx.input.isKeyPressed(Keys.D)) {
					flaks.get(1).setAngle += 1f;
				}
			}	
			
			// Planes get a proximity box 40 units larger than the sprite on every side, used to
			// find shells worth measuring.
			float rectanglePadding = 40f;
			iterAirTargets = airTargets.iterator();
			while(iterAirTargets.hasNext()) {
				boolean removeAirTarget = false;
		    	AirTarget airTarget = iterAirTargets.next();
				numSprites++;
				float iconBumpUp = 0f; float deathIconBump = 0f; float planeLoseY = 0f;
				float condition =  (float)airTarget.condition / airTarget.initialcondition;
				if(condition < 0f) {
					// A plane below zero condition falls. Its scale is min(1, 0.3 + min(minHeight,
					// centerY)/minHeight): 1 above minHeight, 0.8 at half of it and 0.3 at the
					// bottom. Scale slows its turn and fall, and also shrinks it as drawn.
					airTarget.scale = Math.min(1f, 0.3f + (Math.min(airTarget.minHeight, airTarget.centerY) / airTarget.minHeight));
					if(airTarget.fliesWhere == AirTarget.FLIES_LEFT) {
					// Falling planes tilt by 5 degrees per second times scale, in opposite
					// directions for each heading because left-flying sprites are mirrored.
					airTarget.currentAngle = airTarget.currentAngle + lastDelta * 5f * airTarget.scale;
					} else {
						airTarget.currentAngle = airTarget.currentAngle - lastDelta * 5f * airTarget.scale;
					}
					
					planeLoseY = airTarget.crashLoseY * lastDelta * airTarget.scale;
					// Once a falling plane is below minHeight it is marked out of depth: shells no
					// longer measure against it and it takes no collision damage.
					if(airTarget.centerY < airTarget.minHeight) {
						airTarget.outOfDepth = true;
					}
				}
				
				// Velocity comes from the heading angle and speed, both scaled by the plane's
				// scale; the crash drop is subtracted from the vertical part.
				float planeAddX = MathUtils.cosDeg(airTarget.currentAngle) * airTarget.currentSpeed * lastDelta * airTarget.scale;
				float planeAddY = MathUtils.sinDeg(airTarget.currentAngle) * airTarget.currentSpeed * lastDelta * airTarget.scale - planeLoseY;
		    	
			    float newSpriteX = airTarget.sprite.getX() + planeAddX;
			    float newSpriteY = airTarget.sprite.getY() + planeAddY;
			    airTarget.sprite.setPosition(newSpriteX, newSpriteY);
			    airTarget.spriteX = newSpriteX;
			    airTarget.spriteY = newSpriteY;
			    // Reaching the ground line flags the plane for removal and creates a harmless
			    // ground explosion 2.5% of the screen height above the ground. It uses centerX
			    // from before this frame's move, since that is recomputed below.
			    if(newSpriteY <= environment.groundLevel * ADCgame.gameH) {
			    	removeAirTarget = true;
			    	addExplosion(airTarget.centerX, ADCgame.gameH * (environment.groundLevel + 0.025f),
						-1f, (int)(120f * airTarget.dimensions[0]), true);
			    }
			    // The centre follows the sprite using the relative centre point, the same point
			    // used as the sprite's rotation origin.
			    airTarget.centerX = airTarget.sprite.getWidth()*airTarget.relativeCenterX + newSpriteX;
				airTarget.centerY = airTarget.sprite.getHeight()*airTarget.relativeCenterY + newSpriteY;
			    
		    	airTarget.rectangle.x = airTarget.sprite.getX() - rectanglePadding;
		    	airTarget.rectangle.y = airTarget.sprite.getY() - rectanglePadding;

				airTarget.rectangle.width = airTarget.sprite.getWidth() + 2f*rectanglePadding;
		    	airTarget.rectangle.height = airTarget.sprite.getHeight() + 2f*rectanglePadding;

				// The collision box is centred horizontally and offset vertically by height/2.5,
				// so it extends 40% of its height below the centre and 60% above.
				airTarget.collisionRectangle.x = airTarget.centerX - airTarget.collisionRectangle.width/2f;
				airTarget.collisionRectangle.y = airTarget.centerY - airTarget.collisionRectangle.height/2.5f;
				//generate smoke
				
				if(condition < AirTarget.smokeTreshold) {
					// Below the smoke threshold a counter runs, and a puff is emitted each time it
					// passes 1/SMOKES_PER_SECOND. Below the flame threshold puffs become fire.
					airTarget.smokeCounter += lastDelta;
					int smokeType = SmokeDamage.SMOKE1;
					if(condition < AirTarget.flameTreshold) {
						smokeType = SmokeDamage.FIRE1;
					}
					if(airTarget.smokeCounter > 1/AirTarget.SMOKES_PER_SECOND) {
						// The same random offset, within half the smoke thickness either way, is
						// applied to x and y, so puffs scatter along a diagonal through the
						// centre.
						float smokeDisplacement = (float)Math.random() * airTarget.smokeThickness * airTarget.scale 
								- airTarget.smokeThickness*airTarget.scale/2f;
						float scale = MathUtils.random(0.6f, 1.5f) * airTarget.scale;
						if(smokeType == SmokeDamage.SMOKE1) {
							// Smoke scale is 1.2 minus the condition fraction: half condition
							// gives 0.7 and a condition of -0.2 gives 1.4, so smoke thickens as
							// damage grows.
							scale = 1f - condition + 1f - 0.8f;
							smokeDisplacement *= airTarget.scale * scale;
						}
						addSmokeDamage(airTarget.centerX + smokeDisplacement, airTarget.centerY + smokeDisplacement, smokeType, scale);
						airTarget.smokeCounter = 0f;
					}
				}
				
				if(airTarget.internalExplosion) {
					airTarget.internalExplosionAge += lastDelta;
					if(airTarget.internalExplosionAge > airTarget.internalExplosionDuration) {
						airTarget.internalExplosion = false;
						airTarget.internalExplosionAge = 0f;
					}
				}
				
				// Crossing the bail-out threshold counts the crew once as bailed out.
				if(!airTarget.bailOutIcon && (float)airTarget.condition/airTarget.initialcondition < AirTarget.bailoutTreshold) {
					airTarget.bailOutIcon = true;
					bailOutTally += airTarget.crew;
				}
				
				// Crossing the death threshold counts the crew as dead and ends the bail-out icon
				// early. If the crew had already been counted as bailed out, they are moved from
				// that tally, so each crew is counted once.
				if(!airTarget.deathIcon && (float)airTarget.condition/airTarget.initialcondition < airTarget.deathTreshold) {
					airTarget.deathIcon = true;
					airTarget.bailOutIconAge = AirTarget.bailOutIconDuration;
					if(airTarget.bailOutIcon) {
						bailOutTally -= airTarget.crew;
					}
					deathTally += airTarget.crew;
				}
				
				if(airTarget.bailOutIcon) {
					// The bail-out icon's age stops at its duration, and appearance runs from 0 to
					// 1 across it. During the first fade fraction the icon fades in and rises from
					// below into place; during the last it fades out. With a fade fraction of 0.2,
					// at 0.1 the alpha is 0.5.
					if(airTarget.bailOutIconAge < AirTarget.bailOutIconDuration) airTarget.bailOutIconAge += lastDelta;
					float appearance = airTarget.bailOutIconAge/AirTarget.bailOutIconDuration;
					float alpha = 0;
					iconBumpUp = 0;
					if(appearance < AirTarget.bailOutIconFade) {
						alpha = appearance/AirTarget.bailOutIconFade;
						airTarget.bailOutIconSprite.setAlpha(Math.min(1f, alpha));
						iconBumpUp = (alpha - 1f)/2f * AirTarget.bailOutIconHeight * ADCgame.gameH;
					} else if(appearance > 1f - AirTarget.bailOutIconFade) {
						alpha = (1f - appearance)/AirTarget.bailOutIconFade;
						airTarget.bailOutIconSprite.setAlpha(Math.max(0f, alpha));
					} else {
						airTarget.bailOutIconSprite.setAlpha(1f);
					}
				}
				// Icons sit above the sprite's middle. They are clamped to x 1204 or to 0
				// depending on the sign of the speed, so an icon for a plane leaving the screen
				// stays visible.
				if(airTarget.currentSpeed > 0) {
					airTarget.bailOutIconSprite.setPosition(Math.min(airTarget.spriteX + airTarget.sprite.getWidth()/2f - 24f, 1204f), airTarget.spriteY + airTarget.sprite.getHeight() + iconBumpUp);
				} else {
					airTarget.bailOutIconSprite.setPosition(Math.max(airTarget.spriteX + airTarget.sprite.getWidth()/2f - 24f, 0), airTarget.spriteY + airTarget.sprite.getHeight() + iconBumpUp);
					
				}
				
				if(airTarget.deathIcon) {
					// Unlike the bail-out age, the death icon age keeps growing after its
					// duration; the alpha is clamped at 0, and drawAirTargetIcons stops drawing
					// it.
					airTarget.deathIconAge += lastDelta;
					float appearance = airTarget.deathIconAge/AirTarget.deathIconDuration;
					float alpha = 0;
					deathIconBump = 0;
					if(appearance < AirTarget.deathIconFade) {
						alpha = appearance/AirTarget.deathIconFade;
						airTarget.deathIconSprite.setAlpha(alpha);
						deathIconBump = (alpha - 1f)/2f * AirTarget.deathIconHeight * ADCgame.gameH;
					} else if(appearance > 1f - AirTarget.deathIconFade) {
						alpha = (1f - appearance)/AirTarget.deathIconFade;
						airTarget.deathIconSprite.setAlpha(Math.max(0f, alpha));
					} else {
						airTarget.deathIconSprite.setAlpha(1f);
					}
				}
				if(airTarget.currentSpeed > 0) {
					airTarget.deathIconSprite.setPosition(Math.min(airTarget.spriteX + airTarget.sprite.getWidth()/2f - 24f, 1204f), airTarget.spriteY + airTarget.sprite.getHeight() + deathIconBump);
				} else {
					airTarget.deathIconSprite.setPosition(Math.max(airTarget.spriteX + airTarget.sprite.getWidth()/2f - 24f, 0), airTarget.spriteY + airTarget.sprite.getHeight() + deathIconBump);

				}
				
				targetHit = false;
				iterShells = shells.iterator();
				// For each shell whose box overlaps this plane's padded box, the nearest distance
				// to the plane centre and to its centreline within blast radius is kept for this
				// frame. The shell loop below uses these values to decide when to detonate.
				if(!airTarget.outOfDepth) {
				while(iterShells.hasNext()) {
					Shell shell = iterShells.next();
					
					//Record how close each shell comes to this airtarget and its centerline
					if(airTarget.rectangle.overlaps(shell.rectangle)) {
						float shellX = shell.rectangle.x + shell.rectangle.width / 2f;
						float shellY = shell.rectangle.y + shell.rectangle.height / 2f;
						float distance = (float) Math.sqrt((Math.pow(shellX - airTarget.centerX, 2)) + (Math.pow(shellY - airTarget.centerY, 2)));
						if(distance <= 0f) distance = 0.1f;
						float centerlineDistance = Intersector.distanceSegmentPoint(
								airTarget.centerX - airTarget.dimensions[0] * AirTarget.basePlaneSize * airTarget.relativeCenterX,
								airTarget.centerY,
								airTarget.centerX + airTarget.dimensions[0] * AirTarget.basePlaneSize * (1f - airTarget.relativeCenterX),
								airTarget.centerY,
								shellX, shellY);
						
						if(distance < shell.blastRadius * ADCgame.gameH) {
							if(distance < shell.closestProximityThisFrame) {
								shell.closestProximityThisFrame = distance;
							}
							if(centerlineDistance < shell.centerlineProximityThisFrame) {
								shell.centerlineProximityThisFrame = centerlineDistance;
							}
						}
					}
				}
				}
	    		//Remove the target (if it is in a state where it has exited the screen
	    		//to the left or right)
				if(airTarget.fliesWhere == AirTarget.FLIES_LEFT && airTarget.sprite.getX() < 0f - airTarget.sprite.getWidth() - screenMargin * 2 
					|| airTarget.fliesWhere == AirTarget.FLIES_RIGHT && airTarget.sprite.getX() > screenMargin * 2 + ADCgame.gameW 
					|| airTarget.sprite.getY() < 0f
					|| removeAirTarget) {
					// A plane is only flagged for removal once neither icon is mid-animation: each
					// icon age must be 0 (never shown) or past its duration, so icons finish
					// fading even after the plane leaves.
					if(((airTarget.bailOutIconAge > 0 && airTarget.bailOutIconAge >= AirTarget.bailOutIconDuration)
							|| airTarget.bailOutIconAge == 0)
							&& ((airTarget.deathIconAge > 0 && airTarget.deathIconAge >= AirTarget.deathIconDuration)
							|| airTarget.deathIconAge == 0)) {
						airTarget.remove = true;
					}
					// Planes that leave or land with condition still at or above zero count their
					// crew as having got through.
					if(airTarget.condition >= 0) gotThroughTally += airTarget.crew;
				}
				
				// An intact plane with bombs left drops them once past its release point, a
				// fraction of the screen width measured in its direction of flight. A release
				// position of 0.4 means 40% of the width.
				if(airTarget.condition >= 0 
						&& airTarget.bombsDropped < airTarget.bombsTotal
						&& (airTarget.fliesWhere == AirTarget.FLIES_LEFT && airTarget.centerX < airTarget.bombReleasePosition * ADCgame.gameW
						|| airTarget.fliesWhere == AirTarget.FLIES_RIGHT && airTarget.centerX > airTarget.bombReleasePosition * ADCgame.gameW)) {
					// The release timer counts down, and each drop resets it to the small-bomb or
					// large-bomb interval.
					airTarget.bombReleaseTimer -= lastDelta;
					if(airTarget.bombReleaseTimer <= 0f) {
						airTarget.bombsDropped++;
						dropBombFrom(airTarget);
						if(airTarget.bombType == Bomb.BOMB_SMALL) {
							airTarget.bombReleaseTimer = AirTarget.smallBombTimer;
						} else {
							airTarget.bombReleaseTimer = AirTarget.largeBombTimer;
						}
					}
				}
			}
			
			//collision detection between air targets
	    	for(int i=0; i<airTargets.size - 1; i++) {
	    		for(int j=i+1; j<airTargets.size; j++) {
	    		AirTarget airTarget = airTargets.get(i);
	    		AirTarget otherAirTarget = airTargets.get(j);
	    		if(airTarget.collisionRectangle.overlaps(otherAirTarget.collisionRectangle)) {
	    			if(!airTarget.hasCollided && !airTarget.outOfDepth) {
	    				airTarget.hasCollided = true;
	    				// Subtracting initialcondition + 1 drives condition negative as long as it
	    				// was at most the initial value: 60 of an initial 100 becomes -41, so the
	    				// plane falls.
	    				airTarget.condition -= airTarget.initialcondition + 1;
	    				airTarget.internalExplosion = true;
						airTarget.explosionRotation = MathUtils.random(0, 360);
						airTarget.explosionRotation2 = MathUtils.random(0, 360);
						airTarget.explosionAnimation = new Animation(2f/70f, internalExplosionAtlas.getRegions());
	    			}
	    			if(!otherAirTarget.hasCollided && !otherAirTarget.outOfDepth) {
	    				otherAirTarget.hasCollided = true;
	    				otherAirTarget.condition -= otherAirTarget.initialcondition + 1;
	    				otherAirTarget.internalExplosion = true;
						otherAirTarget.explosionRotation = MathUtils.random(0, 360);
						otherAirTarget.explosionRotation2 = MathUtils.random(0, 360);
						otherAirTarget.explosionAnimation = new Animation(2f/70f, internalExplosionAtlas.getRegions());
	    			}
	    		
	    		}
	    	}
	    	}
	    		//Now iterate over each of the bombs and apply changes
	    		Iterator<Bomb> iterBombs = bombs.iterator();
				while(iterBombs.hasNext()) {
				    Bomb bomb = iterBombs.next();
				numSprites++;
				
				// Fall speed grows by loseYRate per second up to maxLoseY.
				bomb.loseY += Bomb.loseYRate * lastDelta;
				if(bomb.loseY > Bomb.maxLoseY) bomb.loseY = Bomb.maxLoseY;
				// Horizontal speed loses a fraction (1 - drag) of itself per second, an
				// exponential slow-down: with drag 0.5, a speed of 100 and a 0.1 s step it drops
				// to 95. The sign of the speed sets which way the bomb tilts.
				float loseX = bomb.currentSpeed * (1f - Bomb.drag);
				if(bomb.currentSpeed > 0) {
					bomb.currentSpeed -= lastDelta * loseX;
					bomb.currentAngle -= Bomb.rotation * lastDelta;
				} else {
					bomb.currentSpeed -= lastDelta * loseX;
					bomb.currentAngle += Bomb.rotation * lastDelta;
				}
				
				
				bomb.posX += bomb.currentSpeed * lastDelta;
				bomb.posY -= bomb.loseY * lastDelta;
				bomb.sprite.setPosition(bomb.posX, bomb.posY);
				
				// Reaching the ground line flags the bomb and creates a ground explosion with the
				// bomb's blast power, 3.5% of the screen height above the ground; with radius -1
				// it damages no plane.
				if(bomb.posY <= environment.groundLevel * ADCgame.gameH) {
					bomb.remove = true;
					addExplosion(bomb.posX, (environment.groundLevel + 0.035f) * ADCgame.gameH,
					-1f, bomb.blastPower, true);
				
				}
				
	    		//Remove the bomb once it has left the screen
				if(bomb.posY > screenMargin + ADCgame.gameH ||
	    				bomb.posX > screenMargin + ADCgame.gameW ||
	    				bomb.posX < 0 - screenMargin ||
	    				bomb.posY < 0 - screenMargin) {
		    		// Bombs more than the margin outside the game area on any side are also
		    		// flagged.
		    		bomb.remove = true;
	    		}
	    	}
	    	
	    	// Update positions of shells
			Iterator<Shell> iterShells = shells.iterator();
			while(iterShells.hasNext()) {
				Shell shell = iterShells.next();
				numSprites++;
				shellAddX = (MathUtils.cosDeg(shell.initialAngle) * shell.initialSpeed * lastDelta);
				shellAddY = (MathUtils.sinDeg(shell.initialAngle) * shell.initialSpeed * lastDelta);
				// Shells fly straight with no gravity. x decreases by the cosine of the angle, so
				// 0 degrees heads left, 90 straight up and 180 right.
				shell.posX = shell.sprite.getX() - shellAddX;
				shell.posY = shell.sprite.getY() + shellAddY;
				shell.sprite.setPosition(shell.posX, shell.posY);
				shell.rectangle.x = shell.posX;
				// The square hit box sits at the top end of the sprite: posY plus the sprite
				// height minus half its width.
				shell.rectangle.y = shell.posY + shell.sprite.getHeight() - shell.sprite.getWidth()/2f;
				
				// The all-time minima take this frame's values, which the plane loop filled in
				// earlier in the same frame.
				if(shell.closestProximityThisFrame <= shell.closestProximityEver) {
					shell.closestProximityEver = shell.closestProximityThisFrame;
					
				}
				if(shell.centerlineProximityThisFrame <= shell.centerlineProximityEver) {
					shell.centerlineProximityEver = shell.centerlineProximityThisFrame;
					
				}
				//The shell is moving away from the centerline again: detonate
				if(shell.centerlineProximityThisFrame > shell.centerlineProximityEver) {
					// Detonates at the box centre once the centreline distance grows. If a plane
					// had brought the record down to 20, a later frame reading 30, or one with no
					// plane in range where 1e7 stays, triggers the burst.
					float shellX = shell.rectangle.x + shell.rectangle.width / 2f;
					float shellY = shell.rectangle.y + shell.rectangle.height / 2f;
					addExplosion(shellX, shellY, shell.blastRadius, shell.blastPower, false);
					shell.remove = true;
				}
				// The reset comes after the comparisons above and before the next frame's plane
				// loop fills the values again.
				shell.closestProximityThisFrame = 1e7f; //reset to an outlandish value
				shell.centerlineProximityThisFrame = 1e7f; //reset to an outlandish value
				
	    		//Remove the shell once it has left the screen
				if(shell.posY > screenMargin + ADCgame.gameH ||
	    				shell.posX > screenMargin + ADCgame.gameW ||
	    				shell.posX < 0 - screenMargin ||
	    				shell.posY < 0 - screenMargin) {
		    		shell.remove = true;
	    		}
			}
			
			iterExplosions = explosions.iterator();
			while(iterExplosions.hasNext()) {
				Explosion explosion = iterExplosions.next();
				numSprites++;
				// Explosion age advances by the square root of the frame time, not the frame time:
				// at 1/60 s that is about 0.129 per frame, so an explosion with duration 1 is
				// removed after eight frames.
				explosion.age = (float) (explosion.age + Math.sqrt(_delta));
				if(explosion.age > explosion.duration) {
					iterExplosions.remove();
				}
			}
		
			iterSmokeDamage = smokeDamage.iterator();
			while(iterSmokeDamage.hasNext()) {
				SmokeDamage oneSmoke = iterSmokeDamage.next();
				numSprites++;
				// Smoke ages and spins by frame time and is removed once older than its duration.
				oneSmoke.age += _delta;
				
				oneSmoke.rotation += oneSmoke.rotationPerSecond * _delta;
				
				if(oneSmoke.age > oneSmoke.duration) {
					iterSmokeDamage.remove();
				}
			}
			iterClouds = clouds.iterator();
			while(iterClouds.hasNext()) {
				numSprites++;
				Cloud cloud = iterClouds.next();
				
				// Cloud speed is in screen heights per second, and a negative wind moves clouds
				// left.
				cloud.x = cloud.x + cloud.speed * lastDelta * ADCgame.gameH;
				if(environment.windSpeed > 0f) {
					// With wind to the right, clouds go once their left edge passes the right
					// border; otherwise once their right edge passes the left border.
					if(cloud.x > ADCgame.gameW) {
						iterClouds.remove();
					}
				} else {
					if((cloud.x + cloud.sprite.getWidth()) < 0f) {
						iterClouds.remove();
					}
				}
			}

			// A cloud spawns with probability cloudFrequency times frame time per frame, or
			// unconditionally below minClouds, never above maxClouds. A frequency of 0.2 at 60 fps
			// gives about 0.0033 per frame, one cloud every five seconds.
			if((Math.random() < environment.cloudFrequency * _delta
					|| clouds.size < environment.minClouds)
					&& clouds.size < environment.maxClouds) {
				float randomY = MathUtils.random(0.4f, 0.8f) * ADCgame.gameH;
				Cloud newCloud = addCloud(0f, randomY, Cloud.CLOUD_RANDOM, MathUtils.random(1f, 2f), 
				MathUtils.random(0.4f, 1f) * environment.windSpeed);
				// New clouds are moved off the upwind edge after addCloud, which placed them at x
				// 0 only to size the sprite.
				if(environment.windSpeed < 0f) {
					newCloud.x = ADCgame.gameW;
				} else {
					newCloud.x = 0 - newCloud.sprite.getWidth();
				}
			}
			
			//guns
			for(Flak aFlak: flaks) {
				//**** Handle salvos ****//
				if(aFlak.reloadCounter > 0 || aFlak.fireShell || aFlak.salvoCounter > 0) {
					// A gun is blocked while reloading, while a salvo is queued or while one is in
					// progress.
					aFlak.blockFiring = true;
				} else {
					aFlak.blockFiring = false;
				}
				
				// A queued salvo fires a shell each time salvoRateCounter reaches salvoRate. After
				// salvoSize shells the salvo ends, and salvoRateCounter is left at salvoRate so
				// the next salvo's first shell fires without delay.
				if(aFlak.reloadCounter == 0 && aFlak.fireShell) {
					if(aFlak.salvoRateCounter >= aFlak.salvoRate) {
						fireShellFrom(aFlak);
						aFlak.salvoCounter++;
						aFlak.salvoRateCounter = 0f;
					} else {
						aFlak.salvoRateCounter += lastDelta;
					}
					if(aFlak.salvoCounter >= aFlak.salvoSize) {
						aFlak.salvoRateCounter = aFlak.salvoRate;
						aFlak.salvoCounter = 0;
						aFlak.fireShell = false;
						// A tiny positive value is enough to start reloading: the reload step
						// below keeps counting from there.
						aFlak.reloadCounter += lastDelta; //start the reload
					}
				}
				
				// Each empty click set on a gun plays the click sound once, is cleared and counts
				// toward reloadClicks.
				if(aFlak.emptyClick){
					if(ADCgame.soundOn) {
						emptySound.play(sfxVolume*2f);
					}
						aFlak.emptyClick = false;
						
						// **** Handle click achievement **** //
						reloadClicks++;
				}
				// Blocked guns show crossed aim-line regions and an inactive button colour; ready
				// guns get their normal regions and colours back.
				if(aFlak.blockFiring) {
					aFlak.aimLineSprite.setRegion(flakAtlas.findRegion(aFlak.aimLineXSpriteName));
					aFlak.setAimLineSprite.setRegion(flakAtlas.findRegion(aFlak.aimLineXSpriteName));
					if(environment.night) {
						aFlak.fireButton.setColor(Flak.fireButtonInactiveNightColor);
					} else {
						aFlak.fireButton.setColor(Flak.fireButtonInactiveDayColor);
					}
				} else {
					aFlak.aimLineSprite.setRegion(flakAtlas.findRegion(aFlak.aimLineSpriteName));
					aFlak.setAimLineSprite.setRegion(flakAtlas.findRegion(aFlak.aimLineSpriteName));
						aFlak.fireButton.setColor(Flak.dayColor);
						if(environment.night) {
							aFlak.fireButton.setColor(Flak.fireButtonNightColor);
						} else {
							aFlak.fireButton.setColor(Flak.fireButtonDayColor);
							
						}
				}
				
				
				//**** Handle reload ****//
				if(aFlak.reloadCounter > 0) {
					// Reload counts up while positive and drops to 0 once past reloadSpeed, which
					// ends the block on the next frame's check.
					aFlak.reloadCounter += lastDelta;
					if(aFlak.reloadCounter > aFlak.reloadSpeed) aFlak.reloadCounter = 0;
				}
				
				//**** Handle angle setting and aiming of the gun ****//
					if(aFlak.setAngle != aFlak.currentAngle && !aFlak.blockRotation) {
						// The barrel turns toward setAngle at angleSpeed degrees per second
						// without overshooting: a 5-degree gap at 60 degrees per second and 1/60 s
						// moves 1 degree.
						float currentAbsoluteGunAngle = Math.abs(aFlak.setAngle - aFlak.currentAngle);
						if(aFlak.setAngle < aFlak.currentAngle) {
				    		aFlak.currentAngle -= Math.min(currentAbsoluteGunAngle, aFlak.angleSpeed * lastDelta);
				    	} else {
				    		aFlak.currentAngle += Math.min(currentAbsoluteGunAngle, aFlak.angleSpeed * lastDelta);
				    	}
					}
					
				// Compares with last frame's target angle, so every key or touch adjustment adds
				// to the level's aim traversal.
				totalLevelAimTraversal += Math.abs(aFlak.lastSetAngle - aFlak.setAngle);
				aFlak.lastSetAngle = aFlak.setAngle;
			}
		}
		
			// Runs on every loaded frame, paused or not. New air bursts from this frame's shell
			// update damage planes at once, and objects flagged during the update are removed
			// before drawing.
			processExplosions();
			removeObjects();
		
			//Finally draw all the sprites
			drawSky(environment);
			// Painter's order from back to front: sky and moon, far skyline, searchlights, bombs,
			// planes and smoke, ground explosions, ground, shells and air bursts, near skyline,
			// clouds, icons, aim lines, timer, tallies and grain.
			drawCityBack(environment);
			drawSearchlights();
			
			drawBombs();
			
			drawAirTargets();
			
			drawGroundExplosions();
			drawGround(environment);
			drawShells();
			drawCityFront(environment);
			drawClouds();
			
			drawAirTargetIcons();
			
			drawFlaks();
			
			drawTimer();
			
			drawProgress();
			if(ADCgame.filmGrainOn) {
				noiseSprite.draw(game.batch);
			}
		}
		// The stage is drawn after the batch ends, so menus, overlays and gun controls sit above
		// the world. act runs after draw, so actor changes appear on the next frame.
		game.batch.end();
		stage.draw();
		stage.act();
		
	}
	
	/**
	 * Draws the three tallies at 0.66 font scale, each count placed 1.2 icon widths to the right
	 * of its icon, then restores the shared font scale.
	 */
	public void drawProgress() {
		game.font.getData().setScale(0.66f);
		bailOutTallySprite.draw(game.batch);
		game.font.draw(game.batch, String.valueOf(bailOutTally),
    			bailOutTallySprite.getX() + bailOutTallySprite.getWidth() * 1.2f,
    			bailOutTallySprite.getY() + bailOutTallySprite.getHeight()/2f + (game.font.getLineHeight()/2f) * 0.75f);
		deathTallySprite.draw(game.batch);
		game.font.draw(game.batch, String.valueOf(deathTally),
    			deathTallySprite.getX() + deathTallySprite.getWidth() * 1.2f,
    			deathTallySprite.getY() + deathTallySprite.getHeight()/2f + (game.font.getLineHeight()/2f) * 0.75f);
		gotThroughTallySprite.draw(game.batch);
		game.font.draw(game.batch, String.valueOf(gotThroughTally),
    			gotThroughTallySprite.getX() + gotThroughTallySprite.getWidth() * 1.2f,
    			gotThroughTallySprite.getY() + gotThroughTallySprite.getHeight()/2f + (game.font.getLineHeight()/2f) * 0.75f);
		game.font.getData().setScale(1f);
	}
	
	/**
	 * Deletes bombs, shells and planes flagged by render's update loops. Doing it in a separate
	 * pass keeps those loops free of removals while other loops are still reading the same arrays.
	 */
	public void removeObjects() {
		Iterator<Bomb> iterBombs = bombs.iterator();
		while(iterBombs.hasNext()) {
			Bomb bomb = iterBombs.next();
	    	if(bomb.remove) {
				iterBombs.remove();
	    	}
		}
		Iterator<Shell> iterShells = shells.iterator();
		while(iterShells.hasNext()) {
			Shell shell = iterShells.next();
	    	if(shell.remove) {
				iterShells.remove();
	    	}
		}
		Iterator<AirTarget> iterAirTargets = airTargets.iterator();
		while(iterAirTargets.hasNext()) {
			AirTarget airtarget = iterAirTargets.next();
	    	if(airtarget.remove) {
				iterAirTargets.remove();
    		}
		}
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
		
	}

	@Override
	public void pause() {
		// libGDX calls pause when the app loses focus. The game is paused, and if a level is
		// loaded its live state is snapshotted and saved with the campaign state so it can be
		// resumed later.
		ADCgame.paused = true;
		//save the level state so the game can be continued later
		if(finishedLoadingLevelState) {
			updateLevelState();
			ADCgame.saveLevelState();
			ADCgame.saveCampaignState();
			System.out.println("Calling pause! Updated level state");
		} else {
			System.out.println("Calling pause! Not updating/saving level state because if wasn't loaded yet.");
		}
	}

	@Override
	public void resume() {
		// Resuming the app leaves the game paused, so play continues only after the player taps.
		ADCgame.paused = true;
	}
	
	/**
	 * Snapshots the level into memory if it was loaded, then releases the stage, atlases, sounds,
	 * music and shape renderer. assetManager.dispose finally releases whatever it still manages,
	 * including assets not disposed above.
	 */
	public void dispose() {
		if(finishedLoadingLevelState) {
		updateLevelState();
		}
		if(stage!=null) {
			stage.dispose();
		}
		if(flakAtlas!=null){
			flakAtlas.dispose();
		}
		if(planeAtlas!=null){
			planeAtlas.dispose();
		}
		if(explosionAtlas!=null) {
			explosionAtlas.dispose();
		}
		if(damageFlameAtlas!=null) {
			damageFlameAtlas.dispose();
		}
		if(damageSmokeAtlas!=null) {
			damageSmokeAtlas.dispose();
		}
		if(internalExplosionAtlas!=null) {
			internalExplosionAtlas.dispose();
		}
		if(cloudAtlas!=null) {
			cloudAtlas.dispose();
		}
		if(music!=null) {
			if(music.isPlaying()) {
				music.stop();
			}
			music.dispose();
		}
		if(fireSound!=null) {
			fireSound.dispose();
		}
		if(emptySound!=null) {
			emptySound.dispose();
		}
		if(explodeSound!=null) {
			explodeSound.dispose();
		}
		if(ackAckFireSound!=null) {
			ackAckFireSound.dispose();
		}
		if(groundExplosion!=null) {
			groundExplosion.dispose();
		}
		shapeRenderer.dispose();
		assetManager.dispose();
	}

	@Override
	public void create() {
	}

	@Override
	public void render() {
	}

	public boolean keyUp(int keycode) {
		// F1 or back pauses a running game, and a second press while paused leaves for the main
		// menu, disposing this screen first.
		if(keycode == Keys.F1 || keycode == Keys.BACK) {
			if(ADCgame.paused) {
				dispose();
				game.setScreen(new MainMenuScreen(game));
				return true;
			} else {
				ADCgame.paused = true;
			}
		}
		// Guns fire on key release: up for the first gun and W for the second, ignored while that
		// gun is blocked.
		if(keycode == Keys.UP && flaks.size >0 && flaks.get(0) != null) {
			if(!flaks.get(0).blockFiring) {
				flaks.get(0).fireShell = true;
			}
		}
		if(keycode == Keys.W && flaks.size >1 && flaks.get(1) != null) {
			if(!flaks.get(1).blockFiring) {
				flaks.get(1).fireShell = true;
			}
		}
		return false;
	}

	public boolean keyTyped(char character) {
		return false;
	}

	public boolean keyDown(int keycode) {
		return false;
	}

	public boolean scrolled(float amountX, float amount) {
		// Mouse wheel zooms the world camera by the scroll amount times the last frame time; the
		// stage has its own camera and is unaffected.
		camera.zoom += amount * lastDelta;
		return false;
	}

	@Override
	public void resize(int width, int height) {
		// Both the world viewport and the stage viewport are refitted, keeping the fixed game size
		// letterboxed in the window.
		viewport.update(width, height);
        stage.getViewport().update(width, height, false);
	}

	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) {
		// Touches the stage did not handle are consumed here.
		return true;
	}
	
	public boolean touchUp (int screenX, int screenY, int pointer, int button) {
		//Let the stage handle touches
		return false;
	}
	public boolean touchDragged (int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}
}
