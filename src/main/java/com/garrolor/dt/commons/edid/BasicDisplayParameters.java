package com.garrolor.dt.commons.edid;

import com.garrolor.dt.commons.math.BigDecimal;

import java.util.ArrayList;
import java.util.List;

/**
 * This class stores basic display parameters which can be read from and written to an EDID.
 *
 */
public class BasicDisplayParameters extends AbstractEDIDComponent {

    /**
     * Creates a new object for the basic display parameters. It yet stores the parent EDIData.
     *
     * @param edidData the parent EDIData to which the parameters belong  to.
     */
    public BasicDisplayParameters(final EDIData edidData) {
        super(edidData);
    }

    /**
     * Gets the Display Transfer Characteristics of an EDID as a gamma value (stored byte / 100 + 1).
     *
     * @return a {@code float} which contains the Display Transfer Characteristics in term of the Gamma
     * value.
     */
    public final float getDisplayTransferCharacteristics() {

        // The stored byte is unsigned 0–255, hence the mask. Gamma is byte / 100 + 1, so a stored
        // 120 gives 1.20 + 1 = 2.20 and a stored 0 gives 1.00.
        double valueTemp =
                ((getEdid().getRawData())[EDIDItem.DISPLAY_TRANSFER_CHARACTERISTICS.getPosition()] & 0xFF) / 100.0;

        BigDecimal result = new BigDecimal(valueTemp + "");
        result = result.add(new BigDecimal("1"));
        return result.floatValue();
    }

    /**
     * Gets the Display Transfer Characteristics of an EDID as a String array.
     *
     * @return a {@code String} array which contains the Display Transfer Characteristics in term of the Gamma
     * value.
     */
    public final String[] getDisplayTransferCharacteristicsStringLines() {

        // The array always has exactly one element: the float formatted by string concatenation,
        // for example "2.2".
        return new String[]{getDisplayTransferCharacteristics() + ""};
    }

