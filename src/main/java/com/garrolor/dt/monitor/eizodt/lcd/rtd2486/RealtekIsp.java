package com.garrolor.dt.monitor.eizodt.lcd.rtd2486;

import com.garrolor.dt.commons.i2c.I2cBus;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.lang.Time;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.CRC;
import com.garrolor.dt.commons.spi.WinbondSpiFlash;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

/**
 * Contains methods to manipulate the RTD2486 based scaler over I2C.
 */
public class RealtekIsp {
   
   private static final int MAX_FLASH_RETRY = 3;
   
   private static final byte I2C_ADDRESS = (byte) 0x94;
   private final McuRegister commonInstEnFF60;
   private final McuRegister commonOpCodeFF61;
   private final McuRegister debugLeds;
   private final I2cBus i2c;
   private final McuRegister powerLed;
   private final Map<Integer, McuRegister> registers = new HashMap<>();
   private final McuRegister programInstructionFF6f;
   private final McuRegister statusLed;
   private McuRegister writeProtectionPinRegister;
   
   /**
    * Initializes a new instance of this class.
    * 
    * @param i2c to use, must not be {@code null}.
    */
   public RealtekIsp(final I2cBus i2c) {
      this.i2c = i2c;
      commonInstEnFF60 = getRegister(0x60);
      commonOpCodeFF61 = getRegister(0x61);
      programInstructionFF6f = getRegister(0x6f);
      powerLed = getRegister(0xd3);
      statusLed = getRegister(0xd6);
      debugLeds = getRegister(0xe2);
   }
   
   /** Erases the complete EEPROM for programming new firmware. */
   public final void eraseCompleteFlash() throws IOException {
      // The chip erase opcode goes into 0x61 before 0xa1 starts the instruction, so the start
      // never sees a stale opcode.
      commonOpCodeFF61.write(WinbondSpiFlash.Instruction.CHIP_ERASE.getCode());
      commonInstEnFF60.write(0xa1);   // Enable erase
      
      waitForCommonInstruction();
   }
   
   /**
    * Erases the specified flash area.
    * <p>The CRC of the erased flash is compared to the expected CRC of an erased area of the given length, as a
    * secondary check whether everything is OK.</p>
    * 
    * @param bank to flash.
    * @param bankOffset offset to flash in bank.
    * @param length of the binary data to write.
    * @throws IOException if something goes wrong.
    */
   public final void eraseFlash(final int bank, final int bankOffset, final int length) throws IOException {
      // Flat 24-bit flash address. Example: bank 2, offset 0x1000 gives 0x021000.
      final Map<Integer, WinbondSpiFlash.Instruction> eraseInstructions = WinbondSpiFlash.getEraseInstructions(
         (bank << 16 | bankOffset), length
      );
      for (final Map.Entry<Integer, WinbondSpiFlash.Instruction> e : eraseInstructions.entrySet()) {
         commonOpCodeFF61.write(e.getValue().getCode());
   
         // Write 24 bit address
         final int flashOffset = e.getKey().intValue();
         // High, middle and low address bytes go to registers 0x64, 0x65 and 0x66 in that order.
         writeBytes((byte)((flashOffset & 0xff0000) >> 16), (byte)((flashOffset & 0xff00) >> 8), (byte)(flashOffset & 0xff));
   
         // Enable erase:
         commonInstEnFF60.write(0xb9);
   
         waitForCommonInstruction();
      }
   
      // Erased flash reads as all 0xff, so the expected CRC is that of length bytes of 0xff.
      final byte calculatedCrc = CRC.calcCRC8((byte) 0xff, length);
      final byte readCrc = readCrc(bank, bankOffset, length);
      if (calculatedCrc != readCrc) {
         throw new IOException ("CRC mismatch");
      }
   }
   
