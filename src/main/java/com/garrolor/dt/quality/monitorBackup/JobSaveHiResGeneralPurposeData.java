/*
 * Reads the HiRes general purpose flash sector entry by entry. It returns all entries joined
 * together, each still carrying its 2-byte length prefix, and stops before the 0xFFFF end marker,
 * which is not included.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.FlashSector;
import com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api.HiresLCD;

/**
 * read general purpose data from monitor
 */
public class JobSaveHiResGeneralPurposeData extends AbstractJobMonitorBackup<HiresLCD, byte[]> {

  public JobSaveHiResGeneralPurposeData(final HiresLCD monitor,
    final ResultListener<byte[]> resultListener,
    final ProgressListener... progressListeners) {

    super(monitor, null, resultListener, progressListeners);
  }

  @Override
  protected final byte[] doCall0() throws Exception {
    final FlashSector sector = FlashSector.GENERAL_PURPOSE;

    // Read position in the sector; each entry advances it by 2 + length.
    int index = 0;
    byte[] data = new byte[0];
    boolean eof = false;

    // entries are stored as a 2 byte length followed by the data; a length of 0xFFFF marks the end
    while (!eof) {
      final byte[] rawLength = getMonitor().getFlashAccess().readFlashData(sector, index, 2);
      final int length = ByteUtils.unsigned(rawLength[1], rawLength[0]);
      if (length == 0xFFFF) {
        eof = true;
        break;
      }

      index += 2;
      // A zero-length entry reads nothing, but its 2-byte prefix is still appended.
      final byte[] rawData = length > 0 ? getMonitor().getFlashAccess().readFlashData(sector, index, length)
        : new byte[0];

      index += length;

      // The result array is rebuilt for every entry. For example, 10 bytes collected so far plus
      // an entry of length 4 gives a new array of 10 + 2 + 4 = 16 bytes.
      final byte[] tmpData = new byte[data.length + rawLength.length + rawData.length];
      System.arraycopy(data, 0, tmpData, 0, data.length);
      System.arraycopy(rawLength, 0, tmpData, data.length, rawLength.length);
      System.arraycopy(rawData, 0, tmpData, data.length + rawLength.length, rawData.length);
      data = tmpData;
    }

    return data;
  }

  @Override
  protected final int doGetEstimatedRunningTimeInSeconds() throws ResourceException {
    return 10;
  }

  @Override
  protected void initSubJobs() {
    // no sub jobs so far
  }
}
