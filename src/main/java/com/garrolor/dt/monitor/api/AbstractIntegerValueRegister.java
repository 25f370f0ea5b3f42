/*
 * Integer-valued register that plugs into the default register's read, write and cache flow. It
 * supplies the byte conversions that flow calls, using the register size and byte order from the
 * number properties. It also checks values against the properties' minimum and maximum. A write to
 * LUT_SELECTOR first fetches the current raw value through readRawData, so only the lowest byte is
 * replaced and the upper bytes keep what the monitor holds.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.comm.api.HardwareResourceException;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.converter.IntegerStringConverter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;

public abstract class AbstractIntegerValueRegister<PROPERTIES extends NumberRegisterProperties<? extends CommProtocol>>
        extends AbstractDefaultRegister<Integer, PROPERTIES> implements IntegerNumberRegister {

    protected AbstractIntegerValueRegister(PROPERTIES registerProperties, RegisterIdent registerIdent) {
        super(registerProperties, IntegerStringConverter.class, registerIdent);
    }

    @Override
    public final Long getMaxValue() throws ResourceException {
        return getRegisterProperties().getMaxValue();
    }

    @Override
    public final Long getMinValue() throws ResourceException {
        return getRegisterProperties().getMinValue();
    }

    @Override
    protected byte[] convertRegisterValueToByteArray(Integer registerValue) throws ResourceException {
        if (this.getRegisterIdent().equals(RegisterIdent.LUT_SELECTOR)) {
            Integer readValue = readRawData();
            if (readValue != null) {
                // The mask keeps every byte above the lowest. For getSize() 2, 256^2-1 is 0xFFFF
                // and XOR 255 leaves 0xFF00, so a raw read of 0x1234 merged with 5 gives 0x1205.
                Long mask = (long) Math.pow(256, this.getSize()) - 1;
                mask ^= 255;
                registerValue = (int) ((readValue.intValue() & mask) | registerValue);
            }
        }

        return Converter.toByteArray(registerValue, this.getSize(), getRegisterProperties().isBigEndian());
    }

    /**
     * Unlike read, this reads and decodes without updating the cache or writing the log file, and
     * only PRE_READ listeners are notified. A ResourceException is retried up to the retry count
     * with 200 ms pauses, so a count of 2 allows 3 attempts. A HardwareResourceException is
     * annotated and thrown at once.
     */
    protected Integer readRawData(ProgressListener... progressListeners) throws ResourceException {
        notifyRegisterValueChangedListeners(RegisterValueChangedListener.NotifyMethod.PRE_READ);

        int retries = getRegisterProperties().getReadWriteRetryCount();
        for (int i = 0;; i++) {
            try {
                byte[] byteArray = getCommProtocol().read(this, progressListeners);
                Integer value = registerValueFromByteArray(byteArray);
                return value;
            } catch (HardwareResourceException exception) {
                exception.annotate("Affected Register", this);
                throw exception;
            } catch (ResourceException e) {
                if (i >= retries) {
                    throw e;
                }
                ThreadHelper.uninterruptableSleep(200);
                LogHelper.debug(this, "Retrying to read from register %s", this);
            }
        }
    }

    @Override
    protected final Integer doValidateRegisterValue(Integer registerValue) throws ResourceException {
        Long maxValue = this.getMaxValue();
        try {
            // special case for NANAO_REAR_GAMMA_TABLE_PAGE: maximum is 255
            if (this.getRegisterIdent().equals(RegisterIdent.NANAO_REAR_GAMMA_TABLE_PAGE)) {
                maxValue = 255L;
            }
        } catch (Exception e) {
        }
        // The Long limits from the properties are narrowed to int with intValue before the range
        // check.
        return ValidMaker.validateRange(registerValue, getMinValue().intValue(), maxValue.intValue(), this);
    }

    @Override
    protected Integer registerValueFromByteArray(byte[] byteArray) throws NullPointerException, IllegalArgumentException {
        // The decoded number is narrowed to int with intValue.
        return Converter.fromByteArray(byteArray, getRegisterProperties().isBigEndian()).intValue();
    }
}