   /**
    * Flashes the specified new firmware with reporting to progress and info consumer.
    *
    * @param firmwareData to flash, 64k per bank bundled in bytes[] wrapped in map with integer to bank id;
    * @param eraseCompleteFlash option to erase the complete flash, otherwise only the specified areas from new
    *           firmware are erased;
    * @param progress to report current flashing progress (value between 0 and 1);
    * @param progressText to report current flashing info.
    * @throws IOException if an I2C error occurs or if the programming sequence is invalid.
    */
   public final void flashFirmware(final Map<Integer, byte[]> firmwareData, final boolean eraseCompleteFlash,
      final DoubleConsumer progress, final Consumer<String> progressText) throws IOException {
      
      // Reverse comparator: banks are erased and written from the highest bank number down to the
      // lowest.
      final Collection<Integer> banks = new TreeSet<>((o1,o2) -> Integer.compare(o2, o1));
      banks.addAll(firmwareData.keySet());
      
      if (!eraseCompleteFlash) {
         for (final Integer bank : banks) {
            eraseFlashBank(bank, progressText);
         }
      } else {
         progressText.accept("Erasing complete flash...");
         eraseCompleteFlash();
      }
   
      // Sum of all bank sizes. It is the denominator for the progress fraction.
      final int totalSize = firmwareData.values().stream().mapToInt(val -> val.length).sum();
   
      final AtomicInteger totalWritten = new AtomicInteger();
        
      final IntConsumer flashProgress = written -> {
         // Adds the bytes of fully written banks to the bytes written in the current bank.
         // Example: two banks of 65536 bytes with 1000 bytes into the second gives 66536 / 131072,
         // about 0.508.
         final int bytesWritten = totalWritten.get()+ written;
         final double progressValue = (double) bytesWritten/ totalSize;
   
         ledFlashProgress(progressValue);
         
         progress.accept(progressValue);
      };
   
      for (final Integer bankId : banks) {
         final byte[] bankData = firmwareData.get(bankId);
            
         writeFlashBank(bankId, bankData, flashProgress, progressText);
   
         // Counted only after the bank has passed its CRC check. A retried bank restarts its own
         // count at zero, so progress never counts a bank twice.
         totalWritten.addAndGet(bankData.length);
         
      }
            
   }
   
   private void eraseFlashBank(final int bankId, Consumer<String> progressText) throws IOException {
      int i = 0;
      // At most MAX_FLASH_RETRY attempts. The last failure is rethrown, and any earlier one resets
      // the flash controller first.
      while (i++ < MAX_FLASH_RETRY) {
         try {
            progressText.accept(String.format("Erasing bank %s", bankId));
            eraseFlash(bankId, 0, 65536);
            
            break;
         } catch (final IOException e) {
            if (i == MAX_FLASH_RETRY)
               throw e;
   
            progressText.accept("Error when erasing, trying again after resetting flash controller!");
            resetFlashController();
         }
      }
   }
   
   /**
    * Returns the CRC checksum of the given flash range.
    *
    * @param bank address to read from;
    * @param bankOffset offset to bank;
    * @param length amount of bytes to check.
    * @return read CRC, can be checked against calculated CRC on client side (see {@link CRC#calcCRC8})
    * @throws IOException if the read operation times out.
    */
   public final byte readCrc(final int bank, final int bankOffset, final int length) throws IOException {
      // The end address is inclusive. Example: bank 1, offset 0, length 65536 writes 0x01, 0xff,
      // 0xff to 0x72..0x74.
      final byte[] endAddress = getAddress(bank, bankOffset + length - 1);
      for (int i = 0; i < 3; i++) {
         getRegister(0x72 + i).write(endAddress[i]);
      }
      
      writeBytes (getAddress(bank, bankOffset));
      
      // Read-modify-write keeps the other control bits. Bit 0x04 starts the CRC and bit 0x02
      // reports the result is ready.
      programInstructionFF6f.write(programInstructionFF6f.read() | 0x04); // start CRC calculation
      
      final long deadline = Time.getDeadline(500);
      while ((programInstructionFF6f.read() & 0x02) == 0) { // check if CRC is ready
         if (Time.isAfterDeadline(deadline)) {
            throw new IOException("Timeout when waiting for CRC calculation!");
         }
         
         try {
            Thread.sleep(5);
         }
         catch (final InterruptedException e) {
            LogHelper.assertFalse(this, e, "Got interrupted");
         }
      }
     
      return getRegister(0x75).read();
   }
   
   /**
    * Reads from flash, if the cut is active.
    *
    * @param bank address to read from;
    * @param bankOffset offset to bank;
    * @param dst copy to this array;
    * @param offset offset into dst;
    * @param length amount of bytes to read.
    * @throws IOException if read operation times out.
    */
   public final void readFlash(final int bank, final int bankOffset, final byte[] dst, final int offset, final int length)
      throws IOException {
      
      commonOpCodeFF61.write(WinbondSpiFlash.Instruction.READ_DATA.getCode());
      
      int read = 0;
      while (read < length) {
         final int blockOffset = bankOffset+ read;
         
         // At most 3 bytes per instruction, because data comes back only through registers
         // 0x67..0x69.
         final int count = Math.min(3, length - read);
         
         writeBytes (getAddress(bank, blockOffset));
         // The byte count goes in bits 1..3 and bit 0 starts the instruction. Example: count 3
         // gives 0x58 | 0x07 = 0x5f.
         commonInstEnFF60.write(0x58 | ((count << 1) | 1));
         
         readCommonInstructionData(dst, offset+ read, count);
         
         read += count;
      }
      
   }
   
