/*
 * Maps LUT lock, gamma model tag and hybrid gamma pixel operations of a Nanao G5 monitor onto its
 * registers. Locking goes to the inherited doIsLocked and doLock with the LUT type narrowed to
 * int. The LUT number argument is ignored by every method shown here. Tag access first writes the
 * position into the calibration mode number register and then reads or writes the calibration mode
 * name register. Hybrid gamma access selects a LUT type inside the target mode selection byte
 * array, reads or writes the hybrid gamma pixel number register, and then writes the selection
 * back with its first and third bytes cleared.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.AbstractNanaoLutIdentifierAdapter;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoGammaModelTagRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;

/**
 * Each operation reaches the device through the monitor held by the base class. Tag and hybrid
 * operations do nothing, or return null or false, when the monitor lacks the registers they need.
 */
public class NanaoG5LutIdentifierAdapter extends AbstractNanaoLutIdentifierAdapter {

    /**
     * the constructor.
     *
     * @param monitor
     *            the monitor object to provide/map the bit flags to the
     *            identifiers.
     * @throws NullPointerException
     *             if <code>monitor</code> is <code>null</code>.
     */
    public NanaoG5LutIdentifierAdapter(NanaoLcd monitor) {
        super(monitor);
    }

    /* (non-Javadoc)
     * @see
     * com.garrolor.dt.monitor.api.LutIdentifierAdapter#isLocked(com.garrolor.dt
     * .commons.quality.lut.LutNumber, long)
     */
    @Override
    public final boolean isLocked(final LutNumber number, final long lutType) throws ResourceException {
        // The cast keeps only the low 32 bits of lutType, so a type of 0x1_0000_0002 is checked as
        // 2.
        return doIsLocked((int) lutType);
    }

    /* (non-Javadoc)
     * @see
     * com.garrolor.dt.monitor.api.LutIdentifierAdapter#lock(com.garrolor.dt.commons
     * .quality.lut.LutNumber, long)
     */
    @Override
    public final void lock(final LutNumber number, final long lutType) throws ResourceException {
        // Uses the same int narrowing as isLocked. Passing true selects locking; unlock passes
        // false to the same helper.
        doLock(true, (int) lutType);
    }


