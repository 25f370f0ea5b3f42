/*
 * Long-valued register that plugs into the default register's read, write and cache flow. It
 * supplies byte conversions sized and ordered by the number properties, and range validation
 * against their minimum and maximum. A write to LUT_SELECTOR first fetches the current raw value
 * through readRawData, so only the lowest byte is replaced and the upper bytes keep what the
 * monitor holds.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.comm.api.HardwareResourceException;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.converter.LongStringConverter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;

public abstract class AbstractLongValueRegister<PROPERTIES extends NumberRegisterProperties<? extends CommProtocol>>
        extends AbstractDefaultRegister<Long, PROPERTIES> implements NumberRegister {

    protected AbstractLongValueRegister(PROPERTIES registerProperties, RegisterIdent registerIdent) {
        super(registerProperties, LongStringConverter.class, registerIdent);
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
    protected byte[] convertRegisterValueToByteArray(Long registerValue) throws ResourceException {
        if (this.getRegisterIdent().equals(RegisterIdent.LUT_SELECTOR)) {
            Long readValue = readRawData();
            if (readValue != null) {
                // The mask keeps every byte above the lowest. For getSize() 3, 256^3-1 is 0xFFFFFF
                // and XOR 255 leaves 0xFFFF00, so a raw read of 0xABCDEF merged with 0x10 gives
                // 0xABCD10.
                Long mask = (long) Math.pow(256, this.getSize()) - 1;
                mask ^= 255;
                registerValue = (readValue.longValue() & mask) | registerValue;
            }
        }

        return Converter.toByteArray(registerValue, this.getSize(), getRegisterProperties().isBigEndian());
    }

    /**
     * Unlike read, this reads and decodes without updating the cache or writing the log file, and
     * only PRE_READ listeners are notified. A ResourceException is retried up to the retry count
     * with 200 ms pauses, so a count of 1 allows 2 attempts. A HardwareResourceException is
     * annotated and rethrown without a retry.
     */
    protected Long readRawData(ProgressListener... progressListeners) throws ResourceException {
        notifyRegisterValueChangedListeners(RegisterValueChangedListener.NotifyMethod.PRE_READ);

        int retries = getRegisterProperties().getReadWriteRetryCount();
        for (int i = 0;; i++) {
            try {
                byte[] byteArray = getCommProtocol().read(this, progressListeners);
                Long value = registerValueFromByteArray(byteArray);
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
    protected final Long doValidateRegisterValue(Long registerValue) throws ResourceException {
        Long maxValue = getMaxValue();
        try {
            // special case for NANAO_REAR_GAMMA_TABLE_PAGE: maximum is 255
            if (this.getRegisterIdent().equals(RegisterIdent.NANAO_REAR_GAMMA_TABLE_PAGE)) {
                maxValue = 255L;
            }
        } catch (Exception e) {
        }
        // The minimum and the possibly replaced maximum are passed as Long, without narrowing.
        return ValidMaker.validateRange(registerValue, getMinValue(), maxValue, this);
    }

    @Override
    protected Long registerValueFromByteArray(byte[] byteArray) throws NullPointerException, IllegalArgumentException {
        // The decoded number is returned as it is, so the full width that Converter yields is
        // kept.
        return Converter.fromByteArray(byteArray, getRegisterProperties().isBigEndian());
    }
}
