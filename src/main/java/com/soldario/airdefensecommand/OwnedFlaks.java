package com.soldario.airdefensecommand;

//class to store owned flaks

class OwnedFlaks {
	int flakType;
	int shootsWhere;
	
	/**
	 * The arguments come in the order shootsWhere then type, the reverse of the field order.
	 */
	public OwnedFlaks(int _shootsWhere, int _flakType){
		flakType = _flakType;
		shootsWhere = _shootsWhere;
	}
	
	public OwnedFlaks(){}
	
	
}
