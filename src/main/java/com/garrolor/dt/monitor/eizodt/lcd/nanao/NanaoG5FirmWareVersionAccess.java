/*
 * Reads the firmware version strings of a G5 Nanao monitor through its firmware-version byte
 * register, once, when the object is built. The constructor runs extract, which fetches one
 * formatted string per VERSION_TYPE and stores it in versionMap. getVersion(type) then only reads
 * that map, so later calls never touch the monitor. If the register is missing or access fails,
 * the base class's fillUnsupportVersion fills the map instead.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.AbstractFirmwareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class NanaoG5FirmWareVersionAccess extends AbstractFirmwareVersionAccess {

    /**
     * Filled only in the constructor, with one entry per VERSION_TYPE when extraction succeeds.
     */
    private Map<FirmwareVersionAccess.VERSION_TYPE, String> versionMap = new HashMap<FirmwareVersionAccess.VERSION_TYPE, String>();

    /**
     * Constructor of the class
     * 
     * @param nanao
     *            the Nanao LCD monitor
     */
    public NanaoG5FirmWareVersionAccess(NanaoLcd nanao) {
        try {
            extract(nanao);
        } catch (ResourceException e) {
            // Any ResourceException from extract ends here, including the missing-register case,
            // so construction does not fail on it.
            super.fillUnsupportVersion(versionMap);
        }
    }

    @Override
    public FirmwareVersionAccess.FIRMWARE_MONITOR_TYPE getMonitorType() {
        return FirmwareVersionAccess.FIRMWARE_MONITOR_TYPE.KNA_G5;
    }

    @Override
    public String getVersion(FirmwareVersionAccess.VERSION_TYPE type) {
        return versionMap.get(type);
    }

    private void extract(NanaoLcd nanao) throws ResourceException {

        RegisterIdent registerIdent = RegisterIdent.NANAO_FIRMWARE_VERSION;

        if (!nanao.hasRegister(registerIdent)) {
            throw new ResourceException("This monitor doesn't support NANAO_FIRMWARE_VERSION");
        }

        DefaultByteRegister register = nanao.getRegister(DefaultByteRegister.class,
                registerIdent);
        // One write/read round trip per version type, in enum order. Types with no request code in
        // the switch get "-" without any register access.
        for (FirmwareVersionAccess.VERSION_TYPE type : FirmwareVersionAccess.VERSION_TYPE.values()) {
            versionMap.put(type, getVersion(register, type));
        }
    }

    private String getVersion(DefaultByteRegister register, FirmwareVersionAccess.VERSION_TYPE type)
            throws ResourceException {
        // Returned unchanged for types with no request code and when the monitor answers with all
        // zero bytes.
        String version = "-";

        // request: byte 0 selects main/sub, byte 1 selects the component
        byte[] setData = new byte[18];

        switch (type) {
            case MAIN_FIRMWARE:
                setData[0] = 0;
                setData[1] = 1;
                break;
            case SUB_FIRMWARE:
                setData[0] = 1;
                setData[1] = 1;
                break;
            case MAIN_EEPROM:
                setData[0] = 0;
                setData[1] = 2;
                break;
            case SUB_EEPROM:
                setData[0] = 1;
                setData[1] = 2;
                break;
            case FLASH_ROM:
                setData[0] = 0;
                setData[1] = 3;
                break;
            case OSD:
                setData[0] = 0;
                setData[1] = 4;
                break;
            case DP:
                setData[0] = 0;
                setData[1] = 5;
                break;
            case FPGA:
                setData[0] = 0;
                setData[1] = 6;
                break;
            case MAIN_MPU_DOWNLOADER:
                setData[0] = 0;
                setData[1] = 7;
                break;
            case SUB_MPU_DOWNLOADER:
                setData[0] = 1;
                setData[1] = 7;
                break;
            default:
                return version;
        }

        // The write must come first, because the request bytes select which version the following
        // read returns.
        register.write(setData);
        byte[] getData = register.read();

        // An all-zero reply is taken as no version and leaves "-".
        if (!Arrays.equals(getData, new byte[18])) {
            // the version text follows the two request bytes
            byte[] tempData = new byte[16];
            // The 16 bytes are decoded with the platform default charset and must form a decimal
            // number for parseDouble.
            System.arraycopy(getData, 2, tempData, 0, tempData.length);

            Double doubleVersion = Double.parseDouble(new String(tempData));

            switch (type) {
                case MAIN_FIRMWARE:
                case SUB_FIRMWARE:
                case OSD:
                    // For example, 1.23 becomes "1.2300".
                    version = String.format("%.4f", doubleVersion);
                    break;
                case MAIN_EEPROM:
                case SUB_EEPROM:
                case FLASH_ROM:
                    // Drops the fraction and pads to four digits, for example 5.0 becomes "0005".
                    version = String.format("%04d", (int) doubleVersion.doubleValue());
                    break;
                case DP:
                    // Gives at least five integer and two fraction digits, for example 12.5
                    // becomes "00012.50".
                    DecimalFormat df = new DecimalFormat("#.#");
                    df.setMinimumIntegerDigits(5);
                    df.setMinimumFractionDigits(2);
                    version = df.format(new BigDecimal(doubleVersion));
                    break;
                case FPGA:
                    // Gives the integer part as at least two upper-case hex digits, for example
                    // 26.0 becomes "1A".
                    version = String.format("%02X", (int) doubleVersion.doubleValue());
                    break;
                case MAIN_MPU_DOWNLOADER:
                case SUB_MPU_DOWNLOADER:
                    // For example, 123.0 becomes "00123".
                    version = String.format("%05d", (int) doubleVersion.doubleValue());
                    break;
                default:
                    version = doubleVersion.toString();
                    break;
            }

            // String.format and DecimalFormat use the default locale, which may write a comma as
            // the decimal separator. This turns it into a point.
            version = version.replace(",", ".");
        }

        return version;
    }

}
