package com.garrolor.dt.commons.edid;

import com.garrolor.dt.commons.io.Reader;
import com.garrolor.dt.commons.io.Readers;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes the 18 byte descriptors of the DETAILED_TIMING_DESCRIPTION item group into typed blocks.
 * A block object stores only its EDIDItem, and every getter and setter goes through getEdid() at
 * call time, so a block shows changes made to the raw data after it was created.
 */
public class DetailedTimingDescriptions extends AbstractEDIDComponent {
  public enum DescriptorType {
    MONITOR_NAME_TEXT(0xFC, "Monitor Name"), MONITOR_RANGE_LIMITS(0xFD,
        "Monitor Range Limits"), MONITOR_SERIAL_NUMBER_TEXT(0xFF, "Monitor Serial Number"), UNSPECIFIED_TEXT(0xFE,
            "Unspecified Text");

    private final static Map<Integer, DescriptorType> VALUE_TYPE = new HashMap<Integer, DescriptorType>();
    static {
      for (DescriptorType type : values()) {
        VALUE_TYPE.put(type.getValue(), type);
      }
    }

    public final static DescriptorType fromValue(int value) {
      return VALUE_TYPE.get(value);
    }

    private final int value;
    private final String name;

    private DescriptorType(int value, String name) {
      this.value = value;
      this.name = name;
    }

    public final int getValue() {
      return value;
    }

    @Override
    public String toString() {
      return name;
    }

  }

  /**
   * Offsets of the fields within an 18 byte detailed timing descriptor, relative to the position of its
   * EDIDItem
   */
  public enum DetailedTimingPositions {
    /**
     * Offsets relative to the descriptor start. Bytes 4, 7, 11 and 14 have no constant of their
     * own because each packs the high bits of several fields. They are reached as an offset from a
     * listed field: HORIZONTAL_ACTIVE + 2, VERTICAL_ACTIVE + 2, HORIZONTAL_SYNC_OFFSET + 3 (the
     * same byte as HORIZONTAL_SYNC_WIDTH + 2 and VERTICAL_SYNC + 1) and HORIZONTAL_IMAGE_SIZE + 2.
     * VERTICAL_SYNC covers both the offset and the width nibbles of byte 10.
     */
    FLAGS(17), HORIZONTAL_ACTIVE(2), HORIZONTAL_BLANKING(3), HORIZONTAL_BORDER(15), HORIZONTAL_IMAGE_SIZE(12), HORIZONTAL_SYNC_OFFSET(
        8), HORIZONTAL_SYNC_WIDTH(9), PIXEL_CLOCK(0), VERTICAL_ACTIVE(5), VERTICAL_BLANKING(6), VERTICAL_BORDER(16), VERTICAL_IMAGE_SIZE(
            13), VERTICAL_SYNC(10);
    private int position;

    private DetailedTimingPositions(int pos) {
      this.position = pos;
    }

    public final int getPosition() {
      return position;
    }
  }

  public abstract class AbstractEDIDDescriptorBlock implements EDIDDescriptorBlock {
    private EDIDItem detailedTimingDescriptionItem;

    public final EDIDItem getDetailedTimingDescriptionItem() {
      return detailedTimingDescriptionItem;
    }

    public final void setDetailedTimingDescriptionItem(EDIDItem detailedTimingDescriptionItem) {
      this.detailedTimingDescriptionItem = detailedTimingDescriptionItem;
    }

    @Override
    public abstract String toString();

    protected final int getData(int offset) {
      return DetailedTimingDescriptions.this.getData(detailedTimingDescriptionItem, offset);
    }

    /**
     * Read-modify-write of one byte, and only bits set in mask change. Example: a byte of 0xA5
     * with value 0x3C and mask 0x0F becomes (0xA5 & 0xF0) | 0x0C = 0xAC. A mask of 0xFF replaces
     * the whole byte.
     */
    protected final void setData(int offset, int value, int mask) {
      int oldValue = getData(offset) & ~mask;
      value &= mask;
      int newValue = oldValue | value;
      getEdid().setRawDataByIndex(detailedTimingDescriptionItem.getPosition() + offset, (byte) newValue);

    }
  }

  /**
   * A display descriptor whose text is read from and written to bytes 5 to 17. The type comes from
   * the tag byte 3 at construction and is not updated if the raw data changes later.
   */
  public final class DescriptorTextBlock extends AbstractEDIDDescriptorBlock {
    private final DescriptorType type;

    private DescriptorTextBlock(EDIDItem detailedTimingDescriptionItem) {
      setDetailedTimingDescriptionItem(detailedTimingDescriptionItem);
      // The type is null when bytes 0, 1, 2 or 4 are not zero, or when tag byte 3 is not one of
      // the DescriptorType values.
      type = getDescriptorType(detailedTimingDescriptionItem);
    }

    @Override
    public String[] getStringLines() {
      String[] lines = new String[2];
      lines[0] = "(" + type + " Block)";
      lines[1] = type + ":  " + getText();
      return lines;
    }

    /**
     * Reads at most 13 bytes and stops at the first 0x0A. Space padding written by setText is
     * returned as part of the text. Each byte maps to a char in the range 0 to 255.
     */
    public String getText() {
      String name = "";
      for (int i = 0; i < 13; i++) {
        int val = getData(5 + i);
        if (val == 0x0A) {
          break;
        }
        name += (char) val;
      }
      return name;
    }

    @Override
    public String toString() {
      String all = "";
      all += "(" + type + " Block)" + "\n";
      all += "\t" + type + ":  " + getText();
      return all;
    }

    /**
     * Accepts 0 to 13 characters. The text is followed by a single 0x0A terminator and then 0x20
     * padding. A 13 character text fills all bytes and gets no terminator. An empty text writes
     * 0x0A followed by twelve spaces, and getText then returns "".
     */
    protected void setText(String text) throws WrongInputException {
      if (text == null) {
        throw new WrongInputException("Name must not be null");
      }
      int length = text.length();
      if (length <= 13) {
        for (int i = 0; i < 13; i++) {
          byte value;
          if (i < length) {
            // Characters above 0xFF keep only their low 8 bits.
            value = (byte) text.charAt(i);
          } else if (i == length) {
            value = 0x0A;
          } else {
            value = 0x20;
          }
          setData(5 + i, value, 0xFF);
        }
      } else {
        throw new WrongInputException("Text length must not be more than 13.");
      }
    }
  }

  public final class DetailedTimingBlock extends AbstractEDIDDescriptorBlock {
    private DetailedTimingBlock(EDIDItem detailedTimingDescriptionItem) {
      setDetailedTimingDescriptionItem(detailedTimingDescriptionItem);
    }

