/*
 * Describes one monitor model to the shared LaDisPro driver by overriding its hooks with mostly
 * fixed answers: four video inputs, a 2560 by 1600 panel, a 1024-entry GCT, three test-pattern
 * timings and a set of true capability flags. Only the type string needs the device: it reads one
 * control bit, and the device type reuses that answer. Flash access is built from the protocol and
 * status register the base passes in, plus this model's bypass flag and version provider.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.dsc3012;

import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.environment.GctOutputDepth;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.VideoInput;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.EizoDtSingleModeLcdType;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FrontSensor;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HardwareSpecification;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.AbstractLaDisPro;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api.LaDisProFlashAccess;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DSC3012 extends AbstractLaDisPro {
    /**
     * Shared by getGctFormat and getGctSizeForProgramming, so the table that is described and the
     * table that is programmed keep the same length.
     */
    private static final int GCT_SIZE = 1024;

    public DSC3012( DSC3012Setting commDeviceSetting ) {
        super( commDeviceSetting );
    }

    @Override
    public final List<VideoInput> getAvailableVideoInputs() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls.
        List<VideoInput> lstResult = new ArrayList<>();

        lstResult.add( VideoInput.DVI_1 );
        lstResult.add( VideoInput.DVI_2 );
        lstResult.add( VideoInput.HDMI_1 );
        lstResult.add( VideoInput.DPORT_1 );

        return lstResult;
    }

    /**
     * Delegates to getTypeString, so it also reads the control register and passes up its
     * ResourceException.
     */
    @Override
    public final String getDeviceType() throws ResourceException {
        return getTypeString();
    }

    @Override
    public final FrontSensor getFrontSensor() throws ResourceException {
        // The DSC3012 does not have a front sensor.
        return null;
    }

    @Override
    public final GctFormat getGctFormat() throws ResourceException {
        // A new GctFormat on each call, pairing the 1024 entries with GctOutputDepth._11DOT9BIT.
        return new GctFormat( GCT_SIZE, GctOutputDepth._11DOT9BIT );
    }

    @Override
    public final int getNumberOfInputChannels() {
        return 1;
    }

    @Override
    public final List<Timing> getTimingsForTestPatternDataTransfer() {
        List<Timing> lstResult = new ArrayList<>( 2 );

        // All three use 2560 by 1600 at 60 and differ only in the last argument, which is 32, 24
        // and then 8, in that order.
        lstResult.add( new Timing( 2560, 1600, 60, 32 ) );
        lstResult.add( new Timing( 2560, 1600, 60, 24 ) );
        lstResult.add( new Timing( 2560, 1600, 60, 8 ) );

        return lstResult;
    }

    @Override
    public final String getTypeString() throws ResourceException {
        // Bit 8 of the monitor control bits picks the name: set gives DSC3012 and clear gives
        // LX300W; a failed register read surfaces as ResourceException.
        if ( getBitRegister( RegisterIdent.MONITOR_CONTROL_BITS ).getValue( 8 ) ) {
            return "DSC3012";
        } else {
            return "LX300W";
        }
    }

    @Override
    protected final Rectangle doGetNativePanelResolution() {
        // A fixed 2560 by 1600, the same size the test-pattern timings above use.
        return new Rectangle( 2560, 1600 );
    }

    @Override
    protected final EizoDtSingleModeLcdType[] getExpectedTypes() {
        // Only the DSC3012 type is listed; the LX300W name that getTypeString can return has no
        // entry of its own here.
        return new EizoDtSingleModeLcdType[]{EizoDtSingleModeLcdType.DSC3012};
    }

    @Override
    protected final int getGctSizeForProgramming() {
        return GCT_SIZE;
    }

    /**
     * All three register flags are true for this model, while DSC5515 returns false for each of
     * them.
     */
    @Override
    public boolean isRegisterEvenError() {
        return true;
    }

    @Override
    public boolean isRegisterOddError() {
        return true;
    }

    @Override
    public boolean isRegisterSecondCycle() {
        return true;
    }

    @Override
    protected FlashAccess doCreateFlashAccess( EizoDtHiResProtocol protocol, Register<Integer> flashProgrammerStatusRegister ) {
        // The bypass flag is taken from isBypassSupported, so changing that override also changes
        // what this flash access receives.
        return new LaDisProFlashAccess( protocol, flashProgrammerStatusRegister, isBypassSupported(), getVersionProvider() );
    }

    @Override
    public boolean isBypassSupported() {
        return true;
    }

    @Override
    public boolean isOsdSupported() {
        return true;
    }

    @Override
    protected Collection<Register<?>> doGetRegisters( HardwareSpecification hardwareSpecification, EizoDtHiResProtocol protocol ) {
        // No model-specific registers are added: a new, empty collection is returned on each call.
        Collection<Register<?>> lstRegisters = new ArrayList<>();

        return lstRegisters;
    }
}
