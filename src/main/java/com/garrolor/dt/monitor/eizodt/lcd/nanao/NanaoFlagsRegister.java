package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.converter.IntegerStringConverter;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

/**
 * This class represents the flags register which is used by NANAO monitors.
 */
public class NanaoFlagsRegister extends
        AbstractDefaultRegister<Integer, NumberRegisterProperties<? extends CommProtocol>> {

    /**
     * This enum defines all flags.
     */
    public enum NanaoFlags {
        /**
         * Each value is a single-bit mask in a 16-bit word, not a bit index. meaningTrue labels
         * the set bit. Masks 0x0080, 0x0100 and 0x0200 have no constant, and setFlag keeps them
         * unchanged.
         */
        BEEP_OFF(0x0800, "OFF", "ON"),
        BRAND(0x0001, "NANAO", "EIZO"),
        EIZO_LOGO(0x2000, "ON", "OFF"),
        EIZO_MPMS_POWER_SAVE(0x0040, "MPMS", "DPMS"),
        INPUT_AUTO_OFF(0x0010, "Manual", "Auto"),
        INPUT_PORT2(0x0008, "2", "1"),
        KEY_LOCK(0x8000, "ON", "OFF"),
        LED_OFF(0x1000, "OFF", "ON"),
        OEM(0x0002, "5 national languages(ED)", "2 natioanl languages (JA)"),
        OSD(0x0004, "Japanese", "English"),
        POWER_SAVE_OFF(0x0020, "OFF", "ON"),
        PRIORITY_INPUT2(0x0400, "Port2", "Port1"),
        STARTING_FACTORY(0x4000, "Factory", "User");

        private final int bitPosition;
        private final String meaningTrue;
        private final String meaningFalse;

        NanaoFlags(int itsBitPosition, String itsMeaningTrue, String itsMeaningFalse) {
            bitPosition = itsBitPosition;
            meaningFalse = itsMeaningFalse;
            meaningTrue = itsMeaningTrue;
        }

        public final int getBitPosition() {
            return bitPosition;
        }

        public final String getMeaningFalse() {
            return meaningFalse;
        }

        public final String getMeaningTrue() {
            return meaningTrue;
        }
    }

    private final boolean bigEndian;

    /**
     * Constructor.
     *
     * @param someRegisterProperties The properties of this register.
     * @param someRegisterIdent The register identification.
     * @param bigEndian true if big endian used.
     */
    public NanaoFlagsRegister(NumberRegisterProperties<? extends CommProtocol> someRegisterProperties,
                              RegisterIdent someRegisterIdent, boolean bigEndian) {
        super(someRegisterProperties, IntegerStringConverter.class, someRegisterIdent);
        this.bigEndian = bigEndian;
    }

    /**
     * Returns <code>true</code> if the keypad is locked.
     *
     * @return <code>true</code> if the keypad is locked.
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final boolean isKeypadLocked() throws ResourceException {
        return getFlag(NanaoFlags.KEY_LOCK.getBitPosition());
    }

    /**
     * Returns <code>true</code> if the Power Save Mode is enabled (true).
     *
     * @return <code>true</code> if the Power Save Mode is enabled (true).
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final boolean isPowerSaveEnabled() throws ResourceException {
        // A set POWER_SAVE_OFF bit means power save is off, so the result is inverted. The same
        // holds for LED_OFF and INPUT_AUTO_OFF.
        return !getFlag(NanaoFlags.POWER_SAVE_OFF.getBitPosition());
    }

    /**
     * Returns <code>true</code> if the power LED is enabled (true).
     *
     * @return <code>true</code> if the power LED is enabled (true).
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final boolean isPowerLedEnabled() throws ResourceException {
        return !getFlag(NanaoFlags.LED_OFF.getBitPosition());
    }

    /**
     * Returns <code>true</code> if the Eizo logo is enabled (true).
     *
     * @return <code>true</code> if the Eizo logo is enabled (true).
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final boolean isEizoLogoEnabled() throws ResourceException {
        return getFlag(NanaoFlags.EIZO_LOGO.getBitPosition());
    }

    /**
     * Returns <code>true</code> if the Input Auto Mode is enabled (true).
     *
     * @return <code>true</code> if the Input Auto Mode is enabled (true).
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final boolean isInputAutoEnabled() throws ResourceException {
        return !getFlag(NanaoFlags.INPUT_AUTO_OFF.getBitPosition());
    }

    /**
     * Returns <code>true</code> if the Input Port 1 is selected (true) or port 2 selected (false).
     *
     * @return <code>true</code> if Input Port 1 is selected (true).
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final boolean isInputPortEnabled() throws ResourceException {
        // A set INPUT_PORT2 bit selects port 2, so true means port 1.
        return !getFlag(NanaoFlags.INPUT_PORT2.getBitPosition());
    }

    /**
     * Set the registers, so the keypad is locked.
     *
     * @param locked <code>true</code> if locked.
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final void setKeypadLock(boolean locked) throws ResourceException {
        setFlag(NanaoFlags.KEY_LOCK.getBitPosition(), locked);
    }

    /**
     * Set the registers, so the Power Save Mode will be used.
     *
     * @param enable <code>true</code> if Power Save Mode is enabled.
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final void setPowerSave(boolean enable) throws ResourceException {
        // Stores the inverse, because a set bit disables power save.
        setFlag(NanaoFlags.POWER_SAVE_OFF.getBitPosition(), !enable);
    }

    /**
     * Set the registers, so the power LED will be used.
     *
     * @param enable <code>true</code> if power LED shall be used.
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final void setPowerLed(boolean enable) throws ResourceException {
        setFlag(NanaoFlags.LED_OFF.getBitPosition(), !enable);
    }

    /**
     * Set the registers, so the Eizo logo will be used.
     *
     * @param enable <code>true</code> if Eizo logo shall be used.
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final void setEizoLogo(boolean enable) throws ResourceException {
        // EIZO_LOGO is stored directly: a set bit means on.
        setFlag(NanaoFlags.EIZO_LOGO.getBitPosition(), enable);
    }

    /**
     * Set the registers, so the input automatically changed.
     *
     * @param enable <code>true</code> if automatic input change shall be used.
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final void setInputAuto(boolean enable) throws ResourceException {
        setFlag(NanaoFlags.INPUT_AUTO_OFF.getBitPosition(), !enable);
    }

    /**
     * Set the registers, so the port 1 is active.
     *
     * @param enable <code>true</code> if active port shall be used.
     * @throws ResourceException Thrown if there is a communication problem.
     */
    public final void setInputPort(boolean enable) throws ResourceException {
        setFlag(NanaoFlags.INPUT_PORT2.getBitPosition(), !enable);
    }

    @Override
    protected final byte[] convertRegisterValueToByteArray(Integer registerValue) throws ResourceException,
                                                                                         VerifierException {
        // Byte count comes from getSize(). Byte order comes from the constructor flag.
        return Converter.toByteArray(registerValue, getSize(), isBigEndian());
    }

    @Override
    protected final Integer doValidateRegisterValue(Integer registerValue) throws ResourceException {
        NumberRegisterProperties<? extends CommProtocol> properties = getRegisterProperties();
        // The whole flag word must lie within the properties' min and max. For example, KEY_LOCK
        // with BRAND gives 0x8001, which is 32769.
        return ValidMaker.validateRange(registerValue,
                Integer.valueOf(properties.getMinValue().intValue()),
                Integer.valueOf(properties.getMaxValue().intValue()), this);
    }

    @Override
    protected final Integer registerValueFromByteArray(byte[] byteArray) {
        // The same byte order is used here as for writing, so a value round-trips.
        return Converter.fromByteArray(byteArray, isBigEndian()).intValue();
    }

    /**
     * Return the bit for the flag.
     *
     * @param waitstatePosition The position of the bit flag in the bitmask.
     * @return <code>true</code> if flag is active.
     * @throws ResourceException Thrown if there is a communication problem.
     */
    private boolean getFlag(int waitstatePosition) throws ResourceException {
        // The flag reads as set only if every bit of the mask is set in the current value.
        if ((getValue() & waitstatePosition) == waitstatePosition) {
            return true;
        }
        return false;
    }

    private boolean isBigEndian() {
        return bigEndian;
    }

    /**
     * Sets an bit of the register and send the updated register to the monitor.
     *
     * @param bitNumber The bit number to be made active (true) or inactive (false).
     * @param newState <code>true</code> if flag shall be set.
     * @throws ResourceException Thrown if there is a communication problem.
     */
    private void setFlag(int bitNumber, boolean newState) throws ResourceException {
        // Read-modify-write: only the given mask changes, and all other bits are written back as
        // read.
        int value = getValue();
        if (newState) {
            value |= bitNumber;
        } else {
            value &= ~bitNumber;
        }

        setValue(value);

        // Every setter blocks for one second after the write.
        ThreadHelper.uninterruptableSleep(1000);
    }
}
