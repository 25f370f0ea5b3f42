package com.garrolor.dt.commons.firmwareupgrade.hires;

import com.garrolor.dt.commons.firmwareupgrade.api.FirmwarePackage;
import com.garrolor.dt.commons.io.FileBlob;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToOne;
import javax.persistence.Transient;
import javax.xml.stream.XMLStreamException;

/**
 * Base class for firmware packages suitable for the Hires/T2 monitors. Supports reading of hires .eip files and has properties necessary for this 
 * format.
 */
@Entity
public abstract class AbstractHiresPackage extends FirmwarePackage {
  private static final long serialVersionUID = 1L;
  
  /**
   * Transient, so it is never persisted or serialized. After loading, it is rebuilt from the blob
   * the first time it is used.
   */
  private transient HiresFirmwareEncoder encoder;
  private FileBlob firmwareBlob;
  /**
   * Default for instances built by the no-arg constructor. The file-based constructor always
   * overwrites it.
   */
  private int numberOfDataBlocks = 2;
  
  /**
   * Creates a firmware package from a .eip file.
   * 
   * @param firmwareData
   *          encoded .eip file
   * @param uploadFileName
   *          name of the file which is uploaded to the monitor
   * @param numberOfDataBlocks the number of data blocks contained within the firmware file
   * @throws InvalidDataFormatException
   *           if the data cannot be decoded or has the wrong program type
   */
  public AbstractHiresPackage(byte[] firmwareData, String uploadFileName, int numberOfDataBlocks) throws InvalidDataFormatException {
    this.numberOfDataBlocks = numberOfDataBlocks;
    firmwareBlob = new FileBlob(uploadFileName, firmwareData);

    // Rejects data whose decoded program type differs from the subclass type, for example boot
    // data passed to a firmware package.
    Verify.equals("Expected program type", getFirmwareProgramType(), "Program type in data", getEncoder().getProgramType(),
        InvalidDataFormatException.class);
    // Needs at least two version entries: major, then the formatted minor. HiresFpgaPackage
    // replaces this with its own four-part string.
    setVersion(getEncoder().getVersionInfo().get(0) + "." + FirmwarePackage.MINOR_VERSION_FORMAT.format(getEncoder().getVersionInfo().get(1)));
    setFileSize(firmwareData.length);
    setDate(new Date());
    setName(uploadFileName);
    // LCD ids are kept as their decimal strings.
    setTypeIdentifierLongValues(getEncoder().getCompatibleLCDIds());
  }
  
  /**
   * No-arg constructor for Hibernate.
   */
  @SuppressWarnings("unused")
  protected AbstractHiresPackage() {
    
  }
  
  
  /**
   * With cascade ALL, the blob is saved and removed together with the package.
   */
  @OneToOne(cascade = CascadeType.ALL)
  public FileBlob getFirmwareBlob() {
    return firmwareBlob;
  }
  
  /**
   * Returns the number of data blocks in this package.
   * @return the number of data blocks in this package
   */
  public int getNumberOfDataBlocks() {
    return numberOfDataBlocks;
  }
  
  /**
   * Sets the provided firmware blob.
   * @param firmwareBlob contains the firmware data.
   */
  public void setFirmwareBlob(FileBlob firmwareBlob) {
    this.firmwareBlob = firmwareBlob;
  }
  
  /**
   * @param numberOfDataBlocks the number of data blocks
   */
  public void setNumberOfDataBlocks(int numberOfDataBlocks) {
    this.numberOfDataBlocks = numberOfDataBlocks;
  }
  
  /**
   * Beyond super.equals, this only requires the same concrete class, so a boot package and a
   * firmware package never compare equal. The blob contents are not compared.
   */
  @Override
  public boolean valueEquals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    if (!getClass().equals(obj.getClass()))
      return false;
    return true;
  }
  
  /**
   * Lazily decodes the blob once and caches the result. The XML/gzip format is tried first. Any
   * IOException or XMLStreamException falls back to the plain byte layout, and the cause is only
   * logged at debug level.
   */
  @Transient
  protected final HiresFirmwareEncoder getEncoder() throws InvalidDataFormatException {
    if (encoder == null) {
      // The blob has to be present before the encoder is first requested.
      Verify.notNull("firmwareBlob", getFirmwareBlob());
      try {
        encoder = HiresXmlGzFirmwareEncoder.createFromData(getFirmwareBlob().getData());
      } catch (IOException e) {
        LogHelper.debug(this, e, "Error when trying to decode xml format");
        encoder = createDefaultEncoder();
      } catch (XMLStreamException e) {
        LogHelper.debug(this, e, "Error when trying to decode xml format");
        encoder = createDefaultEncoder();
      }  
    }
    return encoder;
  }

  @Transient
  protected abstract FirmwareProgramType getFirmwareProgramType();

  /**
   * Uses the subclass program type and the stored block count, because the byte layout carries
   * neither.
   */
  private HiresFirmwareEncoder createDefaultEncoder() throws InvalidDataFormatException {
    return DefaultHiresFirmwareEncoder.createFromData(getFirmwareBlob().getData(), getFirmwareProgramType(), getNumberOfDataBlocks());
  }
  
  /**
   * Example: ids 5 and -1 become "5" and "-1". An empty list gives an empty identifier list.
   */
  private void setTypeIdentifierLongValues(List<Long> typeIdentifiers) {
    List<String> idents = new ArrayList<String>(typeIdentifiers.size()); 
    for (Long value : typeIdentifiers) {
      idents.add(value.toString());
    }
    setTypeIdentifiers(idents);
  }
  
}
