/*
 * Adapts a Long OSD_LOCK register to LockOsd: any nonzero value reads as locked, locking writes 1
 * and unlocking 0, and persisting delegates to the register's prog. create returns null when the
 * monitor lacks the register or it is unavailable.
 */
package com.garrolor.dt.monitor.eizodt.lcd.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

public final class DefaultLockOsd implements LockOsd {
 private final Register<Long> osdLockRegister;

 public DefaultLockOsd(Register<Long> osdLockRegister) {
  this.osdLockRegister = osdLockRegister;
 }
 
 /**
  * @return The {@link LockOsd} implementation.
  *         May be <code>null</code> in case of no implementation supported.
  */
 public static LockOsd create(final Monitor monitor) throws ResourceException {
  if (monitor.hasRegister(RegisterIdent.OSD_LOCK)) {
   Register<Long> register = monitor.getRegister(RegisterIdent.OSD_LOCK);
   if (register.isAvailable()) {
    return new DefaultLockOsd(register);
   }
  }
  return null;
 }
 
 @Override
 public boolean isKeypadLocked() throws ResourceException {
  return osdLockRegister.read() != 0;
 }

 @Override
 public void persistKeypadLock() throws ResourceException {
  // setKeypadLocked only writes; this prog call is the separate step for persisting.
  osdLockRegister.prog();
 }

 @Override
 public void setKeypadLocked(boolean keypadLocked) throws ResourceException {
  osdLockRegister.write(keypadLocked ? 1l : 0l);
 }

}
