package com.garrolor.dt.monitor.eizodt.lcd.nanao.g4;

import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoLutIdentifierAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoGammaModelTagRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

/**
 * Class for locking and unlocking calibration LUT slots in NANAO G4 calibration
 * monitors.
 *
 */
public class NanaoG4LutIdentifierAdapter extends AbstractNanaoLutIdentifierAdapter {

    /**
     * Creates an adapter instance for the given monitor.
     *
     * @param monitor monitor instance for which to provide lock and unlock
     *                functionality
     */
    public NanaoG4LutIdentifierAdapter(NanaoLcd monitor) {
        super(monitor);
    }

    /**
     * {@inheritDoc}
     *
     * @param slot {@inheritDoc}
     * @return {@inheritDoc}
     * @throws ResourceException if the status could not be read from the
     *                           calibration monitor
     */
    @Override
    public final boolean isLocked(LutNumber slot, long channelId) throws ResourceException {
        // G4 keeps lock state per slot only. channelId is ignored here and in lock and unlock.
        return doIsLocked(slot.getValue().intValue());
    }

    /**
     * {@inheritDoc}
     *
     * @param slot {@inheritDoc}
     * @throws ResourceException if the new state could not be send to the
     *                           calibration monitor
     */
    @Override
    public final void lock(LutNumber slot, long channelId) throws ResourceException {
        doLock(true, slot.getValue().intValue());
    }

    /**
     * {@inheritDoc}
     * <p/>
     * This method selects the given slot and reads its associated slot name.
     *
     * @param slot {@inheritDoc}
     * @return {@inheritDoc}
     * @throws ResourceException if the selection or read operation fails
     */
    @Override
    public final String readGammaModelTag(LutNumber slot, long channelId) throws ResourceException, VerifierException, ClassCastException {
        // Returns null, without touching the monitor, when either the mode name register or the
        // mode number register is missing.
        if (!getMonitor().hasRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NAME)
                || !getMonitor().hasRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NUMBER)) {
            return null;
        }

        NumberRegister nanaoNumberRegister =
                getMonitor().getNumberRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NUMBER);
        // Writing the mode number selects the slot, so it must happen before the name is read. The
        // slot is offset by the register minimum; for example, minimum 1 and slot 0 select mode 1.
        nanaoNumberRegister.write(nanaoNumberRegister.getMinValue() + slot.getValue().intValue());
        return getMonitor().getRegister(NanaoGammaModelTagRegister.class, RegisterIdent.NANAO_CALIBRATION_MODE_NAME).read().toString();
    }

    /**
     * {@inheritDoc}
     *
     * @param slot {@inheritDoc}
     * @throws ResourceException if the new state could not be send to the
     *                           calibration monitor
     */
    @Override
    public final void unlock(LutNumber slot, long channelId) throws ResourceException {
        doLock(false, slot.getValue().intValue());
    }

    /**
     * {@inheritDoc}
     * <p/>
     * This method selects the given slot and writes the given name to it.
     *
     * @param name {@inheritDoc}
     * @param slot {@inheritDoc}
     * @throws ResourceException if the selection or write operation fails
     */
    @Override
    public final void writeGammaModelTag(String name, LutNumber slot, long channelId) throws ResourceException, VerifierException, IllegalArgumentException, ClassCastException {
        // When the mode number register is absent, nothing is written and no exception is raised.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NUMBER)) {
            // Selects the slot offset by the register minimum before the name is written, so the name
            // lands in that mode. For example, minimum 1 and slot 0 select mode 1.
            NumberRegister nanaoNumberRegister =
                    getMonitor().getNumberRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NUMBER);
            nanaoNumberRegister.write(nanaoNumberRegister.getMinValue() + slot.longValue());
            getMonitor().getRegister(NanaoGammaModelTagRegister.class, RegisterIdent.NANAO_CALIBRATION_MODE_NAME).write(name);
        }
    }

    /**
     * G4 has no hybrid gamma PXL state. This read always returns false, and the matching write
     * does nothing.
     */
    @Override
    public final boolean readHybridGammaPxlStatus(LutNumber lutNumber, long channelId) throws ResourceException, VerifierException, ClassCastException {
        return false;
    }

    @Override
    public final void writeHybridGammaPxlStatus(LutNumber lutNumber, long channelId, boolean isOn) throws ResourceException, VerifierException, ClassCastException {
        // NOOP
    }

}
