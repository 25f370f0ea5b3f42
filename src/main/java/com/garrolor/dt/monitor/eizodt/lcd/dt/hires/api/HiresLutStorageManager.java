/*
 * Confirms the highest used LUT storage position by probing the LUTS flash sector. Starting after
 * the given position, it walks forward while the next slot is not erased, and stops at the
 * monitor's maximum storage index. Each used slot it passes is logged as an error before it moves
 * on.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.LutStorageManager;

import java.io.IOException;

public class HiresLutStorageManager extends LutStorageManager<HiresLCD> {

    public HiresLutStorageManager(HiresLCD monitor) {
        super(monitor);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected final long validateHighestUsedLutPosition(long position) 
            throws ResourceException {
        
        
        // A position at or past the maximum index is returned unchanged, which also ends the
        // recursion.
        if (position >= getMonitor().getMaximumLutStorageIndex()) {
            return position;
        }
        
        long nextLutStoragePos = position + 1;
        
        try {
            
            // Slot offsets are position × 6144 bytes, with 32 as the length argument; e.g. next
            // position 4 probes from offset 24576. If that area is erased, the given position is
            // the highest used.
            if (getMonitor().getFlashAccess().isFlashAreaErased(FlashSector.LUTS,  
                     (int) (nextLutStoragePos * 1024 * 6), 32)) {

                return position;
            }
            
            LogHelper.error(this, "LUT storage postion %s is already used! Checking next one!", 
                    nextLutStoragePos);
            
            // The used next slot becomes the new candidate, so the check repeats one position
            // further on.
            return validateHighestUsedLutPosition(nextLutStoragePos);
            
        } catch (IOException e) {
            throw new ResourceException(e);
        }
    }
}
