package com.garrolor.dt.commons.serialnumber;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.valueobject.DefaultValueObject;
import com.garrolor.dt.commons.verifier.CheckedOutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import javax.persistence.Embeddable;
import javax.persistence.Transient;

/**
 * Valid year chars: A-F, H, J-N, P, R-X
 * Valid month chars: 1...9, O, N, D (October, November, December)
 * Pattern: HX<year><month><number>
 *
 * The year index is (year - reference year) modulo the number of year chars,
 * so with the default reference year 1970 and the default year chars:
 *
 * Year  Char
 * 1970         A
 * 1971         B
 * ...      ...
 * 1989         X
 * 1990         A
 * ...      ...
 *
 *
 * Month   Char
 * 1        1
 * 2        2
 * ...      ...
 * 10       O
 * 11       N
 * 12       D
 *
 */
@Embeddable
public class SerialNumberHx extends DefaultValueObject<String> {

    private static final long serialVersionUID = 1L;

    /**
     * A year char's position in this list is its year index, and register values store that index.
     * Reordering the list changes how stored serial numbers decode.
     */
    protected static final Character[] DEFAULT_YEAR_CHARS = new Character[] { 
                                                'A', 'B', 'C', 'D', 'E', 
        'F', 'H', 'J', 'K', 'L', 'M', 'N', 'P', 'R', 'S', 'T', 'U', 'V', 'W', 
        'X' 
    };
    /**
     * The position is the month index 0-11, so 'O', 'N' and 'D' are months 10, 11 and 12.
     */
    protected static final Character[] DEFAULT_MONTH_CHARS = new Character[] {
        '1', '2', '3', '4', '5', '6', '7', '8', '9', 'O', 'N', 'D' };
    /** length of a serial number in the current format */
    public static final int MAX_LENGTH = 10;
    /** the year with year index 0 */
    public final static int DEFAULT_REFERENCE_YEAR = 1970;
    public static final int MIN_NUMBER = 0;
    /**
     * Six digits, matching the "000000" pattern in encode. The constructor rejects any larger
     * maxNumber.
     */
    public static final int DEFAULT_MAX_NUMBER = 999999;
    public static final String SN_PREFIX = "HX";

    /**
     * Layout: "HX" at 0-1, year char at 2, month char at 3, number from 4. Example: "HXB1000042"
     * is year 'B', month 1, number 42.
     */
    private static final int INDEX_YEAR = 2;
    private static final int INDEX_MONTH = 3;

    private static final int INDEX_NUMBER = 4;


    private final Integer referenceYear;
    private final int maxNumber;
    private final Character[] yearChars;
    private final Character[] monthChars = DEFAULT_MONTH_CHARS;

    public SerialNumberHx() {
        // An empty value is invalid. Getters then fall back to today's year and month and number
        // 0.
        this("");
    }

    public SerialNumberHx(String serialNumber) {
        this(serialNumber, DEFAULT_REFERENCE_YEAR, DEFAULT_MAX_NUMBER, DEFAULT_YEAR_CHARS );
    }

    /**
     * maxNumber may not exceed 999999, so encoded numbers stay six digits. The yearChars array is
     * stored as given.
     */
    protected SerialNumberHx(String serialNumber, int referenceYear, int maxNumber, Character[] yearChars) throws IllegalArgumentException {
        super(serialNumber);

        Verify.greaterOrEqual("DEFAULT_MAX_NUMBER", DEFAULT_MAX_NUMBER, "maxNumber", maxNumber,
             IllegalArgumentException.class);

        this.referenceYear = referenceYear;
        this.maxNumber = maxNumber;
        this.yearChars = yearChars;
    }

    public static String encode(char yearChar, char monthChar, int number) {
        // Numbers are padded to at least six digits. Example: ('B', '1', 42) gives "HXB1000042".
        return SN_PREFIX + yearChar + monthChar + new DecimalFormat("000000").format(number);
    }

    private static Calendar getTodaysCalendar() {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(System.currentTimeMillis());
        return cal;
    }

