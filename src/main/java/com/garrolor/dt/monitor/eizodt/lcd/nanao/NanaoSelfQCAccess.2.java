package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import java.util.GregorianCalendar;

public class NanaoSelfQCAccess implements SelfQCAccess {
    private final NanaoLcd monitor;

    /**
     * Splits rawArray into divSize-byte chunks, one value per chunk. It returns null unless the
     * length is a multiple of divSize. For example, 8 bytes with divSize 4 give 2 values, and with
     * divWith1E5 a raw 150000 becomes 1.5.
     */
    private double[] convertRawArrayToDoubleArray(byte[] rawArray, int divSize, boolean divWith1E5, boolean isErrorRate) {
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
                // Non-error-rate values go through the long conversion; error rates go through the
                // int conversion.
                returnArray[index] = divWith1E5 ? Converter.longFromByteArray(value, true) / 100000.0 : Converter.longFromByteArray(value, true);
            }
            else {
                returnArray[index] = divWith1E5 ? Converter.intFromByteArray(value, true) / 100000.0 : Converter.intFromByteArray(value, true);
            }
        }
        return returnArray;
    }

    /**
     * The 64-byte layout is: byte 0 policy, byte 1 frequency code, byte 2 frequency value, byte 5
     * hour, byte 6 minute, byte 7 day, byte 8 month (1-based), bytes 9 and 10 the year. Any other
     * length gives null. Unknown codes leave policy or frequency null.
     */
    private SelfQCSchedule convertRawDataToSelfQCSchedule(byte[] data) {
        SelfQCSchedule schedule = null;

        if (data.length == 64) {
            SelfQCSchedule.SchedulePolicy policy = null;
            SelfQCSchedule.ScheduleFrequency frequency = null;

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
            // GregorianCalendar months are zero-based, so a stored 3 becomes index 2, March.
            GregorianCalendar calendar = new GregorianCalendar(Converter.shortFromByteArray(year, true), data[8] - 1, data[7], data[5], data[6]);
            
            // Masking gives the code as 0 to 255 rather than a signed byte.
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
                    // Codes 0x23 to 0x25 carry the month count in byte 2, so both bytes are
                    // needed.
                    frequency = SelfQCSchedule.convertValueToScheduleFrequency(data[1] & 0x00FF, data[2] & 0x00FF);
                    break;
            }
            schedule = new SelfQCSchedule(policy, frequency, calendar);
        }
        return schedule;
    }
    
    /**
     * This is the inverse of convertRawDataToSelfQCSchedule, but the year and month bytes are left
     * zero. Unhandled policies or frequencies return null.
     */
    private byte[] convertScheduleToByteArray(SelfQCSchedule schedule) {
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
                return null;
        }

        switch (schedule.getScheduleFrequency()) {
            case FREQ_DAY:
                value[1] = 0x20;
                break;
            case FREQ_WEEK:
                value[1] = 0x21;
                // DAY_OF_WEEK runs from 1 for Sunday, so the stored value is 0 for Sunday through
                // 6 for Saturday.
                value[4] = (byte)(schedule.getScheduleCalendar().get(GregorianCalendar.DAY_OF_WEEK) - 1);
                break;
            case FREQ_MONTH:
                value[1] = 0x22;
                value[7] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.DATE);
                break;
            case FREQ_2MONTH:
            case FREQ_3MONTH:
            case FREQ_4MONTH:
                // Multi-month periods are grouped by code: 0x23 covers 2 to 4 months, 0x24 covers
                // 5 to 10, and 0x25 covers 11 to 22, with the exact value in byte 2.
                value[1] = 0x23;
                value[2] = schedule.getFrequencyValue();
                value[7] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.DATE);
                break;
            case FREQ_5MONTH:
            case FREQ_6MONTH:
            case FREQ_7MONTH:
            case FREQ_8MONTH:
            case FREQ_9MONTH:
            case FREQ_10MONTH:
                value[1] = 0x24;
                value[2] = schedule.getFrequencyValue();
                value[7] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.DATE);
                break;
            case FREQ_11MONTH:
            case FREQ_12MONTH:
            case FREQ_13MONTH:
            case FREQ_14MONTH:
            case FREQ_15MONTH:
            case FREQ_16MONTH:
            case FREQ_17MONTH:
            case FREQ_18MONTH:
            case FREQ_19MONTH:
            case FREQ_20MONTH:
            case FREQ_21MONTH:
            case FREQ_22MONTH:
                value[1] = 0x25;
                value[2] = schedule.getFrequencyValue();
                value[7] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.DATE);
                break;
            default:
                return null;
        }

        value[5] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.HOUR_OF_DAY); 
        value[6] = (byte)schedule.getScheduleCalendar().get(GregorianCalendar.MINUTE);

        return value;
    }

    private NanaoLcd getMonitor() {
        return this.monitor;
    }

    /**
     * Sends kind in byte 1 of a zeroed command, then reads back. Byte 1 of the reply must echo
     * kind, and the payload starts at byte 2, so dataSize must not exceed the register size minus
     * 2. If the register is absent, a zero-filled array is returned. Registers not listed here
     * throw.
     */
    private byte[] getParameters(RegisterIdent registerIdent, int kind, int dataSize) throws ResourceException {
        byte[] value = new byte[dataSize];

        if (getMonitor().hasRegister(registerIdent)) {
            final byte KIND = 0x01;

            switch (registerIdent) {
                case NANAO_GRAYSCALE_CHECK_LAST_TARGET:
                case NANAO_GRAYSCALE_CHECK_VEE4_BLACK:
                case NANAO_GRAYSCALE_CHECK_VEE4_WHITE:
                case NANAO_SELFQC_SIMULATION_LAST_INDEX:
                case NANAO_SENSOR_CHECK_LAST_TARGET_VEE2:
                case NANAO_SENSOR_CHECK_LAST_RESULT:
                DefaultByteRegister register = getMonitor().getRegister(DefaultByteRegister.class, registerIdent);
                byte[] command = new byte[register.getSize()];
                command[KIND] = (byte)kind;
                register.write(command);
                byte[] srcValue = register.read();
                if ((byte)kind == srcValue[KIND]){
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

    /**
     * Reads the last grayscale-check target, preferring the VEE2 register over the older one.
     * Returns null when hasRegister reports the chosen register absent. Fields the device does not
     * report stay at -1, null or false.
     */
    private GrayscaleCheckLastTarget getGrayScaleCheckLastTarget()  throws ResourceException {
        GrayscaleCheckLastTarget returnValue = null;
        RegisterIdent ident = null;
        if (getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET_VEE2)){
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET_VEE2;
        }
        else if(getMonitor().hasRegister(RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET)){
            ident = RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET;
        }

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

            // MAX_CATEGORY is 1, so only category 0x00 is ever fetched.
            for(int category = 0x00; category < MAX_CATEGORY; category++){

                // 取得するデータの中身を指定する。
                setValue[0] = (byte)category;


                boolean isRetry = false;
                // The clearing write already requested category 0, so the first pass only reads.
                // Later passes re-send the request until byte 0 of the reply echoes the category,
                // with no retry limit.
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
                // Bytes 0 and 1 of the reply are the category header; the tag entries start at
                // byte 2.
                byte[] rawData = new byte[readData.length - 2];
                System.arraycopy(readData, 2, rawData, 0, rawData.length);
                boolean reachEndPoint = false;

                // Each entry: tag (1 byte), length (2 bytes), data (length bytes)
                while (index + 1 < rawData.length) {

                	byte tag  = rawData[index];
                	byte[] slice = new byte[]{rawData[index+1], rawData[index+2]};
                	length = Converter.shortFromByteArray(slice, true);
                    byte[] data = pickUpData(rawData, index + 3, length);

                    switch(tag){
                        case 0x00:
                            reachEndPoint = true;
                            break;
                        case 0x01: // L_MAX
                            // Luminance arrives in units of 1/100000. For example, a raw 15000000
                            // gives 150.0.
                            lmax = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x02: // L_MIN
                            lmin = Converter.longFromByteArray(data, true) / 100000.0;
                            break;
                        case 0x03: // FUNC
                            funcName = DisplayFunc.getCorrespondingFuncName(data[0]);
                            break;
                        case 0x04: // FUNC_ext
                            // The extension is stored in hundredths, so 220 gives 2.2.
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
                            throw new ResourceException("Unknown tag was found at NANAO_GRAYSCALE_CHECK_LAST_TARGET_VEE2.");
                    }

                    if(reachEndPoint){
                        break;
                    }

                    // Skips the 1-byte tag, the 2-byte length and the data. For example, tag 0x01
                    // with length 4 at index 0 puts the next tag at index 7. Parsing stops at tag
                    // 0x00 or the end of the buffer, and any tag not listed throws.
                    index += (length + 3);
                }
            }
        }

        else if (RegisterIdent.NANAO_GRAYSCALE_CHECK_LAST_TARGET.equals(ident)){
            byte[] lmaxArray = null;
            // The older register returns one field per kind, 0x00 to 0x06, with sizes 4, 4, 1, 1,
            // 16, 1 and 1 bytes. Only kinds the device supports are requested.
            if (isSupportCommad(ident, 0x00)) {
            	lmaxArray = getParameters(ident, 0x00, 4);
            	lmax = Converter.longFromByteArray(lmaxArray, true) / 100000.0;
            }

            byte[] lminArray = null;
            if (isSupportCommad(ident, 0x01)) {
            	lminArray = getParameters(ident, 0x01, 4);
            	lmin = Converter.longFromByteArray(lminArray, true) / 100000.0;
            }

            if (isSupportCommad(ident, 0x02)) {
                funcName = DisplayFunc.getCorrespondingFuncName(getParameters(ident, 0x02, 1)[0]);
            }
            funcNameExtension = isSupportCommad(ident, 0x03) ? availableOnlyLowBit(getParameters(ident, 0x03, 1))[0] / 100.0 : -1.0;
            userFile          = isSupportCommad(ident, 0x04) ? getParameters(ident, 0x04, 16) : null;
            percentFlg        = isSupportCommad(ident, 0x05) && getParameters(ident, 0x05, 1)[0] > 0x00;
            aapmFlg           = isSupportCommad(ident, 0x06) && getParameters(ident, 0x06, 1)[0] > 0x00;
        }
        
        returnValue = new GrayscaleCheckLastTarget(lmax, lmin, funcName, funcNameExtension, userFile, percentFlg, aapmFlg);
        
        return returnValue;
    }
}
