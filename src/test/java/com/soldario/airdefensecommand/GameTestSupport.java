package com.soldario.airdefensecommand;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.soldario.airdefensecommand.desktop.DesktopRequestHandler;
import org.junit.Before;
import org.junit.BeforeClass;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Runs the game on the headless backend, driven frame by frame from the test thread. GL is a
 * stand-in that accepts every call; textures, atlases and fonts load for real from the
 * placeholder resources.
 */
public abstract class GameTestSupport {
	static final float FRAME = 1 / 30f;
	static boolean exitRequested;
	/** Subjects and report JSON handed to the host, and each showAd call. */
	static final Array<String> subjects = new Array<String>();
	static final Array<String> reports = new Array<String>();
	static final Array<Boolean> ads = new Array<Boolean>();

	ADCgame game;

	@BeforeClass
	public static void backend() {
		if (Gdx.app != null) return;
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.updatesPerSecond = -1; // the test thread renders, not the backend
		new HeadlessApplication(new ApplicationAdapter() {}, config) {
			@Override
			public void exit() {
				exitRequested = true;
			}
		};
		Gdx.gl = Gdx.gl20 = (GL20)Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
			(proxy, method, args) -> {
				if (method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv")) ((IntBuffer)args[2]).put(0, 1);
				Class<?> type = method.getReturnType();
				if (type == int.class) return method.getName().startsWith("glCreate") ? 1 : 0;
				if (type == boolean.class) return false;
				if (type == float.class) return 0f;
				return type == String.class ? "" : null;
			});
	}

	@Before
	public void freshPlayer() {
		Gdx.files.local(ADCgame.currentCampaignStateSaveFile).delete();
		Gdx.files.local(ADCgame.currentLevelStateFile).delete();
		Gdx.app.getPreferences("Game Preferences").clear();
		Gdx.app.getPreferences("Game Preferences").flush();
		ADCgame.currentCampaignState = null;
		ADCgame.currentLevelState = null;
		ADCgame.paused = false;
		exitRequested = false;
		subjects.clear();
		reports.clear();
		ads.clear();
	}

	/** A campaign and level saved by an earlier session. */
	static void saveCampaign(boolean gameOver) {
		ADCgame.currentCampaignState = new CampaignState();
		ADCgame.currentCampaignState.gameOver = gameOver;
		ADCgame.currentCampaignState.ourResolve = 77;
		ADCgame.saveCampaignState();
		ADCgame.currentLevelState = new LevelState();
		ADCgame.currentLevelState.totalTimeElapsed = 12;
		ADCgame.saveLevelState();
		ADCgame.currentCampaignState = null;
		ADCgame.currentLevelState = null;
	}

	/** Starts the game as the launcher does, with the stand-in handler recording what it is given. */
	void start() {
		game = new ADCgame(new DesktopRequestHandler() {
			@Override
			public void sendToServer(String filename, String jSONdata, boolean userActionCalling) {
				super.sendToServer(filename, jSONdata, userActionCalling);
				subjects.add(filename);
				reports.add(jSONdata);
			}

			@Override
			public void showAd(boolean show) {
				ads.add(show);
			}
		});
		game.create();
	}

	@SuppressWarnings("unchecked")
	<T extends Screen> T screen() {
		return (T)game.getScreen();
	}

	/** Renders the current screen (whichever it is at each frame) for the given game time. */
	void play(float seconds) {
		for (float t = 0; t < seconds; t += FRAME) game.getScreen().render(FRAME);
	}

	/** game.batch from here on, counting what is drawn with it while another screen is current. */
	int[] drawsOnceLeft(final Screen screen) {
		final int[] draws = {0};
		game.batch = new SpriteBatch() {
			@Override
			public void draw(Texture texture, float[] spriteVertices, int offset, int count) {
				if (game.getScreen() != screen) draws[0]++;
				super.draw(texture, spriteVertices, offset, count);
			}
		};
		return draws;
	}