    @Override
    public String[] getStringLines() {
      List<String> stringList = new ArrayList<String>();
      stringList.add("(Detailed Timing Block)");
      stringList.add("Clock: " + getClock() + " MHz");
      stringList.add("Image Size: " + getHorizontalImageSize() + " x " + getVerticalImageSize() + " mm");
      stringList.add("h_active: " + getHorizontalActive());
      // Sync start and end are shown as absolute positions counted from the start of the active
      // area. Example: h_active 1920 with a sync offset of 88 and a width of 44 gives h_sync 2008
      // and h_sync_end 2052.
      stringList.add("h_sync: " + (getHorizontalSyncOffset() + getHorizontalActive()));
      stringList.add("h_sync_end: "
          + (getHorizontalSyncOffset() + getHorizontalSyncWidth() + getHorizontalActive()));
      stringList.add("h_blank_end: " + (getHorizontalActive() + getHorizontalBlanking()));
      stringList.add("h_border: " + getHorizontalBorder());
      stringList.add("v_active: " + getVerticalActive());
      stringList.add("v_sync: " + (getVerticalSyncOffset() + getVerticalActive()));
      stringList.add("v_sync_end: "
          + (getVerticalSyncOffset() + getVerticalSyncWidth() + getVerticalActive()));
      stringList.add("v_blanking: " + (getVerticalActive() + getVerticalBlanking()));
      stringList.add("v_border: " + getVerticalBorder());
      // The polarity lines are added only when the interlace flag is set.
      if (isInterlaced()) {
        stringList.add("Interlaced");
        if (isHsyncPositive()) {
          stringList.add("HSync: ' + '");
        } else {
          stringList.add("HSync: ' - '");
        }
        if (isVsyncPositive()) {
          stringList.add("VSync: ' + '");
        } else {
          stringList.add("VSync: ' - '");
        }
      }
      return stringList.toArray(new String[stringList.size()]);
    }

    @Override
    public String toString() {
      String all = "";
      all += "(Detailed Timing Block)" + "\n";
      all += "\tClock: " + getClock() + " MHz" + "\n" + "\tImage Size: " + getHorizontalImageSize()
          + " x " + getVerticalImageSize() + " mm" + "\n";
      all += "\th_active: " + getHorizontalActive() + "\n" + "\th_sync: "
          + (getHorizontalSyncOffset() + getHorizontalActive()) + "\n" + "\th_sync_end: "
          + (getHorizontalSyncOffset() + getHorizontalSyncWidth() + getHorizontalActive()) + "\n"
          + "\th_blank_end: " + (getHorizontalActive() + getHorizontalBlanking()) + "\n"
          + "\th_border: " + getHorizontalBorder() + "\n";
      all += "\tv_active: " + getVerticalActive() + "\n" + "\tv_sync: "
          + (getVerticalSyncOffset() + getVerticalActive()) + "\n" + "\tv_sync_end: "
          + (getVerticalSyncOffset() + getVerticalSyncWidth() + getVerticalActive()) + "\n"
          + "\tv_blanking: " + (getVerticalActive() + getVerticalBlanking()) + "\n"
          + "\tv_border: " + getVerticalBorder();
      if (isInterlaced()) {
        all += "\n\tInterlaced" + "\n";
        if (isHsyncPositive()) {
          all += "\tHSync: ' + '";
        } else {
          all += "\tHSync: ' - '";
        }
        if (isVsyncPositive()) {
          all += "\tVSync: ' + '";
        } else {
          all += "\tVSync: ' - '";
        }
      }
      return all;
    }

    /**
     * Compares decoded field values rather than raw bytes. Descriptors that differ only in bits
     * these getters ignore count as equal. Returns false for null.
     */
    public boolean valueEquals(DetailedTimingBlock other) {
      if (other == null) {
        return false;
      }
      if (getClock() != other.getClock()) {
        return false;
      }
      if (getHorizontalImageSize() != other.getHorizontalImageSize()) {
        return false;
      }
      if (getVerticalImageSize() != other.getVerticalImageSize()) {
        return false;
      }
      if (getHorizontalActive() != other.getHorizontalActive()) {
        return false;
      }
      if (getHorizontalSyncOffset() != other.getHorizontalSyncOffset()) {
        return false;
      }
      if (getHorizontalSyncWidth() != other.getHorizontalSyncWidth()) {
        return false;
      }
      if (getHorizontalBlanking() != other.getHorizontalBlanking()) {
        return false;
      }
      if (getHorizontalBorder() != other.getHorizontalBorder()) {
        return false;
      }
      if (getVerticalActive() != other.getVerticalActive()) {
        return false;
      }
      if (getVerticalSyncOffset() != other.getVerticalSyncOffset()) {
        return false;
      }
      if (getVerticalSyncWidth() != other.getVerticalSyncWidth()) {
        return false;
      }
      if (getVerticalBlanking() != other.getVerticalBlanking()) {
        return false;
      }
      if (getVerticalBorder() != other.getVerticalBorder()) {
        return false;
      }
      if (isInterlaced() != other.isInterlaced()) {
        return false;
      }
      if (isHsyncPositive() != other.isHsyncPositive()) {
        return false;
      }
      if (isVsyncPositive() != other.isVsyncPositive()) {
        return false;
      }
      return true;
    }

    /**
     * Returns the clock rate in MHz written in bytes 0 (least significant byte) and 1 (most significant byte)
     * 
     * @return clock
     */
    double getClock() {
      // The pixel clock is a 16 bit little-endian value at offsets 0 and 1, in units of 0.01 MHz.
      // Example: byte 0 = 0x02 and byte 1 = 0x3A give 0x3A02 = 14850, which is 148.5 MHz.
      int pix = ((getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.PIXEL_CLOCK.getPosition() + 1] & 0xFF) << 8)
          | (getEdid()
              .getRawData()[getDetailedTimingDescriptionItem().getPosition()
                  + DetailedTimingPositions.PIXEL_CLOCK.getPosition()]
              & 0xFF);
      return pix / 100.0;
    }

    public int getHorizontalActive() {
      return getValueFromPosition1(DetailedTimingPositions.HORIZONTAL_ACTIVE.getPosition());
    }

    /**
     * Returns the horizontal blanking interval, given by byte 3 (lower 8 bits) and the lower 4 bits of byte 4
     * (higher 4 bits)
     * 
     * @return h_blanking
     */
    int getHorizontalBlanking() {
      return getValueFromPosition2(DetailedTimingPositions.HORIZONTAL_BLANKING.getPosition());
    }

