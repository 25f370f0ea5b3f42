package com.garrolor.dt.commons.serialnumber;

import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.verifier.CheckedOutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * Converts between SerialNumberHx and its packed register form. The year index is in bits 24-31,
 * the month (1-12) in bits 16-23 and the number in bits 0-15.
 */
public final class SerialNumberHelper {

    // Mask for the sn year to use it as a long. AND with FF 00 00 00
    private static final long SN_MASK_YEAR     = 0xFF000000L;
    // Mask for the sn month to use it as a long. AND with 00 FF 00 00
    private static final int SN_MASK_MONTH     = 0x00FF0000;
    // Mask for the sn number to use it as a long. AND with 00 00 FF FF
    private static final int SN_MASK_NUMBER    = 0x0000FFFF;

    // Bit position of the year in the register value
    private static final int  SN_SHIFT_YEAR    = 24;
    // Bit position of the month in the register value
    private static final int SN_SHIFT_MONTH    = 16;

    private SerialNumberHelper() {
        // no instances
    }

    /**
     * Creates a serial number from the year, month and number stored in the
     * given register value.
     *
     * @param registerValueByte physical register value
     */
    public static SerialNumberHx fromRegisterValue(byte[] registerValueByte) {
        Long registerValue = Converter.fromByteArray(registerValueByte, false);

        SerialNumberHx serialNumber = new SerialNumberHx();

        // Example: 0x05030102 gives year index 5, month 3 (index 2) and number 0x0102 = 258.
        int year = (int) ((registerValue & SN_MASK_YEAR) >> SN_SHIFT_YEAR);
        int month =  (int)((registerValue & SN_MASK_MONTH) >> SN_SHIFT_MONTH);

        try {
            // The year is set first on a fresh, empty object. setValue re-encodes from the current
            // parts, and the other parts fall back to today's year and month and number 0.
            serialNumber.setYearIndex(year);
            // The register stores the month 1-based and the index is 0-based, so a stored 0 fails
            // the range check.
            serialNumber.setMonthIndex(month - 1);
        } catch (CheckedOutOfRangeException e) {
            // An out-of-range year or month means there is no
            // proper serial number set.
            // so, to be safe, set a new hx serial number object with
            // text: none
            // and number 0
            LogHelper.error(SerialNumberHelper.class, e,
                    "Assuming no SerialNumberHx set.");
            return new SerialNumberHx(MessageFormat.getMessageFromBundle(
                    "messages", "serialNumber.none"));
        }

        // Only 16 bits are read, so numbers above 65535 cannot come from a register.
        long number =  registerValue & SN_MASK_NUMBER;
        serialNumber.setNumber((int)number);
        return serialNumber;
    }

    public static byte[] toRegisterValue(SerialNumberHx serialNumber, int size) {

        long year = serialNumber.getYearIndex();
        long month = serialNumber.getMonthIndex() + 1;

        // Numbers above 0xFFFF would spill into the month bits.
        Verify.greaterOrEqual("Word.MAX_VALUE", Integer.valueOf(0xFFFF),
                "serialNumber.getNumber()", Integer.valueOf(serialNumber.getNumber()), IllegalArgumentException.class);
        long number = serialNumber.getNumber();

        // Example: year index 5, month index 2 and number 258 give 0x05030102.
        Long serialValue = (year << SN_SHIFT_YEAR) + (month << SN_SHIFT_MONTH)
                + number;

        return Converter.toByteArray(serialValue, size, false);
    }

}
