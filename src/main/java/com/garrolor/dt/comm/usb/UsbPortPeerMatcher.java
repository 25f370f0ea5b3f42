package com.garrolor.dt.comm.usb;

/**
 * USB HID port peer matcher.
 */
public interface UsbPortPeerMatcher {

    /**
     * Judges if the USB HID port peer setting is acceptable or not.
     * 
     * @param settings
     *            USB HID port peer setting to be checked.
     * @return True if the setting can be identified as the specified, otherwise False.
     */
    public boolean acceptUsbPeerSetting(UsbPortPeerSetting settings);

    /**
     * Judges if the USB HID port peer is acceptable or not.
     * 
     * @param peer
     *            USB HID port peer to be checked.
     * @return True if the peer can be identified as the specified peer, otherwise False.
     */
    boolean acceptUsbPeer(UsbPortPeer peer);

    /**
     * @param peer
     *            USB HID port peer.
     * @return A human-readable peer name.
     */
    String readUsbPeerName(UsbPortPeer peer);

}
