package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import java.util.Arrays;
import java.util.GregorianCalendar;

/**
 * Self-QC access for Nanao monitors: reads self-calibration results and schedules,
 * and writes grayscale check target values and register parameters.
 */
public class NanaoSelfQCAccess implements SelfQCAccess {

    /**
     * Reads the latest self-calibration result, preferring the VER2 register over the older one.
     * Returns null if neither register exists. It also returns null if VER2 reports the
     * not-implemented code, or if the older register reports 0xffff or no error code.
     */
    private SelfCalibrationResult getSelfCalibrationResult() throws ResourceException {
        RegisterIdent ident = null;
        if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_RESULT_VER2)) {
            ident = RegisterIdent.NANAO_SELFCALIBRATION_RESULT_VER2;
        }
        else if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_RESULT)) {
            ident = RegisterIdent.NANAO_SELFCALIBRATION_RESULT;
        }
        if (ident == null) {
            return null;
        }
        int errorCode = 0xffff;
        GregorianCalendar calendar = null;
        // -1, and -999 for illuminance and temperatures, mark values the monitor did not report.
        // They reach SelfCalibrationResult unchanged.
        double maxErrorRate = -1;
        int[] measuredGrayScale = null;
        double[] measured_x = null;
        double[] measured_y = null;
        double[] measured_Y = null;
        double[] errorRate = null;
        double x_Max = -1;
        double y_Max = -1;
        int brightness = -1;
        byte[] colorMatrix = null;
        int[] lut_R = null;
        int[] lut_G = null;
        int[] lut_B = null;
        int result = -1;
        int judgmentType = -1;
        LuminanceValue[] luminanceValue = new LuminanceValue[18];
        double equationCondition = -1;
        double[] jndn = null;
        double[] aapmValue = null;
        double[] aapmErrorRate = null;
        double[] idealJNDn = null;
        double[] idealAAPM = null;
        double startIlluminance = -999;
        double endIlluminance = -999;
        double startEnvironmentTemperature = -999;
        double endEnvironmentTemperature = -999;
        double startMainTemperature = -999;
        double endMainTemperature = -999;
        double startIfsTemperature = -999;
        double endIfsTemperature = -999;
        boolean isCancel = false;
        if (RegisterIdent.NANAO_SELFCALIBRATION_RESULT_VER2.equals(ident)) {
            DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, ident);
            /*
             * readData : setValueをwriteして読込む。
             * readData[0]がcategoryと一致するまで、setValueを再度writeして読み直す。
             * dataLength : readDataから途中のbyteデータはパースするので、そのbyte区切りの個数
             * rawData : readDataからパース用のデータ格納
             */
            byte MAX_CATEGORY = 10;
            byte[] setValue = new byte[register.getSize()];
            byte[] readData = new byte[register.getSize()];
            // This all-zero write requests category 0 before the loop starts, so category 0's
            // first pass can read without writing.
            register.write(setValue);
            for (int category = 0; category < MAX_CATEGORY; category++) {
                setValue[0] = (byte) category;
                boolean isRetry = false;
                // On each category's first pass the loop only reads. The category byte is written
                // again only when the reply's first byte does not echo it yet. Until then the
                // register can still hold the reply to the previous category.
                do {
                    if (isRetry) {
                        register.write(setValue);
                    } else {
                        isRetry = true;
                    }
                    readData = register.read();
                } while (readData[0] != category);
                int index = 0;
                int length = 0;
                // Bytes 0 and 1 of the reply are header bytes, with byte 0 echoing the category,
                // so record parsing starts at byte 2.
                byte[] rawData = new byte[readData.length - 2];
                System.arraycopy(readData, 2, rawData, 0, rawData.length);
                boolean reachEndPoint = false;
                // Records are laid out as a one-byte tag, a two-byte length, and then that many
                // payload bytes. The next tag follows at index + length + 3. For example, a date
                // record with length 6 at index 0 puts the next tag at index 9.
                while (index + 1 < rawData.length) {
                    byte[] dataLength = { rawData[index + 1], rawData[index + 2] };
                    length = (int) Converter.shortFromByteArray(dataLength, true);
                    byte[] data = pickUpData(rawData, index + 3, length);
                    // Tags not listed here are skipped by their length, so an unknown record does
                    // not stop the parse.
                    switch (rawData[index]) {
                    // Tag 0x00 ends this category. Any bytes after it are ignored and the next
                    // category is requested.
                    case 0x00:
                        // 終端に到達
                        reachEndPoint = true;
                        break;
                    case 0x01:
                        // An all-zero six-byte date means there is no result date, so calendar
                        // stays null. Byte 0 is the hour, 1 the minute, 2 the day, 3 the month
                        // counted from 1, and bytes 4 and 5 the year. The month is lowered by one
                        // because GregorianCalendar months start at 0, so a month byte of 3 gives
                        // MARCH.
                        if (!Arrays.equals(data, new byte[6])) {
                            byte[] year = new byte[2];
                            System.arraycopy(data, 4, year, 0, year.length);
                            calendar = new GregorianCalendar(Converter.intFromByteArray(year, true), (data[3] & 0xff) - 1,
                                    data[2] & 0xff, data[0] & 0xff, data[1] & 0xff);
                        }
                        break;
                    case 0x02:
                        // Rates arrive as integers scaled by 100000, so a raw 1500 gives 0.015.
                        maxErrorRate = Converter.intFromByteArray(data, true) / 100000.0;
                        break;
                    case 0x03:
                        errorCode = getNotImplementedCode(length);
                        errorCode = (int) Converter.intFromByteArray(data, true);
                        // The not-implemented and cancel codes are looked up with the record's own
                        // length. A not-implemented code discards the whole result and returns
                        // null, even after other records were parsed.
                        if (errorCode == getNotImplementedCode(length)) {
                            return null;
                        }
                        if (errorCode == getCancelCode(length)) {
                            isCancel = true;
                        }
                        break;
                    case 0x10:
                        measuredGrayScale = availableOnlyLowBit(data);
                        break;
                    case 0x11:
                        measured_x = convertRawArrayToDoubleArray(data, 4, true, false);
                        break;
                    case 0x12:
                        measured_y = convertRawArrayToDoubleArray(data, 4, true, false);
                        break;
                    case 0x13:
                        measured_Y = convertRawArrayToDoubleArray(data, 4, true, false);
                        break;
                    case 0x14:
                        errorRate = convertRawArrayToDoubleArray(data, 4, true, true);
                        break;
                    case 0x15:
                        jndn = convertRawArrayToDoubleArray(data, 4, true, false);
                        break;
                    case 0x16:
                        aapmValue = convertRawArrayToDoubleArray(data, 4, true, false);
                        break;
                    case 0x17:
                        aapmErrorRate = convertRawArrayToDoubleArray(data, 4, true, true);
                        break;
                    case 0x18:
                        idealJNDn = convertRawArrayToDoubleArray(data, 4, true, false);
                        break;
                    case 0x19:
                        idealAAPM = convertRawArrayToDoubleArray(data, 4, true, false);
                        break;
                    case 0x1a:
                        x_Max = convertRawArrayToDoubleArray(data, 4, true, false)[0];
                        break;
                    case 0x1b:
                        y_Max = convertRawArrayToDoubleArray(data, 4, true, false)[0];
                        break;
                    case 0x1c:
                        // A two-byte brightness keeps only the low 10 bits, giving 0 to 1023. A
                        // one-byte value is read unsigned, giving 0 to 255.
                        if (length == 2) {
                            brightness = (int) Converter.intFromByteArray(data, true) & 1023;
                        } else {
                            brightness = data[0] & 0xff;
                        }
                        break;
                    case 0x1d:
                        colorMatrix = data;
                        break;
                    case 0x1e:
                        // data[0] is widened as a signed byte, so 0x80 to 0xff become negative.
                        result = (int) data[0];
                        break;
                    case 0x1f:
                        judgmentType = (int) data[0];
                        break;
                    case 0x20:
                        equationCondition = Converter.longFromByteArray(data, true) / 100000.0;
                        break;
                    case 0x21:
                        // Each LUT channel arrives in two records. The first creates the 256-entry
                        // table and fills entries 0 to 127. The second fills entries 128 to 255 of
                        // that same table, so it relies on the first-half record coming earlier in
                        // the stream.
                        lut_R = new int[256];
                        System.arraycopy(convertRawArrayToIntArray(data, 2, false), 0, lut_R, 0, 128);
                        break;
                    case 0x22:
                        System.arraycopy(convertRawArrayToIntArray(data, 2, false), 0, lut_R, 128, 128);
                        break;
                    case 0x23:
                        lut_G = new int[256];
                        System.arraycopy(convertRawArrayToIntArray(data, 2, false), 0, lut_G, 0, 128);
                        break;
                    case 0x24:
                        System.arraycopy(convertRawArrayToIntArray(data, 2, false), 0, lut_G, 128, 128);
                        break;
                    case 0x25:
                        lut_B = new int[256];
                        System.arraycopy(convertRawArrayToIntArray(data, 2, false), 0, lut_B, 0, 128);
                        break;
                    case 0x26:
                        System.arraycopy(convertRawArrayToIntArray(data, 2, false), 0, lut_B, 128, 128);
                        break;
                    case 0x27:
                        startIlluminance = converRawArrayToIlluminance(data);
                        break;
                    case 0x28:
                        endIlluminance = converRawArrayToIlluminance(data);
                        break;
                    case 0x29:
                        // Temperatures arrive in hundredths, so a raw 2350 gives 23.5. The -999
                        // default remains when a record is absent.
                        startEnvironmentTemperature = Converter.longFromByteArray(data, true) / 100.0;
                        break;
                    case 0x2a:
                        endEnvironmentTemperature = Converter.longFromByteArray(data, true) / 100.0;
                        break;
                    case 0x2b:
                        startMainTemperature = Converter.longFromByteArray(data, true) / 100.0;
                        break;
                    case 0x2c:
                        endMainTemperature = Converter.longFromByteArray(data, true) / 100.0;
                        break;
                    case 0x2d:
                        startIfsTemperature = Converter.longFromByteArray(data, true) / 100.0;
                        break;
                    case 0x2e:
                        endIfsTemperature = Converter.longFromByteArray(data, true) / 100.0;
                        break;
                    }
                    if (reachEndPoint) {
                        break;
                    }
                    index += length + 3;
                }
            }
        } else if (RegisterIdent.NANAO_SELFCALIBRATION_RESULT.equals(ident)) {
            // On the older register each field is a separate command, fetched only when
            // isSupportCommad reports it. Unsupported fields keep their defaults.
            if (isSupportCommad(ident, 0x02)) {
                byte[] errorCodeArray = getParameters(ident, 0x02, 2);
                errorCode = (int) Converter.intFromByteArray(errorCodeArray, true);
                if (errorCode == getCancelCode(2)) {
                    isCancel = true;
                }
            }
            // 0xffff is also the value left when command 0x02 is unsupported, so a monitor that
            // reports no error code yields no result.
            if (errorCode == 0xffff) {
                return null;
            }
            if (isSupportCommad(ident, 0x00)) {
                byte[] dateArray = getParameters(ident, 0x00, 6);
                if (Arrays.equals(dateArray, new byte[6])) {
                    calendar = null;
                } else {
                    byte[] year = new byte[2];
                    System.arraycopy(dateArray, 4, year, 0, year.length);
                    calendar = new GregorianCalendar(Converter.intFromByteArray(year, true), (dateArray[3] & 0xff) - 1,
                            dateArray[2] & 0xff, dateArray[0] & 0xff, dateArray[1] & 0xff);
                }
            }
            if (isSupportCommad(ident, 0x01)) {
                byte[] maxErrorRateArray = getParameters(ident, 0x01, 4);
                maxErrorRate = Converter.intFromByteArray(maxErrorRateArray, true) / 100000.0;
            }
            measuredGrayScale = (isSupportCommad(ident, 0x03)) ? availableOnlyLowBit(getParameters(ident, 0x03, 18))
                    : null;
            // The fixed lengths hold 18 values of 4 bytes each (72 bytes). The JND and AAPM
            // commands further down read 17 values (68 bytes).
            if (isSupportCommad(ident, 0x04)) {
                byte[] measured_xArray = getParameters(ident, 0x04, 72);
                measured_x = convertRawArrayToDoubleArray(measured_xArray, 4, true, false);
            }
            if (isSupportCommad(ident, 0x05)) {
                byte[] measured_yArray = getParameters(ident, 0x05, 72);
                measured_y = convertRawArrayToDoubleArray(measured_yArray, 4, true, false);
            }
            if (isSupportCommad(ident, 0x06)) {
                byte[] measured_YArray = getParameters(ident, 0x06, 72);
                measured_Y = convertRawArrayToDoubleArray(measured_YArray, 4, true, false);
            }
            if (isSupportCommad(ident, 0x07)) {
                byte[] errorRateArray = getParameters(ident, 0x07, 72);
                errorRate = convertRawArrayToDoubleArray(errorRateArray, 4, true, true);
            }
            if (isSupportCommad(ident, 0x08)) {
                byte[] x_MaxArray = getParameters(ident, 0x08, 4);
                x_Max = convertRawArrayToDoubleArray(x_MaxArray, 4, true, false)[0];
            }
            if (isSupportCommad(ident, 0x09)) {
                byte[] y_MaxArray = getParameters(ident, 0x09, 4);
                y_Max = convertRawArrayToDoubleArray(y_MaxArray, 4, true, false)[0];
            }
            brightness = (isSupportCommad(ident, 0x0a)) ? getParameters(ident, 0x0a, 1)[0] & 0xff : -1;
            if (isSupportCommad(ident, 0x0b)) {
                colorMatrix = getParameters(ident, 0x0b, 12);
            }
            // A LUT is read only if both its low and high commands are supported. Otherwise it
            // stays null.
            if (isSupportCommad(ident, 0x0c) && isSupportCommad(ident, 0x0d)) {
                byte[] lut_Rlow = getParameters(ident, 0x0c, 256);
                byte[] lut_Rhigh = getParameters(ident, 0x0d, 256);
                lut_R = convertLutRawArrayToIntArray(lut_Rlow, lut_Rhigh);
            }
            if (isSupportCommad(ident, 0x0e) && isSupportCommad(ident, 0x0f)) {
                byte[] lut_Glow = getParameters(ident, 0x0e, 256);
                byte[] lut_Ghigh = getParameters(ident, 0x0f, 256);
                lut_G = convertLutRawArrayToIntArray(lut_Glow, lut_Ghigh);
            }
            if (isSupportCommad(ident, 0x10) && isSupportCommad(ident, 0x11)) {
                byte[] lut_Blow = getParameters(ident, 0x10, 256);
                byte[] lut_Bhigh = getParameters(ident, 0x11, 256);
                lut_B = convertLutRawArrayToIntArray(lut_Blow, lut_Bhigh);
            }
            result = (isSupportCommad(ident, 0x1e)) ? (int) getParameters(ident, 0x1e, 1)[0] : -1;
            judgmentType = (isSupportCommad(ident, 0x1f)) ? (int) getParameters(ident, 0x1f, 1)[0] : -1;
            if (isSupportCommad(ident, 0x20)) {
                byte[] equationConditionArray = getParameters(ident, 0x20, 4);
                equationCondition = Converter.longFromByteArray(equationConditionArray, true) / 100000.0;
            }
            if (isSupportCommad(ident, 0x21)) {
                byte[] jndnArray = getParameters(ident, 0x21, 68);
                jndn = convertRawArrayToDoubleArray(jndnArray, 4, true, false);
            }
            if (isSupportCommad(ident, 0x22)) {
                byte[] aapmValueArray = getParameters(ident, 0x22, 68);
                aapmValue = convertRawArrayToDoubleArray(aapmValueArray, 4, true, false);
            }
            if (isSupportCommad(ident, 0x23)) {
                byte[] aapmErrorRateArray = getParameters(ident, 0x23, 68);
                aapmErrorRate = convertRawArrayToDoubleArray(aapmErrorRateArray, 4, true, true);
            }
            if (isSupportCommad(ident, 0x24)) {
                byte[] idealJNDnArray = getParameters(ident, 0x24, 68);
                idealJNDn = convertRawArrayToDoubleArray(idealJNDnArray, 4, true, false);
            }
            if (isSupportCommad(ident, 0x25)) {
                byte[] idealAAPMArray = getParameters(ident, 0x25, 68);
                idealAAPM = convertRawArrayToDoubleArray(idealAAPMArray, 4, true, false);
            }
        }
        // This always builds 18 entries, so measured_Y must hold at least 18 values. measured_x
        // and measured_y must too, except for the last entry when judgmentType is 1. In that case
        // the last entry takes x_Max and y_Max instead of the measured chromaticity.
        for (int i = 0; i < 18; i++) {
            if (i == luminanceValue.length - 1 && judgmentType == 1) {
                luminanceValue[i] = new LuminanceValue(measured_Y[i], x_Max, y_Max);
            }
            else {
                luminanceValue[i] = new LuminanceValue(measured_Y[i], measured_x[i], measured_y[i]);
            }
        }
        return new SelfCalibrationResult(calendar, maxErrorRate, errorCode, measuredGrayScale, luminanceValue,
                errorRate, x_Max, y_Max, brightness, colorMatrix, lut_R, lut_G, lut_B, result, judgmentType,
                equationCondition, jndn, aapmValue, aapmErrorRate, idealJNDn, idealAAPM, startIlluminance,
                endIlluminance, startEnvironmentTemperature, endEnvironmentTemperature, startMainTemperature,
                endMainTemperature, startIfsTemperature, endIfsTemperature, isCancel);
    }

    /**
     * Reads only the result date. On VER2 only category 0 is requested, and only tags 0x01 and
     * 0x03 are interpreted. On the older register an all-zero date, or an unsupported date
     * command, also gives null.
     */
    private GregorianCalendar getSelfCalibrationResultDate() throws ResourceException {
        RegisterIdent ident = null;
        if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_RESULT_VER2)) {
            ident = RegisterIdent.NANAO_SELFCALIBRATION_RESULT_VER2;
        }
        else if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_RESULT)) {
            ident = RegisterIdent.NANAO_SELFCALIBRATION_RESULT;
        }
        if (ident == null) {
            return null;
        }
        GregorianCalendar calendar = null;
        if (RegisterIdent.NANAO_SELFCALIBRATION_RESULT_VER2.equals(ident)) {
            DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, ident);
            byte category = 0;
            byte[] setValue = new byte[register.getSize()];
            byte[] readData = new byte[register.getSize()];
            register.write(setValue);
            boolean isRetry = false;
            do {
                if (isRetry) {
                    register.write(setValue);
                }
                else {
                    isRetry = true;
                }
                readData = register.read();
            } while (readData[0] != category);
            int index = 0;
            int length = 0;
            byte[] rawData = new byte[readData.length - 2];
            System.arraycopy(readData, 2, rawData, 0, rawData.length);
            boolean reachEndPoint = false;
            while (index + 1 < rawData.length) {
                byte[] dataLength = { rawData[index + 1], rawData[index + 2] };
                length = (int) Converter.shortFromByteArray(dataLength, true);
                byte[] data = pickUpData(rawData, index + 3, length);
                switch (rawData[index]) {
                case 0x00:
                    // 終端に到達
                    reachEndPoint = true;
                    break;
                case 0x01:
                    if (!Arrays.equals(data, new byte[6])) {
                        byte[] year = new byte[2];
                        System.arraycopy(data, 4, year, 0, year.length);
                        calendar = new GregorianCalendar(Converter.intFromByteArray(year, true), (data[3] & 0xff) - 1,
                                data[2] & 0xff, data[0] & 0xff, data[1] & 0xff);
                    }
                    break;
                case 0x03:
                    int errorCode = (int) Converter.intFromByteArray(data, true);
                    // A not-implemented code returns null even if a date record was already
                    // parsed.
                    if (errorCode == getNotImplementedCode(length)) {
                        return null;
                    }
                    break;
                }
                if (reachEndPoint) {
                    break;
                }
                index += length + 3;
            }
        } else if (RegisterIdent.NANAO_SELFCALIBRATION_RESULT.equals(ident)) {
            int errorCode = 0xffff;
            if (isSupportCommad(ident, 0x02)) {
                byte[] errorCodeArray = getParameters(ident, 0x02, 2);
                errorCode = (int) Converter.intFromByteArray(errorCodeArray, true);
            }
            if (errorCode == 0xffff) {
                return null;
            }
            if (isSupportCommad(ident, 0x00)) {
                byte[] dateArray = getParameters(ident, 0x00, 6);
                if (Arrays.equals(dateArray, new byte[6])) {
                    return null;
                }
                byte[] year = new byte[2];
                System.arraycopy(dateArray, 4, year, 0, year.length);
                return new GregorianCalendar(Converter.intFromByteArray(year, true), (dateArray[3] & 0xff) - 1,
                        dateArray[2] & 0xff, dateArray[0] & 0xff, dateArray[1] & 0xff);
            }
        }
        return calendar;
    }

    /**
     * Returns null if the register is absent or if byte 2 of the read lies outside 32 to 37. Only
     * that range is converted.
     */
    private SelfQCSchedule getSelfQCSchedule(RegisterIdent ident) throws ResourceException {
        SelfQCSchedule schedule = null;
        if (getMonitor().hasRegister(ident)) {
            byte[] data = getMonitor().getRegister(DefaultByteRegister.class, ident).read();
            if (data[2] >= 32 && data[2] <= 37) {
                schedule = convertRawDataToSelfQCSchedule(data);
            }
        }
        return schedule;
    }

    /**
     * Returns false for a null value or when neither target-value register exists. The
     * older-register path returns true even when none of its commands is supported or written.
     */
    private boolean setGrayscaleCheckTargetValue(GrayscaleCheckTargetValue grayscaleTargetValue)
            throws ResourceException {
        if (grayscaleTargetValue == null) {
            return false;
        }
        if (getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2)) {
            DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class,
                RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2);
            // Chunks are written in the order convertToSetDataForVer2 returns them, each sized to
            // the register.
            for (byte[] setData : grayscaleTargetValue.convertToSetDataForVer2(register.getSize())) {
                register.write(setData);
            }
            return true;
        } else if (getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE)) {
            final RegisterIdent ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE;
            if (isSupportCommad(ident, 0x00)) {
                byte judgeFlag = (grayscaleTargetValue.getJudgeFlg()) ? (byte) 0x01 : (byte) 0x00;
                setParameters(ident, 0x00, judgeFlag);
            }
            if (isSupportCommad(ident, 0x01)) {
                setParameters(ident, 0x01, grayscaleTargetValue.getJudgeCondition());
            }
            // Negative target and JND errors are left unwritten. Both are scaled by 100000 and
            // truncated to int, so 0.02 becomes 2000.
            if (isSupportCommad(ident, 0x02) && grayscaleTargetValue.getTargetError() >= 0) {
                byte[] targetErrorArray = Converter.intToByteArray((int) (grayscaleTargetValue.getTargetError() * 100000.0), true);
                setParameters(ident, 0x02, targetErrorArray);
            }
            if (isSupportCommad(ident, 0x03) && grayscaleTargetValue.getJndError() >= 0) {
                byte[] jndErrorArray = Converter.intToByteArray((int) (grayscaleTargetValue.getJndError() * 100000.0), true);
                setParameters(ident, 0x03, jndErrorArray);
            }
            return true;
        }
        return false;
    }

    /**
     * Builds a fixed-length frame: byte 0 is 0x01, byte 1 is the data index, and the payload
     * starts at byte 2. Unused trailing bytes stay zero. data must fit in the frame minus its two
     * header bytes, which is 256 bytes for the 258-byte frame and 33 for the 35-byte frame.
     * Otherwise arraycopy throws IndexOutOfBoundsException.
     */
    private void setParameters(RegisterIdent registerIdent, int dataIndex, byte ... data) throws ResourceException {
        int setValueLength = 0;
        switch ($SWITCH_TABLE$com$eizo$dt$commons$registerIdent$RegisterIdent()[registerIdent.ordinal()]) {
        case 483:
            setValueLength = 258;
            break;
        case 488:
            setValueLength = 35;
            break;
        // Any other identifier is only reported on standard error and nothing is written. The
        // caller gets no failure signal.
        default:
            System.err.println("setParameters method doesn't support the specified RegisterIdent : "
                    + registerIdent);
            return;
        }

        byte[] setValue = new byte[setValueLength];
        setValue[0] = (byte) 0x01;
        setValue[1] = (byte) dataIndex;
        System.arraycopy(data, 0, setValue, 2, data.length);
        getMonitor().getRegister(DefaultByteRegister.class, registerIdent).write(setValue);
    }

}
