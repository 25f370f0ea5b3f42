/*
 * Front sensor for LaDis monitors that adds a window mode register for the LUT-dependent mode. It
 * converts the window value register to and from a percentage of that register's maximum. The
 * default sensitivity range count is fixed at 3.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.api;

import com.garrolor.dt.commons.quality.data.color.ColorValue;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.AbstractHiresFrontSensor;

public class LaDisFrontSensor extends AbstractHiresFrontSensor {

    private final NumberRegister windowModeRegister;

    public LaDisFrontSensor(final NumberRegister windowValueRegister, final NumberRegister windowWidthRegister,
            final NumberRegister lowSensorValueRegister, final NumberRegister highSensorValueRegister,
            final NumberRegister windowModeRegister, final NumberRegister sensitivityRegister) {
        super(windowValueRegister, windowWidthRegister, lowSensorValueRegister, highSensorValueRegister, sensitivityRegister);
        this.windowModeRegister = windowModeRegister;
    }

    @Override
    public final int getDefaultSensitivityRangeCount() {
        return 3;
    }

    @Override
    public final ColorValue getWindowRgbValue() throws ResourceException {
        final NumberRegister windowValueRegister = getWindowValueRegister();
        final long registerValue = windowValueRegister.getValue().longValue();
        // Dividing by a double avoids integer truncation; for example, 512 with a maximum of 1023
        // gives about 50.05 percent.
        final double percentalValue = ((registerValue / (double) windowValueRegister.getMaxValue().longValue()) * 100);
        return ColorValueMonochrome.createFromPercental(percentalValue);
    }

    @Override
    public final boolean isLutDependentModeAvailable() {
        return true;
    }

    @Override
    public final boolean isLutDependentModeEnabled() throws ResourceException {
        // Only exactly 1 counts as enabled; 0 or any other value reports the mode as disabled.
        if (getWindowModeRegister().getValue().longValue() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public final void setLutDependentModeEnabled(final boolean enabled) throws ResourceException {
        if (enabled) {
            // Enabled writes 1 and disabled writes 0, the same values that
            // isLutDependentModeEnabled checks.
            getWindowModeRegister().setValue(1L);
        } else {
            getWindowModeRegister().setValue(0L);
        }
    }

    @Override
    public final void setWindowColorValue(final ColorValue colorValue) throws ResourceException {
        final NumberRegister windowValueRegister = getWindowValueRegister();
        // The int cast truncates toward zero; for example, 50 percent with a maximum of 1023 gives
        // 511.5, which is stored as 511 and reads back as about 49.95 percent.
        final int registerValue = (int) (colorValue.getPercentalValue() * windowValueRegister.getMaxValue().longValue() / 100);
        windowValueRegister.setValue((long)registerValue);
        
    }

    private NumberRegister getWindowModeRegister() {
        return windowModeRegister;
    }
}