   public final byte readStatusRegister1 () throws IOException {
      // readInstruction returns only register 0x67, so only one byte is requested.
      return (byte) (readInstruction(WinbondSpiFlash.Instruction.READ_STATUS_1, 1) & 0xff);
   }
   
   public final byte readStatusRegister2 () throws IOException {
      return (byte) (readInstruction(WinbondSpiFlash.Instruction.READ_STATUS_2, 1) & 0xff);
   }
   
   /** Resets the Realtek chip so the cut is active. */
   public final void resetChip() throws IOException {
      programInstructionFF6f.write(0x00); // cut reset (triggers watchdog)
   }
   
   /** Resets the flash controller. */
   public final void resetFlashController() throws IOException {
      programInstructionFF6f.write(programInstructionFF6f.read() | 0x01);
   }
   
   /**
    * Enables/disables the ISP mode for direct write access to the flash.
    *
    * @param ispModeEnabled flag to enable/disable ISP mode.
    * @throws IOException if an I2C error occurs;
    */
   public final void setIspModeEnabled(final boolean ispModeEnabled) throws IOException {
      if (ispModeEnabled) {
         // Flash access must be on before the write-protect pin and status register are changed.
         // On disable, protection is restored before 0x00 is written.
         programInstructionFF6f.write(0x80); // activate flash access
         setWriteEnable(ispModeEnabled); // Enable writing to the flash
         
         // Set the initial display state
         debugLeds.write(0x00);
         statusLed.write(0b01);
         powerLed.write(0b01);
         
         resetFlashController();
      }
      else {
         setWriteEnable(ispModeEnabled);
         
         // Reset the display state
         debugLeds.write(0x00);
         programInstructionFF6f.write(0x00); // reset
      }
   }
   
   /**
    * Writes to the flash, if the cut is active.
    * <p>Writing causes a logical AND of the existing data and the new data. Thus, writes can only unset bits and not
    * set them! To overcome this, one must erase the flash first to set all bits to one, which then can be reset to zero
    * again by writing to it!</p>
    *
    * @param bank address to write to;
    * @param bankOffset offset to bank;
    * @param src copy from this array;
    * @param offset offset into data;
    * @param length amount of bytes to write;
    * @param progress to set progress/check event listener;
    * @param info to send info messages to.
    * @throws IOException if flash operation times out.
    */
   public final void writeFlash(final int bank, final int bankOffset, final byte[] src, final int offset, final int length,
      final IntConsumer progress, final Consumer<String> info) throws IOException {
      
      int written = 0;
      
      final McuRegister programLength = getRegister(0x71);
      
      final McuRegister maxBurstLength = getRegister(0x6d);
      maxBurstLength.write(WinbondSpiFlash.Instruction.PAGE_PROGRAM.getCode()); // To limit max burst length, just use the
                                                                // Realtek default PAGE PROGRAM instruction code
      
      final byte[] writeBuffer = new byte[257];
      writeBuffer[0] = 0x70; // I2C slave burst write
      
      writeBytes (getAddress(bank, bankOffset)); // Sets the start address
      
      int prevCount = 0;
      while (written < length) {
         final int count = Math.min(writeBuffer.length - 1, length - written);
         
         System.arraycopy(src, offset+ written,
            writeBuffer, 1, count);
         
         // The length register holds count - 1 and is rewritten only when the chunk size changes.
         // Example: 255 for full chunks, then 99 for a final chunk of 100 bytes.
         if (count != prevCount) {
            programLength.write(count- 1);
            prevCount = count;
         }
         
         // Write-only transfer: no read buffer and zero read length.
         i2c.writeRead(I2C_ADDRESS, null, 0, writeBuffer, 0, count+1);
         
         int result;
         long deadline = Time.getDeadline(500);
         // Busy-polls without sleeping until bit 0x20 clears or 500 ms pass.
         while (((result = programInstructionFF6f.read()) & 0x20) != 0) {
            if (Time.isAfterDeadline(deadline)) {
               throw new IOException("Timeout when waiting for programming!");
            }
         }
         
         // Sets 0x20 again on top of the last value read, before the next chunk is sent.
         programInstructionFF6f.write(result | 0x20);
         
         written += count;
         progress.accept(written);
      }
      
      // Waits for the last chunk to finish programming before the CRC is read.
      long deadline = Time.getDeadline(500);
      while ((programInstructionFF6f.read() & 0x20) != 0) {
         if (Time.isAfterDeadline(deadline)) {
            throw new IOException("Timeout when waiting for programming!");
         }
      }
      
      // The CRC covers exactly src[offset, offset + length), the same range as the flash CRC.
      final byte calculatedCrc = CRC.calcCRC8(Arrays.copyOfRange(src, offset, offset + length));
      final byte readCrc = readCrc(bank, bankOffset, length);
      
      if (calculatedCrc == readCrc) {
         info.accept(String.format("CRC OK: 0x%02X", readCrc));
      }
      else {
         throw new IOException(String.format("CRC mismatch! Expected 0x%02X but was 0x%02X", calculatedCrc, readCrc));
      }
   }
   
