package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.quality.data.color.ColorCoordinates;

import java.util.HashMap;
import java.util.Map;

/**
 * helper class for color temperatures
 * 
 * 
 */
public final class NanaoChromaticityHelper {

    /**
     * colortemperatures 4000 - 15000 K
     * 
     */
    public enum NanaoColorTemperature {
        /**
         * regular CIE illuminant 
         */
        _10000(14, 10000),
        /**
         * regular CIE illuminant 
         */
        _10500(15, 10500),
        /**
         * regular CIE illuminant 
         */
        _11000(16, 11000),
        /**
         * regular CIE illuminant 
         */
        _11500(17, 11500),
        /**
         * regular CIE illuminant 
         */
        _12000(18, 12000),
        /**
         * regular CIE illuminant 
         */
        _12500(19, 12500),
        /**
         * regular CIE illuminant 
         */
        _13000(20, 13000),
        /**
         * regular CIE illuminant
         */
        _13500(21, 13500),
        /**
         * regular CIE illuminant 
         */
        _14000(22, 14000),
        /**
         * regular CIE illuminant 
         */
        _14500(23, 14500),
        /**
         * regular CIE illuminant 
         */
        _15000(24, 15000),
        /**
         * regular CIE illuminant 
         */
        _4000(1, 4000),
        /**
         * regular CIE illuminant 
         */
        _4500(2, 4500),
        /**
         * regular CIE illuminant 
         */
        _5000(3, 5000),
        /**
         * regular CIE illuminant 
         */
        _5500(4, 5500),
        /**
         * regular CIE illuminant 
         */
        _6000(5, 6000),
        /**
         * regular CIE illuminant 
         */
        _6500(6, 6500),
        /**
         * regular CIE illuminant 
         */
        _7000(7, 7000),
        /**
         * regular CIE illuminant 
         */
        _7500(8, 7500),
        /**
         * regular CIE illuminant 
         */
        _8000(9, 8000),
        /**
         * regular CIE illuminant 
         */
        _8500(10, 8500),
        /**
         * regular CIE illuminant 
         */
        _9000(11, 9000),
        /**
         * regular CIE illuminant 
         */
        _9300(12, 9300),
        /**
         * regular CIE illuminant 
         */
        _9500(13, 9500),
        /**
         * LUT is OFF
         */
        OFF(0, 0);

        private final int index;
        private final int kelvin;

        private NanaoColorTemperature(int index, int kelvin) {
            this.index = index;
            this.kelvin = kelvin;
        }

        /**
         * returns the correspondig NanaoColorTemperature for a given kelvin value
         * @param kelvin 
         * @return NanaoColorTemperature
         */
        public static NanaoColorTemperature findEnum(int kelvin) {
            // The linear search over values() also matches OFF for a kelvin of 0; the first
            // constant with an equal kelvin wins.
            for (NanaoColorTemperature color : NanaoColorTemperature.values()) {
                if (color.getKelvin() == kelvin) {
                    return color;
                }
            }
            // Only fails when assertions are enabled; otherwise an unknown kelvin returns null, so
            // callers must handle null.
            assert (false) : "enum for " + kelvin + "doesn't exist";
            return null;
        }

        /**
         * @return the index
         */
        public final int getIndex() {
            return index;
        }

        /**
         * @return the kelvin
         */
        public int getKelvin() {
            return kelvin;
        }
    }

    private static NanaoChromaticityHelper helper;

    /**
     * uses the internal Map
     */
    private Map<NanaoColorTemperature, ColorCoordinates> colorMap;

    private NanaoChromaticityHelper() {

    }

    /**
     * @return instance of NanaoChromaticityHelper
     */
    public static NanaoChromaticityHelper getInstance() {
        // The instance is created on the first call and reused afterwards, so its color map is
        // computed only once.
        if (helper == null) {
            helper = new NanaoChromaticityHelper();
        }
        return helper;
    }

