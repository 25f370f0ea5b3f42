package com.garrolor.dt.commons.edid;

public class Header extends AbstractEDIDComponent {

  /**
   * Constructs a {@code Header} object with the given {@code EDIData}-instance.
   * @param edid the {@code EDIData} to manage
   */
  public Header(EDIData edid) {
    super(edid);
  }
  
  /**
   * Checks if the {@code HEADER_INFO} is ok.
   * @return {@code true}, if the {@code HEADER_INFO} is ok, {@code false} if not
   */
  public final boolean isOK() {
    // The header must be eight entries from HEADER_INFO: 0x00, six entries of 0xFF, then 0x00.
    // Compared as int, 0xFFFFFFFF is -1, the value a signed byte 0xFF widens to. Raw data shorter
    // than position plus 8 throws ArrayIndexOutOfBoundsException.
    if (this.getEdid().getRawData()[EDIDItemGroup.HEADER_INFO.getPosition()] == 0x00 &&
        this.getEdid().getRawData()[EDIDItemGroup.HEADER_INFO.getPosition()+1] == 0xFFFFFFFF &&
        this.getEdid().getRawData()[EDIDItemGroup.HEADER_INFO.getPosition()+2] == 0xFFFFFFFF &&
        this.getEdid().getRawData()[EDIDItemGroup.HEADER_INFO.getPosition()+3] == 0xFFFFFFFF &&
        this.getEdid().getRawData()[EDIDItemGroup.HEADER_INFO.getPosition()+4] == 0xFFFFFFFF &&
        this.getEdid().getRawData()[EDIDItemGroup.HEADER_INFO.getPosition()+5] == 0xFFFFFFFF &&
        this.getEdid().getRawData()[EDIDItemGroup.HEADER_INFO.getPosition()+6] == 0xFFFFFFFF &&
        this.getEdid().getRawData()[EDIDItemGroup.HEADER_INFO.getPosition()+7] == 0x00) {
      return true;
    } else {
      return false;
    }
  }
  
  @Override
  public final String toString() {
    return this.isOK() ? "valid" : "invalid";
  }
  
  /**
   * Single-entry form for line-based output, either "valid" or "invalid".
   */
  public final String[] getHeaderStringLines() {
    return new String[] { this.toString() };
  }

}
