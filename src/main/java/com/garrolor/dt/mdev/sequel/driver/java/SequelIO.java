package com.garrolor.dt.mdev.sequel.driver.java;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.NanaoG5ProvidedSerialPort;

/**
 * Serial exchange with the device. setComm must be called first, because every method here uses
 * comm and a null comm throws NullPointerException.
 */
class SequelIO extends AbstractSequelDriverFunction {

    /**
     * This is the total retry window for one ioSendGetData_M call. It is 0 until sipSetMaxTimeout
     * is called.
     */
    private long gMax_timeout;        // Maximum time out in milliseconds
    private Comm comm;
    private boolean bSendSerialHeader;    // Is the en/disable serial header command used

    SequelIO(SequelLMDriverJava driver) {
        super(driver);
    }

    public Comm getComm() {
        return comm;
    }


    /********************************************************
     FUNCTION:	ioClose

     DESCRIPTION:	Close device communications port

     INPUT:		none

     ***********************************************************
     */
    Structs.ErrorCode ioClose() {
        return ioClose_M(getAllocatedBlock());
    }


    /********************************************************
     FUNCTION:	ioClose_M

     DESCRIPTION:	Close device communications port

     INPUT:		CalDataBlock

     ***********************************************************
     */
    Structs.ErrorCode ioClose_M(CalDataBlock CalData) {
        CalData.gCalHeader.gCommStatus = Structs.CommStatus.statusCLOSED;
        return Structs.ErrorCode.SUCCESS;
    }


    /********************************************************
     FUNCTION:	ioCloseExisting_M

     DESCRIPTION:	Close existing communications port

     INPUT:		CalDataBlock

     RETURN:ErrorCode

     ***********************************************************
     */
    Structs.ErrorCode ioCloseExisting_M(CalDataBlock calData) {
        // No hardware code to close port in Java-style implementation
        calData.gCalHeader.gCommStatus = Structs.CommStatus.statusCLOSED;
        return Structs.ErrorCode.SUCCESS;
    }


    /*******************************************************
     FUNCTION:	ioInitExisting

     RETURN:ErrorCode

     NOTE:		Initialize existing communications port

     ********************************************************
     */
    Structs.ErrorCode ioInitExisting() {
        if (!comm.isOpen()) {
            return Structs.ErrorCode.ERR_EXISTING_PORT_NOT_OPEN;
        }
        return Structs.ErrorCode.SUCCESS;
    }


    /********************************************************
     FUNCTION:    ioSendGetData

     DESCRIPTION: Sends data to the device from outbuf and returns data
     in inbuf.	If the device announces more data than inbuf can hold,
     the transfer is treated as an error and no buffer overrun is written.

     INPUT:       int ioparam, byte[] outbuf, int outcount, byte[] inbuf, byte[] incount

     RETURN:      ErrorCode

     NOTE:        This call has a timeout associated with it, which is set by sipSetMaxTimeout.

     ***********************************************************
     */
    Structs.ErrorCode ioSendGetData(int ioparam, byte[] outbuf, int outcount, byte[] inbuf, byte[] incount) {
        return ioSendGetData_M(getAllocatedBlock(), ioparam, outbuf, outcount, inbuf, incount);
    }


