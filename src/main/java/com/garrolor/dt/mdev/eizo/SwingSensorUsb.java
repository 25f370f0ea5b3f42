/*
 * Talks to a USB measurement device that matches a fixed vendor id and product id, using a command
 * and response exchange over asynchronous reads and writes. Public read and write calls go through
 * sendReceive. It spaces commands apart, writes the command bytes, then polls reads until the
 * second buffer byte is nonzero or the read timeout passes. It returns the reply text between
 * index 3 and the first carriage return, and write also fails on any "N" in that text. The buffer
 * size comes from the peer's report properties and is cached after the first query.
 */
package com.garrolor.dt.mdev.eizo;

import com.garrolor.dt.comm.usb.AbstractUsbPort;
import com.garrolor.dt.comm.usb.AbstractUsbPortPeer;
import com.garrolor.dt.comm.usb.UsbPortPeerSetting;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.Collection;

public final class SwingSensorUsb extends AbstractUsbPort {

    private static final int USB_PRODUCT_ID = 1;
    private static final int USB_REPORT_DATA_PAGE = 3;
    
    private static final int USB_REPORT_USAGE_PAGE = 0xFFA1;
        
    private static final int USB_VENDOR_ID = 0x1742;
    
    private static final long WAIT_AFTER_RESPONSE = 200; // ms
    
    /**
     * Earliest time in ms at which sendReceive may send the next command; it starts at zero, so
     * the first command is not delayed.
     */
    private long nextCommandTime;
    
    /**
     * Report byte size; null until getOutputLength first queries the peer, then reused as the
     * buffer length for every exchange.
     */
    private Integer outputLength;

    /**
     * Constructs a new USB port with the specified setting.
     * @param usbSetting A setting.
     */
    public SwingSensorUsb(SwingSensorUsbSetting usbSetting) {
        super(usbSetting);
    }

    /**
     * Searches for serial numbers of peers.
     * @return a list of serial numbers.
     */
    public static Collection<String> findSerialNumbers() {
        try {
            // A setting with an empty port id is handed to the inherited search; if that throws,
            // the error is logged and an empty list is returned instead.
            return findAllSerialNumbers(new SwingSensorUsbSetting(""));
        }
        catch (ResourceException e) {
            LogHelper.error(SwingSensorUsb.class, e, "communication failed with UsbPort");
        }
        return new ArrayList<String>();
    }

    public String read(SwingSensorG1.SwingSensorG1Command command) throws ResourceException {
        return sendReceive(command, null);
    }

    public final void write(SwingSensorG1.SwingSensorG1Command command) throws ResourceException {
        write(command, null);
    }

    public final void write(SwingSensorG1.SwingSensorG1Command command, Byte param) throws ResourceException {

        String status = sendReceive(command, param);
        
        // Any occurrence of "N" anywhere in the reply text makes the write fail.
        if (status.indexOf("N") != -1) {
            throw new ResourceException("Swing sensor G1 responded with error");
        }

    }

    @Override
    protected boolean isDesiredDeviceType() throws ResourceException {

        // This check runs only when assertions are enabled; otherwise the method reports a match
        // without looking at the setting.
        assert isDesiredDeviceTypeSetting(((AbstractUsbPortPeer) getPeer()).getResourceSetting());

        return true;
    }

    @Override
    protected boolean isDesiredDeviceTypeSetting(UsbPortPeerSetting setting) {

        if (setting.getVendorId() == USB_VENDOR_ID &&
	    setting.getProductId() == USB_PRODUCT_ID ) {

	  return true;
        }

        return false;
    }

    @Override
    protected void doOpen() {
        // Nothing to be done
    }

    @Override
    protected int doRead(byte[] data) throws ResourceException {

        long endTime = System.currentTimeMillis() + getReadTimeout();

        do {
            doPrepareReading(data.length);

            readAsync(data, 1000);

            // The timeout is checked right after each read and before the data is tested, so a
            // reply that arrives late still ends in this exception.
            if (System.currentTimeMillis() > endTime) {
                throw new ResourceException("No reasonable response after timeout: " +
		    getReadTimeout());
            }
            
        }
        while (data[1] == 0);
        
        return data.length;

    }

    @Override
    protected int doWrite(byte[] data) throws ResourceException {
        return writeAsync(data, 1000);
    }

    @Override
    protected final String readPortName() throws ResourceException {
        // The serial number the device reports is used as the port name.
        return read(SwingSensorG1.SwingSensorG1Command.GET_SERIAL_NUMBER);
    }

    private int getOutputLength() throws ResourceException {

        if (outputLength == null) {
            outputLength = getPeer().readReportProperties(
		  USB_REPORT_USAGE_PAGE, USB_REPORT_DATA_PAGE).getByteSize();
        }

        return outputLength;

    }
    
    private final String sendReceive(
	SwingSensorG1.SwingSensorG1Command command, Byte param) throws ResourceException {

        // Example: if the last reply came at t=1000, nextCommandTime is 1200, so a command at
        // t=1050 sleeps 150 ms first.
        long delay = nextCommandTime - System.currentTimeMillis();
        if (delay > 0) {
            ThreadHelper.interruptableSleep(delay);
        }

        byte[] response = new byte[getOutputLength()];
        
        writeAsync(command.getBytes(param), 1000);
        
        long endTime = System.currentTimeMillis() + getReadTimeout();
        
        // The loop condition is tested after each read, so at least one read happens even when the
        // timeout has already passed.
        do {
            doPrepareReading(response.length);
            
            readAsync(response, 1000);
            
            // A zero second byte means the report is not filled yet, so polling continues.
            if (response[1] != 0) {
	      LogHelper.info(this, "SwingSensorG1 response: " + new String(response));
	      // Set before returning so the next command waits at least WAIT_AFTER_RESPONSE ms after
	      // this reply.
	      nextCommandTime = System.currentTimeMillis() + WAIT_AFTER_RESPONSE;
                String responseString = new String(response);
                // The first three bytes are skipped and the text stops at the first carriage
                // return; for bytes decoded as "abcOK\r" the result is "OK".
                return responseString.substring(3, responseString.indexOf("\r"));
            }
            
        }
        while (System.currentTimeMillis() <= endTime);
        
        throw new ResourceException("No reasonable response after timeout: " +
				    getReadTimeout());

    }

}
