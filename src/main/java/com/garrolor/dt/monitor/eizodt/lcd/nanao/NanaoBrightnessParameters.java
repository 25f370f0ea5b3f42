package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Word;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Holds the photo sensor and luminance limits as Word values. Instances are immutable, because
 * every field is final and no setters exist.
 */
public class NanaoBrightnessParameters {
    private final Word photoSensorMin;
    private final Word photoSensorMax;
    private final Word luminanceMin;
    private final Word luminanceMax;

    /**
     * @param brightnessParameters
     *            the 6/8 Bytes big brightnessParameters
     */
    public NanaoBrightnessParameters(byte[] brightnessParameters) {
        // The buffer is little-endian, so bytes 0x10 0x20 read by getChar give 0x2010 = 8208.
        ByteBuffer brightnessParametersBuffer = ByteBuffer.wrap(brightnessParameters);
        brightnessParametersBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // A 6-byte array holds one byte per sensor value. Any other length is read as four 2-byte
        // values and needs at least 8 bytes, or ByteBuffer throws BufferUnderflowException. Extra
        // bytes are ignored.
        if (brightnessParameters.length == 6) {
            // The & 0xFF mask keeps the value unsigned in 0..255, so byte 0xFF gives 255 and not
            // -1.
            photoSensorMin = new Word(brightnessParametersBuffer.get() & 0xFF);
            photoSensorMax = new Word(brightnessParametersBuffer.get() & 0xFF);
        } else {
            photoSensorMin = new Word((int) brightnessParametersBuffer.getChar());
            photoSensorMax = new Word((int) brightnessParametersBuffer.getChar());
        }
        // getChar is unsigned, so each luminance value lies in 0..65535.
        luminanceMin = new Word((int) brightnessParametersBuffer.getChar());
        luminanceMax = new Word((int) brightnessParametersBuffer.getChar());
    }

    /**
     * @param photoSensorMin
     *            the 2 Bytes big photo sensor minimum value
     * @param photoSensorMax
     *            the 2 Bytes big photo sensor maximum value
     * @param luminanceMin
     *            the 2 Bytes big luminance minimum value
     * @param luminanceMax
     *            the 2 Bytes big luminance maximum value
     */
    public NanaoBrightnessParameters(Word photoSensorMin, Word photoSensorMax, Word luminanceMin, Word luminanceMax) {
        this.photoSensorMin = photoSensorMin;
        this.photoSensorMax = photoSensorMax;
        this.luminanceMin = luminanceMin;
        this.luminanceMax = luminanceMax;
    }


    /**
     * @return the luminanceMax
     */
    public final Word getLuminanceMax() {
        return luminanceMax;
    }

    /**
     * @return the luminanceMin
     */
    public final Word getLuminanceMin() {
        return luminanceMin;
    }

    /**
     * @return the photoSensorMax
     */
    public final Word getPhotoSensorMax() {
        return photoSensorMax;
    }

    /**
     * @return the photoSensorMin
     */
    public final Word getPhotoSensorMin() {
        return photoSensorMin;
    }
}
