/*
 * Maps a monitor's EDID product identification to the setting classes that may drive it, so
 * callers can try each candidate class. The vendor ID picks a group of vendors, and the numeric
 * model number then picks classes either by range or by exact value. The result is a fresh list
 * that is empty for unknown vendors or unmatched models. A separate method returns the single
 * DDC/CI setting class without looking at any EDID.
 */
package com.garrolor.dt.autodetection;

import com.garrolor.dt.commons.edid.EDIData;
import com.garrolor.dt.commons.edid.ProductIdentification;
import com.garrolor.dt.monitor.api.MonitorSetting;
import com.garrolor.dt.monitor.ddcci.DdcciMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.dummy.DummyDalSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2130x.SMD2130xSetting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.dal.smd2150x.SMD21500Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.smd19200.SMD19200Setting;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.dummy.DummyHiresLCDSetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.dummy.DummyCobaltDisplaySetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.dummy.DummyRevEDisplaySetting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se215.SE215Setting;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.revE.se216.SE216Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * Module factory should check an edid token for known characteristics.
 */
public final class MonitorSettingFactory {

    /**
     * Vendor IDs are mapped onto these constants by exact, case-sensitive name through valueOf, so
     * a new vendor needs a constant spelled exactly like its ID.
     */
    private enum DDCMonitorType {
        EGD,
        SDT,
        SIE,
        SMD,
        SMM,
        UNKNOWN,
        WKC,
        ENC,
        RTK,
    }

    /**
     * Exact model numbers matched in the vendor switches below: ID_SE215, ID_21302 and ID_21306
     * apply only to SIE, and the other three only to SMD and WKC.
     */
    private static final int ID_19200 = 19;
    private static final int ID_SE215 = 1;
    private static final int ID_21302 = 2;
    private static final int ID_21306 = 3;
    private static final int ID_21300 = 2130;
    private static final int ID_21500 = 2150;

    private MonitorSettingFactory() {
        // object creation must be prohibited, it is a helper class
    }

    /**
     * Creates a List of possible MonitorSettings.
     * @param edidData EDIData Edid Data from monitor
     * @return List&lt;Class&lt;? extends MonitorSetting&gt;&gt; a List of MonitorSettings
     */
    public static final List<Class<? extends MonitorSetting>> createMonitorSetting(final EDIData edidData) {
        List<Class<? extends MonitorSetting>> resultList = new ArrayList<Class<? extends MonitorSetting>>();

        ProductIdentification id = edidData.getProductIdentification();

        DDCMonitorType monitorType;

        try {
            // A vendor ID with no matching constant throws IllegalArgumentException and yields an
            // empty list, while a null ID would throw NullPointerException, which is not caught.
            monitorType = DDCMonitorType.valueOf(id.getVendorID());
        } catch (IllegalArgumentException ex) {
            monitorType = DDCMonitorType.UNKNOWN;
            return resultList;
        }
        // Integer.parseInt throws NumberFormatException for a model number that is not a decimal
        // integer, and that exception reaches the caller.
        int modelNumber = Integer.parseInt(id.getModelNumber());

        switch (monitorType) {
        case SDT:
        case EGD:
            // SDT and EGD are matched by range. Model 4 gives SE216Setting, and any other model
            // from 0 to 99, say 7, gives SMD19200Setting then DummyDalSetting in that order. Model
            // 150 gives DummyRevEDisplaySetting, and a negative model or one of 400 or above gives
            // nothing.
            if ((modelNumber >= 0) && (modelNumber < 100)) {    // SMD monitors
                if (modelNumber == 4) {
                    resultList.add(SE216Setting.class);
                } else {
                    resultList.add(SMD19200Setting.class);
                    resultList.add(DummyDalSetting.class);
                }
            } else if ((modelNumber >= 100) && (modelNumber < 200)) {    // DT wrapper monitors
                resultList.add(DummyRevEDisplaySetting.class);
            } else if ((modelNumber >= 200) && (modelNumber < 300)) {    //hires monitors
                resultList.add(DummyHiresLCDSetting.class);
            } else if ((modelNumber >= 300) && (modelNumber < 400)) {    //cobalt monitors
                resultList.add(DummyCobaltDisplaySetting.class);
            }
            break;
        case SMD:
        case WKC:
            switch (modelNumber) {
            case ID_19200: resultList.add(SMD19200Setting.class); break;
            case ID_21300: resultList.add(SMD2130xSetting.class); break;
            case ID_21500: resultList.add(SMD21500Setting.class); break;
            default:
            }
            break;
        case SIE:
            switch (modelNumber) {
            // SIE models 2 and 3 both map to SMD2130xSetting, while SMD and WKC reach that class
            // only through model 2130.
            case ID_SE215: resultList.add(SE215Setting.class); break;
            case ID_21302: resultList.add(SMD2130xSetting.class); break;
            case ID_21306: resultList.add(SMD2130xSetting.class); break;
            default:
            }
            break;
        // ENC and RTK are known vendors but still yield an empty list.
        case ENC:
            break;
        case RTK:
            break;
        default:
        }

        return resultList;
    }

    /**
     * Method to get the corresponding DTPL monitor setting for EIZO DDCCI devices with EDID
     * @return List<Class<MonitorSetting>>
     */
    public static final List<Class<? extends MonitorSetting>> createDdcciMonitorSetting() {
        // Always a one-element list, independent of any EDID.
        List<Class<? extends MonitorSetting>> resultList = new ArrayList<Class<? extends MonitorSetting>>();
        resultList.add(DdcciMonitorSetting.class);
        return resultList;
    }

}
