/*
 * Combines a list of raw byte blocks into typed parts and writes them back as one byte array. The
 * parts are two GeneralPurposeData entries keyed by luminance correction state, one
 * LuminanceCorrectionData, a versioned list of additional strings, and any further raw blocks.
 * fromByteArray maps list positions to these parts, and toByteArray writes them in the same slot
 * order as length-prefixed blocks. The strings are tied to the correction data: a stored target
 * deviation is applied only if a stored checksum matches it, and saving refreshes both. So the
 * correction data must be set before the strings are parsed.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.api;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveWriter;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.environment.Timing;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Checksum;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionData;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.GeneralPurposeData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GeneralPurposeDataContainer
{
    public static final int DATA_COUNT = 4;
    /**
     * Created lazily by getAdditionalStrings and replaced as a whole when slot 3 is parsed.
     */
    private AdditionalStrings additionalStrings;
    /**
     * Holds at most one entry per state; put replaces an earlier entry for the same state. Created
     * lazily.
     */
    private Map<LuminanceCorrectionState, GeneralPurposeData> generalPurposeDataMap;
    private LuminanceCorrectionData luminanceCorrectionData;
    /**
     * Raw blocks found after slot 3, kept in input order and appended unchanged by toByteArray.
     */
    private List<byte[]> unknownData;

    /**
     * Positions of the strings inside the additional strings list. The declaration order does not
     * match the positions, so always go by index.
     */
    private enum AdditionalStringIndex
    {
        LUMINANCE_CORRECTION_DATA_CHECKSUM(2),
        MAC_ADDRESS(5),
        MLFB(0),
        SERIAL_NUMBER(4),
        SERVICE_INFO(3),
        TARGET_DEVIATION(1);
        private final int index;

        private AdditionalStringIndex(final int index)
        {
            this.index = index;
        }

        /**
         * Scans all constants for the highest position, currently 5, so the list is sized to 6
         * entries. Adding a constant with a higher position grows the list automatically.
         */
        public static int getMaxIndex()
        {
            int maxIndex = -1;
            for (final AdditionalStringIndex index : values())
            {
                maxIndex = Math.max(maxIndex, index.getIndex());
            }
            return maxIndex;
        }

        public int getIndex()
        {
            return this.index;
        }
    }

    /**
     * Ordered string list stored in slot 3. It is an inner class because it reads the outer
     * container's luminance correction data.
     */
    private class AdditionalStrings
    {
        private final ArrayList<String> strings;

        /**
         * Starts with one empty string per known position, so get and set stay in range for every
         * known index.
         */
        public AdditionalStrings()
        {
            this.strings = new ArrayList<>(AdditionalStringIndex.getMaxIndex() + 1);
            this.ensureCapacity(AdditionalStringIndex.getMaxIndex() + 1);
        }

        /**
         * Parses a versioned archive: version 1 carries the MLFB and one further string, and
         * version 2 carries a count followed by that many strings. Unknown versions and read
         * errors are logged, and any strings already read are kept while the rest stay empty.
         */
        public AdditionalStrings(
            final byte[] data)
        {
            this();
            try
            {
                final CArchiveReader reader = new CArchiveReader(data);

                final int version = reader.readVersion();
                switch (version)
                {
                    case 1:
                        this.set(AdditionalStringIndex.MLFB, reader.readString());
                        // the second string of version 1 is read but not used
                        reader.readString();
                        break;
                    case 2:
                        // A count above 6 grows the list, so positions unknown to the enum are
                        // kept and written back on save; a count of 8, for example, keeps
                        // positions 6 and 7. A smaller count leaves the remaining positions empty.
                        final int stringCount = reader.readInteger();
                        this.ensureCapacity(stringCount);
                        for (int i = 0; i < stringCount; ++i)
                        {
                            this.strings.set(i, reader.readString());
                        }
                        // Needs the outer luminance correction data to be set already, which
                        // fromByteArray ensures by handling slot 2 before slot 3.
                        this.applyTargetDeviation();
                        break;
                    default:
                        LogHelper.error(GeneralPurposeDataContainer.class, "Unknown version of AdditionalStrings archive: " + version);
                        break;
                }
            }
            catch (final ExtractException e)
            {
                LogHelper.error(this, e, "Error when reading the additional strings.");
            }
        }

        /**
         * Does no bounds check of its own and relies on the list holding at least the known
         * positions.
         */
        public String get(
            final AdditionalStringIndex index)
        {
            return this.strings.get(index.getIndex());
        }

        /**
         * Both arguments are checked by Verify.notNull before the list is changed.
         */
        public void set(
            final AdditionalStringIndex index,
            final String string)
            throws NullPointerException
        {
            Verify.notNull("index", index);
            Verify.notNull("string", string);

            this.strings.set(index.getIndex(), string);
        }

        /**
         * Always writes version 2 with every string, so a version 1 archive is upgraded on save.
         */
        public byte[] toByteArray()
        {
            final CArchiveWriter writer = new CArchiveWriter();
            writer.writeVersion(2);
            writer.writeInteger(this.strings.size());

            // Refreshes both derived strings from the current luminance correction data right
            // before writing, so they describe the data written in slot 2. The count written above
            // is unaffected because these positions already exist.
            this.set(AdditionalStringIndex.TARGET_DEVIATION, getTargetDeviation());
            this.set(AdditionalStringIndex.LUMINANCE_CORRECTION_DATA_CHECKSUM, calculateLuminanceCorrectionDataChecksum());

            for (final String string : this.strings)
            {
                writer.writeString(string);
            }
            return writer.toByteArray();
        }

        /**
         * Applies the stored target deviation to the correction setting only when that setting
         * exists and the stored checksum matches the current data; otherwise it clears the string.
         * A value that is not a number is logged and left as it is in the list.
         */
        protected final void applyTargetDeviation()
        {
            final String targetDeviation = this.get(AdditionalStringIndex.TARGET_DEVIATION);
            if (StringHelper.isNullOrEmpty(targetDeviation))
            {
                LogHelper.info(this, "No targetDeviation available");
                return;
            }
            if (GeneralPurposeDataContainer.this.getLuminanceCorrectionData() != null && GeneralPurposeDataContainer.this.getLuminanceCorrectionData().getSetting() != null)
            {
                if (!this.isStoredLuminanceCorrectionDataChecksumMatching())
                {
                    LogHelper.warn(this, "stored targetDeviation does not fit to the LuminanceCorrectionData -> will be set to empty string");
                    this.set(AdditionalStringIndex.TARGET_DEVIATION, "");
                }
                else
                {
                    try
                    {
                        GeneralPurposeDataContainer.this.getLuminanceCorrectionData().getSetting().setTargetDeviation(Double.parseDouble(targetDeviation));
                    }
                    catch (final NumberFormatException e)
                    {
                        LogHelper.warn(this, e, "Could not apply targetDeviation");
                    }
                }
            }
            else
            {
                LogHelper.warn(this, "Do not have LuminanceCorrectionData to set the targetDeviation");
                this.set(AdditionalStringIndex.TARGET_DEVIATION, "");
            }
        }

        /**
         * Pads the list with empty strings up to minCapacity and replaces null entries with empty
         * strings. A minCapacity at or below the current size only does the null replacement; size
         * 6 with minCapacity 8 adds two empty strings.
         */
        protected void ensureCapacity(
            final int minCapacity)
        {
            this.strings.ensureCapacity(minCapacity);
            for (int i = 0; i < Math.max(minCapacity, this.strings.size()); ++i)
            {
                if (i >= this.strings.size())
                {
                    this.strings.add("");
                }
                else
                {
                    if (this.strings.get(i) == null)
                    {
                        this.strings.set(i, "");
                    }
                }
            }
            assert this.strings.size() > AdditionalStringIndex.getMaxIndex();
        }

        /**
         * Formats with one decimal in the English locale so the separator is always a dot; 2.34
         * gives "2.3". Returns an empty string when there is no setting or no value.
         */
        protected final String getTargetDeviation()
        {
            if (GeneralPurposeDataContainer.this.getLuminanceCorrectionData() != null
                && GeneralPurposeDataContainer.this.getLuminanceCorrectionData().getSetting() != null
                && GeneralPurposeDataContainer.this.getLuminanceCorrectionData().getSetting().getTargetDeviation() != null)
            {
                return String.format(Locale.ENGLISH, "%.1f", GeneralPurposeDataContainer.this.getLuminanceCorrectionData().getSetting().getTargetDeviation());
            }
            return "";

        }

        /**
         * A missing or empty stored checksum counts as a mismatch. Otherwise the stored text is
         * compared with the decimal text built from the current correction data.
         */
        protected boolean isStoredLuminanceCorrectionDataChecksumMatching()
        {
            final String storedChecksum = this.get(AdditionalStringIndex.LUMINANCE_CORRECTION_DATA_CHECKSUM);
            if (StringHelper.isNullOrEmpty(storedChecksum))
            {
                LogHelper.warn(this, "No Checksum for the LuminanceCorrectionData stored");
                return false;
            }
            return storedChecksum.equals(calculateLuminanceCorrectionDataChecksum());
        }
    }

    /**
     * Entries are keyed by their own luminance correction state; if two entries share a state, the
     * later one is kept.
     */
    public GeneralPurposeDataContainer(
        final GeneralPurposeData... generalPurposeDatas)
    {
        this.add(generalPurposeDatas);
    }

    /**
     * Each list position has a fixed meaning: 0 is the data for disabled luminance correction, 1
     * the data for enabled correction, 2 the luminance correction data, 3 the additional strings,
     * and every later position raw unknown data. Null or empty blocks are skipped but still
     * advance the position, so an empty block at 0 still leaves block 1 mapped to the enabled
     * state.
     */
    public static final GeneralPurposeDataContainer fromByteArray(
        final List<byte[]> dataList,
        final Timing preferredTiming,
        final MonitorInfo monitorInfo)
        throws IllegalArgumentException
    {
        final GeneralPurposeDataContainer container = new GeneralPurposeDataContainer();
        int dataIndex = -1;
        for (final byte[] byteData : dataList)
        {
            ++dataIndex;
            if (byteData == null || byteData.length == 0)
            {
                continue;
            }
            switch (dataIndex)
            {
                case 0:
                case 1:
                    try
                    {
                        final CArchiveReader reader = new CArchiveReader(byteData);
                        final GeneralPurposeData data = new GeneralPurposeData(reader);

                        // The state is taken from the position and overrides whatever the parsed
                        // data carries.
                        final LuminanceCorrectionState state = dataIndex == 0 ? LuminanceCorrectionState.DISABLED : LuminanceCorrectionState.ENABLED;
                        data.setLuminanceCorrectionState(state);
                        container.getGeneralPurposeDataMap().put(state, data);
                    }
                    catch (final ExtractException e)
                    {
                        // Read errors are logged with the one-based block number and the block is
                        // dropped, so one bad block does not stop the others from being read.
                        LogHelper.warn(GeneralPurposeDataContainer.class, e, "Error when reading general purpose data %s.", dataIndex + 1);
                    }
                    break;
                case 2:
                    try
                    {
                        final CArchiveReader reader = new CArchiveReader(byteData);
                        container.setLuminanceCorrectionData(LuminanceCorrectionData.fromCarchive(reader, preferredTiming, monitorInfo));
                    }
                    catch (final IllegalArgumentException e)
                    {
                        LogHelper.warn(GeneralPurposeDataContainer.class, e, "Error when reading luminance correction data.");
                    }
                    catch (final ExtractException e)
                    {
                        LogHelper.warn(GeneralPurposeDataContainer.class, e, "Error when reading luminance correction data.");
                    }
                    break;
                case 3:
                    // The inner class needs the container as its outer instance, which the parser
                    // uses to check the checksum and apply the target deviation.
                    container.setAdditionalStrings(container.new AdditionalStrings(byteData));
                    break;
                default:
                    container.getUnknownData().add(byteData);
                    break;
            }
        }
        return container;
    }

    public final byte[] getAdditionalStringsRawData()
    {
        return this.getAdditionalStrings().toByteArray();
    }

    public final LuminanceCorrectionData getLuminanceCorrectionData()
    {
        return this.luminanceCorrectionData;
    }

    public final String getMlfb()
    {
        return this.getAdditionalStrings().get(AdditionalStringIndex.MLFB);
    }

    String getSerialNumber()
    {
        return this.getAdditionalStrings().get(AdditionalStringIndex.SERIAL_NUMBER);
    }

    public final String getServiceInfoString()
    {
        return this.getAdditionalStrings().get(AdditionalStringIndex.SERVICE_INFO);
    }

    public final boolean hasLuminanceCorrectionData()
    {
        if (this.getLuminanceCorrectionData() != null)
        {
            return true;
        }
        return false;
    }

    public final void setGeneralPurposeData(
        final Collection<GeneralPurposeData> generalPurposeDataCollection)
    {
        for (final GeneralPurposeData generalPurposeData : generalPurposeDataCollection)
        {
            this.setGeneralPurposeData(generalPurposeData);
        }
    }

    /**
     * Replaces any entry with the same luminance correction state, so the state must be set
     * beforehand.
     */
    public final void setGeneralPurposeData(
        final GeneralPurposeData generalPurposeData)
    {
        assert generalPurposeData.getLuminanceCorrectionState() != null;
        this.getGeneralPurposeDataMap().put(generalPurposeData.getLuminanceCorrectionState(), generalPurposeData);
    }

    public final void setLuminanceCorrectionData(
        final LuminanceCorrectionData luminanceCorrectionData)
    {
        this.luminanceCorrectionData = luminanceCorrectionData;
    }

    public final void setMlfb(
        final String mlfb)
    {
        this.getAdditionalStrings().set(AdditionalStringIndex.MLFB, mlfb);
    }

    public final void setServiceInfoString(
        final String serviceInfoString)
    {
        this.getAdditionalStrings().set(AdditionalStringIndex.SERVICE_INFO, serviceInfoString);
    }

    /**
     * Writes the blocks in the same slot order that fromByteArray reads, each preceded by its
     * length converted from a Word. Absent parts become empty blocks with a zero length. Calling
     * this also refreshes the target deviation and checksum in the additional strings.
     */
    public final byte[] toByteArray(
        final GeneralPurposeData.DataVersion dataVersion)
    {
        final List<byte[]> rawDataList = new ArrayList<>();
        rawDataList.add(this.getGeneralPurposeDataBytes(LuminanceCorrectionState.DISABLED, dataVersion));
        rawDataList.add(this.getGeneralPurposeDataBytes(LuminanceCorrectionState.ENABLED, dataVersion));
        final byte[] luminanceCorrectionDataByteArray = this.getLuminanceCorrectionDataByteArray();
        rawDataList.add(luminanceCorrectionDataByteArray);
        rawDataList.add(this.getAdditionalStrings().toByteArray());
        rawDataList.addAll(this.getUnknownData());

        final List<byte[]> completeDataList = new ArrayList<>();
        int dataLength = 0;
        for (final byte[] data : rawDataList)
        {
            final byte[] sizeData = Converter.toByteArray(true, new Word(data.length));
            completeDataList.add(sizeData);
            dataLength += sizeData.length;

            completeDataList.add(data);
            dataLength += data.length;
        }
        completeDataList.add(Converter.toByteArray(true, new Word(0)));
        // Reserves two bytes at the end. The copy loop below leaves them at the zero value of the
        // new array, so the data ends with a zero length.
        dataLength += 2;

        final byte[] completeData = new byte[dataLength];
        int index = 0;
        for (final byte[] data : rawDataList)
        {
            final byte[] sizeData = Converter.toByteArray(true, new Word(data.length));
            System.arraycopy(sizeData, 0, completeData, index, sizeData.length);
            index += sizeData.length;

            System.arraycopy(data, 0, completeData, index, data.length);
            index += data.length;
        }
        return completeData;
    }

    /**
     * Concatenating with an empty string turns the checksum number into its decimal text. With no
     * correction data, the checksum covers an empty array.
     */
    protected String calculateLuminanceCorrectionDataChecksum()
    {
        return "" + Checksum.complementOnTwo(this.getLuminanceCorrectionDataByteArray());
    }

    /**
     * Creates an empty string list on first access, so getters return empty strings before any
     * data is read.
     */
    protected final AdditionalStrings getAdditionalStrings()
    {
        if (this.additionalStrings == null)
        {
            this.additionalStrings = new AdditionalStrings();
        }
        return this.additionalStrings;
    }

    protected final Map<LuminanceCorrectionState, GeneralPurposeData> getGeneralPurposeDataMap()
    {
        if (this.generalPurposeDataMap == null)
        {
            this.generalPurposeDataMap = new HashMap<LuminanceCorrectionState, GeneralPurposeData>();
        }
        return this.generalPurposeDataMap;
    }

    /**
     * Returns an empty array when there is no correction data, which toByteArray writes as a
     * zero-length block.
     */
    protected final byte[] getLuminanceCorrectionDataByteArray()
    {
        if (this.hasLuminanceCorrectionData())
        {
            return this.getLuminanceCorrectionData().toCarchive();
        }
        else
        {
            return new byte[0];
        }
    }

    protected final void setAdditionalStrings(
        final AdditionalStrings additionalStrings)
    {
        this.additionalStrings = additionalStrings;
    }

    private void add(
        final GeneralPurposeData... generalPurposeDatas)
    {
        for (final GeneralPurposeData data : generalPurposeDatas)
        {
            this.getGeneralPurposeDataMap().put(data.getLuminanceCorrectionState(), data);
        }
    }

    /**
     * A state with no entry yields an empty array, which is written as a zero-length block.
     */
    private byte[] getGeneralPurposeDataBytes(
        final LuminanceCorrectionState luminanceCorrectionState,
        final GeneralPurposeData.DataVersion dataVersion)
    {
        final GeneralPurposeData generalPurposeData = this.getGeneralPurposeDataMap().get(luminanceCorrectionState);
        if (generalPurposeData != null)
        {
            return generalPurposeData.toCArchive(dataVersion).toByteArray();
        }
        return new byte[0];
    }

    private List<byte[]> getUnknownData()
    {
        if (this.unknownData == null)
        {
            this.unknownData = new ArrayList<>();
        }
        return this.unknownData;
    }
}