    /********************************************************
     FUNCTION:     ioSendGetData_M

     DESCRIPTION:  Sends data to the device from outbuf and returns data
     in inbuf.	If the device announces more data than inbuf can hold,
     the transfer is treated as an error and no buffer overrun is written.

     INPUT:       CalDataBlock, int ioparam, byte[] outbuf, int outcount, byte[] inbuf, byte[] incount

     RETURN:     ErrorCode

     NOTE:       This call has a timeout associated with it, which is set by sipSetMaxTimeout.

     ***********************************************************
     */
    Structs.ErrorCode ioSendGetData_M(
            CalDataBlock calData,
            int ioparam,
            byte[] outbuf,
            int outcount,
            byte[] inbuf,
            byte[] incount) {

        boolean bErrorOccured = false;
        byte[] cOutBuf = null;
        if (bSendSerialHeader) {
            // The 3-byte header shifts the payload: with outcount 4, cOutBuf holds 7 bytes, and
            // outbuf[0] lands at index 3.
            cOutBuf = new byte[outcount + 3];
            /*
            * Serial header is 'A', then FFh, then 'A' as a nop
            */
            cOutBuf[0] = 'A';
            cOutBuf[1] = (byte) 0xFF;
            cOutBuf[2] = 'A';
            for (int i = 0; i < outcount; i++) {
                cOutBuf[i + 3] = outbuf[i];
            }
        } else {
            cOutBuf = new byte[outcount];
            for (int i = 0; i < outcount; i++) {
                cOutBuf[i] = outbuf[i];
            }
        }

        try {
            // Stale input is discarded so that the count byte read below belongs to this exchange.
            comm.clear();
        } catch (ResourceException ne) {
            // nop
        }

        // The deadline is computed once, so all retries share the same window.
        long timeout_max = System.currentTimeMillis() + gMax_timeout;
        int count = 0;
        do {
            count++;
            try {
                comm.write(cOutBuf);
                bErrorOccured = false;
                //If successful writing out data, get byte count of data to be received
            } catch (ResourceException e) {
                bErrorOccured = true;
            }

            if (bErrorOccured) {
                // A failed write is retried until the deadline. The continue jumps to the loop
                // condition, which still requires time to remain.
                if (System.currentTimeMillis() >= timeout_max) {
                    return Structs.ErrorCode.FAILURE;
                }
                continue;
            }
            // Give some time for the message to get all the way around
            if (outbuf[1] == Structs.Command.COMMAND_TAKE_RGB_FREQ_MEAS.getValue()) {
                ThreadHelper.uninterruptableSleep(100);
            }

            // always read byte transfer counts in the new protocol
            try {
                // The reply starts with one byte giving the payload length.
                byte[] tmpBuf = comm.read(1);
                incount[0] = tmpBuf[0];
                bErrorOccured = false;

            } catch (ResourceException e) {
                // Without command repetition, a missing count byte allows 4 attempts in total,
                // then returns FAILURE even if time remains. With repetition, it waits 15 ms and
                // retries within the deadline.
                if (!getComm().isCommandRepetitionNeeded()) {
                    if (count < 4) {
                        //retry
                        bErrorOccured = true;
                        continue;
                    }
                    return Structs.ErrorCode.FAILURE;
                } else {
                    ThreadHelper.uninterruptableSleep(15);
                    bErrorOccured = true;
                }
            }
            // Get error check that we have the correct number of bytes
            if (incount[0] > inbuf.length || incount[0] < 1) {
                ThreadHelper.uninterruptableSleep(10);
                bErrorOccured = true;
            }
            if (bErrorOccured) {
                if (System.currentTimeMillis() >= timeout_max) {
                    return Structs.ErrorCode.FAILURE;
                }
            } else {
                //Read data from input
                byte[] tmpBuf = null;
                try {
                    // A USB-set G5 port sends one extra leading byte, which is read and then
                    // dropped.
                    if (comm instanceof NanaoG5ProvidedSerialPort && ((NanaoG5ProvidedSerialPort) comm).isUsbSetting()) {
                        // USB setting delivers one extra leading byte
                        tmpBuf = comm.read(1 + incount[0]);
                        bErrorOccured = false;
                        System.arraycopy(tmpBuf, 1, inbuf, 0, incount[0]);
                    }
                    else {
                        tmpBuf = comm.read(incount[0]);
                        bErrorOccured = false;
                        System.arraycopy(tmpBuf, 0, inbuf, 0, incount[0]);
                    }
                } catch (ResourceException e) {
                    bErrorOccured = true;
                    if (System.currentTimeMillis() > timeout_max) {
                        return Structs.ErrorCode.FAILURE;
                    }
                }
            }
        } while (bErrorOccured && System.currentTimeMillis() < timeout_max);
        // Input is cleared after the loop on both success and failure.
        try {
            comm.clear();
        } catch (ResourceException ne) {
            // nop
        }

        //If a read error, return a base class ErrorCode
        if (bErrorOccured) {
            return Structs.ErrorCode.FAILURE;
        }
        else
            return Structs.ErrorCode.SUCCESS;

    }


    /********************************************************
     FUNCTION:	ioSendSerialHeader

     NOTE:		Enables or disables prefixing each command with the serial header.

     ***********************************************************
     */
    void ioSendSerialHeader(boolean bSend) {
        bSendSerialHeader = bSend;
    }


    /********************************************************
     FUNCTION:	ioSetTimeOut_M

     RETURN:		ErrorCode

     NOTE:		Sets up time out for system reading

     ***********************************************************
     */
    Structs.ErrorCode ioSetTimeOut_M(CalDataBlock calData) {
        int timeout = 0;

        // A repeating connection gets a fixed 2000 ms. Otherwise gTimeoutLimit is taken in
        // seconds, so 5 becomes 5000 ms for both read and write.
        if (comm.isCommandRepetitionNeeded()) {
            timeout = 2000;		// if the instrument must repeat transmission because of connection losses reducing time out
        } else {
            timeout = calData.gTimeoutLimit * 1000;
        }

        comm.setReadTimeout(timeout);
        comm.setWriteTimeout(timeout);

        return Structs.ErrorCode.SUCCESS;
    }

    void setComm(Comm comm) {
        this.comm = comm;
    }

    /**
     * The value is in milliseconds and is read at the start of each ioSendGetData_M call.
     */
    void sipSetMaxTimeout(long ms) {
        this.gMax_timeout = ms;
    }

}
