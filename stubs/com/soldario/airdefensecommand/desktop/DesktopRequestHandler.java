package com.soldario.airdefensecommand.desktop;

import com.soldario.airdefensecommand.IActivityRequestHandler;

/**
 * STAND-IN for the host services that cannot be had here: the game's usage statistics server and
 * the ad network. Reports that ADCgame.sendReport builds are printed instead of sent, and ad
 * requests are printed instead of shown. It never sets ADCgame.adLock.
 */
public class DesktopRequestHandler implements IActivityRequestHandler {

	@Override
	public void sendToServer(String filename, String jSONdata, boolean userActionCalling) {
		System.out.println("[usage statistics stand-in] " + filename);
		System.out.println(jSONdata);
	}

	@Override
	public void showAd(boolean show) {
		System.out.println("[ad network stand-in] an ad would be " + (show ? "shown" : "hidden"));
	}
}
