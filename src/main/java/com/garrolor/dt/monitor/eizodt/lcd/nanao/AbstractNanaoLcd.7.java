package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.environment.Duration;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Backlight;
import com.garrolor.dt.monitor.api.BacklightTechnology;
import com.garrolor.dt.monitor.api.LuminanceCorrectionHandler;
import com.garrolor.dt.monitor.eizodt.lcd.api.AbstractEizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.api.LockOsd;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Nanao monitor with fixed luminance correction and without GCT disabling, LUT erasing or
 * backlight control.
 */
public abstract class AbstractNanaoLcd extends AbstractEizoDtLcd<NanaoLutIdentifier> implements NanaoLcd, LockOsd {

    private List<LuminanceCorrectionState> currentPossibleLuminanceCorrectionStates;


    private final class NanaoLcdLuminanceCorrectionHandler implements LuminanceCorrectionHandler {

        private List<LuminanceCorrectionState> currentPossibleLuminanceCorrectionStates;


        @Override
        public final String getLuminanceCorrectionModelString() {
            return "";
        }


        @Override
        public final List<LuminanceCorrectionState> getCurrentPossibleLuminanceCorrectionStates() throws ResourceException {
            // The list is built once per handler, holding only the state read on the first call,
            // and that same unmodifiable list is returned afterwards.
            if (this.currentPossibleLuminanceCorrectionStates == null) {
                final List<LuminanceCorrectionState> list = new ArrayList<LuminanceCorrectionState>();
                list.add(getLuminanceCorrectionState());
                this.currentPossibleLuminanceCorrectionStates = Collections.unmodifiableList(list);
            }
            return this.currentPossibleLuminanceCorrectionStates;
        }


        @Override
        public final LuminanceCorrectionState getLuminanceCorrectionState() throws ResourceException {
            // A monitor without this register reports DISABLED instead of failing.
            if (!AbstractNanaoLcd.this.hasRegister(RegisterIdent.LUMINANCE_CORRECTION_CONTROL)) {
                return LuminanceCorrectionState.DISABLED;
            }
            // Only a register value of exactly 1 means ENABLED; every other value reads as
            // DISABLED.
            return AbstractNanaoLcd.this.getNumberRegister(
                    RegisterIdent.LUMINANCE_CORRECTION_CONTROL).getValue().longValue() == 1L ?
                    LuminanceCorrectionState.ENABLED : LuminanceCorrectionState.DISABLED;
        }


        @Override
        public final void setLuminanceCorrectionState(final LuminanceCorrectionState luminanceCorrectionState, final boolean program) throws ResourceException {
            // A request for the state already reported is a no-op, and the program flag is
            // ignored. Any other request is logged and, with assertions enabled, fails with an
            // AssertionError; otherwise the register is left unchanged.
            if (getLuminanceCorrectionState() == luminanceCorrectionState) {
                return;
            }
            LogHelper.error(this, "Can't enable LuminanceCorrectionState.%s on %s!", luminanceCorrectionState, AbstractNanaoLcd.this.getDeviceName());
            assert false;
        }

    }


    private final class NanaoLcdLutHandler extends AbstractEizoDtLcd<NanaoLutIdentifier>.AbstractEizoDtLcdLutHandler<NanaoLutIdentifier> {

        private NanaoLcdLutHandler() {
            super();
        }

        @Override
        public final void eraseAllLuts() {
            // Not supported on NanaoLcd.
        }


        @Override
        public final boolean isEraseAllLutsSupported() {
            return false;
        }

        @Override
        public final boolean isDisableGctSupported() {
            return false;
        }


        @Override
        public final void setGctDisabled() {
            // Not supported on NanaoLcd.
        }

        @Override
        public void programCurrentLutSelection() {
            return;
        }


        @Override
        protected final boolean isLutIdentifierCompletionRequired() {
            // Identifiers from the factory are used as they are, with no completion step.
            return false;
        }


        @Override
        protected final void doDisableGct() throws UnsupportedOperationException {
            // Always throws; callers should check isDisableGctSupported, which returns false,
            // before calling this.
            throw new UnsupportedOperationException("doDisableGct isn\'t supported on NanaoLcd");
        }


        @Override
        protected final List<NanaoLutIdentifier> createLutIdentifiers() throws ResourceException {
            final NanaoLutIdentifierFactory lutIdentifierFactory = AbstractNanaoLcd.this.getLutIdentifiersFactory();
            return lutIdentifierFactory.createLutIdentifiers();
        }

        @Override
        public GctFormat getGctFormat() throws ResourceException {
            LogHelper.warn(this,"getGctFormat non support");
            // Always returns null after logging, so callers must handle a missing GCT format.
            return null;
        }
    }

    private final class NanaoLcdBacklight extends AbstractEizoDtLcdBacklight {

        public NanaoLcdBacklight() {
            super();
        }

        @Override
        public final boolean isBacklightControlEnabled() {
            return true;
        }

        @Override
        public final boolean setBacklightControlEnabled(final boolean state) {
            LogHelper.warn(this, "NanaoLcd#setBacklightControlEnabled is not supported!");
            // Nothing is changed, yet true is returned, matching isBacklightControlEnabled, which
            // always reports true.
            return true;
        }

        @Override
        public final Duration getBacklightOnTime() throws ResourceException {
            // Backlight on-time is never read here, so callers always get the invalid marker
            // value.
            return Duration.createInvalidValue();
        }

        @Override
        public final boolean hasBacklightSensor4() {
            return false;
        }

        @Override
        public final BacklightTechnology getBacklightTechnology() {
            return BacklightTechnology.UNKNOWN;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public boolean isBacklightSensorCalibrationRequired() {
            return false;
        }

        @Override
        public void setBacklightOnHours(int backlightOnHours) throws ResourceException {
        }

        @Override
        public Backlight.BacklightSensorType getBacklightSensorType() throws ResourceException {
            LogHelper.warn(this, "BacklightSensorType unknown");
            return Backlight.BacklightSensorType.NONE;
        }
    }
}
