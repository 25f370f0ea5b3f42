package com.garrolor.dt.comm.ddc.api;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;

import javax.persistence.Entity;
import javax.persistence.Transient;

/**
 * Represents the DDC information for a monitor or a docking station.
 *
 * @see CommandBytes
 */
@Entity
public abstract class DDCSetting extends CommSetting {
    private static final long serialVersionUID = 1L;

    /**
     * The DDC I2C address for the display.
     */
    private byte busAddress = DDC.DEFAULT_EDID_ADDRESS;
    /**
     * Not mapped directly, since its getter is transient; it is persisted only through its class.
     */
    private CommandBytes commandBytes;
    private boolean pollCommandSupported = true;
    /**
     * Affects only the label from getCommType and is not printed by toString.
     */
    private boolean isDdcciFlg = false;

    /**
     * Datalength when reading and writing.
     */
    private int maxReadWriteLength;

    protected DDCSetting() {
        // A null comm class is used for persistence.
        this(null);
    }

    protected DDCSetting(final Class<? extends Comm> commClass) {
        super(commClass);
        // Transfers default to 128 bytes.
        maxReadWriteLength = AbstractDDC.NANAO_I2C_MAX_DATA_LENGTH;
    }

    @Override
    public DDCSetting clone() {
        return (DDCSetting) super.clone();
    }

    public byte getBusAddress() {
        return busAddress;
    }

    public int getMaxReadWriteLength() {
        return maxReadWriteLength;
    }

    @Transient
    public final CommandBytes getCommandBytes() {
        return commandBytes;
    }

    /**
     * Persisted form of the command bytes. Do not use, only for JPA!
     */
    @Deprecated
    public Class<? extends CommandBytes> getCommandBytesClass() {
        return commandBytes != null ? commandBytes.getClass() : null;
    }

    /**
     * Deriving classes should give a implementation considering what the actual device needs as a delay between the bytes it receives.
     *
     * @return
     *         Minimum delay between individual bytes that need to be sent.
     */
    @Transient
    public int getMinByteDelay() {
        return 0;
    }

    public boolean isPollCommandSupported() {
        // Without command bytes there is no poll command, so polling counts as unsupported
        // whatever the flag says.
        if (commandBytes == null) {
            return false;
        } else {
            return pollCommandSupported;
        }
    }

    public void setBusAddress(final byte address) {
        this.busAddress = address;
    }

    public void setMaxReadWriteLength(final int length) {
        this.maxReadWriteLength = length;
    }

    public final void setCommandBytes(final CommandBytes commandBytes) {
        this.commandBytes = commandBytes;
    }

    /**
     * Restores the command bytes from their persisted class. Do not use, only for JPA!
     */
    @Deprecated
    public void setCommandBytesClass(final Class<? extends CommandBytes> commandBytesClass) {
        // Restores the value by calling the stored class's public no-argument constructor, so only
        // command byte classes that set their values in that constructor survive persistence.
        // Reflection failures are rethrown unchecked.
        try {
            if (commandBytesClass != null) {
                commandBytes = commandBytesClass.newInstance();
            } else {
                commandBytes = null;
            }
        } catch (final InstantiationException e) {
            throw new RuntimeException(e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public void setPollCommandSupported(final boolean pollable) {
        this.pollCommandSupported = pollable;
    }

    public void setDdcciFlg(final boolean isDdcciFlg) {
        this.isDdcciFlg = isDdcciFlg;
    }

    @Override
    public String toString() {
        // %x prints a byte unsigned, so address 0xA0 appears as "0xa0".
        return String.format("[%s, busAddress=0x%x, commandBytes=%s, pollCommandSupported=%b]", super.toString(), busAddress, commandBytes, pollCommandSupported);
    }

    @Override
    @Transient
    public String getCommType() {
        if(isDdcciFlg) return "DDC/CI";
        return "DDC";
    }
}
