package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.NumberRegister;

import java.util.Objects;

/**
 * Abstract base class for lut identifier adapter implementations of Nanao LCDs.
 */
public abstract class AbstractNanaoLutIdentifierAdapter implements NanaoLutIdentifierAdapter {
    
    /**
     * Lock register writing value that means unlocked.
     */
    public static final byte UNLOCKED_LUT_REGISTER_VALUE = 1;
    
    /**
     * Lock register writing value that means locked.
     */
    public static final byte LOCKED_LUT_REGISTER_VALUE = 0;
    
    
    /**
     * Every register lookup in this adapter goes through this monitor.
     */
    private final NanaoLcd monitor;
    
    /**
     * Resolved lazily. It stays null when neither a lock-LUT nor a flat-mode-skip byte register
     * exists, and then isLockable returns false.
     */
    private DefaultByteRegister lockLutRegister;
    
    /**
     * A null here makes the lazy getter retry the lookup, and that retry throws on failure.
     */
    private NumberRegister selectLutRegister;
    
    /**
     * Resolved only on the first sub screen access.
     */
    private NumberRegister subScreenRegister;
    
    
    /**
     * Constructs an instance. This instance is adapted to <code>monitor</code> and subclasses of it.
     * 
     * @param monitor
     *            the adapted monitor.
     */
    public AbstractNanaoLutIdentifierAdapter(final NanaoLcd monitor) {
        this.monitor = monitor;
        
        try {
            // Neither setter throws when called this way. The catch only satisfies the declared
            // exception, and a register not found stays null for a later lookup.
            setLockLutRegister();
            setSelectLutRegister(false);
        } catch (ResourceException e) {
        }
        
    }
    
    @Override
    public final void activateLut(final Long storagePosition) throws ResourceException {
        // The 2nd power state is checked first; while it is off, nothing is written to the
        // selector.
        if (!getMonitor().getPowerSelection()) {
            throw new ResourceException("Can't activate LUT : 2nd power is off.");
        }
        
        // Writes only when the position differs, which avoids a needless switch and the wait. A
        // null storagePosition throws NullPointerException here.
        if (!storagePosition.equals(getSelectLutRegister().read())) {
            getSelectLutRegister().write(storagePosition);
            // Pauses 200 ms between the write and the read-back that verifies it.
            ThreadHelper.uninterruptableSleep(200L);
            
            if (!storagePosition.equals(getSelectLutRegister().read())) {
                throw new ResourceException("Missed to activate LUT.");
            }
        }
        
    }

    @Override
    public final boolean isLockable() throws ResourceException {
        // Lockable means a lock register could be resolved. This call retries the lookup if none
        // was found before.
        if (getLockLutRegister() != null) {
            return true;
        }
        
        return false;
    }
    
    @Override
    public final boolean isLutActive(final Long storagePosition) throws ResourceException {
        // While 2nd power is off, no LUT counts as active.
        if (!getMonitor().getPowerSelection()) {
            return false;
        }
        
        // Objects.equals is used, so a null position does not throw; it matches only a null read.
        if (Objects.equals(getSelectLutRegister().read(), storagePosition)) {
            return true;
        }
        
        return false;
    }

    @Override
    public final void doMakeSubScreenSameAsMainScreen(final Long storagePosition) throws ResourceException {
        NanaoLcd nanao = getMonitor();
        
        // Acts only when both registers exist and the display mode is not 0. Otherwise the call
        // returns without doing anything.
        if (nanao.hasRegister(RegisterIdent.NANAO_SUB_SCREEN_LUT_SELECTOR)
                && nanao.hasRegister(RegisterIdent.NANAO_DISPLAY_MODE_SELECT)
                && nanao.getNumberRegister(RegisterIdent.NANAO_DISPLAY_MODE_SELECT).read().longValue() != 0L) {
            // only if a sub screen LUT selector exists and the display mode select is not 0
            if (!nanao.getPowerSelection()) {
                throw new ResourceException("Can't activate LUT : 2nd power is off.");
            }

            // Uses the same write, wait and verify sequence as activateLut, on the sub screen
            // selector.
            if (!storagePosition.equals(getSubScreenRegister().read())) {
                getSubScreenRegister().write(storagePosition);
                ThreadHelper.uninterruptableSleep(200L);

                if (!storagePosition.equals(getSubScreenRegister().read())) {
                    throw new ResourceException("Missed to activate LUT.");
                }
            }
        }
    }

    
    /**
     * Checks whether the specified LUT is locked.
     * 
     * @param index
     *            index of the LUT in the returned lock value array of the lock LUT/flat mode skip register call.
     * @return <code>true</code> if the LUT is locked, <code>false</code> otherwise.
     * @throws ResourceException
     *             if failed to perform the task.
     */
    protected final boolean doIsLocked(final int index) throws ResourceException {
        // Without a lock register, every LUT reports unlocked.
        if (isLockable()) {
            byte[] lockLutsArray = getLockLutRegister().read();
            
            // An index past the end of the array trips the assertion; with assertions disabled,
            // the LUT reports unlocked.
            if (lockLutsArray.length > index) {
                // Locked is encoded as 0 and unlocked as 1. Any other byte counts as unlocked.
                if (lockLutsArray[index] == LOCKED_LUT_REGISTER_VALUE) {
                    return true;
                }
                
                return false;
            }
            
            assert false : "wrong index for lock lut";
        }
        
        return false;
    }

