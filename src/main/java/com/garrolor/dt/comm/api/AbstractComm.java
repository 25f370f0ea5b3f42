package com.garrolor.dt.comm.api;

import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.resourceman.AbstractResource;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.Stack;

/**
 * This abstract class provides communication capabilities on low (hardware near ) level.<br>
 * 
 */
public abstract class AbstractComm extends AbstractResource<Comm, CommSetting> implements Comm {

   /** Marker for an invalid handle. */
   public static final int INVALID_HANDLE = -1;
   
   /** The handle of the underlying port. */
   private int handle = INVALID_HANDLE;

   /** The current read-timeout to take on read operations. */
   private int readTimeout = DEFAULT_READ_TIMEOUT;
   
   /** The read-timeout-stack. */
   private final Stack<Integer> readTimeoutStack = new Stack<Integer>();
   
   /** The current write-timeout to take on write operations. */
   private int writeTimeout = DEFAULT_WRITE_TIMEOUT;
   
   /** The write-timeout-stack. */
   private final Stack<Integer> writeTimeoutStack = new Stack<Integer>();

   /**
    * Constructor.
    *
    * @param setting  The setting of this comm.
    */
   public AbstractComm(CommSetting setting) {
      super(setting);
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void clear() throws ResourceException {
      // Clearing needs an open port; a closed port fails with a ResourceException before doClear
      // is reached.
      if (!isOpen()) {
         throw new ResourceException("Port for setting " + getCommSetting() + " is not open!");
      }
      byte[] clearedBytes = this.doClear();
      
      // doClear may return null or an empty array; only a non-empty result is logged.
      if (clearedBytes != null && clearedBytes.length > 0) {
         LogHelper.debug(this, "Cleared the bytes [%s] on port %s", StringHelper.toHexString(Integer.valueOf(clearedBytes.length), "", "", clearedBytes), getPortName());
      }
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public final boolean equals(Object obj) {
      // Equality depends only on the concrete class and the comm setting, so two comms of the same
      // class with equal settings are equal.
      if (this == obj)
         return true;
      if (obj == null)
         return false;
      if (!getClass().equals(obj.getClass()))
         return false;
      AbstractComm other = (AbstractComm)obj;
      if (getCommSetting() == null) {
         if (other.getCommSetting() != null)
            return false;
      } else if (!getCommSetting().equals(other.getCommSetting()))
         return false;
      return true;
   }
   
   
   /**
    * Getter for the comm setting.
    *
    * @return  The comm setting.
    */
   public final CommSetting getCommSetting() {
      return super.getResourceSetting();
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public final String getPortName() {
      return getCommSetting().getPortName();
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final int getReadTimeout() {
      return this.readTimeout;
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final int getWriteTimeout() {
      return this.writeTimeout;
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public final int hashCode() {
      // Kept consistent with equals: a null setting hashes to 0, otherwise the setting's hash is
      // used.
      if (getCommSetting() == null) {
         return 0;
      }
      return getCommSetting().hashCode();
   }
   
   
   /**
    * This base never asks for command repetition; provided ports report the answer of the comm
    * they lease.
    */
   @Override
   public final boolean isCommandRepetitionNeeded() {
      return false;
   }

   
   /**
    * Getter for the state of the read timeout stack.
    *
    * @return  True if the read-timeout-stack is empty.
    */
   public final boolean isReadTimeoutStackEmpty() {
      return this.readTimeoutStack.isEmpty();
   }
   
   
   /**
    * Getter for the state of the write timeout stack.
    *
    * @return  True if the write-timeout-stack is empty.
    */
   public final boolean isWriteTimeoutStackEmpty() {
      return this.writeTimeoutStack.isEmpty();
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void onLease() throws ResourceException {
      // default: nothing to to here
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public void onRelease() {
      // default: nothing to do here
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final byte[] read(int len) throws ResourceException {
      if (!isOpen()) {
         throw new ResourceException("Port for setting " + getCommSetting() + " is not open!");
      }
      // The accepted range is 1..MAX_READ_LEN (65535) inclusive; any other len is a caller error
      // and throws IllegalArgumentException, not ResourceException.
      if (len <= 0 || len > MAX_READ_LEN) {
         throw new IllegalArgumentException(this.toString() + ": len must greater than 0 and smaller than " + MAX_READ_LEN + ", but it was " + len + "!");
      }
      
      // doRead fills this buffer, and it is returned only when doRead reports at least len bytes.
      byte[] data = new byte[len];
      // read
      int bytesRead = this.doRead(data);
      
      // checks after read
      if (bytesRead < len) {
         // A short read is an error; the message lists only the bytes actually read, e.g. len 4
         // with 2 bytes read shows 2 bytes.
         throw new ResourceException(this.toString() + ": Could not read " + len + " bytes - only " + bytesRead + " bytes (" + Arrays.toString(Arrays.copyOfRange(data, 0, bytesRead)) + ") read!");
      }
      
      return data;
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void resetReadTimeout() {
      if (!this.readTimeoutStack.isEmpty()) {
         // Element 0 is the bottom of the stack, the value in force before the first unrestored
         // set call. With default 1500, then set 500, then set 200, the stack is [1500, 500];
         // reset gives 1500 and empties it. An empty stack leaves the timeout unchanged.
         this.readTimeout = this.readTimeoutStack.elementAt(0);
         this.readTimeoutStack.clear();
      }
   }
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void resetTimeouts() {
      this.resetReadTimeout();
      this.resetWriteTimeout();
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void resetWriteTimeout() {
      if (!this.writeTimeoutStack.isEmpty()) {
         this.writeTimeout = this.writeTimeoutStack.elementAt(0);
         this.writeTimeoutStack.clear();
      }
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void restoreReadTimeout() {
      try {
         // pop returns the value that was active before the matching setReadTimeout. An unbalanced
         // restore is logged and falls back to DEFAULT_READ_TIMEOUT instead of throwing.
         this.readTimeout = this.readTimeoutStack.pop().intValue();
      }
      catch (EmptyStackException e) {
         LogHelper.error(this, "restoreReadTimeout called, while there are no timeouts on the stack! You always have to pair the setReadTimeout/restoreReadTimeout-calls. Will restore to DEFAULT_READ_TIMEOUT (%s).", Integer.valueOf(DEFAULT_READ_TIMEOUT));
         this.readTimeout = DEFAULT_READ_TIMEOUT;
      }
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void restoreWriteTimeout() {
      try {
         this.writeTimeout = this.writeTimeoutStack.pop().intValue();
      }
      catch (EmptyStackException e) {
         LogHelper.warn(this, "restoreWriteTimeout called, while there are no timeouts on the stack! You allways have to pair the setWriteTimeout/restoreWriteTimeout-calls "
               + "Will restore to DEFAULT_WRITE_TIMEOUT (%s).", Integer.valueOf(DEFAULT_WRITE_TIMEOUT));
         this.writeTimeout = DEFAULT_WRITE_TIMEOUT;
      }
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void setReadTimeout(Integer readTimeout) {
      // A null argument means DEFAULT_READ_TIMEOUT (1500 ms).
      int verifiedReadTimeout = (readTimeout == null ? DEFAULT_READ_TIMEOUT : readTimeout.intValue());

      // More than 50 saved entries trips the assertion when assertions are enabled; otherwise the
      // stack is emptied so it cannot grow without bound, and all earlier saved values are lost.
      if(this.readTimeoutStack.size()> 50) {
         LogHelper.error(this, "setReadTimeout(): readTimeoutStack has grown to 50 entries. This is probably a bug. (The read timeout is repeatedly set but not restored again)");
         assert false;
         this.readTimeoutStack.clear();
      }
      // The current value is saved before it is replaced, so restoreReadTimeout can return to it.
      this.readTimeoutStack.push(Integer.valueOf(this.readTimeout));
      
      // A non-positive timeout is logged but still applied.
      if (verifiedReadTimeout <= 0) {
         LogHelper.error(this, "Read timeout is set to a value <= 0!");
      }
      
      this.readTimeout = verifiedReadTimeout;
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void setWriteTimeout(int writeTimeout) {
      // The current value is saved first, so restoreWriteTimeout can return to it.
      this.writeTimeoutStack.push(Integer.valueOf(this.writeTimeout));
      this.writeTimeout = writeTimeout;
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final String toString() {
      return String.format("%s[resourceSetting=%s, isOpen=%s]", getClass().getName(), getResourceSetting(), Boolean.valueOf(isOpen()));
   }
   
   
   /**
    * {@inheritDoc}
    */
   @Override
   public final void write(byte... data) throws ResourceException {
      // Writing needs an open port, and data must be non-null with at least one byte.
      if (!isOpen()) {
         throw new ResourceException("Port for setting " + getCommSetting() + " is not open!");
      }
      
      Verify.notNull("data", data);
      Verify.greater("data.length", data.length, "0", 0, OutOfRangeException.class);
      
      // write
      int bytesWritten = this.doWrite(data);

      // An exact count returns, fewer bytes throw, and more bytes than requested are only logged.
      if (bytesWritten == data.length) {
         return;
      }
      if (bytesWritten < data.length) {
         throw new ResourceException(this.toString() + ": could not write " + Arrays.toString(data) + " - only " + bytesWritten + " bytes written!");
      }
      // else
      LogHelper.warn(this, "Tried to write %s bytes, but only %s bytes written!", Integer.valueOf(data.length), Integer.valueOf(bytesWritten));
   }
   
   
   /**
    * Request the low level operation to clear any data from the communication line.
    * 
    * @return            Array of {@link byte} that was cleared from the communication line.
    * 
    * @throws ResourceException If an I/O exception has occurred.
    */
   protected abstract byte[] doClear() throws ResourceException;
   
   
   /**
    * Request the low level operation to open the resource.
    * 
    * @throws ResourceException If an I/O exception has occurred.
    */
   @Override
   protected abstract void doOpen() throws ResourceException;
   
   
   /**
    * Request the low level operation to read {@link byte}s into the given {@link byte} array.
    * 
    * @param data        The {@link byte} array to receive the read {@link byte}s.
    * 
    * @return            The number of {@link byte}s that were read.
    * 
    * @throws ResourceException   for any error during the read operation.
    */
   protected abstract int doRead(byte[] data) throws ResourceException;
   
   
   /**
    * Request the low level operation to write the {@link byte}s of the given {@link byte} array.
    * 
    * @param data        The data to write.
    * 
    * @return            The number of {@link byte}s that were written.
    * 
    * @throws ResourceException   for any error during the write operation.
    */
   protected abstract int doWrite(byte[] data) throws ResourceException;

   
   /**
    * Getter for the handle.
    *
    * @return  The handle.
    */
   protected final int getHandle() {
      return this.handle;
   }

   
   /**
    * Setter for the handle.
    *
    * @param handle  The handle.
    */
   protected final void setHandle(int handle) {
      // The handle holds INVALID_HANDLE (-1) until a subclass sets it.
      this.handle = handle;
   }
   
}