    /**
     * Gets the Display Type of the first byte of the feature support part of an EDID.
     *
     * @return an {@code int} which contains the value of the Display Type which defines the the color/grayscale
     *         capabilities of the display.
     */
    public final int getDisplayType() {
        // Display type lives at indices 3 and 4 of the feature-support bit array. The four
        // combinations map to 1–4 in the same order setDisplayType writes them.
        short[] transformBit =
                this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItem.FEATURE_SUPPORT.getPosition()]);
        if (transformBit[3] == 0 && transformBit[4] == 0) {
            return 1;
        } else if (transformBit[3] == 0 && transformBit[4] == 1) {
            return 2;
        } else if (transformBit[3] == 1 && transformBit[4] == 0) {
            return 3;
        } else if (transformBit[3] == 1 && transformBit[4] == 1) {
            return 4;
        }
        // Reached only if getBitvalues yields something other than 0 or 1 at index 3 or 4.
        return 0; // If nothing matches, the answer is 0.
    }

    /**
     * Gets the DPMS values of the first byte of the feature support part of an EDID. It returns an {@code boolean}
     * Array which contains the possible Values <br/>
     * <b>1.</b> <i>StandBy</i><br/>
     * <b>2.</b> <i>Suspend</i><br/>
     * <b>3.</b> <i>Active-Off</i><br/>
     *
     * @return an {@code boolean} Array which contains the possible Values
     */
    public final boolean[] getDPMS() {
        // Indices 0, 1 and 2 map to StandBy, Suspend and Active-Off. The raw byte is read again on
        // every call, so later writes are always reflected.
        short[] transformBit =
                this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItem.FEATURE_SUPPORT.getPosition()]);
        boolean[] returnArray = new boolean[3];
        for (int i = 0; i < returnArray.length; i++) {
            if (transformBit[i] == 1) {
                returnArray[i] = true;
            }
        }
        return returnArray;
    }

    /**
     * Gets all Data Feature Support values of an EDID in a {@code String}.
     *
     * @return a {@code String} which contains all Data Feature Support values
     */
    public final String getFeatureSupport() {
        String features = "";
        features += "\n\tDPMS capabilities: \n";
        if (getDPMS()[0]) {
            features += "\tStandBy\n";
        }
        if (getDPMS()[1]) {
            features += "\tSuspend\n";
        }
        if (getDPMS()[2]) {
            features += "\tActive-Off\n";
        }

        // noFound becomes true once any DPMS flag is set, so "none" is appended only when all
        // three flags are false.
        boolean noFound = false;
        for (boolean b : getDPMS()) {
            if (b) {
                noFound = true;
            }
        }
        if (!noFound) {
            features += "\tnone\n";
        }

        // Type 0 appends nothing. The type text has a trailing space and no newline, and it ends
        // the string.
        switch (getDisplayType()) {
            case 1:
                features += ("\tMonochrome/GrayScale Display ");
                break;
            case 2:
                features += ("\tRGB Color Display ");
                break;
            case 3:
                features += ("\tnon-RGB multicolor Display ");
                break;
            case 4:
                features += ("\tDisplay Colortype undefined  ");
                break;
            default:
                break;
        }
        return features;
    }

    /**
     * Gets all Data Feature Support values in a String array.
     *
     * @return a {@code String} array which contains all Data Feature Support values
     */
    public final String[] getFeatureSupportStringLines() {
        // Same content and order as getFeatureSupport, one entry per element, without tabs or
        // newlines.
        List<String> features = new ArrayList<>();
        features.add("DPMS capabilities:");
        if (getDPMS()[0]) {
            features.add("StandBy");
        }
        if (getDPMS()[1]) {
            features.add("Suspend");
        }
        if (getDPMS()[2]) {
            features.add("Active-Off");
        }

        boolean noFound = false;
        for (boolean b : getDPMS()) {
            if (b) {
                noFound = true;
            }
        }
        if (!noFound) {
            features.add("none");
        }

        switch (getDisplayType()) {
            case 1:
                features.add("Monochrome/GrayScale Display");
                break;
            case 2:
                features.add("RGB Color Display");
                break;
            case 3:
                features.add("non-RGB multicolor Display");
                break;
            case 4:
                features.add("Display Colortype undefined");
                break;
            default:
                break;
        }

        return features.toArray(new String[features.size()]);
    }

    /**
     * Gets the Input Voltage Level of an EDID as an {@code int} value.
     *
     * @return an {@code int} which contains the Input Voltage Level
     */
    public final int getInputVoltageLVL() {
        // Reads the first byte of the basic display parameters group. isDigital, isDFP1Compatible,
        // getSyncs and their setters read the same byte.
        short[] transformBit =
                this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItemGroup.BASIC_DISPLAY_PARAMETERS
                        .getPosition()]);
        // Indices 1 and 2 encode the level only for analog input. For digital input 0 is returned
        // whatever those bits hold.
        if (!this.isDigital()) {
            if (transformBit[1] == 0 && transformBit[2] == 0) {
                return 1;
            } else if (transformBit[1] == 0 && transformBit[2] == 1) {
                return 2;
            } else if (transformBit[1] == 1 && transformBit[2] == 0) {
                return 3;
            } else if (transformBit[1] == 1 && transformBit[2] == 1) {
                return 4;
            } else {
                // Reached only if getBitvalues yields something other than 0 or 1 at index 1 or 2.
                return 0;
            }
        }
        return 0; // If it's a digital EDID, the Input Voltage Level is always 0.
    }

    /**
     * Gets the value of the maximal horizontal size of the display.
     *
     * @return an {@code int} value which holds information of the maximal horizontal size of the display.
     */
    public final int getMaxSizeHorizontal() {
        // The mask keeps stored values 128–255 from coming back negative.
        return (this.getEdid().getRawData()[EDIDItem.MAX_HORIZONTAL_SIZE.getPosition()] & 0xFF);
    }

    /**
     * Gets the value of the maximal horizontal size of the display.
     *
     * @return a {@code String} array which holds the maximal horizontal size of the display.
     */
    public final String[] getMaxSizeHorizontalStringLines() {

        // Always a one-element array, like the other StringLines getters for single values.
        return new String[]{getMaxSizeHorizontal() + ""};
    }

    /**
     * Gets the value of the maximal vertical size of the display.
     *
     * @return an {@code int} value which holds information of the maximal vertical size of the display.
     */
    public final int getMaxSizeVertical() {
        return (this.getEdid().getRawData()[EDIDItem.MAX_VERTICAL_SIZE.getPosition()] & 0xFF);
    }

    /**
     * Gets the value of the maximal vertical size of the display.
     *
     * @return a {@code String} array which holds the maximal vertical size of the display.
     */
    public final String[] getMaxSizeVerticalStringLines() {
        return new String[]{getMaxSizeVertical() + ""};
    }

    /**
     * Gets the Sync information of the EDID Data. An array of {@code boolean} values contains the information of the
     * following syncs: <br/>
     * <b>1.</b> <i>blank-to-black-setup</i><br/>
     * <b>2.</b> <i>separate-syncs</i><br/>
     * <b>3.</b> <i>composite-sync</i><br/>
     * <b>4.</b> <i>sync-on-green</i><br/>
     * <b>5.</b> <i>serration-vsync</i><br/>
     *
     * @return an {@code boolean} Array which contains the Data of the syncs
     */
    public final boolean[] getSyncs() {
        short[] transformBit =
                this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItemGroup.BASIC_DISPLAY_PARAMETERS
                        .getPosition()]);
        // All five entries stay false for digital input, whatever indices 3–7 hold. On digital
        // input index 7 is the DFP 1.x flag, not serration-vsync.
        boolean[] returnVal = new boolean[5];
        if (!this.isDigital()) {
            if (transformBit[3] == 1) {
                returnVal[0] = true;
            }
            if (transformBit[4] == 1) {
                returnVal[1] = true;
            }
            if (transformBit[5] == 1) {
                returnVal[2] = true;
            }
            if (transformBit[6] == 1) {
                returnVal[3] = true;
            }
            if (transformBit[7] == 1) {
                returnVal[4] = true;
            }
        }
        return returnVal;
    }

    /**
     * Gives a whole output as a {@code String} for the VideoInputDefinition.<br/>
     * It calls the methods : <br/>
     * In the Digital Case:<br/>
     * <ul>
     * <li><i>isDFP1Compatible</i></li>
     * </ul>
     * In the Analog Case:<br/>
     * <ul>
     * <li><i>getSyncs</i></li>
     * <li><i>getInputVoltageLVL</i></li>
     * </ul>
     *
     * @return the Video Input Definition as a {@code String}
     */
    public final String getVideoInputDefinition() {
        String videoInputDef = "";
        if (!this.isDigital()) {
            videoInputDef += "Analog Display Input \n";
            videoInputDef += "\tSync: \n";
            if (getSyncs()[0]) {
                videoInputDef += "\tblank-to-black-setup\n";
            }
            if (getSyncs()[1]) {
                videoInputDef += "\tseparate-syncs\n";
            }
            if (getSyncs()[2]) {
                videoInputDef += "\tcomposite-sync\n";
            }
            if (getSyncs()[3]) {
                videoInputDef += "\tsync-on-green\n";
            }
            if (getSyncs()[4]) {
                videoInputDef += "\tserration-vsync\n";
            }
            // Same reversed-looking flag as in getFeatureSupport: true means at least one sync is
            // set.
            boolean noFound = false;
            for (boolean b : getSyncs()) {
                if (b) {
                    noFound = true;
                }
            }
            if (!noFound) {
                videoInputDef += "\tnone\n";
            }
            // Levels 1–4 map to the four voltage pairs in this order. Level 0 appends nothing.
            switch (getInputVoltageLVL()) {
                case 1:
                    videoInputDef += ("\tInput Voltage Level: 0.700 | 0.300 V");
                    break;
                case 2:
                    videoInputDef += ("\tInput Voltage Level: 0.714 | 0.286 V");
                    break;
                case 3:
                    videoInputDef += ("\tInput Voltage Level: 1.000 | 0.400 V");
                    break;
                case 4:
                    videoInputDef += ("\tInput Voltage Level: 0.700 | 0.000 V");
                    break;
                default:
                    break;
            }
        } else {
            videoInputDef += "Digital Display Input \n";
            if (this.isDFP1Compatible()) {
                videoInputDef += "\tDFP 1.x compatible";
            } else {
                videoInputDef += "\tNOT DFP 1.x compatible";
            }
        }
        return videoInputDef;
    }

    /**
     * Gives a whole output as a {@code String} array for the VideoInputDefinition.<br/>
     * It calls the methods : <br/>
     * In the Digital Case:<br/>
     * <ul>
     * <li><i>isDFP1Compatible</i></li>
     * </ul>
     * In the Analog Case:<br/>
     * <ul>
     * <li><i>getSyncs</i></li>
     * <li><i>getInputVoltageLVL</i></li>
     * </ul>
     *
     * @return the Video Input Definition as a {@code String} array
     */
    public final String[] getVideoInputDefinitionStringLines() {
        List<String> videoInputDef = new ArrayList<>();
        if (!this.isDigital()) {
            videoInputDef.add("Analog Display Input");
            videoInputDef.add("Sync:");
            if (getSyncs()[0]) {
                videoInputDef.add("blank-to-black-setup");
            }
            if (getSyncs()[1]) {
                videoInputDef.add("separate-syncs");
            }
            if (getSyncs()[2]) {
                videoInputDef.add("composite-sync");
            }
            if (getSyncs()[3]) {
                videoInputDef.add("sync-on-green");
            }
            if (getSyncs()[4]) {
                videoInputDef.add("serration-vsync");
            }
            // True once any sync flag is set. "none" is added only when all five are false.
            boolean noFound = false;
            for (boolean b : getSyncs()) {
                if (b) {
                    noFound = true;
                }
            }
            if (!noFound) {
                videoInputDef.add("none");
            }
            switch (getInputVoltageLVL()) {
                case 1:
                    videoInputDef.add("Input Voltage Level: 0.700 | 0.300 V");
                    break;
                case 2:
                    videoInputDef.add("Input Voltage Level: 0.714 | 0.286 V");
                    break;
                case 3:
                    videoInputDef.add("Input Voltage Level: 1.000 | 0.400 V");
                    break;
                case 4:
                    videoInputDef.add("Input Voltage Level: 0.700 | 0.000 V");
                    break;
                default:
                    break;
            }
        } else {
            videoInputDef.add("Digital Display Input ");
            if (this.isDFP1Compatible()) {
                videoInputDef.add("DFP 1.x compatible");
            } else {
                videoInputDef.add("NOT DFP 1.x compatible");
            }
        }
        return videoInputDef.toArray(new String[videoInputDef.size()]);
    }

    /**
     * Gets the DFP 1.x compatibility of an EDID, which is bit 7 of the video input definition byte. It checks
     * whether the EDID is digital with the isDigital method and after this it reads whether it's DFP1 Compatible.<br/>
     * It calls the method:<br/>
     * <ul>
     * <li><i>isDigital</i></li>
     * </ul>
     *
     * @return true when the EDID is digital and the DFP bit is 1, else false
     */
    public final boolean isDFP1Compatible() {
        // Index 7 means DFP 1.x only on digital input. On analog input the same bit is
        // serration-vsync, hence the isDigital check.
        short[] transformBit =
                this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItemGroup.BASIC_DISPLAY_PARAMETERS
                        .getPosition()]);
        if (isDigital() && transformBit[7] == 1) {
            return true;
        }
        // The default is EDID not DFP1.x compatible
        return false;
    }

    /**
     * Gets the Digital Flag of an EDID, which is bit 0 of the video input definition byte.<br/>
     *
     * @return <b>false</b> when the Digital Flag is zero, else <b>true</b>.
     */
    public final boolean isDigital() {
        short[] transformBit =
                this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItemGroup.BASIC_DISPLAY_PARAMETERS
                        .getPosition()]);
        // Index 0 is the digital flag. Every getter and setter for this byte branches on it, so it
        // decides how indices 1–7 are interpreted.
        if (transformBit[0] == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prints the max. size vertical and horizontal and the display transfer characteristics as a {@code String}
     * value.<br/>
     * It calls the methods:<br/>
     * <ul>
     * <li><i>getMaxSizeHorizontal</i></li>
     * <li><i>getMaxSizeVertical</i></li>
     * <li><i>getDisplayTransferCharacteristics</i></li>
     * </ul>
     *
     * @return a {@code String} with the values of the maximal horizontal and vertical size and the gamma value.
     */
    public final String printSizes() {
        String string = "";
        string += ("Max. Image Size: [mm]    hor.: " + this.getMaxSizeHorizontal() + "   vert.: "
                + this.getMaxSizeVertical() + "\n");
        string += ("Gamma:  " + this.getDisplayTransferCharacteristics() + "\n");
        return string;
    }

    /**
     * Sets the DFP 1.x compatibility of an EDID, which is bit 7 of the video input definition byte. It checks first,
     * if the EDID is a digital one and after that it sets the DFP 1.x compatibility according to the given
     * <i>value</i>.<br/>
     * It calls the method:<br/>
     * <ul>
     * <li><i>isDigital</i></li>
     * </ul>
     *
     * @param value value to set the DFP1 compatibility
     */
    public final void setDFP1Compatible(final boolean value) {
        // Nothing is written for analog input, so the call is silently ignored there. When
        // building a digital EDID, call setDigital(true) first.
        short[] transformBit =
                this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItemGroup.BASIC_DISPLAY_PARAMETERS
                        .getPosition()]);
        if (this.isDigital()) { // Only valid when the EDID is digital!
            if (value) {
                transformBit[7] = 1;
            } else {
                transformBit[7] = 0;
            }
            // Only index 7 was changed. All other bits of the byte are written back as they were
            // read.
            this.getEdid().setRawDataByIndex(EDIDItemGroup.BASIC_DISPLAY_PARAMETERS.getPosition(),
                    this.getEdid().getByteValue(transformBit));
        }
    }

    /**
     * Sets the Digital Flag of an EDID (bit 0 of the video input definition byte) according to the given
     * <i>value</i> and writes the byte back.
     *
     * @param value value to set the Digital Flag
     */
    public final void setDigital(final boolean value) {
        short[] transformBit =
                this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItemGroup.BASIC_DISPLAY_PARAMETERS
                        .getPosition()]);
        // Only index 0 changes. Sync, voltage and DFP bits keep their old values and are read
        // under the new mode until setSyncs, setInputVoltageLevel or setDFP1Compatible rewrite
        // them.
        if (value) {
            transformBit[0] = 1;
        } else {
            transformBit[0] = 0;
        }
        getEdid().setRawDataByIndex(EDIDItemGroup.BASIC_DISPLAY_PARAMETERS.getPosition(),
                this.getEdid().getByteValue(transformBit));
    }

    /**
     * Sets the Display Transfer Characteristics of an EDID. It sets a gamma value. Only Values between 1.00 and 3.54
     * are allowed. In every other case the method throws a {@code WrongInputException}.
     *
     * @param value a float value between 1.00 and 3.54.
     * @throws WrongInputException when the <i>value</i> is smaller than 1 or bigger than 3.54
     */
    public final void setDisplayTransferCharacteristics(final float value) throws WrongInputException {
        // Written as a negated range test, so NaN is rejected as well. The bounds map to stored
        // bytes 0 (for 1.00) and 254 (for 3.54).
        if (!(value >= 1 && value <= 3.54)) {
            throw new WrongInputException(
                    "Display transfer characteristics value must be " + "between 1.00 and 3.54.");
        }

        // Example: 2.2f becomes "2.2", then (2.2 − 1) × 100 = 120 is stored. For 3.54 the stored
        // 254 is read back through the getter's 0xFF mask as 3.54.
        BigDecimal result = new BigDecimal(value + "");
        result = result.subtract(Integer.valueOf(1));
        result = result.multiply(Integer.valueOf(100));
        this.getEdid().setRawDataByIndex(EDIDItem.DISPLAY_TRANSFER_CHARACTERISTICS.getPosition(),
                result.byteValue());

    }

    /**
     * Sets the Display Type of the first byte of the feature support part of an EDID. It sets a display type
     * according to the given <i>value</i>. Only Values 1, 2, 3 or 4 are allowed. In every other case the method
     * throws a {@code WrongInputException}.
     *
     * @param value value of the display type either 1, 2, 3 or 4
     * @throws WrongInputException when <i>value</i> is unequal to 1, 2, 3 or 4
     */
    public final void setDisplayType(final int value) throws WrongInputException {
        short[] transformBit =
                this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItem.FEATURE_SUPPORT.getPosition()]);
        // Uses the same bit pattern that getDisplayType reads. The exception is thrown before any
        // write, so an invalid value leaves the byte unchanged.
        switch (value) {
            case 1:
                transformBit[3] = 0;
                transformBit[4] = 0;
                break;
            case 2:
                transformBit[3] = 0;
                transformBit[4] = 1;
                break;
            case 3:
                transformBit[3] = 1;
                transformBit[4] = 0;
                break;
            case 4:
                transformBit[3] = 1;
                transformBit[4] = 1;
                break;
            default:
                throw new WrongInputException("Display type must be 1, 2, 3 or 4!");
        }
        this.getEdid().setRawDataByIndex(EDIDItem.FEATURE_SUPPORT.getPosition(),
                this.getEdid().getByteValue(transformBit));
    }

    /**
     * Sets the DPMS values of the first byte of the feature support part of an EDID.
     * @param value a {@code boolean} array which contains the following information: <br/>
     *              <b>1.</b> <i>StandBy</i><br/>
     *              <b>2.</b> <i>Suspend</i><br/>
     *              <b>3.</b> <i>Active-Off</i><br/>
     *              The array needs to have the length of a <b>3</b>
     *
     * @throws WrongInputException if the length of the array is bigger or smaller as 3
     */
    public final void setDPMS(final boolean[] value) throws WrongInputException {
        // A null array throws NullPointerException here, not WrongInputException. Only indices 0–2
        // are modified, so the display-type bits at 3 and 4 are written back unchanged.
        if (value.length == 3) {
            short[] transformBit =
                    this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItem.FEATURE_SUPPORT.getPosition()]);
            if (value[0]) {
                transformBit[0] = 1;
            } else {
                transformBit[0] = 0;
            }
            if (value[1]) {
                transformBit[1] = 1;
            } else {
                transformBit[1] = 0;
            }
            if (value[2]) {
                transformBit[2] = 1;
            } else {
                transformBit[2] = 0;
            }
            this.getEdid().setRawDataByIndex(EDIDItem.FEATURE_SUPPORT.getPosition(),
                    this.getEdid().getByteValue(transformBit));
        } else {
            throw new WrongInputException("Length of dpms boolean array must be 3.");
        }
    }

    /**
     * Sets the Input Voltage Level of an EDID. The method throws a {@code WrongInputException} for an analog EDID
     * in these cases:<br/>
     * <ul>
     * <li>when the given <i>value</i> is <b>smaller than 1</b></li>
     * <li>when the given <i>value</i> is <b>bigger than 4</b></li>
     * </ul>
     * In case of a digital EDID, the method only sets the voltage level bits to <b>0</b>, because a digital EDID
     * doesn't have an input voltage level.
     *
     * @param value voltage level either 1, 2, 3 or 4
     * @throws WrongInputException if the value is less than 1 or bigger than 4
     */
    public final void setInputVoltageLevel(final int value) throws WrongInputException {
        short[] transformBit =
                this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItemGroup.BASIC_DISPLAY_PARAMETERS
                        .getPosition()]);
        // For analog input an invalid level throws before the write. For digital input any value
        // is accepted and indices 1 and 2 are cleared, which matches getInputVoltageLVL returning
        // 0.
        if (!this.isDigital()) {

            switch (value) {
                case 1:
                    transformBit[1] = 0;
                    transformBit[2] = 0;
                    break;
                case 2:
                    transformBit[1] = 0;
                    transformBit[2] = 1;
                    break;
                case 3:
                    transformBit[1] = 1;
                    transformBit[2] = 0;
                    break;
                case 4:
                    transformBit[1] = 1;
                    transformBit[2] = 1;
                    break;
                default:
                    throw new WrongInputException("Input voltage level must be 1, 2, 3 or 4.");
            }
        } else {
            transformBit[1] = 0;
            transformBit[2] = 0;
        }
        this.getEdid().setRawDataByIndex(EDIDItemGroup.BASIC_DISPLAY_PARAMETERS.getPosition(),
                this.getEdid().getByteValue(transformBit));
    }

    /**
     * Sets the maximal horizontal size of the display.
     *
     * @param value an {@code int} value which holds information of the maximal horizontal size of the display, as an
     *              byte (0-255)cm
     * @throws WrongInputException if the given <i>value</i> is bigger than 255 or smaller than 0.
     */
    public final void setMaxSizeHorizontal(final int value) throws WrongInputException {
        // The range check keeps the (byte) cast reversible: 200 is stored as -56, and
        // getMaxSizeHorizontal masks it back to 200.
        if (value < 0 || value > 255) {
            throw new WrongInputException("Maximal horizontal size must be between 0 and 255 cm.");
        }
        this.getEdid().setRawDataByIndex(EDIDItem.MAX_HORIZONTAL_SIZE.getPosition(), (byte) value);
    }

    /**
     * Sets the maximal vertical size of the display.
     *
     * @param value an {@code int} value which holds information of the maximal vertical size of the display
     * @throws WrongInputException if the given <i>value</i> is bigger than 255 or smaller than 0.
     */
    public final void setMaxSizeVertical(final int value) throws WrongInputException {
        // Same range as the horizontal size. Values 128–255 are stored negative and read back
        // unsigned by getMaxSizeVertical.
        if (value < 0 || value > 255) {
            throw new WrongInputException("Maximal vertical size must be between 0 and 255 cm.");
        }
        this.getEdid().setRawDataByIndex(EDIDItem.MAX_VERTICAL_SIZE.getPosition(), (byte) value);
    }

    /**
     * Sets the Sync information of the EDID Data. An array of {@code boolean} values contains the information of the
     * following syncs: <br/>
     * <b>1.</b> <i>blank-to-black-setup</i><br/>
     * <b>2.</b> <i>separate-syncs</i><br/>
     * <b>3.</b> <i>composite-sync</i><br/>
     * <b>4.</b> <i>sync-on-green</i><br/>
     * <b>5.</b> <i>serration-vsync</i><br/>
     *
     * @param value syncs stored in a {@code boolean} array
     * @throws WrongInputException if the given array doesn't have the length <b>5</b>
     */
    public final void setSyncs(final boolean[] value) throws WrongInputException {
        // The length is checked for digital input too, even though the contents are then ignored.
        // A null array throws NullPointerException.
        if (value.length == 5) {
            short[] transformBit =
                    this.getEdid().getBitvalues(this.getEdid().getRawData()[EDIDItemGroup.BASIC_DISPLAY_PARAMETERS
                            .getPosition()]);
            if (!this.isDigital()) {
                if (value[0]) {
                    transformBit[3] = 1;
                } else {
                    transformBit[3] = 0;
                }
                if (value[1]) {
                    transformBit[4] = 1;
                } else {
                    transformBit[4] = 0;
                }
                if (value[2]) {
                    transformBit[5] = 1;
                } else {
                    transformBit[5] = 0;
                }
                if (value[3]) {
                    transformBit[6] = 1;
                } else {
                    transformBit[6] = 0;
                }
                if (value[4]) {
                    transformBit[7] = 1;
                } else {
                    transformBit[7] = 0;
                }
            } else {
                // Index 7 is left unchanged because on digital input it holds the DFP 1.x flag.
                // value[4] therefore has no effect here.
                transformBit[3] = 0;
                transformBit[4] = 0;
                transformBit[5] = 0;
                transformBit[6] = 0;
            }
            this.getEdid().setRawDataByIndex(EDIDItemGroup.BASIC_DISPLAY_PARAMETERS.getPosition(),
                    this.getEdid().getByteValue(transformBit));
        } else {
            throw new WrongInputException("Length of the syncs boolean array must be " + "5.");
        }
    }

    /**
     * Gets all the Data of the Class <b>BasicDisplayParameters</b> in a {@code String}. It lists every EDID item of
     * the basic display parameters group with its value.
     *
     * @return a {@code String} with all Data of the Class
     */
    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // Output follows the item order of the BASIC_DISPLAY_PARAMETERS group. Formatting each
        // value is left to getStringFromEDIDItem.
        for (EDIDItem i : EDIDItemGroup.BASIC_DISPLAY_PARAMETERS.getEdidItems()) {
            stringBuilder.append(i.toString()).append(": ")
                    .append(this.getEdid().getStringFromEDIDItem(i)).append("\n");
        }
        return stringBuilder.toString();
    }
}
