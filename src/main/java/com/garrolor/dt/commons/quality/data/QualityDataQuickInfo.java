package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.state.State;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * All needed information from a QUALIY_DATA idiom, pre-selected in a database select to view a part of the repository quality_data_quick_info without
 * deserializing the blob in quality_data.
 * 
 * 
 * Enum bridges db table quality_quata_quick_info with GUI components.
 * 
 * 
 */
public class QualityDataQuickInfo implements Serializable {

  /**
   * These identifiers key the criteria maps passed to the DAO and name the columns shown in the
   * UI.
   */
  public enum QualityDataColumn {
    /**
     * A column for the status of the quality data entry
     */
    STATUS,
    /**
     * A column for the monitor
     */
    MONITOR,
    /**
     * A column for the quality data type
     */
    TYPE,
    /**
     * A column for the person that performed the procedure
     */
    PERFORMEDBY,
    /**
     * A column for the start date of the quality data entry
     */
    DATEFROM,
    /**
     * A column for the end date/time of the quality data entry
     */
    DATETO,
    /**
     * A column for the monitors serial number
     */
    SERIALNUMBER;
  }

  private static final long      serialVersionUID = 1L;

  /**
   * The date, this quality data was performed.
   */
  private final Date             date;

  /**
   * The GDI based device identification string of the measurement device.
   */
  private String                 deviceId;

  /**
   * The ID of the quick info.
   */
  private final long             id;

  /**
   * The name of the monitor related to this quality data info.
   */
  private String                 monitorName;

  /**
   * The name of the person who perform these measurements.
   */
  private final String           performedBy;

  /**
   * The serial number of the monitor related to this quality data info.
   */
  private String                 serialNumber;

  /**
   * The QualityDataType of the quality data performed.
   */
  private final QualityDataType  type;

  /**
   * The state of this quality data set.
   */
  private final State           state;

  /**
   * The TreeSet keeps LUT numbers sorted and free of duplicates, which fixes the order used by
   * getLuts.
   */
  private final Set<LutNumber>   lutNumbers       = new TreeSet<LutNumber>();

  /**
   * The firmware version before the firmware update procedure started.
   */
  private String                 previousFirmwareVersion;

  /**
   * The firmware version after a firmware update has been performed.
   */
  private String                 upgradedFirmwareVersion;

  /**
   * Is this quickinfo currently selected in the UI.
   */
  private boolean                selected         = false;

  /**
   * This constructor will only be used when retrieving the data via JPA
   * 
   * The array needs to hold the selected data in that order:<br>
   * 1.) the ID<br>
   * 2.) the date<br>
   * 3.) the STATE<br>
   * 4.) the QUALITYDATATYPE<br>
   * 5.) the PERFORMEDBY
   * 
   * @param result
   *          an array containing the selected data
   * @throws ClassCastException when not every needed element is in the result array or the result array is of the wrong type
   */
  public QualityDataQuickInfo( final Object[] result ) {
    // Relies on the positional layout described above. Serial number, monitor name, device id and
    // firmware versions stay null, and the LUT set stays empty. A null id throws
    // NullPointerException when unboxed.
    this.id = (Long) result[0];
    this.date = (Date) result[1];
    this.state = (State) result[2];
    this.type = (QualityDataType) result[3];
    this.performedBy = (String) result[4];
  }

  /**
   * Constructor
   * 
   * @param id the id of the quality data entry
   * @param type the quality data type
   * @param state the state of this entry of the quality data table
   * @param date the date this quality data entry was created
   * @param performedBy the User who created/performed this quality data entry's procedure
   * @param serialNumber the monitor's serial number
   * @param monitorName the monitor's name
   * @param deviceId measurement device id
   * @param previousFirmwareVersion the previous firmware version
   * @param upgradedFirmwareVersion the updated firmware version
   * @param lutNumber the lut to add initially
   * 
   */
  public QualityDataQuickInfo( final Long id, final QualityDataType type, final State state, final Date date, final String performedBy,
                               final String serialNumber, final String monitorName, final String deviceId, final String previousFirmwareVersion,
                               final String upgradedFirmwareVersion, final LutNumber lutNumber ) {
    // A null id throws NullPointerException when unboxed into the long field.
    this.id = id;
    this.type = type;
    this.state = state;
    this.date = date;
    this.performedBy = performedBy;
    this.serialNumber = serialNumber;
    this.monitorName = monitorName;
    this.deviceId = deviceId;
    this.previousFirmwareVersion = previousFirmwareVersion;
    this.upgradedFirmwareVersion = upgradedFirmwareVersion;
    // A null LUT number is skipped, leaving the set empty.
    this.addLutNumber(lutNumber);
  }

