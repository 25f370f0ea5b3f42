/*
 * Reads and rewrites the measurement-mapping flash sector. The sector holds a front-sensor
 * sensitivity range block at its start, a fixed-size header, an identifier table, and the
 * serialized luminance functions that table points to. Readers parse the header and identifier
 * table once into a cached map from identifier to date, offset and size, then fetch single
 * function blocks on demand. Every write goes through writeMeasurementMappingFunctions, which
 * first reads everything still wanted, then erases the whole sector and writes it back in full.
 * Writes clear the cached table and providers so the next read parses flash again.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveWriter;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.quality.data.FrontSensorSensitivityRange;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.FrontSensorInterpolationProvider;
import com.garrolor.dt.commons.quality.data.luminanceFunction.FrontSensorReferenceFunctionPair;
import com.garrolor.dt.commons.quality.data.luminanceFunction.LuminanceValueReferenceFunction;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;
import java.util.TreeMap;

public class MeasurementMappingAccess
{
   /**
    * Sector layout: the sensitivity block spans bytes 0 to 1023, and the 64-byte header starts at
    * 0x400 (1024) and ends exactly at 0x440 (1088). The identifier table starts there, and the
    * function data follows the table.
    */
   private static final int IDENTIFIER_BLOCK_OFFSET = 0x440;
   private static final int HEADER_BLOCK_OFFSET = 0x400;
   private static final int SENSITIVITY_BLOCK_OFFSET = 0x00;
   
   private static final int HEADER_BLOCK_SIZE = 64;
   private static final int SENSITIVITY_BLOCK_SIZE = 1024;
   
   /**
    * Version written into every header; the parser accepts only this value.
    */
   private static final int VERSION_ID = 0x01;
   
   /**
    * Identifiers for the front-sensor reference functions, one per luminance correction state; all
    * other identifiers in the table come from callers as device ids.
    */
   private static final String FRONT_SENSOR_ID = "Front Sensor";
   private static final String FRONT_SENSOR_LC_ID = "Front Sensor LC";
   
   private final FlashAccess flashAccess;
   /**
    * Cache of providers per state; null results are cached too, and the whole map is dropped by
    * resetCachedValues and by every write.
    */
   private Map<LuminanceCorrectionState, FrontSensorInterpolationProvider> interpolationProviderMap;
   /**
    * Parsed identifier table, filled lazily by getStorageParametersMap; null means it must be read
    * from flash again.
    */
   private Map<String, FlashStorageParameters> storageParametersMap;
   
   public MeasurementMappingAccess(FlashAccess flashAccess)
   {
      this.flashAccess = flashAccess;
   }
   
   /**
    * Reads a count and then that many ranges from the 1024-byte sensitivity block. A flash I/O
    * failure becomes ResourceException, while a malformed block only logs a warning and yields the
    * ranges extracted before the failure, possibly none.
    */
   public final List<FrontSensorSensitivityRange> getFrontSensorSensitivityRanges()
         throws ResourceException
   {
      List<FrontSensorSensitivityRange> ranges = new LinkedList<FrontSensorSensitivityRange>();
      
      try
      {
         // read the sensitivity range block
         byte rawData[] = null;
         try
         {
            rawData = getFlashAccess().readFlashData(FlashSector.MEASUREMENT_MAPPING, SENSITIVITY_BLOCK_OFFSET, SENSITIVITY_BLOCK_SIZE);
         }
         catch (IOException e)
         {
            throw new ResourceException(e);
         }
         
         CArchiveReader sensitivityArchiveReader = new CArchiveReader(rawData);
         
         int sensitivityCount = sensitivityArchiveReader.readInteger();
         
         // get each sensitivity range from the array
         for (int i = 0; i < sensitivityCount; ++i)
         {
            ranges.add(FrontSensorSensitivityRange.fromArchiveReader(sensitivityArchiveReader));
         }
      }

      // if reading the array failed, return the ranges read so far
      catch (ExtractException e)
      {
         LogHelper.warn(this, "could not extract FrontSensorSensitivityRanges. returning an empty list.");
      }
      
      return ranges;
   }
   
   /**
    * Builds the provider for a state on first request from the stored reference function pair. If
    * no pair is stored or it cannot be extracted, null is stored and returned; since containsKey
    * is then true, that null stays until the caches are reset.
    */
   public final FrontSensorInterpolationProvider getInterpolationProvider(
         LuminanceCorrectionState luminanceCorrectionState) throws ResourceException
   {
      if (!getInterpolationProviderMap().containsKey(luminanceCorrectionState))
      {
         getInterpolationProviderMap().put(luminanceCorrectionState,
               readInterpolationProvider(luminanceCorrectionState));
      }

      return getInterpolationProviderMap().get(luminanceCorrectionState);
   }
   
   /**
    * Returns null when deviceId has no entry in the identifier table or its bytes cannot be
    * extracted as a function; flash read errors propagate as ResourceException.
    */
   public final LuminanceValueReferenceFunction getLuminanceValueReferenceFunction(String deviceId) throws ResourceException
   {
      FlashStorageParameters flashStorageParameters = getStorageParametersMap().get(deviceId);
      
      if (flashStorageParameters == null)
      {
         return null;
      }
      
      byte[] byteArray = readFlashData(flashStorageParameters.getOffset(), flashStorageParameters.getSize());
      
      try
      {
         return LuminanceValueReferenceFunction.fromByteArray(byteArray);
      }
      catch (ExtractException e)
      {
         return null;
      }
   }
   
   /**
    * Stores INVALID_VALUE under both front-sensor ids in one rewrite of the sector, keeping every
    * other stored function and the sensitivity ranges.
    */
   public final void invalidateFrontSensorMeasurementMapping() throws ResourceException
   {
      Map<LuminanceCorrectionState, FrontSensorReferenceFunctionPair> frontSensorReferenceFunctionMap =
            new HashMap<LuminanceCorrectionState, FrontSensorReferenceFunctionPair>();
      
      frontSensorReferenceFunctionMap.put(LuminanceCorrectionState.DISABLED,
            FrontSensorReferenceFunctionPair.INVALID_VALUE);
      frontSensorReferenceFunctionMap.put(LuminanceCorrectionState.ENABLED,
            FrontSensorReferenceFunctionPair.INVALID_VALUE);
      
      writeFrontSensorReferenceFunctionMap(frontSensorReferenceFunctionMap);
      
      resetCachedValues();
   }
   
   /**
    * Looks up the entry stored for the given state; returns null when the entry is absent or its
    * bytes do not extract.
    */
   public final FrontSensorReferenceFunctionPair readFrontSensorReferenceFunctionPair(LuminanceCorrectionState luminanceCorrectionState) throws ResourceException
   {
      FlashStorageParameters flashStorageParameters = getStorageParametersMap().get(getFrontSensorIdString(luminanceCorrectionState));
      
      if (flashStorageParameters == null)
      {
         return null;
      }
      
      byte[] byteArray = readFlashData(flashStorageParameters.getOffset(), flashStorageParameters.getSize());
      
      try
      {
         return FrontSensorReferenceFunctionPair.fromByteArray(byteArray);
      }
      catch (ExtractException e)
      {
         return null;
      }
   }
   
   /**
    * Drops only the in-memory caches; flash is untouched, and the next access reads the header and
    * identifier table again.
    */
   public final void resetCachedValues()
   {
      interpolationProviderMap = null;
      storageParametersMap = null;
   }
   
   /**
    * Replaces only the entry for the pair's own state; the function for the other state and all
    * device functions are copied over unchanged.
    */
   public final void writeFrontSensorReferenceFunction(FrontSensorReferenceFunctionPair frontSensorReferenceFunctionPair) throws ResourceException
   {
      Map<LuminanceCorrectionState, FrontSensorReferenceFunctionPair> frontSensorReferenceFunctionMap = 
            new HashMap<LuminanceCorrectionState, FrontSensorReferenceFunctionPair>();
      
      frontSensorReferenceFunctionMap.put(frontSensorReferenceFunctionPair.getLuminanceCorrectionState(), frontSensorReferenceFunctionPair);
      
      writeFrontSensorReferenceFunctionMap(frontSensorReferenceFunctionMap);
   }
   
   public final void writeFrontSensorReferenceFunctionMap(Map<LuminanceCorrectionState, FrontSensorReferenceFunctionPair> frontSensorReferenceFunctionMap) throws ResourceException
   {
      writeMeasurementMappingFunctions(null, frontSensorReferenceFunctionMap, null);
   }
   
   /**
    * Adds or replaces the function for one device id, keeping all other stored entries.
    */
   public final void writeLuminanceValueReferenceFunction(String deviceId, LuminanceValueReferenceFunction luminanceValueReferenceFunction) throws ResourceException
   {
      Map<String, LuminanceValueReferenceFunction> map = new HashMap<String, LuminanceValueReferenceFunction>();
      
      map.put(deviceId, luminanceValueReferenceFunction);
      
      writeMeasurementMappingFunctions(null, null, map);
   }
   
   /**
    * Rebuilds the whole sector. A null argument keeps what is stored; a non-null map adds or
    * replaces entries by id. Non-null sensitivity ranges replace the stored ranges and also drop
    * both stored front-sensor functions, unless the map passed in the same call supplies new ones.
    * Entries whose id is in no map are copied byte for byte with their original dates.
    */
   public final void writeMeasurementMappingFunctions(List<FrontSensorSensitivityRange> sensitivityRanges,
         Map<LuminanceCorrectionState, FrontSensorReferenceFunctionPair> frontSensorReferenceFunctionMap,
         Map<String, LuminanceValueReferenceFunction> luminanceValueReferenceFunctionMap) throws ResourceException
   {
      // collect all luminance functions
      SortedMap<String, byte[]> luminanceFunctionRawDataMap = new TreeMap<String, byte[]>();
      // Dates are tracked apart from the raw bytes so entries copied from flash keep their stored
      // creation date.
      Map<String, Date> creationDateMap = new HashMap<String, Date>();
      
      for (Entry<String, FlashStorageParameters> storageParameters : getStorageParametersMap().entrySet())
      {
         final String id = storageParameters.getKey();
         
         // keep no stored Front Sensor / Front Sensor LC functions when new sensitivity ranges are written
         if (sensitivityRanges != null &&
             (id.equals(FRONT_SENSOR_ID) || id.equals(FRONT_SENSOR_LC_ID)))
         {
            continue;
         }
         
         FlashStorageParameters flashStorageParameters = storageParameters.getValue();
         
         // Every kept entry must be read now, before the erase below destroys it.
         byte[] byteArray = readFlashData(flashStorageParameters.getOffset(), flashStorageParameters.getSize());
         
         luminanceFunctionRawDataMap.put(storageParameters.getKey(), byteArray);
         creationDateMap.put(storageParameters.getKey(), flashStorageParameters.getDate());
      }
      
      // collect the front sensor measurement mapping function
      if (frontSensorReferenceFunctionMap != null)
      {
         for (Entry<LuminanceCorrectionState, FrontSensorReferenceFunctionPair> frontSensorReferenceFunctionEntry : frontSensorReferenceFunctionMap.entrySet())
         {
            // The id comes from the map key, so each state is stored under its own id.
            final String id = getFrontSensorIdString(frontSensorReferenceFunctionEntry.getKey());
            final FrontSensorReferenceFunctionPair frontSensorReferenceFunctionPair = frontSensorReferenceFunctionEntry.getValue();
            
            // Later puts override earlier ones, so a supplied function replaces the copy read from
            // flash under the same id.
            luminanceFunctionRawDataMap.put(id, frontSensorReferenceFunctionPair.toByteArray());
            creationDateMap.put(id, frontSensorReferenceFunctionPair.getDate());
         }
      }
      
      if (luminanceValueReferenceFunctionMap != null)
      {
         for (Entry<String, LuminanceValueReferenceFunction> referenceFunctionEntry : luminanceValueReferenceFunctionMap.entrySet())
         {
            luminanceFunctionRawDataMap
                  .put(referenceFunctionEntry.getKey(), referenceFunctionEntry.getValue().toByteArray());

            creationDateMap
                  .put(referenceFunctionEntry.getKey(), referenceFunctionEntry.getValue().getDate());
         }
      }
      
      // select the sensitivity ranges to flash: the given ones, or else the
      // ones currently stored
      List<FrontSensorSensitivityRange> sensitivityRangesToFlash;
      
      if (sensitivityRanges != null)
      {
         sensitivityRangesToFlash = sensitivityRanges;
      }
      else
      {
         // Also read before the erase; if the stored block is malformed, this yields only the
         // ranges extracted before the failure.
         sensitivityRangesToFlash = getFrontSensorSensitivityRanges();
      }
      
      // Erasing comes before the three writes, so from here on the data collected above is the
      // only copy of the sector's content.
      try
      {
         // erase flash
         getFlashAccess().eraseFlashSector(FlashSector.MEASUREMENT_MAPPING);
         
         // flash sensor sensitivity range block
         flashSensorSensitivityRanges(sensitivityRangesToFlash);
   
         // flash header block
         getFlashAccess().writeFlashData(FlashSector.MEASUREMENT_MAPPING, HEADER_BLOCK_OFFSET, createHeaderRawData(luminanceFunctionRawDataMap));
         
         // flash identifier / map offsets block
         getFlashAccess().writeFlashData(FlashSector.MEASUREMENT_MAPPING, IDENTIFIER_BLOCK_OFFSET, createRawData(luminanceFunctionRawDataMap, creationDateMap));
   
         // erase storage parameters map (force read operation here)
         storageParametersMap = null;
         // Both caches are cleared only after all writes succeed, so the next read parses the new
         // table.
         interpolationProviderMap = null;
      }
      catch (IOException e)
      {
         throw new ResourceException(e);
      }
   }
   
   /**
    * Replaces the sensitivity ranges; as a side effect both stored front-sensor functions are
    * dropped, while device functions are kept.
    */
   public final void writeSensorSensitivityRanges(
         List<FrontSensorSensitivityRange> ranges) throws ResourceException
   {
      writeMeasurementMappingFunctions(ranges, null, null);
   }
   
   /**
    * Counts 8 + (key length + 1) + 16 bytes per identifier. For keys "Front Sensor" (12 chars) and
    * "Front Sensor LC" (15 chars) this gives 37 + 40 = 77 bytes. The data offsets in createRawData
    * are right only while this count equals the size the archive writer actually emits for each
    * entry.
    */
   private int computeIdentifierBlockLength(
         SortedMap<String, byte[]> luminanceFunctionRawDataMap)
   {
      int identifierBlockSize = 0;
      
      for (String key : luminanceFunctionRawDataMap.keySet())
      {
         identifierBlockSize += 8;
         identifierBlockSize += key.length() + 1;
         identifierBlockSize += 16;
      }
      
      return identifierBlockSize;
   }
   
   /**
    * Writes four integers: the version, the identifier table offset, the entry count and the table
    * length. getStorageParametersMap reads them back in this order from at most HEADER_BLOCK_SIZE
    * bytes.
    */
   private byte[] createHeaderRawData(
         SortedMap<String, byte[]> luminanceFunctionRawDataMap)
   {
      // create a new raw data block to hold the header
      final CArchiveWriter archiveWriter = new CArchiveWriter();

      // write version id
      archiveWriter.writeInteger(VERSION_ID);
      
      // write offset of the identifier block
      archiveWriter.writeInteger(IDENTIFIER_BLOCK_OFFSET);
      
      // write map size
      archiveWriter.writeInteger(luminanceFunctionRawDataMap.size());
      
      // write identifier block size
      archiveWriter.writeInteger(computeIdentifierBlockLength(luminanceFunctionRawDataMap));

      return archiveWriter.toByteArray();
   }
   
   /**
    * Writes the identifier table followed by all data blocks. Offsets are absolute within the
    * sector: with a 77-byte table and a first block of 100 bytes, the first entry points to 1088 +
    * 77 = 1165 and the second to 1265.
    */
   private byte[] createRawData(
         SortedMap<String, byte[]> luminanceFunctionRawDataMap,
         Map<String, Date> creationDateMap)
   {
      // create a new raw data block to hold the identifiers
      final CArchiveWriter archiveWriter = new CArchiveWriter();
      
      // get the total identifier block length
      final int identifierBlockSize = computeIdentifierBlockLength(luminanceFunctionRawDataMap);
      
      // write identifiers and measurement mapping parameters
      int accumulatedRawDataLength = 0;
      
      // This loop and the data loop below both walk the sorted map in the same key order, so each
      // written offset matches where its block lands.
      for (Entry<String, byte[]> rawDataMapEntry : luminanceFunctionRawDataMap.entrySet())
      {
         // current offset for the current identifier
         final int offset = IDENTIFIER_BLOCK_OFFSET + identifierBlockSize + accumulatedRawDataLength;
         
         // current length of the current measurement mapping raw data block
         final int currentRawDataLength = rawDataMapEntry.getValue().length;
         
         // current date for the current identfier
         String key = rawDataMapEntry.getKey();
         // An entry without a known date gets the current time.
         Date creationDate = creationDateMap.get(key) != null ? creationDateMap.get(key) : new Date();
         
         // write current identifier
         archiveWriter.writeString(key);
         
         // write current creation date
         archiveWriter.writeDate(creationDate);
         
         // write offset for the current measurement mapping raw data block
         archiveWriter.writeInteger(offset);
         
         // write length for the current measurement mapping raw data block
         archiveWriter.writeInteger(currentRawDataLength);
         
         // add to total raw data length
         accumulatedRawDataLength += currentRawDataLength;
      }
      
      // write measurement mapping parameters
      for (byte[] luminanceFunctionRawData : luminanceFunctionRawDataMap.values())
      {
         // Blocks are appended back to back with no padding, matching the accumulated lengths used
         // for the offsets.
         archiveWriter.writeByte(luminanceFunctionRawData);
      }
      
      return archiveWriter.toByteArray();
   }
   
   /**
    * Writes the count and each range at offset 0. The assertion runs only when assertions are
    * enabled, nothing else limits the count here, and the reader reads back only the first 1024
    * bytes.
    */
   private void flashSensorSensitivityRanges(
         List<FrontSensorSensitivityRange> sensitivityRanges)
         throws ResourceException
   {
      // check the range count. at most 5 ranges are supported.
      assert (sensitivityRanges.size() <= 5) : "invalid count of sensor sensitivity ranges: " + sensitivityRanges.size();
      
      // create a new raw data block to hold the ranges
      final CArchiveWriter sensitivityArchiveWriter = new CArchiveWriter();

      // write the range count
      sensitivityArchiveWriter.writeInteger(sensitivityRanges.size());
      
      // write each sensitivity range
      for (FrontSensorSensitivityRange frontSensorSensitivityRange : sensitivityRanges)
      {
         frontSensorSensitivityRange.addtoArchiveWriter(sensitivityArchiveWriter);
      }
      
      try
      {
         // write the raw data block to flash
         getFlashAccess().writeFlashData(FlashSector.MEASUREMENT_MAPPING, SENSITIVITY_BLOCK_OFFSET, sensitivityArchiveWriter.toByteArray());
      }
      catch (IOException e)
      {
         throw new ResourceException(e);
      }

   }

   private FlashAccess getFlashAccess()
   {
      return flashAccess;
   }
   
   /**
    * Maps a state to its storage id; with assertions disabled, an unknown state falls back to the
    * disabled-state id.
    */
   private String getFrontSensorIdString(LuminanceCorrectionState luminanceCorrectionState)
   {
      switch (luminanceCorrectionState)
      {
      case DISABLED:
         return FRONT_SENSOR_ID;
   
      case ENABLED:
         return FRONT_SENSOR_LC_ID;
   
      default:
         assert false : "unknown LuminanceCorrectionState: " + luminanceCorrectionState;
      }
   
      return FRONT_SENSOR_ID;
   }
   
   /**
    * Creates the cache on first use after a reset, so callers never see null.
    */
   private final Map<LuminanceCorrectionState, FrontSensorInterpolationProvider> getInterpolationProviderMap()
   {
      if (interpolationProviderMap == null)
      {
         interpolationProviderMap = new HashMap<LuminanceCorrectionState, FrontSensorInterpolationProvider>();
      }
      
      return interpolationProviderMap;
   }
   
   /**
    * Parses the header and then the identifier table once, and caches the result. An unknown
    * version or a failed extraction yields an empty map, so the sector then looks as if it held no
    * functions. An extraction failure part way through discards the entries already parsed.
    */
   private Map<String, FlashStorageParameters> getStorageParametersMap() throws ResourceException
   {
      // lazy initialize stored configurations from flash content
      if (storageParametersMap == null)
      {
         try
         {
            Map<String, FlashStorageParameters> resultMap = new HashMap<String, FlashStorageParameters>();
            
            byte[] rawHeaderData = readFlashData(HEADER_BLOCK_OFFSET, HEADER_BLOCK_SIZE);
            
            CArchiveReader headerArchiveReader = new CArchiveReader(rawHeaderData);
            
            // read the version
            int versionId = headerArchiveReader.readInteger();
            
            // only read known versions
            if (versionId == VERSION_ID)
            {
               // read the address of the map offsets
               int identifierBlockOffset = headerArchiveReader.readInteger();
               
               // read the count of map offsets
               int identifierCount = headerArchiveReader.readInteger();
               
               // read the length of map offsets
               int identifierBlockSize = headerArchiveReader.readInteger();
               
               // read data block containing the identifier, date and offset values
               byte[] rawOffsetData = readFlashData(identifierBlockOffset, identifierBlockSize);
               
               // prepare a reader with the read data block
               CArchiveReader mapOffsetsReader = new CArchiveReader(rawOffsetData);
               
               // read identifiers and offsets
               for (int i = 0; i < identifierCount; ++i)
               {
                  String identifier = mapOffsetsReader.readString();
                  Date date = mapOffsetsReader.readDate();
                  int offset = mapOffsetsReader.readInteger();
                  int size = mapOffsetsReader.readInteger();
               
                  // A duplicate identifier in the table overwrites the earlier entry.
                  resultMap.put(identifier, new FlashStorageParameters(date, offset, size));
               }
            }
            // don't log an error on an empty sector
            else if (versionId != 0xFFFFFFFF)
            {
               // Erased flash reads as all-one bytes, so an erased sector gives -1 here and is
               // treated as empty without logging.
               LogHelper.info(this, "unknown version id: " + versionId);
            }
            
            storageParametersMap = resultMap;
            
         }
         catch (ExtractException e)
         {
            // create empty map
            LogHelper.info(this, "ExtractException was thrown when trying to read the Map Offsets.");
            storageParametersMap = new HashMap<String, FlashStorageParameters>();
         }
      }
      
      return storageParametersMap;
   }
   
   /**
    * Reads from the measurement-mapping sector and turns I/O failures into ResourceException.
    */
   private final byte[] readFlashData(int offset, int size) throws ResourceException
   {
      try
      {
         return getFlashAccess().readFlashData(FlashSector.MEASUREMENT_MAPPING, offset, size);
      }
      catch (IOException e)
      {
         throw new ResourceException(e);
      }
   }
   
   /**
    * Returns null when no valid stored pair exists, and getInterpolationProvider then caches that
    * null.
    */
   private FrontSensorInterpolationProvider readInterpolationProvider(
         LuminanceCorrectionState luminanceCorrectionState) throws ResourceException
   {
      FrontSensorReferenceFunctionPair frontSensorReferenceFunctionPair = readFrontSensorReferenceFunctionPair(luminanceCorrectionState);
      
      if (frontSensorReferenceFunctionPair == null)
      {
         return null;
      }
      
      return new FrontSensorInterpolationProvider(frontSensorReferenceFunctionPair);
   }
   
   /**
    * Location of one stored function: its creation date and its absolute byte offset and size
    * within the sector, as read from the identifier table.
    */
   private class FlashStorageParameters implements Serializable
   {
      private static final long serialVersionUID = 1L;
      
      private final Date date;
      private final int offset;
      private final int size;
      
      public FlashStorageParameters(Date date, int offset, int size)
      {
         this.date = date;
         this.offset = offset;
         this.size = size;
      }
      
      public Date getDate()
      {
         return date;
      }
      
      public int getOffset()
      {
         return offset;
      }
      
      public int getSize()
      {
         return size;
      }
   }
}