    /**
     * searches for the nearest NanaoColorTemperature in the internal map
     * @param coordinate 
     * @return NanaoColorTemperature
     */
    public NanaoColorTemperature findNearestColorTemperature(ColorCoordinates coordinate) {
        // Kept only if no entry gives a finite distance, for example when the coordinate itself
        // has NaN values.
        NanaoColorTemperature bestColorTemperature = NanaoColorTemperature._9300;
        double bestDelta = Double.MAX_VALUE;
        double delta = 0;
        for (Map.Entry<NanaoColorTemperature, ColorCoordinates> entry : getColorMap().entrySet()) {
            // Manhattan distance in xy, not Euclidean. OFF has kelvin 0, so its coordinates are
            // NaN; NaN compares false and OFF is never chosen. On a tie, whichever entry the
            // HashMap yields first is kept.
            delta = Math.abs(entry.getValue().getX() - coordinate.getX()) + Math.abs(entry.getValue().getY() - coordinate.getY());
            if (delta < bestDelta) {
                bestDelta = delta;
                bestColorTemperature = entry.getKey();
            }
        }
        return bestColorTemperature;
    }

    public ColorCoordinates getColorCoordinate(NanaoColorTemperature color) {
        // Only null can fail this check, because the map holds every constant. Without assertions,
        // null just gets null back.
        assert (getColorMap().containsKey(color)) : "color " + color + " is not valid";

        return getColorMap().get(color);
    }

    /*
     * Daylight KELVIN --> x(T) =(-4,6070 * 10^9/T^3) + (2,9678 * 10^6/T^2) + (0,09911 * 10^3/T) + 0,244063
     * 
     * y(T) = -3,000x(T)^2 + 2,870x(T) - 0,275 for T between 4000 and 7000K for T between 7000 and 25000K:
     * 
     * KELVIN --> x(T) = (-2,0064 * 10^9/T^3) + (1,9018 * 10^6/T^2) + (0,24748 * 10^3/T) + 0,23704
     * 
     * y(T) = -3,000x(T)^2 + 2,870x(T) - 0,275
     */
    private ColorCoordinates calculateCoordinates(NanaoColorTemperature color) {
        double x, y;
        // Exactly 7000 K already uses the second polynomial. Example for 6500 K: x ≈ -0.016773 +
        // 0.070244 + 0.015248 + 0.244063 ≈ 0.3128.
        if (color.getKelvin() < 7000) {
            x = (-4.6070 * Math.pow(10, 9) / Math.pow(color.getKelvin(), 3)) + (2.9678 * Math.pow(10, 6) / Math.pow(color.getKelvin(), 2))
                    + (0.09911 * Math.pow(10, 3) / color.getKelvin()) + 0.244063;
        } else {
            x = (-2.0064 * Math.pow(10, 9) / Math.pow(color.getKelvin(), 3)) + (1.9018 * Math.pow(10, 6) / Math.pow(color.getKelvin(), 2))
                    + (0.24748 * Math.pow(10, 3) / color.getKelvin()) + 0.23704;
        }
        // Both ranges share the same quadratic. For x ≈ 0.3128 this gives y ≈ -0.2935 + 0.8977 -
        // 0.275 ≈ 0.3292.
        y = (-3.0000 * Math.pow(x, 2)) + (2.870 * x) - 0.275;
        return new ColorCoordinates(x, y);
    }

    private Map<NanaoColorTemperature, ColorCoordinates> getColorMap() {
        if (colorMap == null) {
            // Built on first use with one entry per constant, including OFF with its NaN
            // coordinates.
            colorMap = new HashMap<NanaoColorTemperature, ColorCoordinates>(24);
            for (NanaoColorTemperature colorTemperature : NanaoColorTemperature.values()) {
                colorMap.put(colorTemperature, calculateCoordinates(colorTemperature));
            }
        }
        return colorMap;
    }
}
