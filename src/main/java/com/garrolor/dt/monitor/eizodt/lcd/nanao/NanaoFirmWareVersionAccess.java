/*
 * Reads the monitor's firmware-version register once, at construction, and decodes it into version
 * strings kept in a map that getVersion serves. The register is taken as consecutive 2-byte
 * values, each divided by 10000 and shown with four decimals, and the first four go to main
 * firmware, main EEPROM, sub firmware and sub EEPROM. If the register is missing or reading fails,
 * the map is handed to the base class's fillUnsupportVersion instead.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.AbstractFirmwareVersionAccess;
import com.garrolor.dt.monitor.eizodt.lcd.dt.api.FirmwareVersionAccess;

import java.util.HashMap;
import java.util.Map;

public class NanaoFirmWareVersionAccess extends AbstractFirmwareVersionAccess {
    private Map<FirmwareVersionAccess.VERSION_TYPE, String> versionMap = new HashMap<>();

    /**
     * Constructor.
     *
     * @param nanao The reference.
     */
    public NanaoFirmWareVersionAccess(NanaoLcd nanao) {
        try {
            // A ResourceException from a missing register or a failed read is not passed on; the
            // object is still built.
            extract(nanao);
        } catch (ResourceException e) {
            super.fillUnsupportVersion(versionMap);
        }
    }

    @Override
    public FirmwareVersionAccess.FIRMWARE_MONITOR_TYPE getMonitorType() {
        return FirmwareVersionAccess.FIRMWARE_MONITOR_TYPE.KNA_BEFORE_G5;
    }

    @Override
    public String getVersion(FirmwareVersionAccess.VERSION_TYPE type) {
        return versionMap.get(type);
    }

    private void extract(NanaoLcd nanao) throws ResourceException {
        RegisterIdent ident = RegisterIdent.FIRMWARE_VERSION;
        if (!nanao.hasRegister(ident)) {
            throw new ResourceException("This monitor doesn't support FIRMWARE_VERSION");
        }

        DefaultByteRegister reg = nanao.getRegister(DefaultByteRegister.class, ident);
        byte[] data = reg.read();

        // Steps over byte pairs; pairs after the fourth are decoded but not stored.
        for (int i = 0; i < data.length; i = i + 2) {
            byte[] tempByteData = new byte[2];
            System.arraycopy(data, i, tempByteData, 0, tempByteData.length);
            int value = Converter.shortFromByteArray(tempByteData, true);

            // E.g. a value of 12345 becomes 1.2345; String.format uses the default locale, so the
            // separator may be a comma.
            double dVersion = value / 10000.0;
            String versionString = String.format("%.4f", dVersion);

            switch (i / 2) {
                case 0:
                    versionMap.put(FirmwareVersionAccess.VERSION_TYPE.MAIN_FIRMWARE, versionString);
                    break;
                    
                case 1:
                    versionMap.put(FirmwareVersionAccess.VERSION_TYPE.MAIN_EEPROM, versionString);
                    break;
                    
                case 2:
                    versionMap.put(FirmwareVersionAccess.VERSION_TYPE.SUB_FIRMWARE, versionString);
                    break;
                    
                case 3:
                    versionMap.put(FirmwareVersionAccess.VERSION_TYPE.SUB_EEPROM, versionString);
                    break;

                default:
                    break;
            }
        }
        // The map also goes to fillUnsupportVersion on success, after the decoded entries are
        // stored.
        super.fillUnsupportVersion(versionMap);

    }
}