	/** Renders until the current screen has finished loading its assets. */
	void load() {
		Screen screen = game.getScreen();
		for (int i = 0; i < 20000 && !loaded(screen); i++) screen.render(FRAME);
	}

	static boolean loaded(Screen s) {
		if (s instanceof MainMenuScreen) return ((MainMenuScreen)s).allLoaded;
		if (s instanceof Cutscene) return ((Cutscene)s).allLoaded;
		if (s instanceof GameCampaign) return ((GameCampaign)s).allLoaded || ((GameCampaign)s).jumpToLevel;
		return ((GameLevel)s).allLoaded;
	}

	/** A finger pressed and lifted on the actor's centre. */
	static void tap(Actor actor) {
		touch(actor, InputEvent.Type.touchDown, actor.getWidth() / 2, actor.getHeight() / 2);
		touch(actor, InputEvent.Type.touchUp, actor.getWidth() / 2, actor.getHeight() / 2);
	}

	static void touch(Actor actor, InputEvent.Type type, float x, float y) {
		Vector2 stagePoint = actor.localToStageCoordinates(new Vector2(x, y));
		InputEvent event = new InputEvent();
		event.setStage(actor.getStage());
		event.setType(type);
		event.setStageX(stagePoint.x);
		event.setStageY(stagePoint.y);
		event.setPointer(0);
		event.setButton(0);
		event.setTouchFocus(false); // as with a real touch, which the stage unfocuses before its touchUp
		actor.fire(event);
	}

	static String text(Label label) {
		return label.getText().toString();
	}

	static JsonValue lastReport() {
		return new JsonReader().parse(reports.peek());
	}

	/** A running level built from this state, with no spawning and no clouds unless asked. */
	GameLevel level(LevelState state) {
		start();
		ADCgame.currentCampaignState = new CampaignState();
		ADCgame.currentLevelState = state;
		game.setScreen(new GameLevel(game));
		load();
		return screen();
	}

	static LevelState quietSky(int... shootsWhereAndType) {
		LevelState state = new LevelState();
		for (int i = 0; i < shootsWhereAndType.length; i += 2)
			state.flakStates.add(new FlakStates(shootsWhereAndType[i], shootsWhereAndType[i + 1]));
		state.targetFrequency = 1000;
		state.levelDuration = 1000;
		state.environmentState.maxClouds = 0;
		state.environmentState.minClouds = 0;
		return state;
	}

	/** A bomber holding still with its centre at (x, y) and no bombs to drop. */
	static AirTarget parked(GameLevel level, int type, float x, float y) {
		AirTarget target = level.addAirTarget(type, AirTarget.FLIES_RIGHT, 2f);
		target.currentSpeed = 0;
		target.sprite.setPosition(x - target.sprite.getWidth() * target.relativeCenterX, y - target.sprite.getHeight() * target.relativeCenterY);
		target.centerX = x;
		target.centerY = y;
		return target;
	}

	/** One of the buttons of the main menu now on screen tapped, and the fade that follows played. */
	MainMenuScreen openFromMenu(int button) {
		load();
		MainMenuScreen menu = screen();
		tap(menu.menuButton[button]);
		play(0.6f);
		return menu;
	}

	/** CONTINUE WAR on the main menu now on screen: the screen it leads to, loaded and settled. */
	<T extends Screen> T continueWar() {
		openFromMenu(0);
		load();
		play(0.5f);
		return screen();
	}

	/** Main menu, NEW WAR, the cutscene skipped by a tap: the first briefing of a new war. */
	GameCampaign newWar() {
		start();
		load();
		MainMenuScreen menu = screen();
		tap(menu.menuButton[1]);
		load();
		play(3.5f);
		((Cutscene)screen()).touchUp(640, 400, 0, 0);
		play(2.5f);
		load();
		play(0.5f);
		return screen();
	}

	/** OK on the briefing: the day's level, loaded and running. */
	GameLevel toLevel(GameCampaign campaign) {
		tap(campaign.continueButton);
		play(0.5f);
		load();
		return screen();
	}
}
