/*
 * Answers PlatformFunctions queries from RestoreInformation records held in a static map keyed by
 * DisplayNumber, without calling native code. setRestoreInformation fills the map and the shared
 * list of display numbers. Getters then read timing, rectangle, gamma ramp and device string from
 * the stored record, and the timing and gamma setters write into that record. A display with no
 * stored record makes most lookups throw ResourceException through getRestoreInformation, while
 * EDID, mirror, GCT format and screen saver queries return fixed null or false values.
 */
package com.garrolor.dt.commons.environment;

import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.awt.Rectangle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Provides platform functionality backed by previously stored restore information.
 *
 */

public class PlatformFunctionsSession0 extends PlatformFunctions {
	
	/**
	 * Shared by all instances and by the static methods; it holds one record per display number,
	 * and a later record for the same key replaces the earlier one.
	 */
	private static HashMap<DisplayNumber, RestoreInformation> infoMap = new HashMap<DisplayNumber, RestoreInformation>();
	/**
	 * Display list taken from the most recently accepted record; once the map holds a record, new
	 * records are accepted only if their list equals this one.
	 */
	private static DisplayNumber[] availableDisplayNumber = new DisplayNumber[0];
	private String errMsg="Information of the specified DisplayNumber has not been set.";
	
    @Override
    protected int doGetColorResolution(DisplayNumber displayNumber) throws ResourceException {
		return getRestoreInformation(displayNumber).getTiming().getColorDepth();
    }

	@Override
	protected String doGetDeviceString(DisplayNumber displayNumber) {
		// A missing record is reported as null rather than as an exception.
		try {
			return getRestoreInformation(displayNumber).getDeviceString();
		} catch (ResourceException e) {
			return null;
		}
	}
    
	@Override
	protected DisplayNumber doGetDisplayNumberForRectangle(Rectangle rectangle)
			throws ResourceException, NoMatchingDisplayFoundException {
		
		if (infoMap == null) {
			throw new ResourceException("There are no stored information.");
		}
		
		// Collects every display whose stored rectangle equals the argument exactly; a display is
		// returned only if exactly one matches, so zero or several matches give null.
		HashSet<DisplayNumber> dispNumSet = new HashSet<DisplayNumber>();
		DisplayNumber dispNum;
		Iterator<DisplayNumber> ite = infoMap.keySet().iterator();
		while (ite.hasNext()) {
			dispNum = ite.next();
			if (rectangle.equals(infoMap.get(dispNum).getRectangle())) {
				dispNumSet.add(dispNum);
			}
		}
		
		if (dispNumSet.size() == 1) {
			return dispNumSet.iterator().next();
		}
		return null;
	}

	@Override
	protected DisplayNumber[] doGetDisplayNumbers() throws ResourceException {
		// Returns the shared array itself, as last set by setRestoreInformation; it is empty until
		// a record is accepted.
		return availableDisplayNumber;
	}

	@Override
	protected final byte[] doGetEDIDData(int displayNumber) throws ResourceException {
          return null;
    }
    
	@Override
	protected final boolean doIsMirrorSetting(int displayNumber) throws ResourceException {
		return false;
	}
	
    @Override
    protected Word[][] doGetGammaRamp(DisplayNumber displayNumber) throws GammaRampException, ResourceException {
     return getRestoreInformation(displayNumber).getGammaRamp();
    }
    
    @Override
    protected GctFormat doGetGctFormat() {
            return null;
    }
    
    @Override
    protected Rectangle doGetRectangleForDisplayNumber(DisplayNumber displayNumber) 
                  throws ResourceException, NoMatchingDisplayFoundException {
            
			return getRestoreInformation(displayNumber).getRectangle();
    }

    @Override
    protected ScreenInfo doGetScreenSaver(DisplayNumber displayNumber) throws ResourceException {
            return null;
    }

    @Override
    protected Timing doGetTiming(DisplayNumber displayNumber) throws ResourceException, NoMatchingDisplayFoundException {
			return getRestoreInformation(displayNumber).getTiming();
    }
    
    @Override
    protected void doSetGammaRamp(DisplayNumber displayNumber, Word[][] data) throws GammaRampException,ResourceException {
		// Writes into the stored record rather than calling native code.
		RestoreInformation info = getRestoreInformation(displayNumber);
		if (info != null) {
			info.setGammaRamp(data);
		} else {
			throw new ResourceException(errMsg);
		}
    }
    
    @Override
    protected void doSetTiming(DisplayNumber displayNumber, Timing timing) throws NoMatchingDisplayFoundException, TimingSwitchFailedException, ResourceException {
		RestoreInformation info = getRestoreInformation(displayNumber);
		if (info != null) {
			info.setTiming(timing);
		} else {
			throw new ResourceException(errMsg);
		}
    }
    
    @Override
    protected void doSetTimingAndCoordiantes(DisplayNumber displayNumber, Timing timing, int x, int y) throws NoMatchingDisplayFoundException, TimingSwitchFailedException, ResourceException {
			
    }
    
    /**
     * Sets original information to restore GraphicsDevice to HashMap.
     * 
     * @param restoreInformation
     *        the original information to be stored 
     *        which contains the DisplayNumber as key. Ignored if {@code null}. 
     */
    public static void setRestoreInformation(RestoreInformation restoreInformation) {
    	// A record without a display number cannot be used as a map key, so it is dropped without
    	// notice.
    	if (restoreInformation == null || restoreInformation.getDisplayNumber() == null) {
    		return;
    	}
    	
        // The first record is always accepted. After that, a record is stored only if its display
        // list equals the current one: with [1, 2] stored, a record listing [1, 3] is ignored.
        if (infoMap.isEmpty() || Arrays.equals(availableDisplayNumber, restoreInformation.getAvailableDisplayNumbers())) {
    		infoMap.put(restoreInformation.getDisplayNumber(), restoreInformation);
    		availableDisplayNumber = restoreInformation.getAvailableDisplayNumbers();
    	}
    }
    
    /**
     * Returns the existence of RestoreInformation of specified ScreenIndex.
     * 
     * @param screenIndex specific screen index
     * @return {@code true} if original information exists; {@code false} otherwise
     */
    public static boolean existsRestoreInformation(ScreenIndex screenIndex) {
    	DisplayNumber dispNum;
		ScreenIndex screenIdx;
		Iterator<DisplayNumber> ite = infoMap.keySet().iterator();
		while (ite.hasNext()) {
			dispNum = ite.next();
			// Each stored display number is mapped to its screen index, and the method returns
			// true on the first equal index; an empty map gives false.
			screenIdx = PlatformFunctions.getScreenIndexForDisplayNumber(dispNum);
			if (screenIdx.equals(screenIndex)) {
				return true;
			}
		}
    	return false;
    }
    
    /**
     * Returns RestoreInformation Class for specific {@code DisplayNumber}
     * 
     * @param displayNumber
     *        an instance of {@code DisplayNumber}
     * @return RestoreInformation
     * @throws ResourceException if stored information was not found
     */
    private RestoreInformation getRestoreInformation(DisplayNumber displayNumber) throws ResourceException {
    	// Single lookup used by the per-display getters and setters; a missing entry becomes a
    	// ResourceException carrying errMsg.
    	RestoreInformation info = infoMap.get(displayNumber);
    	if (info == null) {
    		throw new ResourceException(errMsg);
    	}
    	return info;
    }
}
