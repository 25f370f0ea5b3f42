package com.garrolor.dt.commons.carchive;

/**
 * Basic data need to (de-)serialize an object with {@link CArchiveReader}
 *
 *
 */
public interface CArchiveSerializable {

  /**
   * Reads this object from an archive.
   *
   * @param ar
   *          archive input stream
   * @throws ExtractException
   *           if some exception occurs during Extraction
   */
  public void read(final CArchiveReader ar) throws ExtractException;

}
