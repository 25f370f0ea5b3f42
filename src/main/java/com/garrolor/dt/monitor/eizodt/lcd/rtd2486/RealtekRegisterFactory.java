/*
 * Builds the Register objects for a Realtek-based monitor, binding each one to a register number
 * on the given EizoDtHiResProtocol and to a RegisterIdent. createRegisters is the only non-private
 * entry point. It delegates to private helpers that wrap the register number, two timeout values
 * and RealtekMonitor.BYTE_ORDER in a HiresRegisterProperties, then pick the register kind:
 * RealtekNumberRegister for Long values, DefaultStringRegister for text, or DefaultRegister with a
 * Codec for decoded types such as RealtekModeInformation and floats. Number registers use
 * READ_TIMEOUT unless a larger value is passed for that register.
 */
package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.converter.FloatStringConverter;
import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.lang.Codec;
import com.garrolor.dt.commons.lang.NativeUtils;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.monitor.api.DefaultRegister;
import com.garrolor.dt.monitor.api.DefaultStringRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.EizoDtHiResProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresRegisterProperties;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Holds no instance state, so every call to createRegisters builds a fresh set of register objects
 * tied to the protocol passed in.
 */
class RealtekRegisterFactory {

    /** The timeout value for register reads. */
    public static final int READ_TIMEOUT = 15;

    /**
     * Read timeout for color related registers.
     */
    private static final int READ_TIMEOUT_COLOR = 40;


