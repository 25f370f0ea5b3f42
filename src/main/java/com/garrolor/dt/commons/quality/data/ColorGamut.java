/*
 * Describes a colour space as four target points, red, green, blue and white, plus a type and a
 * display name, with predefined instances for BT.2020, a BT.2020 emulation, sRGB and NATIVE. Each
 * TargetPoint bundles driving levels, a chromaticity and a luma given in percent of white.
 * getLuminance scales that percentage by a white luminance to give an absolute value. Both classes
 * have only final fields and implement value equality over every field, with a matching hashCode,
 * so gamuts built separately from equal parts compare equal.
 */
package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction;
import com.garrolor.dt.commons.quality.data.luminanceFunction.DisplayResponseFunction.RGB;

/**
 * Ein {@link ColorGamut} beschreibt einen Farbraum. Enthält {@link TargetPoint Targetpoints} für rot,
 * grün, blau und weiß. Definiert auch Normwerte für einige bekannte Farbräume.
 */
public final class ColorGamut {

    /**
     * Gibt an, was der {@link ColorGamut} repräsentiert.
     */
    public enum Type {
        Native,
        Custom,
        sRGB,
        BT2020,
        BT2020emulation;
    }

    /**
     * Ein {@link TargetPoint} enthält einen {@link Chroma}, Ansteuerungswerte
     * ({@link DisplayResponseFunction.RGB}) und einen Luma-Wert für eine Primärfarbe bzw. Weiß.
     */
    public static final class TargetPoint {
        /**
         * All three fields are set once in the constructor. chroma and drivingLevel may be null,
         * which equals and hashCode both allow for.
         */
        private final Chroma chroma;
        private final RGB drivingLevel;
        private final double luma;

        /**
         * Arguments are stored without checks, and their order (driving level, chroma, luma)
         * differs from the field order.
         */
        public TargetPoint(final RGB drivingLevel, final Chroma chroma, final double luma) {
            this.drivingLevel = drivingLevel;
            this.luma = luma;
            this.chroma = chroma;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final TargetPoint other = (TargetPoint) obj;
            if (chroma == null) {
                if (other.chroma != null) {
                    return false;
                }
            } else if (!chroma.equals(other.chroma)) {
                return false;
            }
            if (drivingLevel == null) {
                if (other.drivingLevel != null) {
                    return false;
                }
            } else if (!drivingLevel.equals(other.drivingLevel)) {
                return false;
            }
            // Comparing bit patterns instead of using == makes NaN equal NaN and makes 0.0 differ
            // from -0.0, which keeps equals consistent with hashCode.
            if (Double.doubleToLongBits(luma) != Double.doubleToLongBits(other.luma)) {
                return false;
            }
            return true;
        }

        /**
         * Dereferences drivingLevel, so this throws NullPointerException for a point built with
         * null driving levels. The green and red accessors behave the same way.
         */
        public double getBlueInputDrivingLevel() {
            return drivingLevel.getBlueDrivingLevel();
        }

        public Chroma getChroma() {
            return chroma;
        }

        public RGB getDrivingLevel() {
            return drivingLevel;
        }

        public double getGreenInputDrivingLevel() {
            return drivingLevel.getGreenDrivingLevel();
        }

        /**
         * Ein {@link TargetPoint} trägt Leuchtdichtewerte für die Primärfarben und Weiß. Diese
         * Funktion liefert den relativen Wert (in Prozent von Weiß) für den aktuellen
         * {@link TargetPoint}.
         * 
         * @return relativer Leuchtdichtewert in Prozent
         */
        public double getLuma() {
            return luma;
        }

        /**
         * Ein {@link TargetPoint} trägt Leuchtdichtewerte für die Primärfarben und Weiß. Diese
         * Funktion liefert den Wert für den aktuellen {@link TargetPoint} umgerechnet auf
         * die Whiteluminance {@code whiteCandelas}.
         * 
         * @return Leuchtdichtewert in cd/m²
         */
        public LuminanceValue getLuminance(final double whiteCandelas) {
            // Multiplies before dividing. Example: with whiteCandelas 200 and the default red luma
            // 21.26, the result is 200 * 21.26 / 100 = 42.52 cd/m², carried with this point's
            // chroma.
            return new LuminanceValue(whiteCandelas * luma / 100, chroma);
        }

        public double getRedInputDrivingLevel() {
            return drivingLevel.getRedDrivingLevel();
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (chroma == null ? 0 : chroma.hashCode());
            result = prime * result + (drivingLevel == null ? 0 : drivingLevel.hashCode());
            long temp;
            temp = Double.doubleToLongBits(luma);
            // The long bits of luma are folded to an int by XOR-ing their high and low halves, the
            // same fields equals compares.
            result = prime * result + (int) (temp ^ (temp >>> 32));
            return result;
        }

        @Override
        public String toString() {
            // %.2f rounds luma to two decimals in the default locale, so 7.2249 prints as 7.22 and
            // the decimal separator may be a comma.
            return String.format("TargetPoint [chroma=%s, drivingLevel=%s, luma=%.2f]", chroma,
                    drivingLevel, luma);
        }

    }

