package com.garrolor.dt.comm.api;

import com.garrolor.dt.commons.resourceman.Resource;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Interface for providing communication capabilities on low (hardware near) level.
 */
public interface Comm extends Resource<Comm, CommSetting> {

   /** The default value for an read-timeout when creating a new {@link Comm}. */
   public static final int DEFAULT_READ_TIMEOUT = 1500;

   /** The default value for an write-timeout when creating a new {@link Comm}. */
   public static final int DEFAULT_WRITE_TIMEOUT = 1500;

   /** The maximal number of {@link byte}s to read. */
   public static final int MAX_READ_LEN = 65535;


   /**
    * Getter for the port name the {@link Comm}s low-level-access is related to.<br>
    * This name can be anything that allows the lower layer to access the intended port.
    * 
    * @return The port name.
    */
   public String getPortName();


   /**
    * Getter for the read-timeout to be used on this {@link Comm}'s read operations.<br>
    * The timeouts are in ms.
    * 
    * @return  The read timeout in ms.
    */
   public int getReadTimeout();


   /**
    * Getter for the write-timeout to be used on this {@link Comm}'s write operations.<br>
    * The timeouts are in ms.
    * 
    * @return  The write timeout in ms.
    */
   public int getWriteTimeout();


   /**
    * Getter for the state determining whether this port requires that each command must be repeated several times.
    *
    * @return  The flag indicating if command repetitions are needed.
    */
   public boolean isCommandRepetitionNeeded();


   /**
    * Request the low level operation to read {@link byte}s.
    * 
    * @param len         The amount off {@link byte}s to read.
    * 
    * @return            The read {@link byte} array.<br>
    * 
    * @throws ResourceException   for any error during the read operation.
    */
   public byte[] read(int len) throws ResourceException;


   /**
    * Reset the read timeout to the "real" previous value, 
    * which is the value before the first setReadTimeout call.
    */
   public void resetReadTimeout();
   
   
   /**
    * Reset all timeouts to the "real" previous values, 
    * which is the value before the first setReadTimeout/-WriteTimeout call.<br>
    * <br>
    * <b>NOTE</b>: This will dismiss all settings and set to the ones previously used as judged from first call on.
    * 
    * This is useful to re-establish the "real" default used by the system in a given scope:
    * <pre>
    * ...
    *    try {
    *       ...
    *       comm.setReadTimeout(READ_TIMEOUT);
    *       comm.setWriteTimeout(WRITE_TIMEOUT);
    *       ...
    *    }
    *    finally {
    *       comm.resetTimeouts();
    *    }
    * ...
    * </pre>
    * @see #restoreReadTimeout()
    * @see #restoreWriteTimeout()
    * @see #setReadTimeout(Integer) 
    * @see #setWriteTimeout(int)
    */
   public void resetTimeouts();
   
   
   /**
    * Reset the write timeout to the "real" previous value, 
    * which is the value before the first setWriteTimeout call.
    */
   public void resetWriteTimeout();
   
   
   /**
    * <p>Restore the read timeout to the previous value.
    * 
    * <p>This should always be called within a finally-block to balance any previous {@link #setReadTimeout(Integer)} calls:
    * <pre> 
    * ...
    *    setReadTimeout(READ_TIMEOUT);
    *    try {
    *       ...
    *    }
    *    finally {
    *       restoreReadTimeout();
    *    }
    * ...
    * </pre>
    * 
    * @see #setReadTimeout(Integer) 
    */
   public void restoreReadTimeout();
   
   
   /**
    * <p>Restore the write timeout to the previous value.<br>
    * 
    * <p>This should always be called within a finally-block to balance any previous {@link #setWriteTimeout(int)} calls:
    * <pre> 
    * ...
    *    setWriteTimeout(WRITE_TIMEOUT);
    *    try {
    *       ...
    *    }
    *    finally {
    *       restoreWriteTimeout();
    *    }
    * ...
    * </pre>
    *
    * @see #setWriteTimeout(int)
    */
   public void restoreWriteTimeout();
   
   
   /**
    * <p>Set the read timeout for this {@link Comm} to the given read timeout. 
    * If parameter is <code>null</code> the default timeout of {@link #DEFAULT_READ_TIMEOUT} is set.<br>
    * 
    * <p>Maybe you want to create a timeout (<code>int readTimeout = 1000;</code>) and commands 
    * like "write data" and "read 50 bytes" that belong logically together:
    * <pre>
    * ...
    *    final Comm comm = ...
    *    final int  readTimeout = 1000;
    *    ...
    *    comm.setReadTimeout(readTimeout);
    *    try {
    *       ...
    *    }
    *    finally {
    *       comm.restoreReadTimeout();
    *    }
    * ...
    * </pre>
    * 
    * @param readTimeout      The read timeout for this {@link Comm} in ms.
    * 
    * @see #restoreReadTimeout()
    */
   public void setReadTimeout(Integer readTimeout);
   

   /**
    * @param    writeTimeout The write timeout for this {@link Comm}.
    * 
    * @see #setReadTimeout(Integer)
    */
   public void setWriteTimeout(int writeTimeout);

   
   /**
    * Request the low level operation to write the {@link byte}s of the given {@link byte} array.
    * 
    * @param data        The data to write.
    * 
    * @throws ResourceException   for any error during the write operation.
    */
   public void write(byte... data) throws ResourceException;
   

}
