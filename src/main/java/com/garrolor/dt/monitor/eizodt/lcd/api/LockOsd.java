package com.garrolor.dt.monitor.eizodt.lcd.api;

import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Changing the keypad lock takes two steps: setKeypadLocked sets the state, and persistKeypadLock
 * programs it into the monitor.
 */
public interface LockOsd
{
   /**
    * Returns the state of the keypad lock 
    * @return true if the keypad lock is activated, false otherwise.
    * @throws ResourceException
    */
   boolean isKeypadLocked() throws ResourceException;
   
   /**
    * programms the keypad lock in to the monitor.
    * @throws ResourceException
    */
   void persistKeypadLock() throws ResourceException;
   
   /**
    * Sets the keypad lock of the monitor to the given state.
    * This method does not program the new state in the monitor! You have to 
    * invoke persistKeypadLock() to make the changes hold on.
    * 
    * @param locked The lock state. Set it to true to activate it.
    * @throws ResourceException 
    */
   void setKeypadLocked(boolean locked) throws ResourceException;
}