    /**
     * @return The current serial number, encoded from its year char, month
     *         char and number.
     */
    public final String asString() {
        // Never fails on an invalid value. Missing parts become today's year or month and number
        // 0, so the result can differ from getValue().
        return encode(getYearChar(), getMonthChar(), getNumber());
    }

    @Override
    public final SerialNumberHx clone() {
        try {
            return (SerialNumberHx) super.clone();
        } catch (CloneNotSupportedException e) {
            LogHelper.info(this, e, "Caught CloneNotSupportedException. Will wrap it in a WrappedRuntimException");
            throw new WrappedRuntimeException(e);
        }
    }

    @Transient
    public final int getMaxNumber() {
        return maxNumber;
    }

    @Deprecated
    @Transient
    public final char getMonth() {
        return getMonthChar();
    }

    @Transient
    public final char getMonthChar() {
        if (!isMonthCharValid()) {
            // The month falls back only when the month char itself is invalid. The year and number
            // fall back whenever the whole value is invalid.
            return monthChars[getTodaysMonthIndex()];
        } else {
            return getValue().charAt(INDEX_MONTH);
        }
    }

    @Transient
    public final List<Character> getMonthChars() {
        return Collections.unmodifiableList(Arrays
                .asList(monthChars));
    }

    @Transient
    public final int getMonthIndex() {
        // Always 0-11, because getMonthChar only returns chars from monthChars.
        return getMonthChars().indexOf(getMonthChar());
    }

    @Transient
    public final int getNumber() {
        if (!isValid()) {
            return 0;
        }
        return Integer.parseInt(getValue().substring(INDEX_NUMBER));
    }

    @Transient
    public final int getReferenceYear() {
        return referenceYear;
    }

    @Transient
    public final int getYear() {
        int year;
        if (!isYearCharValid()) {
            year = getTodaysYearIndex() + referenceYear;
        } else {
            // With the defaults in 2024, 'F' has index 5 and gives 1975. The loop then moves it to
            // 1995 and stops at 2015.
            year = getYearIndex() + referenceYear;
        }
        // Move the year forward by whole cycles of year chars until it
        // lies within one cycle of the current year.
        Calendar calendar = new GregorianCalendar();
        while (calendar.get(Calendar.YEAR) - year >= getYearChars().size()) {
            year += getYearChars().size();
        }

        return year;
    }

    @Transient
    public final char getYearChar() {
        if (!isValid()) {
            // The stored year char is used only if the whole value is valid; otherwise today's
            // year char is used.
            return yearChars[getTodaysYearIndex()];
        } else {
            return getValue().charAt(INDEX_YEAR);
        }
    }

    @Transient
    public final List<Character> getYearChars() {
        return Collections.unmodifiableList(Arrays
                .asList(yearChars));
    }

    @Transient
    public final int getYearIndex() {
        // Never -1, because getYearChar only returns chars from yearChars.
        return getYearChars().indexOf(getYearChar());
    }

