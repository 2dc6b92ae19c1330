/*
 * Describes one background cloud: its position, scale, speed, mirroring and which of four cloud
 * images it uses. The constructor turns a random request into a concrete cloud type and sets the
 * matching sprite name and size.
 */
package com.soldario.airdefensecommand;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;

public class Cloud {

	static final int CLOUD_RANDOM = 0;
	static final int CLOUD1 = 1;
	static final int CLOUD2 = 2;
	static final int CLOUD3 = 3;
	static final int CLOUD4 = 4;
	
	Sprite sprite;
	float flipX=1;
	float flipY=1;
	float x;
	float y;
	float scale;
	float speed;
	int whichCloud;
	String cloudSpriteName;
	
	Color dayColor = new Color(0.9f,0.9f,0.9f,1f);
	Color nightColor = new Color(0.14f,0.14f,0.17f,1f);
	
	float width;
	float height;
	
	public Cloud(float newX, float newY, int newWhichCloud, float newScale, float newSpeed){
			x=newX;
			y=newY;
			scale=newScale;
			speed=newSpeed;
			whichCloud=newWhichCloud;
			// A random request picks a type from CLOUD1 to CLOUD4 inclusive and mirrors each axis
			// on its own with even odds; an explicitly chosen type is never flipped.
			if (whichCloud==CLOUD_RANDOM){
				whichCloud=MathUtils.random(CLOUD1,CLOUD4);
				if (Math.random()<0.5){ flipX=-1;}
				if (Math.random()<0.5){ flipY=-1;}
			}
			// A whichCloud outside 0 to 4 matches none of these lines, so cloudSpriteName stays
			// null and width and height stay zero.
			if (whichCloud==CLOUD1){ cloudSpriteName="cloud1"; width=1.07f; height=0.52f;}
			if (whichCloud==CLOUD2){ cloudSpriteName="cloud2"; width=0.86f; height=0.46f;}
			if (whichCloud==CLOUD3){ cloudSpriteName="cloud3"; width=0.7f; height=0.38f;}
			if (whichCloud==CLOUD4){ cloudSpriteName="cloud4"; width=1.125f; height=0.69f;}
			

	}

}
