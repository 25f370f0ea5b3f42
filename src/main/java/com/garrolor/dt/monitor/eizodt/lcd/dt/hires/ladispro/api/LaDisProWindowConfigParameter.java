/*
 * Holds a window's video input and zoom mode as two enums, each tying its constants to an integer
 * identifier. getIdent turns a constant into its number. fromIdent turns a number back by scanning
 * values() and throws ConversionException when nothing matches. Both fields can be changed after
 * construction through the setters.
 */
package com.garrolor.dt.monitor.eizodt.lcd.dt.hires.ladispro.api;

import com.garrolor.dt.commons.converter.ConversionException;

public class LaDisProWindowConfigParameter {

    public enum VideoSource {
        /**
         * Identifiers do not follow declaration order and are not contiguous: they cover 0 to 8
         * and 11, so 9 and 10 have no constant.
         */
        AUTOSEARCH(6),
        DISPLAYPORT1(2),
        DISPLAYPORT1DOT2(11),
        DISPLAYPORT2(3),
        DVI1(0),
        DVI2(1),
        HDMI1(4),
        HDMI2(5),
        SDI1(7),
        SDI2(8);

        private final int ident;

        VideoSource(final int ident) {
            this.ident = ident;
        }

        /**
         * Linear scan over all constants, for example fromIdent(11) gives DISPLAYPORT1DOT2 while
         * fromIdent(9) reaches the throw.
         */
        public static VideoSource fromIdent(final int ident) throws ConversionException {
            for (final VideoSource value : values()) {
                if (value.ident == ident) {
                    return value;
                }
            }
            throw new ConversionException("Can't parse " + ident + " to a valid VideoSource");
        }

        public final int getIdent() {
            return ident;
        }
    }

    public enum Zoom {
        FILL_ALL(2),
        FILL_ASPECT(1),
        NO_ZOOM(0);

        private final int ident;

        Zoom(final int ident) {
            this.ident = ident;
        }

        /**
         * Only 0, 1 and 2 resolve; any other number throws ConversionException.
         */
        public static Zoom fromIdent(final int ident) throws ConversionException {
            for (final Zoom value : values()) {
                if (value.ident == ident) {
                    return value;
                }
            }
            throw new ConversionException("Can't parse " + ident + " to a valif VideoSource");
        }

        public final int getIdent() {
            return ident;
        }
    }

    private VideoSource videoSource;

    private Zoom zoom;

    /**
     * Neither argument is checked for null, while the converter and register read both through
     * getIdent.
     */
    public LaDisProWindowConfigParameter(final VideoSource videoSource, final Zoom zoom) {
        this.videoSource = videoSource;
        this.zoom = zoom;
    }

    public final VideoSource getVideoSource() {
        return videoSource;
    }

    public final Zoom getZoom() {
        return zoom;
    }

    public final void setVideoSource(final VideoSource videoSource) {
        this.videoSource = videoSource;
    }

    public final void setZoom(final Zoom zoom) {
        this.zoom = zoom;
    }

}
