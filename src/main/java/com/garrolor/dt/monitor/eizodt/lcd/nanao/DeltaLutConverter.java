package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.math.Word;

/**
 * Class which converters between LUT and Delta LUT.<p>
 *
 */
public class DeltaLutConverter
{
    /**
     * Created lazily by the synchronized instance(). The constructor is package-private, so code
     * in this package can still create separate instances.
     */
    private static DeltaLutConverter instance;

    /**
     * Constructs a new instance of DeltaLutConverter.
     */
    DeltaLutConverter()
    {
    }

    /**
     * It will get a instance of DeltaLutConverter.
     *
     * @return the instance of DeltaLutConverter
     */
    public static synchronized DeltaLutConverter instance()
    {
        if( instance == null )
        {
            instance = new DeltaLutConverter();
        }
        return instance;
    }

    /**
     * [作成条件] <br>
     * pre-condition is not satisfied in this method.<br>
     * [前提条件] <br>
     * 引数nullを不可とする <br>
     * [後処理] <br>
     * 引数から変換 <br>
     * Method which converts Delta LUT to LUT.<br>
     *
     * @param deltaLutBytes Delta LUT bytes
     * @return LUT valuse
     */
    public final Word[] convertFromDeltaLut( final byte[] deltaLutBytes )
    {
        // A null array throws NullPointerException and an empty one fails at result[0]. Each byte
        // is unsigned and added to the running total, so the output never decreases. For example,
        // the bytes 10, 5, 250 give 10, 15, 265.
        final Word[] result = new Word[ deltaLutBytes.length ];
        // 先頭はそのままの値とする
        // intはbyteを8ビットキャストし(& 0xff) 、代入する
        result[ 0 ] = new Word( Integer.valueOf( deltaLutBytes[ 0 ] & 0xff ) );

        // 2ndグレースケール以下
        for( int i = 1; i < deltaLutBytes.length; i++ )
        {
            // 前のWordの値にbyteを8ビットキャストし(& 0xff)足したものを、結果に入れる
            result[ i ] =
                    new Word( Integer.valueOf( result[ i - 1 ].getValue().intValue() + ( deltaLutBytes[ i ] & 0xff ) ) );
        }
        return result;
    }
    
    /**
     * [作成条件] <br>
     * pre-condition is not satisfied in this method.<br>
     * [前提条件] <br>
     * 引数nullを不可とする <br>
     * [後処理] <br>
     * Word変換値 <br>
     * <br>
     * deltaLutBytes Delta LUTバイト配列を変換してWord配列に変換する。
     * 引数: Delta LUTのバイト配列
     * 返り値: Word配列
     *
     * @param deltaLutBytes Delta LUTバイト
     * @return LUT値
     */
    public final Word[][] convertFromDeltaLut( final byte[][] deltaLutBytes )
    {
        // Each row is converted on its own, so rows may differ in length. A null row throws when
        // it is reached.
        final Word[][] result = new Word[ deltaLutBytes.length ][];

        // R,G,Bそれぞれに対して、変換処理を行う
        for( int i = 0; i < deltaLutBytes.length; i++ )
        {
            // R,G,BそれぞれLUTに戻し、格納する
            result[ i ] = this.convertFromDeltaLut( deltaLutBytes[ i ] );
        }

        return result;
    }

    /**
     * [作成条件] <br>
     * pre-condition is not satisfied in this method.<br>
     * [前提条件] <br>
     * 引数nullを不可とする <br>
     * [後処理] <br>
     * 引数から変換 <br>
     * Method which converts LUT to Delta LUT. 
     *
     * @param lutValues LUT値
     * @return Delta LUTバイト
     */
    public final byte[] convertToDeltaLut( final Word[] lutValues )
    {
        // Rule: the first value must fit in one byte, and each rise to the next value must be at
        // most 255. An empty array fails here at index 0.
        if( lutValues[ 0 ].intValue() > 0xff )
        {
            throw new ConversionException( "start value greater than 255" );
        }

        final byte[] result = new byte[ lutValues.length ];

        // 1stグレースケールは、その値と等しい
        result[ 0 ] = lutValues[ 0 ].getValue().byteValue();
        
        // 2ndグレースケール以下
        for( int i = 1; i < lutValues.length; i++ )
        {
            // ここで引数を変更しないこと!!
            final Integer delta =
                    Integer.valueOf( lutValues[ i ].getValue().intValue() - lutValues[ i - 1 ].getValue().intValue() );

            if( delta.intValue() > 0xff )
            {
                throw new ConversionException( "delta grater than 255" );
            }

            // Deltas above 127 are stored as negative Java bytes. For example, 10, 15, 265 become
            // 10, 5, (byte)250. convertFromDeltaLut reads them back as unsigned.
            result[ i ] =
                    ( byte )( lutValues[ i ].getValue().intValue() - lutValues[ i - 1 ].getValue().intValue() );
        }

        return result;
    }

    /**
     * [作成条件] <br>
     * pre-condition is not satisfied in this method.<br>
     * [前提条件] <br>
     * 引数nullを不可とする <br>
     * [後処理] <br>
     * R,G,Bそれぞれのバイト配列 <br>
     * Method which converts LUT values to Delta LUT.
     *
     * @param lutValues LUT値
     * @return R,G,Bそれぞれのバイト配列
     */
    public final byte[][] convertToDeltaLut( final Word[][] lutValues )
    {
        // If any row fails, the ConversionException ends the whole conversion and no partial
        // result is returned.
        final byte[][] result = new byte[ lutValues.length ][];

        // R,G,Bそれぞれに対して、変換処理を行う
        for( int i = 0; i < lutValues.length; i++ )
        {
            // R,G,BそれぞれDelta LUTに変換し、格納する
            result[ i ] = this.convertToDeltaLut( lutValues[ i ] );
        }

        return result;
    }
}
