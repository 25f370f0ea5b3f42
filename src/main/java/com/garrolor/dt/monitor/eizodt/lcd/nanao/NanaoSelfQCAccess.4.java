package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import java.util.Arrays;

/**
 * Reads the self-QC and self-calibration target values from the monitor. Each getter prefers the
 * VER2 register, a tagged record stream read category by category. Otherwise it falls back to the
 * older register, read one numbered command at a time and gated by that register's support bitmap.
 */
public class NanaoSelfQCAccess implements SelfQCAccess {
    /**
     * Holds the support bitmap of each register once read. A non-empty entry is reused for the
     * life of this object and never reread from the monitor.
     */
    private SelfQCSupportCommand selfQCSupportCommand = new SelfQCSupportCommand();

    /**
     * Returns null when neither grayscale register is present. Fields the monitor does not report
     * keep their defaults (false, or -1).
     */
    private GrayscaleCheckTargetValue getGrayscaleCheckTargetValue() throws ResourceException {
        RegisterIdent ident = null;
        // VER2 is checked first, so a monitor exposing both layouts is always read through VER2.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2)) {
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2;
        } else if (getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE)) {
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE;
        }

        if (!getMonitor().hasRegister(ident)) {
            return null;

        }

        // -1 marks a value the monitor did not report; reported values are decoded below.
        boolean judgeFlg = false;
        byte judgeCondition = -1;
        double targetError = -1L;
        double jndError = -1L;
        if (RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2.equals(ident)) {
            DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, ident);
            byte MAX_CATEGORY = 1;
            byte[] setValue = new byte[register.getSize()];
            byte[] readData = new byte[register.getSize()];
            // An all-zero buffer requests category 0, so the first pass of the retry loop only
            // reads.
            register.write(setValue);
            for (byte category = 0; category < MAX_CATEGORY; ++category) {
                setValue[0] = category;
                boolean isRetry = false;
                // Byte 0 of the reply echoes the category. The request is rewritten and reread
                // until the echo matches, so stale data from an earlier category is never parsed.
                do {
                    if (isRetry) register.write(setValue);
                    else isRetry = true;
                    readData = register.read();
                } while (readData[0] != category);

                int index = 0;
                int length = 0;
                // The first two reply bytes are header (byte 0 is the category echo). The records
                // start at offset 2.
                byte[] rawData = new byte[readData.length - 2];
                System.arraycopy(readData, 2, rawData, 0, rawData.length);

                boolean reachEndPoint = false;
                // Each record is one tag byte, a two-byte length, then length bytes of value. Tag
                // 0x00 ends the stream, and any tag not listed aborts the whole read with an
                // exception.
                while (index + 1 < rawData.length) {
                    length = Converter.shortFromByteArray(new byte[]{rawData[index + 1], rawData[index + 2]}, true);
                    byte[] data = pickUpData(rawData, index + 3, length);
                    switch (rawData[index]) {
                        case 0x00:
                            reachEndPoint = true;
                            break;
                        case 0x01:
                            judgeFlg = data[0] > 0;
                            break;
                        case 0x02:
                            judgeCondition = data[0];
                            break;
                        case 0x03:
                            // Error values are stored scaled by 100000, e.g. a raw 250 becomes
                            // 0.0025.
                            targetError = Converter.intFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x04:
                            jndError = Converter.intFromByteArray(data, true) / 100000.0;
                            break;
                        default:
                            throw new ResourceException("Unknown tag was found at NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2.");
                    }

                    if (reachEndPoint) break;
                    // Skips the 3-byte record header plus the value. A record with length 4 at
                    // index 0 moves the next tag to index 7.
                    index += length + 3;
                }
            }
        } else if (RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE.equals(ident)) {
            // In the older layout each value is read only if its command bit is set. Otherwise the
            // default stays.
            judgeFlg = isSupportCommad(ident, 0) ? (getParameters(ident, 0, 1)[0] > 0) : false;

            judgeCondition = isSupportCommad(ident, 1) ? getParameters(ident, 1, 1)[0] : -1;

            if (isSupportCommad(ident, 2)) {
                byte[] targetErrorArray = getParameters(ident, 2, 4);
                targetError = Converter.intFromByteArray(targetErrorArray, true) / 100000.0;
            }

            if (isSupportCommad(ident, 3)) {
                byte[] jndErrorArray = getParameters(ident, 3, 4);
                jndError = Converter.intFromByteArray(jndErrorArray, true) / 100000.0;
            }
        }

        return new GrayscaleCheckTargetValue(judgeFlg, judgeCondition, targetError, jndError); 
    }

    /**
     * Returns null when no target-value register is present. Tag numbers here differ from those in
     * the target-value register, so the two switches cannot be merged.
     */
    private SelfCalibrationLastTarget getSelfCalibrationLastTarget() throws ResourceException {
        RegisterIdent ident = null;
        if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2)) {
            ident = RegisterIdent.NANAO_SELFCALIBRATION_LAST_TARGET_VER2;
        } else if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE)) {
            ident = RegisterIdent.NANAO_SELFCALIBRATION_LAST_TARGET;
        }

        if (ident == null) {
            return null;

        }

        byte accuracy = 0;
        double lmax = -1L;
        boolean lminFlag = false;
        double lmin = -1L;
        NanaoColorTemperature colorTemperature = null;
        double white_x = -1L;
        double white_y = -1L;
        DisplayFunc displayFunc = null;
        double exp = -1L;
        boolean lambFlag = false;
        double lamb = -1L;
        double[] targetLut = null;
        byte[] userFile = null;
        byte[] sensor = null;
        double ambient = -1L;
        byte[] sensorSerialNumber = null;

        if (RegisterIdent.NANAO_SELFCALIBRATION_LAST_TARGET_VER2.equals(ident)) {
            DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, ident);
            // This register has a single category.
            byte MAX_CATEGORY = 1;
            byte[] setValue = new byte[register.getSize()];
            byte[] readData = new byte[register.getSize()];
            register.write(setValue);
            for (byte category = 0; category < MAX_CATEGORY; ++category) {
                setValue[0] = category;
                boolean isRetry = false;
                do {
                    if (isRetry) register.write(setValue);
                    else isRetry = true;
                    readData = register.read();
                } while (readData[0] != category);

                int index = 0;
                int length = 0;
                byte[] rawData = new byte[readData.length - 2];
                System.arraycopy(readData, 2, rawData, 0, rawData.length);

                boolean reachEndPoint = false;
                while (index + 1 < rawData.length) {
                    length = Converter.shortFromByteArray(new byte[]{rawData[index + 1], rawData[index + 2]}, true);
                    byte[] data = pickUpData(rawData, index + 3, length);

                    switch (rawData[index]) {
                        case 0x00:
                            reachEndPoint = true;
                            break;
                        case 0x01:
                            accuracy = data[0];
                            break;
                        case 0x02:
                            // Luminance values are fixed-point scaled by 100000, e.g. a raw
                            // 12000000 is 120.0.
                            lmax = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x03:
                            lminFlag = data[0] > 0;
                            break;
                        case 0x04:
                            lmin = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x05:
                            colorTemperature = NanaoColorTemperature.getCorrespondingColorTemperature(data[0]);
                            break;
                        case 0x06:
                            // Eight bytes: x in the first four, y in the next four, each scaled by
                            // 100000. A raw x of 31270 gives 0.3127.
                            byte[] whiteArray = data;
                            byte[] whiteArray_x = new byte[4];
                            byte[] whiteArray_y = new byte[4];
                            System.arraycopy(whiteArray, 0, whiteArray_x, 0, 4);
                            System.arraycopy(whiteArray, 4, whiteArray_y, 0, 4);
                            white_x = Converter.intFromByteArray(whiteArray_x, true) / 100000.0;
                            white_y = Converter.intFromByteArray(whiteArray_y, true) / 100000.0;
                            break;
                        case 0x07:
                            displayFunc = DisplayFunc.getCorrespondingFuncName(data[0]);
                            break;
                        case 0x08:
                            // The exponent is kept in hundredths.
                            exp = availableOnlyLowBit(data)[0] / 100.0;
                            break;
                        case 0x09:
                            lambFlag = data[0] > 0;
                            break;
                        case 0x0A:
                            lamb = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x0B:
                            // Each LUT entry takes 4 bytes of the value.
                            targetLut = convertRawArrayToDoubleArray(data, 4, true, false);
                            break;
                        case 0x0C:
                            userFile = data;
                            break;
                        case 0x0D:
                            sensor = data;
                            break;
                        case 0x0E:
                            ambient = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x0F:
                            sensorSerialNumber = data;
                            break;
                        default:
                            throw new ResourceException("Unknown tag was found at SELFCALIBRATION_LAST_TARGET_VALUE_VER2.");
                    }

                    if (reachEndPoint) break;
                    index += length + 3;
                }
            }
        } else if (RegisterIdent.NANAO_SELFCALIBRATION_LAST_TARGET.equals(ident)) {
            // -1 marks an unsupported accuracy in this layout. The VER2 path leaves it at 0 when
            // the tag is absent.
            accuracy = isSupportCommad(ident, 0) ? getParameters(ident, 0, 1)[0] : -1;

            if (isSupportCommad(ident, 1)) {
                byte[] lmaxArray = getParameters(ident, 1, 4);
                lmax = Converter.longFromByteArray(lmaxArray, true) / 100000.0;
            }

            lminFlag = isSupportCommad(ident, 2) & (getParameters(ident, 2, 1)[0] > 0);

            if (isSupportCommad(ident, 3)) {
                byte[] lminArray = getParameters(ident, 3, 4);
                lmin = Converter.longFromByteArray(lminArray, true) / 100000.0;
            }

            if (isSupportCommad(ident, 4)) {
                // Only the first of the two bytes read selects the colour temperature.
                colorTemperature =
                        NanaoColorTemperature.getCorrespondingColorTemperature(getParameters(ident, 4, 2)[0]);
            }

            if (isSupportCommad(ident, 5)) {
                byte[] whiteArray = getParameters(ident, 5, 8);
                byte[] whiteArray_x = new byte[4];
                byte[] whiteArray_y = new byte[4];
                System.arraycopy(whiteArray, 0, whiteArray_x, 0, 4);
                System.arraycopy(whiteArray, 4, whiteArray_y, 0, 4);
                white_x = Converter.intFromByteArray(whiteArray_x, true) / 100000.0;
                white_y = Converter.intFromByteArray(whiteArray_y, true) / 100000.0;
            }

            if (isSupportCommad(ident, 6)) {
                displayFunc =
                        DisplayFunc.getCorrespondingFuncName(getParameters(ident, 6, 1)[0]);
            }

            if (isSupportCommad(ident, 7)) {
                exp = availableOnlyLowBit(getParameters(ident, 7, 1))[0] / 100.0;
            }

            lambFlag = isSupportCommad(ident, 8) & (getParameters(ident, 8, 1)[0] > 0);

            if (isSupportCommad(ident, 9)) {
                byte[] lambArray = getParameters(ident, 9, 4);
                lamb = Converter.longFromByteArray(lambArray, true) / 100000.0;
            }

            if (isSupportCommad(ident, 10)) {
                // The older layout returns the whole LUT in one 72-byte command.
                byte[] targetLutArray = getParameters(ident, 10, 72);
                targetLut = convertRawArrayToDoubleArray(targetLutArray, 4, true, false);
            }

            if (isSupportCommad(ident, 11)) {
                userFile = getParameters(ident, 11, 16);
            } else {
                userFile = null;
            }

            sensor = isSupportCommad(ident, 12) ? getParameters(ident, 12, 16) : null;

            if (isSupportCommad(ident, 13)) {
                byte[] ambientArray = getParameters(ident, 13, 4);
                ambient = Converter.longFromByteArray(ambientArray, true) / 100000.0;
            }

            sensorSerialNumber = isSupportCommad(ident, 14) ? getParameters(ident, 14, 16) : null;
        }

        return new SelfCalibrationLastTarget(
            accuracy, lmax, lminFlag, lmin, colorTemperature, white_x, white_y, displayFunc, exp, lambFlag, lamb,
            targetLut, userFile, ambient, sensor, sensorSerialNumber); 
    }

    /**
     * Tells whether the monitor supports the given command number of the register. The support
     * bitmap is read from the monitor once and cached as a string of '0'/'1' characters.
     */
    private boolean isSupportCommad(
        RegisterIdent registerIdent,
        int number) throws ClassCastException, ResourceException {
        byte[] command = selfQCSupportCommand.getSupportCommand(registerIdent);
        if ((selfQCSupportCommand.getSupportCommand(registerIdent) == null) ||
                (selfQCSupportCommand.getSupportCommand(registerIdent).length == 0)) {
            DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, registerIdent);
            // Byte 1 set to 0xff asks the register for its support bitmap instead of a value.
            byte[] setData = new byte[register.getSize()];
            setData[1] = (byte) 0xff;
            register.write(setData);

            byte[] getData = register.read();
            // 32 reply bytes, starting at offset 2, give 256 command flags.
            int supportCommandLength = 32;
            command = new byte[supportCommandLength * 8];
            Arrays.fill(command, (byte) '0');
            byte[] temp = new byte[1];
            for (int i = 0; i < supportCommandLength; i++) {
                System.arraycopy(getData, i + 2, temp, 0, temp.length);
                byte[] binary = new byte[8];
                Arrays.fill(binary, (byte) '0');
                // The byte is turned into an 8-character binary string, left-padded with '0'.
                byte[] binaryTemp = Integer.toBinaryString(
                        Converter.intFromByteArray(temp, true)).getBytes();
                System.arraycopy(binaryTemp, 0, binary, binary.length - binaryTemp.length, binaryTemp.length);
                // Bits are stored least significant first, so command n is bit n % 8 of bitmap
                // byte n / 8. A bitmap byte 0x05 marks commands 0 and 2 of its group as supported.
                for (int j = 0; j < binary.length; j++) {
                    command[i * 8 + j] = binary[8 - j - 1];
                } 

            }

            selfQCSupportCommand.setSupportCommand(registerIdent, command);
        }

        // Guards numbers beyond the 256 cached flags.
        if (selfQCSupportCommand.getSupportCommand(registerIdent).length >= number + 1) {
            return selfQCSupportCommand.getSupportCommand(registerIdent)[number] == '1';
        }

        return false;
    }

    /**
     * Returns null when no target-value register is present. The VER2 stream spans five
     * categories, and all of them feed the same locals, so a tag seen again in a later category
     * overwrites the earlier value.
     */
    private SelfCalibrationTargetValue getSelfCalibrationTargetValue()
        throws ResourceException {
        RegisterIdent ident = null;
        if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2)) {
            ident = RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2;
        } else if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE)) {
            ident = RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE;
        }

        if (ident == null) {
            return null;

        }

        byte accuracy = 0;
        double lmax = -1;
        boolean lminFlag = false;
        double lmin = -1;
        NanaoColorTemperature colorTemperature = null;
        double exp = -1;
        byte[] userFile = null;
        DisplayFunc displayFunc = null;
        boolean lambFlag = false;
        double white_x = -1;
        double white_y = -1;
        double[] targetLut = null;
        double lamb = -1;
        byte[] sensor = null;
        double ambient = -1;
        byte[] sensorSerialNumber = null;

        if (RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2.equals(ident)) {
            DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, ident);
            // The target-value stream is spread over categories 0 to 4. Each must be requested and
            // echoed in turn.
            byte MAX_CATEGORY = 5;
            byte[] setValue = new byte[register.getSize()];
            byte[] readData = new byte[register.getSize()];
            register.write(setValue);
            for (byte category = 0; category < MAX_CATEGORY; ++category) {
                setValue[0] = category;
                boolean isRetry = false;
                do {
                    if (isRetry) register.write(setValue);
                    else isRetry = true;
                    readData = register.read();
                } while (readData[0] != category);

                int index = 0;
                int length = 0;
                byte[] rawData = new byte[readData.length - 2];
                System.arraycopy(readData, 2, rawData, 0, rawData.length);

                boolean reachEndPoint = false;
                while (index + 1 < rawData.length) {
                    length = Converter.shortFromByteArray(new byte[]{rawData[index + 1], rawData[index + 2]}, true);
                    byte[] data = pickUpData(rawData, index + 3, length);

                    switch (rawData[index]) {
                        case 0x00:
                            reachEndPoint = true;
                            break;
                        case 0x01:
                            accuracy = data[0];
                            break;
                        case 0x02:
                            lmax = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x03:
                            lminFlag = data[0] > 0;
                            break;
                        case 0x04:
                            lmin = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x05:
                            colorTemperature = NanaoColorTemperature.getCorrespondingColorTemperature(data[0]);
                            break;
                        case 0x06:
                            exp = availableOnlyLowBit(data)[0] / 100.0;
                            break;
                        case 0x07:
                            userFile = data;
                            break;
                        case 0x08:
                            displayFunc = DisplayFunc.getCorrespondingFuncName(data[0]);
                            break;
                        case 0x09:
                            lambFlag = data[0] > 0;
                            break;
                        case 0x0A:
                            byte[] whiteArray = data;
                            byte[] whiteArray_x = new byte[4];
                            byte[] whiteArray_y = new byte[4];
                            System.arraycopy(whiteArray, 0, whiteArray_x, 0, 4);
                            System.arraycopy(whiteArray, 4, whiteArray_y, 0, 4);
                            white_x = Converter.intFromByteArray(whiteArray_x, true) / 100000.0;
                            white_y = Converter.intFromByteArray(whiteArray_y, true) / 100000.0;
                            break;
                        case 0x0B:
                            lamb = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x0C:
                            sensor = data;
                            break;
                        case 0x0D:
                            ambient = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x0E:
                            sensorSerialNumber = data;
                            break;
                        // Tags 0x0F to 0x12 each carry one quarter of the 256-entry LUT. Tag 0x11,
                        // for example, fills entries 128 to 191. The array is created on the first
                        // such tag and stays null if none arrives.
                        case 0x0F:
                        case 0x10:
                        case 0x11:
                        case 0x12:
                            if (targetLut == null) targetLut = new double[256];
                            // Only the first 64 converted values are copied into this quarter.
                            System.arraycopy(convertRawArrayToDoubleArray(data, 4, true, false),
                                    0, targetLut, 64 * (rawData[index] - 0x0F), 64);
                            break;
                        default:
                            throw new ResourceException("Unknown tag was found at SELFCALIBRATION_TARGET_VALUE_VER2.");
                    }

                    if (reachEndPoint) break;
                    index += length + 3;
                }
            }
        } else if (RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE.equals(ident)) {
            accuracy = isSupportCommad(ident, 0) ? getParameters(ident, 0, 1)[0] : -1;

            if (isSupportCommad(ident, 1)) {
                byte[] lmaxArray = getParameters(ident, 1, 4);
                lmax = Converter.longFromByteArray(lmaxArray, true) / 100000.0;
            }

            lminFlag = isSupportCommad(ident, 2) && (getParameters(ident, 2, 1)[0] > 0);

            if (isSupportCommad(ident, 3)) {
                byte[] lminArray = getParameters(ident, 3, 4);
                lmin = Converter.longFromByteArray(lminArray, true) / 100000.0;
            }

            if (isSupportCommad(ident, 4)) {
                colorTemperature =
                        NanaoColorTemperature.getCorrespondingColorTemperature(getParameters(ident, 4, 2)[0]);
            }

            // The exponent is in hundredths, and -1 when unsupported.
            exp = isSupportCommad(ident, 5) ? availableOnlyLowBit(getParameters(ident, 5, 1))[0] / 100.0 : -1;

            userFile = isSupportCommad(ident, 6) ? getParameters(ident, 6, 16) : null;

            displayFunc = isSupportCommad(ident, 7) ?
                DisplayFunc.getCorrespondingFuncName(getParameters(ident, 7, 1)[0]) : null;

            lambFlag = isSupportCommad(ident, 8) && (getParameters(ident, 8, 1)[0] > 0);

            if (isSupportCommad(ident, 9)) {
                byte[] whiteArray = getParameters(ident, 9, 8);
                byte[] whiteArray_x = new byte[4];
                byte[] whiteArray_y = new byte[4];
                System.arraycopy(whiteArray, 0, whiteArray_x, 0, 4);
                System.arraycopy(whiteArray, 4, whiteArray_y, 0, 4);
                white_x = Converter.intFromByteArray(whiteArray_x, true) / 100000.0;
                white_y = Converter.intFromByteArray(whiteArray_y, true) / 100000.0;
            }

            // Support for the LUT is judged by command 10 alone. Commands 10 to 13 each return 256
            // bytes (64 entries of 4 bytes), and the results are placed one after another. That is
            // also why the following values start at command 14.
            if (isSupportCommad(ident, 10)) {
                targetLut = new double[256];
                for (int addCount = 0; addCount < 4; addCount++) {
                    byte[] getData = getParameters(ident, 10 + addCount, 256);
                    System.arraycopy(convertRawArrayToDoubleArray(getData, 4, true, false),
                            0, targetLut, 64 * addCount, 64);
                }
            }

            if (isSupportCommad(ident, 14)) {
                byte[] lambArray = getParameters(ident, 14, 4);
                lamb = Converter.longFromByteArray(lambArray, true) / 100000.0;
            }

            sensor = isSupportCommad(ident, 15) ? getParameters(ident, 15, 16) : null;

            if (isSupportCommad(ident, 16)) {
                byte[] ambientArray = getParameters(ident, 16, 4);
                ambient = Converter.longFromByteArray(ambientArray, true) / 100000.0;
            }

            sensorSerialNumber = isSupportCommad(ident, 17) ? getParameters(ident, 17, 16) : null;
        }

        return new SelfCalibrationTargetValue(
            accuracy, lmax, lminFlag, lmin, colorTemperature, exp, userFile, displayFunc, lambFlag,
                white_x, white_y, targetLut, lamb, sensor, ambient, sensorSerialNumber);
    }

}
