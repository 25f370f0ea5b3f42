package com.garrolor.dt.device.controller.monitor_device;

/**
 *
 * holds the setting for the specific detection of every connection
 *
 */
public class CommDetection {

    boolean detectKnaUsb;

    boolean detectDdc;

    boolean detectEgdRs232;

    boolean detectEgdUsb;

    boolean detectDdcci;


    /**
     * standard constructor for a CommDetection
     * @param commID
     */
    public CommDetection(CommId commID)
    {
        // These flags are cleared again by setCommDetection through resetCommDetection.
        detectKnaUsb = false;
        detectDdc = false;
        detectEgdRs232 = false;
        detectEgdUsb = false;
        detectDdcci = false;

        setCommDetection(commID);
    }

    /**
     * set the buses eagerly scanned
     * @param commID
     */
    public void setCommDetection(CommId commID)
    {
        // Clearing first makes each call replace the flags instead of adding to them. For example,
        // COMM_ID_DDC followed by COMM_ID_KNA_USB leaves only KNA USB enabled.
        this.resetCommDetection(commID);

        // A null commID throws NullPointerException here. Any constant without a case leaves every
        // flag false.
        switch (commID) {
        case COMM_ID_ALL:
            detectKnaUsb = true;
            detectDdc = true;
            detectEgdRs232 = true;
            detectEgdUsb = true;
            detectDdcci = true;
            break;
        // Same as COMM_ID_ALL with only the RS232 flag left off.
        case COMM_ID_ALL_EXCEPT_RS232:
            detectKnaUsb = true;
            detectDdc = true;
            detectEgdUsb = true;
            detectDdcci = true;
            break;
        case COMM_ID_DDC:
            detectDdc = true;
            break;
        case COMM_ID_KNA_USB:
            detectKnaUsb = true;
            break;
        // Also enables DDC, but not KNA USB or DDCCI.
        case COMM_ID_EGD_ALL:
            detectDdc = true;
            detectEgdRs232 = true;
            detectEgdUsb = true;
            break;
        case COMM_ID_EGD_USB:
            detectEgdUsb = true;
            break;
        case COMM_ID_EGD_RS232:
            detectEgdRs232 = true;
            break;
        case COMM_ID_DDCCI:
            detectDdcci = true;
            break;
        default:
        }

    }

    /**
     * scan for DDC devices
     * @return true if DDC detection is active
     */
    public boolean detectDdcDetection()
    {
        return detectDdc;
    }

    /**
     * scan for RS232
     * @return true if EGD RS232 detection is active
     */
    public boolean detectEgdRs232Detection()
    {
        return detectEgdRs232;
    }

    /**
     * scan for USB HiResDevices
     * @return true if EGD USB detection is active
     */
    public boolean detectEgdUsbDetection()
    {
        return detectEgdUsb;
    }

    /**
     *
     * @return true if KNA USB detection is active
     */
    public boolean detectKnaUsbDetection() {

        return detectKnaUsb;

    }

    /**
     *
     * @return true if DDCCI detection is active
     */
    public boolean detectDdcciDetection() {

        return detectDdcci;
    }

    /**
     * deactivate all possible comport types here. If needed activate them afterwards
     * @param commID
     */
    protected void resetCommDetection(CommId commID) {

        // Clears all five flags regardless of commID.
        detectKnaUsb = false;
        detectDdc = false;
        detectEgdRs232 = false;
        detectEgdUsb = false;
        detectDdcci = false;

	}

}
