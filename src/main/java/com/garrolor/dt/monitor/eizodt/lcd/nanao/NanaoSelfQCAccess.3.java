package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Reads the stored grayscale self-check results from a monitor. It uses the category-based VER2
 * register when present and falls back to the per-command register otherwise.
 */
public class NanaoSelfQCAccess implements SelfQCAccess {

    /**
     * Returns the grayscale check result for one history entry: 0 is the latest check, 1 the one
     * before. Returns null when neither result register exists, when the record is reported as not
     * implemented, or when the VER2 category walk runs past the available categories. Fields never
     * read keep their sentinel values: -1 for scalars, -999 for illuminance and temperatures, null
     * for arrays.
     */
    private GrayscaleCheckResult getGrayScaleCheckResult(int historyIndex)
            throws ResourceException {
        RegisterIdent ident = null;
        if (getMonitor()
                .hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT_VER2)) {
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT_VER2;
        } else if (getMonitor()
                .hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT)) {
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT;
        }

        if (!getMonitor().hasRegister(ident)) {
            return null;
        }

        int errorCode = 65535;
        GregorianCalendar calendar = null;
        int result = -1;
        double equationCondition = -1;
        int[] measuredGrayScale = null;

        double[] measured_x = null;
        double[] measured_y = null;
        double[] measured_Y = null;

        // One entry per gray level; the loop at the end fills all 18 from the measured x, y and Y
        // arrays.
        LuminanceValue[] luminanceValue = new LuminanceValue[18];

        double[] errorRate = null;
        double[] jndn = null;
        double[] aapmValue = null;
        double[] aapmErrorRate = null;
        double maxErrorRate = -1;
        double lmax = -1;
        double lmin = -1;
        double[] idealValue = null;
        double[] idealJNDn = null;
        double[] idealAAPM = null;

        boolean lambFlg = false;
        double lamb = -1;
        byte[] lambInstrument = null;
        byte[] lambInstrumentSerial = null;

        double startIlluminance = -999;
        double endIlluminance = -999;
        double startEnvironmentTemperature = -999;
        double endEnvironmentTemperature = -999;
        double startMainTemperature = -999;
        double endMainTemperature = -999;
        double startIfsTemperature = -999;
        double endIfsTemperature = -999;

        boolean isCancel = false;

        if (RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT_VER2.equals(ident)) {
            DefaultByteRegister register = getMonitor().getRegister(
                    DefaultByteRegister.class, ident);
            // Highest category read for the history entry. For historyIndex 0 it is 3, so
            // categories 0..3 are read. For historyIndex 1 it is 6; after category 0 the loop
            // jumps, so it reads 0, 4, 5, 6.
            final int MAX_CATEGORY = 3 * historyIndex + 3;
            int previousCategory = -1;

            // レジスタ読み出し
            byte[] setValue = new byte[register.getSize()]; // レジスタ読み出しに必要な空配列
            byte[] readData = new byte[register.getSize()];
            // The all-zero buffer has category byte 0, so this first write requests category 0.
            register.write(setValue);

            // レジスタから各カテゴリを要求 -> 正しいカテゴリIDが返ってくるまで繰り返す
            for (int category = 0; category <= MAX_CATEGORY; category++) {
                setValue[0] = (byte) category;
                boolean isRetry = false;
                // The loop has no limit and only ends once the register answers with the requested
                // category id. For a category that directly follows the last one read, the first
                // pass reads without writing. The request is written only if the returned id
                // differs. Any other category, including the jump target, is written before every
                // read.
                retry: while (true) {
                    if (isRetry == false && previousCategory == category - 1) {
                        isRetry = true;
                    } else {
                        register.write(setValue);
                    }
                    readData = register.read();
                    if (readData[0] == category) {
                        break retry; // CategoryIdが正しければループを抜ける
                    }
                }

                // カテゴリ中の項目が終端に達しているかチェック
                if (category + 1 > readData[1]) {
                    return null;
                }

                // readDataからcategoryIdとcategory内項目数を除く
                byte[] rawData = new byte[readData.length - 2];
                System.arraycopy(readData, 2, rawData, 0, rawData.length);

                int index = 0; // rawDataの添え字(項目の先頭位置)
                int length = 0; // 項目に含まれるバイト数
                boolean reachEndPoint = false; // getItemIdがカテゴリの終端を知らせた時にtrue
                // Each item is a one-byte id, a two-byte length and then length bytes of payload.
                // The walk stops at item id 0 or at the end of the buffer.
                while (index + 1 < rawData.length) {
                    // パケットの長さをlengthに取得
                    length = Converter.shortFromByteArray(
                            new byte[] { rawData[index + 1],
                                    rawData[index + 2] }, true);

                    byte[] data = pickUpData(rawData, index + 3, length);
                    switch (rawData[index]) { // first byteが命令コード
                    case 0x00: // getItemId == 0
                        reachEndPoint = true;
                        break;
                    case 0x01: // getItemId == 1
                        // Items 1, 2 and 3 (date, result, error code) belong to the latest check
                        // and items 4, 5 and 6 to the one before. All of them arrive in category
                        // 0, so each is kept only for the matching historyIndex.
                        if (historyIndex == 0) {
                            // 日時が記録されている場合のみ取得する
                            if (!Arrays.equals(data, new byte[6])) {
                                byte[] year = new byte[2];
                                System.arraycopy(data, 4, year, 0,
                                        year.length);
                                calendar = new GregorianCalendar(
                                        Converter.intFromByteArray(year,
                                                true), (data[3] & 0xFF) - 1,
                                        data[2] & 0xFF, data[0] & 0xFF,
                                        data[1] & 0xFF);
                            }
                        }
                        break;
                    case 0x04: // getItemId == 4
                        if (historyIndex == 1) {
                            // 日時が記録されている場合のみ取得する
                            if (!Arrays.equals(data, new byte[6])) {
                                byte[] year = new byte[2];
                                System.arraycopy(data, 4, year, 0,
                                        year.length);
                                calendar = new GregorianCalendar(
                                        Converter.intFromByteArray(year,
                                                true), (data[3] & 0xFF) - 1,
                                        data[2] & 0xFF, data[0] & 0xFF,
                                        data[1] & 0xFF);
                            }
                        }
                        break;
                    case 0x05: // getItemId == 5 直近2回
                        if (historyIndex == 1) {
                            result = data[0];
                        }
                        break;
                    case 0x02: // getItemId == 2 直近1回
                        if (historyIndex == 0) {
                            result = data[0];
                        }
                        break;
                    case 0x03: // getItemId == 3
                        // 直近1回のみ実行する処理
                        if (historyIndex == 0) {
                            errorCode = getNotImplementedCode(length);
                            errorCode = Converter.intFromByteArray(data,
                                    true);
                            // An error code equal to the not-implemented value for this length
                            // means the monitor has no such result, and the method returns null.
                            // The cancel value is still returned, but it is flagged through
                            // isCancel.
                            if (errorCode == getNotImplementedCode(length)) { // 未サポート
                                return null;
                            }
                            if (errorCode == getCancelCode(length)) { // 中断
                                isCancel = true;
                            }
                        }
                        break;
                    case 0x06: // getItemId == 6
                        // 直近2回のみ実行する処理
                        if (historyIndex == 1) {
                            errorCode = getNotImplementedCode(length);
                            errorCode = Converter.intFromByteArray(data,
                                    true);
                            if (errorCode == getNotImplementedCode(length)) { // 未サポート
                                return null;
                            }
                            if (errorCode == getCancelCode(length)) { // 中断
                                isCancel = true;
                            }
                        }
                        break;
                    // Ids 0x10-0x2A are the latest check and 0x2B-0x45 the one before, offset by
                    // 0x1B, so 0x10 and 0x2B both hold the grayscale. Both are taken whatever
                    // historyIndex is; which categories were read decides which set appears.
                    case 0x10: // getItemId == 16 直近1回
                    case 0x2b: // 直近2回(直近2回はカテゴリ番号が変わる)
                        measuredGrayScale = availableOnlyLowBit(data);
                        break;
                    case 0x11: // getItemId == 17 直近1回
                    case 0x2c: // 直近2回(直近2回はカテゴリ番号が変わる)
                        // Four bytes per value; each array holds one value per measured gray
                        // level.
                        measured_x = convertRawArrayToDoubleArray(data, 4,
                                true, false);
                        break;
                    case 0x12: // getItemId == 18 直近1回
                    case 0x2d: // 直近2回(直近2回はカテゴリ番号が変わる)
                        measured_y = convertRawArrayToDoubleArray(data, 4,
                                true, false);
                        break;
                    case 0x13: // getItemId == 19 直近1回
                    case 0x2e: // 直近2回(直近2回はカテゴリ番号が変わる)
                        measured_Y = convertRawArrayToDoubleArray(data, 4,
                                true, false);
                        break;
                    case 0x14: // getItemId == 20 直近1回
                    case 0x2f: // 直近2回(直近2回はカテゴリ番号が変わる)
                        errorRate = convertRawArrayToDoubleArray(data, 4,
                                true, true);
                        break;
                    case 0x15: // getItemId == 21 直近1回
                    case 0x30: // 直近2回(直近2回はカテゴリ番号が変わる)
                        idealValue = convertRawArrayToDoubleArray(data, 4,
                                true, false);
                        break;
                    case 0x16: // getItemId == 22 直近1回
                    case 0x31: // 直近2回(直近2回はカテゴリ番号が変わる)
                        jndn = convertRawArrayToDoubleArray(data, 4, true,
                                false);
                        break;
                    case 0x17: // getItemId == 23 直近1回
                    case 0x32: // 直近2回(直近2回はカテゴリ番号が変わる)
                        aapmValue = convertRawArrayToDoubleArray(data, 4,
                                true, false);
                        break;
                    case 0x18: // getItemId == 24 直近1回
                    case 0x33: // 直近2回(直近2回はカテゴリ番号が変わる)
                        aapmErrorRate = convertRawArrayToDoubleArray(data,
                                4, true, true);
                        break;
                    case 0x19: // getItemId == 25 直近1回
                    case 0x34: // 直近2回(直近2回はカテゴリ番号が変わる)
                        idealJNDn = convertRawArrayToDoubleArray(data, 4,
                                true, false);
                        break;
                    case 0x1A: // getItemId == 26 直近1回
                    case 0x35: // 直近2回(直近2回はカテゴリ番号が変わる)
                        idealAAPM = convertRawArrayToDoubleArray(data, 4,
                                true, false);
                        break;
                    case 0x1B: // getItemId == 27 直近1回
                    case 0x36: // 直近2回(直近2回はカテゴリ番号が変わる)
                        // Fixed point with five decimals: a raw 12345678 gives 123.45678.
                        equationCondition = (double) Converter
                                .longFromByteArray(data, true) / 100000.0;
                        break;
                    case 0x1C: // getItemId == 28 直近1回
                    case 0x37: // 直近2回(直近2回はカテゴリ番号が変わる)
                        maxErrorRate = (double) Converter.intFromByteArray(
                                data, true) / 100000.0;
                        break;
                    case 0x1D: // getItemId == 29 直近1回
                    case 0x38: // 直近2回(直近2回はカテゴリ番号が変わる)
                        lmax = (double) Converter
                                .longFromByteArray(data, true) / 100000.0;
                        break;
                    case 0x1E: // getItemId == 30 直近1回
                    case 0x39: // 直近2回(直近2回はカテゴリ番号が変わる)
                        lmin = (double) Converter
                                .longFromByteArray(data, true) / 100000.0;
                        break;
                    case 0x1F: // getItemId == 31 直近1回
                    case 0x3A: // 直近2回(直近2回はカテゴリ番号が変わる)
                        lambFlg = data[0] > 0;
                        break;
                    case 0x20: // getItemId == 32 直近1回
                    case 0x3B: // 直近2回(直近2回はカテゴリ番号が変わる)
                        lamb = Converter.longFromByteArray(data, true) / 100000.0;
                        break;
                    case 0x21: // getItemId == 33 直近1回
                    case 0x3C: // 直近2回(直近2回はカテゴリ番号が変わる)
                        lambInstrument = data;
                        break;
                    case 0x22: // getItemId == 34 直近1回
                    case 0x3D: // 直近2回(直近2回はカテゴリ番号が変わる)
                        lambInstrumentSerial = data;
                        break;
                    case 0x23: // getItemId == 35 直近1回
                    case 0x3E: // 直近2回(直近2回はカテゴリ番号が変わる)
                        startIlluminance = (double) converRawArrayToIlluminance(data);
                        break;
                    case 0x24: // getItemId == 36 直近1回
                    case 0x3F: // 直近2回(直近2回はカテゴリ番号が変わる)
                        endIlluminance = (double) converRawArrayToIlluminance(data);
                        break;
                    case 0x25: // getItemId == 37 直近1回
                    case 0x40: // 直近2回(直近2回はカテゴリ番号が変わる)
                        // Temperatures are fixed point with two decimals: a raw 2350 gives 23.5.
                        startEnvironmentTemperature = (double) Converter
                                .longFromByteArray(data, true) / 100.0;
                        break;
                    case 0x26: // getItemId == 38 直近1回
                    case 0x41: // 直近2回(直近2回はカテゴリ番号が変わる)
                        endEnvironmentTemperature = (double) Converter
                                .longFromByteArray(data, true) / 100.0;
                        break;
                    case 0x27: // getItemId == 39 直近1回
                    case 0x42: // 直近2回(直近2回はカテゴリ番号が変わる)
                        startMainTemperature = (double) Converter
                                .longFromByteArray(data, true) / 100.0;
                        break;
                    case 0x28: // getItemId == 40 直近1回
                    case 0x43: // 直近2回(直近2回はカテゴリ番号が変わる)
                        endMainTemperature = (double) Converter
                                .longFromByteArray(data, true) / 100.0;
                        break;
                    case 0x29: // getItemId == 41 直近1回
                    case 0x44: // 直近2回(直近2回はカテゴリ番号が変わる)
                        startIfsTemperature = (double) Converter
                                .longFromByteArray(data, true) / 100.0;
                        break;
                    case 0x2A: // getItemId == 42 直近1回
                    case 0x45: // 直近2回(直近2回はカテゴリ番号が変わる)
                        endIfsTemperature = (double) Converter
                                .longFromByteArray(data, true) / 100.0;
                        break;
                    default: // それ以外のgetItemIdは解析の必要無し
                        break;
                    }
                    if (reachEndPoint) {
                        break;
                    }
                    // パケット長分ずらして次の項目へ
                    index += length + 3;
                }
                previousCategory = category;
                // 直近1回以外の履歴の場合、カテゴリ0の後は該当履歴のカテゴリにジャンプ
                if (historyIndex > 0 && category == 0) {
                    // ループで加算されるため、該当履歴のカテゴリの一つ前を設定
                    category = 3 * historyIndex;
                }

            } // category for文終了
        } else if (RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT.equals(ident)) {
            byte[] errorCodeArray;
            byte[] dateArray;
            byte[] resultArray;
            byte[] equationConditionArray;
            byte[] GSMArray;
            byte[] measured_xArray;
            byte[] measured_yArray;
            byte[] measured_YArray;
            byte[] errorRateArray;
            byte[] jndnArray;
            byte[] aapmValueArray;
            byte[] aapmErrorRateArray;
            byte[] maxErrorRateArray;
            byte[] lmaxArray;
            byte[] lminArray;
            byte[] idealValueArray;
            byte[] idealJNDnArray;
            byte[] idealAAPMArray;
            byte[] lambArray;
            byte[] cccCheck1Array;
            byte[] cccCheck2Array;
            if (isSupportCommad(ident, 2)) {
                errorCodeArray = getParameters(ident, 2, 2);
                errorCode = Converter.intFromByteArray(errorCodeArray, true);
                // A cancelled check is still read in full; only isCancel marks it.
                if (errorCode == getCancelCode(2)) {
                    isCancel = true;
                }

            }

            // 65535 is the starting value and is kept when command 2 is unsupported. So an
            // unsupported or unrecorded error code ends the read with null before anything else is
            // requested.
            if (errorCode == 65535) {
                return null;
            }

            if (isSupportCommad(ident, 0)) {
                dateArray = getParameters(ident, 0, 6);
                // An all-zero date means no check has been recorded; the result keeps a null
                // calendar.
                if (Arrays.equals(dateArray, new byte[6])) {
                    calendar = null;
                } else {
                    byte[] year = new byte[2];
                    System.arraycopy(dateArray, 4, year, 0, year.length);
                    calendar = new GregorianCalendar(Converter
                            .intFromByteArray(year, true),
                            (dateArray[3] & 0xFF) - 1, dateArray[2] & 0xFF,
                            dateArray[0] & 0xFF, dateArray[1] & 0xFF);
                }
            }

            if (isSupportCommad(ident, 1)) {
                resultArray = getParameters(ident, 1, 1);
                result = resultArray[0];
            } else {
                result = -1;
            }

            if (isSupportCommad(ident, 3)) {
                equationConditionArray = getParameters(ident, 3, 4);
                // Same five-decimal fixed point as the VER2 branch: a raw 150000 gives 1.5.
                equationCondition = (double) Converter.longFromByteArray(
                        equationConditionArray, true) / 100000;
            }

            if (isSupportCommad(ident, 4)) {
                // 18 bytes give one value per gray level. The 72-byte x, y, Y, error-rate and
                // ideal-value reads below are 18 four-byte values, and the 68-byte JND and AAPM
                // reads are 17.
                GSMArray = getParameters(ident, 4, 18);
                measuredGrayScale = availableOnlyLowBit(GSMArray);
            } else {
                measuredGrayScale = null;
            }

            if (isSupportCommad(ident, 5)) {
                measured_xArray = getParameters(ident, 5, 72);
                measured_x = convertRawArrayToDoubleArray(measured_xArray, 4,
                        true, false);
            }

            if (isSupportCommad(ident, 6)) {
                measured_yArray = getParameters(ident, 6, 72);
                measured_y = convertRawArrayToDoubleArray(measured_yArray, 4,
                        true, false);
            }

            if (isSupportCommad(ident, 7)) {
                measured_YArray = getParameters(ident, 7, 72);
                measured_Y = convertRawArrayToDoubleArray(measured_YArray, 4,
                        true, false);
            }

            if (isSupportCommad(ident, 8)) {
                errorRateArray = getParameters(ident, 8, 72);
                errorRate = convertRawArrayToDoubleArray(errorRateArray, 4,
                        true, true);
            }

            if (isSupportCommad(ident, 9)) {
                jndnArray = getParameters(ident, 9, 68);
                jndn = convertRawArrayToDoubleArray(jndnArray, 4, true, false);
            }

            if (isSupportCommad(ident, 10)) {
                aapmValueArray = getParameters(ident, 10, 68);
                aapmValue = convertRawArrayToDoubleArray(aapmValueArray, 4,
                        true, false);
            }

            if (isSupportCommad(ident, 11)) {
                aapmErrorRateArray = getParameters(ident, 11, 68);
                aapmErrorRate = convertRawArrayToDoubleArray(aapmErrorRateArray,
                        4, true, true);
            }

            if (isSupportCommad(ident, 12)) {
                maxErrorRateArray = getParameters(ident, 12, 4);
                maxErrorRate = (double) Converter.intFromByteArray(
                        maxErrorRateArray, true) / 100000;
            }

            if (isSupportCommad(ident, 13)) {
                lmaxArray = getParameters(ident, 13, 4);
                lmax = (double) Converter.longFromByteArray(lmaxArray, true)
                        / 100000;
            }

            if (isSupportCommad(ident, 14)) {
                lminArray = getParameters(ident, 14, 4);
                lmin = (double) Converter.longFromByteArray(lminArray, true)
                        / 100000;
            }

            if (isSupportCommad(ident, 15)) {
                idealValueArray = getParameters(ident, 15, 72);
                idealValue = convertRawArrayToDoubleArray(idealValueArray, 4,
                        true, false);
            }

            if (isSupportCommad(ident, 16)) {
                idealJNDnArray = getParameters(ident, 16, 68);
                idealJNDn = convertRawArrayToDoubleArray(idealJNDnArray, 4,
                        true, false);
            }

            if (isSupportCommad(ident, 17)) {
                idealAAPMArray = getParameters(ident, 17, 68);
                idealAAPM = convertRawArrayToDoubleArray(idealAAPMArray, 4,
                        true, false);
            }
            lambFlg = isSupportCommad(ident, 18) & getParameters(ident, 18, 1)[0] > 0;

            if (isSupportCommad(ident, 19)) {
                lambArray = getParameters(ident, 19, 4);
                lamb = (double) Converter.longFromByteArray(lambArray, true)
                        / 100000;
            }

            if (isSupportCommad(ident, 20)) {
                cccCheck1Array = getParameters(ident, 20, 16);
                lambInstrument = cccCheck1Array;
            }
            if (isSupportCommad(ident, 21)) {
                cccCheck2Array = getParameters(ident, 21, 16);
                lambInstrumentSerial = cccCheck2Array;
            }
        }

        // Reads index 0..17 of measured_Y, measured_x and measured_y, so each must hold at least
        // 18 values by this point.
        for (int i = 0; i < luminanceValue.length; i++) {
            luminanceValue[i] = new LuminanceValue(measured_Y[i],
                    measured_x[i], measured_y[i]);
        }

        return new GrayscaleCheckResult(calendar, result, errorCode,
                equationCondition, measuredGrayScale, luminanceValue, errorRate, jndn, aapmValue,
                aapmErrorRate, maxErrorRate, lmax, lmin, idealValue, idealJNDn,
                idealAAPM, lambFlg, lamb, lambInstrument, lambInstrumentSerial,
                startIlluminance, endIlluminance, startEnvironmentTemperature,
                endEnvironmentTemperature, startMainTemperature,
                endMainTemperature, startIfsTemperature, endIfsTemperature,
                isCancel);
    }

    /**
     * Lists the dates of the recorded grayscale checks, latest first, taking at most the two
     * entries stored in category 0. Returns null when neither result register exists and an empty
     * list when nothing is recorded.
     */
    private List<GregorianCalendar> getGrayScaleCheckResultDate()
            throws ResourceException {
        RegisterIdent ident = null;
        if (getMonitor()
                .hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT_VER2)) {
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT_VER2;
        } else if (getMonitor()
                .hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT)) {
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT;
        }

        if (!getMonitor().hasRegister(ident)) {
            return null;
        }

        List<GregorianCalendar> calendarList = new ArrayList<GregorianCalendar>();

        if (RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT_VER2.equals(ident)) {
            DefaultByteRegister register = getMonitor().getRegister(
                    DefaultByteRegister.class, ident);
            int category = 0;

            // レジスタ読み出し
            byte[] setValue = new byte[register.getSize()]; // レジスタ読み出しに必要な空配列
            byte[] readData = new byte[register.getSize()];
            register.write(setValue);

            // レジスタからCategory0を要求 -> 正常に値が帰ってくるまで繰り返す
            boolean isRetry = false;
            // Category 0 was requested by the write above, so the first pass only reads. Later
            // passes write the request again until the register answers with category id 0.
            retry: while (true) {
                if (isRetry) {
                    register.write(setValue);
                } else {
                    isRetry = true;
                }
                readData = register.read();
                if (readData[0] == category) {
                    break retry; // CategoryIdが正しければループを抜ける
                }
            }

            // readDataからcategoryIdとcategory内項目数を除く
            byte[] rawData = new byte[readData.length - 2];
            System.arraycopy(readData, 2, rawData, 0, rawData.length);

            int index = 0; // rawDataの添え字(項目の先頭位置)
            int length = 0; // 項目に含まれるバイト数
            boolean reachEndPoint = false; // getItemIdがカテゴリの終端を知らせた時にtrue
            GregorianCalendar calendar = null;
            while (index + 1 < rawData.length) {
                // パケットの長さをlengthに取得
                length = Converter.shortFromByteArray(new byte[] {
                        rawData[index + 1], rawData[index + 2] }, true);

                byte[] data = pickUpData(rawData, index + 3, length);
                switch (rawData[index]) { // first byteが命令コード
                case 0x00: // getItemId == 0
                    reachEndPoint = true;
                    break;
                case 0x01: // getItemId == 1
                    // 日時が記録されている場合のみ取得する
                    if (!Arrays.equals(data, new byte[6])) {
                        byte[] year = new byte[2];
                        System.arraycopy(data, 4, year, 0, year.length);
                        calendar = new GregorianCalendar(
                                Converter.intFromByteArray(year, true),
                                (data[3] & 0xFF) - 1, data[2] & 0xFF,
                                data[0] & 0xFF, data[1] & 0xFF);
                    }
                    break;
                case 0x03: // getItemId == 3
                    // A date is added only once its error code item follows and the code is not
                    // the not-implemented value. Resetting calendar afterwards keeps one entry's
                    // date from carrying over to the next.
                    int errorCode = Converter.intFromByteArray(data, true);
                    if ((errorCode != getNotImplementedCode(length)) && // 未実装ではない
                            (calendar != null)) { // 記録があるパケットの場合
                        // A copy is stored so the list entry is separate from the working
                        // calendar.
                        calendarList.add((GregorianCalendar) calendar
                                .clone());
                    }
                    calendar = null;
                    break;
                case 0x04: // getItemId == 4
                    // Byte 1 of the response below 5 means the monitor keeps no second history
                    // entry, so its date is ignored. With no date set, item 6 then adds nothing.
                    if (readData[1] < 5) {
                        // カテゴリ数が5未満の場合は取得しない
                        break;
                    }
                    // 日時が記録されている場合のみ取得する
                    if (!Arrays.equals(data, new byte[6])) {
                        byte[] year = new byte[2];
                        System.arraycopy(data, 4, year, 0, year.length);
                        calendar = new GregorianCalendar(
                                Converter.intFromByteArray(year, true),
                                (data[3] & 0xFF) - 1, data[2] & 0xFF,
                                data[0] & 0xFF, data[1] & 0xFF);
                    }
                    break;
                case 0x06: // getItemId == 6
                    errorCode = Converter.intFromByteArray(data, true);
                    if ((errorCode != getNotImplementedCode(length)) && // 未実装ではない
                            (calendar != null)) { // 記録があるパケットの場合
                        calendarList.add((GregorianCalendar) calendar
                                .clone());
                    }
                    calendar = null;
                    break;
                default: // それ以外のgetItemIdについては解析しない
                    break;
                }
                if (reachEndPoint) {
                    break;
                }
                // パケット長分ずらして次の項目へ
                index += length + 3;
            }
            return calendarList;
        } else if (RegisterIdent.NANAO_GRAYSCALE_CHECK_RESULT.equals(ident)) {
            int errorCode = 0xFFFF;
            byte[] errorCodeArray;

            byte[] dateArray;

            if (isSupportCommad(ident, 2)) {
                errorCodeArray = getParameters(ident, 2, 2);
                errorCode = Converter.intFromByteArray(errorCodeArray, true);
            }
            // No error code, or the 65535 value, means no check is recorded, so the list stays
            // empty.
            if (errorCode == 65535){
                return calendarList;
            }

            if (isSupportCommad(ident, 0)) {
                dateArray = getParameters(ident, 0, 6);
                // The per-command register keeps one check only, so this list has at most one
                // date.
                if (!Arrays.equals(dateArray, new byte[6])) {
                    byte[] year = new byte[2];
                    System.arraycopy(dateArray, 4, year, 0,
                            year.length);
                    calendarList .add(new GregorianCalendar(
                            Converter.intFromByteArray(year, true),
                            (dateArray[3] & 0xFF) - 1, dateArray[2] & 0xFF,
                            dateArray[0] & 0xFF, dateArray[1] & 0xFF));
                }
            }
            return calendarList;
        } else {
            return calendarList;
        }

    }

}
