/*
 * Declares the common contract for monochrome and RGB color values: conversion to a java.awt.Color
 * at a chosen output depth, and a percental value. It also holds shared constants: black, white
 * and percentage grays built through the monochrome factories, and pure red, green and blue built
 * as RGB values.
 */
package com.garrolor.dt.commons.quality.data.color;

import java.awt.Color;

import javax.persistence.Transient;

public interface ColorValue {
    ColorValueMonochrome BLACK = ColorValueMonochrome.createFrom8Bit(0);
    ColorValueRGB BLUE = new ColorValueRGB(0, 0, 255);
    ColorValueRGB GREEN = new ColorValueRGB(0, 255, 0);
    /**
     * Each PCnn constant maps nn percent onto the 32-bit digital range and rounds, while BLACK and
     * WHITE scale the 8-bit levels 0 and 255 to that range.
     */
    ColorValueMonochrome PC05 = ColorValueMonochrome.createFromPercental(5);
    ColorValueMonochrome PC10 = ColorValueMonochrome.createFromPercental(10);
    ColorValueMonochrome PC20 = ColorValueMonochrome.createFromPercental(20);
    ColorValueMonochrome PC25 = ColorValueMonochrome.createFromPercental(25);
    ColorValueMonochrome PC30 = ColorValueMonochrome.createFromPercental(30);
    ColorValueMonochrome PC35 = ColorValueMonochrome.createFromPercental(35);
    ColorValueMonochrome PC40 = ColorValueMonochrome.createFromPercental(40);
    ColorValueMonochrome PC50 = ColorValueMonochrome.createFromPercental(50);
    ColorValueMonochrome PC55 = ColorValueMonochrome.createFromPercental(55);
    ColorValueMonochrome PC60 = ColorValueMonochrome.createFromPercental(60);
    ColorValueMonochrome PC70 = ColorValueMonochrome.createFromPercental(70);
    ColorValueMonochrome PC75 = ColorValueMonochrome.createFromPercental(75);
    ColorValueMonochrome PC80 = ColorValueMonochrome.createFromPercental(80);
    ColorValueMonochrome PC90 = ColorValueMonochrome.createFromPercental(90);
    ColorValueMonochrome PC95 = ColorValueMonochrome.createFromPercental(95);
    ColorValueRGB RED = new ColorValueRGB(255, 0, 0);
    ColorValueMonochrome WHITE = ColorValueMonochrome.createFrom8Bit(255);

    /**
     * The parameter is the ColorDepth from com.garrolor.dt.commons.color, not the enum of this
     * package; the full name keeps the two apart.
     */
    Color getColor(com.garrolor.dt.commons.color.ColorDepth outputDepth);

    /**
     * Transient keeps JPA from treating this getter as a mapped property; implementations derive
     * it from their stored value.
     */
    @Transient
    Double getPercentalValue();
}
