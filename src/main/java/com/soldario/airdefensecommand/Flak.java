package com.soldario.airdefensecommand;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * One gun: its type sets shell and reload stats, touches on aimArc set the aim, and the fire
 * button raises fireShell.
 */
public class Flak {

	/**
	 * The values skip 4. A type of 4 matches none of the checks below and keeps basic cannon
	 * stats.
	 */
	static final int BASIC_CANNON = 0;
	static final int BASIC_ACK_ACK = 1;
	static final int TRAINED_CANNON = 2;
	static final int TRAINED_ACK_ACK = 3;
	static final int POWERFUL_CANNON = 5;
	static final int POWERFUL_ACK_ACK = 6;
	
	/**
	 * These values also serve as the starting aim angles in degrees.
	 */
	static final int SHOOTS_LEFT = 45;
	static final int SHOOTS_RIGHT = 135;
	
	float maxAngle;
	float minAngle;
	static final Color nightColor = new Color(1f,1f,1f, 0.33f);
	static final Color dayColor = new Color(1f,1f,1f, 0.66f);
	
	static final Color fireButtonNightColor = new Color(1f,0f,0f, 0.5f);
	static final Color fireButtonDayColor = new Color(1f,0f,0f, 0.75f);
	static final Color fireButtonInactiveNightColor = new Color(0.5f,0.5f,0.5f, 0.33f);
	static final Color fireButtonInactiveDayColor = new Color(0.5f,0.5f,0.5f, 0.75f);
	
	float setAngle;  //absolute
	float lastSetAngle;
	float currentAngle;  //absolute
	float relativeLeft;  //0 - 1.0, corresponding to fraction of width from left
	int shootsWhere;
	
	float angleSpeed;
	
	float touchDownAngle;  //absolute
	float onTouchDownAngle; //angle aiming line was on when touchDown event occurred
	boolean touchDownLock;
	boolean fireShell=false;
	boolean emptyClick = false;
	
	float centerX;
	float centerY;
	
	float aimLineWidth, aimLineHeight, aimLineAR, totalAimTraversal;
	Sprite aimLineSprite;
	Sprite setAimLineSprite;
	String aimLineSpriteName = "aimline1";
	String aimLineXSpriteName = "aimlinex";
	Sprite searchlightSprite;
	String searchlightSpriteName = "searchlight";		
	float searchlightWidth;
	float searchlightHeight;
	float searchlightAR;	
	Color whichColor = dayColor;

	Image aimArc = new Image();
	String aimArcSpriteName = "aimcircle";
	float aimArcWidth = 760f;
	float aimArcHeight = aimArcWidth; //ratio of aim arc dimensions don't change so let's just keep them equal
	
	Image fireButton = new Image();
	String fireButtonSpriteName = "firebutton";
	/**
	 * 760 / 2.75 ≈ 276.4. This depends on aimArcWidth being declared first.
	 */
	float fireButtonWidth = aimArcWidth/2.75f;
	float fireButtonHeight = fireButtonWidth;
	
	int shellBlastPower;
	float shellBlastRadius;
	
	String shellSpriteName;
	float shellSpriteHeight;
	float shellSpriteWidth;
	float shellSpeed;
	
	float reloadSpeed;
	float reloadCounter;
	
	int salvoSize;
	int salvoCounter;
	float salvoRate;
	float salvoScatter;
	float salvoRateCounter;
	
