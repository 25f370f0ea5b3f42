/*
 * Wraps a number register so that each read and write on it happens while the monitor's boot
 * program is active. Listener handling, limits, size, timeouts and validation are passed straight
 * to the parent register. read and write follow the same sequence: save the current program and
 * switch to BOOT, call the parent, then switch back in a finally block. The saved program is held
 * in psdProgram between switchToBoot and restoreProgram, so the two calls must always be paired.
 * The last value read or written is cached, and isCacheable decides whether getValue may reuse it.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.converter.LongStringConverter;
import com.garrolor.dt.commons.locale.MessageFormat;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValue;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.AbstractRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.RegisterValueChangedListener;
import com.garrolor.dt.monitor.eizodt.api.PSDProgram;

/**
 * {@link HiresBootProgramRegister} is a register that reads and writes its parent register while the HiRes boot program is active.
 * The previously active program is restored after each read and write.
 */
public class HiresBootProgramRegister extends AbstractRegister<Long> implements NumberRegister {
    /**
     * Last value read or written. Null means nothing is cached, which is the state after
     * resetCachedValue and forces the next getValue to read.
     */
    private Long cachedValue;

    /**
     * Deadline in epoch milliseconds, 800 ms after the latest cache update. It is set only for
     * non-cacheable registers and is compared against the clock in cacheTimeoutExpired.
     */
    private long cacheRefreshTime;

    private final DefaultNumberRegister<?> parentRegister;

    private final PSDAccess psdAccess;

    /**
     * Program that was active before switchToBoot ran. restoreProgram switches back to it and
     * clears it only after an actual switch back.
     */
    private PSDProgram psdProgram;

    /**
     * Creates a new {@link HiresBootProgramRegister} instance.
     *
     * @param registerIdent the identifier for this register
     * @param parentRegister the number register that is to be read while boot program is switched
     * @param psdAccess the PSD access object used to switch programs
     */
    public HiresBootProgramRegister(final RegisterIdent registerIdent, final DefaultNumberRegister<?> parentRegister,
            final PSDAccess psdAccess) {
        super(LongStringConverter.class, registerIdent);

        Verify.notNull("parentRegister", parentRegister);
        Verify.notNull("psdAccess", psdAccess);

        this.parentRegister = parentRegister;
        this.psdAccess = psdAccess;
    }

    /**
     * Listeners are kept on the parent register, so they hear the parent's value changes, and add,
     * contains and remove all act on the parent's listener set.
     */
    @Override
    public final boolean addRegisterValueChangedListener(final RegisterValueChangedListener changeListener) {
        return getParentRegister().addRegisterValueChangedListener(changeListener);
    }

    @Override
    public final boolean containsRegisterValueChangedListener(final RegisterValueChangedListener registerValueChangedListener) {
        return getParentRegister().containsRegisterValueChangedListener(registerValueChangedListener);
    }

    @Override
    public final RegisterValue<Long> createRegisterValueFromByteArray(final byte[] response) throws ResourceException {
        return getParentRegister().createRegisterValueFromByteArray(response);
    }

    @Override
    public final CommProtocol getCommProtocol() {
        return getParentRegister().getCommProtocol();
    }

    @Override
    public final Long getMaxValue() throws ResourceException {
        return getParentRegister().getMaxValue();
    }

    @Override
    public final Long getMinValue() throws ResourceException {
        return getParentRegister().getMinValue();
    }

    @Override
    public final String getName() {
        // The name comes from the message bundle named after RegisterIdent, keyed by this
        // register's own ident, and not from the parent.
        return MessageFormat.getMessageFromBundle(RegisterIdent.class.getName(), getRegisterIdent().name());
    }

    @Override
    public final Long getNumber() throws ResourceException {
        return parentRegister.getNumber();
    }

    @Override
    public final Integer getReadTimeout() {
        return getParentRegister().getReadTimeout();
    }

    @Override
    public final int getSize() throws ResourceException {
        return getParentRegister().getSize();
    }

    @Override
    public final Long getValue() throws ResourceException {
        // A cacheable register reads only while no value is cached. A non-cacheable one reads on
        // every call.
        if (valueMustBeUpdated()) {
            // Calling read with no arguments resolves to the varargs overload, which calls
            // read(1), a single try.
            read();
        }

        return getCachedValue().longValue();
    }

    @Override
    public final Integer getWriteTimeout() {
        return getParentRegister().getWriteTimeout();
    }

    @Override
    public final boolean isAvailable() {
        // Reports the register as available whatever the parent says.
        return true;
    }

    @Override
    public final boolean isCacheable() {
        return getParentRegister().isCacheable();
    }

    @Override
    public final boolean isReadable() throws ResourceException {
        return getParentRegister().isReadable();
    }

