package com.garrolor.dt.mdev.sequel.driver.java;

/**
 * Gamma calibrator detection, opening and PS2 EEPROM parsing. Every step stops at the first
 * non-SUCCESS code and returns it unchanged.
 */
class GammaFuncs extends AbstractSequelDriverFunction {

    GammaFuncs(SequelLMDriverJava driver) {
        super(driver);
    }

    /*******************************************************
     FUNCTION:	gammaDetermineCalibratorType_M

     RETURN:		ErrorCode

     NOTE:		This function decides what type of Gamma calibrator is connected.

     ********************************************************
     */
    Structs.ErrorCode gammaDetermineCalibratorType_M(
            CalDataBlock calData, StringBuffer szVerString) {

        byte ucbyte[] = new byte[1];
        byte eebytesave[] = new byte[1];
        Structs.ErrorCode err;

        // An empty version string means the device gave no reply, so it is rejected before any
        // parsing.
        if (szVerString.length() == 0) {
            return Structs.ErrorCode.ERR_NO_COMM;
        }

        // Catch a locked gamma calibrator and report it as a Gamma Plus.
        if (szVerString.toString().equals("LOCK")) {
            // A locked device is recorded as a Gamma Plus. gammaOpenDevice_M treats
            // ERR_LOCKED_CALIBRATOR as the cue to unlock and detect again.
            calData.gCalHeader.gCalType = Structs.CalibratorType.calGAMMA_PLUS;
            return Structs.ErrorCode.ERR_LOCKED_CALIBRATOR;
        }
        String strTmp = szVerString.toString();

        // Dots are removed before parsing, so "1.05" becomes 105 and compares against
        // GAMMA_VER_1_END as a plain integer.
        int tmpnum = Integer.parseInt(strTmp.replaceAll("\\.", "").trim());
        calData.gCalHeader.sGammaVersion = tmpnum;

        // Versions above GAMMA_VER_1_END get ERR_UNKNOWN_CALIBRATOR before any EEPROM write takes
        // place.
        if (calData.gCalHeader.sGammaVersion <= Structs.CalibratorVersion.GAMMA_VER_1_END.getValue()) {

            // For Gamma Calibrators, do a little test to see which of the two
            // flavors of Gamma it is. It will have a protected EEPROM space.
            // If no error, then read position zero, save the byte.
            if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, Structs.EEPROMAddress.EE_SERIAL_NUMBER, eebytesave, 1)) != Structs.ErrorCode.SUCCESS) {
                return err;
            }
            // Write a test pattern and read it back
            if ((err = getChrFuncs().chromaWriteEEPROMByte_M(calData, Structs.EEPROMAddress.EE_SERIAL_NUMBER, (byte) 0xA5)) != Structs.ErrorCode.SUCCESS) {
                return err;
            }
            if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, Structs.EEPROMAddress.EE_SERIAL_NUMBER, ucbyte, 1)) != Structs.ErrorCode.SUCCESS) {
                return err;
            }

            // The mask is needed because Java bytes are signed: 0xA5 reads back as -91 and would
            // never equal 0xA5 unmasked.
            if ((ucbyte[0] & 0x0ff) == 0xA5) {
                // Need to put back the byte from EEPROM position 0
                if ((err = getChrFuncs().chromaWriteEEPROMByte_M(calData, Structs.EEPROMAddress.EE_SERIAL_NUMBER, eebytesave[0])) != Structs.ErrorCode.SUCCESS) {
                    return err;
                }
                // Ok, now read the pod id to tell the Plus variants apart
                if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, Structs.EEPROMAddress.EE_POD_ID, ucbyte, 1)) != Structs.ErrorCode.SUCCESS) {
                    return err;
                }
                // check for a Fresnel calibrator
                if ((ucbyte[0] & 0x0ff) == 'F') {
                    calData.gCalHeader.gCalType = Structs.CalibratorType.calGAMMA_PLUS_FRESNEL;
                }
                // check for a PS2 Plus calibrator
                else if ((ucbyte[0] & 0x0ff) == 'D') {
                    calData.gCalHeader.gCalType = Structs.CalibratorType.calGAMMA_PLUS_PS2;
                }
                // check for ordinary Plus calibrator
                else
                    calData.gCalHeader.gCalType = Structs.CalibratorType.calGAMMA_PLUS;
            } else                // No EEPROM_SPACE_PROTECTED
                calData.gCalHeader.gCalType = Structs.CalibratorType.calGAMMA;
        } else {
            // Unknown calibrator type
            return Structs.ErrorCode.ERR_UNKNOWN_CALIBRATOR;
        }

        // Plus and Fresnel are parsed by siParseChromaEEPROM_M, PS2 by gammaParsePS2EEPROM_M, and
        // a plain Gamma parses no EEPROM here.
        if ((calData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_PLUS) || (calData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_PLUS_FRESNEL))
        {
            if ((err = getChrFuncs().siParseChromaEEPROM_M(calData)) != Structs.ErrorCode.SUCCESS) {
                return err;
            }
        } else if (calData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_PLUS_PS2) {
            if ((err = gammaParsePS2EEPROM_M(calData)) != Structs.ErrorCode.SUCCESS) {
                return err;
            }
        }

        return Structs.ErrorCode.SUCCESS;

    } // end gammaDetermineCalibratorType


    /*******************************************************
     FUNCTION:	gammaOpenDevice

     RETURN:		ErrorCode

     NOTE:		This function opens the communication port for Gamma.
     It also has special considerations for a locked Gamma calibrator.

     ********************************************************
     */
    Structs.ErrorCode gammaOpenDevice_M(CalDataBlock calData, StringBuffer szVerString, byte[] ucOption) {

        Structs.ErrorCode err;
        // The port is marked open before the first query to the device.
        calData.gCalHeader.gCommStatus = Structs.CommStatus.statusOPEN;
        calData.gCalHeader.bEnableTimeoutWarning = false;

        // Get the Calibrator version string
        if ((err = getChrFuncs().chromaGetVersionString_M(calData, szVerString)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }

        // Check the EEPROM for protection byte to see which Gamma it is,
        // also checks for Fresnel, PS2 or Plus calibrators
        err = gammaDetermineCalibratorType_M(calData, szVerString);

        // if locked, then an unlocking string must be provided
        if (err == Structs.ErrorCode.ERR_LOCKED_CALIBRATOR) {
            // Without an unlock option the device stays locked and the caller gets
            // ERR_LOCKED_CALIBRATOR.
            if (ucOption == null) {
                return Structs.ErrorCode.ERR_LOCKED_CALIBRATOR;
            } else {
                // Unlock the calibrator
                if ((err = getChrFuncs().chromaUnlockCalibrator_M(calData, ucOption)) != Structs.ErrorCode.SUCCESS) {
                    return err;
                }
                // Get the Calibrator version string one more time
                if ((err = getChrFuncs().chromaGetVersionString_M(calData, szVerString)) != Structs.ErrorCode.SUCCESS) {
                    return err;
                }
                if ((err = gammaDetermineCalibratorType_M(calData, szVerString)) != Structs.ErrorCode.SUCCESS) {
                    return err;
                }
            }
        } else if (err != Structs.ErrorCode.SUCCESS) {
            return err;
        }

        return Structs.ErrorCode.SUCCESS;
    }    // end gammaOpenDevice_M


    /******************************************************
     FUNCTION: gammaParsePS2EEPROM_M

     DESCRIPTION: Retrieves data from EEPROM and stuffs it into the
     EEPROM structure in RAM

     NOTE:  If errors occur, the EEPROM structure in RAM keeps
     the data read so far.
     ******************************************************
     */
    Structs.ErrorCode gammaParsePS2EEPROM_M(CalDataBlock calData) {
        // One shared 4-byte buffer is used; the 2-byte and 1-byte reads fill only its first bytes.
        byte uc[] = new byte[4];
        Structs.EEPROMAddress eeaddress;
        Structs.ErrorCode err;

        // Read SERIAL_NUMBER
        eeaddress = Structs.EEPROMAddress.EEPS2_SERIAL_NUMBER;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }

        eeaddress = Structs.EEPROMAddress.EEPS2_SERIAL_NUMBER;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeSerialNumber = Util.convertToLong(uc);

        // Read ACTIVE HIGH_RANGE_CAL_FACTORS
        eeaddress = Structs.EEPROMAddress.EEPS2_ACTIVE_HIGH_RANGE_CAL_FACTOR;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        // Active factors go to eeMatrix and factory factors to eeMatrix2, using the same
        // MatrixOffset indices.
        calData.gEEPROM.eeMatrix[Structs.MatrixOffset.MATOFF_HIGH_CAL_FACTOR.getValue()] = Util.convertToFloat(uc);

        // Read ACTIVE MID_RANGE_CAL_FACTORS
        eeaddress = Structs.EEPROMAddress.EEPS2_ACTIVE_MID_RANGE_CAL_FACTOR;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeMatrix[Structs.MatrixOffset.MATOFF_MID_CAL_FACTOR.getValue()] = Util.convertToFloat(uc);

        // Read ACTIVE lOW_RANGE_CAL_FACTORS
        eeaddress = Structs.EEPROMAddress.EEPS2_ACTIVE_LOW_RANGE_CAL_FACTOR;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeMatrix[Structs.MatrixOffset.MATOFF_LOW_CAL_FACTOR.getValue()] = Util.convertToFloat(uc);

        // Read FACTORY HIGH_RANGE_CAL_FACTORS
        eeaddress = Structs.EEPROMAddress.EEPS2_FACTORY_HIGH_RANGE_CAL_FACTOR;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeMatrix2[Structs.MatrixOffset.MATOFF_HIGH_CAL_FACTOR.getValue()] = Util.convertToFloat(uc);

        // Read FACTORY MID_RANGE_CAL_FACTORS
        eeaddress = Structs.EEPROMAddress.EEPS2_FACTORY_MID_RANGE_CAL_FACTOR;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeMatrix2[Structs.MatrixOffset.MATOFF_MID_CAL_FACTOR.getValue()] = Util.convertToFloat(uc);

        // Read FACTORY lOW_RANGE_CAL_FACTORS
        eeaddress = Structs.EEPROMAddress.EEPS2_FACTORY_LOW_RANGE_CAL_FACTOR;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeMatrix2[Structs.MatrixOffset.MATOFF_LOW_CAL_FACTOR.getValue()] = Util.convertToFloat(uc);

        // Read CAL_MONITOR_DATA
        eeaddress = Structs.EEPROMAddress.EEPS2_ACTIVE_CAL_INT_TIME_2;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 2)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeCalMonFreq = Util.convertToWord(uc).getValue();

        // Read ACTIVE_CAL_DATE
        eeaddress = Structs.EEPROMAddress.EEPS2_ACTIVE_CAL_DATE;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeCalDate = Util.convertToLong(uc);

        // Read FACTORY_CAL_DATE
        eeaddress = Structs.EEPROMAddress.EEPS2_FACTORY_CAL_DATE;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeCalDate2 = Util.convertToLong(uc);

        // Read dark current data
        eeaddress = Structs.EEPROMAddress.EEPS2_DARK_CURRENT_DATA_RED;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeDarkCurrent[Structs.Channel.DARK_CURRENT_RED.getValue()] = Util.convertToFloat(uc);

        eeaddress = Structs.EEPROMAddress.EEPS2_DARK_CURRENT_DATA_GREEN;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeDarkCurrent[Structs.Channel.DARK_CURRENT_GREEN.getValue()] = Util.convertToFloat(uc);

        eeaddress = Structs.EEPROMAddress.EEPS2_DARK_CURRENT_DATA_BLUE;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 4)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeDarkCurrent[Structs.Channel.DARK_CURRENT_BLUE.getValue()] = Util.convertToFloat(uc);

        // Identify the Pod type

        eeaddress = Structs.EEPROMAddress.EEPS2_POD_ID;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 1)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        // The pod id byte is stored raw, so values at or above 0x80 are negative.
        calData.gEEPROM.eePodID = uc[0];

        // Read EEPROM VERSION number
        eeaddress = Structs.EEPROMAddress.EEPS2_EEPROM_VERSION;
        if ((err = getChrFuncs().chromaReadEEPROMBytes_M(calData, eeaddress, uc, 2)) != Structs.ErrorCode.SUCCESS) {
            return err;
        }
        calData.gEEPROM.eeEEPROMVersion = Util.convertToWord(uc).getValue();

        return Structs.ErrorCode.SUCCESS;
    }    // end gammaParsePS2EEPROM_M

}
