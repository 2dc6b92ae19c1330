/*
 * Holds a Cloud's plain values, without its sprite or colors.
 */
package com.soldario.airdefensecommand;

class CloudStates {
	float x;
	float y;
	float speed;
	float scale;
	float flipX;
	float flipY;
	int whichCloud;
	
}