	boolean blockRotation;
	boolean blockFiring;
	int flakType;
	
	

	
	public Flak(int _shootsWhere, float _relativeLeft, int _flakType){
		// currentAngle is still 0 here. The shootsWhere branch below overwrites both angles.
		setAngle = currentAngle;
		lastSetAngle = setAngle;
		maxAngle = 180;
		minAngle = 0;
		angleSpeed = 360;
		touchDownAngle = -1000; //in registered angles, 90 = north; 45 = northeast
		onTouchDownAngle = 0; //angle aiming line was on when touchDown event occurred
		touchDownLock = false;
		
		shellSpriteName = "shell1";
		shellSpeed = 200f;
		shellBlastPower = 75;
		shellBlastRadius = 0.066f;
		shellSpriteHeight=25f;
		shellSpriteWidth=shellSpriteHeight*0.4f;
		
		reloadSpeed = 1.66f;  //how many seconds to reload
		reloadCounter = 0;
		
		salvoSize = 1;  //how many shells to fire in a burst
		salvoCounter = 0;
		salvoRate = 0f;  //how many seconds between shots in a salvo
		salvoScatter = 0f;  //how much to randomize angles of all but the first shell in a salvo
		salvoRateCounter=0f;
		
		blockRotation = false;
		blockFiring = false;
		
		
		flakType = _flakType;
		shootsWhere = _shootsWhere;
		relativeLeft = _relativeLeft;
				

			// Every type starts from 320 shell speed and a 0.75 s reload, and the type checks
			// below scale these.
			shellSpeed = 320f;
			reloadSpeed = 0.75f;  //how many seconds to reload
						
			// Ack-ack types fire bursts of 6 smaller, weaker shells.
			if (flakType==BASIC_ACK_ACK||flakType==TRAINED_ACK_ACK||flakType==POWERFUL_ACK_ACK){
				salvoSize = 6;  //how many shells to fire in a burst
				salvoCounter = 0;
				salvoRate = 0.20f;  //how many seconds between shots in a salvo
				salvoRate = 0.12f;  //how many seconds between shots in a salvo
				salvoScatter = 2f;  //how much to randomize angles of all but the first shell in a salvo
				salvoRateCounter=0.3f;

				shellBlastPower = 25;
				shellBlastRadius = 0.05f;
				shellSpriteHeight=40f/3f;
				shellSpriteWidth=shellSpriteHeight*0.38f;
				shellSpriteName = "ackackshell1";

			}
			
			// Powerful crews also get the trained reload, 0.75 × 0.75 = 0.5625 s. Their shells
			// move at 320 × 1.2 = 384.
			if (flakType==TRAINED_ACK_ACK||flakType==POWERFUL_ACK_ACK){
				reloadSpeed*=0.75f;  //trained ack-ack crew reloads are faster
			}
			if (flakType==POWERFUL_ACK_ACK){ shellSpeed*=1.2f; }  //faster shell speed
			// Cannons follow the same rule: trained and powerful reload in 0.5625 s, and powerful
			// shells move at 384.
			if (flakType==TRAINED_CANNON||flakType==POWERFUL_CANNON){
				reloadSpeed *=0.75f;
			}
			if (flakType==POWERFUL_CANNON){ shellSpeed*=1.2f;}  //faster shell speed
			
			// Any shootsWhere other than SHOOTS_RIGHT gets the 45° setup. Both ranges are 80° wide
			// and cross 90.
			if (shootsWhere==SHOOTS_RIGHT){
				onTouchDownAngle = SHOOTS_RIGHT;
				touchDownAngle = SHOOTS_RIGHT;
				setAngle = SHOOTS_RIGHT;
				currentAngle = SHOOTS_RIGHT;
				maxAngle = 160;
				minAngle = 80;
			} else {
				onTouchDownAngle = SHOOTS_LEFT;
				touchDownAngle = SHOOTS_LEFT;
				setAngle = SHOOTS_LEFT;
				currentAngle = SHOOTS_LEFT;
				maxAngle = 100;
				minAngle = 20;
			}
			
			// Aiming is relative. The line turns by how far the finger has moved around the arc
			// centre since touchDown, not to the finger's own angle.
			aimArc.addListener(new InputListener(){				
				@Override
			    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					// Only the first touchDown before a touchUp records the reference angles, so a
					// second finger does not reset them.
					if (!touchDownLock) {
					touchDownLock=true;
					
					// x is mirrored. A touch left of centre reads 0°, straight above reads 90° and
					// right of centre reads 180°.
					float fromFBX = (aimArcWidth/2f) - x;
					float fromFBY = y - (aimArcHeight / 2f);
					
										
					touchDownAngle = MathUtils.atan2(fromFBY,fromFBX) * MathUtils.radiansToDegrees; //in degrees
					
					// atan2 returns -180 to 180. Angles below -90 are moved into 180 to 270, so
					// -135 becomes 225 and a drag past 180 does not jump by 360.
					if (touchDownAngle < 0f && touchDownAngle < -90f){
						touchDownAngle = Math.abs(180f - Math.abs(touchDownAngle))+180f;
					}
					
					onTouchDownAngle = Flak.this.setAngle;
					}
					
					
					return true;
				}
				
				@Override
			    public void touchDragged (InputEvent event, float x, float y, int pointer) {
					
					float fromFBX = (aimArcWidth/2f) - x;
					float fromFBY = y - (aimArcHeight / 2f);
					
					float newAngle = MathUtils.atan2(fromFBY,fromFBX) * MathUtils.radiansToDegrees;
					if (newAngle < 0f && newAngle < -90f){
						newAngle = 180f + Math.abs(180f - Math.abs(newAngle));
					}
					
					// Touching at 60° with the line at 45°, then dragging to 80°, gives 45 + 20 =
					// 65.
					setAngle = onTouchDownAngle + (newAngle - touchDownAngle);
					
					if (setAngle > maxAngle){
						setAngle = maxAngle;
					}
					// Below the minimum, the angle snaps to whichever limit is nearer to
					// |setAngle|. With range 20-100, -150 goes to 100 and 10 goes to 20.
					if (setAngle < minAngle){
						float abssetAngle = Math.abs(setAngle);
						if (Math.abs(abssetAngle - minAngle) > Math.abs(abssetAngle-maxAngle)){
							setAngle = maxAngle;
							System.out.println("Setting setAngle to maxAngle because setAngle was " + (int)setAngle + " and newAngle was " + (int)newAngle);
						} else {
							setAngle = minAngle;
						}
					}
					
				}
				
				@Override
			    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
										
					touchDownLock=false;
					
					// Releasing the arc fires only while ADCgame.deadMansSwitchOn. Otherwise
					// touchUp only frees the lock.
					if (ADCgame.deadMansSwitchOn){
					
						// While blockFiring is set, a shot request becomes emptyClick instead.
						if (!blockFiring){
							fireShell=true;
						} else {
							emptyClick=true;
						}
						fireButton.setColor(1,1,1,1);
						
					}
									}
				
				
				});  	// end aimArc.addListener
			
			// The fire button sets fireShell on press, not on release, and this listener never
			// clears it.
			fireButton.addListener(new InputListener(){				
				@Override
			    public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					if (!blockFiring){
						fireShell=true;
					} else {
						emptyClick=true;
					}
					fireButton.setColor(1,1,1,1);
					return true;
				}
				
												
				@Override
			    public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
										
					// Restores the day or night tint held in whichColor after the opaque press
					// highlight.
					fireButton.setColor(whichColor);
				}
				
				
				});  	// end fireButton.addListener
			
	}
			
}
