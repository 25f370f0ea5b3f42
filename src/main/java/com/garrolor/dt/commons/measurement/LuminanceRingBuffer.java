package com.garrolor.dt.commons.measurement;

import com.garrolor.dt.commons.math.DTMath;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LuminanceValueCandelasComparator;
import com.garrolor.dt.commons.quality.data.LuminanceValueToCandelasBigDecimalConverter;
import com.garrolor.dt.commons.quality.data.LuminanceValueToXValueBigDecimalConverter;
import com.garrolor.dt.commons.quality.data.LuminanceValueToYValueBigDecimalConverter;

import java.util.List;

/**
 * A {@link RingBuffer} specialized in storing {@link com.garrolor.dt.commons.quality.data.LuminanceValue LuminanceValues}.
 * 
 */
public class LuminanceRingBuffer extends RingBuffer<LuminanceValue> {

    /**
     *
     * @param size size of the buffer
     */
    public LuminanceRingBuffer(int size) {
        // Values are ordered and averaged by their candela value.
        super(LuminanceValueCandelasComparator.getInstance(), LuminanceValueToCandelasBigDecimalConverter.getInstance(), size);
    }

    /**
     * @return mean of the luminance values in the RingBuffer
     * @throws IllegalStateException if the RingBuffer does not contain any values
     */
    public final LuminanceValue getMeanLuminanceValue() throws IllegalStateException {
        // For color values, x and y are averaged separately and combined with the mean candela
        // value. Otherwise only luminance is kept.
        if (isColor()) {
            final List<LuminanceValue> values = getFailsafeBufferForCalculation("getMeanLuminanceValue");
            double x = DTMath.mean(LuminanceValueToXValueBigDecimalConverter.getInstance(), values).doubleValue();
            double y = DTMath.mean(LuminanceValueToYValueBigDecimalConverter.getInstance(), values).doubleValue();
            return new LuminanceValue(getMean().doubleValue(), x, y);
        } else {
            return new LuminanceValue(getMean().doubleValue());
        }
    }
    
    /**
     * Color mode is decided by the maximum value alone, not by every value in the buffer.
     */
    public final boolean isColor() {
        return getMaxValue().isColorValue();
    }
    
}
