/*
 * Holds a gun's saved placement, aim and firing counters. The two-argument constructor places a
 * gun by the side it covers.
 */
package com.soldario.airdefensecommand;

class FlakStates {
	float relativeLeft = 0.1f;
	float currentAngle = 45f;
	/**
	 * Initializers run in order, so setAngle starts equal to currentAngle, 45.
	 */
	float setAngle = currentAngle;
			
	int flakType = Flak.BASIC_ACK_ACK;
	int shootsWhere = Flak.SHOOTS_RIGHT;
	boolean fireShell = false;  
	boolean blockFiring = false;
	float reloadCounter;
	int salvoCounter;
	float salvoRateCounter;
	
	public FlakStates(){
	}
	
	public FlakStates(int _shootsWhere, int _flakType){
		shootsWhere = _shootsWhere;
		flakType = _flakType;
		
		// A left-shooting gun sits at 0.93 of the width and a right-shooting one at 0.07. Any
		// other shootsWhere keeps 0.1 and 45.
		if (shootsWhere==Flak.SHOOTS_LEFT){
			relativeLeft = 0.93f;
			currentAngle = Flak.SHOOTS_LEFT;
			setAngle = Flak.SHOOTS_LEFT;
			
		}
		
		if (shootsWhere==Flak.SHOOTS_RIGHT){
			relativeLeft = 0.07f;
			currentAngle = Flak.SHOOTS_RIGHT;
			setAngle = Flak.SHOOTS_RIGHT;
		}
		
	}
}
