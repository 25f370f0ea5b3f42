package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.locale.MessageFormat;

/**
 * Gamma model tag values for Nanao monitor.
 */
public enum NanaoGammaModelTag {

    /**
     * This lets the user set a preferred gamma depending on the application. This is used for color, and makes use of a
     * theoretical gamma curve.
     */
    APPLICATION(5),

    /**
     * This is a CAD gamma ID. This can be changed at any time simply by inputting the S signal into the S1 or S2 port.
     * Changes to this mode automatically change the viewer and application modes as well.
     */
    CAD(14),

    /**
     * This is the gamma that is used for gamma calibration. This makes use of a tri-CC curve, with the white point of
     * approximately D93 and with no adjustment by user, and is used for measurement and diagnosis during periodic
     * calibration.
     */
    CALIBRATION(7),

    /**
     * Modeless gamma.
     */
    CALIBRATION1(11),
    /**
     * Modeless gamma.
     */
    CALIBRATION2(12),
    /**
     * Modeless gamma.
     */
    CALIBRATION3(13),
    /**
     * Modeless gamma.
     */
    CALIBRATION4(25),
    /**
     * Modeless gamma.
     */
    CALIBRATION5(26),

    /**
     * This refers to CIE data saved in the RadiForce GS560/RX540 main unit.
     */
    CIE(15),

    /**
     * This is the custom gamma for internal use.
     */
    CUSTOM(3),

    /**
     * This refers to the gamma data supporting data communication protocols to DICOM BL (Black&White). This is used for
     * black and white, and makes use of a G curve. RadiForce GS560/RX540 does not support this DICOM BL gamma number.
     */
    DICOM_BL(9),

    /**
     * This refers to the gamma data supporting data communication protocols to DICOM CL (Color). This is used for black
     * and white, and makes use of a tri-CC curve. RadiForce GS560/RX540 does not support this DICOM CL gamma number.
     */
    DICOM_CL(8),

    /**
     * Eizo special gamma emulation.
     */
    EMULATION(10),

    /**
     * This refers to FL data saved in the RadiForce GS560/RX540 main unit.
     */
    FL(16),

    /**
     * Hybrid gamma mode.
     */
    HYBRID(35),

    /**
     * For ALT monitor
     */
    ALT(37),

    /**
     * This refers to moving images. This is mainly used for color, and makes use of a tri-CC curve.
     */
    MOVIE(2),

    /**
     * This refers to general, unspecified images. This is used for color, and mainly makes use of a tri-CC curve.
     */
    PICTURE(1),

    /**
     * This refers to sRGB images, the same as sRGB, having a built-in white point (D6500) and gamma of approximately
     * 2.2. This makes use of a tri-CC curve.
     */
    SRGB(4),

    /**
     * This refers to text documents. This is used for black-and-white, and mainly makes use of a CC (black-white) curve.
     */
    TEXT(0),

    /**
     * This adjusts by visual observation the same as in photograph retouching, and makes use of a tri-CC curve. You will
     * be able to adjust both the white point (D55, D65, D75 selectable) and the gamma (adjustable from approximately 1.0
     * to 2.4). Changes to this mode automatically change the viewer mode as well.
     */
    VIEWER(6),

    /**
     * User 1 mode.
     */
    USER1(22),

    /**
     * User 2 mode.
     */
    USER2(23),

    /**
     * Paper mode.
     */
    PAPER(34);

    /**
     * Each constant has a distinct number, but the constants are not declared in numeric order and
     * the numbers have gaps. Neither ordinal() nor a numeric lookup can stand in for this field.
     */
    private long tagNumber;

    /**
     * Creates a new instance of the enumeration.
     * 
     * @param tagNumber
     *            tag number to set
     */
    NanaoGammaModelTag(final long tagNumber) {

        // Set only here and never changed.
        this.tagNumber = tagNumber;
    }

    /**
     * Returns the translated label string of the enum.
     * 
     * @return translated label string
     */
    public final String getLabel() {

        // The message key is built from the constant name, e.g. "gammaModelTag.DICOM_BL". Renaming
        // a constant changes its key.
        return MessageFormat.getMessage("gammaModelTag." + this.name());
    }

    /**
     * Returns the number for the tag.
     * 
     * @return number for the tag
     */
    public final long getTagNumber() {

        // The number passed to the constructor for this constant.
        return this.tagNumber;
    }

}
