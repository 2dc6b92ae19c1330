/*
 * Plays the game's intro: an aerial city scrolls slowly downward under drifting clouds and their
 * shadows, and four captions fade in and out one after another. Once the captions end, a formation
 * of planes climbs up the screen, then the view fades to black and hands off to the campaign
 * screen. The constructor only queues atlases and textures in an AssetManager; render polls it
 * each frame, drawing a loading percentage, and calls getAssets once when loading completes, which
 * builds every sprite and stage actor and sets allLoaded. From then on render is the clock:
 * cutsceneDuration drives the blur, caption, siren and plane timelines, and several alpha values
 * each step toward a target at a fixed rate per second. A touch sets skipCutscene, which render
 * turns into a fade-out followed by finishCutscene, while Escape or Back goes straight to the main
 * menu.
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
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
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

public class Cutscene implements Screen, InputProcessor, ApplicationListener {

    /**
     * Asset paths act as AssetManager keys, so the same string must be used in enqueueAssets,
     * isLoaded and get.
     */
    final String res_cutsceneAtlas = "sprites/intro.pack";
    final String res_cloudAtlas = "sprites/clouds.pack";
    final String res_cloud2Atlas = "sprites/cloud2.pack";
    final String res_cloud3Atlas = "sprites/cloud3.pack";
    final String res_noise = "filmgrain.png";
    final String res_white = "white.png";

    /**
     * Atlases and sprites stay null until getAssets runs; nothing that draws them may run before
     * allLoaded is true.
     */
    TextureAtlas cutsceneAtlas;
    TextureAtlas cloudAtlas;        //not used
    TextureAtlas cloud2Atlas;
    TextureAtlas cloud3Atlas;
    Texture noise;
    Sprite noiseSprite;
    Sprite citySprite;
    Sprite cityBlurredSprite;
    /**
     * cloud2, cloud2a and cloud3 are also held in clouds, so they are moved and drawn by the
     * shared loops and swapped to a new frame by drawClouds.
     */
    Cloud cloud2, cloud3, cloud2a;

    int screenW, screenH;
    int tickTock;

    /**
     * blurredAlpha is the opacity of the blurred city layer, from 0 to 1. It moves toward
     * blurredTargetAlpha by blurredAlphaStep per second, so a full change takes 0.5 s.
     */
    float blurredAlpha = 0;
    float blurredTargetAlpha = 0;
    float blurredAlphaStep = 2;
    boolean skipCutscene = false;
    /**
     * Seconds since assets finished loading, because it only grows inside render's allLoaded
     * branch; cutsceneTotalDuration is the point in seconds where the fade-out starts.
     */
    float cutsceneDuration;
    float cutsceneTotalDuration = 30;
    /**
     * The city moves down by groundSpeed units per second, so over the 30-second run it drifts 240
     * units.
     */
    float groundSpeed = 8;

    int fps, showfps;
    float secondCounter;

    /**
     * These field initialisers run before the constructor body, so all four tracks are opened as
     * soon as the screen object is created, not when assets load.
     */
    Music music = Gdx.audio.newMusic(Gdx.files.internal("sounds/intro.mp3"));
    Music siren = Gdx.audio.newMusic(Gdx.files.internal("sounds/siren.mp3"));
    Music siren2 = Gdx.audio.newMusic(Gdx.files.internal("sounds/siren.mp3"));
    Music fightersounds = Gdx.audio.newMusic(Gdx.files.internal("sounds/fightersounds.mp3"));

    /**
     * Filled from the cloud atlases in getAssets; drawClouds indexes them by blur level, so each
     * atlas's region order sets which frame matches which blur amount.
     */
    Array<TextureAtlas.AtlasRegion> cloud2Regions = new Array<TextureAtlas.AtlasRegion>();
    Array<TextureAtlas.AtlasRegion> cloud3Regions = new Array<TextureAtlas.AtlasRegion>();

    final Array<String> cutsceneStrings = new Array<String>();
    /**
     * Caption sequencer, called every frame after the first 3 s. Once the current caption's time
     * runs out it sets the text target to 0, and it only moves to the next caption after render
     * has faded textAlpha all the way to 0. At the start currentString is -1 and both timers are
     * 0, so the first call shows caption 0 at once.
     */
    public void setNextString(){
        if (thisStringElapsed >= thisStringDuration){
            textTargetAlpha = 0;
            // The exact comparison with 0 works because render clamps the fading value with
            // Math.max(0, ...), so it lands on 0 exactly.
            if (textAlpha == 0 && textTargetAlpha == 0) {
                currentString++;
                if (cutsceneStrings.size > currentString) {
                    cutsceneLabel.setText(cutsceneStrings.get(currentString));
                    // Display time grows with text length: "THEY HAVE DECLARED WAR ON US" has 28
                    // characters, giving 3.5 + 1.4 = 4.9 s. The 1 s fade-in is included in that
                    // time, and the 1 s fade-out comes after it.
                    thisStringDuration = 3.5f + cutsceneStrings.get(currentString).length() / 20f;
                    thisStringElapsed = 0;
                    textTargetAlpha = 1;
                } else {
                    // doneWithText is what render uses to start the fighter sound, clear the blur
                    // and let the planes move.
                    doneWithText = true;
                }
            }
        }
    }

    /**
     * Index into cutsceneStrings; getAssets sets it to -1 so the first increment lands on 0.
     */
    int currentString;
    float thisStringElapsed;
    float thisStringDuration;
    float textAlpha = 0;
    float textTargetAlpha = 0;
    /**
     * Alpha change per second for the caption, so each fade in or out takes 1 s.
     */
    float textAlphaStep = 1;  

    boolean textTransition = false;
    boolean doneWithText = false;
    boolean goToMainMenu = false;

    Label cutsceneLabel;
    /**
     * Letterbox bars, drawn in solid black by the stage over everything the batch draws.
     */
    Image cinemaCoverTop = new Image();
    Image cinemaCoverBottom = new Image();

    /**
     * Full-screen black overlay used for both the fade-in from show and the fade-out before
     * leaving; blackFadeStep 0.5 per second makes each fade take 2 s.
     */
    Image blackFade = new Image();
    float blackFadeAlpha, blackFadeTargetAlpha;
    float blackFadeStep = 0.5f;
    /**
     * True while blackFadeAlpha differs from its target; finishCutscene refuses to switch screens
     * while it is set.
     */
    boolean inTransition = false;

    /**
     * Copy of the last frame's delta, used by the cloud movement loop.
     */
    float lastDelta = 1/60f;

    AssetManager assetManager = new AssetManager();
    float loadProgress = 0;
    boolean allLoaded = false;

    final ADCgame game;
    OrthographicCamera camera;
    Viewport viewport;
    Stage stage;

    Array<Cloud> clouds;
    Iterator<Cloud> iterClouds;

    Array<OnePlane> planes;

    Label.LabelStyle textStyle;

    /**
     * Sets up the screen without touching loaded assets: it fills the caption list, queues assets,
     * and builds the camera and viewports. It also installs input with the stage first, so actors
     * can take touches before this class sees them.
     */
    public Cutscene(final ADCgame _game){

        game = _game;

        clouds = new Array<Cloud>();
        planes = new Array<OnePlane>();

        cutsceneStrings.add("THE ALLIANCE IS THE MOST POWERFUL MILITARY FORCE IN THE WORLD");
        cutsceneStrings.add("THEY HAVE DECLARED WAR ON US");
        cutsceneStrings.add("WE CANNOT WIN...");
        cutsceneStrings.add("... BUT WE MUST FIGHT");

        // Captions are drawn in white with the shared game font.
        textStyle = new Label.LabelStyle(game.font, new Color(1, 1, 1, 1));

        enqueueAssets();

        camera = new OrthographicCamera();       //create the camera
        camera.setToOrtho(false, ADCgame.gameW, ADCgame.gameH);     //set camera to the viewport size
        viewport = new FitViewport(ADCgame.gameW, ADCgame.gameH, camera);
        // The stage gets its own FitViewport of the same size rather than the batch's viewport,
        // which is why resize updates both.
        stage = new Stage(new FitViewport (ADCgame.gameW, ADCgame.gameH)); 
        
        InputMultiplexer im = new InputMultiplexer();
        im.addProcessor(stage);
        im.addProcessor(this);
        Gdx.input.setInputProcessor(im);     //stage first, then this class, to get taps and presses
        // Lets the Android Back key reach keyUp instead of closing the app.
        Gdx.input.setCatchBackKey(true);
    }

    /**
     * Runs once, from render, after assetManager.update() reports everything loaded. If an atlas
     * failed, its block is skipped with a printed message, and later calls on its sprites in
     * render would find nulls. It ends by setting allLoaded, starting the music and placing the
     * fade overlay on top.
     */
    public void getAssets (){

        // Resets the font scale that the loading text set to 0.5.
        game.font.getData().setScale(1);
        noise = assetManager.get(res_noise);
        // Repeat wrap lets the grain region, which render shifts by up to 200 units, tile past the
        // texture edge instead of clamping.
        noise.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        noiseSprite = new Sprite (noise, 0, 0, 426, 426);
        noiseSprite.setPosition(0, 0);
        noiseSprite.setSize(ADCgame.gameW, ADCgame.gameH);

        // Clouds are built only when all three cloud atlases are present, because addCloud reads
        // cloud2Atlas and cloud3Atlas directly.
        if (assetManager.isLoaded(res_cloudAtlas) && assetManager.isLoaded(res_cloud2Atlas) && assetManager.isLoaded(res_cloud3Atlas)){
            cloudAtlas = assetManager.get(res_cloudAtlas);
            cloud2Atlas = assetManager.get(res_cloud2Atlas);
            cloud3Atlas = assetManager.get(res_cloud3Atlas);

            // Speeds are fractions of gameH per second: at 0.015 a cloud slides 1.5% of the screen
            // height each second.
            cloud2 = addCloud(512, 240.00002f, Cloud.CLOUD2, 1f, 0.015f);
            cloud2.sprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            cloud2a = addCloud(-320, 720, Cloud.CLOUD2, 1f, 0.019f);
            // Rotation turns about the centre origin that addCloud sets, so the rotated clouds
            // stay in place.
            cloud2a.sprite.setRotation(90);

            cloud3 = addCloud(896, 880, Cloud.CLOUD3, 1.3f, 0.015f);
            cloud3.sprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            cloud3.sprite.setRotation(180);

            // Linear filtering is applied to every frame texture because drawClouds swaps regions
            // each frame.
            cloud2Regions = cloud2Atlas.getRegions();
            for (TextureRegion c2r : cloud2Regions){
                c2r.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            }

            cloud3Regions = cloud3Atlas.getRegions();
            for (TextureRegion c3r : cloud3Regions){
                c3r.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            }


        } else System.out.println("ERROR LOADING " + res_cloudAtlas);

        if (assetManager.isLoaded(res_cutsceneAtlas)){
            cutsceneAtlas = assetManager.get(res_cutsceneAtlas);

            //UNBLURRED CITY + PLANES
            citySprite = cutsceneAtlas.createSprite("aerial");
            // The city is 1280 units square and starts at y 76, and render then lowers both city
            // layers together.
            citySprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            citySprite.setSize(1280, 1280);
            citySprite.setPosition(0, 76);
            //each plane starts below the screen, shifted down by its own height, and flies upwards
            Sprite newPlaneSprite = cutsceneAtlas.createSprite("he111");
            newPlaneSprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            newPlaneSprite.setPosition(-128, -1040);
            // The width-to-height ratio keeps each plane's proportions when only its target width
            // is given.
            float newPlaneAR = newPlaneSprite.getWidth() / newPlaneSprite.getHeight();
            newPlaneSprite.setSize(600, 600 / newPlaneAR);
            // After this shift the value passed to setPosition marks the plane's top edge, so a
            // larger negative y means it enters the screen later.
            newPlaneSprite.setY(newPlaneSprite.getY() - newPlaneSprite.getHeight());
            newPlaneSprite.setColor(0.6f, 0.6f, 0.6f, 1);
            // The second argument is the climb rate that render adds to the sprite's y each second
            // once the planes are released.
            planes.add (new OnePlane (newPlaneSprite, 1300));
            newPlaneSprite = cutsceneAtlas.createSprite("b5n");
            newPlaneSprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            newPlaneSprite.setPosition(768, -640);
            newPlaneAR = newPlaneSprite.getWidth() / newPlaneSprite.getHeight();
            newPlaneSprite.setSize(264, 264 / newPlaneAR);
            newPlaneSprite.setY(newPlaneSprite.getY() - newPlaneSprite.getHeight());
            newPlaneSprite.setColor(0.7f, 0.7f, 0.7f, 1);
            planes.add (new OnePlane (newPlaneSprite, 1400));
            newPlaneSprite = cutsceneAtlas.createSprite("b5n2");
            newPlaneSprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            newPlaneSprite.setPosition(704, -3280);
            newPlaneAR = newPlaneSprite.getWidth() / newPlaneSprite.getHeight();
            newPlaneSprite.setSize(960.00006f, 960.00006f / newPlaneAR);
            newPlaneSprite.setY(newPlaneSprite.getY() - newPlaneSprite.getHeight());
            newPlaneSprite.setColor(0.3f, 0.3f, 0.3f, 1);
            planes.add (new OnePlane (newPlaneSprite, 2800));

            newPlaneSprite = cutsceneAtlas.createSprite("b5n");
            newPlaneSprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            newPlaneSprite.setPosition(448, -3440.0002f);
            newPlaneAR = newPlaneSprite.getWidth() / newPlaneSprite.getHeight();
            newPlaneSprite.setSize(200, 200 / newPlaneAR);
            newPlaneSprite.setY(newPlaneSprite.getY() - newPlaneSprite.getHeight());
            newPlaneSprite.setColor(0.7f, 0.7f, 0.7f, 1);
            planes.add (new OnePlane (newPlaneSprite, 1300));
            newPlaneSprite = cutsceneAtlas.createSprite("b5n");
            newPlaneSprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            newPlaneSprite.setPosition(-192, -5440);
            newPlaneAR = newPlaneSprite.getWidth() / newPlaneSprite.getHeight();
            newPlaneSprite.setSize(880, 880 / newPlaneAR);
            newPlaneSprite.setY(newPlaneSprite.getY() - newPlaneSprite.getHeight());
            newPlaneSprite.setColor(0.35f, 0.35f, 0.35f, 1);
            planes.add (new OnePlane (newPlaneSprite, 2600));
            newPlaneSprite = cutsceneAtlas.createSprite("he111");
            newPlaneSprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            newPlaneSprite.setPosition(768, -3120);
            newPlaneAR = newPlaneSprite.getWidth() / newPlaneSprite.getHeight();
            newPlaneSprite.setSize(720, 720 / newPlaneAR);
            newPlaneSprite.setY(newPlaneSprite.getY() - newPlaneSprite.getHeight());
            newPlaneSprite.setColor(0.6f, 0.6f, 0.6f, 1);
            planes.add (new OnePlane (newPlaneSprite, 1400));
            newPlaneSprite = cutsceneAtlas.createSprite("he111");
            newPlaneSprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            newPlaneSprite.setPosition(256, -5200);
            newPlaneAR = newPlaneSprite.getWidth() / newPlaneSprite.getHeight();
            newPlaneSprite.setSize(560, 560 / newPlaneAR);
            newPlaneSprite.setY(newPlaneSprite.getY() - newPlaneSprite.getHeight());
            newPlaneSprite.setColor(0.6f, 0.6f, 0.6f, 1);
            planes.add (new OnePlane (newPlaneSprite, 1500));
            newPlaneSprite = cutsceneAtlas.createSprite("b5n");
            newPlaneSprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            newPlaneSprite.setPosition(896, -6800);
            newPlaneAR = newPlaneSprite.getWidth() / newPlaneSprite.getHeight();
            newPlaneSprite.setSize(600, 600 / newPlaneAR);
            newPlaneSprite.setY(newPlaneSprite.getY() - newPlaneSprite.getHeight());
            newPlaneSprite.setColor(0.35f, 0.35f, 0.35f, 1);
            planes.add (new OnePlane (newPlaneSprite, 2200));

            //BLURRED CITY
            cityBlurredSprite = cutsceneAtlas.createSprite("aerial_blurred");
            // The blurred copy matches the sharp city's size and position, and render keeps its y
            // in step, so fading its alpha looks like the city blurring in place.
            cityBlurredSprite.setSize(1280, 1280);
            cityBlurredSprite.setPosition(0, 76);
            cityBlurredSprite.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
            cityBlurredSprite.setAlpha(0);

            //BLACK OVERLAYS
            cinemaCoverTop.setDrawable(new SpriteDrawable(cutsceneAtlas.createSprite("white")));
            // One bar covers y 0 to 80 and the other starts at 720. Disabling touch keeps them
            // from catching taps, so touches fall through to this class's touchUp.
            cinemaCoverTop.setPosition(0, 0);
            cinemaCoverTop.setColor(0, 0, 0, 1);
            cinemaCoverTop.setSize(ADCgame.gameW, 80);
            cinemaCoverTop.setTouchable(Touchable.disabled);
            stage.addActor(cinemaCoverTop);

            cinemaCoverBottom.setDrawable(new SpriteDrawable(cutsceneAtlas.createSprite("white")));
            cinemaCoverBottom.setPosition(0, 720);
            cinemaCoverBottom.setColor(0, 0, 0, 1);
            cinemaCoverBottom.setSize(ADCgame.gameW, 80);
            cinemaCoverBottom.setTouchable(Touchable.disabled);
            stage.addActor(cinemaCoverBottom);

            blackFade.setDrawable(new SpriteDrawable(cutsceneAtlas.createSprite ("white")));
            blackFade.setPosition(0, 0);
            blackFade.setColor(0, 0, 0, 0);
            blackFade.setSize(ADCgame.gameW, ADCgame.gameH);
            blackFade.setTouchable(Touchable.disabled);
            stage.addActor(blackFade);
            
        } else System.out.println("ERROR LOADING " + res_cutsceneAtlas);

        //TEXT
        cutsceneLabel = new Label ("", textStyle);
        // -1 makes setNextString's first increment select caption 0.
        currentString = -1;
        cutsceneLabel.setWidth(896);
        cutsceneLabel.setWrap(true);
        cutsceneLabel.setAlignment(Align.center);
        // Centres the label on (640, 400); the height is measured while the text is still empty.
        cutsceneLabel.setPosition(640 - cutsceneLabel.getWidth()/2, 400 - cutsceneLabel.getHeight()/2);
        cutsceneLabel.setColor(1, 1, 1, 0);
        stage.addActor(cutsceneLabel);

        allLoaded = true;
        // The intro track is not looping; render restarts it whenever it stops while music is
        // enabled.
        if (ADCgame.musicOn && music != null){
            music.setVolume(1);
            music.setLooping(false);
            music.play();
        }

        // Bringing blackFade to the front makes it draw over the label added above, so the fade
        // to black also covers the text.
        blackFade.toFront();
    }

    /**
     * Queues every asset asynchronously; nothing is ready until assetManager.update() returns true
     * in render.
     */
    public void enqueueAssets(){
        assetManager.load(res_cutsceneAtlas, TextureAtlas.class);
        assetManager.load(res_cloudAtlas, TextureAtlas.class);
        assetManager.load(res_cloud2Atlas, TextureAtlas.class);
        assetManager.load(res_cloud3Atlas, TextureAtlas.class);
        assetManager.load(res_noise, Texture.class);
        assetManager.load(res_white, Texture.class);
    }

    /**
     * Builds a cloud sprite from the matching atlas and registers the cloud in clouds. The sprite
     * is sized from the cloud's width and height times scale times gameH, and its origin is set to
     * its centre so later rotations pivot there. Callers need the cloud atlases loaded first.
     */
    public Cloud addCloud(float X, float Y, int whichCloud, float scale, float speed){
        Cloud newCloud = new Cloud(X, Y, whichCloud, scale, speed);
        if (whichCloud == Cloud.CLOUD2) newCloud.sprite = cloud2Atlas.createSprite("cloud");
        if (whichCloud == Cloud.CLOUD3) newCloud.sprite = cloud3Atlas.createSprite("cloud");
        newCloud.sprite.setPosition(newCloud.x, newCloud.y);
        newCloud.sprite.setSize(newCloud.width * newCloud.scale * ADCgame.gameH, newCloud.height * newCloud.scale * ADCgame.gameH);
        newCloud.sprite.setOrigin(newCloud.sprite.getWidth() / 2, newCloud.sprite.getHeight() / 2);
        clouds.add (newCloud);
        return newCloud;
    }

    public void blendClouds(){

    }

    /**
     * Planes are drawn after the city and clouds, so they appear above both.
     */
    public void drawPlanes(){
        for (OnePlane plane : planes){
            plane.sprite.draw(game.batch);
        }
    }

    /**
     * The sharp city is always drawn fully, and the blurred one is laid over it at blurredAlpha,
     * so the blend depends only on that value.
     */
    public void drawCity(){
        citySprite.draw(game.batch);
        cityBlurredSprite.setAlpha(blurredAlpha);
        cityBlurredSprite.draw(game.batch);
    }

    public void drawClouds(){

        //pick the cloud frame matching the current blur level
        int cloud2RegionsIndex = (int)Math.ceil (blurredAlpha * cloud2Regions.size - 1);
        // The index is ceil(alpha * count - 1), clamped to the valid range. With 4 regions, alpha
        // 0 gives -1, clamped to 0; alpha 0.3 gives 1; alpha 1 gives 3. Clouds therefore change
        // frame in step with the city blur.
        if (cloud2RegionsIndex < 0) cloud2RegionsIndex = 0;
        if (cloud2RegionsIndex > cloud2Regions.size - 1) cloud2RegionsIndex = cloud2Regions.size - 1;
        cloud2.sprite.setRegion(cloud2Regions.get(cloud2RegionsIndex));
        cloud2a.sprite.setRegion(cloud2Regions.get(cloud2RegionsIndex));

        int cloud3RegionsIndex = (int)Math.ceil (blurredAlpha * cloud3Regions.size - 1);
        if (cloud3RegionsIndex < 0) cloud3RegionsIndex = 0;
        if (cloud3RegionsIndex > cloud3Regions.size - 1) cloud3RegionsIndex = cloud3Regions.size - 1;
        cloud3.sprite.setRegion(cloud3Regions.get(cloud3RegionsIndex));

        //DRAW SHADOWS
        Iterator<Cloud> cloudIterator = clouds.iterator();
        // Shadows go first in solid black at 75% opacity, offset 44.8 left and 64 down, so the
        // clouds drawn next sit on top of their own shadows.
        while (cloudIterator.hasNext()){
            Cloud cloud = cloudIterator.next();
            cloud.sprite.setColor(0, 0, 0, 0.75f);
            cloud.sprite.setPosition(cloud.x - 64*0.7f, cloud.y - 64);
            cloud.sprite.draw(game.batch);
        }

        //DRAW CLOUDS
        cloudIterator = clouds.iterator();
        // Colour and position are reset here because the shadow pass left every sprite black and
        // offset.
        while (cloudIterator.hasNext()){
            final Cloud cloud = cloudIterator.next();
            cloud.sprite.setColor(1, 1, 1, 1);
            cloud.sprite.setPosition(cloud.x, cloud.y);
            cloud.sprite.draw(game.batch);
        }
    }

    public void drawBlurred(){

    }

    /**
     * Marks the intro as seen, saves preferences, releases this screen and opens the campaign. It
     * does nothing while a fade is running, so render keeps calling it each frame until the
     * fade-out completes.
     */
    public void finishCutscene(){
        if (!inTransition){
            ADCgame.seenIntro = true;
            ADCgame.savePreferences();
            this.dispose();
            game.setScreen(new GameCampaign(game, true));
        }
    }

    /**
     * Each frame: clear, advance loading or the timelines, step every fade toward its target, then
     * draw city, clouds, planes and grain through the batch. The stage is drawn afterwards, so the
     * letterbox, caption and black overlay sit on top. The frame on which getAssets runs already
     * executes the allLoaded branch.
     */
    @Override
    public void render(float delta) {
        lastDelta = delta;
        game.batch.begin();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        game.batch.setProjectionMatrix(camera.combined);

        // update() both advances loading and returns true when done; allLoaded stops getAssets
        // from running a second time.
        if (!allLoaded && assetManager.update()){
            getAssets();    //called when Manager has loaded all assets
        }

        else if (!allLoaded) {
            loadProgress = assetManager.getProgress();
            game.font.getData().setScale(0.5f);
            game.font.draw(game.batch, "Loading: " + (int) (loadProgress * 100) + "%", 80, 80);
        }

        if (allLoaded){

            //TIME PASSING
            citySprite.setY(citySprite.getY() - (groundSpeed * delta));
            // The blurred layer copies the sharp city's y so the two stay aligned.
            cityBlurredSprite.setY(citySprite.getY());
            cutsceneDuration += delta;
            if (cutsceneDuration > 3){
                // After the first 3 s the blur target is forced to 1 every frame, and the caption
                // clock starts.
                blurredTargetAlpha = 1; 
                thisStringElapsed += delta; 
                setNextString(); 
            }
            // Neither siren loops, but the isPlaying check restarts each one whenever it ends, for
            // as long as its time threshold is passed.
            if (cutsceneDuration > 12 && ADCgame.soundOn && siren != null && !siren.isPlaying()) {
                siren.setLooping(false);
                siren.setVolume(0.33f);
                siren.play();
            }
            if (cutsceneDuration > 14 && ADCgame.soundOn && siren2 != null && !siren2.isPlaying()) {
                siren2.setLooping(false);
                siren2.setVolume(0.2f);
                siren2.play();
            }
            if (doneWithText) {
                if (ADCgame.soundOn && fightersounds != null && !fightersounds.isPlaying()){
                    fightersounds.setVolume(1);
                    fightersounds.setLooping(false);
                    fightersounds.play();
                }
                blurredTargetAlpha = 0;
                // Planes only climb once the unblur has fully finished; clamping makes
                // blurredAlpha land on exactly 0.
                if (blurredAlpha == 0) {
                    for (OnePlane plane : planes){
                        plane.sprite.setY(plane.sprite.getY() + plane.speed * delta);
                    }
                }
            }

            // While blackFadeAlpha is short of 1, inTransition stays true and finishCutscene does
            // nothing. At blackFadeStep 0.5 the fade takes 2 s. This block runs every frame, so
            // the switch happens once the transition block below has cleared inTransition. Once it
            // has switched and disposed this screen, the rest of this frame is skipped.
            if (cutsceneDuration >= cutsceneTotalDuration || skipCutscene){
                // Setting the target to 1 reverses any fade-in still running, so a skip during the
                // opening fade climbs back toward black.
                blackFadeTargetAlpha = 1;
                if (blackFadeAlpha != blackFadeTargetAlpha){
                    inTransition = true;
                }
                finishCutscene();
                if (!inTransition){
                    game.batch.end();
                    return;
                }
            }

            //TRANSITIONS
            if (blackFadeAlpha != blackFadeTargetAlpha){
                // Music and fighter volume track 1 minus the overlay alpha, so sound fades out
                // with the picture and fades in with it from show.
                inTransition = true;
                blackFade.setVisible(true);
                if (blackFadeAlpha > blackFadeTargetAlpha) blackFadeAlpha = Math.max (0, blackFadeAlpha - blackFadeStep * delta);
                else blackFadeAlpha = Math.min (1, blackFadeAlpha + blackFadeStep * delta);
                blackFade.setColor(0, 0, 0, blackFadeAlpha);
                if (music != null) music.setVolume(1 - blackFadeAlpha);
                if (fightersounds != null) fightersounds.setVolume(1 - blackFadeAlpha);
            }
            else {
                // Hiding the overlay at alpha 0 keeps the stage from drawing a transparent
                // full-screen image.
                if (blackFadeAlpha == 0) blackFade.setVisible(false);
                inTransition = false;
            }

            // Same stepping as the black fade: move by rate times delta and clamp to 0 to 1, so
            // the values land exactly on their targets.
            if (blurredAlpha != blurredTargetAlpha){
                if (blurredAlpha > blurredTargetAlpha) blurredAlpha = Math.max (0, blurredAlpha - blurredAlphaStep * delta);
                else blurredAlpha = Math.min (1, blurredAlpha + blurredAlphaStep * delta);
                cityBlurredSprite.setColor(1, 1, 1, blurredAlpha);
            }
            if (textAlpha != textTargetAlpha){
                textTransition = true;
                if (textAlpha > textTargetAlpha) textAlpha = Math.max (0, textAlpha - textAlphaStep * delta);
                else textAlpha = Math.min (1, textAlpha + textAlphaStep * delta);
                cutsceneLabel.setColor(1, 1, 1, textAlpha);
            } else {
                textTransition = false;
            }

            tickTock ++;

            // With film grain on, the grain region jumps to a random offset every third frame
            // rather than every frame.
            if (ADCgame.filmGrainOn && tickTock >= 3){
                noiseSprite.setRegion(MathUtils.random(0, 200), MathUtils.random(0, 200), 426, 426);
                tickTock = 0;
            }

            // Restarts the non-looping intro track whenever it has stopped, as long as music is
            // enabled.
            if (ADCgame.musicOn && music != null && !music.isPlaying()) {
                music.play();
            }

            iterClouds = clouds.iterator();
            while (iterClouds.hasNext()) {
                final Cloud cloud = iterClouds.next();
                // Clouds only drift downward; with speed 0.015, each second moves them 1.5% of
                // gameH.
                cloud.y -= cloud.speed * lastDelta * ADCgame.gameH;
                cloud.sprite.setPosition(cloud.x, cloud.y);
            }

            drawCity();
            drawClouds();
            drawPlanes();

            secondCounter += delta;
            fps++;
            if (secondCounter >= 1){
                secondCounter = 0;
                showfps = fps;
                fps = 0;
            }

            if (ADCgame.filmGrainOn) noiseSprite.draw(game.batch);
        }

        game.batch.end();
        stage.draw();
        stage.act();
    }

    /**
     * The screen opens fully black and fades to clear over 2 s; inTransition stays true until
     * then, which also blocks finishCutscene.
     */
    @Override
    public void show() {
        blackFadeTargetAlpha = 0;
        blackFadeAlpha = 1;
        blackFade.setVisible(true);
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Null checks cover a screen left before loading finished. Each track is stopped before it is
     * disposed, and the stage is disposed along with the assets.
     */
    @Override
    public void dispose() {
        if (stage != null) stage.dispose();
        if (noise != null) noise.dispose();
        if (cutsceneAtlas != null) cutsceneAtlas.dispose();
        if (cloudAtlas != null) cloudAtlas.dispose();
        if (cloud2Atlas != null) cloud2Atlas.dispose();
        if (cloud3Atlas != null) cloud3Atlas.dispose();
        if (music != null) {
            if (music.isPlaying()) music.stop();
            music.dispose();
        }
        if (siren != null) {
            if (siren.isPlaying()) siren.stop();
            siren.dispose();
        }
        if (siren2 != null) {
            if (siren2.isPlaying()) siren2.stop();
            siren2.dispose();
        }
        if (fightersounds != null) {
            if (fightersounds.isPlaying()) fightersounds.stop();
            fightersounds.dispose();
        }
        assetManager.dispose();
    }

    @Override
    public void create() {

    }

    @Override
    public void render() {

    }

    public boolean keyDown(int keycode) {
        return false;
    }

    /**
     * Escape or Back goes straight to the main menu with no fade and without setting the
     * seen-intro flag.
     */
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK){
            dispose();
            game.setScreen(new MainMenuScreen(game));
            return true;
        }
        if (keycode == Input.Keys.SPACE){
            // render overwrites blurredTargetAlpha every frame once 3 s have passed, so this
            // toggle only has a lasting effect before then.
            if (blurredTargetAlpha == 0) blurredTargetAlpha = 1;
            else blurredTargetAlpha = 0;
            return true;
        }
        return false;
    }

    public boolean keyTyped(char character) {
        return false;
    }

    public void resize(int width, int height){

        // Only the batch viewport is given to the camera here; the stage viewport is updated
        // without re-centring its camera.
        viewport.update(width, height);
        stage.getViewport().update(width, height, false);
    }

    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return true;
    }

    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Any tap release requests a skip; render then runs the fade-out and calls finishCutscene.
        skipCutscene = true;
        return false;
    }

    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    public boolean scrolled(float amountX, float amount) {
        return false;
    }
}
