/*
 * Reads exactly the BusLCD layout, handing the whole record, version tag included, to its parent.
 */
package com.garrolor.dt.commons.carchive.qualityClasses;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.ExtractException;

public class CInternalSensorDataEizoDtLCD extends CInternalSensorDataBusLCD {

    @Override
    public final void read(final CArchiveReader input) throws ExtractException {
        // is Version 2
        super.read(input);
    }

}
