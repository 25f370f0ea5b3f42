/*
 * Transfers 256-entry LUTs of 16-bit words to and from the monitor over the EizoDt protocol, in 8
 * blocks of 32 words, each block followed by a 16-bit checksum. writeLUT splits a LUT into blocks
 * and sends them with WRITE_LUT, and progLut then issues the program command that stores the
 * transferred LUT at the identifier's storage position. readLUT fetches the blocks and verifies
 * each checksum. readLutsFromStorage activates each requested identifier in turn, reads it, and
 * then restores the LUT that was active before. Block reads and writes are each attempted up to
 * twice before the error is passed on.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.generation1.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtProtocol;
import com.garrolor.dt.monitor.eizodt.api.EizoDtProtocol;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of {@link Gen1LutAccess}.
 */
public abstract class AbstractGen1LutAccess implements Gen1LutAccess {

  public static final int LUT_SIZE = 256;
  /**
   * Block layout: 32 words as 64 bytes, high byte first, plus 2 checksum bytes at indices 64 and
   * 65.
   */
  private static final byte LUT_BLOCK_SIZE = 66;
  /**
   * Attempts per block transfer; 2 means one retry after a first failure.
   */
  private static final int MAX_READ_WRITE_RETRY = 2;
  private static final byte PROG_LUT_COMMAND = 0b0000_0011;
  private static final int TWOBYTEMASK = 0xFFFF;

  /**
   * Calculates the checksum of the given data.
   * 
   * @param data
   *          data, byte array, big-endianess, signed
   * @return checksum
   */
  public static Word checksum16Bit(final byte[] data) {
    int checksum = 0;
    // Bytes are added as unsigned values 0 to 255, so a byte of -1 counts as 255; for bytes 0x01
    // and 0xFF the sum is 256, giving the word 0x0100, and only the low 16 bits are kept.
    for (final byte element : data) { // unsigned
      checksum += (element & 0xFF);
    }
    return new Word(Integer.valueOf(checksum & TWOBYTEMASK));
  }

  private final EizoDtProtocol eizoDtProtocol;

  /**
   * CTOR
   * 
   * @param eizoDtProtocol
   *          communication
   */
  protected AbstractGen1LutAccess(final EizoDtProtocol eizoDtProtocol) {
    super();
    this.eizoDtProtocol = eizoDtProtocol;
  }

  @Override
  public final void eraseLuts() throws ResourceException {
    // The erase frame repeats the ERASE_LUTS code in all three bytes.
    byte[] eraseLutsCommand = new byte[3];
    eraseLutsCommand[0] = AbstractEizoDtProtocol.Command.ERASE_LUTS.getByteCode();
    eraseLutsCommand[1] = AbstractEizoDtProtocol.Command.ERASE_LUTS.getByteCode();
    eraseLutsCommand[2] = AbstractEizoDtProtocol.Command.ERASE_LUTS.getByteCode();

    getEizoDtProtocol().generalCommand(eraseLutsCommand, Integer.valueOf(2000), true);
  }

  @Override
  public final void progLut(final Word[] lutRawData, final LutIdentifier lutIdentifier) throws ResourceException {
    // The LUT data is written to the monitor before the program command stores it; only the low 8
    // bits of the storage position are sent because of byteValue, so position 5 stays 5 while 300
    // would become 44.
    writeLUT(new Word[][] { lutRawData });
    sendProgLutCommand(lutIdentifier.getStoragePosition().byteValue());
    // If either transfer above throws, prog is never reached and the identifier is not marked.
    try {
      // lut has been programmed successfully so mark it as valid in the
      // identifier
      lutIdentifier.prog();
    } catch (final ResourceException e) {
      // retry marking as programmed once
      lutIdentifier.prog();
    }
  }

  @Override
  public final Word[][] readLUT() throws ResourceException {
    // One row of 256 words, the same shape writeLUT accepts as a single LUT.
    final Word[][] data = new Word[1][LUT_SIZE];

    // Reused for every block; each block overwrites all 64 entries, so no earlier block's bytes
    // carry over.
    final byte[] checksumArray = new byte[LUT_SIZE / 4];
    for (byte block = 0; block < 8; block++) {
      final byte[] buffer = readLUTBlock(block);
      for (int i = 0; i < 32; i++) {
        // Big-endian decode: bytes 0x12 and 0x34 give 0x12 * 256 + 0x34 = 0x1234, and masking with
        // 0xFF keeps negative bytes from sign-extending.
        final int highByte = 256 * (buffer[2 * i] & 0xFF);
        final int lowByte = buffer[(2 * i + 1)] & 0xFF;
        final Word singleValue = new Word(Integer.valueOf(highByte + lowByte));
        checksumArray[2 * i] = buffer[2 * i];
        checksumArray[2 * i + 1] = buffer[2 * i + 1];
        // Block b fills words 32*b through 32*b+31, so block 7 fills 224 to 255.
        data[0][i + (32 * block)] = singleValue;
      }
      final Word checksum = checksum16Bit(checksumArray);
      // A checksum mismatch means the block's data is not usable, so reading fails.
      if (checksum.getHighByte() != buffer[64] || checksum.getLowByte() != buffer[65]) {
        // The first block whose trailing two bytes disagree with the computed checksum aborts the
        // read, and no partial data is returned.
        LogHelper.warn(this, "Invalid checksum on reading LUT block " + block + ".");
        throw new ResourceException("Invalid checksum on reading LUT block " + block + ".");
      }
    }
    return data;
  }

