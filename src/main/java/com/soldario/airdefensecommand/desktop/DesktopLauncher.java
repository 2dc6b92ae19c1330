package com.soldario.airdefensecommand.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3WindowAdapter;
import com.soldario.airdefensecommand.ADCgame;

/**
 * Starts the game in a desktop window. The host services are reached through the stand-in
 * handler from stubs/.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		final ADCgame game = new ADCgame(new DesktopRequestHandler());
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle(ADCgame.gameTitle);
		config.setWindowedMode(ADCgame.gameW, ADCgame.gameH);
		// As when a phone app goes to the background, a window that loses focus pauses the game,
		// which saves a running level and campaign.
		config.setWindowListener(new Lwjgl3WindowAdapter() {
			@Override
			public void focusLost() {
				game.pause();
			}

			@Override
			public void focusGained() {
				game.resume();
			}
		});
		new Lwjgl3Application(game, config);
	}
}