    /**
     * Returns the border pixel width on the right and left side of the image of this detailed timing as given
     * in byte 15
     * 
     * @return h_border
     */
    int getHorizontalBorder() {
      return getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.HORIZONTAL_BORDER.getPosition()] & 0xFF;
    }

    /**
     * Returns the horizontal image size in mm, given by byte 12 (lower 8 bits) and the upper 4 bits of byte 14
     * (higher 4 bits)
     * 
     * @return horizontal image size
     */
    int getHorizontalImageSize() {
      return getValueFromPosition1(DetailedTimingPositions.HORIZONTAL_IMAGE_SIZE.getPosition());
    }

    /**
     * Returns horizontal sync offset, given by byte 8 (LSB) and the 6th and 7th bit of byte 11 (MSB)
     * 
     * @return h_sync_offset
     */
    int getHorizontalSyncOffset() {
      // Bits 6 and 7 of byte 11, shifted left by 2, become bits 8 and 9. Example: byte 8 = 0x58
      // and byte 11 = 0x80 give 0x200 | 0x58 = 600. The maximum is 1023.
      return (getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.HORIZONTAL_SYNC_OFFSET.getPosition() + 3] & 0xFF & 0b11000000) << 2
          | getEdid()
              .getRawData()[getDetailedTimingDescriptionItem().getPosition()
                  + DetailedTimingPositions.HORIZONTAL_SYNC_OFFSET.getPosition()]
              & 0xFF;
    }

    /**
     * Returns horizontal sync pulse width, given by byte 9 (LSB) and the 4th and 5th bit of byte 11 (MSB)
     * 
     * @return h_sync_width
     */
    int getHorizontalSyncWidth() {
      // Bits 4 and 5 of byte 11, shifted left by 4, become bits 8 and 9 of the width. The maximum
      // is 1023.
      return (getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.HORIZONTAL_SYNC_WIDTH.getPosition() + 2] & 0xFF & 0b00110000) << 4
          | getEdid()
              .getRawData()[getDetailedTimingDescriptionItem().getPosition()
                  + DetailedTimingPositions.HORIZONTAL_SYNC_WIDTH.getPosition()]
              & 0xFF;
    }

    public int getVerticalActive() {
      return getValueFromPosition1(DetailedTimingPositions.VERTICAL_ACTIVE.getPosition());
    }

    /**
     * Returns the vertical blanking interval, given by byte 6 (lower 8 bits) and the lower 4 bits of byte 7
     * (higher 4 bits)
     * 
     * @return v_blanking
     */
    int getVerticalBlanking() {
      return getValueFromPosition2(DetailedTimingPositions.VERTICAL_BLANKING.getPosition());
    }

    /**
     * Returns the border pixel width on the top and the bottom side of the image of this detailed timing as
     * given in byte 16
     * 
     * @return v_border
     */
    int getVerticalBorder() {
      return getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.VERTICAL_BORDER.getPosition()] & 0xFF;
    }

    /**
     * Returns the vertical image size in mm, given by byte 13 (lower 8 bits) and the lower 4 bits of byte 14
     * (higher 4 bits)
     * 
     * @return vertical image size
     */
    int getVerticalImageSize() {
      return getValueFromPosition2(DetailedTimingPositions.VERTICAL_IMAGE_SIZE.getPosition());
    }

    /**
     * Returns vertical sync offset, given by the upper 4 bits of byte 10 (LSB) and the 2nd and 3rd bit of byte
     * 11 (MSB)
     * 
     * @return v_sync_offset
     */
    int getVerticalSyncOffset() {
      // The upper nibble of byte 10 gives bits 0 to 3, and bits 2 and 3 of byte 11 shifted left by
      // 2 give bits 4 and 5. Example: byte 10 = 0x4_ with byte 11 = 0x04 gives 16 | 4 = 20. The
      // maximum is 63.
      return ((getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.VERTICAL_SYNC.getPosition() + 1] & 0xFF & 0b00001100) << 2)
          | ((getEdid()
              .getRawData()[getDetailedTimingDescriptionItem().getPosition()
                  + DetailedTimingPositions.VERTICAL_SYNC.getPosition()]
              & 0xFF & 0b11110000) >> 4);
    }

    /**
     * Returns vertical sync pulse width, given by the lower 4 bits of byte 10 (LSB) and the 0th and 1st bit of
     * byte 11 (MSB)
     * 
     * @return v_sync_width
     */
    int getVerticalSyncWidth() {
      // The lower nibble of byte 10 gives bits 0 to 3, and bits 0 and 1 of byte 11 shifted left by
      // 4 give bits 4 and 5. The maximum is 63.
      return ((getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.VERTICAL_SYNC.getPosition() + 1] & 0xFF & 0b00000011) << 4)
          | (getEdid()
              .getRawData()[getDetailedTimingDescriptionItem().getPosition()
                  + DetailedTimingPositions.VERTICAL_SYNC.getPosition()]
              & 0xFF & 0b00001111);
    }

    boolean isHsyncPositive() {
      short[] bitvalues = getEdid().getBitvalues(
          getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
              + DetailedTimingPositions.FLAGS.getPosition()]);
      // Indexes refer to the array returned by getBitvalues for the flags byte (offset 17). All
      // three indexes must be 1. setHsyncPositive(true) sets exactly these three.
      if (bitvalues[3] == 1 && bitvalues[4] == 1 && bitvalues[6] == 1) {
        return true;
      } else {
        return false;
      }
    }

    boolean isInterlaced() {
      short[] bitvalues = getEdid().getBitvalues(
          getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
              + DetailedTimingPositions.FLAGS.getPosition()]);
      // Only index 0 of the flags bit array is examined. The other flag bits do not affect this
      // result.
      if (bitvalues[0] == 1) {
        return true;
      } else {
        return false;
      }
    }

    boolean isVsyncPositive() {
      short[] bitvalues = getEdid().getBitvalues(
          getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
              + DetailedTimingPositions.FLAGS.getPosition()]);
      if (bitvalues[3] == 1 && bitvalues[4] == 1 && bitvalues[5] == 1) {
        return true;
      } else {
        return false;
      }
    }

    /**
     * Sets the clock rate, expected in MHz, it will be written in bytes 0 (least significant byte) and 1 (most
     * significant byte)
     * 
     * @param clock
     * @throws WrongInputException
     *           if clock < 0 or clock > 655.35
     */
    void setClock(double clock) throws WrongInputException {
      // The upper bound 655.35 is 65535 / 100, the largest value the two bytes can hold.
      if (clock < 0 || clock > 655.35) {
        throw new WrongInputException("The value of clock must be between 0.0 and 655.35.");
      }
      // The cast truncates toward zero and does not round. Example: 148.5 gives 14850, written as
      // byte 0 = 0x02 and byte 1 = 0x3A.
      int pix = (int) (clock * 100);

      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.PIXEL_CLOCK.getPosition(), (byte) (pix & (0xFF)));
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.PIXEL_CLOCK.getPosition() + 1,
          (byte) ((pix & (0xFF00)) >> 8));
    }

    /**
     * Sets the horizontal active pixels, the lower 8 bits will be written in byte 2 and the higher 4 bits will
     * be written into the upper 4 bits of byte 4
     * 
     * @param hActive
     * @throws WrongInputException
     *           if hActive < 0 or hActive > 4095
     */
    void setHorizontalActive(int hActive) throws WrongInputException {
      setValueFromPosition1(DetailedTimingPositions.HORIZONTAL_ACTIVE.getPosition(), hActive);
    }

    /**
     * Sets the horizontal blanking, the lower 8 bits will be written in byte 3 and the higher 4 bits will be
     * written into the lower 4 bits of byte 4
     * 
     * @param hBlanking
     * @throws WrongInputException
     *           if hBlanking < 0 or hBlanking > 4095
     */
    void setHorizontalBlanking(int hBlanking) throws WrongInputException {
      setValueFromPosition2(DetailedTimingPositions.HORIZONTAL_BLANKING.getPosition(), hBlanking);
    }

    /**
     * Sets the border pixel width on the right and left side of the image of this detailed timing in byte 15
     * 
     * @param horizontalBorder
     * @throws WrongInputException
     *           if horizontalBorder < 0 or horizontalBorder > 255
     */
    void setHorizontalBorder(int horizontalBorder) throws WrongInputException {
      if (horizontalBorder < 0 || horizontalBorder > 255) {
        throw new WrongInputException("The value of horizontal border must be between 0 and 255.");
      }
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.HORIZONTAL_BORDER.getPosition(), (byte) horizontalBorder);
    }

    void setHorizontalImageSize(int hImageSize) throws WrongInputException {
      setValueFromPosition1(DetailedTimingPositions.HORIZONTAL_IMAGE_SIZE.getPosition(), hImageSize);
    }

    /**
     * Sets horizontal sync offset, the lower 8 bits will be written in byte 8 and the higher 2 bits will be
     * written into the 6th and 7th bit of byte 11
     * 
     * @param horizontalSyncOffset
     * @throws WrongInputException
     *           if horizontalSyncOffset < 0 or horizontalSyncOffset > 1023
     */
    void setHorizontalSyncOffset(int horizontalSyncOffset) throws WrongInputException {
      if (horizontalSyncOffset < 0 || horizontalSyncOffset > 1023) {
        throw new WrongInputException("The value of horizontal sync offset must be between 0 and 1023");
      }
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.HORIZONTAL_SYNC_OFFSET.getPosition(),
          (byte) (horizontalSyncOffset & 0xFF));
      // Byte 11 is shared with the other three sync fields, so bits 0 to 5 are kept. Example: 600
      // & 0b1100000000 = 0x200, and shifting right by 2 gives 0x80.
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.HORIZONTAL_SYNC_OFFSET.getPosition() + 3,
          (byte) (((horizontalSyncOffset & 0b1100000000) >> 2) | (getEdid()
              .getRawData()[getDetailedTimingDescriptionItem().getPosition()
                  + DetailedTimingPositions.HORIZONTAL_SYNC_OFFSET.getPosition() + 3]
              & 0b00111111)));
    }

    /**
     * Sets horizontal sync pulse width, the lower 8 bits will be written in byte 9 and the higher 2 bits will
     * be written into the 4th and 5th bit of byte 11
     * 
     * @param horizontalSyncWidth
     * @throws WrongInputException
     *           if horizontalSyncWidth < 0 or horizontalSyncWidth > 1023
     */
    void setHorizontalSyncWidth(int horizontalSyncWidth) throws WrongInputException {
      if (horizontalSyncWidth < 0 || horizontalSyncWidth > 1023) {
        throw new WrongInputException("The value of horizontal sync pulse width must be between 0 and 1023.");
      }
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.HORIZONTAL_SYNC_WIDTH.getPosition(),
          (byte) (horizontalSyncWidth & 0xFF));
      // Bits 0 to 3 and 6 to 7 of byte 11 belong to the other sync fields and are kept.
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.HORIZONTAL_SYNC_WIDTH.getPosition() + 2,
          (byte) (((horizontalSyncWidth & 0b1100000000) >> 4) | (getEdid()
              .getRawData()[getDetailedTimingDescriptionItem().getPosition()
                  + DetailedTimingPositions.HORIZONTAL_SYNC_WIDTH.getPosition() + 2]
              & 0b11001111)));
    }

    void setHsyncPositive(boolean positive) {
      short[] bitvalues = getEdid().getBitvalues(
          getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
              + DetailedTimingPositions.FLAGS.getPosition()]);
      // Setting positive sets indexes 3, 4 and 6, so isHsyncPositive then reads true. Clearing
      // touches only index 6 and leaves 3 and 4 as they were, because those are shared with the
      // vertical polarity.
      if (positive) {
        bitvalues[3] = 1;
        bitvalues[4] = 1;
        bitvalues[6] = 1;
      } else {
        bitvalues[6] = 0;
      }
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.FLAGS.getPosition(), getEdid().getByteValue(bitvalues));
    }

    void setInterlaced(boolean interlaced) {
      short[] bitvalues = getEdid().getBitvalues(
          getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
              + DetailedTimingPositions.FLAGS.getPosition()]);
      if (interlaced) {
        bitvalues[0] = 1;
      } else {
        bitvalues[0] = 0;
      }
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.FLAGS.getPosition(), getEdid().getByteValue(bitvalues));
    }

    /**
     * Sets the vertical active lines on this DetailedTiming with the lower 8 bits being written into byte 5
     * and the higher 4 bits being written into the upper 4 bits of byte 7
     * 
     * @param vActive
     * @throws WrongInputException
     *           if vActive < 0 or vActive > 4095
     */
    void setVerticalActive(int vActive) throws WrongInputException {
      setValueFromPosition1(DetailedTimingPositions.VERTICAL_ACTIVE.getPosition(), vActive);
    }

    /**
     * Sets the vertical blanking, the lower 8 bits will be written in byte 6 and the higher 4 bits will be
     * written into the lower 4 bits of byte 7
     * 
     * @param vBlanking
     * @throws WrongInputException
     *           if vBlanking < 0 or vBlanking > 4095
     */
    void setVerticalBlanking(int vBlanking) throws WrongInputException {
      setValueFromPosition2(DetailedTimingPositions.VERTICAL_BLANKING.getPosition(), vBlanking);
    }

    /**
     * Sets the border pixel width on the top and bottom side of the image of this detailed timing in byte 16
     * 
     * @param verticalBorder
     * @throws WrongInputException
     *           if verticalBorder < 0 or verticalBorder > 255
     */
    void setVerticalBorder(int verticalBorder) throws WrongInputException {
      if (verticalBorder < 0 || verticalBorder > 255) {
        throw new WrongInputException("The value od vertical border must be between 0 and 255.");
      }
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.VERTICAL_BORDER.getPosition(), (byte) verticalBorder);
    }

    /**
     * Sets the vertical image size in mm with the lower 8 bits being written into byte 13 and the higher 4 bits
     * being written into the lower 4 bits of byte 14
     * 
     * @param vImageSize
     * @throws WrongInputException
     *           if vImageSize < 0 or vImageSize > 4095
     */
    void setVerticalImageSize(int vImageSize) throws WrongInputException {
      setValueFromPosition2(DetailedTimingPositions.VERTICAL_IMAGE_SIZE.getPosition(), vImageSize);
    }

    /**
     * Sets vertical sync offset, the lower 4 bits will be written into the upper 4 bits of byte 10 and the
     * higher 2 bits will be written into the 2nd and 3rd bit of byte 11
     * 
     * @param verticalSyncOffset
     * @throws WrongInputException
     *           if verticalSyncOffset < 0 or verticalSyncOffset > 63
     */
    void setVerticalSyncOffset(int verticalSyncOffset) throws WrongInputException {
      if (verticalSyncOffset < 0 || verticalSyncOffset > 63) {
        throw new WrongInputException("The value of vertical sync offset must be between 0 and 63.");
      }
      // Writes the low 4 bits into the upper nibble of byte 10 and keeps the lower nibble, which
      // is the vertical sync width.
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.VERTICAL_SYNC.getPosition(),
          (byte) (((verticalSyncOffset & 0b1111) << 4)
              | (getEdid()
                  .getRawData()[getDetailedTimingDescriptionItem().getPosition()
                      + DetailedTimingPositions.VERTICAL_SYNC.getPosition()]
                  & 0b1111)));
      // Bits 4 and 5 of the offset go to bits 2 and 3 of byte 11. For 20, (20 & 0b110000) >> 2 =
      // 4. All other bits of byte 11 are kept.
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.VERTICAL_SYNC.getPosition() + 1,
          (byte) (((verticalSyncOffset & 0b110000) >> 2)
              | (getEdid()
                  .getRawData()[getDetailedTimingDescriptionItem().getPosition()
                      + DetailedTimingPositions.VERTICAL_SYNC.getPosition() + 1]
                  & 0b11110011)));
    }

    /**
     * Sets vertical sync pulse width, the lower 4 bits will be written into the lower 4 bits of byte 10 and the
     * higher 2 bits will be written into the 0th and 1st bit of byte 11
     * 
     * @param verticalSyncWidth
     * @throws WrongInputException
     *           if verticalSyncWidth < 0 or verticalSyncWidth > 63
     */
    void setVerticalSyncWidth(int verticalSyncWidth) throws WrongInputException {
      if (verticalSyncWidth < 0 || verticalSyncWidth > 63) {
        throw new WrongInputException("The value of vertical sync pulse width must be between 0 and 63.");
      }
      // Keeps the upper nibble of byte 10, which holds the vertical sync offset.
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.VERTICAL_SYNC.getPosition(),
          (byte) ((verticalSyncWidth & 0b1111) | (getEdid()
              .getRawData()[getDetailedTimingDescriptionItem().getPosition()
                  + DetailedTimingPositions.VERTICAL_SYNC.getPosition()]
              & 0b11110000)));
      // Bits 4 and 5 of the width go to bits 0 and 1 of byte 11. The other six bits are kept.
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.VERTICAL_SYNC.getPosition() + 1,
          (byte) (((verticalSyncWidth & 0b110000) >> 4)
              | (getEdid()
                  .getRawData()[getDetailedTimingDescriptionItem().getPosition()
                      + DetailedTimingPositions.VERTICAL_SYNC.getPosition() + 1]
                  & 0b11111100)));
    }

    void setVsyncPositive(boolean positive) {
      short[] bitvalues = getEdid().getBitvalues(
          getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition()
              + DetailedTimingPositions.FLAGS.getPosition()]);
      // Mirrors setHsyncPositive with index 5 in place of 6. Clearing leaves indexes 3 and 4 set,
      // so the horizontal polarity is not changed.
      if (positive) {
        bitvalues[3] = 1;
        bitvalues[4] = 1;
        bitvalues[5] = 1;
      } else {
        bitvalues[5] = 0;
      }
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition()
          + DetailedTimingPositions.FLAGS.getPosition(), getEdid().getByteValue(bitvalues));
    }

    /**
     * To get horizontal active or vertical active or horizontal image size. The lower 8 bits are read from the
     * byte at the given position, the higher 4 bits from the upper 4 bits of the byte two positions further.
     * 
     * @param position
     * 
     *          <pre>
     * Either: DetailedTimingPositions.HORIZONTAL_ACTIVE
     *         DetailedTimingPositions.VERTICAL_ACTIVE
     *         DetailedTimingPositions.HORIZONTAL_IMAGE_SIZE
     * </pre>
     * 
     * @return hActive, vActive, hImageSize, or -1 for any other position
     */
    private int getValueFromPosition1(int position) {
      // A position outside the three supported fields returns -1 instead of throwing, unlike the
      // setter.
      if (position != DetailedTimingPositions.HORIZONTAL_ACTIVE.getPosition()
          && position != DetailedTimingPositions.VERTICAL_ACTIVE.getPosition()
          && position != DetailedTimingPositions.HORIZONTAL_IMAGE_SIZE.getPosition()) {
        return -1;
      }
      // The high nibble comes from the upper 4 bits of position + 2. Example: hActive 1920 is
      // stored as byte 2 = 0x80 with the upper nibble of byte 4 = 0x7, giving (0x7 << 8) | 0x80 =
      // 1920.
      return ((getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition() + position + 2]
          & 0xFF & 0b11110000) << 4)
          | (getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition() + position] & 0xFF);
    }

    /**
     * To get horizontal blanking or vertical blanking or vertical image size. The lower 8 bits are read from
     * the byte at the given position, the higher 4 bits from the lower 4 bits of the following byte.
     * 
     * @param position
     * 
     *          <pre>
     * Either: DetailedTimingPositions.HORIZONTAL_BLANKING
     *         DetailedTimingPositions.VERTICAL_BLANKING
     *         DetailedTimingPositions.VERTICAL_IMAGE_SIZE
     * </pre>
     * 
     * @return hBlanking, vBlanking, vImageSize, or -1 for any other position
     */
    private int getValueFromPosition2(int position) {
      if (position != DetailedTimingPositions.HORIZONTAL_BLANKING.getPosition()
          && position != DetailedTimingPositions.VERTICAL_BLANKING.getPosition()
          && position != DetailedTimingPositions.VERTICAL_IMAGE_SIZE.getPosition()) {
        return -1;
      }
      // The high nibble comes from the lower 4 bits of position + 1. Example: hBlanking 280 is
      // stored as byte 3 = 0x18 with the lower nibble of byte 4 = 0x1, giving 0x118 = 280. With
      // the 1920 example above, byte 4 holds 0x71.
      return ((getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition() + position + 1]
          & 0xFF & 0b00001111) << 8)
          | (getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition() + position] & 0xFF);
    }

    /**
     * To set horizontal active or vertical active or horizontal image size. The lower 8 bits are written to the
     * byte at the given position, the higher 4 bits into the upper 4 bits of the byte two positions further.
     * 
     * @param position
     * 
     *          <pre>
     * Either: DetailedTimingPositions.HORIZONTAL_ACTIVE
     *         DetailedTimingPositions.VERTICAL_ACTIVE
     *         DetailedTimingPositions.HORIZONTAL_IMAGE_SIZE
     * </pre>
     * 
     * @param value
     *          12 bit value
     * @throws WrongInputException
     *           if the position is not supported or value < 0 or value > 4095
     */
    private void setValueFromPosition1(int position, int value) throws WrongInputException {

      // Only these three offsets have their high nibble in the upper half of the byte two
      // positions further. Any other offset would corrupt an unrelated byte.
      if (position != DetailedTimingPositions.HORIZONTAL_ACTIVE.getPosition()
          && position != DetailedTimingPositions.VERTICAL_ACTIVE.getPosition()
          && position != DetailedTimingPositions.HORIZONTAL_IMAGE_SIZE.getPosition()) {
        throw new WrongInputException(
            "Position must be one out of DetailedTimingPositions HORIZONTAL_ACTIVE, VERTICAL_ACTIVE or HORIZONTAL_IMAGE_SIZE");
      }
      if (value < 0 || value > 4095) {
        throw new WrongInputException("Value must be between 0 and 4095.");
      }

      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition() + position,
          (byte) (value & 0xFF));
      // Only the upper nibble of the shared byte is replaced. The lower nibble (blanking or
      // vertical image size) is kept with & 0xF.
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition() + position + 2,
          (byte) (((value & 0b111100000000) >> 4)
              | (getEdid()
                  .getRawData()[getDetailedTimingDescriptionItem().getPosition() + position + 2]
                  & 0xF)));
    }

    /**
     * To set horizontal blanking or vertical blanking or vertical image size. The lower 8 bits are written to
     * the byte at the given position, the higher 4 bits into the lower 4 bits of the following byte.
     * 
     * @param position
     * 
     *          <pre>
     * Either: DetailedTimingPositions.HORIZONTAL_BLANKING
     *         DetailedTimingPositions.VERTICAL_BLANKING
     *         DetailedTimingPositions.VERTICAL_IMAGE_SIZE
     * </pre>
     * 
     * @param value
     *          12 bit value
     * @throws WrongInputException
     *           if the position is not supported or value < 0 or value > 4095
     */
    private void setValueFromPosition2(int position, int value) throws WrongInputException {
      // Only these three offsets have their high nibble in the lower half of the following byte.
      if (position != DetailedTimingPositions.HORIZONTAL_BLANKING.getPosition()
          && position != DetailedTimingPositions.VERTICAL_BLANKING.getPosition()
          && position != DetailedTimingPositions.VERTICAL_IMAGE_SIZE.getPosition()) {
        throw new WrongInputException(
            "Position must be one out of DetailedTimingPositions HORIZONTAL_BLANKING, VERTICAL_BLANKING or VERTICAL_IMAGE_SIZE");
      }
      if (value < 0 || value > 4095) {
        throw new WrongInputException("Value must be between 0 and 4095.");
      }
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition() + position,
          (byte) (value & 0xFF));
      // Only the lower nibble of the shared byte is replaced. The upper nibble (active or
      // horizontal image size) is kept with & 0xF0.
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition() + position + 1,
          (byte) (((value & 0b111100000000) >> 8)
              | (getEdid()
                  .getRawData()[getDetailedTimingDescriptionItem().getPosition() + position + 1]
                  & 0xF0)));
    }

  }

  /**
   * Range limits descriptor with tag 0xFD. Bytes 5 and 6 hold the vertical minimum and maximum,
   * bytes 7 and 8 the horizontal minimum and maximum, and byte 9 the maximum dot clock in steps of
   * 10.
   */
  final class MonitorLimitsBlock extends AbstractEDIDDescriptorBlock {
    private MonitorLimitsBlock(EDIDItem detailedTimingDescriptionItem) {
      setDetailedTimingDescriptionItem(detailedTimingDescriptionItem);
    }

    @Override
    public String[] getStringLines() {
      List<String> stringList = new ArrayList<String>();
      stringList.add("(Monitor Limits Block)");
      stringList.add("HSync: " + getHsync2());
      stringList.add("VRefresh: " + getVrefresh());
      if (getDotClock() == -1) {
        stringList.add("Max dot clock not stored");
      } else {
        stringList.add("Max dot clock = " + getDotClock());
      }
      return stringList.toArray(new String[stringList.size()]);
    }

    @Override
    public String toString() {
      String all = "";
      all += "(Monitor Limits Block)" + "\n";
      all += "\tHSync: " + getHsync2() + "\n";
      all += "\tVRefresh: " + getVrefresh() + "\n";
      if (getDotClock() == -1) {
        all += "\tMax dot clock not stored ";
      } else {
        all += "\tMax dot clock = " + getDotClock();
      }
      return all;
    }

    /**
     * Returns the Maximum dot clock, a value in 10 MHz steps, given in byte 9 for this DetailedTiming
     * 
     * @return maximum dot clock
     */
    int getDotClock() {
      // Byte 9 is read unsigned and multiplied by 10. Example: 0x0F gives 150. The result is
      // always between 0 and 2550.
      return (getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition() + 9] & 0xFF)
          * 10;
    }

    /**
     * Returns minimal and maximal sync frequencies of horizontal scan, as given in byte 7 and 8 for this
     * DetailedTiming
     * 
     * @return String with the minimal and the maximal sync frequency on the horizontal scan, separated by " - "
     */
    String getHsync2() {
      // Both bytes are read unsigned, so the values range from 0 to 255. Example: bytes 0x1E and
      // 0x53 give "30 - 83".
      return "" + (getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition() + 7] & 0xFF)
          + " - " + (getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition() + 8] & 0xFF);
    }

    /**
     * Returns minimal and maximal sync frequencies of vertical scan, as given in byte 5 and 6 for this
     * DetailedTiming
     * 
     * @return String with the minimal and the maximal sync frequency on the vertical scan, separated by " - "
     */
    String getVrefresh() {
      return "" + (getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition() + 5] & 0xFF)
          + " - " + (getEdid().getRawData()[getDetailedTimingDescriptionItem().getPosition() + 6] & 0xFF);
    }

    /**
     * Sets the maximum dot clock, a value in 10 MHz steps, in byte 9 for this DetailedTiming
     * 
     * @param dotclock
     * @throws WrongInputException
     *           if dotclock < 0 or dotclock > 2550
     */
    void setDotClock(int dotclock) throws WrongInputException {
      // 2550 is the largest value whose tenth (255) fits in byte 9. Math.rint rounds halves to the
      // even step. Example: 2545 gives 254.5, which is stored as 254 and read back as 2540.
      if (dotclock < 0 || dotclock > 2550) {
        throw new WrongInputException("The value of dotclock must be between 0 and 255");
      }
      // stored in 10 MHz steps, rounded to the nearest step
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition() + 9,
          (byte) Math.rint(dotclock / 10.0));
    }

    /**
     * Sets minimal and maximal sync frequencies of horizontal scan, both must be in range 0 <= value < 256
     * 
     * @param value1
     * @param value2
     * @throws WrongInputException
     *           if value1 > 255 or value2 > 255 or value1 &lt; 0 or value2 &lt; 0
     */
    void setHsync2(int value1, int value2) throws WrongInputException {
      // value1 goes to byte 7 and value2 to byte 8. Their order is not checked.
      if (value1 < 0 || value1 > 255 || value2 < 0 || value2 > 255) {
        throw new WrongInputException("The values of horizontal sync 2 must be between 0 and 255.");
      }
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition() + 7, (byte) value1);
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition() + 8, (byte) value2);
    }

    /**
     * Sets minimal and maximal sync frequencies of vertical scan, both must be in range 0 <= value < 256
     * 
     * @param value1
     * @param value2
     * @throws WrongInputException
     *           if value1 > 255 or value2 > 255 or value1 &lt; 0 or value2 &lt; 0
     */
    void setVrefresh(int value1, int value2) throws WrongInputException {
      // value1 goes to byte 5 and value2 to byte 6. Their order is not checked.
      if (value1 < 0 || value1 > 255 || value2 < 0 || value2 > 255) {
        throw new WrongInputException("the values of vertical refresh must be between 0 and 255.");
      }
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition() + 5, (byte) value1);
      getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition() + 6, (byte) value2);
    }
  }

  /**
   * Used for tags 0xFC and 0xFE (see isMonitorNameBlock). Unlike DescriptorTextBlock, it pads with
   * 0x0A rather than spaces.
   */
  final class MonitorNameBlock extends AbstractEDIDDescriptorBlock {
    @Override
    public String[] getStringLines() {
      String[] lines = new String[2];
      lines[0] = "(Monitor Name Block)";
      lines[1] = "Name:  " + getName();
      return lines;
    }

    @Override
    public String toString() {
      String all = "";
      all += "(Monitor Name Block)" + "\n";
      all += "\tName:  " + getName();
      return all;
    }

    private MonitorNameBlock(EDIDItem detailedTimingDescriptionItem) {
      setDetailedTimingDescriptionItem(detailedTimingDescriptionItem);
    }

    /**
     * Returns the monitor name, bytes 5 to 17 for this DetailedTiming, skipping 0x0A bytes
     * 
     * @return name
     */
    String getName() {
      String name = "";
      // Every 0x0A byte is dropped wherever it appears, not only at the end, so the 0x0A padding
      // from setName is removed.
      for (int i = 0; i < 13; i++) {
        if (getEdid()
            .getRawData()[getDetailedTimingDescriptionItem().getPosition() + 5 + i] == 0x0A) {
          name += "";
        } else {
          name += (char) getEdid()
              .getRawData()[getDetailedTimingDescriptionItem().getPosition() + 5 + i];
        }
      }
      return name;
    }

    /**
     * Sets the monitor name, bytes 5 to 17 for this DetailedTiming, the bytes after the name will be set to
     * 0x0A
     * 
     * @param name
     * @throws WrongInputException
     *           if name == null or name.length() is 0 or more than 13
     */
    void setName(String name) throws WrongInputException {
      // Requires 1 to 13 characters. Every unused byte up to index 12 is set to 0x0A, and
      // characters above 0xFF keep only their low 8 bits.
      Verify.notNull("name", name, WrongInputException.class);
      if (name.length() > 13 || name.length() == 0) {
        throw new WrongInputException("Name length must be between 1 and 13.");
      }
      for (int i = 0; i < name.length(); i++) {
        getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition() + 5 + i,
            (byte) name.charAt(i));
      }
      for (int i = name.length(); i < 13; i++) {
        getEdid().setRawDataByIndex(getDetailedTimingDescriptionItem().getPosition() + 5 + i,
            (byte) 0x0A);
      }
    }

  }

  /**
   * Returned by getEDIDDescriptorBlock for any descriptor that is not a timing, range limits or
   * name/text block.
   */
  private final class EmptyDescriptorBlock extends AbstractEDIDDescriptorBlock {
    private EmptyDescriptorBlock(EDIDItem detailedTimingDescriptionItem) {
      setDetailedTimingDescriptionItem(detailedTimingDescriptionItem);
    }

    @Override
    public String[] getStringLines() {
      return new String[] { "empty or unsupported format" };
    }

    @Override
    public String toString() {
      // Starts with a newline, unlike the other blocks' toString.
      return "\n" + "\tempty or unsupported format";
    }

  }

  public DetailedTimingDescriptions(EDIData edid) {
    super(edid);
  }

  /**
   * Selects descriptors with this tag and valid header bytes. A null type selects the detailed
   * timing descriptors instead, which then carry a null DescriptorType.
   */
  public final List<DescriptorTextBlock> getDescriptorBlocks(DescriptorType type) {
    return getBlocks(type, DescriptorTextBlock::new);
  }

  /**
   * One block per timing descriptor, in the item group's order.
   */
  public final List<DetailedTimingBlock> getDetailedTimingBlocks() {
    List<DetailedTimingBlock> detailedTimingBlocks = new ArrayList<DetailedTimingBlock>();
    for (EDIDItem detailedTimingDescriptionItem : EDIDItemGroup.DETAILED_TIMING_DESCRIPTION.getEdidItems()) {
      // Both pixel clock bytes being zero marks a display descriptor rather than a timing, so the
      // item is skipped.
      if (getEdid().getRawData()[detailedTimingDescriptionItem.getPosition()] == 0x0
          && getEdid().getRawData()[detailedTimingDescriptionItem.getPosition() + 1] == 0x0) {
        continue;
      }
      detailedTimingBlocks.add(new DetailedTimingBlock(detailedTimingDescriptionItem));
    }
    return detailedTimingBlocks;
  }

  /**
   * The item is matched with equals against freshly built lists, so every call creates new block
   * objects. A timing block needs a nonzero pixel clock and the other two kinds need zero bytes
   * there, so at most one list can match.
   */
  public final EDIDDescriptorBlock getEDIDDescriptorBlock(EDIDItem detailedTimingDescriptionItem) {
    for (DetailedTimingBlock detailedTimingBlock : getDetailedTimingBlocks()) {
      if (detailedTimingBlock.getDetailedTimingDescriptionItem().equals(detailedTimingDescriptionItem)) {
        return detailedTimingBlock;
      }
    }
    for (MonitorLimitsBlock monitorLimitsBlock : getMonitorLimitsBlocks()) {
      if (monitorLimitsBlock.getDetailedTimingDescriptionItem().equals(detailedTimingDescriptionItem)) {
        return monitorLimitsBlock;
      }
    }
    for (MonitorNameBlock monitorNameBlock : getMonitorNameBlocks()) {
      if (monitorNameBlock.getDetailedTimingDescriptionItem().equals(detailedTimingDescriptionItem)) {
        return monitorNameBlock;
      }
    }
    // Serial number (0xFF) descriptors, unknown tags and items outside the group also end up here.
    return new EmptyDescriptorBlock(detailedTimingDescriptionItem);
  }

  public final List<MonitorLimitsBlock> getMonitorLimitsBlocks() {
    List<MonitorLimitsBlock> monitorLimitsBlocks = new ArrayList<MonitorLimitsBlock>();
    for (EDIDItem detailedTimingDescriptionItem : EDIDItemGroup.DETAILED_TIMING_DESCRIPTION.getEdidItems()) {
      if (isMonitorLimitsBlock(detailedTimingDescriptionItem)) {
        monitorLimitsBlocks.add(new MonitorLimitsBlock(detailedTimingDescriptionItem));
      }
    }
    return monitorLimitsBlocks;
  }

  public final List<MonitorNameBlock> getMonitorNameBlocks() {
    List<MonitorNameBlock> monitorNameBlocks = new ArrayList<MonitorNameBlock>();
    for (EDIDItem detailedTimingDescriptionItem : EDIDItemGroup.DETAILED_TIMING_DESCRIPTION.getEdidItems()) {
      if (isMonitorNameBlock(detailedTimingDescriptionItem)) {
        monitorNameBlocks.add(new MonitorNameBlock(detailedTimingDescriptionItem));
      }
    }
    return monitorNameBlocks;
  }

  @Override
  public final String toString() {
    StringBuilder stringBuilder = new StringBuilder();
    // Prints the raw string of every item in the group rather than the decoded blocks.
    for (EDIDItem item : EDIDItemGroup.DETAILED_TIMING_DESCRIPTION.getEdidItems()) {
      stringBuilder.append(item.toString() + ": " + getEdid().getStringFromEDIDItem(item) + "\n");
    }
    return stringBuilder.toString();
  }

  /**
   * Display descriptor header check: bytes 0, 1, 2 and 4 must be zero. Tag byte 3 is not checked
   * here.
   */
  private final boolean isBlockValid(int startPosition) {
    if (getEdid().getRawData()[startPosition] != 0) {
      return false;
    }
    if (getEdid().getRawData()[startPosition + 1] != 0) {
      return false;
    }
    if (getEdid().getRawData()[startPosition + 2] != 0) {
      return false;
    }
    if (getEdid().getRawData()[startPosition + 4] != 0) {
      return false;
    }
    return true;
  }

  /**
   * Returns the byte as an unsigned value from 0 to 255.
   */
  private int getData(EDIDItem item, int offset) {
    return getEdid().getRawData()[item.getPosition() + offset] & 0xFF;
  }

  private final DescriptorType getDescriptorType(EDIDItem detailedTimingDescriptionItem) {
    return isBlockValid(detailedTimingDescriptionItem) ? DescriptorType
        .fromValue(getData(detailedTimingDescriptionItem, 3)) : null;
  }

  /**
   * Same header check as isBlockValid(int), done through getData.
   */
  private final boolean isBlockValid(EDIDItem item) {
    for (int position : new int[] { 0, 1, 2, 4 }) {
      if (getData(item, position) != 0) {
        return false;
      }
    }
    return true;
  }

  /**
   * Builds one block per matching item, in the group's order. An empty list means no item matched.
   */
  private final <T> List<T> getBlocks(DescriptorType type, Reader<T, EDIDItem> blockCreator) {
    List<T> result = new ArrayList<T>();
    for (EDIDItem descriptionItem : EDIDItemGroup.DETAILED_TIMING_DESCRIPTION.getEdidItems()) {
      if (isDescriptorType(descriptionItem, type)) {
        result.add(Readers.readValue(blockCreator, descriptionItem, null));
      }
    }
    return result;
  }

  private final boolean isDescriptorType(EDIDItem descriptionItem, DescriptorType type) {
    return (type != null ? (isBlockValid(descriptionItem) && getData(descriptionItem, 3) == type.getValue())
        : isDescriptorDetailedTiming(descriptionItem));
  }

  /**
   * A nonzero pixel clock in bytes 0 and 1 marks a detailed timing descriptor.
   */
  private final boolean isDescriptorDetailedTiming(EDIDItem detailedTimingDescriptionItem) {
    return getData(detailedTimingDescriptionItem, 0) != 0 || getData(detailedTimingDescriptionItem, 1) != 0;
  }

  private final boolean isMonitorLimitsBlock(EDIDItem detailedTimingDescriptionItem) {
    int startPosition = detailedTimingDescriptionItem.getPosition();
    if (!isBlockValid(startPosition)) {
      return false;
    }
    if ((getEdid().getRawData()[startPosition + 3] & 0xFF) != 0xFD) {
      return false;
    }
    return true;
  }

  /**
   * Both 0xFC and 0xFE tags are treated as name blocks.
   */
  private final boolean isMonitorNameBlock(EDIDItem detailedTimingDescriptionItem) {
    int startPosition = detailedTimingDescriptionItem.getPosition();
    if (!isBlockValid(startPosition)) {
      return false;
    }
    if ((getEdid().getRawData()[startPosition + 3] & 0xFF) == 0xFC) {
      return true;
    }
    if ((getEdid().getRawData()[startPosition + 3] & 0xFF) == 0xFE) {
      return true;
    }
    return false;
  }

  /**
   * Common view of all descriptor kinds. getStringLines returns one string per display line, and
   * toString returns the same content with newlines and tabs.
   */
  protected static interface EDIDDescriptorBlock {
    public String[] getStringLines();

    @Override
    public String toString();

    public EDIDItem getDetailedTimingDescriptionItem();

    public void setDetailedTimingDescriptionItem(EDIDItem detailedTimingDescriptionItem);

  }
}