    /**
     * BT.2020-Normwerte.
     */
    public static final ColorGamut BT2020 = new ColorGamut(Type.BT2020, "BT.2020",
            new TargetPoint(RGB.RED, new Chroma(0.708, 0.292), ColorGamut.DEFAULT_RED_LUMA), new TargetPoint(
                    RGB.GREEN, new Chroma(0.17, 0.797), ColorGamut.DEFAULT_GREEN_LUMA), new TargetPoint(
                    RGB.BLUE, new Chroma(0.131, 0.046), ColorGamut.DEFAULT_BLUE_LUMA), new TargetPoint(
                    RGB.WHITE, Chroma.D65_2DEG, ColorGamut.DEFAULT_WHITE_LUMA));

    /**
     * BT.2020-Emulation: gemischte Ansteuerungswerte mit den Farborten der sRGB-Primärfarben.
     */
    public static final ColorGamut BT2020_EMULATION = new ColorGamut(Type.BT2020emulation,
            "BT.2020 emulation", new TargetPoint(new RGB(62.6811, 6.9618, 1.4125), new Chroma(0.64,
                    0.33), ColorGamut.DEFAULT_RED_LUMA), new TargetPoint(new RGB(30.7779, 92.6932, 10.0717),
                    new Chroma(0.3, 0.6), ColorGamut.DEFAULT_GREEN_LUMA), new TargetPoint(new RGB(4.2492,
                            1.1813, 89.4985), new Chroma(0.15, 0.06), ColorGamut.DEFAULT_BLUE_LUMA),
            new TargetPoint(RGB.WHITE, Chroma.D65_2DEG, ColorGamut.DEFAULT_WHITE_LUMA));

    /**
     * These are compile-time constants, so the gamuts declared above them get their real values,
     * not zero. Red, green and blue add up to 21.26 + 71.52 + 7.22 = 100, the white value.
     */
    public static final double DEFAULT_BLUE_LUMA = 7.22;
    public static final double DEFAULT_GREEN_LUMA = 71.52;
    public static final double DEFAULT_RED_LUMA = 21.26;
    public static final double DEFAULT_WHITE_LUMA = 100;

    /**
     * Absichtlich nulliter {@link ColorGamut}, um zu indizieren, dass die Werte des
     * kalibrierten Panels verwendet werden sollen.
     */
    public static final ColorGamut NATIVE = new ColorGamut(Type.Native, "Native", null, null, null,
            null);

    /** sRGB-Normwerte */
    public static final ColorGamut SRGB = new ColorGamut(Type.sRGB, "sRGB", new TargetPoint(
            RGB.RED, new Chroma(0.64, 0.33), DEFAULT_RED_LUMA), new TargetPoint(RGB.GREEN,
            new Chroma(0.3, 0.6), DEFAULT_GREEN_LUMA), new TargetPoint(RGB.BLUE, new Chroma(0.15,
            0.06), DEFAULT_BLUE_LUMA), new TargetPoint(RGB.WHITE, Chroma.D65_2DEG,
            DEFAULT_WHITE_LUMA));

    /**
     * The four points may be null, as in NATIVE, so callers of the getters must handle null.
     */
    private final TargetPoint blue;
    private final TargetPoint green;
    private final String name;
    private final TargetPoint red;
    private final Type type;
    private final TargetPoint white;

    /**
     * Shallow copy: the new gamut shares src's TargetPoint instances, and a null src throws
     * NullPointerException.
     */
    public ColorGamut(final ColorGamut src) {
        this(src.type, src.name, src.red, src.green, src.blue, src.white);
    }

    public ColorGamut(final Type type, final String name, final TargetPoint red,
            final TargetPoint green, final TargetPoint blue, final TargetPoint white) {
        // A null type falls back to Native, so getType never returns null. The name and the points
        // are stored without checks.
        this.type = (type != null) ? type : Type.Native;
        this.name = name;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.white = white;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Equality requires the exact runtime class, and every field must match, the name
        // included.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ColorGamut other = (ColorGamut) obj;
        if (blue == null) {
            if (other.blue != null) {
                return false;
            }
        } else if (!blue.equals(other.blue)) {
            return false;
        }
        if (green == null) {
            if (other.green != null) {
                return false;
            }
        } else if (!green.equals(other.green)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (red == null) {
            if (other.red != null) {
                return false;
            }
        } else if (!red.equals(other.red)) {
            return false;
        }
        // Enum constants are singletons, so a reference comparison is enough.
        if (type != other.type) {
            return false;
        }
        if (white == null) {
            if (other.white != null) {
                return false;
            }
        } else if (!white.equals(other.white)) {
            return false;
        }
        return true;
    }

    public TargetPoint getBlue() {
        return blue;
    }

    public TargetPoint getGreen() {
        return green;
    }

    public String getName() {
        return name;
    }

    public TargetPoint getRed() {
        return red;
    }

    public Type getType() {
        return type;
    }

    public TargetPoint getWhite() {
        return white;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the same six fields as equals, so equal gamuts hash alike; null points, as in
        // NATIVE, contribute 0.
        result = prime * result + (blue == null ? 0 : blue.hashCode());
        result = prime * result + (green == null ? 0 : green.hashCode());
        result = prime * result + (name == null ? 0 : name.hashCode());
        result = prime * result + (red == null ? 0 : red.hashCode());
        result = prime * result + (type == null ? 0 : type.hashCode());
        result = prime * result + (white == null ? 0 : white.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Each point prints through TargetPoint.toString, so its details appear nested in the
        // output.
        return String.format(
                "ColorGamut [type=%s, name=%s, red=%s, green=%s, blue=%s, white=%s]", type, name,
                red, green, blue, white);
    }
}
