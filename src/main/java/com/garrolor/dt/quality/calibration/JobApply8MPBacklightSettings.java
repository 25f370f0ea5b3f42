/*
 * Writes five fixed values to the Scd56800 backlight control registers and programs each one, in
 * the order shown, through writeAndProgram. It needs no measurement device or pattern generator,
 * has no sub-jobs or cleanup, and returns no result.
 */
package com.garrolor.dt.quality.calibration;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladis.scd56800.Scd56800;
import com.garrolor.dt.quality.api.AbstractQualityJob;

public class JobApply8MPBacklightSettings extends AbstractQualityJob<Scd56800, Void> {

    public JobApply8MPBacklightSettings(Scd56800 scd56800) {
        // Only the monitor is supplied; the nulls fill the device slots that both isRequired
        // methods declare unused.
        super(scd56800, null, null, null);
    }

    @Override
    public final void cleanUp(boolean abnormalTermination) {
        // nothing to clean up
    }

    @Override
    public final boolean isMeasurementDeviceRequiredByThisCallable() {
        return false;
    }

    @Override
    public final boolean isPatternGeneratorRequiredByThisCallable() {
        return false;
    }

    @Override
    protected final Void doCall0() throws ResourceException {

        // write and program the fixed 8MP backlight control settings
        writeAndProgram(RegisterIdent.BACKLIGHT_CONTROL_GAIN_MULT, 200);
        // Each call must finish before the next starts; if one fails, registers programmed earlier
        // keep their new values.
        writeAndProgram(RegisterIdent.BACKLIGHT_CONTROL_GAIN_DIV, 4);
        writeAndProgram(RegisterIdent.BACKLIGHT_CONTROL_INTERVAL, 18);
        writeAndProgram(RegisterIdent.MAX_BACKLIGHT_PWM_DUTY_CYCLE, 818);
        writeAndProgram(RegisterIdent.MIN_BACKLIGHT_PWM_DUTY_CYCLE, 0);

        return null;
    }

    @Override
    protected final int doGetEstimatedRunningTimeInSeconds() {
        return 1;
    }

    /**
     * Looks the register up on every call, widens the value to long for write, then calls prog.
     */
    private void writeAndProgram(RegisterIdent registerIdent, Integer value) throws ResourceException {
        NumberRegister register = getMonitor().getNumberRegister(registerIdent);
        register.write(value.longValue());
        register.prog();

    }

    @Override
    protected final void initSubJobs() {
        // no subjobs to initialize
    }
}
