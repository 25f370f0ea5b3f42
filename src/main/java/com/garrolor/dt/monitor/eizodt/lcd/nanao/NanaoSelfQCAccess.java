package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.NumberRegister;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Register-level SelfQC access for a NanaoLcd. Methods that take a mode select it on the monitor
 * first, and return null or false when that selection fails.
 */
public class NanaoSelfQCAccess implements SelfQCAccess {
    private final NanaoLcd monitor;
    
    private SelfQCSupportCommand selfQCSupportCommand = new SelfQCSupportCommand();
    
    final RegisterIdent MUTEX_REGISTERIDENT = RegisterIdent.NANAO_CALIBRATION_MUTEX;

    public static final double INVALID_VALUE = -999.0;

    public NanaoSelfQCAccess(NanaoLcd monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean executeGrayscaleCheck(final ExecuteState executeState) throws ResourceException {
        // A null state or a monitor without this register returns false and writes nothing.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_EXECUTE_GRAYSCALE_CHECK) && (executeState != null)) {
            getMonitor().getNumberRegister(RegisterIdent.NANAO_EXECUTE_GRAYSCALE_CHECK).write(toLongValue(executeState));
            // STATE_START returns as soon as the write is done. Any other state waits until the
            // calibration mutex reads 0.
            if(!executeState.equals(ExecuteState.STATE_START)) {
                final int MAX_WAIT_COUNT = 20;
                int waitCount = 0;
                // Polls 21 times with 500 ms sleeps, about 10.5 s in all. If the mutex register is
                // missing, getCalibrationMutex returns -1, so the full wait runs and ends in
                // false.
                do {
                    final byte mutex = getCalibrationMutex();
                    if(mutex == ((byte)0)) {
                        return true;
                    }
                    ThreadHelper.uninterruptableSleep(500);
                } while(++waitCount <= MAX_WAIT_COUNT);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean executeLEA(final ExecuteState executeState) throws ResourceException {
        if (getMonitor().hasRegister(RegisterIdent.NANAO_EXECUTE_LEA) && (executeState != null)) {
            // Only cancelling is allowed here. STATE_FORCE_QUIT is written as the STATE_CANCEL
            // value.
            if (executeState == ExecuteState.STATE_CANCEL || executeState == ExecuteState.STATE_FORCE_QUIT) {
                getMonitor().getNumberRegister(RegisterIdent.NANAO_EXECUTE_LEA).write(toLongValue(ExecuteState.STATE_CANCEL));
            } else {
                System.err.println("executeLEA is avalilable only with STATE_CANCEL!");
                return false;
            }
            // Same wait as executeGrayscaleCheck: up to 21 reads 500 ms apart, true only once the
            // mutex reads 0.
            final int MAX_WAIT_COUNT = 20;
            int waitCount = 0;
            do {
                final byte mutex = getCalibrationMutex();
                if(mutex == ((byte)0)) {
                    return true;
                }
                ThreadHelper.uninterruptableSleep(500);
            } while(++waitCount <= MAX_WAIT_COUNT);
            return false;
        }
        return false;
    }

    @Override
    public boolean executeSelfCalibration(final ExecuteState executeState) throws ResourceException {
        if (getMonitor().hasRegister(RegisterIdent.NANAO_EXECUTE_SELFCALIBRATION) && (executeState != null)) {
            getMonitor().getNumberRegister(RegisterIdent.NANAO_EXECUTE_SELFCALIBRATION).write(toLongValue(executeState));
            // STATE_START returns at once. Other states wait for the mutex to read 0, up to 21
            // polls 500 ms apart.
            if(!executeState.equals(ExecuteState.STATE_START)) {
                final int MAX_WAIT_COUNT = 20;
                int waitCount = 0;
                do {
                    final byte mutex = getCalibrationMutex();
                    if(mutex == ((byte)0)) {
                        return true;
                    }
                    ThreadHelper.uninterruptableSleep(500);
                } while(++waitCount <= MAX_WAIT_COUNT);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public byte getCalibrationMutex() throws ResourceException {
        // -1 is returned when the register is missing, so callers waiting for 0 never see it.
        byte mutex = -1;
        if (getMonitor().hasRegister(MUTEX_REGISTERIDENT)) {
            final DefaultByteRegister mutexRegister = getMonitor().getRegister(DefaultByteRegister.class,
                    MUTEX_REGISTERIDENT);
            final byte[] mutexArray = mutexRegister.read();
            // Only the first byte is the mutex value. setCalibrationMutex writes a second byte
            // after it.
            mutex = mutexArray[0];
        } else {
            System.err.println("This monitor doesn't support NANAO_CALIBRATION_MUTEX");
        }
        return mutex;
    }

    @Override
    public GrayscaleCheckLastTarget getGrayScaleCheckLastTarget(final Long mode) throws ResourceException {
        // null means the mode could not be selected.
        GrayscaleCheckLastTarget grayscaleLastTarget = null;
        final boolean success = setSelectedMode(mode);
        if(success) {
            grayscaleLastTarget = getGrayScaleCheckLastTarget();
        }
        return grayscaleLastTarget;
    }

    @Override
    public GrayscaleCheckResult getGrayScaleCheckResult(final Long mode, final int historyIndex) throws ResourceException {
        GrayscaleCheckResult grayscaleResult = null;
        final boolean success = setSelectedMode(mode);
        if(success) {
            grayscaleResult = getGrayScaleCheckResult(historyIndex);
        }
        return grayscaleResult;
    }

    @Override
    public List<GregorianCalendar> getGrayScaleCheckResultDate(final Long mode) throws ResourceException {
        List<GregorianCalendar> calendar = null;
        final boolean success = setSelectedMode(mode);
        if(success) {
            calendar = getGrayScaleCheckResultDate();
        }
        return calendar;
    }

    @Override
    public SelfQCSchedule getGrayscaleCheckSchedule() throws ResourceException {
        return getSelfQCSchedule(RegisterIdent.NANAO_GRAYSCALE_CHECK_SCHEDULE);
    }

    @Override
    public GrayscaleCheckTargetValue getGrayscaleCheckTargetValue(final Long mode) throws ResourceException {
        GrayscaleCheckTargetValue grayscaleTargetValue = null;
        final boolean success = setSelectedMode(mode);
        if (success) {
            grayscaleTargetValue = getGrayscaleCheckTargetValue();
        }
        return grayscaleTargetValue;
    }

    @Override
    public LeaDataOfSelfQCMonitor getLeaDataOfSelfQCMonitor(final LeaDataOfSelfQCMonitor.LeaTiming leaTiming)
            throws ResourceException {
        if (getMonitor().checkConnection()) {
            final RegisterIdent leaIdent = RegisterIdent.NANAO_LEA_DATA_OF_SELFQC_MONITOR;
            final RegisterIdent blIdent = RegisterIdent.NANAO_REPLACE_BACKLIGHT;
            if (getMonitor().hasRegister(leaIdent) && getMonitor().hasRegister(blIdent)) {
                if (leaTiming != null) {
                    final DefaultByteRegister leaRegister = getMonitor().getRegister(DefaultByteRegister.class, leaIdent);
                    // Buffer sized to the whole register. Only byte 0 carries the timing; the rest
                    // stays zero.
                    final byte[] setData = new byte[leaRegister.getSize()];
                    setData[0] = (byte) leaTiming.getValue();
                    leaRegister.write(setData);

                    // Short pause between writing the timing and reading the data back.
                    ThreadHelper.uninterruptableSleep(100);

                    final byte[] leaRawData = leaRegister.read();
                    // Invalid LEA data gives null, and the backlight register is then not read at
                    // all.
                    if (!LeaDataOfSelfQCMonitor.isValidRawDate(leaRawData)) {
                        return null;
                    }

                    final byte[] blRawData = getMonitor().getRegister(DefaultByteRegister.class, blIdent).read();

                    return new LeaDataOfSelfQCMonitor(leaTiming, leaRawData, blRawData);
                } else {
                    System.err.println("The specified LEA timing is null!");
                }
            } else {
                System.err.println("This monitor doesn't support LEA data of SelfQC.");
            }
        } else {
            System.err.println("Failed connection of monitor.");
        }
        return null;
    }

    @Override
    public SelfCalibrationLastTarget getSelfCalibrationLastTarget(final Long mode) throws ResourceException {
        SelfCalibrationLastTarget selfCalibrationLastTarget = null;
        final boolean success = setSelectedMode(mode);
        if (success) {
            selfCalibrationLastTarget = getSelfCalibrationLastTarget();
        }
        return selfCalibrationLastTarget;
    }

    @Override
    public SelfCalibrationTargetValue getSelfCalibrationTargetValue(final Long mode) throws ResourceException {
        SelfCalibrationTargetValue selfCalibrationTargetValue = null;
        final boolean success = setSelectedMode(mode);
        if (success) {
            selfCalibrationTargetValue = getSelfCalibrationTargetValue();
        }
        return selfCalibrationTargetValue;
    }

    @Override
    public SelfCalibrationResult getSelfCalibrationResult(final Long mode) throws ResourceException {
        SelfCalibrationResult selfCalibrationResult = null;
        final boolean success = setSelectedMode(mode);
        if (success) {
            selfCalibrationResult = getSelfCalibrationResult();
        }
        return selfCalibrationResult;
    }

    @Override
    public GregorianCalendar getSelfCalibrationResultDate(final Long mode) throws ResourceException {
        GregorianCalendar calendar = null;
        final boolean success = setSelectedMode(mode);
        if (success) {
            calendar = getSelfCalibrationResultDate();
        }
        return calendar;
    }

    @Override
    public SelfQCSchedule getSelfCalibrationSchedule() throws ResourceException {
        return getSelfQCSchedule(RegisterIdent.NANAO_SELFCALIBRATION_SCHEDULE);
    }

    @Override
    public byte[] getSelfQCModePairingTable() throws ResourceException {
        if (getMonitor().hasRegister(RegisterIdent.NANAO_FLAT_TAEGET_PAIRING_TABLE)) {
            final DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_FLAT_TAEGET_PAIRING_TABLE);
            return register.read();
        }
        // null when the monitor has no pairing table register.
        return null;
    }

    @Override
    public boolean setLambData(final Long mode, final double lamb, final byte[] sensor, final double ambient,
            final byte[] sensorSerialNumber) throws ResourceException {
        // Stays true when a sub-command is unsupported and skipped. Only a rejected value or a
        // missing register makes it false.
        boolean result = true;
        final boolean success = setSelectedMode(mode);
        if(success) {
            final RegisterIdent ident = RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE;
            // Two register layouts. If the legacy target register is missing, the VER2 register is
            // used instead.
            if(!getMonitor().hasRegister(ident)) {
                if(getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2)) {
                    final DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2);

                    // Read-modify-write: the current target value is read so its other fields are
                    // written back unchanged. Only these four fields are replaced.
                    final SelfCalibrationTargetValue selfCalibrationTargetValue = getSelfCalibrationTargetValue();
                    selfCalibrationTargetValue.setLamb(lamb);
                    selfCalibrationTargetValue.setSensor(sensor);
                    selfCalibrationTargetValue.setAmbient(ambient);
                    selfCalibrationTargetValue.setSensorSerialNumber(sensorSerialNumber);
                    // The value is split into chunks of the register size, and each chunk is
                    // written in turn.
                    for (byte[] setData : selfCalibrationTargetValue.convertToSetDataForVer2(register.getSize())) {
                        register.write(setData);
                    }
                } else {
                    result = false;
                }
            } else {
                // Legacy layout: each field has its own sub-command (14 to 17), written only if
                // the monitor supports it. A rejected field does not stop the later ones.
                if(isSupportCommad(ident, 14)) {
                    if(lamb >= 0.) {
                        // Scaled by 100000 and rounded, so a lamb of 0.0125 is sent as 1250.
                        final byte[] lambArray = Converter.intToByteArray((int) Math.round(lamb * 100000.), true);
                        setParameters(ident, 14, lambArray);
                    } else {
                        System.err.println("The specified Lamb is invalid value.");
                        result = false;
                    }
                }
                if(isSupportCommad(ident, 15)) {
                    // null or more than 16 bytes is rejected.
                    if(sensor != null && sensor.length <= 16) {
                        setParameters(ident, 15, sensor);
                    } else {
                        System.err.println("The specified sensor array length is over range.");
                        result = false;
                    }
                }
                if(isSupportCommad(ident, 16)) {
                    if(ambient >= 0.) {
                        // Same scaling as lamb: 0.5 is sent as 50000.
                        final byte[] ambientArray = Converter.intToByteArray((int)Math.round(ambient * 100000.), true);
                        setParameters(ident, 16, ambientArray);
                    } else {
                        System.err.println("The specified ambient is invalid value.");
                        result = false;
                    }
                }
                if(isSupportCommad(ident, 17)) {
                    if(sensorSerialNumber != null && sensorSerialNumber.length <= 16) {
                        setParameters(ident, 17, sensorSerialNumber);
                    } else {
                        System.err.println("The specified sensorSerialNumber array length is over range.");
                        result = false;
                    }
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean setCalibrationMutex(final byte mutex, final byte time) throws ResourceException {
        if(getMonitor().hasRegister(MUTEX_REGISTERIDENT)) {
            final DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, MUTEX_REGISTERIDENT);
            // Only 0, 2, 3, 4 and 5 are accepted; 1 and all other values are rejected without a
            // write.
            switch(mutex) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                // The time byte follows the mutex value in the same write.
                register.write(new byte[] {mutex, time});
                final byte[] resultArray = register.read();
                // Success means the monitor echoes the requested mutex value in byte 0.
                return resultArray[0] == mutex;
            default:
                System.err.println("The specified mutex : " + mutex + " is not valid Mutex!");
                break;
            }
        } else {
            System.err.println("This monitor doesn't support NANAO_CALIBRATION_MUTEX");
        }
        return false;
    }

    @Override
    public boolean setGrayscaleCheckSchedule(final SelfQCSchedule schedule) throws ResourceException {
        return setSelfQCSchedule(RegisterIdent.NANAO_GRAYSCALE_CHECK_SCHEDULE, schedule);
    }

    @Override
    public boolean setGrayscaleCheckTargetValue(final Long mode, final GrayscaleCheckTargetValue grayscaleTargetValue)
            throws ResourceException {
        final boolean success = setSelectedMode(mode);
        if (success) {
            final boolean result = setGrayscaleCheckTargetValue(grayscaleTargetValue);
            if (result) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setRecalibrationAfterGrayscaleFlag(final Long recalibrationAfterGrayscale) throws ResourceException {
        if(getMonitor().hasRegister(RegisterIdent.NANAO_RETRY_SELFCAL_AFTER_GRAYSCALE) && recalibrationAfterGrayscale != null) {
            final NumberRegister numberRegister = getMonitor().getNumberRegister(RegisterIdent.NANAO_RETRY_SELFCAL_AFTER_GRAYSCALE);
            if(numberRegister != null) {
                numberRegister.write(recalibrationAfterGrayscale);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setSelfCalibrationSchedule(final SelfQCSchedule schedule) throws ResourceException {
        return setSelfQCSchedule(RegisterIdent.NANAO_SELFCALIBRATION_SCHEDULE, schedule);
    }

    @Override
    public boolean setSelfCalibrationTargetValue(final Long mode, final SelfCalibrationTargetValue selfCalibrationTargetValue)
            throws ResourceException {
        final boolean success = setSelectedMode(mode);
        if (success) {
            final boolean result = setSelfCalibrationTargetValue(selfCalibrationTargetValue);
            if (result) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setCurrentTime() throws ResourceException {
        if (getMonitor().hasRegister(RegisterIdent.NANAO_CURRENT_TIME)) {
            // Layout: hour, minute, day, month, then the year in bytes 4 to 5.
            final byte[] value = new byte[6];
            final GregorianCalendar gregorianCalendar = new GregorianCalendar();

            value[0] = (byte) gregorianCalendar.get(Calendar.HOUR_OF_DAY);
            value[1] = (byte) gregorianCalendar.get(Calendar.MINUTE);
            value[2] = (byte) gregorianCalendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH runs from 0 to 11, so January is sent as 1.
            value[3] = (byte) (gregorianCalendar.get(Calendar.MONTH) + 1);
            final short year = (short) gregorianCalendar.get(Calendar.YEAR);
            System.arraycopy(Converter.shortToByteArray(year, true), 0, value, 4, 2);
            getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_CURRENT_TIME).write(value);
            return true;
        }
        return false;
    }

    @Override
    public boolean setCurrentTime(final GregorianCalendar currentTime) throws ResourceException {
        // Same layout as setCurrentTime(). A null calendar returns false without writing.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_CURRENT_TIME) && currentTime != null) {
            final byte[] value = new byte[6];

            value[0] = (byte) currentTime.get(Calendar.HOUR_OF_DAY);
            value[1] = (byte) currentTime.get(Calendar.MINUTE);
            value[2] = (byte) currentTime.get(Calendar.DAY_OF_MONTH);
            value[3] = (byte) (currentTime.get(Calendar.MONTH) + 1);
            final short year = (short) currentTime.get(Calendar.YEAR);
            System.arraycopy(Converter.shortToByteArray(year, true), 0, value, 4, 2);
            getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_CURRENT_TIME).write(value);
            return true;
        }
        return false;
    }

    @Override
    public boolean setTargetMode(final Map<Long, Boolean> targetModeMap) throws ResourceException {
        boolean result = false;
        NumberRegister numberRegister = null;
        // NANAO_TARGET_MODE is preferred. NANAO_FLAT_TARGET_MODE is used only when it is missing.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_TARGET_MODE)) {
            numberRegister = getMonitor().getNumberRegister(RegisterIdent.NANAO_TARGET_MODE);
        }
        else if (getMonitor().hasRegister(RegisterIdent.NANAO_FLAT_TARGET_MODE)) {
            numberRegister = getMonitor().getNumberRegister(RegisterIdent.NANAO_FLAT_TARGET_MODE);
        }
        if (numberRegister != null) {
            final Long beforeValue = numberRegister.read();
            // The number of mode bits the register can hold.
            final int size = numberRegister.getSize() * 8;
            final Iterator keyIte = targetModeMap.keySet().iterator();
            // Built from the map alone, so any mode missing from the map ends up cleared. For
            // example, {0:true, 1:false, 2:true} gives 1 + 4 = 5.
            short setValue = 0;
            while (keyIte.hasNext()) {
                final Long key = (Long) keyIte.next();
                // Unlike the single-mode overload, an out-of-range mode throws instead of
                // returning false.
                if (key > size) {
                    throw new ResourceException("The specified mode is over range!");
                }
                final Boolean value = targetModeMap.get(key);
                setValue += Math.pow(2, key.intValue()) * (value ? 1 : 0);
            }
            // The register is written only when the mask changes. Returns true either way.
            if (!beforeValue.equals(new Long(setValue))) {
                numberRegister.write(new Long(setValue));
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean setTargetMode(final Long mode, final boolean enable) throws ResourceException {
        boolean result = false;
        NumberRegister numberRegister = null;
        if (getMonitor().hasRegister(RegisterIdent.NANAO_TARGET_MODE)) {
            numberRegister = getMonitor().getNumberRegister(RegisterIdent.NANAO_TARGET_MODE);
        }
        else if (getMonitor().hasRegister(RegisterIdent.NANAO_FLAT_TARGET_MODE)) {
            numberRegister = getMonitor().getNumberRegister(RegisterIdent.NANAO_FLAT_TARGET_MODE);
        }
        if (numberRegister != null) {
            // Read-modify-write: only the bit for this mode changes. For example, a current value
            // of 5 with mode 1 enabled gives 7.
            final Long beforeValue = numberRegister.read();
            final int size = numberRegister.getSize() * 8;
            if (mode >= size) {
                System.err.println("The specified mode is over range!");
                return false;
            }
            // One entry per register bit, each 0 or 1.
            final byte[] modeArray = new byte[size];
            for (int index = 0; index < size; index++) {
                modeArray[index] = (byte) ((beforeValue & ((byte) Math.pow(2, index))) >> index);
            }
            modeArray[mode.intValue()] = (byte) (enable ? 1 : 0);
            short setValue = 0;
            for (int index = 0; index < size; index++) {
                setValue += modeArray[index] * Math.pow(2, index);
            }
            // The write is skipped when the value is unchanged.
            if (!beforeValue.equals(new Long(setValue))) {
                numberRegister.write(new Long(setValue));
            }
            result = true;
        }
        return result;
    }
    @Override
    public boolean setSelfQCModePairingTable(final byte[] pairingTable) throws ResourceException {
        // A null table returns false without writing.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_FLAT_TAEGET_PAIRING_TABLE) && pairingTable != null) {
            final DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_FLAT_TAEGET_PAIRING_TABLE);
            register.write(pairingTable);
            return true;
        }
        return false;
    }

    /**
     * 符号なしとして使える値を返す
     *
     * @param rawData
     *            rawデータ(unsigned.)
     * @return 符号なしとして使える値
     */
    protected int[] availableOnlyLowBit(final byte[] rawData) {
        // Each signed byte is widened to its unsigned value, so -1 becomes 255.
        final int[] returnedValue = new int[rawData.length];
        // byteはJavaの中で符号付なので、また符号付整数に格納できるようにする
        for (int index = 0; index < rawData.length; index++) {
            returnedValue[index] = (rawData[index] & 0xff);
        }
        return returnedValue;
    }

    private int[] convertLutRawArrayToIntArray(final byte[] rawLut_low, final byte[] rawLut_high) {
        // A 256-entry LUT: the low raw array fills entries 0 to 127, the high raw array fills
        // entries from 128 on. Each entry is 2 bytes.
        final int[] lut = new int[256];
        final int[] lut_Low = convertRawArrayToIntArray(rawLut_low, 2, false);
        final int[] lut_High = convertRawArrayToIntArray(rawLut_high, 2, false);
        System.arraycopy(lut_Low, 0, lut, 0, lut_Low.length);
        System.arraycopy(lut_High, 0, lut, 128, lut_High.length);
        return lut;
    }

    private int[] convertRawArrayToIntArray(final byte[] rawArray, final int divSize, final boolean isErrorRate) {

        // A length that is not a multiple of divSize gives null.
        if (rawArray.length % divSize != 0) {
            System.err.println("The specified rawArray or divSize is invalid!");
            return null;
        }

        final int arraySize = rawArray.length / divSize;
        final int[] returnArray = new int[arraySize];

        // Each divSize chunk is decoded as little-endian. With divSize 2, {0x34, 0x12} gives
        // 0x1234 = 4660.
        for (int index = 0; index < arraySize; index++) {
            final byte[] value = new byte[divSize];
            System.arraycopy(rawArray, (index * divSize), value, 0, value.length);
            final boolean littleEndian = true;
            // Error-rate data is decoded with intFromByteArray; all other data with
            // longFromByteArray.
            if (!isErrorRate) {
                returnArray[index] = (int) Converter.longFromByteArray(value, littleEndian);
            } else {
                returnArray[index] = Converter.intFromByteArray(value, littleEndian);
            }
        }
        return returnArray;
    }

    private double converRawArrayToIlluminance(final byte[] rawArray) {
        // -1 is returned for any length other than 4.
        double illuminance = -1;
        if (rawArray.length == 4) {
            // Bytes 0 to 1 hold the integer part and bytes 2 to 3 the hundredths, both
            // little-endian. For example, {0x2C, 0x01, 0x19, 0x00} gives 300 + 0.25 = 300.25.
            illuminance = (double) (((rawArray[1] & 0xff) << 8) | (rawArray[0] & 0xff)) + (0.01)
                    * (double) (((rawArray[3] & 0xff) << 8) | (rawArray[2] & 0xff));
        }
        return illuminance;
    }

}
