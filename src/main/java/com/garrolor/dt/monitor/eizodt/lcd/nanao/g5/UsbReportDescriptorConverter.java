/*
 * Converts a descriptor to and from text: each byte is formatted or parsed by ByteStringConverter,
 * and the bytes are separated by single spaces.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.commons.converter.ByteStringConverter;
import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;

public class UsbReportDescriptorConverter implements StringConverter<UsbReportDescriptor>
{

    private static final long serialVersionUID = 1L;
    private static final String DELIMITER = " ";

    @Override
    public final String convertToString( UsbReportDescriptor _objectToConvert ) throws ConversionException
    {
        StringBuilder builder = new StringBuilder();
        // Appends the delimiter after every byte, the last one included. The raw data must not be
        // null, since a null array makes the loop throw NullPointerException.
        for( byte b : _objectToConvert.getRawData() )
        {
            builder.append( ByteStringConverter.instance().convertToString(
                Byte.valueOf(
                    b ) ) );
            builder.append( UsbReportDescriptorConverter.DELIMITER );
        }
        return builder.toString();
    }

    @Override
    public final UsbReportDescriptor createFromString( String _string ) throws ConversionException
    {
        // String.split drops trailing empty strings, so the trailing space written by
        // convertToString yields no extra token.
        String[] tokens = _string.split( UsbReportDescriptorConverter.DELIMITER );
        byte[] bytes = new byte[tokens.length];
        int ii = 0;
        for( String token : tokens )
        {
            bytes[ii++] = ByteStringConverter.instance().createFromString(
                token );
        }
        return new UsbReportDescriptor( bytes );
    }
}
