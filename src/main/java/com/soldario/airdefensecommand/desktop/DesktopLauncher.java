package com.soldario.airdefensecommand.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.soldario.airdefensecommand.ADCgame;

/**
 * Starts the game in a desktop window. The host services are reached through the stand-in
 * handler from stubs/.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle(ADCgame.gameTitle);
		config.setWindowedMode(ADCgame.gameW, ADCgame.gameH);
		new Lwjgl3Application(new ADCgame(new DesktopRequestHandler()), config);
	}
}