    @Override
    public final boolean isWriteable() throws ResourceException {
        return getParentRegister().isWriteable();
    }

    @Override
    public final void prog() throws ResourceException {
        getParentRegister().prog();
    }

    @Override
    public final Long read(final int tries, final ProgressListener... listeners) throws ResourceException {
        // The result is discarded. Because this runs before the program switch, a failure here
        // leaves the active program unchanged.
        getParentRegister().getSize();

        switchToBoot();
        Long value;
        try {
            value = getParentRegister().read(tries);
        } finally {
            // Placed in finally so the earlier program is restored even when the parent read
            // throws. In that case the cache below is not updated.
            restoreProgram();
        }

        setCachedValue(value);

        return value;
    }

    @Override
    public final Long read(final ProgressListener... progressListeners) throws ResourceException {
        return read(1);
    }

    @Override
    public final boolean removeRegisterValueChangedListener(final RegisterValueChangedListener changeListener) {
        return getParentRegister().removeRegisterValueChangedListener(changeListener);
    }

    @Override
    public final void resetCachedValue() {
        setCachedValue(null);
    }

    @Override
    public final void setValue(final Long registerValue) throws VerifierException, ResourceException {
        // The device write is skipped only for a cacheable register whose cached value equals the
        // new one. For example, with 5 cached, setValue(5) does nothing and setValue(6) writes.
        if (isCacheable()) {
            Long cached = getCachedValue();
            if (cached != null && cached.equals(registerValue)) {
                return;
            }
        }

        write(registerValue);
    }

    @Override
    public final void write(final Long registerValue) throws VerifierException, ResourceException, IllegalArgumentException {
        // Checked before any program switch, so a rejected write never changes the active program.
        if (!isWriteable()) {
            throw new IllegalArgumentException("Register " + getRegisterIdent() + " can't be written to!");
        }

        switchToBoot();
        try {
            getParentRegister().write(registerValue);
        } finally {
            restoreProgram();
        }

        // Reached only after the parent write succeeded, so a failed write leaves the old cached
        // value in place.
        setCachedValue(registerValue);
    }

    @Override
    protected final Long doValidateRegisterValue(final Long registerValue) throws ResourceException {
        return getParentRegister().validateRegisterValue(registerValue);
    }

    private boolean cacheTimeoutExpired() {
        // A cacheable register always reports the timeout as not expired. Only a non-cacheable one
        // compares the clock against cacheRefreshTime.
        if (isCacheable()) {
            return false;
        }

        if (System.currentTimeMillis() > cacheRefreshTime) {
            return true;
        }

        LogHelper.debug(this, "Cache timeout for %s hasn't expired...", getRegisterIdent());

        return false;
    }

    private Long getCachedValue() {
        return cachedValue;
    }

    private DefaultNumberRegister<?> getParentRegister() {
        return parentRegister;
    }

    private PSDAccess getPsdAccess() {
        return psdAccess;
    }

    private PSDProgram getPsdProgram() {
        return psdProgram;
    }

    private void restoreProgram() throws ResourceException {
        if (getPsdProgram() == null) {
            return;
        }

        // If the saved program is already active, for instance because BOOT was active before
        // switchToBoot, no switch is sent and the saved program is kept.
        if (getPsdProgram() == getPsdAccess().getActivePSDProgram()) {
            return;
        }

        getPsdAccess().switchPSDProgram(getPsdProgram());
        setPsdProgram(null);
    }

    private void setCachedValue(final Long cachedValue) {
        this.cachedValue = cachedValue;

        updateCacheRefreshTime();
    }

    private void setPsdProgram(final PSDProgram psdProgram) {
        this.psdProgram = psdProgram;
    }

    private void switchToBoot() throws ResourceException {
        // Saves the current program first. If it is already BOOT, no switch command is sent.
        setPsdProgram(getPsdAccess().getActivePSDProgram());
        if (getPsdProgram() != PSDProgram.BOOT) {
            getPsdAccess().switchPSDProgram(PSDProgram.BOOT);
        }
    }

    private void updateCacheRefreshTime() {
        if (isCacheable()) {
            return;
        }

        // For example, an update at 10,000 ms sets the deadline to 10,800 ms.
        cacheRefreshTime = System.currentTimeMillis() + 800L;
    }

    private boolean valueMustBeUpdated() {
        // Checked in order: a non-cacheable register always reads, and a cacheable one reads when
        // nothing is cached. Otherwise cacheTimeoutExpired is consulted, which returns false for a
        // cacheable register.
        if (!isCacheable()) {
            return true;
        }

        if (getCachedValue() == null) {
            return true;
        }

        if (cacheTimeoutExpired()) {
            return true;
        }

        return false;
    }
}
