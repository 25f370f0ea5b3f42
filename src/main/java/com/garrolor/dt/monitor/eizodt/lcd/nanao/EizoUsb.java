package com.garrolor.dt.monitor.eizodt.lcd.nanao;

/**
 * Definition class to use for the HID transmission of NANAO monitor.
 *
 */
public class EizoUsb {
	
	/** USB basic class. */
	private int upage;
	/** USB sub class. */
	private int usage;
	
	/**
     * Constructor to set the option.
     *
     * @param upage USB basic class
     * @param usage USB sub class
     */
    public EizoUsb(int upage, int usage){
		// Both values are stored without a range check, and nothing can change them after
		// construction.
		this.upage = upage;
		this.usage = usage;
    }
    
    /**
     * Method to get the basic USB class.
     *
     * @return basic USB class
     */
    public int getUpage(){
    	return upage;
    }
    
    /**
     * Method to get USB subclass.
     *
     * @return USB subclass
     */
    public int getUsage(){
    	return usage;
    }
}
