/*
 * Shows the game's main menu as a libGDX screen: it loads one texture atlas in the background,
 * builds every menu page as a scene2d Group on a single Stage, and switches between pages behind a
 * black fade. The constructor queues the atlas and makes the stage the input processor. Each
 * frame, render pumps the AssetManager and shows a loading percentage until the atlas is ready,
 * then calls getAssets once to build the actors. Page-changing listeners only write
 * pendingSection; render fades to black, copies it into currentSection, shows the matching groups
 * and fades back in. Starting or continuing a campaign, and exiting, dispose this screen before
 * leaving it.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

public class MainMenuScreen implements Screen{
	
	/**
	 * Fade speeds in alpha per second. blackFadeStep starts at FADESTEP_SHORT, so a full 0-to-1
	 * fade takes 1/4 = 0.25 s, about 16 frames at delta 0.016; at 2.0 it would take 0.5 s.
	 */
	static final float FADESTEP_LONG = 2.0f;
	static final float FADESTEP_SHORT = 4.0f;
	
	OrthographicCamera camera;
	Viewport viewport;
	Stage stage;
	
	TextButton button;
	TextButtonStyle buttonStyle;
	TextureAtlas buttonAtlas;
	
	LabelStyle whiteTextStyle;
	LabelStyle menuButtonStyle;
	LabelStyle menuButtonStyle_pressed;
	LabelStyle menuTextStyle;
	final ADCgame game;
	
	/**
	 * Page ids held in currentSection and pendingSection. Both fields default to 0, so the menu
	 * opens on SECTION_MAIN.
	 */
	public static final int SECTION_MAIN=0;
	public static final int SECTION_ACKNOWLEDGEMENTS=1;
	public static final int SECTION_SETTINGS=2;
	public static final int SECTION_OVERWRITECONFIRM=3;
	public static final int SECTION_STARTNEW=4;
	public static final int SECTION_CONTINUE=5;
	public static final int SECTION_EXIT=6;
	public static final int SECTION_IAP=7;
	
	int logoTouches = 0;
	Vector3 touchPos;
	int buttonMargin;
	
	String res_mainMenu = "sprites/mainmenu.pack";
	AssetManager assetManager = new AssetManager();
	TextureAtlas mainMenuAtlas;
	
	Image okafLogo;
	Image greyBgr;
	Image leaderboardsImage;
	Label labelYes;
	Label labelNo;
	Label labelOverwrite;
	Label[] menuButton;
	
	Label soundToggleLabel,musicToggleLabel,filmGrainToggleLabel,deadMansSwitchToggleLabel;
	Label labelLIBGDX,labelMusic,labelMusicCredits;
	
	Group mainMenuGroup = new Group();
	Group overwriteConfirmGroup = new Group();
	Group acknowledgementsGroup = new Group();
	Group settingsGroup = new Group();
	
	/**
	 * Fraction from 0 to 1 reported by the AssetManager while loading.
	 */
	float loadProgress = 0f;
	float blackFadeAlpha;
	float blackFadeTargetAlpha;
	float blackFadeStep;
	Image blackFade;
	/**
	 * Set once getAssets has run, so render stops pumping the loader and starts the fade and page
	 * logic.
	 */
	boolean allLoaded = false;
	boolean inTransition = false;
	boolean lockBlackFadeAlpha = false;
	
	Image okButton;
	Group okButtonGroup = new Group();
	Label okButtonLabel;
	
	Label pleaseRateLabel;
	Group pleaseRateGroup = new Group();
	Image plox;
	
	/**
	 * currentSection is the page on screen and pendingSection is the one requested. Listeners
	 * write only pendingSection; render copies it over once the screen is fully black.
	 */
	int currentSection;
	int pendingSection;
	
	/**
	 * Only queues the atlas, so no actor has a drawable until getAssets runs from render.
	 */
	public MainMenuScreen(final ADCgame gam){
		blackFade = new Image();
		blackFadeStep = FADESTEP_SHORT;
		okafLogo = new Image();
		greyBgr = new Image();
		buttonMargin = 88;
		okButton = new Image();
		
		game = gam;
		logoTouches = 0;
		enqueueAssets();
		
		camera = new OrthographicCamera();
		camera.setToOrtho(false, ADCgame.gameW, ADCgame.gameH);
		viewport = new FitViewport(ADCgame.gameW,ADCgame.gameH,camera);
		// The stage gets its own FitViewport, separate from viewport and camera, which only drive
		// game.batch.
		stage = new Stage(new FitViewport(ADCgame.gameW,ADCgame.gameH));
		
		// Catching the back key lets it reach the stage's keyUp listener instead of the system
		// closing the app.
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setInputProcessor(stage);
		
	}
	
	/**
	 * The AssetManager loads asynchronously; the atlas only becomes available through the update()
	 * calls in render.
	 */
	public void enqueueAssets(){
		assetManager.load(res_mainMenu,TextureAtlas.class);
	}
	@SuppressWarnings("unchecked")
	public void getAssets(){
		System.out.println("Getting assets!");
		game.font.getData().setScale(1.f);
		// When the atlas is absent, all setup is skipped; only blackFade is added, and allLoaded
		// is still set.
		if(assetManager.isLoaded(res_mainMenu)){
			mainMenuAtlas = assetManager.get(res_mainMenu);
			
			// A white sprite tinted near-black serves as the background. It is added first so it
			// draws behind everything, and its touch is disabled so it does not swallow taps.
			greyBgr.setDrawable(new SpriteDrawable(mainMenuAtlas.createSprite("white")));
			greyBgr.setPosition(0,0);
			greyBgr.setColor(0.1f,0.1f,0.1f,1.f);
			greyBgr.setSize(ADCgame.gameW,ADCgame.gameH);
			greyBgr.setTouchable(Touchable.disabled);
			stage.addActor(greyBgr);
			
			// The order of addActor calls sets draw order: later actors draw on top and are hit
			// first.
			stage.addActor(okButtonGroup);
			
			// All four styles share game.font. The pressed style is red, and menuTextStyle has 60%
			// alpha.
			whiteTextStyle = new LabelStyle(game.font,new Color(1,1,1,1));
			menuButtonStyle = new LabelStyle(game.font,new Color(1,1,1,1));
			menuButtonStyle_pressed = new LabelStyle(game.font,new Color(1,0,0,1));
			menuTextStyle = new LabelStyle(game.font,new Color(1,1,1,0.6f));
			
			stage.addActor(settingsGroup);
			settingsGroup.setVisible(false);
			
			// Each toggle's text names the action a tap would take, so the initial text follows
			// the current flag.
			soundToggleLabel = new Label("TURN SOUND OFF",menuButtonStyle);
			soundToggleLabel.setFontScale(ADCgame.menuButtonFontScale);
			if(!ADCgame.soundOn)
				soundToggleLabel.setText("TURN SOUND ON");
			soundToggleLabel.setAlignment(Align.center);
			// Size is the label's width and height times the font scale, plus padding on both
			// sides. Position x = 640 - w/2 centres it on x 640; for example, with w = 320 the
			// label starts at x = 480.
			soundToggleLabel.setSize(soundToggleLabel.getWidth()*soundToggleLabel.getFontScaleX()+ADCgame.buttonPadding*2,soundToggleLabel.getHeight()*soundToggleLabel.getFontScaleY()+ADCgame.buttonPadding*2);
			soundToggleLabel.setPosition(640-(soundToggleLabel.getWidth()/2),600);
			soundToggleLabel.addListener(new InputListener(){
				// Returning true makes this listener receive the matching touchUp. Scene2d
				// delivers that touchUp even if the finger is lifted outside the label, so the
				// toggle still flips.
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					soundToggleLabel.setStyle(menuButtonStyle_pressed);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					soundToggleLabel.setStyle(menuButtonStyle);
					if(ADCgame.soundOn){
						ADCgame.soundOn=false;
						soundToggleLabel.setText("TURN SOUND ON");
					}else{
						ADCgame.soundOn=true;
						soundToggleLabel.setText("TURN SOUND OFF");
					}
					ADCgame.savePreferences();
				}
			});
			settingsGroup.addActor(soundToggleLabel);
			
			musicToggleLabel = new Label("TURN MUSIC OFF",menuButtonStyle);
			musicToggleLabel.setFontScale(ADCgame.menuButtonFontScale);
			if(!ADCgame.musicOn)
				musicToggleLabel.setText("TURN MUSIC ON");
			musicToggleLabel.setAlignment(Align.center);
			musicToggleLabel.setSize(musicToggleLabel.getWidth()*musicToggleLabel.getFontScaleX()+ADCgame.buttonPadding*2,musicToggleLabel.getHeight()*musicToggleLabel.getFontScaleY()+ADCgame.buttonPadding*2);
			musicToggleLabel.setPosition(640-(musicToggleLabel.getWidth()/2),480.00003f);
			musicToggleLabel.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					musicToggleLabel.setStyle(menuButtonStyle_pressed);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					musicToggleLabel.setStyle(menuButtonStyle);
					if(ADCgame.musicOn){
						ADCgame.musicOn=false;
						musicToggleLabel.setText("TURN MUSIC ON");
					}else{
						ADCgame.musicOn=true;
						musicToggleLabel.setText("TURN MUSIC OFF");
					}
					ADCgame.savePreferences();
				}
			});
			settingsGroup.addActor(musicToggleLabel);
			
			filmGrainToggleLabel = new Label("TURN FILM GRAIN OFF",menuButtonStyle);
			filmGrainToggleLabel.setFontScale(ADCgame.menuButtonFontScale);
			if(!ADCgame.filmGrainOn)
				filmGrainToggleLabel.setText("TURN FILM GRAIN ON");
			filmGrainToggleLabel.setAlignment(Align.center);
			filmGrainToggleLabel.setSize(filmGrainToggleLabel.getWidth()*filmGrainToggleLabel.getFontScaleX()+ADCgame.buttonPadding*2,filmGrainToggleLabel.getHeight()*filmGrainToggleLabel.getFontScaleY()+ADCgame.buttonPadding*2);
			filmGrainToggleLabel.setPosition(640-(filmGrainToggleLabel.getWidth()/2),360);
			filmGrainToggleLabel.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					filmGrainToggleLabel.setStyle(menuButtonStyle_pressed);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					filmGrainToggleLabel.setStyle(menuButtonStyle);
					if(ADCgame.filmGrainOn){
						ADCgame.filmGrainOn=false;
						filmGrainToggleLabel.setText("TURN FILM GRAIN ON");
					}else{
						ADCgame.filmGrainOn=true;
						filmGrainToggleLabel.setText("TURN FILM GRAIN OFF");
					}
					ADCgame.savePreferences();
				}
			});
			settingsGroup.addActor(filmGrainToggleLabel);
			
			deadMansSwitchToggleLabel = new Label("TURN DEAD MAN'S SWITCH OFF",menuButtonStyle);
			deadMansSwitchToggleLabel.setFontScale(ADCgame.menuButtonFontScale);
			if(!ADCgame.deadMansSwitchOn)
				deadMansSwitchToggleLabel.setText("TURN DEAD MAN'S SWITCH ON");
			deadMansSwitchToggleLabel.setAlignment(Align.center);
			deadMansSwitchToggleLabel.setSize(deadMansSwitchToggleLabel.getWidth()*deadMansSwitchToggleLabel.getFontScaleX()+ADCgame.buttonPadding*2,deadMansSwitchToggleLabel.getHeight()*deadMansSwitchToggleLabel.getFontScaleY()+ADCgame.buttonPadding*2);
			deadMansSwitchToggleLabel.setPosition(640-(deadMansSwitchToggleLabel.getWidth()/2),240.00002f);
			deadMansSwitchToggleLabel.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					deadMansSwitchToggleLabel.setStyle(menuButtonStyle_pressed);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					deadMansSwitchToggleLabel.setStyle(menuButtonStyle);
					if(ADCgame.deadMansSwitchOn){
						ADCgame.deadMansSwitchOn=false;
						deadMansSwitchToggleLabel.setText("TURN DEAD MAN'S SWITCH ON");
					}else{
						ADCgame.deadMansSwitchOn=true;
						deadMansSwitchToggleLabel.setText("TURN DEAD MAN'S SWITCH OFF");
					}
					// Unlike the other three toggles, this one also calls ADCgame.setLoadingScreen
					// before saving.
					ADCgame.setLoadingScreen();
					ADCgame.savePreferences();
				}
			});
			settingsGroup.addActor(deadMansSwitchToggleLabel);
			
			// Replaces the instance created in the constructor; the listener below is attached to
			// this new one.
			okButton = new Image();
			okButton.setDrawable(new SpriteDrawable(mainMenuAtlas.createSprite("okbutton")));
			// The button is 256 wide and 256/1.7 ≈ 150.6 tall, with its bottom-right corner at x =
			// 1248 - 256 = 992, y = 32. It is faint at 0.2 alpha, and touch stays disabled until
			// render enables it on the settings and acknowledgements pages.
			okButton.setSize(256,256/1.7f);
			okButton.setPosition(1248-okButton.getWidth(),32);
			okButton.setColor(1,1,1,0.2f);
			okButton.setTouchable(Touchable.disabled);
			okButtonGroup.addActor(okButton);
			
			okButtonLabel = new Label("OK",whiteTextStyle);
			okButtonLabel.setFontScale(1.25f,1.25f);
			okButtonLabel.setAlignment(Align.center);
			okButtonLabel.setWidth(okButton.getWidth());
			// The label spans the button's width and is centred vertically: y = 32 + 75.3 - half
			// the label height. Its touch is disabled so taps reach the image.
			okButtonLabel.setPosition(okButton.getX(),okButton.getY()+(okButton.getHeight()/2)-(okButtonLabel.getHeight()/2));
			okButtonLabel.setTouchable(Touchable.disabled);
			okButtonGroup.addActor(okButtonLabel);
			
			okButton.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					
					okButton.setColor(1,0,0,1);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					okButton.setColor(1,1,1,0.2f); 
					// OK always requests the main page through the fade.
					pendingSection = SECTION_MAIN;
				}
			});
			
			// Covers the whole game area; render drives its alpha every frame.
			blackFade.setDrawable(new SpriteDrawable(mainMenuAtlas.createSprite("white")));
			blackFade.setPosition(0,0);
			blackFade.setColor(0,0,0,1.f);
			blackFade.setSize(ADCgame.gameW,ADCgame.gameH);
			blackFade.setTouchable(Touchable.disabled);
			
			okafLogo.setDrawable(new SpriteDrawable(mainMenuAtlas.createSprite("okaflogo")));
			// Sets the logo's top edge at y 760: y = 760 - 172.8 = 587.2.
			okafLogo.setSize(240.00002f,172.80002f);
			okafLogo.setPosition(640-(okafLogo.getWidth()/2),760-okafLogo.getHeight());
			mainMenuGroup.addActor(okafLogo);
			
			plox = new Image();
			Sprite ploxSprite = mainMenuAtlas.createSprite("plox");
			// Scales the image to the logo's height while keeping its aspect ratio; for example, a
			// 300x150 sprite gives AR 2 and a size of 345.6 x 172.8.
			float ploxAR = ploxSprite.getWidth()/ploxSprite.getHeight();
			plox.setDrawable(new SpriteDrawable(ploxSprite));
			plox.setSize(okafLogo.getHeight()*ploxAR,okafLogo.getHeight());
			pleaseRateGroup.addActor(plox);
			pleaseRateGroup.setVisible(false);
			
			pleaseRateLabel = new Label("help me out and rate this game",menuButtonStyle);
			pleaseRateLabel.setFontScale(0.5f);
			pleaseRateLabel.setAlignment(Align.left);
			pleaseRateLabel.setWidth(256);
			pleaseRateLabel.setWrap(true);
			// Places the text left of the image: x = 0 - 0.85*256 = -217.6 in group coordinates,
			// so it overlaps the image's left edge by 38.4. Its y sits near the image's middle,
			// using a quarter of the wrapped preferred height.
			pleaseRateLabel.setPosition(plox.getX()-(pleaseRateLabel.getWidth()*0.85f),plox.getY()+(plox.getHeight()/2)-(pleaseRateLabel.getPrefHeight()/4));
			pleaseRateGroup.addActor(pleaseRateLabel);
			
			// Tracks isDown and isOver itself, so the rating link opens only if the touch is
			// released while still over the group. Enter and exit restyle the label only while it
			// is pressed.
			pleaseRateGroup.addListener(new ClickListener(){
				boolean isDown=false;
				boolean isOver=false;
				
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					isDown=true;
					isOver=true;
					pleaseRateLabel.setStyle(menuButtonStyle_pressed);
					return true;
				}public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor ){
					if(isDown)
						pleaseRateLabel.setStyle(menuButtonStyle_pressed);
					isOver=true;
					super.enter(event,x,y,pointer,fromActor );
				}public void exit(InputEvent event, float x, float y, int pointer, Actor toActor ){
					if(isDown)
						pleaseRateLabel.setStyle(menuButtonStyle);
					isOver=false;
					super.exit(event,x,y,pointer,toActor);
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					isDown=false;
					pleaseRateLabel.setStyle(menuButtonStyle);
					if(isOver){
						ADCgame.clickedRatePrompt=true;
						ADCgame.savePreferences();
						Gdx.net.openURI(ADCgame.rateGameUri);
					}
				}
				

			});
			
			// Puts the group at x = gameW - 1.5w, so the image ends 0.5w from the right edge, with
			// y just above the logo's bottom.
			pleaseRateGroup.setPosition(ADCgame.gameW-(plox.getWidth()*1.5f),okafLogo.getY()+4);
			mainMenuGroup.addActor(pleaseRateGroup);
			
			boolean showPleaseRate = false;
			// The prompt shows only after more than 20 completed levels, never once the user has
			// clicked it, and at most once per session flag. When shown, the logo moves to x =
			// 0.5w to make room.
			if(ADCgame.totalLevelsCompleted>20&&!ADCgame.clickedRatePrompt){
				if(!ADCgame.sessionShownRatePrompt){
					showPleaseRate=true;
					ADCgame.sessionShownRatePrompt=true;
				}
			}
			if(showPleaseRate){
				okafLogo.setX(0+(plox.getWidth()*0.5f));
				pleaseRateGroup.setVisible(true);
			}
			
			labelOverwrite = new Label("An existing campaign was found.\nDo you want to overwrite it and start a new campaign?",menuTextStyle);
			labelOverwrite.setWidth(960);
			labelOverwrite.setWrap(true);
			labelOverwrite.setAlignment(Align.center);
			labelOverwrite.setFontScale(0.66f);
			labelOverwrite.setPosition(640-(labelOverwrite.getWidth()/2),400);
			
			labelYes = new Label("YES",menuButtonStyle);
			labelYes.setFontScale(1f);
			labelYes.setAlignment(Align.center);
			labelYes.setSize(labelYes.getWidth()*labelYes.getFontScaleX()+ADCgame.buttonPadding*2,labelYes.getHeight()*labelYes.getFontScaleY()+ADCgame.buttonPadding*2);
			// Yes and No share the width w. Yes sits at 640 - 2.5w and No at 640 + 1.5w, so each
			// is centred 2w from x 640; with w = 100, Yes spans 390–490 and No spans 790–890.
			labelYes.setPosition(640-(labelYes.getWidth()*2.5f),200);
			
			labelNo = new Label("NO",menuButtonStyle);
			labelNo.setFontScale(1f);
			labelNo.setAlignment(Align.center);
			labelNo.setSize(labelYes.getWidth(),labelNo.getHeight()*labelNo.getFontScaleY()+ADCgame.buttonPadding*2);
			labelNo.setPosition(640+(labelNo.getWidth()*1.5f),labelYes.getY());
			
			labelYes.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					labelYes.setStyle(menuButtonStyle_pressed);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					labelYes.setStyle(menuButtonStyle);
					// Sends the restart report before requesting STARTNEW; render then disposes
					// and opens Cutscene once the screen is fully black.
					ADCgame.sendReport(Report.REASON_RESTART);
					pendingSection = SECTION_STARTNEW;
				}
			});
			labelNo.addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					labelNo.setStyle(menuButtonStyle_pressed);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					labelNo.setStyle(menuButtonStyle);
					pendingSection = SECTION_MAIN;
				}
			});
			
			overwriteConfirmGroup.addActor(labelOverwrite);
			overwriteConfirmGroup.addActor(labelYes);
			overwriteConfirmGroup.addActor(labelNo);
			overwriteConfirmGroup.setVisible(false);
			
			// Acknowledgement labels use ADCgame.whiteTypewriterTextStyle and span the full game
			// width with centred text.
			labelLIBGDX = new Label("Air Defense Command uses the libGDX framework\n\n",ADCgame.whiteTypewriterTextStyle);
			labelLIBGDX.setAlignment(Align.center);
			labelLIBGDX.setWidth(ADCgame.gameW);
			labelLIBGDX.setPosition(0,640);
			acknowledgementsGroup.addActor(labelLIBGDX);
			
			labelMusic = new Label("MUSIC",menuButtonStyle);
			labelMusic.setFontScale(0.5f);
			labelMusic.setAlignment(Align.center);
			labelMusic.setWidth(ADCgame.gameW);
			labelMusic.setPosition(0,480.00003f);
			acknowledgementsGroup.addActor(labelMusic);
			
			labelMusicCredits = new Label("\nAll by Kevin MacLeod (incompetech.com)",ADCgame.whiteTypewriterTextStyle);
			// Prepends the track titles to the text given in the constructor, which is read back
			// through getText.
			labelMusicCredits.setText("''BLACK VORTEX''\n''DEVASTATION AND REVENGE''\n''NEWS OF SORROW''\n''FINAL COUNT''\n" + labelMusicCredits.getText());
			labelMusicCredits.setAlignment(Align.center);
			labelMusicCredits.setWidth(ADCgame.gameW);
			labelMusicCredits.setPosition(0,392);
			acknowledgementsGroup.addActor(labelMusicCredits);
			
			// Indices: 0 continue, 1 new war, 2 settings, 3 acknowledgements, 4 exit.
			menuButton = new Label[5];
			menuButton[0] = new Label("CONTINUE WAR",menuButtonStyle);
			menuButton[1] = new Label("NEW WAR",menuButtonStyle);
			menuButton[2] = new Label("SETTINGS",menuButtonStyle);
			menuButton[3] = new Label("ACKNOWLEDGEMENTS",menuButtonStyle);
			menuButton[4] = new Label("EXIT",menuButtonStyle);
			
			// The loop walks from last to first, and j is decremented before use, so it runs from
			// 3 to -1. With y = 320 - 88*j this gives EXIT 56, ACKNOWLEDGEMENTS 144, SETTINGS 232,
			// NEW WAR 320 and CONTINUE 408, plus 20 = 428.
			int j = menuButton.length-1;
			for(int i = menuButton.length-1; i >= 0; i--){
				j--;
				// Only buttons 1–4 get menuButtonFontScale; button 0 is sized at its construction
				// scale and then set explicitly to 1.
				if(i!=0)
					menuButton[i].setFontScale(ADCgame.menuButtonFontScale);
				menuButton[i].setAlignment(Align.center);
				menuButton[i].setSize(menuButton[i].getWidth()*menuButton[i].getFontScaleX()+ADCgame.buttonPadding*2,menuButton[i].getHeight()*menuButton[i].getFontScaleY()+ADCgame.buttonPadding*2);
				if(i==0)
					menuButton[i].setFontScale(1f);
				menuButton[i].setPosition(640-(menuButton[i].getWidth()/2),320-(buttonMargin*j));
				if(i==0)
					menuButton[i].setY(menuButton[i].getY()+20);
			}
			// Button 0 is added further down, and only when a campaign is unfinished; its listener
			// is attached either way.
			mainMenuGroup.addActor(menuButton[1]);
			mainMenuGroup.addActor(menuButton[2]);
			mainMenuGroup.addActor(menuButton[3]);
			mainMenuGroup.addActor(menuButton[4]);
			
			// These groups are added after greyBgr, okButtonGroup and settingsGroup, so they draw
			// above them.
			stage.addActor(mainMenuGroup);
			stage.addActor(overwriteConfirmGroup);
			stage.addActor(acknowledgementsGroup);
			
			if(ADCgame.currentCampaignState != null && !ADCgame.currentCampaignState.gameOver)
				mainMenuGroup.addActor(menuButton[0]);
			menuButton[0].addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					menuButton[0].setStyle(menuButtonStyle_pressed);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					menuButton[0].setStyle(menuButtonStyle);
					pendingSection = SECTION_CONTINUE;
				}
			});
			menuButton[1].addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					menuButton[1].setStyle(menuButtonStyle_pressed);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					menuButton[1].setStyle(menuButtonStyle);
					// With no running campaign, this skips confirmation and the fade, disposing
					// and opening Cutscene at once; otherwise it asks to confirm the overwrite.
					if(ADCgame.currentCampaignState == null || ADCgame.currentCampaignState.gameOver){
						dispose();game.setScreen(new Cutscene(game));
					}else{
						pendingSection = SECTION_OVERWRITECONFIRM;
					}
				}
			});
			menuButton[2].addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					menuButton[2].setStyle(menuButtonStyle_pressed);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					pendingSection = SECTION_SETTINGS;
					menuButton[2].setStyle(menuButtonStyle);
				}
			});
			menuButton[3].addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					menuButton[3].setStyle(menuButtonStyle_pressed);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					menuButton[3].setStyle(menuButtonStyle);
					pendingSection = SECTION_ACKNOWLEDGEMENTS;
				}
			});
			menuButton[4].addListener(new InputListener(){
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button){
					menuButton[4].setStyle(menuButtonStyle_pressed);
					return true;
				}public void touchUp(InputEvent event,float x, float y,int pointer,int button){
					menuButton[4].setStyle(menuButtonStyle);
					dispose();
					Gdx.app.exit();
				}
			});
			
			// Root-level key listener: BACK covers Android and BACKSPACE covers keyboards. On the
			// main page it exits; anywhere else it requests the main page. Returning false leaves
			// the event unhandled.
			stage.addListener(new InputListener(){
		         @Override
		         public boolean keyUp(InputEvent event, int keycode) {
		        	 
		            if (keycode == Keys.BACK || keycode == Keys.BACKSPACE){
		               // "keyCode" is the back button or backspace
		               System.out.println("BACK BUTTON PRESSED");
		               if(currentSection == SECTION_MAIN){
		            	   dispose();
		            	   Gdx.app.exit();
		               }else{
		            	   pendingSection = SECTION_MAIN;
		               }
		            }
		            return false;
		         }
		    });
			
		}
		// Added after every other actor so the fade draws over all pages. It sits outside the if
		// block, so it is added even when the atlas is missing.
		stage.addActor(blackFade);
		allLoaded = true;
		
		if(ADCgame.totalSessions == 1 || ADCgame.connectGPGS){
			if(!ADCgame.thisSessionAutoconnectDone){
				ADCgame.thisSessionAutoconnectDone = true;
			}
		}
		
	}
	/**
	 * Clears the screen, draws and advances the stage, then, under game.batch, either pumps
	 * loading or runs the fade and page logic. The stage draws with its own batch before
	 * game.batch begins, so loading and IAP text appear over stage actors.
	 */
	public void render(float delta){
		Gdx.gl.glClearColor(0,0,0,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();
		game.batch.setProjectionMatrix(camera.combined);
		
		stage.draw();
		stage.act();
		
		game.batch.begin();
		// update() loads a slice of the queue and returns true once all queued assets are loaded.
		if(!allLoaded&&assetManager.update()){
			getAssets();
		}else if(!allLoaded){
		
			// For example, progress 0.37 shows "Loading: 37%". The 0.5 font scale set here is
			// undone by getAssets.
			loadProgress = assetManager.getProgress();
			game.font.getData().setScale(0.5f);
			game.font.draw(game.batch,"Loading: " + (int)(loadProgress*100f) + "%",80,80);
		}
		
		
		if(allLoaded){
			
			// The target is recomputed each frame: 1 while a page change is pending, 0 otherwise.
			blackFadeTargetAlpha=0;
			if(currentSection!=pendingSection){
				blackFadeTargetAlpha=1.f;
				blackFade.setVisible(true);
			}
			
			// fade to black, switch section once fully black, then fade back in
			if(blackFadeAlpha!=blackFadeTargetAlpha&&!lockBlackFadeAlpha&&!ADCgame.adLock){
				inTransition = true;
				blackFade.setVisible(true);
				
				// Moves alpha by step*delta toward the target, clamped to 0..1; at 4/s with delta
				// 0.016 that is 0.064 per frame.
				if(blackFadeAlpha>blackFadeTargetAlpha){
					blackFadeAlpha=Math.max(0,blackFadeAlpha-(blackFadeStep*delta));
				}else{
					blackFadeAlpha=Math.min(1,blackFadeAlpha+(blackFadeStep*delta));
				}
				blackFade.setColor(0,0,0,blackFadeAlpha);
			}else{
				// This branch also runs while lockBlackFadeAlpha or ADCgame.adLock is set. Alpha
				// is then frozen, but if it is already 1 the pending page is still applied.
				if(blackFadeAlpha==1.f&&currentSection!=pendingSection){
					currentSection=pendingSection;
				}
				inTransition = false;
			}
			
			// The OK button is visible and touchable only on the settings and acknowledgements
			// pages.
			if(currentSection == SECTION_ACKNOWLEDGEMENTS || currentSection == SECTION_SETTINGS){
				okButtonGroup.setVisible(true);
				okButton.setTouchable(Touchable.enabled);
			}else{
				okButtonGroup.setVisible(false);
				okButton.setTouchable(Touchable.disabled);
			}
			
			// Each branch shows its own group and hides the main group. The other pages are hidden
			// only by the SECTION_MAIN branch.
			if(currentSection == SECTION_OVERWRITECONFIRM){
				overwriteConfirmGroup.setVisible(true);
				mainMenuGroup.setVisible(false);
			}else if(currentSection == SECTION_STARTNEW){
				// STARTNEW and CONTINUE are applied only after the fade reaches full black; this
				// screen is disposed before the switch.
				dispose();
				game.setScreen(new Cutscene(game));
			}else if(currentSection == SECTION_CONTINUE){
				dispose();
				game.setScreen(new GameCampaign(game,false));
			}else if(currentSection == SECTION_MAIN){
				acknowledgementsGroup.setVisible(false);
				overwriteConfirmGroup.setVisible(false);
				settingsGroup.setVisible(false);
				mainMenuGroup.setVisible(true);
			}else if(currentSection == SECTION_ACKNOWLEDGEMENTS){
				acknowledgementsGroup.setVisible(true);
				mainMenuGroup.setVisible(false);
			}else if (currentSection == SECTION_SETTINGS){
				settingsGroup.setVisible(true);
				mainMenuGroup.setVisible(false);
			}else if (currentSection == SECTION_IAP){
				mainMenuGroup.setVisible(false);
				// Draws ADCgame.iapStatusText with debugFont every frame while this page is
				// current.
				game.debugFont.draw(game.batch,"IAP status:\n" + ADCgame.iapStatusText,80,720);
			}
			
		}
		
		game.batch.end();
	}
	/**
	 * Starts at full black with a target of 0. Render runs the fade only after loading, so the
	 * menu fades in once getAssets is done.
	 */
	public void show(){
		blackFadeTargetAlpha=0;
		blackFadeAlpha=1.f;
		blackFade.setVisible(true);
		
		
	}
	/**
	 * Releases the atlas, the stage and the asset manager. Each path that leaves the screen or
	 * exits the app calls this first, and only once, since a stage can be disposed only once.
	 */
	public void dispose(){
		// The atlas is still null if the screen is disposed before loading finished.
		if(mainMenuAtlas!=null)
			mainMenuAtlas.dispose();
		stage.dispose();
		assetManager.dispose();
	}
	public void hide(){
		
	}
	/**
	 * Both viewports are updated because game.batch and the stage use separate ones.
	 */
	public void resize(int width, int height){
		viewport.update(width,height);
		stage.getViewport().update(width,height,false);
	}
	public void pause(){
		
	}
	public void resume(){
		
	}
}
