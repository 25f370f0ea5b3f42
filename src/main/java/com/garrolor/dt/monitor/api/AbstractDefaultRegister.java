package com.garrolor.dt.monitor.api;

import com.garrolor.dt.comm.api.HardwareResourceException;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.lang.ReflectionUtils;
import com.garrolor.dt.commons.lang.WeakSet;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoRegisterProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Base for registers that keep the last value read or written and notify weakly held listeners
 * around read, write and prog. ResourceException failures are retried, and
 * HardwareResourceException failures are passed straight on.
 */
public abstract class AbstractDefaultRegister<T, PROPERTIES extends RegisterProperties<? extends CommProtocol>> extends
        AbstractRegister<T> {

    /**
     * Null means not yet computed. It is worked out once in isAssertEnabled() and then reused.
     */
    private static Boolean assertEnabled;
    private T cachedValue;
    private long cacheRefreshTime;
    private String logPath;
    private final PROPERTIES registerProperties;
    private Set<RegisterValueChangedListener> registerValueChangedListeners;

    protected AbstractDefaultRegister(PROPERTIES registerProperties,
            Class<? extends StringConverter<T>> stringConverterClass, RegisterIdent registerIdent) {
        super(stringConverterClass, registerIdent);
        this.registerProperties = registerProperties;
    }

    /**
     * @return true if assertions are enabled and the system property
     *         "AbstractDefaultRegister.assertEnabled" is set to true
     */
    protected static boolean isAssertEnabled() {
        if (assertEnabled == null) {
            // The assignment inside the assert statement only runs when JVM assertions are
            // enabled, so the flag stays false otherwise. After that, the system property must
            // also be "true".
            assertEnabled = false;
            assert (assertEnabled = true);
            if (assertEnabled) {
                assertEnabled = Boolean.valueOf(System.getProperty(
                        AbstractDefaultRegister.class.getSimpleName() + ".assertEnabled", "false")).booleanValue();
            }

        }
        return assertEnabled;
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DM_GC")
    public final boolean addRegisterValueChangedListener(RegisterValueChangedListener listener) throws AssertionError {
        // make sure we got a weak reference... else this will cause a memory
        // leak
        if (isAssertEnabled()) {
            // Collects dead listeners first, so that the size measured after add() does not shrink
            // because of entries that were already unreachable.
            System.gc();
            ThreadHelper.interruptableSleep(0);
        }

        boolean added = getRegisterValueChangedListeners().add(listener);

        if (isAssertEnabled()) {
            int listenerCount = getRegisterValueChangedListeners().size();
            Class<?> listenerClass = listener.getClass();
            // The listener set holds weak references. If the caller keeps no strong reference,
            // this GC removes the entry, the size drops and the assert below fails.
            listener = null; // release strong reference for GC
            System.gc();
            ThreadHelper.interruptableSleep(0);
            assert getRegisterValueChangedListeners().size() == listenerCount : "You must keep a reference to registerValueChangedListeners: "
                    + listenerClass.getName();
        }
        return added;
    }

    /**
     * @see #addRegisterValueChangedListener(RegisterValueChangedListener)
     */
    @Override
    public final boolean containsRegisterValueChangedListener(
            RegisterValueChangedListener registerValueChangedListener) {
        return getRegisterValueChangedListeners().contains(registerValueChangedListener);
    }

    /**
     * @return the piece of software that is used for monitor communication...
     *         ("DDC-CI", "USB HID", ...)
     */
    @Override
    public final CommProtocol getCommProtocol() {
        return getRegisterProperties().getCommProtocol();
    }

    /**
     * Returns a RegisterValue object for the given data from the monitor
     *
     * @param byteArray
     *            raw data read from the monitor
     * @return RegisterValue<T>
     * @throws ResourceException
     */
    @Override
    public final RegisterValue<T> createRegisterValueFromByteArray(byte[] byteArray) throws ResourceException {
        return createRegisterValue(registerValueFromByteArray(byteArray));
    }

    /**
     * @return the name of the register ("DV_VOLUME", ...) as string
     */
    @Override
    public final String getName() {
        return getRegisterIdent().name();
    }

    /**
     * @return long value of the register number
     * @throws ResourceException
     *             if a problem occurs during property loading
     */
    @Override
    public final Long getNumber() throws ResourceException {
        return (long) getRegisterProperties().getRegisterNumber();
    }

    /**
     * @return Returns the RegisterProperties.
     */
    @Deprecated
    public final PROPERTIES getProperties() {
        return getRegisterProperties();
    }

    /**
     * @return timeout value of the register read access
     */
    @Override
    public final Integer getReadTimeout() {
        return getRegisterProperties().getReadTimeout();
    }

    /**
     * @return the size of the register value.
     * @throws ResourceException
     *             if a problem occurs during property loading
     */
    @Override
    public final int getSize() throws ResourceException {
        return getRegisterProperties().getSize();
    }

    /**
     * Retrieves value for read-enabled registers
     *
     * @return T - The value to return
     * @throws ResourceException
     *             if a problem occurs during reading from the monitor device
     */
    @Override
    public final T getValue() throws ResourceException {
        // A missing or expired cache triggers a hardware read, which also refills the cache.
        // Otherwise the cached value is served.
        T value;
        if (valueMustBeUpdated()) {
            /*
             * cached value is not available => retrieve one
             */
            value = read();
        } else {
            value = getCachedValue();
        }
        assert value != null;
        // Cloneable values are returned as copies, so callers cannot change the cached instance.
        // If cloning fails, the cached instance itself is returned.
        if (value instanceof Cloneable) {
            try {
                return ReflectionUtils.clone(value);
            } catch (CloneNotSupportedException e) {
                LogHelper.error(this, e, "Could not clone %s! Going to return the cached value!", value);
                assert false : "see error.log";
                return value;
            }
        }
        return value;
    }

    /**
     * @return timeout value of the register write access
     */
    @Override
    public final Integer getWriteTimeout() {
        return getRegisterProperties().getWriteTimeout();
    }

    /**
     * @return true if register value is available in this configuration
     * @throws ResourceException
     *             if a problem occurs during property loading
     */
    @Override
    public final boolean isAvailable() throws ResourceException {
        return getRegisterProperties().isAvailable();
    }

    /**
     * @return true if the register value is cacheable
     */
    @Override
    public final boolean isCacheable() {
        return getRegisterProperties().isCacheable();
    }

    /**
     * @return true if the register can be read
     * @throws ResourceException
     *             if a problem occurs during property loading
     */
    @Override
    public final boolean isReadable() throws ResourceException {
        return getRegisterProperties().isReadable();
    }

    /**
     * @return true if the register can be written to
     * @throws ResourceException
     *             if a problem occurs during property loading
     */
    @Override
    public final boolean isWriteable() throws ResourceException {
        return getRegisterProperties().isWriteable();
    }

    /**
     * Performs a prog register set call.
     *
     * @throws ResourceException
     *             if a problem occurs during communication with the monitor
     * @see RegisterValueChangedListener
     */
    @Override
    public final void prog() throws ResourceException {
        // If prog() throws, POST_PROG is never sent.
        notifyRegisterValueChangedListeners(RegisterValueChangedListener.NotifyMethod.PRE_PROG);
        getCommProtocol().prog(this);
        notifyRegisterValueChangedListeners(RegisterValueChangedListener.NotifyMethod.POST_PROG);
    }

    /**
     * Reads the current value from the display
     *
     * @param retries
     *            number of retries after a failed read
     * @param progressListeners
     * @return the value read
     * @throws ResourceException
     *             if a problem occurs during communication with the monitor
     * @see RegisterValueChangedListener
     */
    @Override
    public final T read(int retries, ProgressListener... progressListeners) throws ResourceException {
        // PRE_READ is sent once per call, not once per attempt. There are at most retries + 1
        // attempts.
        notifyRegisterValueChangedListeners(RegisterValueChangedListener.NotifyMethod.PRE_READ);
        for (int i = 0;; i++) {
            try {
                outputLog(this.getProperties(), this.getMonitor(), this.getName(), new byte[] {}, true, true);

                byte[] byteArray = getCommProtocol().read(this, progressListeners);

                outputLog(this.getProperties(), this.getMonitor(), this.getName(), byteArray, true, false);

                T value;

                // Only the first byte is decoded for LUT_SELECTOR, and an empty response throws
                // here. On write, subclasses keep the other bytes by reading them back first.
                if (this.getRegisterIdent().equals(RegisterIdent.LUT_SELECTOR)) {
                    value = registerValueFromByteArray(new byte[] { byteArray[0] });
                } else {
                    value = registerValueFromByteArray(byteArray);
                }

                setCachedValue(value);

                return value;
            } catch (HardwareResourceException exception) {
                // Hardware failures are annotated with this register and rethrown without
                // retrying.
                exception.annotate("Affected Register", this);
                throw exception;
            } catch (ResourceException e) {
                if (i >= retries) {
                    throw e;
                }
                // There is a 200 ms pause between attempts. For example, retries = 2 gives up to 3
                // attempts with 400 ms of sleep.
                ThreadHelper.uninterruptableSleep(200);
                LogHelper.debug(this, "Retrying to read from register %s", this);
            }
        }
    }

    private String getLogPath() {
        if (logPath == null) {
            // The variable is joined to the file name with no separator, so it has to end in one
            // for the log to land inside that directory.
            logPath = System.getenv("RADICS_HOME") != null ? System.getenv("RADICS_HOME") + "libEizoDevice.log"
                    : "libEizoDevice.log";
        }
        return logPath;
    }

    /**
     * This only logs for NanaoRegisterProperties, and only when the log file already exists; the
     * file is never created here. IOExceptions are swallowed so that logging never stops a
     * register access.
     */
    private void outputLog(PROPERTIES property, Monitor monitor, String registerName, byte dataArray[],
            boolean isRead, boolean beforeSet) {
        if (property instanceof NanaoRegisterProperties) {
            File file = new File(this.getLogPath());
            if (file.exists()) {
                try {
                    FileWriter filewriter = new FileWriter(file, true);

                    String type = beforeSet ? "Try to " : "";
                    type += isRead ? "Read" : "Write";

                    GregorianCalendar date = new GregorianCalendar();

                    NanaoRegisterProperties nanaoProperty = (NanaoRegisterProperties) property;
                    String upage = "0x" + Integer.toHexString(nanaoProperty.getUspage());
                    String usage = "0x" + Integer.toHexString(nanaoProperty.getUsusage());
                    String usbInfo = registerName + "(" + upage + ", " + usage + ")";

                    String dataString = "";
                    for (byte b : dataArray) {
                        // Masking stops sign extension: byte 0xA3 prints as "a3", not "ffffffa3".
                        // There is no zero padding, so 0x05 prints as "5".
                        dataString += Integer.toHexString(b & 0x0000FF) + " ";
                    }
                    String log = date.getTime().toString() + ", " + System.currentTimeMillis() + "[ms], "
                            + monitor.getDeviceName() + ", " + type + ", " + usbInfo + ", " + dataString + "\r\n";
                    filewriter.write(log);
                    filewriter.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Reads the current value from the display
     *
     * @param progressListeners
     * @return the value read
     * @throws ResourceException
     *             if a problem occurs during communication with the monitor
     * @see RegisterValueChangedListener
     */
    @Override
    public final T read(ProgressListener... progressListeners) throws ResourceException {
        // Uses the retry count configured in the register properties.
        return read(getRegisterProperties().getReadWriteRetryCount(), progressListeners);
    }

    /**
     * @return true if listener was removed, false otherwise
     * @see #addRegisterValueChangedListener(RegisterValueChangedListener)
     */
    @Override
    public final boolean removeRegisterValueChangedListener(RegisterValueChangedListener listener) {
        return getRegisterValueChangedListeners().remove(listener);
    }

    @Override
    public final void resetCachedValue() {
        // A null cache forces the next getValue() to read from the hardware.
        setCachedValue(null);
    }

    /**
     * Sets the provided value, if the register can be written hardware-wise!
     *
     * @param registerValue
     *            value to set
     * @throws VerifierException
     *             if invalid value is to be set
     * @throws ResourceException
     *             if a problem occurs during communication with the monitor
     */
    @Override
    public final void setValue(T registerValue) throws VerifierException, ResourceException {
        // The write is skipped only when the register is cacheable and the cached value equals the
        // new one. A null value never matches, so it always goes to write().
        if (isCacheable() && getCachedValue() != null && getCachedValue().equals(registerValue)) {
            return;
        }
        write(registerValue);
    }

    /**
     * Write the value given to the hardware device and retries the operation if
     * something unexpected happen. The value is validated.
     *
     * @param registerValue
     * @throws VerifierException
     * @throws ResourceException
     * @throws IllegalArgumentException
     *             if register can't be written to!
     */
    @Override
    public final void write(T registerValue) throws VerifierException, ResourceException, IllegalArgumentException {
        // This check comes before PRE_WRITE, so listeners are not notified for read-only
        // registers.
        if (!isWriteable()) {
            throw new IllegalArgumentException("Register " + getRegisterIdent() + " can't be written to!");
        }
        notifyRegisterValueChangedListeners(RegisterValueChangedListener.NotifyMethod.PRE_WRITE);
        // Validation runs once, before the retry loop, and its result replaces the value written.
        registerValue = validateRegisterValue(registerValue);
        int maxRetry = getRegisterProperties().getReadWriteRetryCount();
        for (int i = 0; i <= maxRetry; i++) {
            try {
                // Conversion sits inside the loop, so the LUT_SELECTOR read-modify-write in
                // subclasses is repeated on every attempt.
                byte[] writeData = convertRegisterValueToByteArray(registerValue);

                outputLog(this.getProperties(), this.getMonitor(), this.getName(), writeData, false, true);

                // Nanao registers wait both before and after the write.
                this.waitForKnaMonitor(this.getProperties());
                getCommProtocol().write(this, writeData);

                outputLog(this.getProperties(), this.getMonitor(), this.getName(), writeData, false, false);

                this.waitForKnaMonitor(this.getProperties());
                // The cache is only updated after a successful write, so a failed write leaves the
                // previous cached value in place.
                setCachedValue(registerValue);
                break;
            } catch (ResourceException e) {
                if (i >= maxRetry) {
                    throw e;
                }
                LogHelper.debug(this, "Retrying to write %s to register %s", registerValue.toString(), this);
                ThreadHelper.uninterruptableSleep(200);
            }
        }
        // POST_WRITE is only reached on success. When the last attempt fails, the exception skips
        // it.
        notifyRegisterValueChangedListeners(RegisterValueChangedListener.NotifyMethod.POST_WRITE);
    }

    private void waitForKnaMonitor(PROPERTIES property) {
        if (property instanceof NanaoRegisterProperties) {
            long sleepTime = this.getSleepingTime((NanaoRegisterProperties) property);
            if (sleepTime != 0) {
                ThreadHelper.uninterruptableSleep(sleepTime);
            }
        }
    }

    /**
     * Returns the wait in ms. A device type containing "R22" gives 2 ms and takes precedence over
     * the usage rule. Exceptions while querying the monitor are ignored and fall through to the
     * usage rule. All other cases give 0, which means no sleep.
     */
    private long getSleepingTime(NanaoRegisterProperties nanaoProperty) {
        long sleepTime = 0;
        try {
            final Monitor monitor = this.getMonitor();

            if (monitor != null) {
                String monitorName = this.getMonitor().getDeviceType();
                if (monitorName != null && monitorName.contains("R22")) {
                    return 2;
                }
            }
        } catch (Exception e) {
        }
        // wait 100 ms after accessing usage page 0xFF01, usage 0xA3
        if (nanaoProperty.getUspage() == 0xFF01 && nanaoProperty.getUsusage() == 0x00A3) {
            sleepTime = 100;
        }
        return sleepTime;
    }

    /**
     * @param registerValue
     *            value, never null
     * @return register value object writable to monitor, never null
     * @throws ResourceException
     *             if a problem occurs during monitor communication
     * @throws VerifierException
     */
    protected abstract byte[] convertRegisterValueToByteArray(T registerValue) throws ResourceException,
            VerifierException;

    /**
     * @return monitor, never null
     */
    protected final Monitor getMonitor() {
        return getCommProtocol().getMonitor();
    }

    /**
     * @return Returns the RegisterProperties.
     */
    protected final PROPERTIES getRegisterProperties() {
        return registerProperties;
    }

    protected final void notifyRegisterValueChangedListeners(RegisterValueChangedListener.NotifyMethod notifyMethod) {
        if (getRegisterValueChangedListeners().size() > 0) {
            // Listeners are notified from a snapshot, so a callback may add or remove listeners
            // without disturbing the iteration. The snapshot's strong references also keep
            // listeners alive until notification ends.
            Set<RegisterValueChangedListener> tmpSet = new HashSet<RegisterValueChangedListener>();
            tmpSet.addAll(getRegisterValueChangedListeners());

            for (RegisterValueChangedListener listener : tmpSet) {
                switch (notifyMethod) {
                case PRE_READ:
                    listener.preReadValue(this);
                    break;
                case POST_PROG:
                    listener.postProgValue(this);
                    break;
                case PRE_PROG:
                    listener.preProgValue(this);
                    break;
                case POST_WRITE:
                    listener.postWriteValue(this);
                    break;
                case PRE_WRITE:
                    listener.preWriteValue(this);
                    break;
                default:
                    // Any NotifyMethod constant not listed above throws.
                    throw new IllegalStateException("Unknown state: " + notifyMethod);
                }
            }
        }
    }

    /**
     * @param byteArray
     *            raw data read from the monitor, never null.
     * @return T - the register value
     * @throws ResourceException
     *             if a problem occurs during read-conversion
     */
    protected abstract T registerValueFromByteArray(byte[] byteArray) throws ResourceException;

    /**
     * @return true if the cached value has expired.
     */
    private boolean cacheTimeoutExpired() {
        // A cacheable register never expires and keeps its value until resetCachedValue(). Only
        // non-cacheable registers expire, once the refresh interval has passed.
        if (isCacheable()) {
            return false;
        }

        if (System.currentTimeMillis() > cacheRefreshTime) {
            return true;
        }
        LogHelper.debug(this, "Cache timeout for %s hasn't expired...", getRegisterIdent());
        return false;
    }

    private T getCachedValue() {
        return cachedValue;
    }

    private Set<RegisterValueChangedListener> getRegisterValueChangedListeners() {
        if (registerValueChangedListeners == null) {
            // Created lazily. It holds listeners weakly, so callers must keep their own
            // references.
            registerValueChangedListeners = Collections.synchronizedSet(new WeakSet<RegisterValueChangedListener>());
        }
        return registerValueChangedListeners;
    }

    private void setCachedValue(T cachedValue) {
        this.cachedValue = cachedValue;
        // now reset the cache's timeout for this register
        updateCacheRefreshTime();
    }

    /**
     * Only non-cacheable registers get a deadline. For example, an interval of 500 keeps serving
     * the cached value until 500 ms after the last read or write.
     */
    private void updateCacheRefreshTime() {
        if (isCacheable()) {
            return;
        }
        // next cache invalidation is now after the defined time in ms.
        cacheRefreshTime = System.currentTimeMillis() + getRegisterProperties().getCacheRefreshInterval();
    }

    private boolean valueMustBeUpdated() {
        // A null cache means there was never a read, or the cache was reset.
        if (getCachedValue() == null) {
            return true;
        }
        if (cacheTimeoutExpired()) {
            return true;
        }
        return false;
    }
}