    /**
     * @return true if serial number is valid
     */
    @Transient
    public final boolean isValid() {
        // simple test for a valid serial number
        // test the prefix first
        if (!getValue().startsWith(SN_PREFIX)) {
            return false;
        }

        if (!isYearCharValid()) {
            return false;
        }
        if (!isMonthCharValid()) {
            return false;
        }

        // Test number
        try {
            // Any text Integer.parseInt accepts passes here, including fewer than six digits. The
            // limit of maxNumber is checked only in setValue(char, char, int).
            Integer.parseInt(getValue().substring(INDEX_NUMBER));
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    @Deprecated
    public final void setMonth(char month) throws IllegalArgumentException {
        setMonthChar(month);
    }

    /**
     * Set the month character
     *
     * @param month the month character
     *
     * @throws IllegalArgumentException if month is not one of 1-9, O, N, D
     */
    public final void setMonthChar(char month) throws IllegalArgumentException {
        // The other parts are taken from the current value, so on an invalid value they become
        // today's year char, the month char and number 0.
        setValue(getYearChar(), month, getNumber());
    }

    /**
     * Sets the month by its index (0-11), the index is translated to the month char.
     * @param monthIndex the month index
     * @throws CheckedOutOfRangeException if the index is out of range
     */
    public final void setMonthIndex(int monthIndex) throws CheckedOutOfRangeException {
        Verify.range("monthIndex", 0, 11, monthIndex, CheckedOutOfRangeException.class);
        setValue(getYearChar(), getMonthChars().get(monthIndex), getNumber());
    }

    public final void setNumber(int number) throws IllegalArgumentException {
        setValue(getYearChar(), getMonthChar(), number);
    }

    /**
     * Set the serial number from its parts
     *
     * @param yearChar the year character
     * @param monthChar the month character
     * @param number the number
     *
     * @throws IllegalArgumentException if subvalues are out of range.
     */
    public final void setValue(char yearChar, char monthChar, int number)
            throws IllegalArgumentException {
        Verify.valueIsOneOf("yearChar", yearChar, getYearChars(),
                IllegalArgumentException.class);
        Verify.valueIsOneOf("monthChar", monthChar, getMonthChars(),
                IllegalArgumentException.class);
        Verify.range("number", MIN_NUMBER, getMaxNumber(), number,
                IllegalArgumentException.class);

        // All part setters end here, so every value they store has the full ten-character layout.
        super.setValue(encode(yearChar, monthChar, number));
    }

    public final void setYear(int year) {
        // Only the year's offset from the reference year modulo the number of year chars is kept.
        // 1975, 1995 and 2015 all map to 'F'.
        setValue(yearChars[getYearIndex(year)], getMonthChar(), getNumber());
    }

    public final void setYearChar(char yearChar) throws IllegalArgumentException {
        setValue(yearChar, getMonthChar(), getNumber());
    }

    @Deprecated
    public final void setYearFromCalendar(int year) {
        setYear(year);
    }

    /**
     * Set the year by its index into the year chars.
     *
     * @param yearIndex the index of the year char
     *
     * @throws CheckedOutOfRangeException if the index is out of range.
     */
    public final void setYearIndex(int yearIndex) throws CheckedOutOfRangeException {
        // The range follows yearChars, so other year char sets get a matching range.
        Verify.range("yearIndex", 0, yearChars.length - 1, yearIndex, CheckedOutOfRangeException.class);
        setValue(yearChars[yearIndex], getMonthChar(), getNumber());
    }

    @Override
    public final String toString() {
        return String.format("SerialNumberHx[value=%s, isValid=%s, asString=%s]", getValue(), isValid(), asString());
    }

    @Deprecated
    protected String getSerialNumberValue() {
        return getValue();
    }

    @Transient
    protected final int getTodaysMonthIndex() {
        // Calendar.MONTH is 0-based and is used directly as the month index.
        return getTodaysCalendar().get(Calendar.MONTH);
    }

    @Transient
    protected final int getTodaysYearIndex() {
        return getYearIndex(getTodaysCalendar().get(
                Calendar.YEAR));
    }

    protected final int getYearIndex(int year) {
        // Example: 2024 with reference 1970 gives 54 % 20 = 14, which is 'S'.
        return (year - getReferenceYear()) % yearChars.length;
    }

    @Transient
    protected final boolean isMonthCharValid() {
        // no 4th character => invalid serial number
        if (getValue().length() <= INDEX_MONTH) {
            return false;
        }

        char c = getValue().charAt(INDEX_MONTH);
        return Arrays.asList(monthChars).contains(c);
    }

    @Transient
    protected final boolean isYearCharValid() {
        if (getValue().length() <= INDEX_YEAR) {
            return false;
        }

        char c = getValue().charAt(INDEX_YEAR);
        return Arrays.asList(yearChars).contains(c);
    }

    @Deprecated
    protected void setSerialNumberValue(String value) {
        setValue(value);
    }

}