    /**
     * Locks or unlocks the specified LUT.
     * 
     * @param locked
     *            <code>true</code> if the LUT is to be locked, <code>false</code> otherwise.
     * @param index
     *            index of the LUT in the returned lock value array of the lock LUT/flat mode skip register call.
     * @throws ResourceException
     *             if failed to perform the task.
     */
    protected final void doLock(final boolean locked, final int index) throws ResourceException {
        assert getLockLutRegister() != null;
        
        if (getLockLutRegister() == null) {
            throw new ResourceException("LockLutRegister is null.");
        }
        
        // The whole array is read, one entry changed and the whole array written back, so the
        // other LUTs keep their state.
        byte[] lockLutsArray = getLockLutRegister().read();

        // An index beyond the array is ignored without error.
        if (lockLutsArray.length > index) {
            byte setValue = locked ? LOCKED_LUT_REGISTER_VALUE : UNLOCKED_LUT_REGISTER_VALUE;
            
            // Nothing is written when the entry already holds the target value.
            if (setValue != lockLutsArray[index]) {
                if (locked) {
                    // locking is only done if more than one LUT is still unlocked
                    boolean lockAvailable = false;
                    // Counts entries that are not locked. For example, [0,1,0] has one, so locking
                    // index 1 is refused. [1,1,0] has two, so it proceeds and one stays unlocked.
                    int lockCount = 0;
                    
                    for (byte lockValue : lockLutsArray) {
                        if (lockValue != LOCKED_LUT_REGISTER_VALUE) {
                            lockCount++;
                            
                            if (lockCount > 1) {
                                lockAvailable = true;
                                break;
                            }
                        }
                    }
                    
                    // A refused lock returns without an exception.
                    if (!lockAvailable) {
                        return;
                    }
                    
                }
                
                lockLutsArray[index] = setValue;
                getLockLutRegister().write(lockLutsArray);
            }
        }
        
    }

    /**
     * Gets the adapted monitor.
     * 
     * @return The adapted monitor.
     */
    protected final NanaoLcd getMonitor() {
        return monitor;
    }
    
    
    private DefaultByteRegister getLockLutRegister() {
        // The lookup is retried on every call for as long as no register is found.
        if (lockLutRegister == null) {
            setLockLutRegister();
        }
        
        return lockLutRegister;
    }
    
    private NumberRegister getSelectLutRegister() throws ResourceException {
        // This path throws if the selector still cannot be resolved.
        if (selectLutRegister == null) {
            setSelectLutRegister(true);
        }
        
        return selectLutRegister;
    }
    
    private NumberRegister getSubScreenRegister() throws ResourceException {
        if (subScreenRegister == null) {
            setSubScreenRegister();
        }
        
        return subScreenRegister;
    }

    private void setSubScreenRegister() {
        NumberRegister subScreenRegister;
        
        try {
            // A ClassCastException or ResourceException leaves the field null, so the next access
            // looks it up again.
            subScreenRegister = monitor.getNumberRegister(RegisterIdent.NANAO_SUB_SCREEN_LUT_SELECTOR);
        } catch (ClassCastException e) {
            subScreenRegister = null;
        } catch (ResourceException e) {
            subScreenRegister = null;
        }

        this.subScreenRegister = subScreenRegister;
    }
    
    private void setLockLutRegister() {
        DefaultByteRegister lockRegister = null;
        
        try {
            // NANAO_LOCK_LUT takes precedence over NANAO_FLAT_MODE_SKIP when both exist.
            if (monitor.hasRegister(RegisterIdent.NANAO_LOCK_LUT)) {
                lockRegister = monitor.getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_LOCK_LUT);
            } else if (monitor.hasRegister(RegisterIdent.NANAO_FLAT_MODE_SKIP)) {
                lockRegister = monitor.getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_FLAT_MODE_SKIP);
            }
        } catch (ClassCastException exception) {
            lockRegister = null;
        } catch (ResourceException exception) {
            lockRegister = null;
        }

        lockLutRegister = lockRegister;
    }

    private void setSelectLutRegister(final boolean throwResourceException) throws ResourceException {
        NumberRegister selectRegister;
        
        try {
            selectRegister = monitor.getNumberRegister(RegisterIdent.LUT_SELECTOR);
        } catch (ClassCastException e) {
            selectRegister = null;
        } catch (ResourceException e) {
            selectRegister = null;
        }
        
        // Only the lazy getter asks for an exception; the constructor call just leaves the field
        // null.
        if (selectRegister == null && throwResourceException) {
            throw new ResourceException("Maybe invalid connection...");
        }
        selectLutRegister = selectRegister;
    }
    
}
