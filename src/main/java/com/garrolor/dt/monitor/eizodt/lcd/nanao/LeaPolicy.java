package com.garrolor.dt.monitor.eizodt.lcd.nanao;

/**
 * The custom of measuring unit typent defined class.<br>
 * Acquires or sets the LEA POLICY value from the monitor.<br>
 *
 */
public enum LeaPolicy {
	
	
	/**
	 * OFF
	 */
	LEA_POLICY_OFF((byte) 0x00),
	
	/**
	 *スリープ連動ON  
	 */
	LEA_POLICY_POWERSAVE((byte) 0x01),  
	
	/**
	 * 即時ON
	 */
	LEA_POLICY_INSTANT((byte) 0x02);
	
	/** LEA POLICY value's value . */
	private byte value;
	
	/**
	 * Initialization when an instance of enumerator is generated
	 *
	 * @param value the code value given to enumerator
	 */
	private LeaPolicy(byte value) {
		this.value = value;
	}
	
	
	/**
	 *Method to get the value of the LEA POLICY.
	 *
	 * @return the code value of LEA POLICY
	 */
	public byte getValue() {
		return this.value;
	}
	
	/**
	 *Method to get the LEA POLICY of the custom of measuring unit type.
	 *
	 * @param value the response value of the LEA POLICY
	 * @return LEA POLICY
	 */
	static LeaPolicy getLeaPolicy(byte value){
		// Any byte other than 0, 1 or 2 yields null, so callers must check for it. The method is
		// package-private, so only this package maps response bytes.
		LeaPolicy leaPolicy = null;
		switch(value){
		case 0x00:
			leaPolicy = LeaPolicy.LEA_POLICY_OFF;
			break;
		case 0x01:
			leaPolicy = LeaPolicy.LEA_POLICY_POWERSAVE;
			break;
		case 0x02:
			leaPolicy = LeaPolicy.LEA_POLICY_INSTANT;
			break;
		default:
			break;
		}
		return leaPolicy;
	}
	
}
