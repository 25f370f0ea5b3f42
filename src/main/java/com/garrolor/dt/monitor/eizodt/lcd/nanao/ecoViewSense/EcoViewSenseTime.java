/*
 * Decodes an eight-byte block into three absence times, one each for object, person and
 * fluctuation judgement. The constructor accepts only a non-null array of exactly eight bytes and
 * otherwise throws ResourceException. extractRawData keeps that array and converts bytes 2–3, 4–5
 * and 6–7 through Converter.shortFromByteArray.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.resourceman.ResourceException;

public class EcoViewSenseTime {
	
	private byte[] rawData;
	
	private Integer objectAbsenceTime;
    private Integer personAbsenceTime;
    private Integer fluctuationAbsenceTime;

	public EcoViewSenseTime( byte[] rawData ) throws ResourceException {
		if( rawData != null && rawData.length == 8 ) {
			extractRawData( rawData );
		} else {
			throw new ResourceException( "The specified data is invalid.");
		}
	}
	
    public int getEcoViewSenseTimeByObjectJudgement() {
        // Zero is only a fallback for an unset field, because a successfully constructed instance
        // always has all three set.
        return this.objectAbsenceTime == null ? 0 : this.objectAbsenceTime.intValue();
    }
    public int getEcoViewSenseTimeByPersonJudgement() {
    	return this.personAbsenceTime == null ? 0 : this.personAbsenceTime.intValue();
    }
    public int getEcoViewSenseTimeByFluctionJudgement() {
    	return this.fluctuationAbsenceTime == null ? 0 : this.fluctuationAbsenceTime.intValue();
    }

	public byte[] getRawData() {
		// Returns the very array given to the constructor, not a copy, so a caller's changes to it
		// show here.
		return this.rawData;
	}

    // Absence times are two-byte values at offsets 2, 4 and 6
    private void extractRawData( byte[] rawData ) {
    	this.rawData = rawData;
    	
    	// One buffer serves all three reads, because each copy overwrites both of its bytes.
    	byte[] timeArray = new byte[2];
    	
    	System.arraycopy( rawData, 2, timeArray, 0, timeArray.length );
    	this.objectAbsenceTime = new Integer( Converter.shortFromByteArray( timeArray, true) );
    	
    	System.arraycopy( rawData, 4, timeArray, 0, timeArray.length );
    	this.personAbsenceTime = new Integer( Converter.shortFromByteArray( timeArray, true ) );
    	
    	System.arraycopy( rawData, 6, timeArray, 0, timeArray.length );
    	this.fluctuationAbsenceTime = new Integer( Converter.shortFromByteArray( timeArray, true ) );
    }
}
