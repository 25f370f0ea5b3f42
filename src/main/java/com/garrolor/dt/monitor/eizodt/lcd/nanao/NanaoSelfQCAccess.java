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
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Instances keep only the monitor and a per-instance cache of support bitmaps. The selected mode,
 * the mutex and all measurement data live in monitor registers, so every getter reads the monitor
 * again instead of using stored values.
 */
public class NanaoSelfQCAccess implements SelfQCAccess {
    /**
     * Every register access in the class goes through getMonitor(), which returns this field, so
     * the whole object talks to exactly one monitor.
     */
    private final NanaoLcd monitor;
    
    /**
     * Filled lazily by isSupportCommand with one 256-entry bitmap per RegisterIdent and never
     * cleared here, so the monitor is asked for a register's support bitmap at most once per
     * instance.
     */
    private SelfQCSupportCommand selfQCSupportCommand = new SelfQCSupportCommand();
    
    /**
     * Shared by getCalibrationMutex and setCalibrationMutex. Both check hasRegister for it before
     * touching the register and report a missing register on standard error.
     */
    final RegisterIdent MUTEX_REGISTERIDENT = RegisterIdent.NANAO_CALIBRATION_MUTEX;

    /**
     * The result parsers start their illuminance and temperature fields at this same number (-999)
     * and keep it whenever the monitor does not report the item.
     */
    public static final double INVALID_VALUE = -999.0;

    /**
     * Nothing is read from the monitor here. The first register traffic happens when a method is
     * called, and the support-bitmap cache starts empty.
     */
    public NanaoSelfQCAccess(NanaoLcd monitor) {
        this.monitor = monitor;
    }

