/*
 * Drives a native serial port through JNI methods and keeps the native handle in the inherited
 * handle field. Opening turns the setting's physical port id into a handle. Applying a setting
 * pushes baud rate, parity, stop bits and byte size to the driver as numeric codes. Read, write
 * and clear then work on that handle, and close resets it to INVALID_HANDLE. Read, write and close
 * check for INVALID_HANDLE before touching the port. A native failure while applying settings or
 * writing closes the port before the exception is rethrown.
 */
package com.garrolor.dt.comm.serialport;

import com.garrolor.dt.comm.api.AbstractComm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.io.JNILoader;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

public class SerialPort extends AbstractComm {

    static {
        // The native library has to be loaded before any jni method runs; the static block loads
        // it on first use of the class.
        JNILoader.loadLibrary(SerialPort.class);
    }

    public SerialPort(SerialPortSetting commSetting) {
        super(commSetting);
    }

    @Override
    public final byte[] doClear() throws ResourceException {
    	// Drains whatever the driver reports as buffered and returns it. With zero bytes available
    	// it returns an empty array without a native read. The array is sized by this count, and
    	// the count doRead returns is not checked against it.
    	int availableBytes = getAvailableByteCount();
    	byte[] data = new byte[availableBytes];
        if (availableBytes > 0) {
        	doRead(data);
        }
        return data;
    }

    @Override
    public final void doClose() throws ResourceException {
        Verify.notEqual("serialPort.getHandle()", getHandle(), "AbstractComm.INVALID_HANDLE", AbstractComm.INVALID_HANDLE, VerifierException.class);
        jniClose(getHandle());
        // Resetting the handle means a second close fails the verify instead of passing a stale
        // handle to jniClose.
        setHandle(INVALID_HANDLE);
    }

    private int getAvailableByteCount() throws ResourceException {
        return jniGetAvailableByteCount(getHandle());
    }

    @Override
    protected final void doApplySetting(CommSetting setting) throws ResourceException, IllegalArgumentException {
        try {
            // A setting of any other class is rejected with IllegalArgumentException. The four
            // null checks that follow guard the getValue calls passed to jniSetCommParams.
            Verify.instanceOf("setting", setting, SerialPortSetting.class, IllegalArgumentException.class);

            SerialPortSetting serialPortSetting = (SerialPortSetting)setting;

            Verify.notNull("serialPortSetting.getBaudrate()", (Object)serialPortSetting.getBaudrate());
            Verify.notNull("serialPortSetting.getParity()", (Object)serialPortSetting.getParity());
            Verify.notNull("serialPortSetting.getStopBits()", (Object)serialPortSetting.getStopBits());
            Verify.notNull("serialPortSetting.getByteSize()", (Object)serialPortSetting.getByteSize());

            jniSetCommParams(getHandle(),
                             serialPortSetting.getBaudrate().getValue(),
                             serialPortSetting.getParity().getValue(),
                             serialPortSetting.getStopBits().getValue(),
                             serialPortSetting.getByteSize().getValue());
        }
        catch (ResourceException e) {
            // Only a ResourceException closes the port here, so a port with half-applied
            // parameters is not left open.
            close();
            throw e;
        }
    }

    @Override
    protected final void doOpen() throws ResourceException {

    	String physicalPortId = getCommSetting().getPhysicalPortId();
    	Verify.stringNotNullOrEmpty("physicalPortId", physicalPortId);

    	if (OSType.detect().equals(OSType.WINDOWS)) {
        	// On Windows only the number is passed, for example "COM3" becomes 3. An id whose
        	// remainder is not numeric makes Integer.valueOf throw NumberFormatException. Other
        	// systems pass the id string unchanged.
        	int comId = Integer.valueOf(physicalPortId.replace("COM", ""));
    		setHandle(jniOpen(comId));
    	} else {
    		setHandle(jniOpen(getCommSetting().getPhysicalPortId()));
    	}
    }

    @Override
    protected final int doRead(byte[] data) throws ResourceException {
        Verify.notEqual("serialPort.getHandle()", getHandle(), "AbstractComm.INVALID_HANDLE", AbstractComm.INVALID_HANDLE, VerifierException.class);
        Verify.notNull("data", data);

        // The native read may return fewer bytes than data.length when the read timeout expires;
        // callers must use the returned count.
        int numberOfBytesRead = jniRead(getHandle(), data, getReadTimeout());

        return numberOfBytesRead;
    }

    @Override
    protected final int doWrite(byte[] data) throws ResourceException {
        Verify.notEqual("serialPort.getHandle()", getHandle(), "AbstractComm.INVALID_HANDLE", AbstractComm.INVALID_HANDLE, VerifierException.class);
        Verify.notNull("data", data);

        try {
        	return jniWrite(getHandle(), data, getWriteTimeout());
        }
        catch (ResourceException e) {
            try {
                // If this close also fails, its exception is wrapped and thrown in place of the
                // original write failure.
                this.close();
            }
            catch (ResourceException e1) {
                LogHelper.warn(this, e1, "Wrapping into ResourceException!");
                throw new ResourceException(e1);
            }

            throw e;
        }
    }
    /**
     * Two overloads: Windows opens by COM number and other systems open by port name. Every other
     * native call takes the int handle returned here.
     */
    private static native int jniOpen(int comId) throws ResourceException;    
    private static native int jniOpen(String portName) throws ResourceException;
    private static native void jniClose(int handle) throws ResourceException;
    private static native int jniWrite(int handle, byte[] data, int timeout) throws ResourceException;
    private static native int jniRead(int handle, byte[] data, int timeout) throws ResourceException;
    private static native void jniSetCommParams(int handle, int baudrate, byte parity, byte stopBits, byte byteSize) throws ResourceException;
    private static native int jniGetAvailableByteCount(int handle) throws ResourceException;
}
