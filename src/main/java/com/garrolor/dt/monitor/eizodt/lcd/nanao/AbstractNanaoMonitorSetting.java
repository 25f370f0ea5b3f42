package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.comm.offline.OfflineCommSetting;
import com.garrolor.dt.commdevice.api.CommDevice;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitor;
import com.garrolor.dt.monitor.eizodt.api.EizoDtMonitorSetting;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g4.NanaoG4Lcd;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Transient;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.IndexColumn;

/**
 * Abstract base class for monitor setting classes for classes derived from {@link NanaoLcd}.
 */
@Entity
public abstract class AbstractNanaoMonitorSetting extends EizoDtMonitorSetting {

    private static final long serialVersionUID = 1L;

    /**
     * Persisted as an ordered element collection with an index column and loaded eagerly. It is
     * null until it has been set.
     */
    private List<Byte> availableLutStoragePositions;
    
    

    /**
     * Create a new monitor settings object for a class derived from {@link NanaoLcd}.<br>
     * <br>
     * The class {@link NanaoLcd} itself is internally mapped to {@link NanaoG4Lcd}.
     * 
     * @param commDeviceClass
     *            The class of the actual monitor.
     */
    public AbstractNanaoMonitorSetting(final Class<? extends EizoDtMonitor> commDeviceClass) {
        super(commDeviceClass);
    }


    /**
     * Gets a list of all lut storage positions available in the different {@link NanaoLcd}s.
     * 
     * @return A list of all available lut storage positions from NANAO monitors.
     */
    @CollectionOfElements(targetElement = Byte.class, fetch = FetchType.EAGER)
    @IndexColumn(name = "index")
    public List<Byte> getAvailableLutStoragePositions() {
        return availableLutStoragePositions;
    }
    
    @Transient
    @Override
    public List<Class<? extends CommSetting>> getSupportedCommSettingClasses() {

        // A new list is built on each call, so subclasses such as the DDC setting can append to it
        // safely.
        List<Class<? extends CommSetting>> resultList = new ArrayList<Class<? extends CommSetting>>();
        resultList.add(NanaoUsbSetting.class);
        resultList.add(OfflineCommSetting.class);
        
        return resultList;
    }

    // no support for bus mode communication
    @Override
    @Transient
    public final boolean isBusModeUsed() {
        return false;
    }
    
    /**
     * Sets the available lut storage positions for NANAO monitors.
     * 
     * @param availableLuts
     *            The available LUTs
     */
    public void setAvailableLutStoragePositions(final List<Byte> availableLuts) {
        // The given list itself is stored, not a copy, so later changes made by the caller show
        // through.
        this.availableLutStoragePositions = availableLuts;
    }
    
    @Override
    protected final void setDeviceClass(final Class<? extends CommDevice<?>> commDeviceClass) {
        // Requests for the generic NanaoLcd class are mapped to NanaoG4Lcd; any other class is
        // kept as given.
        if (NanaoLcd.class.equals(commDeviceClass)) {
            super.setDeviceClass(NanaoG4Lcd.class);
        } else {
            super.setDeviceClass(commDeviceClass);
        }
    }

}
