package com.garrolor.dt.comm.usb;

import com.garrolor.dt.commons.resourceman.ResourceSetting;

/**
 * Setting exposed of USB port peer.
 * 
 * 
 */
public class UsbPortPeerSetting implements ResourceSetting<UsbPortPeer, UsbPortPeerSetting> {

    //TODO addressからindex,vid,pid,hidDeviceの配列を返す関数を用意
    private final int index;

    private final int vendorId;

    private final int productId;

    private final boolean hidDevice;

    //インデックスはシリアルポートと違いUSBのデバイス構成みたいなもの
    /**
     * Instantiates.
     * 
     * @param index
     *            index of device.
     * @param vendorId
     *            vendor id.
     * @param productId
     *            product id.
     * @param hidDevice
     *            the device is a HID device or not.
     */
    public UsbPortPeerSetting(int index, int vendorId, int productId, boolean hidDevice) {
        // The index is the position in the platform peer's enumeration. The libusb peer uses it to
        // pick from its device list and the Windows peer passes it to the native open, so it means
        // something only for the enumeration that produced it.
        this.index = index;
        this.vendorId = vendorId;
        this.productId = productId;
        this.hidDevice = hidDevice;
    }

    /**
     * Obtains the device index.
     * 
     * @return the device index.
     */
    public final int getIndex() {
        return index;
    }

    /**
     * Obtains the product id.
     * 
     * @return the product id.
     */
    public final int getProductId() {
        return productId;
    }

    @Override
    public final String getResourceSettingId() {
        // The ID is just the index as decimal text, so settings from different enumerations with
        // the same index share an ID.
        return Integer.toString(index);
    }

    /**
     * Obtains the vendor id.
     * 
     * @return the vendor id.
     */
    public final int getVendorId() {
        return vendorId;
    }

    /**
     * Judges if its setting concerns a HID device.
     * 
     * @return True if it can be considered as a HID device, otherwise False.
     */
    public final boolean isHidDevice() {
        return hidDevice;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UsbPortPeerSetting [");
        builder.append("hidDevice=").append(hidDevice);
        builder.append(", index=").append(index);
        builder.append(", productId=").append(productId);
        builder.append(", vendorId=").append(vendorId);
        builder.append("]");
        return builder.toString();
    }

}
