package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.resourceman.ResourceException;

/**
 * Class to store data of pseudo DICOM correction BIOS data of the monitor which built-in sensor.<br>
 * The relation data that are contained in, storage range for the lower/intermediate/high has been set. <br>
 * In addition there are the correlation ratio and brightness.
 */
public class CorrelationDataOfBuiltInMonitor
{
    /** The maximum length of data. */
    private final int MAX_LENGTH = 536;

    /** The undefined data. */
    private byte[] rawData;
    
    /** Correlation data. */
    private Double[] correlationData;
    
    /** Low correlation ratio. */
    private Double lowCorrelationRatio;
    
    /** Intermediate correlation ratio. */
    private Double middleCorrelationRatio;
    
    /** High correlation ratio. */
    private Double highCorrelationRatio;
    
    /** The low brightness. */
    private Double lowLuminance;
    
    /** Intermediate brightness. */
    private Double middleLuminance;
    
    /** High brightness. */
    private Double highLuminance;
    
    /**
     * Constructs a new instance from byte array.
     * <pre>
     * [作成条件] RawDataの前提条件を満たさない場合は、ResourceExceptionをスローする
     *
     * [前提条件] byteの配列はnullを不可とする
     * [前提条件] byteの配列のデータ長は{@link CorrelationDataOfBuiltInMonitor#MAX_LENGTH MAX_LENGTH}である
     * </pre>
     * @param data bios data
     * @throws ResourceException pre-condition is not satisfied
     */
    public CorrelationDataOfBuiltInMonitor( final byte[] data )
            throws ResourceException
    {
        // [前提条件] 配列はnullを不可とする。
        // [前提条件] 配列の長さは(256 * 2) + (6 * 4) = 536である。
        if( null == data || MAX_LENGTH != data.length )
        {
            // Rejects null and any length other than 536: 256 two-byte correlation entries (512
            // bytes) followed by six four-byte floats (24 bytes).
            throw new ResourceException( "The specified data is invalid." );
        }

        // 相関データの抽出を行う
        this.extractRawData( data );
    }

    /**
     * Get Correlation Data Array.
     *
     * @return Correlation Data Array
     */
    public Double[] getCorrelationData()
    {
        return this.correlationData;
    }

    
    /**
     * Method to get the low correlation ratio.
     *
     * @return the low correlation ratio
     */

    public Double getLowCorrelationRatio()
    {
        return this.lowCorrelationRatio;
    }

    
    /**
     * Method to get the high correlation ratio.
     *
     * @return the high correlation ratio
     */
    public Double getHighCorrelationRatio()
    {
        return this.highCorrelationRatio;
    }

    
    /**
     * Method to get the intermediate correlation ratio.
     *
     * @return the intermediate correlation ratio
     */
    public Double getMiddleCorrelationRatio()
    {
        return this.middleCorrelationRatio;
    }

    
    /**
     * Method to get the low brightness.
     *
     * @return the low brightness
     */
    public Double getLowLuminance()
    {
        return this.lowLuminance;
    }

    
    /**
     * Method to get the intermediate brightness.
     *
     * @return the intermediate brightness
     */
    public Double getMiddleLuminance()
    {
        return this.middleLuminance;
    }

    
    /**
     * Method to get the high brightness.
     *
     * @return the high brightness
     */
    public Double getHighLuminance()
    {
        return this.highLuminance;
    }

    
    /**
     * Method to get the undefined data.
     *
     * @return the undefined data
     */
    public byte[] getRawData()
    {
        // This is the same array passed to the constructor, not a copy, so changes made through it
        // do not update the values already extracted.
        return this.rawData;
    }

    
    /**
     * calibration data is by using the argument, the relation data,
     * retrieves the correlation ratio and brightness data.
     *
     * @param data calibration data
     */
    private void extractRawData( final byte[] data )
    {
        // 指定データを格納する
        this.rawData = data;

        // The six floats are read in this order: middle ratio at 512, middle luminance at 516,
        // high ratio at 520, high luminance at 524, low ratio at 528 and low luminance at 532.
        // This differs from the field order, so keep the offsets paired with the right fields.
        // Each float's bits are read with the same byte-order flag used for the table entries.
        byte[] temp = new byte[4];
        // 512から中間相関比を抽出する
        System.arraycopy( data, 512, temp, 0, temp.length );

        // floatに変換しDoubleにして格納する
        this.middleCorrelationRatio =
                new Double( Float.intBitsToFloat( Converter.intFromByteArray( temp, true ) ) );

        // 516から中間輝度を抽出する
        System.arraycopy( data, 516, temp, 0, temp.length );

        // floatに変換しDoubleにして格納する
        this.middleLuminance =
                new Double( Float.intBitsToFloat( Converter.intFromByteArray( temp, true ) ) );

        // 520から高輝度相関比を抽出する
        System.arraycopy( data, 520, temp, 0, temp.length );

        // floatに変換しDoubleにして格納する
        this.highCorrelationRatio =
                new Double( Float.intBitsToFloat( Converter.intFromByteArray( temp, true ) ) );

        // 524から高輝度を抽出する
        System.arraycopy( data, 524, temp, 0, temp.length );

        // floatに変換しDoubleにして格納する
        this.highLuminance =
                new Double( Float.intBitsToFloat( Converter.intFromByteArray( temp, true ) ) );

        // 528から低輝度相関比を抽出する
        System.arraycopy( data, 528, temp, 0, temp.length );

        // floatに変換しDoubleにして格納する
        this.lowCorrelationRatio =
                new Double( Float.intBitsToFloat( Converter.intFromByteArray( temp, true ) ) );

        // 532から低輝度を抽出する
        System.arraycopy( data, 532, temp, 0, temp.length );

        // floatに変換しDoubleにして格納する
        this.lowLuminance =
                new Double( Float.intBitsToFloat( Converter.intFromByteArray( temp, true ) ) );

        // 格納領域の生成を行う
        this.correlationData = new Double[ 256 ];
        // The middle ratio must be read before this loop because every entry is scaled by it. If
        // that ratio is NaN, every entry becomes NaN.
        temp = new byte[ 2 ];

        // すべて抽出する
        for( int i = 0; i < 511; i = i + 2 )
        {
            // Even i from 0 to 510 gives 256 entries, so i < 511 behaves the same as i < 512. Each
            // entry is value × middle ratio / 65535. For example, 16384 with a ratio of 1.5 gives
            // about 0.375.
            System.arraycopy( data, i, temp, 0, temp.length );
            // 中間相関比をかけ、65535で割る
            this.correlationData[ i / 2 ] =
                    new Double( ( Converter.intFromByteArray( temp, true ) * this.middleCorrelationRatio.doubleValue() ) / 65535.0 );
        }
    }
}
