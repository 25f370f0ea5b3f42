package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AssetNumberAccess;
import com.garrolor.dt.monitor.api.DefaultByteRegister;

import java.io.UnsupportedEncodingException;

/**
 * Nanao asset NO class.<br>
 * Method class to get and to set the asset NO to the monitor. <br>
 */
public class NanaoAssetNumberAccess
        implements AssetNumberAccess
{
    private final DefaultByteRegister assetNumberRegister;

    /**
     * Constructor.
     *
     * @param assetNumberRegister asset NO class of reading and writing the HID protocol
     */
    NanaoAssetNumberAccess( final DefaultByteRegister assetNumberRegister )
    {
        super();

        this.assetNumberRegister = assetNumberRegister;
    }

    /**
     * Method to get the asset NO of the HID protocol class.
     *
     * @return Asset NO class of reading and writing HID protocol.
     */
    private DefaultByteRegister getAssetNumberRegister()
    {
        return this.assetNumberRegister;
    }

    /**
     * Method to get the asset NO from the monitor.
     *
     * @return asset NO
     * @throws ResourceException Error to get the asset NO
     */
    @Override
    public String getAssetNumber()
            throws ResourceException
    {
        byte[] reportValue = this.getAssetNumberRegister().getValue();

        // The first report byte is skipped; setAssetNumber writes its registration flag there. An
        // empty report gives a negative array size and throws. trim() also strips trailing zero
        // padding, because it removes characters up to U+0020.
        byte[] transferBytes = new byte[ reportValue.length - 1 ];
        System.arraycopy( reportValue, 1, transferBytes, 0, transferBytes.length );
        String asset = "";
        try
        {
            asset = new String( transferBytes, "UTF-8" ).trim();
        }
        catch( final UnsupportedEncodingException e )
        {
            // On failure the empty string is returned rather than an exception. The UTF-8 charset
            // is always present in Java.
            System.err.println( e.getMessage() );
        }

        return asset;
    }

    /**
     * Method to set the asset NO to the monitor.<br>
     *
     * @param assetNumber asset NO
     * @throws ResourceException Failed to set the asset NO.
     */
    @Override
    public void setAssetNumber( final String assetNumber )
            throws ResourceException
    {
        // [前提条件]引数は正常値
        byte[] asset;
        try
        {
            // Skips the write and the BIOS program step when the value is unchanged, at the cost
            // of one extra read. A null argument throws NullPointerException here.
            if( assetNumber.equals( this.getAssetNumber() ) )
            {
                return;
            }

            asset = new byte[ 16 ];
            int numberLength = 0;
            // 16バイトより長い場合、16バイトとする
            if( assetNumber.getBytes( "UTF-8" ).length > 16 )
            {
                // The value is cut to 16 UTF-8 bytes, which can split a multi-byte character. The
                // stored text then never equals the argument, so every later call writes again.
                numberLength = 16;
            }
            else
            {
                numberLength = assetNumber.getBytes( "UTF-8" ).length;
            }
            System.arraycopy( assetNumber.getBytes( "UTF-8" ), 0, asset, 0, numberLength );

            // The 17-byte report holds a flag in byte 0, which is 1 when any bytes are present and
            // 0 for an empty string, followed by 16 zero-padded bytes. write must come before
            // prog, because prog stores what was written.
            byte[] array = new byte[ 17 ];
            System.arraycopy( asset, 0, array, 1, numberLength );
            // 登録するかどうかのフラグの格納する
            array[ 0 ] = numberLength > 0 ? ( byte )0x01 : ( byte )0x00;
            // asset番号をセットする
            this.getAssetNumberRegister().write( array );
            // ＢＩＯＳメモリに登録する
            this.getAssetNumberRegister().prog();
        }
        catch( final UnsupportedEncodingException e )
        {
            System.err.println( e.getMessage() );
        }

    }

    /**
     * Method to set the asset NO to the monitor.<br>
     *
     * @param assetNumber asset NO
     * @throws ResourceException Failed to set the asset NO.
     */
    public void setAssetNumber( final byte[] assetNumber )
            throws ResourceException
    {
        // [前提条件]引数は正常値
        final byte[] asset = new byte[ 16 ];
        // Unlike the String overload, this one has no unchanged check, so it always writes and
        // programs. A null argument throws NullPointerException.
        int numberLength = 0;
        // 16バイトより長い場合、16バイトとする
        if( assetNumber.length > 16 )
        {
            numberLength = 16;
        }
        else
        {
            numberLength = assetNumber.length;
        }
        System.arraycopy( assetNumber, 0, asset, 0, numberLength );

        final byte[] array = new byte[ 17 ];
        System.arraycopy( asset, 0, array, 1, numberLength );
        // 登録するかどうかのフラグの格納する
        array[ 0 ] = numberLength > 0 ? ( byte )0x01 : ( byte )0x00;
        // asset番号をセットする
        this.getAssetNumberRegister().write( array );
        // ＢＩＯＳメモリに登録する
        this.getAssetNumberRegister().prog();
    }
}