  @Override
  public final Map<Gen1LutIdentifier, Word[]> readLutsFromStorage(final Collection<? extends LutIdentifier> identifiers,
                                                                  final ProgressSupport progressSupport) throws ResourceException {
    LutIdentifier currentLutIdentifier;
    // Remembered because activating each identifier below changes which LUT is active.
    currentLutIdentifier = getEizoDtProtocol().getMonitor().getActiveLutIdentifier();
    final Map<Gen1LutIdentifier, Word[]> resultMap;
    resultMap = new HashMap<Gen1LutIdentifier, Word[]>();
    for (final LutIdentifier lutIdent : identifiers) {
      // Activation comes before readLUT so that the read returns this identifier's LUT; the cast
      // below requires every identifier to be a Gen1LutIdentifier.
      lutIdent.activate();
      final Word[][] lut;
      lut = readLUT();
      resultMap.put((Gen1LutIdentifier) lutIdent, lut[0]);
    }
    // Without a previously active LUT, disableGct is called instead of reactivating one.
    if (currentLutIdentifier != null) {
      currentLutIdentifier.activate();
    } else {
      getEizoDtProtocol().getMonitor().disableGct();
    }
    return resultMap;
  }

  @Override
  public final void sendProgLutCommand(final byte storagePosition) throws ResourceException {
    // The frame is the program code, the target position, and the program code again.
    final byte[] cmd = new byte[] { PROG_LUT_COMMAND, storagePosition, PROG_LUT_COMMAND };
    LogHelper.debug(this, String.format("Programming lut to storage position %s", storagePosition));
    getEizoDtProtocol().generalCommand(cmd, Integer.valueOf(25), true);
  }

  @Override
  public final void writeLUT(final Word[]... lutData) throws ResourceException,
      IllegalArgumentException {
    Verify.notNull("lutData", lutData);
    Verify.greater("lutData.length", lutData.length, "0", 0, IllegalArgumentException.class);
    Verify.smaller("lutData.length", lutData.length, "4", 4, IllegalArgumentException.class);
    final Word[] finalData;
    // A single array is written as given; otherwise the array at index 1 is written, which with
    // three arrays is the middle one, and the others are ignored.
    if (lutData.length == 1) {
      finalData = lutData[0];
    } else {
      assert lutData.length == 3;
      finalData = lutData[1];
    }
    // The length is checked before any block is sent, so a wrong size transfers nothing.
    if (finalData.length != LUT_SIZE) {
      throw new IllegalArgumentException(String.format("Expected size of lut to be %s, but was %s.", LUT_SIZE, finalData.length));
    }

    // Both arrays are reused for every block, and each iteration overwrites all their bytes.
    final byte[] buffer = new byte[LUT_BLOCK_SIZE];
    final byte[] checksumArray = new byte[64];
    for (byte block = 0; block < 8; block++) {
      for (int i = 0; i < 32; i++) {
        final Word singleWord = finalData[i + (block * 32)];
        // High byte first, the same order readLUT decodes.
        buffer[i * 2] = singleWord.getHighByte();
        buffer[i * 2 + 1] = singleWord.getLowByte();
        checksumArray[i * 2] = buffer[i * 2];
        checksumArray[i * 2 + 1] = buffer[i * 2 + 1];
      }
      // The checksum covers only the 64 data bytes, not the trailing checksum bytes.
      final Word checksum = checksum16Bit(checksumArray);
      buffer[64] = checksum.getHighByte();
      buffer[65] = checksum.getLowByte();
      // Each block is sent as soon as its checksum is set; a block that fails on both attempts
      // throws, and later blocks are not sent.
      writeLUTBlock(block, buffer);
    }
  }

  private EizoDtProtocol getEizoDtProtocol() {
    return eizoDtProtocol;
  }

  private byte[] readLUTBlock(final byte blockNumber) throws ResourceException {
    // With MAX_READ_WRITE_RETRY at 2, a failure on attempt 1 raises i to 2 and retries, and a
    // failure on attempt 2 rethrows that attempt's exception.
    int i = 1;
    while (true) {
      if (i > MAX_READ_WRITE_RETRY) {
        throw new ResourceException("Error reading LUT block " + blockNumber);
      }
      try {
        return getEizoDtProtocol().readCommand(AbstractEizoDtProtocol.Command.READ_LUT, blockNumber, LUT_BLOCK_SIZE);
      } catch (final ResourceException e) {
        // retry, the failure of the last try is passed on
        if (i < MAX_READ_WRITE_RETRY) {
          i++;
          continue;
        }
        throw e;
      }
    }
  }

  private void writeLUTBlock(final byte blockNumber, final byte[] data) throws ResourceException {
    // Same retry scheme as readLUTBlock; the unchanged buffer is resent on the retry.
    int i = 1;
    while (true) {
      if (i > MAX_READ_WRITE_RETRY) {
        throw new ResourceException("Error writing LUT block " + blockNumber);
      }
      try {
        getEizoDtProtocol().writeCommand(AbstractEizoDtProtocol.Command.WRITE_LUT, blockNumber, data);
        return;
      } catch (final ResourceException e) {
        // retry, the failure of the last try is passed on
        if (i < MAX_READ_WRITE_RETRY) {
          i++;
          continue;
        }
        throw e;
      }
    }
  }
}