    /**
     * Returns null rather than throwing when the monitor has no calibration mode name or number
     * register.
     */
    @Override
    public final String readGammaModelTag(final LutNumber number, final long position)
                                                                                      throws ResourceException,
                                                                                      VerifierException,
                                                                                      ClassCastException {

        // Both registers are required because the name register is read only after the number
        // register has been set to the requested position.
        if (this.getMonitor().hasRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NAME)
            && this.getMonitor().hasRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NUMBER)) {

            // set the number to read
            this.getMonitor()
            .getNumberRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NUMBER)
            .write(Long.valueOf(position));

            return this
            .getMonitor()
            .getRegister(NanaoGammaModelTagRegister.class,
                         RegisterIdent.NANAO_CALIBRATION_MODE_NAME).read().toString();

        } else {
            return null;
        }
    }

    /* (non-Javadoc)
     * @see
     * com.garrolor.dt.monitor.api.LutIdentifierAdapter#unlock(com.garrolor.dt.commons
     * .quality.lut.LutNumber, long)
     */
    @Override
    public final void unlock(final LutNumber number, final long lutType) throws ResourceException {
        // Mirrors lock, with the flag set to false.
        doLock(false, (int) lutType);
    }

    /**
     * Does nothing when either calibration mode register is missing, so callers get no sign that
     * the tag was not stored.
     */
    @Override
    public final void writeGammaModelTag(final String tag,
                                         final LutNumber number,
                                         final long position)
                                                             throws ResourceException,
                                                             VerifierException, IllegalArgumentException,
                                                             ClassCastException {

        if (this.getMonitor().hasRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NAME)
            && this.getMonitor().hasRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NUMBER)) {

            // set the number to write
            this.getMonitor()
            .getNumberRegister(RegisterIdent.NANAO_CALIBRATION_MODE_NUMBER)
            .write(Long.valueOf(position));

            // The tag goes to the name register only after the position has been written, so it is
            // stored under the position just selected.
            this.getMonitor()
            .getRegister(NanaoGammaModelTagRegister.class,
                         RegisterIdent.NANAO_CALIBRATION_MODE_NAME)
                         .write(tag);
        }

    }

        /**
         * Writes the selection register twice around the read: once to pick the LUT type and once
         * to clear it again.
         */
        @Override
        public final boolean readHybridGammaPxlStatus(
                final LutNumber number,
                final long position) throws ResourceException,
                                            VerifierException,
                                            ClassCastException {

                // Stays false when either register is absent, so a missing register reads the same
                // as a cleared flag.
                boolean status = false;
                if (getMonitor().hasRegister(RegisterIdent.NANAO_HYBRID_GAMMA_PXL) &&
                        getMonitor().hasRegister(RegisterIdent.NANAO_TARGET_MODE_SELECTION)) {

                        // The array returned by the read replaces this one. The read array must
                        // hold at least three bytes, because indexes 0 and 2 are overwritten
                        // below.
                        byte[] setByteArray = new byte[6];
                        // read current Mode Selection Data
                        setByteArray = getMonitor().getRegister(DefaultByteRegister.class,
                                        RegisterIdent.NANAO_TARGET_MODE_SELECTION).read();

                        //set Mode Selection Data
                        setByteArray[0] = (byte) 0x01; // set Project ID to 1
                        // Only the low 8 bits of position are kept, so a position of 258 selects
                        // LUT type 2.
                        setByteArray[2] = (byte) position; // set LUT-Type to read
                        getMonitor().getRegister(DefaultByteRegister.class,
                                        RegisterIdent.NANAO_TARGET_MODE_SELECTION).write(setByteArray);

                        // read the flag for the previously selected LUT Type
                        Long retValue = getMonitor().getNumberRegister
                                                            (RegisterIdent.NANAO_HYBRID_GAMMA_PXL).read();
                        // Only a value of exactly 1 counts as set; 0, 2 or any other number yields
                        // false.
                        if (retValue.longValue() == 1) {
                            status = true;
                        } else {
                            status = false;
                        }

                        // reset Mode Selection
                        setByteArray[0] = (byte) 0x00; //reset Project ID
                        // Indexes other than 0 and 2 keep the values read at the start. The
                        // project ID and LUT type are set to zero, not to the values that were
                        // read.
                        setByteArray[2] = (byte) 0x00; //reset LUT Type
                        getMonitor().getRegister(DefaultByteRegister.class,
                                        RegisterIdent.NANAO_TARGET_MODE_SELECTION).write(setByteArray);

                } // end if not NANAO_HYBRID_GAMMA_PXL Register or not NANAO_TARGET_MODE_SELECTION Register
                return status;
        }

        /**
         * Follows the same select, access and reset order as readHybridGammaPxlStatus, but writes
         * the flag instead of reading it.
         */
        @Override
        public final void writeHybridGammaPxlStatus(
                final LutNumber number,
                final long position,
                final boolean status) throws ResourceException,
                                                                                 VerifierException,
                                                                                 ClassCastException {

                if (getMonitor().hasRegister(RegisterIdent.NANAO_HYBRID_GAMMA_PXL) &&
                        getMonitor().hasRegister(RegisterIdent.NANAO_TARGET_MODE_SELECTION)) {
                        byte[] setByteArray = new byte[6];
                        // read current Mode Selection Data
                        setByteArray = getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_TARGET_MODE_SELECTION).read();
                        //set Mode Selection Data
                        setByteArray[0] = (byte) 0x01; // set Project ID to 1
                        // As in the read path, position is truncated to its low byte, so 258
                        // selects 2.
                        setByteArray[2] = (byte) position; // set LUT-Type to write
                        getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_TARGET_MODE_SELECTION).write(setByteArray);

                        // write the flag for the previously selected LUT Type
                        Long setValue;
                        // The boolean is encoded as 1 for true and 0 for false, the values the
                        // read method interprets.
                        if (status) {
                                setValue = Long.valueOf(1);
                        } else {
                                setValue = Long.valueOf(0);
                        }
                        getMonitor().getNumberRegister(RegisterIdent.NANAO_HYBRID_GAMMA_PXL).write(setValue);
                        // reset Mode Selection
                        setByteArray[0] = (byte) 0x00; //reset Project ID
                        setByteArray[2] = (byte) 0x00; //reset LUT Type
                        getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_TARGET_MODE_SELECTION).write(setByteArray);

                } // end if not NANAO_HYBRID_GAMMA_PXL Register or not NANAO_TARGET_MODE_SELECTION Register
        }

}
