package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.carchive.CArchiveReader;
import com.garrolor.dt.commons.carchive.CArchiveWriter;
import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.math.Matrix;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.LuminanceValueConverter;
import com.garrolor.dt.commons.quality.data.color.ColorValueMonochrome;
import com.garrolor.dt.commons.quality.data.luminanceCorrection.LuminanceCorrectionState;
import com.garrolor.dt.commons.quality.data.luminanceFunction.BacklightResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.LuminanceFunctionItem;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.Serializable;

import javax.persistence.Transient;

/**
 * Provides access to monitor display data in form of a {@link DisplayResponseFunction} and a {@link BacklightResponseFunction}
 * (see there for more information) and information about the {@link LuminanceCorrectionState}. The underlying implementation is 
 * free to read this data however it wants.
 * <p>
 * This data is stored in the C-Archive data-format. 
 */
public class GeneralPurposeData implements Serializable {

    /**
     * Encodes candela values in the layout of one DataVersion. Reading and writing must use the
     * handler of the same version, or every later field in the archive is misaligned.
     */
    private static interface LuminanceValueHandler {

        /**
         * Reads a double and returns it.
         */
        double readDouble(CArchiveReader reader) throws ExtractException;

        /**
         * Writes the specified candela value.
         */
        void writeDouble(CArchiveWriter writer, double candelas);
    }
    
    /**
     * The supported versions of the data format.
     */
    public enum DataVersion {

        /**
         * Version 2. Candela values are stored as shortened doubles.
         */
        VERSION_2(2),

        /**
         * Version 3. Candela values are stored as floats.
         */
        VERSION_3(3);

        /**
         * Searches the supported {@link DataVersion}s for the given version.
         * 
         * @param version
         *            The version to search for.
         * @return The found {@link DataVersion} or {@code null} if there is none with that version.
         */
        private static DataVersion fromValue(int version) {
            // Unknown numbers yield null rather than an exception; the archive constructor turns
            // that into an ExtractException.
            for (DataVersion dataVersion : DataVersion.values()) {
                if (version == dataVersion.value) {
                    return dataVersion;
                }
            }
            return null;
        }

        /**
         * The number used in the data format.
         */
        private final int value;

        private DataVersion(int dataVersion) {
            this.value = dataVersion;
        }
    }

    private static final long serialVersionUID = 1L;

    private BacklightResponseFunction backlightResponseFunction;

    private DisplayResponseFunction displayResponseFunction;

    /**
     * The archive format carries no correction state, so instances read from an archive always
     * start DISABLED. Because equals and hashCode include this field, a round trip only compares
     * equal when the state is DISABLED.
     */
    private LuminanceCorrectionState luminanceCorrectionState = LuminanceCorrectionState.DISABLED;

    /**
     * Creates a new instance of this class with the given {@link BacklightResponseFunction} and the
     * {@link DisplayResponseFunction}.
     * 
     * @param backlightResponseFunction
     *            The {@link BacklightResponseFunction}.
     * @param displayResponseFunction
     *            The {@link DisplayResponseFunction}.
     */
    public GeneralPurposeData(final BacklightResponseFunction backlightResponseFunction, final DisplayResponseFunction displayResponseFunction) {
        this.backlightResponseFunction = backlightResponseFunction;
        this.displayResponseFunction = displayResponseFunction;
    }

    /**
     * Creates a new instance from given raw data.
     * 
     * @param cArchiveData
     *            The raw data from the C-Archive that is supposed to contain a {@link GeneralPurposeData} dataset.
     * @throws ExtractException
     *             If an error occured during the extraction of the given data.
     */
    public GeneralPurposeData(final byte[] cArchiveData) throws ExtractException {
        this(new CArchiveReader(cArchiveData));
    }

