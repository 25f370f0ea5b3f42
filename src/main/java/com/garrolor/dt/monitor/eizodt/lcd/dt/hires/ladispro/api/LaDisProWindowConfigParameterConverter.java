/*
 * Turns a window parameter into text as the video-source identifier, one space, then the zoom
 * identifier, so HDMI1 with FILL_ASPECT becomes "4 1". createFromString reverses this.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.verifier.Verify;

public class LaDisProWindowConfigParameterConverter implements StringConverter<LaDisProWindowConfigParameter> {

    private static final String DELIMITER = " ";
    private static final long serialVersionUID = 1L;

    @Override
    public final String convertToString(final LaDisProWindowConfigParameter object) throws ConversionException {
        final StringBuilder builder = new StringBuilder();
        builder.append(Integer.toString(object.getVideoSource().getIdent()));
        builder.append(DELIMITER);
        builder.append(Integer.toString(object.getZoom().getIdent()));
        return builder.toString();
    }

    @Override
    public final LaDisProWindowConfigParameter createFromString(final String string) throws ConversionException {
        // Splits on a single space, so input with two spaces between the numbers gives three
        // elements and fails the following length check.
        final String[] values = string.split(DELIMITER);
        Verify.arrayLength("values", values, 2, ConversionException.class);
        // A non-numeric part makes Integer.parseInt throw NumberFormatException, while a number
        // with no matching constant makes fromIdent throw ConversionException.
        return new LaDisProWindowConfigParameter(
                LaDisProWindowConfigParameter.VideoSource.fromIdent(Integer.parseInt(values[0])),
                LaDisProWindowConfigParameter.Zoom.fromIdent(Integer.parseInt(values[1])));
    }
}