   /**
    * The bank is cut to one byte and the offset to 16 bits. Example: bank 2, offset 0x1234 gives
    * {0x02, 0x12, 0x34}.
    */
   private byte[] getAddress (final int bank, final int bankOffset) {
      return new byte[] { (byte) bank, (byte)((bankOffset & 0xff00) >> 8), (byte)(bankOffset & 0xff) };
   }
   
   private McuRegister getRegister (final int address) {
      // One cached register object per one-byte address.
      return registers.computeIfAbsent(address, n -> new McuRegisterImpl(n));
   }
   
   private McuRegister getWriteProtectionPinRegister () throws IOException {
      // Resolved once and then reused. An unknown ID throws and leaves the field null, so the next
      // call probes again.
      if (writeProtectionPinRegister == null) {
         final McuRegister idReg = new PagedRegister(0x0000);
         final byte id = idReg.read();
         
         switch (id) {
            case 0x33:
            case 0x72: {
               // Enable GPIOX control
               new PagedRegister(0x06a0).write(0x74);
               
               // Set to write mode
               new PagedRegister(0x10ab).write(0x01);
               
               // Define the register to control the write protection PIN
               writeProtectionPinRegister = getRegister(0xd7);
               
               break;
            }
            
            // The cast is needed because id is a signed byte, and 0xce as an int would never
            // match.
            case (byte)0xce: {
               // Enable GPIOY control
               new PagedRegister(0x06a0).write(0x74);
               // Set to write mode
               new PagedRegister(0x1038).write(0x01);
               // Define the register to control the write protection PIN
               writeProtectionPinRegister = new PagedRegister(0xfe28);
               
               break;
            }
            
            default: {
               throw new IOException (String.format("Unknown ID: 0x%02X", id));
            }
         }
      }
      
      return writeProtectionPinRegister;
   }
   
   private void ledFlashProgress(final double progress) {
      try {
         // Lights a bar of LEDs from the top. Example: progress 0.5 gives shift 4, so 0xff << 4
         // becomes 0xf0 as a byte; progress 0 gives 0x00 and progress 1 gives 0xff.
         int shiftLeft = (int) ((1.0 - progress) * 8 + 0.5);
         debugLeds.write((byte)(0xff << shiftLeft));
         
         // The power LED's low bit flips at every 2% of progress: ~0 writes 0xff and ~1 writes
         // 0xfe.
         shiftLeft = (int) ((1.0 - progress) * 50 + 0.5);
         powerLed.write(~(shiftLeft & 0x01));
      }
      catch (final IOException e) {
         LogHelper.error(RealtekIsp.class, e, "Error writing flash progress");
      }
   }
   
   private void readCommonInstructionData (final byte[] dst, final int offset, final int length) throws IOException {
      // A length of 0 is accepted and reads nothing.
      if (length < 0 || length > 3) {
         throw new IOException (String.format ("Invalid read count %s", length));
      }
      for (int i = 0; i < length; i++) {
         dst[offset+ i] = getRegister(0x67 + i).read();
      }
   }
   
   private int readInstruction (final WinbondSpiFlash.Instruction instruction, final int count) throws IOException {
      if (count < 1 || count > 3) {
         throw new IOException (String.format ("Invalid read count %s", count));
      }
      
      commonOpCodeFF61.write(instruction.getCode());
      commonInstEnFF60.write(0x40 | ((count << 1) | 1));
      
      return getRegister(0x67).read();
   }
   
   private void setWriteEnable (final boolean enable) throws IOException {
      getWriteProtectionPinRegister().write(enable ? 1 : 0); // 1 => low => enable writing!
   
      commonInstEnFF60.write(0x68); // Write 1 byte, auto start
      commonOpCodeFF61.write(0x01);
     
      writeBytes (enable ? (byte) 0x00 : (byte) 0x9c); // Status register value: 0x00 unprotects, 0x9c protects
      
      commonInstEnFF60.write(0x69); // Write 1 byte, enable
      
      waitForCommonInstruction();
   }
   
