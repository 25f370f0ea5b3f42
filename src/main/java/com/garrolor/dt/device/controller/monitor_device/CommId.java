package com.garrolor.dt.device.controller.monitor_device;

/**
 * enum to be used for the CommDetection
 *
 */
public enum CommId {

    /**
     * All comport types
     */
    COMM_ID_ALL,

    /**
     * DDC detection
     */
    COMM_ID_DDC,

    /**
     * KNA device on the USB
     */
    COMM_ID_KNA_USB,

    /**
     * all EGD devices
     */
    COMM_ID_EGD_ALL,

    /**
     * EGD device on the USB
     */
    COMM_ID_EGD_USB,

    /**
     * EGD device on the RS232
     */
    COMM_ID_EGD_RS232,

    /**
     * All comport types except for RS232
     */
    COMM_ID_ALL_EXCEPT_RS232,

    /**
     * DDCCI detection
     */
    COMM_ID_DDCCI

}