    /**
     * Creates the register instances (common to all realtek based monitors) and returns them in a
     * collection.
     *
     * @param commProtocol The protocol on which RealTek register parameter may be applied.
     * @return The collection of realtek based register instances.
     */
    Collection<Register<?>> createRegisters(EizoDtHiResProtocol commProtocol) {
        // An ArrayList keeps insertion order, so callers see the registers in the order they are
        // added below, with the ADC gain and offset block spliced in after register 50.
        Collection<Register<?>> registers = new ArrayList<Register<?>>();

        // Software Version and Groups
        registers.add(createNumberRegister(commProtocol, RegisterIdent.WORKING_HOURS, 4));

        // Backlight Groups
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_BRIGHTNESS_OFFSET, 6));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_SENSOR_VALUE, 7));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_CONTROL_VALUE, 8));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_BRIGHTNESS, 9));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_MIN_VALUE, 10));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_BRIGHTNESS_OVERTEMPERATURE, 11));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_CONTROL_P_PARAMETER, 12));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_CONTROL_ENABLED, 13));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_CONTROL_I_PARAMETER, 14));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.COLOR_LUT_ENABLED, 15));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_CONTROL_I_SATURATION, 16));
        // The LUT selector gets a timeout of 60 instead of the default 15. createNumberRegister
        // puts this one value into both timeout slots of HiresRegisterProperties.
        registers.add(createNumberRegister(commProtocol, RegisterIdent.LUT_SELECTOR, 17, 60));

        registers.add(createNumberRegister(commProtocol, RegisterIdent.TEMPERATURE_SENSOR_VALUE, 19));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_SENSOR_SENSITIVITY, 20));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_ON_HOURS_TOTAL, 22));
        // Colour temperature uses a timeout of 80, longer than READ_TIMEOUT_COLOR.
        registers.add(createNumberRegister(commProtocol, RegisterIdent.COLOR_TEMPERATURE, 25, 80));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.MAX_NUM_LUTS, 26));

        registers.add(createNumberRegister(commProtocol, RegisterIdent.TEMPERATURE_THRESHOLD_WARN, 27));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.TEMPERATURE_THRESHOLD, 28));

        // Image Groups
        registers.add(createNumberRegister(commProtocol, RegisterIdent.SATURATION_ADJUSTMENT, 29, READ_TIMEOUT_COLOR));
        // Colour-related registers here pass READ_TIMEOUT_COLOR (40) rather than relying on the
        // default of 15.
        registers.add(createNumberRegister(commProtocol, RegisterIdent.SELECT_TESTPATTERN, 30, READ_TIMEOUT_COLOR));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.SELECT_PRIORITY_INPUT, 31));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.DEFAULT_COLOR_TEMPERATURE, 32));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BACKLIGHT_CONTROL_INTERVAL, 33));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.REDTEMP, 40, READ_TIMEOUT_COLOR));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.GREENTEMP, 41, READ_TIMEOUT_COLOR));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BLUETEMP, 42, READ_TIMEOUT_COLOR));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.MONOCHROME, 43, READ_TIMEOUT_COLOR));

        // Monitor Groups
        registers.add(createNumberRegister(commProtocol, RegisterIdent.BRIGHTNESS, 44));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.CONTRAST, 45));
        // At 200, the input source register has the largest timeout of any register built in this
        // class.
        registers.add(createNumberRegister(commProtocol, RegisterIdent.INPUT_SOURCE, 46, 200));

        // This is the only text register. It goes through createStringRegister, which fixes its
        // timeouts at 150 and READ_TIMEOUT instead of using one value for both slots.
        registers.add(createStringRegister(commProtocol, RegisterIdent.FIRMWARE_VERSION_STRING, 47));

        registers.add(createNumberRegister(commProtocol, RegisterIdent.HORIZONTAL_RESOLUTION, 48));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.VERTICAL_RESOLUTION, 49));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.VERTICAL_FREQUENCY, 50));

        // Inserts the six ADC gain and offset registers (51 to 56) at this point, which keeps the
        // collection in ascending register-number order around them.
        registers.addAll(createAdcRegisters(commProtocol));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.ERROR_LOG_SIZE, 57));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.DDC_PORT_SELECTION, 58));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.MAX_BACKLIGHT_PWM_DUTY_CYCLE, 75));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.MIN_BACKLIGHT_PWM_DUTY_CYCLE, 76));
        // The decoder codec is built from RealtekModeInformation::of, which turns the register's
        // raw bytes into a RealtekModeInformation value.
        Codec<RealtekModeInformation, byte[]> codec = Codec.decoder(RealtekModeInformation::of);
        // The last argument must satisfy Class<? extends StringConverter<T>>, so
        // RealtekModeInformation is also its own StringConverter for this register.
        registers.add(createRegister(commProtocol, RegisterIdent.MODE_INFORMATION, codec, 77,
                                     RealtekModeInformation.class));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.KEYPAD_EVENT, 78));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.OSD_LOCK, 79));

        // ambient light
        registers.add(createRegister(commProtocol, RegisterIdent.AMBIENTLIGHT_1_VALUE, Codec.decoder(this::fourBytetoFloat),
                                     100, FloatStringConverter.class));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.AMBIENTLIGHT_1_CONFIG, 101));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.AMBIENTLIGHT_1_FACTOR, 102));
        // Like sensor 1, the sensor 2 value is decoded from four bytes into a Float and shown
        // through FloatStringConverter. The config and factor registers next to it stay plain Long
        // number registers.
        registers.add(createRegister(commProtocol, RegisterIdent.AMBIENTLIGHT_2_VALUE, Codec.decoder(this::fourBytetoFloat),
                                     103, FloatStringConverter.class));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.AMBIENTLIGHT_2_CONFIG, 104));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.AMBIENTLIGHT_2_FACTOR, 105));

        registers.add(createNumberRegister(commProtocol, RegisterIdent.EQUALIZER_MODE, 106));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.AVC_MODE, 107));

        // ADC_0 to ADC_3 (201 to 204) are separate number registers from the ADC gain and offset
        // registers that createAdcRegisters adds.
        registers.add(createNumberRegister(commProtocol, RegisterIdent.ADC_0_VALUE, 201));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.ADC_1_VALUE, 202));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.ADC_2_VALUE, 203));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.ADC_3_VALUE, 204));

        return registers;
    }

    /**
     * Returns the RGB gain registers (51 to 53) and then the RGB offset registers (54 to 56), all
     * with the default timeout. The list is typed Long so that addAll can merge it into the wider
     * collection.
     */
    private Collection<Register<Long>> createAdcRegisters(EizoDtHiResProtocol commProtocol) {
        Collection<Register<Long>> registers = new ArrayList<Register<Long>>();

        registers.add(createNumberRegister(commProtocol, RegisterIdent.ADC_RED_GAIN, 51));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.ADC_GREEN_GAIN, 52));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.ADC_BLUE_GAIN, 53));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.ADC_RED_OFFSET, 54));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.ADC_GREEN_OFFSET, 55));
        registers.add(createNumberRegister(commProtocol, RegisterIdent.ADC_BLUE_OFFSET, 56));

        return registers;
    }

    /**
     * This overload applies the default READ_TIMEOUT of 15, for example for register 4 (working
     * hours).
     */
    private Register<Long> createNumberRegister(EizoDtHiResProtocol commProtocol, RegisterIdent registerIdent, int registerNumber) {
        return createNumberRegister(commProtocol, registerIdent, registerNumber, READ_TIMEOUT);
    }

    private Register<Long> createNumberRegister(EizoDtHiResProtocol commProtocol, RegisterIdent registerIdent, int registerNumber, int timeout) {
        // The same timeout goes into both timeout arguments. For example, register 17 built with
        // 60 gets 60 in each slot.
        HiresRegisterProperties registerProperties = new HiresRegisterProperties(registerNumber, commProtocol, false, timeout,
                timeout, RealtekMonitor.BYTE_ORDER);
        return new RealtekNumberRegister<>(registerProperties, registerIdent);
    }

    private <T> Register<T> createRegister(EizoDtHiResProtocol commProtocol, RegisterIdent registerIdent, Codec<T, byte[]> codec,
                                           int registerNumber,
                                           Class<? extends StringConverter<T>> stringConverterClass) {
        // Decoded registers use a fixed 150 in the first timeout slot and READ_TIMEOUT in the
        // second. They ignore the per-register timeouts used for number registers.
        HiresRegisterProperties registerProperties = new HiresRegisterProperties(registerNumber, commProtocol, false, 150,
                READ_TIMEOUT, RealtekMonitor.BYTE_ORDER);
        return new DefaultRegister<>(registerProperties, registerIdent, codec, stringConverterClass);
    }

    private Register<String> createStringRegister(EizoDtHiResProtocol commProtocol, RegisterIdent registerIdent, int registerNumber) {
        // Same timeout pair and byte order as createRegister, but the string handling is left to
        // DefaultStringRegister.
        HiresRegisterProperties registerProperties = new HiresRegisterProperties(registerNumber, commProtocol, false, 150,
                READ_TIMEOUT, RealtekMonitor.BYTE_ORDER);
        return new DefaultStringRegister(registerProperties, registerIdent);
    }

    private Float fourBytetoFloat(byte[] registerValue) {
        // Picks the NativeUtils int order that matches RealtekMonitor.BYTE_ORDER, so the bytes are
        // assembled into the int the way the monitor sends them.
        int intBits = NativeUtils.toInt(registerValue,
                                        RealtekMonitor.BYTE_ORDER == ByteOrder.BIG_ENDIAN ? NativeUtils.INT_BIG_ENDIAN
                                                : NativeUtils.INT_LITTLE_ENDIAN);
        // The int's bits are reinterpreted as an IEEE 754 float rather than converted numerically.
        // For example, if the bytes assemble to 0x3F800000, the result is 1.0f.
        return Float.intBitsToFloat(intBits);
    }

}
