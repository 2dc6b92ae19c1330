/*
 * Pairs a plane sprite with its speed.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.graphics.g2d.Sprite;

class OnePlane {

	Sprite sprite;
	float speed;
	
	public OnePlane(Sprite _sprite, float _speed){
		sprite = _sprite;
		speed = _speed;
	}
}