    @Override
    public boolean executeGrayscaleCheck(final ExecuteState executeState) throws ResourceException {
        // Returns false without writing anything when the monitor lacks the grayscale-check
        // execute register or when executeState is null.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_EXECUTE_GRAYSCALE_CHECK) && (executeState != null)) {
            // toLongValue sends 0 for cancel, 1 for start and 2 for force quit. The write happens
            // before any waiting, so the command is issued even if the later wait times out.
            getMonitor().getNumberRegister(RegisterIdent.NANAO_EXECUTE_GRAYSCALE_CHECK).write(toLongValue(executeState));
            // A start request returns true right after the write. Cancel and force quit instead
            // wait for the calibration mutex to drop to 0 before reporting success.
            if(!executeState.equals(ExecuteState.STATE_START)) {
                // The do-while reads the mutex at waitCount 0 through 20, so there are 21 reads
                // and 21 sleeps of 500 ms, about 10.5 seconds in all, before it gives up.
                final int MAX_WAIT_COUNT = 20;
                int waitCount = 0;
                do {
                    final byte mutex = getCalibrationMutex();
                    // A mutex of 0 ends the wait with success. getCalibrationMutex returns -1 when
                    // the mutex register is missing, so on such a monitor the loop runs its full
                    // span and returns false.
                    if(mutex == ((byte)0)) {
                        return true;
                    }
                    ThreadHelper.uninterruptableSleep(500);
                } while(++waitCount <= MAX_WAIT_COUNT);
                // False here means the mutex still read nonzero on the last poll. The state code
                // was already written, so the request itself has been sent either way.
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean executeLEA(final ExecuteState executeState) throws ResourceException {
        // Like executeGrayscaleCheck, this returns false with no write when the LEA execute
        // register is missing or executeState is null.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_EXECUTE_LEA) && (executeState != null)) {
            // Both cancel and force quit send the cancel code 0. A start request is rejected with
            // a message and false, and nothing is written.
            if (executeState == ExecuteState.STATE_CANCEL || executeState == ExecuteState.STATE_FORCE_QUIT) {
                getMonitor().getNumberRegister(RegisterIdent.NANAO_EXECUTE_LEA).write(toLongValue(ExecuteState.STATE_CANCEL));
            } else {
                System.err.println("executeLEA is avalilable only with STATE_CANCEL!");
                return false;
            }
            // After the cancel write the same mutex poll as executeGrayscaleCheck runs: 21 reads
            // 500 ms apart, returning true as soon as the mutex reads 0.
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
        // Has the same shape as executeGrayscaleCheck but uses the self-calibration execute
        // register. Start returns at once, while cancel and force quit wait on the mutex.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_EXECUTE_SELFCALIBRATION) && (executeState != null)) {
            getMonitor().getNumberRegister(RegisterIdent.NANAO_EXECUTE_SELFCALIBRATION).write(toLongValue(executeState));
            // Every state other than STATE_START, meaning cancel and force quit, falls into the
            // wait loop below.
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
        // Starts at -1 so that a missing mutex register can never look like the released value 0
        // to the polling loops in the execute methods.
        byte mutex = -1;
        if (getMonitor().hasRegister(MUTEX_REGISTERIDENT)) {
            final DefaultByteRegister mutexRegister = getMonitor().getRegister(DefaultByteRegister.class,
                    MUTEX_REGISTERIDENT);
            // The register read returns an array whose byte 0 is the mutex. setCalibrationMutex
            // writes the mutex to that byte and a time value to byte 1.
            final byte[] mutexArray = mutexRegister.read();
            mutex = mutexArray[0];
        } else {
            System.err.println("This monitor doesn't support NANAO_CALIBRATION_MUTEX");
        }
        return mutex;
    }

    @Override
    public GrayscaleCheckLastTarget getGrayScaleCheckLastTarget(final Long mode) throws ResourceException {
        GrayscaleCheckLastTarget grayscaleLastTarget = null;
        // Selects the mode first. If the mode write fails or its read-back differs, the method
        // returns null without reading the last-target register, since that register answers for
        // the selected mode.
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
        // Schedules are read without selecting a mode. The schedule register is read directly and
        // decoded only when its frequency byte is in the supported range.
        return getSelfQCSchedule(RegisterIdent.NANAO_GRAYSCALE_CHECK_SCHEDULE);
    }

    @Override
    public GrayscaleCheckTargetValue getGrayscaleCheckTargetValue(final Long mode) throws ResourceException {
        GrayscaleCheckTargetValue grayscaleTargetValue = null;
        // The mode must be confirmed before the read because the target-value register reports the
        // values for whichever mode is currently selected.
        final boolean success = setSelectedMode(mode);
        if (success) {
            grayscaleTargetValue = getGrayscaleCheckTargetValue();
        }
        return grayscaleTargetValue;
    }

    @Override
    public LeaDataOfSelfQCMonitor getLeaDataOfSelfQCMonitor(final LeaDataOfSelfQCMonitor.LeaTiming leaTiming)
            throws ResourceException {
        // checkConnection runs first. A failed connection, a missing LEA or backlight register, or
        // a null timing each print a different message and fall through to return null.
        if (getMonitor().checkConnection()) {
            final RegisterIdent leaIdent = RegisterIdent.NANAO_LEA_DATA_OF_SELFQC_MONITOR;
            final RegisterIdent blIdent = RegisterIdent.NANAO_REPLACE_BACKLIGHT;
            if (getMonitor().hasRegister(leaIdent) && getMonitor().hasRegister(blIdent)) {
                if (leaTiming != null) {
                    final DefaultByteRegister leaRegister = getMonitor().getRegister(DefaultByteRegister.class, leaIdent);
                    // The request buffer is sized to the register and zero-filled. Only byte 0
                    // carries the timing code from leaTiming.getValue().
                    final byte[] setData = new byte[leaRegister.getSize()];
                    setData[0] = (byte) leaTiming.getValue();
                    leaRegister.write(setData);

                    // Waits 100 ms after writing the timing request and before reading the
                    // register back.
                    ThreadHelper.uninterruptableSleep(100);

                    final byte[] leaRawData = leaRegister.read();
                    // If LeaDataOfSelfQCMonitor rejects the raw bytes, null is returned and the
                    // backlight register is not read.
                    if (!LeaDataOfSelfQCMonitor.isValidRawDate(leaRawData)) {
                        return null;
                    }

                    // The backlight register is read raw and passed, together with the LEA bytes
                    // and the timing, to the LeaDataOfSelfQCMonitor constructor, which does the
                    // decoding.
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
        // Same select-then-read pattern as the other per-mode getters: a failed mode selection
        // yields null instead of data from some other mode.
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
        // getSelfCalibrationResult itself may also return null, for example when the monitor
        // reports the not-implemented error code, so callers get null in more cases than a failed
        // mode selection.
        final boolean success = setSelectedMode(mode);
        if (success) {
            selfCalibrationResult = getSelfCalibrationResult();
        }
        return selfCalibrationResult;
    }

    @Override
    public GregorianCalendar getSelfCalibrationResultDate(final Long mode) throws ResourceException {
        GregorianCalendar calendar = null;
        // The private getSelfCalibrationResultDate returns null when there is no result register,
        // when the error code marks the result not implemented, or when the recorded date bytes
        // are all zero.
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
        // Returns the pairing-table register's raw bytes unchanged. No decoding is done here, and
        // null means the register is absent.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_FLAT_TAEGET_PAIRING_TABLE)) {
            final DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_FLAT_TAEGET_PAIRING_TABLE);
            return register.read();
        }
        return null;
    }

    @Override
    public boolean setLambData(final Long mode, final double lamb, final byte[] sensor, final double ambient,
            final byte[] sensorSerialNumber) throws ResourceException {
        // Starts true. Each rejected field sets it to false, but in the older-register path the
        // other fields are still written, so a false result can follow partial writes.
        boolean result = true;
        final boolean success = setSelectedMode(mode);
        if(success) {
            final RegisterIdent ident = RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE;
            if(!getMonitor().hasRegister(ident)) {
                // On the VER2-style register this is a read-modify-write: the current target value
                // for the selected mode is read, the four fields are replaced, and the whole value
                // is written back.
                if(getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2)) {
                    final DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2);

                    // Reading the full current value first keeps every field other than lamb,
                    // sensor, ambient and sensor serial number unchanged in what gets written
                    // back.
                    final SelfCalibrationTargetValue selfCalibrationTargetValue = getSelfCalibrationTargetValue();
                    selfCalibrationTargetValue.setLamb(lamb);
                    selfCalibrationTargetValue.setSensor(sensor);
                    selfCalibrationTargetValue.setAmbient(ambient);
                    selfCalibrationTargetValue.setSensorSerialNumber(sensorSerialNumber);
                    // convertToSetDataForVer2 splits the value into chunks the size of the
                    // register, and they are written in the order returned.
                    for (byte[] setData : selfCalibrationTargetValue.convertToSetDataForVer2(register.getSize())) {
                        register.write(setData);
                    }
                } else {
                    result = false;
                }
            } else {
                // Older layout: commands 14 to 17 carry lamb, sensor, ambient and sensor serial
                // number. A command the monitor does not support is skipped silently and does not
                // change result.
                if(isSupportCommand(ident, 14)) {
                    if(lamb >= 0.) {
                        // Lamb is scaled by 100000 and rounded. For example 0.35 becomes 35000,
                        // which is sent as the four bytes intToByteArray produces with its flag
                        // set to true.
                        final byte[] lambArray = Converter.intToByteArray((int) Math.round(lamb * 100000.), true);
                        setParameters(ident, 14, lambArray);
                    } else {
                        System.err.println("The specified Lamb is invalid value.");
                        result = false;
                    }
                }
                if(isSupportCommand(ident, 15)) {
                    // Sensor is limited to 16 bytes, and null counts as invalid. The bytes are
                    // copied after the two-byte header of the 258-byte parameter buffer that
                    // setParameters builds.
                    if(sensor != null && sensor.length <= 16) {
                        setParameters(ident, 15, sensor);
                    } else {
                        System.err.println("The specified sensor array length is over range.");
                        result = false;
                    }
                }
                if(isSupportCommand(ident, 16)) {
                    if(ambient >= 0.) {
                        // Ambient uses the same scaling as lamb: multiplied by 100000 and rounded
                        // to an int, so 1.5 is sent as 150000.
                        final byte[] ambientArray = Converter.intToByteArray((int)Math.round(ambient * 100000.), true);
                        setParameters(ident, 16, ambientArray);
                    } else {
                        System.err.println("The specified ambient is invalid value.");
                        result = false;
                    }
                }
                if(isSupportCommand(ident, 17)) {
                    // The sensor serial number follows the same rule as sensor: non-null and at
                    // most 16 bytes, or result becomes false.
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
            // Only the values 0, 2, 3, 4 and 5 are written. Any other value prints a message and
            // the method returns false without touching the register.
            switch(mutex) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
                // Byte 0 takes the mutex and byte 1 the time. Success means the read-back echoes
                // the mutex in byte 0, and the time byte is not checked.
                register.write(new byte[] {mutex, time});
                final byte[] resultArray = register.read();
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
        // Writes the given Long unchanged with no range check. A missing register, a null argument
        // or a null NumberRegister all return false.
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
            // The clock register takes six bytes: hour, minute, day of month, month, and then the
            // year in bytes 4 and 5.
            final byte[] value = new byte[6];
            // A new GregorianCalendar holds the current local time in the default time zone.
            final GregorianCalendar gregorianCalendar = new GregorianCalendar();

            value[0] = (byte) gregorianCalendar.get(Calendar.HOUR_OF_DAY);
            value[1] = (byte) gregorianCalendar.get(Calendar.MINUTE);
            value[2] = (byte) gregorianCalendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from 0, so one is added: January, which Calendar reports as 0,
            // is sent as 1. The result parsers subtract 1 again when they decode dates.
            value[3] = (byte) (gregorianCalendar.get(Calendar.MONTH) + 1);
            final short year = (short) gregorianCalendar.get(Calendar.YEAR);
            // The year is narrowed to a short and copied into bytes 4 and 5 with the flag true,
            // the same flag the date parsers pass to intFromByteArray when they decode bytes 4 and
            // 5.
            System.arraycopy(Converter.shortToByteArray(year, true), 0, value, 4, 2);
            getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_CURRENT_TIME).write(value);
            return true;
        }
        return false;
    }

    @Override
    public boolean setCurrentTime(final GregorianCalendar currentTime) throws ResourceException {
        // Same six-byte layout as the no-argument overload, built from the given calendar's own
        // fields. A null calendar returns false.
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
        // NANAO_TARGET_MODE is preferred and NANAO_FLAT_TARGET_MODE is the fallback. If neither
        // exists, result stays false and nothing is read or written.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_TARGET_MODE)) {
            numberRegister = getMonitor().getNumberRegister(RegisterIdent.NANAO_TARGET_MODE);
        }
        else if (getMonitor().hasRegister(RegisterIdent.NANAO_FLAT_TARGET_MODE)) {
            numberRegister = getMonitor().getNumberRegister(RegisterIdent.NANAO_FLAT_TARGET_MODE);
        }
        if (numberRegister != null) {
            final Long beforeValue = numberRegister.read();
            // size is the register width in bits. A 2-byte register gives 16.
            final int size = numberRegister.getSize() * 8;
            final Iterator keyIte = targetModeMap.keySet().iterator();
            // The new value is built from zero and not from beforeValue, so any mode missing from
            // the map ends up cleared. For example, the map {1: true} gives 2 and drops every
            // other bit.
            short setValue = 0;
            while (keyIte.hasNext()) {
                final Long key = (Long) keyIte.next();
                // Any key above size throws ResourceException before anything is written, so a
                // rejected map leaves the register unchanged.
                if (key > size) {
                    throw new ResourceException("The specified mode is over range!");
                }
                final Boolean value = targetModeMap.get(key);
                // Each enabled key adds 2 to the power of the key, and a disabled key adds
                // nothing. For example, {0: true, 2: true, 3: false} sums to 1 + 4 = 5.
                setValue += Math.pow(2, key.intValue()) * (value ? 1 : 0);
            }
            // The write is skipped when the value already matches, but true is still returned
            // because the register already holds the requested value.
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
            final Long beforeValue = numberRegister.read();
            final int size = numberRegister.getSize() * 8;
            // A mode equal to or above the register's bit count is rejected with a message and
            // false, before anything is written.
            if (mode >= size) {
                System.err.println("The specified mode is over range!");
                return false;
            }
            // Builds one entry per bit position from beforeValue, overwrites the entry at mode
            // with 1 or 0, and then sums entry times 2 to the power of index into a short.
            final byte[] modeArray = new byte[size];
            for (int index = 0; index < size; index++) {
                modeArray[index] = (byte) ((beforeValue & ((byte) Math.pow(2, index))) >> index);
            }
            modeArray[mode.intValue()] = (byte) (enable ? 1 : 0);
            short setValue = 0;
            for (int index = 0; index < size; index++) {
                setValue += modeArray[index] * Math.pow(2, index);
            }
            // As in the map overload, the register is written only when the new value differs, and
            // the method returns true either way.
            if (!beforeValue.equals(new Long(setValue))) {
                numberRegister.write(new Long(setValue));
            }
            result = true;
        }
        return result;
    }
    @Override
    public boolean setSelfQCModePairingTable(final byte[] pairingTable) throws ResourceException {
        // Writes the caller's array as is, with no length check here. A null table or a missing
        // register returns false.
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
        final int[] returnedValue = new int[rawData.length];
        // byteはJavaの中で符号付なので、また符号付整数に格納できるようにする
        for (int index = 0; index < rawData.length; index++) {
            // Masking with 0xff turns each signed byte into its unsigned value. For example, the
            // byte -56 (0xC8) becomes 200.
            returnedValue[index] = (rawData[index] & 0xff);
        }
        return returnedValue;
    }

    private int[] convertLutRawArrayToIntArray(final byte[] rawLut_low, final byte[] rawLut_high) {
        // Each half is 256 raw bytes split into 2-byte values, giving 128 entries. The low half
        // fills indexes 0 to 127 and the high half fills 128 to 255.
        final int[] lut = new int[256];
        final int[] lut_Low = convertRawArrayToIntArray(rawLut_low, 2, false);
        final int[] lut_High = convertRawArrayToIntArray(rawLut_high, 2, false);
        System.arraycopy(lut_Low, 0, lut, 0, lut_Low.length);
        System.arraycopy(lut_High, 0, lut, 128, lut_High.length);
        return lut;
    }

    private int[] convertRawArrayToIntArray(final byte[] rawArray, final int divSize, final boolean isErrorRate) {

        // The raw length must be a whole multiple of divSize. Otherwise null is returned, so a
        // caller that copies from the result must pass matching lengths.
        if (rawArray.length % divSize != 0) {
            System.err.println("The specified rawArray or divSize is invalid!");
            return null;
        }

        final int arraySize = rawArray.length / divSize;
        final int[] returnArray = new int[arraySize];

        // Each group of divSize bytes becomes one int. For example, 256 bytes with divSize 2 give
        // 128 values, the form the LUT halves use.
        for (int index = 0; index < arraySize; index++) {
            final byte[] value = new byte[divSize];
            System.arraycopy(rawArray, (index * divSize), value, 0, value.length);
            final boolean littleEndian = true;
            // The isErrorRate flag picks Converter.intFromByteArray. Any other value goes through
            // longFromByteArray and is cast to int.
            if (!isErrorRate) {
                returnArray[index] = (int) Converter.longFromByteArray(value, littleEndian);
            } else {
                returnArray[index] = Converter.intFromByteArray(value, littleEndian);
            }
        }
        return returnArray;
    }

    private double convertRawArrayToIlluminance(final byte[] rawArray) {
        double illuminance = -1;
        // Only a 4-byte item is decoded, and any other length returns -1. Bytes 0 and 1 give the
        // whole part and bytes 2 and 3 give hundredths, low byte first. For example {0x2C, 0x01,
        // 0x32, 0x00} gives 300 + 0.01 * 50 = 300.5.
        if (rawArray.length == 4) {
            illuminance = (double) (((rawArray[1] & 0xff) << 8) | (rawArray[0] & 0xff)) + (0.01)
                    * (double) (((rawArray[3] & 0xff) << 8) | (rawArray[2] & 0xff));
        }
        return illuminance;
    }

    private double[] convertRawArrayToDoubleArray(byte[] rawArray, int divSize, boolean divWith1E5, boolean isErrorRate) {
        // Same length rule as convertRawArrayToIntArray: a length that is not a whole multiple of
        // divSize gives null.
        if (rawArray.length % divSize != 0) {
            System.err.println("The specified rawArray or divSize is invalid!");
            return null;
        }
        
        int arraySize = rawArray.length / divSize;
        double[] returnArray = new double[arraySize];

        for (int index=0; index < arraySize; index++) {
            byte[] value = new byte[divSize];
            System.arraycopy(rawArray, index * divSize, value, 0, value.length);
            if (!isErrorRate) {
                // With divWith1E5 a 4-byte field 123456 becomes 1.23456. A 72-byte block with
                // divSize 4 yields 18 values, the size of the measured x, y and Y arrays.
                returnArray[index] = divWith1E5 ? Converter.longFromByteArray(value, true) / 100000.0 : Converter.longFromByteArray(value, true);
            }
            else {
                returnArray[index] = divWith1E5 ? Converter.intFromByteArray(value, true) / 100000.0 : Converter.intFromByteArray(value, true);
            }
        }
        return returnArray;
    }

    private SelfQCSchedule convertRawDataToSelfQCSchedule(byte[] data) {
        SelfQCSchedule schedule = null;

        // Only a 64-byte read is decoded. For any other length the method returns null, the same
        // as an unknown frequency range does in getSelfQCSchedule.
        if (data.length == 64) {
            SelfQCSchedule.SchedulePolicy policy = null;
            SelfQCSchedule.ScheduleFrequency frequency = null;

            // Policy codes 0, 1 and 2 map to off, powersave and notime. Any other byte leaves
            // policy null, and the schedule is still built with it.
            switch (data[0]) {
                case 0x00:
                    policy = SelfQCSchedule.SchedulePolicy.POLICY_OFF;
                    break;
                case 0x01:
                    policy = SelfQCSchedule.SchedulePolicy.POLICY_POWERSAVE;
                    break;
                case 0x02:
                    policy = SelfQCSchedule.SchedulePolicy.POLICY_NOTIME;
                    break;
            }

            byte[] year = new byte[2];
            System.arraycopy(data, 9, year, 0, year.length);
            // Byte layout: 5 hour, 6 minute, 7 day, 8 month counted from 1 (hence the -1), and 9
            // to 10 year. Byte 4, which the writer fills for weekly schedules, is not read back
            // here.
            GregorianCalendar calendar = new GregorianCalendar(Converter.shortFromByteArray(year, true), data[8] - 1, data[7], data[5], data[6]);
            
            // The frequency byte is masked to its unsigned value before the switch, so codes 0x20
            // to 0x25 match whether or not the byte is negative as a signed value.
            switch(data[1] & 0x00FF) {
                case 0x20:
                    frequency = SelfQCSchedule.ScheduleFrequency.FREQ_DAY;
                    break;
                case 0x21:
                    frequency = SelfQCSchedule.ScheduleFrequency.FREQ_WEEK;
                    break;
                case 0x22:
                    frequency = SelfQCSchedule.ScheduleFrequency.FREQ_MONTH;
                    break;
                case 0x23:
                case 0x24:
                case 0x25:
                    // The grouped periods (0x23 to 0x25) need the value in byte 2 to choose a
                    // specific frequency, so both bytes are passed to
                    // SelfQCSchedule.convertValueToScheduleFrequency.
                    frequency = SelfQCSchedule.convertValueToScheduleFrequency(data[1] & 0x00FF, data[2] & 0x00FF);
                    break;
            }
            schedule = new SelfQCSchedule(policy, frequency, calendar);
        }
        return schedule;
    }

    private byte[] convertScheduleToByteArray(SelfQCSchedule schedule) {
        // The 64-byte buffer starts zeroed. Bytes the chosen frequency does not set, such as month
        // and year at 8 to 10, stay 0 in what gets written.
        byte[] value = new byte[64];

        switch (schedule.getSchedulePolicy()) {
            case POLICY_OFF:
                value[0] = 0x00;
                break;
            case POLICY_POWERSAVE:
                value[0] = 0x01;
                break;
            case POLICY_NOTIME:
                value[0] = 0x02;
                break;
            default:
                // A policy outside the three known ones makes the method return null instead of a
                // buffer.
                return null;
        }

        switch (schedule.getScheduleFrequency()) {
            case FREQ_DAY:
                value[1] = 0x20;
                break;
            case FREQ_WEEK:
                value[1] = 0x21;
                // Calendar counts Sunday as 1, so subtracting 1 puts Sunday at 0. Monday (2) is
                // sent as 1.
                value[4] = (byte)(schedule.getScheduleCalendar().get(GregorianCalendar.DAY_OF_WEEK) - 1);
                break;
            case FREQ_MONTH:
                value[1] = 0x22;
                // Monthly schedules store the day of the month in byte 7, the same byte the reader
                // uses as the day field.
                value[7] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.DATE);
                break;
            case FREQ_QUATER1:
            case FREQ_QUATER2:
            case FREQ_QUATER3:
                // Longer periods are grouped by code: 0x23 quarterly, 0x24 half-yearly and 0x25
                // yearly, with the value within the group in byte 2.
                value[1] = 0x23;
                value[2] = schedule.getFrequencyValue();
                value[7] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.DATE);
                break;
            case FREQ_HALFYEAR1:
            case FREQ_HALFYEAR2:
            case FREQ_HALFYEAR3:
            case FREQ_HALFYEAR4:
            case FREQ_HALFYEAR5:
            case FREQ_HALFYEAR6:
                value[1] = 0x24;
                value[2] = schedule.getFrequencyValue();
                value[7] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.DATE);
                break;
            case FREQ_YEAR1:
            case FREQ_YEAR2:
            case FREQ_YEAR3:
            case FREQ_YEAR4:
            case FREQ_YEAR5:
            case FREQ_YEAR6:
            case FREQ_YEAR7:
            case FREQ_YEAR8:
            case FREQ_YEAR9:
            case FREQ_YEAR10:
            case FREQ_YEAR11:
            case FREQ_YEAR12:
                value[1] = 0x25;
                value[2] = schedule.getFrequencyValue();
                value[7] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.DATE);
                break;
            default:
                // A frequency outside the listed groups also returns null, just as an unknown
                // policy does above.
                return null;
        }

        // Hour and minute go to bytes 5 and 6 for every frequency, matching where
        // convertRawDataToSelfQCSchedule reads them back.
        value[5] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.HOUR_OF_DAY); 
        value[6] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.MINUTE);

        return value;
    }

    private NanaoLcd getMonitor() {
        return this.monitor;
    }

    private byte[] getParameters(RegisterIdent registerIdent, int kind, int dataSize) throws ResourceException {
        // If the register is missing, a zero-filled array of dataSize bytes is returned with no
        // exception, so callers normally check hasRegister or isSupportCommand first.
        byte[] value = new byte[dataSize];

        if (getMonitor().hasRegister(registerIdent)) {
            final byte KIND = 0x01;

            // Only these six older-layout registers are allowed. Any other ident throws
            // ResourceException, which includes all the VER2-style idents.
            switch (registerIdent) {
                case NANAO_GRAYSCALE_CHECK_LAST_TARGET:
                case NANAO_GRAYSCALE_CHECK_RESULT:
                case NANAO_GRAYSCALE_CHECK_TARGET_VALUE:
                case NANAO_SELFCALIBRATION_LAST_TARGET:
                case NANAO_SELFCALIBRATION_TARGET_VALUE:
                case NANAO_SELFCALIBRATION_RESULT:
                DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, registerIdent);
                // The request is a register-sized zero buffer with the command number in byte 1.
                // Byte 0 stays 0, unlike the writes in setParameters, which put 0x01 there.
                byte[] command = new byte[register.getSize()];
                command[KIND] = (byte)kind;
                register.write(command);
                byte[] srcValue = register.read();
                // The monitor must echo the command number in byte 1. A different echo throws
                // instead of returning data that belongs to another command.
                if ((byte)kind == srcValue[KIND]){
                    // The payload starts after the two header bytes, so dataSize must fit in the
                    // register size minus 2. For example, a 72-byte field needs a register of at
                    // least 74 bytes.
                    System.arraycopy(srcValue, 2, value, 0, dataSize);
                }
                else{
                    throw new ResourceException("Unexpected kind value is returned.");
                }
                break;

                default:
                throw new ResourceException("The specified RegisterIdent is invalid!");
            }
        }
        return value;
    }

    private GrayscaleCheckLastTarget getGrayScaleCheckLastTarget()  throws ResourceException {
        GrayscaleCheckLastTarget returnValue = null;
        RegisterIdent ident = null;
        // The VEE2 register is preferred over the older last-target register, and the two are
        // parsed in different ways below.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET_VEE2)){
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET_VEE2;
        }
        else if(getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET)){
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET;
        }

        // Returns null unless the chosen register is present, so a monitor with neither register
        // gives a null last target.
        if (!getMonitor().hasRegister(ident)) {
            return returnValue;
        }

        // プロパティの初期化
        double lmax = -1;
        double lmin = -1;
        DisplayFunc funcName = null;
        double funcNameExtension = -1;
        byte[] userFile = null;
        boolean percentFlg = false;
        boolean aapmFlg = false;
        if (RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET_VEE2.equals(ident)){
            DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, ident);
            
            // Tag Kindは0x00のみ
            byte MAX_CATEGORY = 0x01;

            byte[] setValue = new byte[register.getSize()];
            byte[] readData = new byte[register.getSize()];
            
            // 一度データをクリアする
            register.write(setValue);

            for(int category = 0x00; category < MAX_CATEGORY; category++){

                // 取得するデータの中身を指定する。
                setValue[0] = (byte)category;


                boolean isRetry = false;
                // The first pass reads without writing. Each later pass writes the request again,
                // and the loop has no retry limit until byte 0 of the read echoes the requested
                // category.
                do{

                    if (isRetry){
                        register.write(setValue);
                    }
                    else{
                        isRetry = true;
                    }
                    // read時にも、その中身に従って読み込まれる。                    
                    readData = register.read();
                }
                while(readData[0] != (byte)category);


                int index = 0;
                int length = 0;
                // Bytes 0 and 1 of the read (the category echo and the next byte) are dropped, so
                // item parsing starts at the first tag.
                byte[] rawData = new byte[readData.length - 2];
                System.arraycopy(readData, 2, rawData, 0, rawData.length);
                boolean reachEndPoint = false;

                // Each entry: tag (1 byte), length (2 bytes), data (length bytes)
                while (index + 1 < rawData.length) {

                	// For example, the bytes 01 04 00 followed by four data bytes give tag 1 with
                	// length 4, the data is taken from index 3 to 6, and the next item starts at
                	// index 7.
                	byte tag  = rawData[index];
                	byte[] slice = new byte[]{rawData[index+1], rawData[index+2]};
                	length = Converter.shortFromByteArray(slice, true);
                    byte[] data = pickUpData(rawData, index + 3, length);

                    switch(tag){
                        case 0x00:
                            reachEndPoint = true;
                            break;
                        case 0x01: // L_MAX
                            // The 4-byte value divided by 100000 gives the luminance, so a raw
                            // 35000000 becomes 350.0.
                            lmax = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x02: // L_MIN
                            lmin = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x03: // FUNC
                            funcName = DisplayFunc.getCorrespondingFuncName(data[0]);
                            break;
                        case 0x04: // FUNC_ext
                            // The single byte is read as unsigned and divided by 100, so a raw 220
                            // (0xDC) becomes 2.2.
                            funcNameExtension = availableOnlyLowBit(data)[0] / 100.0;
                            break;
                        case 0x05: // Filename
                            userFile = data;
                            break;
                        case 0x06: // CurrentFlag
                            percentFlg = data[0] > 0x00;
                            break;
                        case 0x07: // TargetFlag
                            aapmFlg = data[0] > 0x00;
                            break;
                        default:
                            // An unknown tag aborts the whole read with ResourceException, unlike
                            // the result parsers, which skip unknown tags.
                            throw new ResourceException("Unknown tag was found at NANAO_GRAYSCALE_CHECK_LAST_TARGET_VEE2.");
                    }

                    if(reachEndPoint){
                        break;
                    }

                    // Moves past the 3 header bytes and the data. The loop also ends when a tag-0
                    // item is reached or when fewer than two bytes remain.
                    index += (length + 3);
                }
            }
        }

        else if (RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET.equals(ident)){
            byte[] lmaxArray = null;
            // Older layout: each field is its own command, and each is fetched only if its bit is
            // set in the support bitmap. Unsupported fields keep their defaults.
            if (isSupportCommand(ident, 0x00)) {
            	lmaxArray = getParameters(ident, 0x00, 4);
            	lmax = Converter.longFromByteArray(lmaxArray, true) / 100000.0;
            }

            byte[] lminArray = null;
            if (isSupportCommand(ident, 0x01)) {
            	lminArray = getParameters(ident, 0x01, 4);
            	lmin = Converter.longFromByteArray(lminArray, true) / 100000.0;
            }

            if (isSupportCommand(ident, 0x02)) {
                funcName = DisplayFunc.getCorrespondingFuncName(getParameters(ident, 0x02, 1)[0]);
            }
            // An unsupported command 3 gives -1.0. When supported, the byte is read as unsigned
            // and divided by 100, as in the VEE2 branch.
            funcNameExtension = isSupportCommand(ident, 0x03) ? availableOnlyLowBit(getParameters(ident, 0x03, 1))[0] / 100.0 : -1.0;
            userFile          = isSupportCommand(ident, 0x04) ? getParameters(ident, 0x04, 16) : null;
            // The && stops early, so getParameters runs only when the command is supported. An
            // unsupported flag reads as false.
            percentFlg        = isSupportCommand(ident, 0x05) && getParameters(ident, 0x05, 1)[0] > 0x00;
            aapmFlg           = isSupportCommand(ident, 0x06) && getParameters(ident, 0x06, 1)[0] > 0x00;
        }
        
        returnValue = new GrayscaleCheckLastTarget(lmax, lmin, funcName, funcNameExtension, userFile, percentFlg, aapmFlg);
        
        return returnValue;
    }

    private GrayscaleCheckResult getGrayScaleCheckResult(int historyIndex)
            throws ResourceException {
        RegisterIdent ident = null;
        // The VER2-style result register is preferred over the older one, and the choice decides
        // which of the two parsing branches below runs.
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

        // 65535 is the error code when the monitor reports none. In the older-register branch it
        // makes the method return null.
        int errorCode = 65535;
        GregorianCalendar calendar = null;
        int result = -1;
        double equationCondition = -1;
        int[] measuredGrayScale = null;

        double[] measured_x = null;
        double[] measured_y = null;
        double[] measured_Y = null;

        // Always holds 18 entries, built from the measured x, y and Y arrays once parsing ends.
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
            // For historyIndex 0 the loop covers categories 0 to 3. For 1, MAX_CATEGORY is 6 and
            // the jump after category 0 makes it read 0, 4, 5 and 6.
            final int MAX_CATEGORY = 3 * historyIndex + 3;
            // Starting at -1 makes category 0 count as sequential, so its first read relies on the
            // zero write just below instead of writing again.
            int previousCategory = -1;

            // レジスタ読み出し
            byte[] setValue = new byte[register.getSize()]; // レジスタ読み出しに必要な空配列
            byte[] readData = new byte[register.getSize()];
            // The zero buffer requests category 0 before the loop starts.
            register.write(setValue);

            // レジスタから各カテゴリを要求 -> 正しいカテゴリIDが返ってくるまで繰り返す
            for (int category = 0; category <= MAX_CATEGORY; category++) {
                setValue[0] = (byte) category;
                boolean isRetry = false;
                retry: while (true) {
                    // The first read of a category goes without a write only if the previous
                    // category was category - 1. After the jump from 0 to 3h+1 the request is
                    // written first. Later reads always write again.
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
                        if (historyIndex == 0) {
                            // 日時が記録されている場合のみ取得する
                            if (!Arrays.equals(data, new byte[6])) {
                                byte[] year = new byte[2];
                                System.arraycopy(data, 4, year, 0,
                                        year.length);
                                // Date layout: 0 hour, 1 minute, 2 day, 3 month counted from 1,
                                // and 4 to 5 year, the same layout setCurrentTime writes.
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
                            // Tags 2 and 5 carry the result byte, and each is used only for its
                            // historyIndex: tag 2 for 0 and tag 5 for 1.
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
                            // The code is compared with the values chosen by item length. For 4
                            // bytes, -1 means not implemented and 0x172 means cancelled. For other
                            // lengths, 0xFFFF and 0x187. Not implemented makes the whole result
                            // null.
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
                    case 0x10: // getItemId == 16 直近1回
                    case 0x2b: // 直近2回(直近2回はカテゴリ番号が変わる)
                        // Each measured item has two tags, and the second is the first plus 0x1B:
                        // 0x10 and 0x2B are both the measured grayscale. Only the categories for
                        // the chosen history are read, so whichever tag appears fills the field.
                        measuredGrayScale = availableOnlyLowBit(data);
                        break;
                    case 0x11: // getItemId == 17 直近1回
                    case 0x2c: // 直近2回(直近2回はカテゴリ番号が変わる)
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
                        // Error rates pass isErrorRate true, which makes
                        // convertRawArrayToDoubleArray decode with intFromByteArray instead of
                        // longFromByteArray.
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
                        equationCondition = (double) Converter
                                .longFromByteArray(data, true) / 100000.0;
                        break;
                    case 0x1C: // getItemId == 28 直近1回
                    case 0x37: // 直近2回(直近2回はカテゴリ番号が変わる)
                        // The maximum error rate uses intFromByteArray, like the per-step error
                        // rates, and is scaled by 100000.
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
                        // Illuminance items are decoded by convertRawArrayToIlluminance. An item
                        // that is not 4 bytes gives -1 instead of the -999 default.
                        startIlluminance = convertRawArrayToIlluminance(data);
                        break;
                    case 0x24: // getItemId == 36 直近1回
                    case 0x3F: // 直近2回(直近2回はカテゴリ番号が変わる)
                        endIlluminance = convertRawArrayToIlluminance(data);
                        break;
                    case 0x25: // getItemId == 37 直近1回
                    case 0x40: // 直近2回(直近2回はカテゴリ番号が変わる)
                        // Temperatures are divided by 100, so a raw 2534 becomes 25.34.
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
                        // Tags not listed are skipped, and their length still moves the index
                        // forward, so a new tag does not break parsing.
                        break;
                    }
                    if (reachEndPoint) {
                        break;
                    }
                    // パケット長分ずらして次の項目へ
                    index += length + 3;
                }
                // Recording the finished category lets the next pass decide whether it can read
                // without writing a request first.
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
            if (isSupportCommand(ident, 2)) {
                errorCodeArray = getParameters(ident, 2, 2);
                errorCode = Converter.intFromByteArray(errorCodeArray, true);
                // For the 2-byte legacy code, getCancelCode(2) is 0x187. That value sets isCancel
                // but still returns a result.
                if (errorCode == getCancelCode(2)) {
                    isCancel = true;
                }

            }

            // If command 2 is unsupported, or the monitor reports 0xFFFF, there is no result and
            // the method returns null before fetching anything else.
            if (errorCode == 65535) {
                return null;
            }

            if (isSupportCommand(ident, 0)) {
                dateArray = getParameters(ident, 0, 6);
                // A zero date gives a null calendar while the other fields are still read.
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

            if (isSupportCommand(ident, 1)) {
                resultArray = getParameters(ident, 1, 1);
                result = resultArray[0];
            } else {
                result = -1;
            }

            if (isSupportCommand(ident, 3)) {
                equationConditionArray = getParameters(ident, 3, 4);
                // The cast applies to the converted value before the division, so dividing by the
                // int 100000 is a floating-point division: 12345 gives 0.12345.
                equationCondition = (double) Converter.longFromByteArray(
                        equationConditionArray, true) / 100000;
            }

            if (isSupportCommand(ident, 4)) {
                // 18 bytes become 18 unsigned grayscale values through availableOnlyLowBit.
                GSMArray = getParameters(ident, 4, 18);
                measuredGrayScale = availableOnlyLowBit(GSMArray);
            } else {
                measuredGrayScale = null;
            }

            if (isSupportCommand(ident, 5)) {
                // 72 bytes with 4 bytes per value give the 18 entries the luminance loop indexes.
                measured_xArray = getParameters(ident, 5, 72);
                measured_x = convertRawArrayToDoubleArray(measured_xArray, 4,
                        true, false);
            }

            if (isSupportCommand(ident, 6)) {
                measured_yArray = getParameters(ident, 6, 72);
                measured_y = convertRawArrayToDoubleArray(measured_yArray, 4,
                        true, false);
            }

            if (isSupportCommand(ident, 7)) {
                measured_YArray = getParameters(ident, 7, 72);
                measured_Y = convertRawArrayToDoubleArray(measured_YArray, 4,
                        true, false);
            }

            if (isSupportCommand(ident, 8)) {
                errorRateArray = getParameters(ident, 8, 72);
                errorRate = convertRawArrayToDoubleArray(errorRateArray, 4,
                        true, true);
            }

            if (isSupportCommand(ident, 9)) {
                // The JND and AAPM blocks are 68 bytes, which gives 17 values each, one fewer than
                // the measured arrays.
                jndnArray = getParameters(ident, 9, 68);
                jndn = convertRawArrayToDoubleArray(jndnArray, 4, true, false);
            }

            if (isSupportCommand(ident, 10)) {
                aapmValueArray = getParameters(ident, 10, 68);
                aapmValue = convertRawArrayToDoubleArray(aapmValueArray, 4,
                        true, false);
            }

            if (isSupportCommand(ident, 11)) {
                aapmErrorRateArray = getParameters(ident, 11, 68);
                aapmErrorRate = convertRawArrayToDoubleArray(aapmErrorRateArray,
                        4, true, true);
            }

            if (isSupportCommand(ident, 12)) {
                maxErrorRateArray = getParameters(ident, 12, 4);
                maxErrorRate = (double) Converter.intFromByteArray(
                        maxErrorRateArray, true) / 100000;
            }

            if (isSupportCommand(ident, 13)) {
                lmaxArray = getParameters(ident, 13, 4);
                lmax = (double) Converter.longFromByteArray(lmaxArray, true)
                        / 100000;
            }

            if (isSupportCommand(ident, 14)) {
                lminArray = getParameters(ident, 14, 4);
                lmin = (double) Converter.longFromByteArray(lminArray, true)
                        / 100000;
            }

            if (isSupportCommand(ident, 15)) {
                idealValueArray = getParameters(ident, 15, 72);
                idealValue = convertRawArrayToDoubleArray(idealValueArray, 4,
                        true, false);
            }

            if (isSupportCommand(ident, 16)) {
                idealJNDnArray = getParameters(ident, 16, 68);
                idealJNDn = convertRawArrayToDoubleArray(idealJNDnArray, 4,
                        true, false);
            }

            if (isSupportCommand(ident, 17)) {
                idealAAPMArray = getParameters(ident, 17, 68);
                idealAAPM = convertRawArrayToDoubleArray(idealAAPMArray, 4,
                        true, false);
            }
            // Again && keeps getParameters from running for an unsupported command, so lambFlg
            // stays false.
            lambFlg = isSupportCommand(ident, 18) && getParameters(ident, 18, 1)[0] > 0;

            if (isSupportCommand(ident, 19)) {
                lambArray = getParameters(ident, 19, 4);
                lamb = (double) Converter.longFromByteArray(lambArray, true)
                        / 100000;
            }

            if (isSupportCommand(ident, 20)) {
                cccCheck1Array = getParameters(ident, 20, 16);
                lambInstrument = cccCheck1Array;
            }
            if (isSupportCommand(ident, 21)) {
                cccCheck2Array = getParameters(ident, 21, 16);
                lambInstrumentSerial = cccCheck2Array;
            }
        }

        // Each of the 18 entries reads index i of the measured Y, x and y arrays, so all three
        // must be present and hold at least 18 values for this loop to finish.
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

        // The list is created before the branches, so a monitor that has a result register but no
        // record gets an empty list and not null.
        List<GregorianCalendar> calendarList = new ArrayList<GregorianCalendar>();

        // Only category 0 is read here: the dates and error codes it holds are enough to list the
        // records.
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
            // Same echo loop as the other VER2-style readers: the first read uses the earlier zero
            // write, later reads write the request again, and there is no retry limit.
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
                // Tag 1 holds the first record's date. It is kept in calendar until an error-code
                // item decides whether to add it.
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
                    // A date is added only if this error code is not the not-implemented value and
                    // a date was recorded. For a 2-byte item that value is 0xFFFF.
                    int errorCode = Converter.intFromByteArray(data, true);
                    if ((errorCode != getNotImplementedCode(length)) && // 未実装ではない
                            (calendar != null)) { // 記録があるパケットの場合
                        // A clone is added, and calendar is then reset to null, so each date is
                        // paired with at most one error-code item.
                        calendarList.add((GregorianCalendar) calendar
                                .clone());
                    }
                    calendar = null;
                    break;
                case 0x04: // getItemId == 4
                    // Byte 1 of the reply must be at least 5, or the second record's date is
                    // ignored.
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
                // Tag 6 closes the second record the same way tag 3 closes the first. The list
                // therefore holds at most two dates, in the order the items appear.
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

            if (isSupportCommand(ident, 2)) {
                errorCodeArray = getParameters(ident, 2, 2);
                errorCode = Converter.intFromByteArray(errorCodeArray, true);
            }
            // Older layout: an error code of 0xFFFF, or an unsupported command 2, gives an empty
            // list. Otherwise the list holds at most one date.
            if (errorCode == 65535){
                return calendarList;
            }

            if (isSupportCommand(ident, 0)) {
                dateArray = getParameters(ident, 0, 6);
                // Only a nonzero date is added, using the same hour, minute, day, month and year
                // byte layout as the VER2-style items.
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

    private GrayscaleCheckTargetValue getGrayscaleCheckTargetValue() throws ResourceException {
        RegisterIdent ident = null;
        if (getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2)) {
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2;
        } else if (getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE)) {
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE;
        }

        // Returns null unless the VER2-style or older target-value register is present.
        if (!getMonitor().hasRegister(ident)) {
            return null;

        }

        // Unreported fields stay at false, -1 and -1.0. The constructor receives these markers as
        // is.
        boolean judgeFlg = false;
        byte judgeCondition = -1;
        double targetError = -1L;
        double jndError = -1L;
        if (RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2.equals(ident)) {
            DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, ident);
            // Only category 0 is read, with the same echo loop and tag-length-value layout as the
            // last-target reader.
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
                            judgeFlg = data[0] > 0;
                            break;
                        case 0x02:
                            judgeCondition = data[0];
                            break;
                        case 0x03:
                            // Target and JND errors are 4-byte values divided by 100000, so 5000
                            // becomes 0.05. An unknown tag throws below.
                            targetError = Converter.intFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x04:
                            jndError = Converter.intFromByteArray(data, true) / 100000.0;
                            break;
                        default:
                            throw new ResourceException("Unknown tag was found at NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2.");
                    }

                    if (reachEndPoint) break;
                    index += length + 3;
                }
            }
        } else if (RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE.equals(ident)) {
            // Older layout: commands 0 to 3 carry the judge flag, judge condition, target error
            // and JND error, each fetched only if supported.
            judgeFlg = isSupportCommand(ident, 0) ? (getParameters(ident, 0, 1)[0] > 0) : false;

            judgeCondition = isSupportCommand(ident, 1) ? getParameters(ident, 1, 1)[0] : -1;

            if (isSupportCommand(ident, 2)) {
                byte[] targetErrorArray = getParameters(ident, 2, 4);
                targetError = Converter.intFromByteArray(targetErrorArray, true) / 100000.0;
            }

            if (isSupportCommand(ident, 3)) {
                byte[] jndErrorArray = getParameters(ident, 3, 4);
                jndError = Converter.intFromByteArray(jndErrorArray, true) / 100000.0;
            }
        }

        return new GrayscaleCheckTargetValue(judgeFlg, judgeCondition, targetError, jndError); 
    }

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

        // accuracy starts at 0 here, but the older branch sets it to -1 when command 0 is
        // unsupported. Callers therefore see different defaults for the two layouts.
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
            byte MAX_CATEGORY = 1;
            byte[] setValue = new byte[register.getSize()];
            byte[] readData = new byte[register.getSize()];
            register.write(setValue);
            // One category is read, and its tags 1 to 15 hold every last-target field. An unknown
            // tag throws and aborts the read.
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
                            // The 8-byte white point holds x in bytes 0 to 3 and y in bytes 4 to
                            // 7, each divided by 100000, so 31270 becomes 0.3127.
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
                            // exp is an unsigned byte divided by 100. A raw 220 gives 2.2, the
                            // inverse of the ×100 byte written by setSelfCalibrationTargetValue.
                            exp = availableOnlyLowBit(data)[0] / 100.0;
                            break;
                        case 0x09:
                            lambFlag = data[0] > 0;
                            break;
                        case 0x0A:
                            lamb = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x0B:
                            // The target LUT item is split into 4-byte values scaled by 100000, so
                            // a 72-byte item gives 18 entries.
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
            // Older layout: command numbers 0 to 14 map in order to accuracy, lmax, lmin flag,
            // lmin, color temperature, white point, function, exp, lamb flag, lamb, LUT, file,
            // sensor, ambient and serial.
            accuracy = isSupportCommand(ident, 0) ? getParameters(ident, 0, 1)[0] : -1;

            if (isSupportCommand(ident, 1)) {
                byte[] lmaxArray = getParameters(ident, 1, 4);
                lmax = Converter.longFromByteArray(lmaxArray, true) / 100000.0;
            }

            lminFlag = isSupportCommand(ident, 2) && (getParameters(ident, 2, 1)[0] > 0);

            if (isSupportCommand(ident, 3)) {
                byte[] lminArray = getParameters(ident, 3, 4);
                lmin = Converter.longFromByteArray(lminArray, true) / 100000.0;
            }

            if (isSupportCommand(ident, 4)) {
                // The color temperature command returns 2 bytes, and only byte 0 goes to
                // getCorrespondingColorTemperature.
                colorTemperature =
                        NanaoColorTemperature.getCorrespondingColorTemperature(getParameters(ident, 4, 2)[0]);
            }

            if (isSupportCommand(ident, 5)) {
                byte[] whiteArray = getParameters(ident, 5, 8);
                byte[] whiteArray_x = new byte[4];
                byte[] whiteArray_y = new byte[4];
                System.arraycopy(whiteArray, 0, whiteArray_x, 0, 4);
                System.arraycopy(whiteArray, 4, whiteArray_y, 0, 4);
                white_x = Converter.intFromByteArray(whiteArray_x, true) / 100000.0;
                white_y = Converter.intFromByteArray(whiteArray_y, true) / 100000.0;
            }

            if (isSupportCommand(ident, 6)) {
                displayFunc =
                        DisplayFunc.getCorrespondingFuncName(getParameters(ident, 6, 1)[0]);
            }

            if (isSupportCommand(ident, 7)) {
                exp = availableOnlyLowBit(getParameters(ident, 7, 1))[0] / 100.0;
            }

            lambFlag = isSupportCommand(ident, 8) && (getParameters(ident, 8, 1)[0] > 0);

            if (isSupportCommand(ident, 9)) {
                byte[] lambArray = getParameters(ident, 9, 4);
                lamb = Converter.longFromByteArray(lambArray, true) / 100000.0;
            }

            if (isSupportCommand(ident, 10)) {
                // The older last-target LUT is a single 72-byte command, which gives 18 values,
                // unlike the 256-entry target-value LUT.
                byte[] targetLutArray = getParameters(ident, 10, 72);
                targetLut = convertRawArrayToDoubleArray(targetLutArray, 4, true, false);
            }

            if (isSupportCommand(ident, 11)) {
                userFile = getParameters(ident, 11, 16);
            } else {
                userFile = null;
            }

            sensor = isSupportCommand(ident, 12) ? getParameters(ident, 12, 16) : null;

            if (isSupportCommand(ident, 13)) {
                byte[] ambientArray = getParameters(ident, 13, 4);
                ambient = Converter.longFromByteArray(ambientArray, true) / 100000.0;
            }

            sensorSerialNumber = isSupportCommand(ident, 14) ? getParameters(ident, 14, 16) : null;
        }

        return new SelfCalibrationLastTarget(
            accuracy, lmax, lminFlag, lmin, colorTemperature, white_x, white_y, displayFunc, exp, lambFlag, lamb,
            targetLut, userFile, ambient, sensor, sensorSerialNumber); 
    }

    /**
     * Tells whether the monitor supports the given command number of the register. The support
     * bitmap is read from the monitor once and cached as a string of '0'/'1' characters.
     */
    private boolean isSupportCommand(
        RegisterIdent registerIdent,
        int number) throws ClassCastException, ResourceException {
        // On a cache hit the bitmap comes from selfQCSupportCommand. Otherwise the register is
        // asked once and the result is stored. The register is fetched without a hasRegister
        // check, so callers check it first.
        byte[] command = selfQCSupportCommand.getSupportCommand(registerIdent);
        if ((selfQCSupportCommand.getSupportCommand(registerIdent) == null) ||
                (selfQCSupportCommand.getSupportCommand(registerIdent).length == 0)) {
            DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, registerIdent);
            byte[] setData = new byte[register.getSize()];
            // 0xFF in byte 1, the command-number position getParameters uses, asks the register
            // for its support bitmap instead of a field.
            setData[1] = (byte) 0xff;
            register.write(setData);

            byte[] getData = register.read();
            // 32 bytes starting at offset 2 of the reply give 32 × 8 = 256 flags, one per command
            // number.
            int supportCommandLength = 32;
            command = new byte[supportCommandLength * 8];
            Arrays.fill(command, (byte) '0');
            byte[] temp = new byte[1];
            for (int i = 0; i < supportCommandLength; i++) {
                System.arraycopy(getData, i + 2, temp, 0, temp.length);
                byte[] binary = new byte[8];
                Arrays.fill(binary, (byte) '0');
                // Each byte becomes an 8-character binary string padded with '0' on the left, and
                // is then stored in reverse. For example, 0x05 becomes "00000101", which sets
                // flags 0 and 2: bit j of byte i becomes flag i*8+j.
                byte[] binaryTemp = Integer.toBinaryString(
                        Converter.intFromByteArray(temp, true)).getBytes();
                System.arraycopy(binaryTemp, 0, binary, binary.length - binaryTemp.length, binaryTemp.length);
                for (int j = 0; j < binary.length; j++) {
                    command[i * 8 + j] = binary[8 - j - 1];
                } 

            }

            selfQCSupportCommand.setSupportCommand(registerIdent, command);
        }

        // Command numbers past the end of the bitmap, 256 and above, report false instead of
        // throwing.
        if (selfQCSupportCommand.getSupportCommand(registerIdent).length >= number + 1) {
            return selfQCSupportCommand.getSupportCommand(registerIdent)[number] == '1';
        }

        return false;
    }

    private SelfCalibrationTargetValue getSelfCalibrationTargetValue()
        throws ResourceException {
        RegisterIdent ident = null;
        // Prefers the VER2-style register. If neither exists, null is returned and nothing is
        // read.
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
            // Five categories, 0 to 4, are read in order. Together they hold all the tags,
            // including the four LUT blocks.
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

                    // An unknown tag throws ResourceException, as in the last-target parser, so a
                    // new tag from the monitor stops the whole read.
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
                        case 0x0F:
                        case 0x10:
                        case 0x11:
                        case 0x12:
                            // Tags 0x0F to 0x12 each carry 64 entries of the 256-entry LUT, placed
                            // at 64 × (tag - 0x0F). Tag 0x11 fills entries 128 to 191. The array
                            // is created by whichever block comes first.
                            if (targetLut == null) targetLut = new double[256];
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
            // Older layout: accuracy is -1 when command 0 is unsupported, the same default as in
            // the older last-target reader.
            accuracy = isSupportCommand(ident, 0) ? getParameters(ident, 0, 1)[0] : -1;

            if (isSupportCommand(ident, 1)) {
                byte[] lmaxArray = getParameters(ident, 1, 4);
                lmax = Converter.longFromByteArray(lmaxArray, true) / 100000.0;
            }

            lminFlag = isSupportCommand(ident, 2) && (getParameters(ident, 2, 1)[0] > 0);

            if (isSupportCommand(ident, 3)) {
                byte[] lminArray = getParameters(ident, 3, 4);
                lmin = Converter.longFromByteArray(lminArray, true) / 100000.0;
            }

            if (isSupportCommand(ident, 4)) {
                colorTemperature =
                        NanaoColorTemperature.getCorrespondingColorTemperature(getParameters(ident, 4, 2)[0]);
            }

            // exp is the unsigned byte divided by 100, or -1 when command 5 is unsupported.
            exp = isSupportCommand(ident, 5) ? availableOnlyLowBit(getParameters(ident, 5, 1))[0] / 100.0 : -1;

            userFile = isSupportCommand(ident, 6) ? getParameters(ident, 6, 16) : null;

            displayFunc = isSupportCommand(ident, 7) ?
                DisplayFunc.getCorrespondingFuncName(getParameters(ident, 7, 1)[0]) : null;

            lambFlag = isSupportCommand(ident, 8) && (getParameters(ident, 8, 1)[0] > 0);

            if (isSupportCommand(ident, 9)) {
                byte[] whiteArray = getParameters(ident, 9, 8);
                byte[] whiteArray_x = new byte[4];
                byte[] whiteArray_y = new byte[4];
                System.arraycopy(whiteArray, 0, whiteArray_x, 0, 4);
                System.arraycopy(whiteArray, 4, whiteArray_y, 0, 4);
                white_x = Converter.intFromByteArray(whiteArray_x, true) / 100000.0;
                white_y = Converter.intFromByteArray(whiteArray_y, true) / 100000.0;
            }

            if (isSupportCommand(ident, 10)) {
                // Only command 10 is checked, and commands 10 to 13 are then all fetched. Each
                // returns 256 bytes, which give 64 values placed at 64 × block: block 2 fills
                // entries 128 to 191.
                targetLut = new double[256];
                for (int addCount = 0; addCount < 4; addCount++) {
                    byte[] getData = getParameters(ident, 10 + addCount, 256);
                    System.arraycopy(convertRawArrayToDoubleArray(getData, 4, true, false),
                            0, targetLut, 64 * addCount, 64);
                }
            }

            // Commands 14 to 17 are the same numbers setLambData writes for lamb, sensor, ambient
            // and sensor serial number.
            if (isSupportCommand(ident, 14)) {
                byte[] lambArray = getParameters(ident, 14, 4);
                lamb = Converter.longFromByteArray(lambArray, true) / 100000.0;
            }

            sensor = isSupportCommand(ident, 15) ? getParameters(ident, 15, 16) : null;

            if (isSupportCommand(ident, 16)) {
                byte[] ambientArray = getParameters(ident, 16, 4);
                ambient = Converter.longFromByteArray(ambientArray, true) / 100000.0;
            }

            sensorSerialNumber = isSupportCommand(ident, 17) ? getParameters(ident, 17, 16) : null;
        }

        return new SelfCalibrationTargetValue(
            accuracy, lmax, lminFlag, lmin, colorTemperature, exp, userFile, displayFunc, lambFlag,
                white_x, white_y, targetLut, lamb, sensor, ambient, sensorSerialNumber);
    }

    private SelfCalibrationResult getSelfCalibrationResult() throws ResourceException {
        RegisterIdent ident = null;
        // Prefers the VER2-style result register. With neither present the method returns null
        // without any register traffic.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_RESULT_VER2)) {
            ident = RegisterIdent.NANAO_SELFCALIBRATION_RESULT_VER2;
        }
        else if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_RESULT)) {
            ident = RegisterIdent.NANAO_SELFCALIBRATION_RESULT;
        }
        if (ident == null) {
            return null;
        }
        // 0xffff marks a missing error code. In the older branch it makes the method return null.
        int errorCode = 0xffff;
        GregorianCalendar calendar = null;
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
        // Always 18 entries. The last one may take its chromaticity from x_Max and y_Max,
        // depending on judgmentType.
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
            register.write(setValue);
            // Ten categories, 0 to 9, are read in order, each with the usual echo loop that writes
            // the request again only after a wrong echo.
            for (int category = 0; category < MAX_CATEGORY; category++) {
                setValue[0] = (byte) category;
                boolean isRetry = false;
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
                byte[] rawData = new byte[readData.length - 2];
                System.arraycopy(readData, 2, rawData, 0, rawData.length);
                boolean reachEndPoint = false;
                while (index + 1 < rawData.length) {
                    byte[] dataLength = { rawData[index + 1], rawData[index + 2] };
                    length = (int) Converter.shortFromByteArray(dataLength, true);
                    byte[] data = pickUpData(rawData, index + 3, length);
                    // There is no default case here: unknown tags are skipped, unlike the target
                    // parsers, which throw on them.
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
                    case 0x02:
                        maxErrorRate = Converter.intFromByteArray(data, true) / 100000.0;
                        break;
                    case 0x03:
                        // Not-implemented and cancel codes are chosen by item length: -1 and 0x172
                        // for 4 bytes, 0xFFFF and 0x187 otherwise. A not-implemented code makes
                        // the whole result null.
                        errorCode = getNotImplementedCode(length);
                        errorCode = Converter.intFromByteArray(data, true);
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
                        // x_Max and y_Max are single 4-byte values, so only element 0 of the
                        // converted array is used, scaled by 100000.
                        x_Max = convertRawArrayToDoubleArray(data, 4, true, false)[0];
                        break;
                    case 0x1b:
                        y_Max = convertRawArrayToDoubleArray(data, 4, true, false)[0];
                        break;
                    case 0x1c:
                        // A 2-byte brightness keeps the low 10 bits (mask 1023), so 0x0501 gives
                        // 257. A 1-byte brightness is read as unsigned.
                        if (length == 2) {
                            brightness = Converter.intFromByteArray(data, true) & 1023;
                        } else {
                            brightness = data[0] & 0xff;
                        }
                        break;
                    case 0x1d:
                        colorMatrix = data;
                        break;
                    case 0x1e:
                        result = (int) data[0];
                        break;
                    case 0x1f:
                        judgmentType = (int) data[0];
                        break;
                    case 0x20:
                        equationCondition = Converter.longFromByteArray(data, true) / 100000.0;
                        break;
                    case 0x21:
                        // The LUT for each channel arrives as two tags. The first creates the
                        // 256-entry array and fills 0 to 127, and the second fills 128 to 255, so
                        // the first must come before the second.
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
                        startIlluminance = convertRawArrayToIlluminance(data);
                        break;
                    case 0x28:
                        endIlluminance = convertRawArrayToIlluminance(data);
                        break;
                    case 0x29:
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
            // isSupportCommand reports it. Unsupported fields keep their defaults.
            if (isSupportCommand(ident, 0x02)) {
                // Older layout: the error code is read first, and its 0xffff value ends the method
                // with null before any other command is fetched.
                byte[] errorCodeArray = getParameters(ident, 0x02, 2);
                errorCode = Converter.intFromByteArray(errorCodeArray, true);
                if (errorCode == getCancelCode(2)) {
                    isCancel = true;
                }
            }
            if (errorCode == 0xffff) {
                return null;
            }
            if (isSupportCommand(ident, 0x00)) {
                byte[] dateArray = getParameters(ident, 0x00, 6);
                if (Arrays.equals(dateArray, new byte[6])) {
                    calendar = null;
                } else {
                    byte[] year = new byte[2];
                    System.arraycopy(dateArray, 4, year, 0, year.length);
                    // Same date bytes as every other parser: hour, minute, day, month counted from
                    // 1, and a two-byte year at offsets 4 and 5.
                    calendar = new GregorianCalendar(Converter.intFromByteArray(year, true), (dateArray[3] & 0xff) - 1,
                            dateArray[2] & 0xff, dateArray[0] & 0xff, dateArray[1] & 0xff);
                }
            }
            if (isSupportCommand(ident, 0x01)) {
                byte[] maxErrorRateArray = getParameters(ident, 0x01, 4);
                maxErrorRate = Converter.intFromByteArray(maxErrorRateArray, true) / 100000.0;
            }
            measuredGrayScale = (isSupportCommand(ident, 0x03)) ? availableOnlyLowBit(getParameters(ident, 0x03, 18))
                    : null;
            if (isSupportCommand(ident, 0x04)) {
                byte[] measured_xArray = getParameters(ident, 0x04, 72);
                measured_x = convertRawArrayToDoubleArray(measured_xArray, 4, true, false);
            }
            if (isSupportCommand(ident, 0x05)) {
                byte[] measured_yArray = getParameters(ident, 0x05, 72);
                measured_y = convertRawArrayToDoubleArray(measured_yArray, 4, true, false);
            }
            if (isSupportCommand(ident, 0x06)) {
                byte[] measured_YArray = getParameters(ident, 0x06, 72);
                measured_Y = convertRawArrayToDoubleArray(measured_YArray, 4, true, false);
            }
            if (isSupportCommand(ident, 0x07)) {
                byte[] errorRateArray = getParameters(ident, 0x07, 72);
                errorRate = convertRawArrayToDoubleArray(errorRateArray, 4, true, true);
            }
            if (isSupportCommand(ident, 0x08)) {
                byte[] x_MaxArray = getParameters(ident, 0x08, 4);
                // The single 4-byte x_Max value is converted as a one-element array and scaled by
                // 100000.
                x_Max = convertRawArrayToDoubleArray(x_MaxArray, 4, true, false)[0];
            }
            if (isSupportCommand(ident, 0x09)) {
                byte[] y_MaxArray = getParameters(ident, 0x09, 4);
                y_Max = convertRawArrayToDoubleArray(y_MaxArray, 4, true, false)[0];
            }
            // Brightness is one unsigned byte here, or -1 when command 0x0a is unsupported.
            brightness = (isSupportCommand(ident, 0x0a)) ? getParameters(ident, 0x0a, 1)[0] & 0xff : -1;
            if (isSupportCommand(ident, 0x0b)) {
                colorMatrix = getParameters(ident, 0x0b, 12);
            }
            // A channel's LUT is built only when both its low and high commands are supported,
            // each 256 bytes. convertLutRawArrayToIntArray places them at 0 and 128.
            if (isSupportCommand(ident, 0x0c) && isSupportCommand(ident, 0x0d)) {
                byte[] lut_Rlow = getParameters(ident, 0x0c, 256);
                byte[] lut_Rhigh = getParameters(ident, 0x0d, 256);
                lut_R = convertLutRawArrayToIntArray(lut_Rlow, lut_Rhigh);
            }
            if (isSupportCommand(ident, 0x0e) && isSupportCommand(ident, 0x0f)) {
                byte[] lut_Glow = getParameters(ident, 0x0e, 256);
                byte[] lut_Ghigh = getParameters(ident, 0x0f, 256);
                lut_G = convertLutRawArrayToIntArray(lut_Glow, lut_Ghigh);
            }
            if (isSupportCommand(ident, 0x10) && isSupportCommand(ident, 0x11)) {
                byte[] lut_Blow = getParameters(ident, 0x10, 256);
                byte[] lut_Bhigh = getParameters(ident, 0x11, 256);
                lut_B = convertLutRawArrayToIntArray(lut_Blow, lut_Bhigh);
            }
            // Result and judgment type are signed bytes widened to int, or -1 when their commands
            // are unsupported.
            result = (isSupportCommand(ident, 0x1e)) ? (int) getParameters(ident, 0x1e, 1)[0] : -1;
            judgmentType = (isSupportCommand(ident, 0x1f)) ? (int) getParameters(ident, 0x1f, 1)[0] : -1;
            if (isSupportCommand(ident, 0x20)) {
                byte[] equationConditionArray = getParameters(ident, 0x20, 4);
                equationCondition = Converter.longFromByteArray(equationConditionArray, true) / 100000.0;
            }
            if (isSupportCommand(ident, 0x21)) {
                byte[] jndnArray = getParameters(ident, 0x21, 68);
                jndn = convertRawArrayToDoubleArray(jndnArray, 4, true, false);
            }
            if (isSupportCommand(ident, 0x22)) {
                byte[] aapmValueArray = getParameters(ident, 0x22, 68);
                aapmValue = convertRawArrayToDoubleArray(aapmValueArray, 4, true, false);
            }
            if (isSupportCommand(ident, 0x23)) {
                byte[] aapmErrorRateArray = getParameters(ident, 0x23, 68);
                aapmErrorRate = convertRawArrayToDoubleArray(aapmErrorRateArray, 4, true, true);
            }
            if (isSupportCommand(ident, 0x24)) {
                byte[] idealJNDnArray = getParameters(ident, 0x24, 68);
                idealJNDn = convertRawArrayToDoubleArray(idealJNDnArray, 4, true, false);
            }
            if (isSupportCommand(ident, 0x25)) {
                byte[] idealAAPMArray = getParameters(ident, 0x25, 68);
                idealAAPM = convertRawArrayToDoubleArray(idealAAPMArray, 4, true, false);
            }
        }
        // With judgmentType 1 the last entry (index 17) takes x_Max and y_Max as its chromaticity,
        // and measured_Y still supplies its luminance. The other entries use the measured x and y.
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
        // Only category 0 is read, because it holds the date (tag 1) and the error code (tag 3).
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
                    int errorCode = Converter.intFromByteArray(data, true);
                    // A not-implemented code makes the method return null, even if a date was
                    // already parsed.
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
            if (isSupportCommand(ident, 0x02)) {
                byte[] errorCodeArray = getParameters(ident, 0x02, 2);
                errorCode = Converter.intFromByteArray(errorCodeArray, true);
            }
            // Older layout: an unsupported command 2, or the code 0xffff, gives null before the
            // date is fetched.
            if (errorCode == 0xffff) {
                return null;
            }
            if (isSupportCommand(ident, 0x00)) {
                byte[] dateArray = getParameters(ident, 0x00, 6);
                // An all-zero date returns null at once. A nonzero one is returned directly, so
                // the trailing return of calendar is used only when command 0 is unsupported.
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
     * Returns null if the register is absent or if byte 1 of the read lies outside 32 to 37. Only
     * that range is converted.
     */
    private SelfQCSchedule getSelfQCSchedule(RegisterIdent ident) throws ResourceException {
        SelfQCSchedule schedule = null;
        if (getMonitor().hasRegister(ident)) {
            // The accepted 32 to 37 are the frequency codes 0x20 to 0x25 that
            // convertRawDataToSelfQCSchedule maps. Decoding also needs the read to be exactly 64
            // bytes.
            byte[] data = getMonitor().getRegister(DefaultByteRegister.class, ident).read();
            if (data[1] >= 32 && data[1] <= 37) {
                schedule = convertRawDataToSelfQCSchedule(data);
            }
        }
        return schedule;
    }

    private boolean setGrayscaleCheckTargetValue(GrayscaleCheckTargetValue grayscaleTargetValue)
            throws ResourceException {
        if (grayscaleTargetValue == null) {
            return false;
        }
        // The VER2-style register is written as register-sized chunks from
        // convertToSetDataForVer2. Its presence wins over the older register.
        if (getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2)) {
            DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class,
                RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE_VER2);
            for (byte[] setData : grayscaleTargetValue.convertToSetDataForVer2(register.getSize())) {
                register.write(setData);
            }
            return true;
        } else if (getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE)) {
            final RegisterIdent ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_TARGET_VALUE;
            if (isSupportCommand(ident, 0x00)) {
                // The judge flag is written as one byte, 0x01 for true and 0x00 for false.
                byte judgeFlag = (grayscaleTargetValue.getJudgeFlg()) ? (byte) 0x01 : (byte) 0x00;
                setParameters(ident, 0x00, judgeFlag);
            }
            if (isSupportCommand(ident, 0x01)) {
                setParameters(ident, 0x01, grayscaleTargetValue.getJudgeCondition());
            }
            // Negative target and JND errors are skipped, not written. The method still returns
            // true.
            if (isSupportCommand(ident, 0x02) && grayscaleTargetValue.getTargetError() >= 0) {
                // The value is scaled by 100000 and cast to int, which truncates, whereas the
                // self-calibration setters call Math.round first.
                byte[] targetErrorArray = Converter.intToByteArray((int) (grayscaleTargetValue.getTargetError() * 100000.0), true);
                setParameters(ident, 0x02, targetErrorArray);
            }
            if (isSupportCommand(ident, 0x03) && grayscaleTargetValue.getJndError() >= 0) {
                byte[] jndErrorArray = Converter.intToByteArray((int) (grayscaleTargetValue.getJndError() * 100000.0), true);
                setParameters(ident, 0x03, jndErrorArray);
            }
            return true;
        }
        return false;
    }

    private void setParameters(RegisterIdent registerIdent, int dataIndex, byte ... data) throws ResourceException {
        int setValueLength = 0;
        switch (registerIdent) {
        case NANAO_SELFCALIBRATION_TARGET_VALUE:
            // 258 bytes are a 2-byte header plus 256 data bytes, the size of one 64-entry LUT
            // block. The grayscale target-value buffer of 35 leaves 33 bytes of data.
            setValueLength = 258;
            break;
        case NANAO_GRAYSCALE_CHECK_TARGET_VALUE:
            setValueLength = 35;
            break;
        default:
            System.err.println("setParameters method doesn't support the specified RegisterIdent : "
                    + registerIdent);
            return;
        }

        byte[] setValue = new byte[setValueLength];
        // Byte 0 is 0x01 on writes, while getParameters sends 0 there on reads. Byte 1 carries the
        // command number, and the data follows from offset 2.
        setValue[0] = (byte) 0x01;
        setValue[1] = (byte) dataIndex;
        // Data longer than the buffer minus 2 would make arraycopy throw, so the callers cap
        // variable-length fields at 16 bytes.
        System.arraycopy(data, 0, setValue, 2, data.length);
        getMonitor().getRegister(DefaultByteRegister.class, registerIdent).write(setValue);
    }

  private boolean setSelectedMode(Long mode) throws ResourceException {
    boolean result = false;
    // Only modes below 5 are accepted. A larger mode prints a message and leaves the selection
    // register unchanged.
    if (mode < 5) {
      RegisterIdent modeFlg_cls = null;
      // NANAO_SELECT_MODE_FOR_SELFCAL is preferred, and NANAO_FLAT_SELECT_TARGET_FOR_SELFCAL is
      // the fallback.
      if (getMonitor().hasRegister(RegisterIdent.NANAO_SELECT_MODE_FOR_SELFCAL)) {
        modeFlg_cls = RegisterIdent.NANAO_SELECT_MODE_FOR_SELFCAL;
      }
      else if (getMonitor().hasRegister(RegisterIdent.NANAO_FLAT_SELECT_TARGET_FOR_SELFCAL)) {
        modeFlg_cls = RegisterIdent.NANAO_FLAT_SELECT_TARGET_FOR_SELFCAL;
      }

      if (modeFlg_cls != null) {
        getMonitor().getNumberRegister(modeFlg_cls).write(mode);
        // The mode counts as selected only if reading the register back returns the same value. A
        // mismatch is printed and false is returned.
        if (mode.equals(getMonitor().getNumberRegister(modeFlg_cls).read())) {
          result = true;
        }
        else {
          System.err.println("Missed set mode : " + mode.toString());
        }
      }
      else {
        System.err.println("This monitor doesn't support NANAO_SELECT_MODE_FOR_SELFCAL!");
      }
    }
    else {
      System.err.println("The specified mode is invalid");
    }
    return result;
  }

  private boolean setSelfCalibrationTargetValue(SelfCalibrationTargetValue selfCalibrationTargetValue) throws ResourceException {
    if (selfCalibrationTargetValue == null)
      return false;

    // The VER2-style register takes the whole value as chunks and returns true without any
    // per-field checks.
    if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2)) {
      DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE_VER2);
      for (byte[] setData : selfCalibrationTargetValue.convertToSetDataForVer2(register.getSize())) {
        register.write(setData);
      }
      return true;
    }
    else if (getMonitor().hasRegister(RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE)) {
      RegisterIdent ident = RegisterIdent.NANAO_SELFCALIBRATION_TARGET_VALUE;

      /* setting parameter */
      if (isSupportCommand(ident, 0)) {
        // Older layout: each supported command is written separately with setParameters, in
        // command-number order from 0 to 17.
        setParameters(ident, 0, selfCalibrationTargetValue.getAccuracy());
      }

      if (isSupportCommand(ident, 1)) {
        // Luminances are scaled by 100000 and rounded, so 350.0 becomes 35000000 in four bytes.
        byte[] lmaxArray = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getLmax() * 100000), true);
        setParameters(ident, 1, lmaxArray);
      }

      if (isSupportCommand(ident, 2)) {
        byte lminFlg = selfCalibrationTargetValue.getLminFlag() ? (byte) 0x01 : (byte) 0x00;
        setParameters(ident, 2, lminFlg);
      }

      if (isSupportCommand(ident, 3)) {
        byte[] lminArray = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getLmin() * 100000), true);
        setParameters(ident, 3, lminArray);
      }

      if (isSupportCommand(ident, 4)) {
        if (selfCalibrationTargetValue.getColorTemperature() != null) {
          // The color temperature is sent as a two-byte position. Nothing is written for this
          // command when no color temperature is set.
          byte[] colorTemperatureArray = Converter.shortToByteArray(selfCalibrationTargetValue.getColorTemperature().getNanaoColorTemperaturePosition(), true);
          setParameters(ident, 4, colorTemperatureArray);
        }
      }

      if (isSupportCommand(ident, 5)) {
        if (isExpSelected(selfCalibrationTargetValue.getDisplayFunc())) {
          // exp is written only when the display function is EXP. It is scaled by 100 and narrowed
          // to a byte: 2.2 gives 220, stored as 0xDC, which the readers decode as 220 / 100 = 2.2.
          setParameters(ident, 5, new Double(selfCalibrationTargetValue.getExp() * 100).byteValue());
        }
      }

      if (isSupportCommand(ident, 6)) {
        // The user file is written only when it is present and at most 16 bytes, otherwise it is
        // skipped silently.
        if ((selfCalibrationTargetValue.getUserFile() != null) && (selfCalibrationTargetValue.getUserFile().length <= 16)) {
          setParameters(ident, 6, selfCalibrationTargetValue.getUserFile());
        }
      }

      if (isSupportCommand(ident, 7)) {
        setParameters(ident, 7, (byte) selfCalibrationTargetValue.getDisplayFunc().getFuncNamePosition());
      }

      if (isSupportCommand(ident, 8)) {
        byte lambFlag = selfCalibrationTargetValue.getLambFlag() ? (byte) 0x01 : (byte) 0x00;
        setParameters(ident, 8, lambFlag);
      }

      if (isSupportCommand(ident, 9)) {
        // The white point is written only for the user color temperature: 8 bytes with x in bytes
        // 0 to 3 and y in bytes 4 to 7, each scaled by 100000 and rounded.
        if (isCustomColorTemperatureSelected(selfCalibrationTargetValue.getColorTemperature())) {
          byte[] white_xy = new byte[8];
          byte[] white_x = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getWhite_x() * 100000), true);
          byte[] white_y = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getWhite_y() * 100000), true);
          System.arraycopy(white_x, 0, white_xy, 0, white_x.length);
          System.arraycopy(white_y, 0, white_xy, 4, white_y.length);
          setParameters(ident, 9, white_xy);
        }
      }

      if (isSupportCommand(ident, 10)) {
        if (isSupportCommand(ident, 11)) {
          if (isSupportCommand(ident, 12)) {
            if (isSupportCommand(ident, 13)) {
              // The LUT is written only when commands 10 to 13 are all supported and it has
              // exactly 256 entries.
              if ((selfCalibrationTargetValue.getTargetLut() != null) && (selfCalibrationTargetValue.getTargetLut().length == 256)) {
                // the 256-entry LUT is sent as 4 blocks of 64 entries, parameters 10 to 13
                for (int i = 0; i < 4; i++) {
                  // Each block takes 64 entries at 4 bytes each, 256 bytes, sent as command 10 +
                  // i. Block 1 holds entries 64 to 127. Values are scaled by 100000 and truncated.
                  byte[] lutArray = new byte[256];
                  int k = 0;
                  for (int j = i * 64; j < 64 * (i + 1); j++) {
                    byte[] lutIndexArray = Converter.intToByteArray((int) (selfCalibrationTargetValue.getTargetLut()[j] * 100000), true);
                    System.arraycopy(lutIndexArray, 0, lutArray, 4 * k, lutIndexArray.length);
                    k++;
                  }
                  setParameters(ident, 10 + i, lutArray);
                }
              }
            }
          }
        }
      }

      if (isSupportCommand(ident, 14)) {
        // Negative lamb and ambient values are skipped, not written. Unlike setLambData, the skip
        // does not turn the return value false.
        if (selfCalibrationTargetValue.getLamb() >= 0) {
          byte[] lambArray = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getLamb() * 100000), true);
          setParameters(ident, 14, lambArray);
        }
      }

      if (isSupportCommand(ident, 15)) {
        if ((selfCalibrationTargetValue.getSensor() != null) && (selfCalibrationTargetValue.getSensor().length <= 16)) {
          setParameters(ident, 15, selfCalibrationTargetValue.getSensor());
        }
      }

      if (isSupportCommand(ident, 16)) {
        if (selfCalibrationTargetValue.getAmbient() >= 0) {
          byte[] ambientArray = Converter.intToByteArray((int) Math.round(selfCalibrationTargetValue.getAmbient() * 100000), true);
          setParameters(ident, 16, ambientArray);
        }
      }

      if (isSupportCommand(ident, 17)) {
        if ((selfCalibrationTargetValue.getSensorSerialNumber() != null) && (selfCalibrationTargetValue.getSensorSerialNumber().length <= 16)) {
          setParameters(ident, 17, selfCalibrationTargetValue.getSensorSerialNumber());
        }
      }

      // True means the register exists. It does not mean every field was written, since
      // unsupported or invalid fields are skipped.
      return true;
    }
    else {
      System.err.println("This monitor doesn't support NANAO_SELFCALIBRATION_TARGET_VALUE");
      return false;
    }
  }

  private boolean isExpSelected(DisplayFunc displayFunc) {
    // Calls equals on the constant, so a null display function gives false instead of throwing.
    return DisplayFunc.EXP.equals(displayFunc);
  }

  private boolean isCustomColorTemperatureSelected(NanaoColorTemperature temperature) {
    // Same null-tolerant check as isExpSelected, for the user color temperature constant.
    return NanaoColorTemperature.COLORTEMPERATURE_OFF_USER.equals(temperature);
  }

  private boolean setSelfQCSchedule(RegisterIdent ident, SelfQCSchedule schedule) throws ResourceException {
    if (getMonitor().hasRegister(ident) && (schedule != null)) {

      // The schedule is turned into the 64-byte layout that convertRawDataToSelfQCSchedule reads,
      // before it is written.
      byte[] value = convertScheduleToByteArray(schedule);

      DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, ident);
      register.write(value);
      return true;

    }
    else {
      System.err.println("Couldn't set SelfQC schedule.");
      return false;
    }
  }

  private Long toLongValue(ExecuteState executeState) {
    Long value;
    // Codes written to the execute registers: cancel 0, start 1 and force quit 2. Any other state
    // gives null.
    switch (executeState) {
      case STATE_CANCEL:
        value = 0L;
        break;

      case STATE_START:
        value = 1L;
        break;

      case STATE_FORCE_QUIT:
        value = 2L;
        break;

      default:
        value = null;
        break;
    }
    return value;
  }

  private byte[] pickUpData(byte[] rawData, int startIndex, int dataLength) {
    // Copies dataLength bytes starting at startIndex. If the length field reaches past the end of
    // rawData, arraycopy throws IndexOutOfBoundsException and the parse stops.
    byte[] data = new byte[dataLength];
    System.arraycopy(rawData, startIndex, data, 0, dataLength);

    return data;
  }

  private int getNotImplementedCode(int length) {
    // A 4-byte error code marks not implemented with -1. Any other length, such as the 2-byte
    // older form, uses 0xFFFF.
    return length == 0x04 ? -1 : 0xFFFF;
  }

  private int getCancelCode(int length) {
    // The code compared against to set isCancel: 0x172 for a 4-byte error item and 0x187 for other
    // lengths.
    return length == 0x04 ? 0x172 : 0x187;
  }
}
