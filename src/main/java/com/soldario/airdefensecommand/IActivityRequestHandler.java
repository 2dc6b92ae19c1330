/*
 * Host-platform requests: send named JSON data to a server, and show or hide an ad.
 */
package com.soldario.airdefensecommand;

public interface IActivityRequestHandler {

		public void sendToServer(String filename, String jSONdata, boolean userActionCalling);
        public void showAd(boolean show);

}
