package com.garrolor.dt.commons.environment;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The <code>RegistryFunctionsWindows</code> class provides functions to read
 * the registry entries corresponding with specified guid and device ID.
 */
public final class RegistryFunctionsWindows {
  /**
   * Hidden constructor - set to private.
   */
  private RegistryFunctionsWindows() {

  }

  /**
   * Static inner class.<br>
   * A single registry value entry.
   */
  public static final class RegistryEntry {

    /** private variable for binary value. */
    private byte[] binaryValue;
    /** private variable for entry name. */
    private final String entryName;
    /** private variable for numerical value. */
    private Long numberData;
    /** private variable for one dimensional list. */
    private Collection<String> stringList;
    /** private variable for string value. */
    private String stringData;

    /**
     * Constructor for binary data field.
     * 
     * @param entryName
     *          name of registry value entry
     * @param byteArray
     *          byte[] with the binary data
     */
    public RegistryEntry(String entryName, byte[] byteArray) {
      // Each constructor sets the name and exactly one value field. The other value fields stay
      // null, and the has... methods rely on that.
      this.entryName = entryName;
      this.binaryValue = byteArray;

    }

    /**
     * Constructor for string list.
     * 
     * @param entryName
     *          name of registry value entry
     * @param stringList
     *          string list
     */
    public RegistryEntry(String entryName, Collection<String> stringList) {
      this.entryName = entryName;
      this.stringList = stringList;
    }

    /**
     * Constructor for a number parameter.
     * 
     * @param entryName
     *          name of registry value entry
     * @param numberData
     *          number parameter
     */
    public RegistryEntry(String entryName, long numberData) {
      this.entryName = entryName;
      this.numberData = numberData;
    }

    /**
     * Constructor for string data field.
     * 
     * @param entryName
     *          name of registry value entry
     * @param stringData
     *          string value
     */
    public RegistryEntry(String entryName, String stringData) {
      this.entryName = entryName;
      this.stringData = stringData;
    }

    /**
     * Getter for REG_BINARY.
     * 
     * @return byte[]
     */
    public byte[] getBinaryValue() {
      return binaryValue;
    }

    /**
     * Getter for entry name.
     * 
     * @return String
     */
    public String getEntryName() {
      return entryName;
    }

    /**
     * Getter for numberData (REG_DWORD, REG_DWORD_LITTLE_ENDIAN, REG_DWORD_BIG_ENDIAN, REG_QWORD,
     * REG_QWORD_LITTLE_ENDIAN).
     * 
     * @return Long
     */
    public Long getNumberData() {
      return numberData;
    }

    /**
     * Getter for String list (REG_MULTI_SZ).
     * 
     * @return Collection<String>
     */
    public Collection<String> getStringList() {
      return stringList;
    }

    /**
     * Getter for stringData (REG_SZ, REG_EXPAND_SZ).
     * 
     * @return String
     */
    public String getStringData() {
      return stringData;
    }

    /**
     * Determine if the record contains a binary value.
     * 
     * @return returns true if found, false otherwise
     */
    public boolean hasBinaryData() {
      // True only when the binary constructor was used with a non-null array. The same null test
      // applies to the other three has... methods.
      return getBinaryValue() == null ? false : true;
    }

    /**
     * Determine if the record contains a number value.
     * 
     * @return returns true if found, false otherwise
     */
    public boolean hasNumberData() {
      return getNumberData() == null ? false : true;
    }

    /**
     * Determine if the record contains a string list value.
     * 
     * @return returns true if found, false otherwise
     */
    public boolean hasStringList() {
      return getStringList() == null ? false : true;
    }

    /**
     * Determine if the record contains a string value.
     * 
     * @return returns true if found, false otherwise
     */
    public boolean hasStringData() {
      return getStringData() == null ? false : true;
    }

    /**
     * Returns the string representation of the object: the entry name followed by its value(s).
     * 
     * @return the string representation of the object
     */
    @Override
    public String toString() {
      // An entry without a name renders as an empty string, even if it carries a value.
      if (entryName == null) {
        return "";
      }

      StringBuilder helpStringBuilder = new StringBuilder(entryName);
      helpStringBuilder.append(": ");

      // The constructors set at most one value field, so only one of the blocks below appends.
      // List items and bytes are each followed by a space, e.g. "Name: a bc ".
      if (numberData != null) {
        helpStringBuilder.append(numberData);
      }

      if (stringList != null) {
        for (String str : stringList) {
          helpStringBuilder.append(str);
          helpStringBuilder.append(" ");
        }
      }

      if (stringData != null) {
        helpStringBuilder.append(stringData);
      }

      if (binaryValue != null) {
        for (byte b : binaryValue) {
          // A byte is widened to int, so bytes print as signed decimals, e.g. 0xFF prints as -1.
          helpStringBuilder.append(b);
          helpStringBuilder.append(" ");
        }
      }

      return helpStringBuilder.toString();
    }
  }

