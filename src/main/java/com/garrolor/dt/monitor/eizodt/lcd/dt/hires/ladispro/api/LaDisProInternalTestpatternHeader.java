/*
 * Converts between the test pattern header stored in flash and a map from pattern name to its
 * parameters. The layout is a version byte, two zero bytes, a record count byte, then fixed-size
 * records of LaDisProInternalTestpatternParameters.SIZE bytes each.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.lang.ByteArrayWrapper;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api.LaDisInternalTestpatternHeader;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class LaDisProInternalTestpatternHeader implements LaDisInternalTestpatternHeader {

    /**
     * Only data whose first byte equals this version is decoded; any other value produces an empty
     * map.
     */
    static final byte VERSION = 0x1;
    private final Map<String, LaDisProInternalTestpatternParameters> nameParametersMap;

    public LaDisProInternalTestpatternHeader(final Map<String, LaDisProInternalTestpatternParameters> nameParametersMap) {
        this.nameParametersMap = nameParametersMap;
    }

    public static LaDisProInternalTestpatternHeader fromByteArray(final byte[] rawData) {
        // A LinkedHashMap keeps the patterns in flash order; a repeated name overwrites the
        // earlier value but keeps its first position.
        Map<String, LaDisProInternalTestpatternParameters> nameParametersMap =
                new LinkedHashMap<String, LaDisProInternalTestpatternParameters>();
        if (rawData[0] == VERSION) {
            int numberOfPatterns = rawData[3];
            int index = 4;
            for (int i = 0; i < numberOfPatterns; i++) {
                // Record i starts at byte 4 + 24 * i, e.g. a count of 2 reads bytes 4 to 27 and 28
                // to 51.
                byte[] subArray = Arrays.copyOfRange(rawData, index, index + LaDisProInternalTestpatternParameters.SIZE);
                LaDisProInternalTestpatternParameters parameters = LaDisProInternalTestpatternParameters.fromByteArray(subArray);
                nameParametersMap.put(parameters.getIdentifier(), parameters);
                index += LaDisProInternalTestpatternParameters.SIZE;
            }
        }
        return new LaDisProInternalTestpatternHeader(nameParametersMap);
    }

    /**
     * @return the nameParametersMap
     */
    public final Map<String, LaDisProInternalTestpatternParameters> getNameParametersMap() {
        return nameParametersMap;
    }

    @Override
    public final byte[] toByteArray() {
        int position = 0;
        // Bytes 1 and 2 are written as zero, and the map size is truncated to one byte for the
        // count.
        byte[] headerRawData = {VERSION, 0, 0, (byte) getNameParametersMap().size()};
        ByteArrayWrapper byteArrayWrapper = new ByteArrayWrapper(1, 1);
        byteArrayWrapper.set(position, headerRawData);
        position += headerRawData.length;
        // Records follow the four header bytes in map iteration order, each at the position just
        // after the previous one.
        for (Map.Entry<String, LaDisProInternalTestpatternParameters> entry : getNameParametersMap().entrySet()) {
            byte[] parameters = entry.getValue().toByteArray();
            byteArrayWrapper.set(position, parameters);
            position += parameters.length;
        }
        return byteArrayWrapper.getArray(1);
    }

}
