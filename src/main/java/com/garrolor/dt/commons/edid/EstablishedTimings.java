package com.garrolor.dt.commons.edid;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes three timing bytes of the shared EDID raw data. Each byte becomes eight flags,
 * one per bit. Nothing is cached, so every getter reflects the current raw data.
 */
public class EstablishedTimings extends AbstractEDIDComponent {

  /**
   * Constructs a {@code EstablishedTimings} object with the given {@code EDIData}-instance.
   * @param edid the {@code EDIData} to manage
   */
  public EstablishedTimings(EDIData edid) {
    super(edid);
  }

  /**
   * Returns the established timings from {@code ESTABLISHED_TIMINGS_1} as {@code boolean} array.
   * @return the established timings from {@code ESTABLISHED_TIMINGS_1}
   */
  public final boolean[] getEstablishedTimings1() {
    // The flag order is whatever getBitvalues returns. The setters write back through the same
    // array, so index i names the same timing in both directions.
    short[] bitvalues = this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItem.ESTABLISHED_TIMINGS_1.getPosition()]);
    boolean[] timings = new boolean[8];
    for (int i = 0; i < timings.length; i++) {
      // Only a bit value of exactly 1 counts as supported; any other value leaves the flag false.
      if (bitvalues[i] == 1) {
        timings[i] = true;
      }
    }
    return timings;
  }

  /**
   * Returns the established timings from {@code ESTABLISHED_TIMINGS_1} as {@code String}.
   * @return the established timings from {@code ESTABLISHED_TIMINGS_1} as {@code String}
   */
  public final String getEstablishedTimings1String() {
    // The text starts with a line break and holds two timings per line, each followed by two
    // spaces. With flags 0, 2 and 5 set it is "\n720x400@70Hz  640x480@60Hz  \n640x480@75Hz  ".
    String s = "\n";
    int c = 0;
    if (this.getEstablishedTimings1()[0]) {
      // c counts the timings already written, so a break goes before the third, fifth and seventh
      // one and never before the first.
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "720x400@70Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[1]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "720x400@88Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[2]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "640x480@60Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[3]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "640x480@67Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[4]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "640x480@72Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[5]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "640x480@75Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[6]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "800x600@56Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[7]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "800x600@60Hz  ";
      c++;
    }
    boolean empty = false;
    // The flag turns true as soon as one timing is set, so "empty" is appended only when all eight
    // are false, giving "\nempty".
    for (boolean supported : this.getEstablishedTimings1()) {
      if (supported) {
        empty = true;
        break;
      }
    }
    if (!empty) {
      s += "empty";
    }
    return s;
  }
  
  /**
   * Returns the established timings from {@code ESTABLISHED_TIMINGS_1} as {@code String} lines of up to two timings each.
   * @return the established timings from {@code ESTABLISHED_TIMINGS_1} as {@code String} lines of up to two timings each.
   */
  public final String[] getEstablishedTimings1StringLines() {
    // Same two-per-line grouping as getEstablishedTimings1String but without the leading break.
    // Each line keeps its trailing spaces.
    List<String> lines = new ArrayList<String>();
    String s = "";
    int c = 0;
    if (this.getEstablishedTimings1()[0]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "720x400@70Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[1]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "720x400@88Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[2]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "640x480@60Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[3]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "640x480@67Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[4]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "640x480@72Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[5]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "640x480@75Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[6]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "800x600@56Hz  ";
      c++;
    }
    if (this.getEstablishedTimings1()[7]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "800x600@60Hz  ";
      c++;
    }
    // Flushes the last, possibly half-filled line. s is empty here only when no timing was set.
    if (!s.isEmpty()) {
      lines.add(s);
    }
    boolean empty = false;
    for (boolean supported : this.getEstablishedTimings1()) {
      if (supported) {
        empty = true;
        break;
      }
    }
    // When nothing is set the result is the single line "empty", never an empty array.
    if (!empty) {
      lines.add("empty");
    }
    return lines.toArray(new String[lines.size()]);
  }
  
  /**
   * Returns the established timings from {@code ESTABLISHED_TIMINGS_2} as {@code boolean} array.
   * @return the established timings from {@code ESTABLISHED_TIMINGS_2}
   */
  public final boolean[] getEstablishedTimings2() {
    // Same decoding as getEstablishedTimings1 on the second timing byte. The labels in the string
    // methods below follow index 0 to 7 of this array.
    short[] bitvalues = this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItem.ESTABLISHED_TIMINGS_2.getPosition()]);
    boolean[] timings = new boolean[8];
    for (int i = 0; i < timings.length; i++) {
      if (bitvalues[i] == 1) {
        timings[i] = true;
      }
    }
    return timings;
  }
  
  /**
   * Returns the established timings from {@code ESTABLISHED_TIMINGS_2} as {@code String}.
   * @return the established timings from {@code ESTABLISHED_TIMINGS_2} as {@code String}
   */
  public final String getEstablishedTimings2String() {
    String s = "\n";
    int c = 0;
    if (this.getEstablishedTimings2()[0]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "800x600@72Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[1]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "800x600@75Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[2]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "832x624@75Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[3]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      // Only this entry carries the interlaced suffix, so its line is longer than the others.
      s += "1024x768@87Hz (Interlaced)  ";
      c++;
    }
    if (this.getEstablishedTimings2()[4]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "1024x768@60Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[5]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "1024x768@70Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[6]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "1024x768@75Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[7]) {
      if (c != 0 && ((c % 2) == 0)) {
        s += "\n";
      }
      s += "1280x1024@75Hz  ";
      c++;
    }
    boolean empty = false;
    for (boolean supported : this.getEstablishedTimings2()) {
      if (supported) {
        empty = true;
        break;
      }
    }
    if (!empty) {
      s += "empty";
    }
    return s;
  }
  
  /**
   * Returns the established timings from {@code ESTABLISHED_TIMINGS_2} as {@code String} lines of up to two timings each.
   * @return the established timings from {@code ESTABLISHED_TIMINGS_2} as {@code String} lines of up to two timings each.
   */
  public final String[] getEstablishedTimings2StringLines() {
    List<String> lines = new ArrayList<String>();
    String s = "";
    int c = 0;
    if (this.getEstablishedTimings2()[0]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "800x600@72Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[1]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "800x600@75Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[2]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "832x624@75Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[3]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "1024x768@87Hz (Interlaced)  ";
      c++;
    }
    if (this.getEstablishedTimings2()[4]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "1024x768@60Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[5]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "1024x768@70Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[6]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "1024x768@75Hz  ";
      c++;
    }
    if (this.getEstablishedTimings2()[7]) {
      if (c != 0 && ((c % 2) == 0)) {
        lines.add(s);
        s = "";
      }
      s += "1280x1024@75Hz  ";
      c++;
    }
    if (!s.isEmpty()) {
      lines.add(s);
    }
    boolean empty = false;
    for (boolean supported : this.getEstablishedTimings2()) {
      if (supported) {
        empty = true;
        break;
      }
    }
    if (!empty) {
      lines.add("empty");
    }
    return lines.toArray(new String[lines.size()]);
  }
  
  /**
   * Returns the manufacturers timings from {@code MANUFACTURERS_TIMINGS} as {@code boolean} array.
   * @return the manufacturers timings from {@code MANUFACTURERS_TIMINGS}
   */
  public final boolean[] getManufacturersTimings() {
    // All eight flags are decoded, but the string methods below read only index 0.
    short[] bitvalues = this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItem.MANUFACTURERS_TIMINGS.getPosition()]);
    boolean[] timings = new boolean[8];
    for (int i = 0; i < timings.length; i++) {
      if (bitvalues[i] == 1) {
        timings[i] = true;
      }
    }
    return timings;
  }

  /**
   * Returns the manufacturers timings from {@code MANUFACTURERS_TIMINGS} as {@code String}.
   * @return the manufacturers timings from {@code MANUFACTURERS_TIMINGS} as {@code String}
   */
  public final String getMaunfacturersTimingsString() {
    // This form keeps the leading break and trailing spaces; the line form drops both.
    if (this.getManufacturersTimings()[0]) {
      return "\n1152x870@75Hz  ";
    } else {
      return "\nempty";
    }
  }
  
  /**
   * Returns the manufacturers timings from {@code MANUFACTURERS_TIMINGS} as a single {@code String} line.
   * @return the manufacturers timings from {@code MANUFACTURERS_TIMINGS} as a single {@code String} line
   */
  public final String[] getMaunfacturersTimingsStringLines() {
    if (this.getManufacturersTimings()[0]) {
       return new String[] { "1152x870@75Hz" };
    } else {
      return new String[] { "empty" }; 
    }
  }
  
  /**
   * Sets the given array of boolean values as established timings from {@code ESTABLISHED_TIMINGS_1}.
   * @param timings the timings
   * @throws WrongInputException if the given array has not a length of 8.
   */
  public final void setEstablishedTimings1(boolean[] timings) throws WrongInputException {
    // A null array fails with NullPointerException before this check. Any length other than 8 is
    // rejected before the raw data is touched.
    if (timings.length == 8) {
      // The current bit array is read first and entries 0 to 7 are overwritten from timings, in
      // the same order the getter reads them.
      short[] bitvalues = this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItem.ESTABLISHED_TIMINGS_1.getPosition()]);
      for (int i = 0; i < timings.length; i++) {
        if (timings[i]) {
          bitvalues[i] = 1;
        } else {
          bitvalues[i] = 0;
        }
      }
      // The raw data changes only here, in one write of the rebuilt byte.
      this.getEdid().setRawDataByIndex(EDIDItem.ESTABLISHED_TIMINGS_1.getPosition(), this.getEdid().getByteValue(bitvalues));
    } else {
      throw new WrongInputException("The length of the timings boolean array must be 8.");
    }
  }
  
  /**
   * Sets the given array of boolean values as established timings from {@code ESTABLISHED_TIMINGS_2}.
   * @param timings the timings
   * @throws WrongInputException if the given array has not a length of 8.
   */
  public final void setEstablishedTimings2(boolean[] timings) throws WrongInputException {
    if (timings.length == 8) {
      short[] bitvalues = this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItem.ESTABLISHED_TIMINGS_2.getPosition()]);
      for (int i = 0; i < timings.length; i++) {
        if (timings[i]) {
          bitvalues[i] = 1;
        } else {
          bitvalues[i] = 0;
        }
      }
      this.getEdid().setRawDataByIndex(EDIDItem.ESTABLISHED_TIMINGS_2.getPosition(), this.getEdid().getByteValue(bitvalues));
    } else {
      throw new WrongInputException("The length of the timings boolean array must be 8.");
    }
  }
  
  /**
   * Sets the given array of boolean values as manufacturers timings from {@code MANUFACTURERS_TIMINGS}.
   * @param timings the timings
   * @throws WrongInputException if the given array has not a length of 8.
   */
  public final void setManufacturersTimings(boolean[] timings) throws WrongInputException {
    // All eight bits are written, although the string methods show only index 0.
    if (timings.length == 8) {
      short[] bitvalues = this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItem.MANUFACTURERS_TIMINGS.getPosition()]);
      for (int i = 0; i < timings.length; i++) {
        if (timings[i]) {
          bitvalues[i] = 1;
        } else {
          bitvalues[i] = 0;
        }
      }
      this.getEdid().setRawDataByIndex(EDIDItem.MANUFACTURERS_TIMINGS.getPosition(), this.getEdid().getByteValue(bitvalues));
    } else {
      throw new WrongInputException("The length of the timings boolean array must be 8.");
    }
  }
  
  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    // One line per item of the ESTABLISHED_TIMINGS group, as "item: value" plus a break, so the
    // result ends with a line break.
    for (EDIDItem edidItem : EDIDItemGroup.ESTABLISHED_TIMINGS.getEdidItems()) {
      sb.append(edidItem.toString() + ": " + this.getEdid().getStringFromEDIDItem(edidItem) + "\n");
    }
    return sb.toString();
  }

}