  public void addLutNumber( final LutNumber lutNumber ) {
    if (lutNumber != null) {
      this.lutNumbers.add(lutNumber);
    }
  }

  public void addLutNumbers( final Collection<LutNumber> lutNumbers ) {
    if (lutNumbers != null) {
      this.lutNumbers.addAll(lutNumbers);
    }
  }

  /**
   * Returns the internal set itself, so changes by the caller alter this object.
   */
  public Collection<LutNumber> getLutNumbers() {
    return this.lutNumbers;
  }

  public String getLuts() {
    final StringBuilder lutsStringBuilder = new StringBuilder();
    for (final LutNumber elem : lutNumbers) {
      // The numbers are shown one higher than their stored value. For example, stored 0 and 2
      // append ", 1, 3".
      lutsStringBuilder.append(", " + (elem.getValue().intValue() + 1));
    }
    // With no LUT numbers the result is null, not an empty string.
    if (lutsStringBuilder.length() == 0) {
      return null;
    } else {
      // Removes only the leading comma, so ", 1, 3" becomes " 1, 3" with a leading space.
      lutsStringBuilder.deleteCharAt(0);
      return lutsStringBuilder.toString();
    }

  }

  /**
   * Returns the date, this quality data was performed.
   * 
   * @return the date, this quality data was performed
   */
  public final Date getDate() {
    return this.date;
  }

  /**
   * Returns the GDI based device identification string of the measurement device.
   * 
   * @return the device id.
   */
  public final String getDeviceId() {
    return this.deviceId;
  }

  /**
   * Gets the id (primary key) of this quality data index entry.
   * 
   * @return the id.
   */
  public long getId() {
    return this.id;
  }

  /**
   * Returns the name of the monitor related to this quality data info.
   * 
   * @return the monitor's name
   */
  public String getMonitorName() {
    return this.monitorName;
  }

  /**
   * Returns the name of the person who perform these measurements.
   * 
   * @return the person's name
   */
  public String getPerformedBy() {
    return this.performedBy;
  }

  /**
   * Returns the serial number of the monitor related to this quality data info.
   * 
   * @return the monitor's serial number
   */
  public String getSerialNumber() {
    return this.serialNumber;
  }

  /**
   * Gets the QualityDataType of the quality data type this quality data information describes.
   * 
   * @return <code>QualityDataType</code> the type of the quality data, the information is for
   */
  public final QualityDataType getQualityDataType() {
    return this.type;
  }

  /**
   * Returns the type of the quality data set.
   * 
   * @return the type of the quality dataset
   */
  public String getType() {
    // Throws NullPointerException when the type is null, for example after the array constructor
    // received a null type.
    return this.type.getLabel();
  }

  /**
   * Returns the state of the quality data set.
   * 
   * @return the state of the quality data set
   */
  public State getState() {
    return this.state;
  }
  
  /**
   * Returns the firmware version before the firmware update procedure started.
   * 
   * @return firmware version before the update started
   */
  public String getPreviousFirmwareVersion() {
    return this.previousFirmwareVersion;
  }
  
  /**
   * Returns the firmware version after a firmware update has been performed.
   * 
   * @return firmware version after the update has been performed
   */
  public String getUpgradedFirmwareVersion() {
    return this.upgradedFirmwareVersion;
  }

  /**
   * Determines if this quickinfo was selected in the UI.
   * 
   * @return true if selected, else false.
   */
  public boolean isSelected() {
    return selected;
  }

  /**
   * Sets the referenced quickinfo selected or unselected in the UI.
   * 
   * @param selected
   *          the currently set selection.
   */
  public void setSelected( boolean selected ) {
    this.selected = selected;
  }

  /**
   * Toggles the selection state of the referenced quickinfo.
   */
  public void toggleSelected() {
    this.selected = !selected;
  }

}
