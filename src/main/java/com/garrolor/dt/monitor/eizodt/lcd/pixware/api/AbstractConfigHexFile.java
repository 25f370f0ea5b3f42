/*
 * Reads and writes the fields of a config.hex DTHexFile at the addresses that
 * ConfigHexFilePositions supplies. These fields are the serial number, LCD type, backlight margin
 * parameters, backlight min/max luminances and general purpose data. The file starts empty, is
 * built from raw data, or is copied from another hex file. It also converts LUT bytes, interleaved
 * per position as RGB, to and from three Word rows whose length is set by GctFormat. Subclasses
 * supply the lengths of the LCD type and general purpose data fields.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.carchive.ExtractException;
import com.garrolor.dt.commons.environment.GctFormat;
import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFlasherFlag;
import com.garrolor.dt.commons.io.DTHexFile;
import com.garrolor.dt.commons.io.IntelHexLine;
import com.garrolor.dt.commons.io.InvalidDataFormatException;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMarginParameters;
import com.garrolor.dt.commons.quality.data.calibration.BacklightMinMaxLuminances;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.api.GeneralPurposeData;

public abstract class AbstractConfigHexFile implements ConfigHex
{

    /**
     * Serial number field length in bytes; when truncated, the string keeps room for a trailing
     * zero byte.
     */
    public static final int SIZE_SERIAL_NUMBER = 11;
    private static final String FILE_NAME = "config.hex";

    private final GctFormat gctFormat;
    private DTHexFile hexFile;
    private final ConfigHexFilePositions positions;

    /**
     * Builds an empty config file, then appends _rawData as one block at the data start address,
     * followed by the end-of-file record. This order keeps the EOF record after the data.
     */
    protected AbstractConfigHexFile( byte[] _rawData, ConfigHexFilePositions _positions,
        GctFormat _gctFormat, IntelHexLine.RecordType _segmentAddressRecordType ) throws ResourceException
    {
        this( _positions, _gctFormat, _segmentAddressRecordType );
        Verify.notNull( "hexFile", hexFile );
        hexFile.appendDataBlock( _positions.getDataStartAddress(), _rawData );
        hexFile.appendEofRecord();
    }

    /**
     * Creates a new empty hex file named config.hex, with flasher flags for reset after download,
     * flash write enable and disabled code execution.
     */
    protected AbstractConfigHexFile( ConfigHexFilePositions _positions,
        GctFormat _gctFormat, IntelHexLine.RecordType _segmentAddressRecordType )
    {
        hexFile = new DTHexFile(
            FILE_NAME,
            PixwareFlasherFlag.getValueForEnabledFlags( PixwareFlasherFlag.RESET_AFTER_FILE_DOWNLOADED,
                PixwareFlasherFlag.FLASH_WRITE_ENABLE, PixwareFlasherFlag.DISABLE_CODE_EXECUTION ),
            _segmentAddressRecordType );
        positions = _positions;
        gctFormat = _gctFormat;
    }

    /**
     * Wraps a DTHexFile built from _hexFile with the given segment address record type.
     */
    protected AbstractConfigHexFile( DTHexFile _hexFile, ConfigHexFilePositions _positions,
        GctFormat _gctFormat, IntelHexLine.RecordType _segmentAddressRecordType )
    {
        hexFile = new DTHexFile( _hexFile, _segmentAddressRecordType );
        positions = _positions;
        gctFormat = _gctFormat;
    }

    /**
     * Shallow clone with its own cloned hex file, so the clone's setters write to that file.
     * Positions and GCT format are final and shared.
     */
    @Override
    public final ConfigHex clone()
    {
        AbstractConfigHexFile clone;
        try
        {
            clone = (AbstractConfigHexFile)super.clone();
        }
        catch( CloneNotSupportedException e )
        {
            throw new WrappedRuntimeException(
                e );
        }
        Verify.notNull( "hexFile", hexFile );
        clone.hexFile = hexFile.clone();
        return clone;
    }

    private int getGctSize()
    {
        return getGctFormat().getSize();
    }

    /**
     * Writes the default-charset bytes of _string into a zero-padded field of _totalLength bytes.
     * For example, "ABC" in the 11-byte serial field becomes 3 bytes plus 8 zeros, which clears
     * the old content. Longer input fails Verify.range with OutOfRangeException before anything is
     * written.
     */
    private void setString( String _string, int _totalLength, long _targetAddress )
        throws VerifierException
    {
        byte[] stringBytes = _string.getBytes();
        Verify.range(
            "stringBytes.length",
            0,
            _totalLength,
            stringBytes.length,
            OutOfRangeException.class );
        byte[] stringTotalBytes = new byte[_totalLength];
        System.arraycopy(
            stringBytes,
            0,
            stringTotalBytes,
            0,
            stringBytes.length );
        getHexFile().replaceData(
            _targetAddress,
            stringTotalBytes );
    }

    /**
     * Splits LUT bytes into three color rows of GCT length. Entries are interleaved per position,
     * so position p, color c starts at (p*3+c)*entrySize; with 2-byte entries, position 1, color 2
     * starts at offset 10. The array must be exactly getLutDataSize() long.
     */
    public final Word[][] convertByteArrayToLutWords( byte[] _byteArray )
    {
        Verify.arrayLength(
            "byteArray",
            _byteArray,
            getLutDataSize(),
            IllegalArgumentException.class );
        Word[][] result = new Word[3][getGctSize()];
        byte[] tmpByteArray = new byte[getLutEntryByteSize()];
        for( int dataIndex = 0; dataIndex < getGctSize(); ++dataIndex )
        {
            for( int colorIndex = 0; colorIndex < 3; ++colorIndex )
            {
                int sourcePosition = (dataIndex * 3 + colorIndex) * getLutEntryByteSize();
                System.arraycopy(
                    _byteArray,
                    sourcePosition,
                    tmpByteArray,
                    0,
                    getLutEntryByteSize() );
                result[colorIndex][dataIndex] = new Word(
                    tmpByteArray,
                    true );
            }
        }
        return result;
    }

    /**
     * Reverse of convertByteArrayToLutWords. It needs exactly three rows, each of GCT length, and
     * copies only the first entry-size bytes of each converted word into the interleaved output.
     */
    public final byte[] convertLutWordsToByteArray( Word[][] _lutWords )
        throws IllegalArgumentException
    {
        Verify.arrayLength(
            "lutWords",
            _lutWords,
            3,
            IllegalArgumentException.class );
        for( Word[] lutColorComponent : _lutWords )
        {
            Verify.arrayLength(
                "lutColorComponent",
                lutColorComponent,
                getGctSize(),
                IllegalArgumentException.class );
        }
        byte[] lutData = new byte[getLutDataSize()];
        int index = 0;
        for( int lutPosition = 0; lutPosition < getGctSize(); ++lutPosition )
        {
            for( int color = 0; color < 3; ++color )
            {

                byte[] element = Converter.toByteArray(
                    true,
                    _lutWords[color][lutPosition] );
                System.arraycopy(
                    element,
                    0,
                    lutData,
                    index,
                    getLutEntryByteSize() );
                index = index + getLutEntryByteSize();
            }
        }
        return lutData;
    }

    /**
     * Returns null when the hex file yields fewer bytes than the block needs, or when decoding
     * fails; a decoding failure is also logged.
     */
    @Override
    public final BacklightMarginParameters getBacklightMarginParameters() throws ResourceException
    {
        byte[] rawBytes = getHexFile().getIntelHexLines().getRawData(
            getPositions().getBacklightMarginParametersStartAddress(),
            BacklightMarginParameters.RAW_DATA_BYTE_SIZE.intValue() );
        if( rawBytes.length < BacklightMarginParameters.RAW_DATA_BYTE_SIZE.intValue() )
        {
            return null;
        }
        try
        {
            return BacklightMarginParameters.fromByteArray( rawBytes );
        }
        catch( InvalidDataFormatException e )
        {
            LogHelper.warn(
                this,
                "could not generate " + BacklightMarginParameters.class.getSimpleName() + ":\n" + e.getMessage() );
        }
        return null;
    }

    @Override
    public final BacklightMinMaxLuminances getBacklightMinMaxLuminances() throws ResourceException
    {
        byte[] rawBytes = getHexFile().getIntelHexLines().getRawData(
            getPositions().getBacklightMinMaxLuminancesStartAddress(),
            BacklightMinMaxLuminances.RAW_DATA_BYTE_SIZE.intValue() );
        if( rawBytes.length < BacklightMinMaxLuminances.RAW_DATA_BYTE_SIZE.intValue() )
        {
            return null;
        }
        try
        {
            return BacklightMinMaxLuminances.fromByteArray( rawBytes );
        }
        catch( InvalidDataFormatException e )
        {
            LogHelper.warn(
                this,
                "could not generate " + BacklightMinMaxLuminances.class.getSimpleName() + ":\n" + e.getMessage() );
        }
        return null;
    }

    @Override
    public final GeneralPurposeData getGeneralPurposeData() throws ResourceException
    {
        // Read at the natural response start address with the subclass's length, with no length
        // check before decoding. A decoding failure is logged and gives null.
        byte[] genProdData = getHexFile().getIntelHexLines().getRawData(
            getPositions().getNaturalResponseStartAddress(),
            getSizeGeneralPurposeData() );
        try
        {
            return new GeneralPurposeData( genProdData );
        }
        catch( ExtractException e )
        {
            LogHelper.warn(
                this,
                "could not generate " + GeneralPurposeData.class.getSimpleName() + ":\n" + e.getMessage() );
        }
        return null;
    }

    @Override
    public final DTHexFile getHexFile()
    {
        return hexFile;
    }

    @Override
    public final String getLcdType() throws ResourceException
    {
        // The field length comes from the subclass; StringHelper turns the bytes into a String.
        byte[] string = getHexFile().getIntelHexLines().getRawData(
            getPositions().getLcdTypeStartAddress(),
            getSizeLcdType() );
        return StringHelper.getString( string );
    }

    @Override
    public final String getSerialNumber() throws ResourceException
    {
        byte[] string = getHexFile().getIntelHexLines().getRawData(
            getPositions().getSerialNumberStartAddress(),
            SIZE_SERIAL_NUMBER );
        return StringHelper.getString( string );
    }

    @Override
    public final void setBacklightMarginParameters(
        BacklightMarginParameters _backlightMarginParameters )
        throws InvalidDataFormatException, ResourceException
    {
        // A null argument only logs a warning; the file stays unchanged, as in the other setters.
        if( _backlightMarginParameters == null )
        {
            LogHelper.warn(
                this,
                BacklightMarginParameters.class.getSimpleName() + " is null" );
            return;
        }
        getHexFile().replaceData(
            getPositions().getBacklightMarginParametersStartAddress(),
            _backlightMarginParameters.toByteArray() );
    }

    @Override
    public final void setBacklightMinMaxLuminances(
        BacklightMinMaxLuminances _backlightMinMaxLuminances )
        throws ResourceException
    {
        if( _backlightMinMaxLuminances == null )
        {
            LogHelper.warn(
                this,
                BacklightMinMaxLuminances.class.getSimpleName() + " is null" );
            return;
        }
        getHexFile().replaceData(
            getPositions().getBacklightMinMaxLuminancesStartAddress(),
            _backlightMinMaxLuminances.toByteArray() );
    }

    @Override
    public final void setGeneralPurposeData( GeneralPurposeData _generalPurposeData )
        throws ResourceException
    {
        if( _generalPurposeData == null )
        {
            LogHelper.warn(
                this,
                GeneralPurposeData.class.getSimpleName() + " is null" );
            return;
        }
        // Always written as a version 2 archive.
        byte[] data = _generalPurposeData.toCArchive(
            GeneralPurposeData.DataVersion.VERSION_2 ).toByteArray();
        getHexFile().replaceData(
            getPositions().getNaturalResponseStartAddress(),
            data );
    }

    @Override
    public final void setLcdType( String _lcdType ) throws ResourceException
    {
        if( _lcdType == null )
        {
            LogHelper.warn(
                this,
                "lcdType is null" );
            return;
        }
        try
        {
            setString(
                _lcdType,
                getSizeLcdType(),
                getPositions().getLcdTypeStartAddress() );
        }
        catch( VerifierException e )
        {
            LogHelper.warn(
                this,
                "lcdType exceeds allowed lenth" );
            // When the type is too long, retries with the first getSizeLcdType() characters, which
            // fills the whole field with no trailing zero byte.
            setString(
                _lcdType.substring(
                    0,
                    getSizeLcdType() ),
                getSizeLcdType(),
                getPositions().getLcdTypeStartAddress() );
        }
    }

    @Override
    public final void setSerialNumber( String _serialNumber ) throws ResourceException
    {
        if( _serialNumber == null )
        {
            LogHelper.warn(
                this,
                "serialNumber is null" );
            return;
        }
        try
        {
            setString(
                _serialNumber,
                SIZE_SERIAL_NUMBER,
                getPositions().getSerialNumberStartAddress() );
        }
        catch( VerifierException e )
        {
            // When the number is too long, keeps 10 characters plus "\0", so the 11-byte field
            // ends in a zero byte; unlike setLcdType, nothing is logged.
            setString(
                _serialNumber.substring(
                    0,
                    SIZE_SERIAL_NUMBER - 1 ) + "\0",
                SIZE_SERIAL_NUMBER,
                getPositions().getSerialNumberStartAddress() );
        }
    }

    protected final GctFormat getGctFormat()
    {
        return gctFormat;
    }

    /**
     * For example, 33 entries give 1*33*3 = 99 bytes, and 256 entries would give 2*256*3 = 1536.
     */
    protected final int getLutDataSize()
    {
        return getLutEntryByteSize() * getGctSize() * 3;
    }

    /**
     * A 33-entry GCT uses one byte per color entry; any other size uses two.
     */
    protected final int getLutEntryByteSize()
    {
        switch( getGctSize() )
        {
        case 33:
            {
                return 1;
            }
        default:
            {
                return 2;
            }
        }
    }

    protected final ConfigHexFilePositions getPositions()
    {
        return positions;
    }

    /**
     * Byte length of the general purpose data block read at the natural response address.
     */
    protected abstract int getSizeGeneralPurposeData();

    /**
     * Byte length of the LCD type field, used both for reading and as the limit when writing.
     */
    protected abstract int getSizeLcdType();


}
