/*
 * Persistable USB communication setting that ties a USB port ID to the NanaoUsb communication
 * class, which each constructor hands up to AbstractUsbSetting. Cloning also copies the host name
 * onto the copy. setCommClass maps the setting class itself to NanaoUsb before storing it.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.usb.AbstractUsbSetting;

import javax.persistence.Entity;

/**
 * NanaoUsb 用クラス.
 */
@Entity
public class NanaoUsbSetting extends AbstractUsbSetting {

    /**
     * シリアライズID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * コンストラクタ.
     *
     * @param physicalPortId USB制御機器のUSBポートID
     */
    public NanaoUsbSetting(String physicalPortId) {
        super(NanaoUsb.class, physicalPortId);
    }

    /**
     * 引数なしコンストラクタ.
     */
    protected NanaoUsbSetting() {
        // A JPA entity needs a no-argument constructor; this one passes null as the only argument
        // to the superclass.
        super(null);
    }

    /**
     * コンストラクタ.
     *
     * @param commClass 機器の通信設定を行うクラス
     * @param physicalPortId USB制御機器のUSBポートID
     */
    protected NanaoUsbSetting(Class<? extends NanaoUsb> commClass, String physicalPortId) {
        super(commClass, physicalPortId);
    }

    @Override
    public NanaoUsbSetting clone() {
        NanaoUsbSetting clonedSetting = (NanaoUsbSetting) super.clone();
        // The host name is set again on the copy after super.clone(), so both carry the same host
        // name.
        clonedSetting.setHostName(getHostName());
        return clonedSetting;
    }

    @Override
    protected final void setCommClass(Class<? extends Comm> commClass) {
        // Given this setting class instead of a communication class, NanaoUsb is stored; any other
        // class is passed through unchanged. The method is final, so subclasses cannot change this
        // mapping.
        if (NanaoUsbSetting.class.equals(commClass)) {
            super.setCommClass(NanaoUsb.class);
        } else {
            super.setCommClass(commClass);
        }
    }

}
