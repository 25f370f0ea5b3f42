package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2150x;

import com.garrolor.dt.commons.color.ColorDepth;
import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.AbstractFrontSensor;

/**
 * Implementation of the front sensor for SMD21500 LCDs.
 *
 */
public class Smd21500FrontSensor extends AbstractFrontSensor {

    /** Default window width */
    public static final int DEFAULT_WINDOW_WIDTH = 10;

    /** Register for accessing the sensor value */
    private final NumberRegister sensorValueRegister;

    /**
     * Constructor.
     *
     * @param windowValueRegister Register for sets the window value used by the sensor, in 8 bit RGB values.
     * @param windowWidthRegister Register for sets the window width used by the sensor.
     * @param sensorValueRegister Register for accessing the sensor value.
     */
    public Smd21500FrontSensor(NumberRegister windowValueRegister, NumberRegister windowWidthRegister,
            NumberRegister sensorValueRegister) {
        super(windowValueRegister, windowWidthRegister);
        // The base class keeps the window registers; only the sensor value register is held here.
        this.sensorValueRegister = sensorValueRegister;
    }

    /**
     * @see AbstractFrontSensor#getDefaultSensitivityRangeCount()
     */
    @Override
    public final int getDefaultSensitivityRangeCount() {
        // There is a single sensitivity range, so sensitivity is fixed.
        return 1;
    }

    /**
     * @see AbstractFrontSensor#getDefaultWindowWidth()
     */
    @Override
    public final int getDefaultWindowWidth() {
        return DEFAULT_WINDOW_WIDTH;
    }

    /**
     * @see AbstractFrontSensor#getSensitivity()
     */
    @Override
    public final int getSensitivity() {
        // Always 0; setSensitivity() below ignores its argument.
        return 0;
    }

    /**
     * @see AbstractFrontSensor#getWindowRgbValue()
     */
    @Override
    public final ColorValueMonochrome getWindowRgbValue() throws ResourceException {
        // Only the low byte is kept and read as a monochrome 8-bit level, e.g. 0x00804020 gives
        // 0x20.
        int value = this.getWindowValueRegister().getValue().intValue() & 0xFF;
        return ColorValueMonochrome.createFrom8Bit(value);
    }

    /**
     * @see AbstractFrontSensor#isLutDependentModeAvailable()
     */
    @Override
    public final boolean isLutDependentModeAvailable() {
        // LUT-dependent mode is never available; setLutDependentModeEnabled() ignores its
        // argument.
        return false;
    }

    /**
     * @see AbstractFrontSensor#isLutDependentModeEnabled()
     */
    @Override
    public final boolean isLutDependentModeEnabled() {
        return false;
    }

    /**
     * @see AbstractFrontSensor#readSensorValue()
     */
    @Override
    public final Double readSensorValue() throws ResourceException {
        // Returns the raw register value as a Double, with no scaling.
        return this.getSensorValueRegister().read().doubleValue();
    }

    /**
     * @see FrontSensor#setLutDependentModeEnabled(boolean)
     */
    @Override
    public final void setLutDependentModeEnabled(boolean enabled) {
    }

    /**
     * @see AbstractFrontSensor#setSensitivity(int)
     */
    @Override
    public final void setSensitivity(int sensitivity) throws ResourceException {
    }

    /**
     * @see AbstractFrontSensor#setWindowColorValue(ColorValue)
     */
    @Override
    public final void setWindowColorValue(ColorValue colorValue) throws ResourceException {
        // The mask keeps 24 bits, e.g. 0xFF804020 becomes 0x00804020; for a gray value all three
        // bytes are equal, so getWindowRgbValue() reads the same level back.
        long registerValue = colorValue.getColor(ColorDepth._8BIT).getRGB() & 0xFFFFFF; // 0x00RRGGBB
        this.getWindowValueRegister().setValue(registerValue);
    }

    /**
     * @return Sensor value register
     */
    private NumberRegister getSensorValueRegister() {
        return this.sensorValueRegister;
    }
}
