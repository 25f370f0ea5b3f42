package com.garrolor.dt.commons.carchive.qualityClasses.structs;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveSerializable;
import com.garrolor.dt.commons.carchive.ExtractException;

/**
 * {@link TimingInfo}.
 */
public class TimingInfo implements CArchiveSerializable {

    /**
     * All fields stay zero until read() runs.
     */
    private int frequency;
    private int hResolution;
    private int vResolution;
    private long timingInfoPositionX;
    private long timingInfoPositionY;

    /**
     * @return Liefert den Wert für {@link TimingInfo#frequency frequency}.
     */
    public final int getFrequency() {
        return frequency;
    }

    /**
     * @return Liefert den Wert für {@link TimingInfo#hResolution hResolution}.
     */
    public final int getHResolution() {
        return hResolution;
    }

    /**
     * @return Liefert den Wert für {@link TimingInfo#timingInfoPositionX timingInfoPositionX}.
     */
    public final long getTimingInfoPositionX() {
        return timingInfoPositionX;
    }

    /**
     * @return Liefert den Wert für {@link TimingInfo#timingInfoPositionY timingInfoPositionY}.
     */
    public final long getTimingInfoPositionY() {
        return timingInfoPositionY;
    }

    /**
     * @return Liefert den Wert für {@link TimingInfo#vResolution vResolution}.
     */
    public final int getVResolution() {
        return vResolution;
    }

    @Override
    public final void read(CArchiveReader reader) throws ExtractException {
        // No version is read here, unlike CToleranceBand. The five integers follow in this fixed
        // order.
        frequency = reader.readInteger();
        hResolution = reader.readInteger();
        vResolution = reader.readInteger();
        // Read as int and widened to long, so a negative value stays negative.
        timingInfoPositionX = reader.readInteger();
        timingInfoPositionY = reader.readInteger();
    }

}