   /**
    * Waits for the common instruction to be completed.
    *
    * @throws IOException if the instruction {@link #commonInstEnFF60} times out or another I2C error occurs.
    */
   private void waitForCommonInstruction() throws IOException {
      // Bit 0 stays set while the instruction runs. Polls every 10 ms for up to 10 s, and an
      // interrupt is logged while polling continues.
      final long deadline = Time.getDeadline(10000);
      while (((commonInstEnFF60.read()) & 0x01) == 1) {
         if (Time.isAfterDeadline(deadline)) {
            throw new IOException("Timeout when waiting for instruction to complete!");
         }
         
         try {
            Thread.sleep(10);
         }
         catch (final InterruptedException e) {
            LogHelper.assertFalse(this, e, "Got interrupted");
         }
      }
   }
   
   private void writeBytes (final byte... data) throws IOException {
      // Up to three bytes go to 0x64..0x66. Shorter input leaves the higher registers unchanged.
      if (data.length > 3) {
         throw new IOException (String.format ("Invalid read count %s", data.length));
      }
      
      for (int i = 0; i < data.length; i++) {
         getRegister(0x64 + i).write(data[i]);
      }
   }
   
   private void writeFlashBank(final int bank, final byte[] bankData,
      final IntConsumer flashProgress, final Consumer<String> info) throws IOException {
      
      // A bank addresses at most 65536 bytes through its 16-bit offset.
      if (bankData.length > 65536) {
         throw new IOException("Invalid data size " + bankData.length);
      }
      
      int n = 0;
      
      // Writes can only clear bits, so a failed bank is erased again before the next attempt.
      while (n++ < MAX_FLASH_RETRY) {
         try {
            info.accept(String.format("Writing bank %s", bank));
            writeFlash(bank, 0, bankData, 0, bankData.length, flashProgress, info);
            break;
         }
         catch (final IOException e) {
            if (n == MAX_FLASH_RETRY)
               throw e;
   
            info.accept("Error when flashing, trying again after resetting flash controller.");
            resetFlashController();
            eraseFlashBank(bank, info);
         }
      }
   }
   
   public interface McuRegister {
      
      byte read () throws IOException;
      
      void write (int value) throws IOException;
   }
   
   private final class McuRegisterImpl implements McuRegister {
      
      private final byte address;
      
      private McuRegisterImpl (final int address) {
         this.address = (byte) address;
      }
      
      @Override
      public byte read () throws IOException {
         final byte[] buf = new byte[1];
         // Sends the register address, then reads one byte back.
         i2c.writeRead(I2C_ADDRESS, buf, 1, new byte[] { address }, 0, 1);
         return buf[0];
      }
      
      @Override
      public void write (final int value) throws IOException {
         i2c.write(
            I2C_ADDRESS, new byte[][] { { address, (byte) value } }
         );
      }
      
   }
   
   private final class PagedRegister implements McuRegister {
      
      private static final byte ADDR = (byte) 0xf4;
      
      private static final byte PAGE_SEL = (byte) 0x9f;
      
      private static final byte DATA = (byte) 0xf5;
      
      private final byte[][] registerSelectionCommand;
      
      public PagedRegister (final int address) {
         final byte high = ByteUtils.highByte(address);
         final byte low = ByteUtils.lowByte(address);
         
         // Selects the page through the 0xf4/0xf5 pair, then points 0xf4 at the low byte. The data
         // then goes through 0xf5.
         registerSelectionCommand = new byte[][] {
            { ADDR, PAGE_SEL },
            { DATA, high },
            { ADDR, low }
         };
      }
      
      @Override
      public byte read () throws IOException {
         // Reselects on every access, so no selection state is assumed between calls.
         selectRegister();
         final byte[] buf = new byte[1];
         i2c.writeRead(I2C_ADDRESS, buf, 1, new byte[] { DATA }, 0, 1);
         return buf[0];
      }
      
      @Override
      public void write (final int value) throws IOException {
         selectRegister();
         try {
            // Pauses 5 ms between selection and data write. An interrupt is only logged and the
            // write still happens.
            Thread.sleep(5);
         }
         catch (final InterruptedException e) {
            LogHelper.error(this, e, "Exception occured");
         }
         i2c.write(I2C_ADDRESS, new byte[][] { { DATA, (byte) value } });
      }
      
      private void selectRegister () throws IOException {
         i2c.write(I2C_ADDRESS, registerSelectionCommand);
      }
      
   }
   
}
