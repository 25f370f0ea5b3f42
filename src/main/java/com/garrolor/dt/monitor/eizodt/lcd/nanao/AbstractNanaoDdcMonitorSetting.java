package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.ddc.api.DDCSetting;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.NanaoG5LcdCommandBytes;

import java.util.List;

import javax.persistence.Transient;

/**
 * Abstract base class for monitor setting classes that support {@link DDCSetting}.
 */
public abstract class AbstractNanaoDdcMonitorSetting extends AbstractNanaoMonitorSetting {

    /**
     * I2C address of NANAO DDC based LCDs
     */
    private static final int NANAO_I2C_ADDRESS = 48;
    /**
     * Default slave address to use when using G5 commands over I2C.
     */
    private static final int NANAO_I2C_ADDRESS_FOR_AYAME = 110;
    
    /**
     * Create a new monitor settings object for a class derived from {@link NanaoLcd}.
     * 
     * @param commDeviceClass
     *            The class of the actual monitor.
     */
    public AbstractNanaoDdcMonitorSetting(final Class<? extends EizoDtMonitor> commDeviceClass) {
        super(commDeviceClass);
    }
    
    @Transient
    @Override
    public final List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {
        // The parent builds a fresh list on each call, so appending DDCSetting here never changes
        // a shared list.
        List<Class<? extends CommSetting>> resultList = super.getSupportedCommSettingClasses();
        resultList.add(DDCSetting.class);
        
        return resultList;
    }
    
    /**
     * Adapts the given commSetting according to the rules given by the NANAO Protocol and the G5 commands.
     * 
     * @param setting
     *            commSetting to be adapted according to the NANAO Protocol
     * @return adapted version of commSetting
     */
    @Override
    protected final CommSetting adaptCommSetting(final CommSetting setting) {
        // Settings that are not DDC settings are returned unchanged.
        if (setting instanceof DDCSetting) {
            DDCSetting ddcSetting = (DDCSetting) setting;
            
            // try Ayame I2C address
            ddcSetting.setBusAddress((byte) NANAO_I2C_ADDRESS_FOR_AYAME);
            // The length, command bytes and poll flag are set for the Ayame address. The fallback
            // below changes only the address and the length.
            ddcSetting.setMaxReadWriteLength(32);
            ddcSetting.setCommandBytes(NanaoG5LcdCommandBytes.instance());
            ddcSetting.setPollCommandSupported(false);
            
            // The probe uses the values set just above, so they must be in place before this call.
            if (!isCommunicatable(ddcSetting)) {
                // if Ayame address not responding, try default
                ddcSetting.setBusAddress((byte) NANAO_I2C_ADDRESS);
                // The default address goes with a read/write length of 128 and the Ayame address
                // with 32. Change each address and its length together.
                ddcSetting.setMaxReadWriteLength(128);
            }
            
        }
        
        // The same object is returned, modified in place.
        return setting;
    }
    
    /**
     * Returns <code>true</code> if the Nanao protocol can communicate through the given {@link DDCSetting}.
     * 
     * @param ddcSetting
     *            the {@link DDCSetting} to be checked.
     * @return <code>true</code> if the Nanao protocol can communicate through the given {@link DDCSetting} and
     *         <code>false</code> otherwise.
     */
    boolean isCommunicatable(final DDCSetting ddcSetting) {
        Comm comm = ddcSetting.getComm();

        try {
            // The comm is opened only when it is closed. An already open comm is probed as it is.
            if (!comm.isOpen()) {
                comm.open(ddcSetting);
            }

            // Try reading one byte
            comm.read(1);
            // Any exception, including one from open, counts as not communicatable. The comm is
            // not closed in either case.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
