package com.garrolor.dt.comm.offline;

import com.garrolor.dt.comm.api.AbstractComm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commons.logging.LogHelper;

import java.util.Arrays;

/**
 * Implements a simple {@code Comm} that does nothing on reads / writes.
 * A read leaves the buffer untouched and reports its full length as read.
 * 
 */
public class OfflineComm extends AbstractComm {

  /**
   * Constructor.
   * 
   * @param commSetting
   *                        commSetting
   */
  public OfflineComm(CommSetting commSetting) {
    super(commSetting);
  }

  @Override
  protected final byte[] doClear() {
    LogHelper.debug(this, "OfflineComm#doClear() does nothing!");
    // Returns an empty array rather than null, so callers can always iterate the cleared bytes.
    return new byte[0];
  }

  @Override
  protected final void doOpen() {
    LogHelper.debug(this, "OfflineComm#doOpen() does nothing!");

  }

  @Override
  protected final int doRead(byte[] data) {
    LogHelper.debug(this, "OfflineComm#doRead does nothing");
    // Reports the whole buffer as read but leaves its contents unchanged, so callers see whatever
    // the buffer already held.
    return data.length;
  }

  @Override
  protected final int doWrite(byte[] data) {
    LogHelper.debug(this, "OfflineComm#doWrite(%s) does nothing!", Arrays.toString(data));
    // Reports zero bytes written even though nothing failed.
    return 0;
  }

  @Override
  protected final void doClose() {
    LogHelper.debug(this, "OfflineComm#doClose does nothing!");
  }

}