  /**
   * Reads the all registry entries for the specified <code>guid</code> and <code>deviceID</code>.
   * 
   * @param guid
   *          identifies the class of devices
   * @param deviceID
   *          unique device identification used in the registry
   * @return collection with all registry entries
   * @throws SetupFunctionsException
   *           if a setup function call fails
   */
  public static Collection<RegistryEntry> readRegistryEntrys(SetupFunctionsWindows.Guid guid,
      String deviceID) throws SetupFunctionsException {
    // Just retrieve all present devices
    // so all possibilities are covered
    int deviceInfoSet = SetupFunctionsWindows.setupDiGetClassDevs(guid);

    // Walk the device set until a device's DRIVER property equals deviceID, ignoring case. If the
    // enumeration ends first, the empty list is returned and no key is opened.
    int enumIndex = 0;
    Collection<RegistryEntry> registryEntrys = new ArrayList<RegistryEntry>();

    SetupFunctionsWindows.SpDeviceInfoData spDeviceInfoData = null;

    do {
      // enumIndex is post-incremented so the next pass asks for the following device.
      spDeviceInfoData =
          SetupFunctionsWindows.setupDiEnumDeviceInfo(deviceInfoSet, enumIndex++);

      // No matching device found, leave
      if (spDeviceInfoData == null) {
        SetupFunctionsWindows.setupDiDestroyDeviceInfoList(deviceInfoSet);
        return registryEntrys;
      }

    } // Stop if the correct entry was found.
    // If not repeat until enumeration finished.
    while (deviceID.compareToIgnoreCase(SetupFunctionsWindows.setupDiGetDeviceRegistryProperty(
        deviceInfoSet, spDeviceInfoData, SetupFunctionsWindows.DeviceRegistryProperty.DRIVER)) != 0);

    // Reached only after a matching device was found.
    int regKey =
        SetupFunctionsWindows.setupDiOpenDevRegKey(deviceInfoSet, spDeviceInfoData,
            SetupFunctionsWindows.KeyType.DIREG_DEV);

    int index = 0;

    // each record with value name and value data
    while (true) {
      // A null result means there are no more values and ends the loop.
      SetupFunctionsWindows.RegisterEnumValue registerEnumValue =
          SetupFunctionsWindows.regEnumValue(regKey, index++);
      if (registerEnumValue == null) {
        break;
      }

      switch (registerEnumValue.getType()) {
        case REG_BINARY:
          registryEntrys.add(new RegistryEntry(registerEnumValue.getName(), registerEnumValue
              .getBuffer()));
          break;

        case REG_DWORD_LITTLE_ENDIAN:
        case REG_DWORD:
        case REG_QWORD:
        case REG_QWORD_LITTLE_ENDIAN:
          // Little-endian: bytes are read from last to first, so the last byte becomes most
          // significant. E.g. {0x10, 0x02} gives 2*256 + 16 = 528. The buffer length sets the
          // width, so DWORD and QWORD share this code.
          long value = 0;
          for (int x = registerEnumValue.getBuffer().length - 1; x >= 0; x--) {
            value *= 256;
            value += registerEnumValue.getBuffer()[x] & 0xFF;
          }

          registryEntrys.add(new RegistryEntry(registerEnumValue.getName(), value));
          break;

        case REG_DWORD_BIG_ENDIAN:
          // Big-endian: the first byte is most significant. E.g. {0x02, 0x10} also gives 528.
          value = 0;
          for (byte x : registerEnumValue.getBuffer()) {
            value *= 256;
            value += x & 0xFF;
          }

          registryEntrys.add(new RegistryEntry(registerEnumValue.getName(), value));
          break;

        case REG_SZ:
        case REG_EXPAND_SZ:
          // trim() also removes the trailing '\0', because it strips all characters up to ' '.
          registryEntrys.add(new RegistryEntry(registerEnumValue.getName(), new String(
              registerEnumValue.getBuffer()).trim()));
          break;


        case REG_MULTI_SZ:
          String help = new String(registerEnumValue.getBuffer());
          Collection<String> stringList = new ArrayList<String>();

          // strings are separated by '\0', an empty string terminates the list
          int startIndex = 0;
          int endIndex = 0;
          for (char chr : help.toCharArray()) {
            if (chr == 0) {
              if (endIndex == startIndex) {
                break;
              }

              stringList.add(help.substring(startIndex, endIndex).trim());
              startIndex = endIndex + 1;
            }

            ++endIndex;
          }

          registryEntrys.add(new RegistryEntry(registerEnumValue.getName(), stringList));
          break;

        // Values of any other type are left out of the result.
        default:
          // Do nothing here
          break;
      }
    }

    SetupFunctionsWindows.regCloseKey(regKey);
    SetupFunctionsWindows.setupDiDestroyDeviceInfoList(deviceInfoSet);
    return registryEntrys;
  }
}
