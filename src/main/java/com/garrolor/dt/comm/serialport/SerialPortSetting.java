/*
 * A persisted serial-port configuration: a physical port id plus baud rate, parity, stop bits and
 * byte size. Defaults are 9600 baud, no parity, one stop bit and 8 data bits. Each enum constant
 * carries the numeric code SerialPort passes to jniSetCommParams. The display-number and screen
 * getters return null or false here. The port name and description are built from the port id, and
 * the comm type is fixed as "RS232C".
 */
package com.garrolor.dt.comm.serialport;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.environment.DisplayNumber;

import java.awt.Rectangle;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.Transient;

@Entity
public class SerialPortSetting extends CommSetting {

    private static final long serialVersionUID = 1L;

    public SerialPortSetting(Class<? extends Comm> commClass, String physicalPortId) {
        super(commClass);
        this.physicalPortId = physicalPortId;
    }

    public SerialPortSetting(String physicalPortId) {
        // Binds the setting to SerialPort as its comm class.
        this(SerialPort.class, physicalPortId);
    }

    protected SerialPortSetting() {
        this(null);
    }

    @Override
    public SerialPortSetting clone() {
        return (SerialPortSetting)super.clone();
    }

    /**
     * Constant names start with an underscore because Java identifiers cannot begin with a digit;
     * getValue returns the numeric rate.
     */
    public enum Baudrate {
        _115200(115200),
        _19200(19200),
        _38400(38400),
        _4800(4800),
        _9600(9600);

        private int value;

        Baudrate(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum ByteSize {
        _6((byte)6),
        _7((byte)7),
        _8((byte)8);

        private byte value;

        ByteSize(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return this.value;
        }
    }

    public enum Parity {
        /**
         * Native parity codes: NO is 0, ODD is 1, EVEN is 2.
         */
        EVEN((byte)2),
        NO((byte)0),
        ODD((byte)1);

        private byte value;

        Parity(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return this.value;
        }
    }

    public enum StopBits {
        /**
         * These are native codes, not stop-bit counts: ONE maps to 0 and TWO maps to 2.
         */
        ONE((byte)0),
        TWO((byte)2);

        private byte value;

        StopBits(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return this.value;
        }
    }

    /**
     * EnumType.STRING stores the constant name, so renaming a constant changes what is persisted,
     * while reordering constants does not.
     */
    @Enumerated(EnumType.STRING)
    public Baudrate getBaudrate() {
        return this.baudrate;
    }

    public void setBaudrate(Baudrate baudrate) {
        this.baudrate = baudrate;
    }

    private Baudrate baudrate = Baudrate._9600;

    @Enumerated(EnumType.STRING)
    public ByteSize getByteSize() {
        return this.byteSize;
    }

    public void setByteSize(ByteSize byteSize) {
        this.byteSize = byteSize;
    }

    private ByteSize byteSize = ByteSize._8;

    @Enumerated(EnumType.STRING)
    public Parity getParity() {
        return this.parity;
    }

    public void setParity(Parity parity) {
        this.parity = parity;
    }

    private Parity parity = Parity.NO;

    @Lob
    public String getPhysicalPortId() {
        return this.physicalPortId;
    }

    @Transient
    public String getPortDescription() {
        // The description is the same text as the port name.
        return this.getPortName();
    }

    @Transient
    public String getPortName() {
        // For example, port id "COM3" gives "Serial Port (COM3)", and a null id gives "Serial Port
        // (null)".
        return String.format("Serial Port (%s)", this.getPhysicalPortId());
    }

    @Enumerated(EnumType.STRING)
    public StopBits getStopBits() {
        return this.stopBits;
    }

    public void setStopBits(StopBits stopBits) {
        this.stopBits = stopBits;
    }

    private StopBits stopBits = StopBits.ONE;

    @Transient
    public DisplayNumber getSuppliedDisplayNumber() {
        return null;
    }

    @Transient
    public final Rectangle getSuppliedScreenRectangle() {
        return null;
    }

    @Transient
    public boolean isDisplayNumberProvider() {
        return false;
    }

    @Override
    public final String toString() {
        // Enum fields print their constant names, for example baudrate=_9600.
        return String.format(
                "[%s, baudrate=%s, parity=%s, stopBits=%s, byteSize=%s]"
                , super.toString(), this.baudrate, this.parity, this.stopBits, this.byteSize
        );
    }

    protected void setPhysicalPortId(String physicalPortId) {
        this.physicalPortId = physicalPortId;
    }

    private String physicalPortId;

    @Override
    @Transient
    public String getCommType() {
        return "RS232C";
    }
}
