package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc3012;

import com.garrolor.dt.monitor.api.CombinedStringRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresAssetNumberAccess;

/**
 * Asset number access that stores the string on the monitor byte-reversed in blocks of four.
 */
public class LaDisProAssetNumberAccess extends AbstractHiresAssetNumberAccess {

    public LaDisProAssetNumberAccess( CombinedStringRegister assetNumberRegister ) {
        super( assetNumberRegister );
    }

    @Override
    protected final String adaptValue( String value, boolean fromMonitor ) {
        // Reverse the bytes of the information string in blocks of four.
        byte[] arrInformationStringOrg = value.getBytes();
        byte[] arrInformationStringAdapted;
        if ( fromMonitor ) // Nothing to pad, we've received a padded String already
        {
            arrInformationStringAdapted = new byte[arrInformationStringOrg.length];
        } else { // Pad the array until it can be divided into blocks of four bytes. Value will be trimmed when read again.
            // Rounds the length up to a multiple of four, so 6 becomes 8 and 8 stays 8.
            arrInformationStringAdapted = new byte[arrInformationStringOrg.length +
                                                   (arrInformationStringOrg.length % 4 == 0 ? 0 : 4 - arrInformationStringOrg.length % 4)];
        }

        int intReadCount = 0;

        while ( intReadCount < arrInformationStringOrg.length ) {
            if ( intReadCount + 4 <= arrInformationStringOrg.length ) // Reverse a complete block
            {
                reverse( arrInformationStringOrg, intReadCount, arrInformationStringAdapted, intReadCount, 4 );
                intReadCount += 4;
            } else // Pad with spaces up to four elements, and reverse then
            {
                int intWriteCount = intReadCount;

                // Spaces are written before the remaining bytes. Once the monitor value is
                // reversed again they end up trailing, where trim removes them.
                for ( int i = 0; i < arrInformationStringAdapted.length - arrInformationStringOrg.length; i++ ) {
                    arrInformationStringAdapted[intWriteCount++] = ' ';
                }

                int intReverseCount = arrInformationStringAdapted.length - intWriteCount;
                reverse( arrInformationStringOrg, intReadCount, arrInformationStringAdapted, intWriteCount, intReverseCount );
                intReadCount += intReverseCount;
            }
        }

        // trim also drops any leading or trailing whitespace the original value had.
        return new String( arrInformationStringAdapted ).trim();
    }

    /**
     * Copies intCount bytes from arrSource, starting at intStartS, into arrDestination at
     * intStartD in reverse order. A count of zero writes nothing.
     */
    private void reverse( byte[] arrSource, int intStartS, byte[] arrDestination, int intStartD, int intCount ) {
        for ( int i = 0; i < intCount; i++ ) {
            arrDestination[i + intStartD] = arrSource[intStartS + intCount - 1 - i];
        }
    }
}
