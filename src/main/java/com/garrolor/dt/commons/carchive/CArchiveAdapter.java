package com.garrolor.dt.commons.carchive;

/**
 * Common handling Object for CArchive reading and writing.
 *
 *
 */
public interface CArchiveAdapter {

  /**
   * @return number of stored bytes in handling object
   */
  public int size();

  /**
   * @return complete archive as byte array
   */
  public byte[] toByteArray();

}