    /**
     * Creates a new instance from given raw data from a {@link CArchiveReader}.
     * 
     * @param cArchiveReader
     *            The raw data from the C-Archive that is supposed to contain a {@link GeneralPurposeData} dataset.
     * @throws ExtractException
     *             If an error occured during the extraction of the given data.
     */
    public GeneralPurposeData(final CArchiveReader cArchiveReader) throws ExtractException {
        // Archive layout, which toCArchive writes in the same order: version, color flag, then for
        // color data an adjust flag, optional white chip x/y and a 3x3 float matrix, then the
        // display response function and then the backlight response function.
        final DataVersion version = DataVersion.fromValue(cArchiveReader.readVersion());
        if (version == null) {
            throw new ExtractException("Unknown version of data file!");
        }
        final boolean isColor = cArchiveReader.readBooleanFourByte();

        final Double[][] mXYZ = new Double[3][3];
        if (isColor) {
            // The white chip floats are discarded but must still be read to keep the reader
            // aligned with the matrix that follows.
            boolean adjustColor = cArchiveReader.readBooleanFourByte();
            if (adjustColor) {
                // We do not support XY values
                cArchiveReader.readFloat(); // WhiteChipX
                cArchiveReader.readFloat(); // WhiteChipY
            }
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    // The matrix is stored row-major, one float per cell.
                    mXYZ[row][column] = (double) cArchiveReader.readFloat();
                }
            }
        }
        try {
            final LuminanceValueHandler luminanceValueHandler = createLuminanceValueHandler(version);
            this.displayResponseFunction = readDisplayResponseFunction(isColor, cArchiveReader, luminanceValueHandler);
            if (isColor) {
                // Only color data has a matrix; for monochrome data mXYZ stays all null and is
                // never used.
                final LuminanceValueConverter converter = new LuminanceValueConverter(new Matrix(mXYZ));
                this.displayResponseFunction.setRedResponse(converter.getRedValue());
                this.displayResponseFunction.setGreenResponse(converter.getGreenValue());
                this.displayResponseFunction.setBlueResponse(converter.getBlueValue());
            }
            this.backlightResponseFunction = readBacklightResponseFunction(cArchiveReader, luminanceValueHandler);
        } catch (VerifierException e) {
            // Verifier failures are rethrown as ExtractException, so callers only handle
            // extraction errors.
            throw new ExtractException("Error when extracing GP data", e);
        }
    }

    /**
     * Creates a new empty instance (with <code>null</code> as {@link BacklightResponseFunction} and
     * {@link DisplayResponseFunction}).
     */
    public GeneralPurposeData() {

    }

    private static BacklightResponseFunction readBacklightResponseFunction(final CArchiveReader cArchive,
            final LuminanceValueHandler luminanceValueHandler) throws ExtractException {
        // Each entry is an unsigned register value followed by a candela value. Unlike the display
        // function, the count is not bounded, and a zero or negative count yields an empty
        // function.
        final int size = cArchive.readInteger();
        final BacklightResponseFunction brf = new BacklightResponseFunction();
        for (int i = 0; i < size; i++) {
            final long registerValue = cArchive.readUnsigned();
            final double candelas = luminanceValueHandler.readDouble(cArchive);
            brf.put(registerValue, new LuminanceValue(candelas));
        }
        return brf;
    }

    private static DisplayResponseFunction readDisplayResponseFunction(final boolean isColor, final CArchiveReader cArchive,
            final LuminanceValueHandler luminanceValueHandler) throws ExtractException {
        final int size = cArchive.readInteger();
        final DisplayResponseFunction drf = new DisplayResponseFunction();
        // we expect at maximum 10 bit DR Functions
        // this is a safety measure to ensure not to construct too many luminanceValues on desync or invalid lut
        if (size > 1024 ) {
            throw new ExtractException(String.format("Invalid size for display response function: %s", size));
        }
        for (int i = 0; i < size; i++) {
            // Keys are stored as one unsigned byte and interpreted at 8-bit depth.
            final ColorValueMonochrome colorValue = ColorValueMonochrome.createFrom8Bit(cArchive.readUnsignedIntFromByte());
            final double candelas = luminanceValueHandler.readDouble(cArchive);
            if (isColor) {
                // Chromaticity is stored as 16-bit fixed point, e.g. a raw value of 20480 becomes
                // 20480 / 65536 = 0.3125.
                final double x = cArchive.readUnsigned() / Math.pow(2, 16);
                final double y = cArchive.readUnsigned() / Math.pow(2, 16);
                drf.put(colorValue, new LuminanceValue(candelas, x, y));
            } else {
                drf.put(colorValue, new LuminanceValue(candelas));
            }
        }
        return drf;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means a subclass instance never equals a GeneralPurposeData,
        // keeping equals symmetric.
        if (!getClass().equals(obj.getClass())) {
            return false;
        }
        GeneralPurposeData other = (GeneralPurposeData) obj;
        if (backlightResponseFunction == null) {
            if (other.backlightResponseFunction != null) {
                return false;
            }
        } else if (!backlightResponseFunction.equals(other.backlightResponseFunction)) {
            return false;
        }
        if (displayResponseFunction == null) {
            if (other.displayResponseFunction != null) {
                return false;
            }
        } else if (!displayResponseFunction.equals(other.displayResponseFunction)) {
            return false;
        }
        if (luminanceCorrectionState == null) {
            if (other.luminanceCorrectionState != null) {
                return false;
            }
        } else if (!luminanceCorrectionState.equals(other.luminanceCorrectionState)) {
            return false;
        }
        return true;
    }

    /**
     * @return the backlightResponseFunction
     */
    public final BacklightResponseFunction getBacklightResponseFunction() {
        return backlightResponseFunction;
    }

    /**
     * @return the displayResponseFunction
     */
    public final DisplayResponseFunction getDisplayResponseFunction() {
        return displayResponseFunction;
    }
    
    /**
     * @return the luminanceCorrectionState
     */
    public final LuminanceCorrectionState getLuminanceCorrectionState() {
        return luminanceCorrectionState;
    }
    
    /**
     * Returns the XYZ matrix if this dataset contains color data; otherwise returns {@code null}. 
     */
    @Transient
    public final Matrix getXyzMatrix() {
        // Requires a display response function to be set.
        if (!getDisplayResponseFunction().isColor()) {
            return null;
        } else {
            return getDisplayResponseFunction().getLuminanceValueConverter().getMatrixXYZ();
        }
    }
    
    /**
     * Combines the same three fields as equals, so equal instances share a hash code.
     */
    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (backlightResponseFunction == null ? 0 : backlightResponseFunction.hashCode());
        result = prime * result + (displayResponseFunction == null ? 0 : displayResponseFunction.hashCode());
        result = prime * result + (luminanceCorrectionState == null ? 0 : luminanceCorrectionState.hashCode());
        return result;
    }

    /**
     * @param backlightResponseFunction
     *            the backlightResponseFunction to set
     */
    public final void setBacklightResponseFunction(final BacklightResponseFunction backlightResponseFunction) {
        this.backlightResponseFunction = backlightResponseFunction;
    }

    /**
     * @param displayResponseFunction
     *            the displayResponseFunction to set
     */
    public final void setDisplayResponseFunction(final DisplayResponseFunction displayResponseFunction) {
        this.displayResponseFunction = displayResponseFunction;
    }

    /**
     * @param luminanceCorrectionState
     *            the luminanceCorrectionState to set;
     *            is propagated to the {@link DisplayResponseFunction} (if it is set)
     */    
    public final void setLuminanceCorrectionState(final LuminanceCorrectionState luminanceCorrectionState) {
        // The state is propagated only at call time. A display function set later through
        // setDisplayResponseFunction does not receive it.
        this.luminanceCorrectionState = luminanceCorrectionState;
        if (displayResponseFunction != null) {
            displayResponseFunction.setLuminanceCorrectionState(luminanceCorrectionState);
        }
    }
    
    /**
     * Returns an instance of {@link CArchiveWriter} which contains this instances data. 
     */
    public final CArchiveWriter toCArchive(final DataVersion dataVersion) {
        Verify.notNull("dataVersion", dataVersion);

        // Without both functions the result is an empty writer, with no version or any other field
        // written.
        if (getDisplayResponseFunction() == null || getBacklightResponseFunction() == null) {
            return new CArchiveWriter();
        }
        

        final CArchiveWriter cArchive = new CArchiveWriter();
        cArchive.writeVersion(dataVersion.value);
        final boolean isColor = getDisplayResponseFunction().isColor();
        cArchive.writeBooleanFourByte(isColor);
        if (isColor) {
            // The adjust flag is always written false, so no white chip values follow and the
            // reader goes straight to the matrix.
            cArchive.writeBooleanFourByte(false); // xy values are never written
            final double[][] values = getXyzMatrix().getValuesAsDouble();
            assert getXyzMatrix().getColumnCount() == 3;
            assert getXyzMatrix().getRowCount() == 3;
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    // Narrowed to float because the reader expects floats here; any precision
                    // beyond float is lost.
                    cArchive.writeFloat((float) values[row][column]);
                }
            }
        }
        // One handler serves both functions, so all candela values in an archive share one
        // encoding.
        final LuminanceValueHandler luminanceValueHandler = createLuminanceValueHandler(dataVersion);
        writeDisplayResponseFunction(cArchive, luminanceValueHandler);
        writeBacklightResponseFunction(cArchive, luminanceValueHandler);
        return cArchive;        
    }    

    private LuminanceValueHandler createLuminanceValueHandler(final DataVersion dataVersion) {

        switch (dataVersion) {
            case VERSION_3:
                return new LuminanceValueHandler() {

                    @Override
                    public double readDouble(final CArchiveReader archiveReader) throws ExtractException {
                        return archiveReader.readFloat();
                    }

                    @Override
                    public void writeDouble(final CArchiveWriter archiveWriter, final double candelas) {
                        archiveWriter.writeFloat((float) candelas);
                    }
                };
            case VERSION_2:
                return new LuminanceValueHandler() {

                    @Override
                    public double readDouble(final CArchiveReader archiveReader) throws ExtractException {
                        return archiveReader.readShortenedDouble();
                    }

                    @Override
                    public void writeDouble(final CArchiveWriter archiveWriter, final double candelas) {
                        archiveWriter.writeShortenedDouble(candelas);
                    }
                };
            default:
                // Not reached with the current constants. It fails when a new DataVersion is added
                // without a matching handler.
                throw new IllegalStateException("Can't read archive version " + dataVersion);
        }
    }

    private void writeBacklightResponseFunction(final CArchiveWriter cArchive, final LuminanceValueHandler luminanceValueHandler) {
        cArchive.writeInteger(getBacklightResponseFunction().size());
        for (LuminanceFunctionItem<Long> item : getBacklightResponseFunction().getLuminanceFunctionItemCollection()) {
            // The register key is written as a Word. The reader restores it with readUnsigned.
            cArchive.writeWord(new Word(item.getKey().intValue()));
            luminanceValueHandler.writeDouble(cArchive, item.getLuminanceValue().getCandelas());
        }
    }

    private void writeDisplayResponseFunction(final CArchiveWriter cArchive, final LuminanceValueHandler luminanceValueHandler) {
        cArchive.writeInteger(getDisplayResponseFunction().size());
        for (LuminanceFunctionItem<ColorValueMonochrome> item : getDisplayResponseFunction().getLuminanceFunctionItemCollection()) {
            LuminanceValue lumV = item.getLuminanceValue();
            // Keys are written at 8-bit depth to match createFrom8Bit on read.
            cArchive.writeIntToUnsignedByte((int) item.getKey().toBitDepth(8));
            luminanceValueHandler.writeDouble(cArchive, item.getLuminanceValue().getCandelas());
            if (getDisplayResponseFunction().isColor()) {
                // Inverse of the read scaling, truncated by the int cast, e.g. 0.3125 * 65536 =
                // 20480.
                cArchive.writeWord((int) (lumV.getX() * Math.pow(2, 16)));
                cArchive.writeWord((int) (lumV.getY() * Math.pow(2, 16)));
            }
        }
    }
}
