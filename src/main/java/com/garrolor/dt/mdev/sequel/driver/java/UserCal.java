/*
 * Reads and selects the color-correction calibrations stored on an open calibrator, keeping the
 * chosen matrix in a CalDataBlock. The wrappers without the _M suffix fetch the block from
 * getAllocatedBlock() and pass it to their _M counterparts. sipGetAvailableCalibrations_M fills
 * each caller-supplied SequelCalibrationData in turn by calling
 * sipRetrieveCalibrationDataFromPod_M, which reads the nine-value matrix, date and description
 * straight from device EEPROM. sipSelectCalibration_M copies a matrix into gCalHeader.dMatrix and
 * records the choice in gWhichCalData, which sipReturnActiveCalibration reads back. Every
 * operation except sipReturnActiveCalibration first rejects a closed link and unsupported
 * calibrator types.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

import com.garrolor.dt.mdev.sequel.driver.api.SequelCalibrationID;

public class UserCal extends AbstractSequelDriverFunction {

    UserCal(SequelLMDriverJava driver) {
        super(driver);
    }


    /**
     * Each element's own getCalibrationID() decides which stored slot is read into that element.
     */
    Structs.ErrorCode sipGetAvailableCalibrations(SequelCalibrationData[] cda) {
        return sipGetAvailableCalibrations_M(getAllocatedBlock(), cda);
    }
    
    
    /**
     * Checks run in order: a closed link gives ERR_CALIBRATOR_NOT_OPEN, then an unlisted type or
     * an EEPROM version below 32 gives ERR_FUNCTION_NOT_AVAILABLE. An empty array returns SUCCESS
     * without touching the device.
     */
    Structs.ErrorCode sipGetAvailableCalibrations_M(CalDataBlock calData,
			SequelCalibrationData[] mdevCalibrationData){
		
		Structs.ErrorCode err;

		if (calData.gCalHeader.gCommStatus==Structs.CommStatus.statusCLOSED) {
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}
    
		// This list leaves out calCHROMA_2, calCHROMA_3 and calCHANNEL_1, which
		// sipSelectCalibration_M accepts.
		if ((calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_4) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_LCD) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calSIGMA_RGB) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calSIGMA_LCD) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_C) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_CL) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHANNEL_3) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_CRT) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD_CRT) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCIRRUS_LED)) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		if (calData.gEEPROM.eeEEPROMVersion <32) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		// Stops at the first failure, so earlier elements keep their freshly read data while later
		// ones are not touched.
		for (int i=0;i<mdevCalibrationData.length;i++) {
			if ((err=sipRetrieveCalibrationDataFromPod_M(calData, mdevCalibrationData[i].getCalibrationID(), mdevCalibrationData[i]))!=Structs.ErrorCode.SUCCESS) {
				return err;
			}
		}
    
		return Structs.ErrorCode.SUCCESS;
	}


    /**
     * Does no open or type check and only reports the value that sipSelectCalibration_M stores on
     * success.
     */
    SequelCalibrationID sipReturnActiveCalibration(){
    	return getAllocatedBlock().gCalHeader.gWhichCalData;
    }


    /**
     * Reads through getChrFuncs() from the device, not from the cached gEEPROM copy.
     * WHICHCAL_AMBIENT and any other unlisted ID return ERR_INVALID_PARAMETER before anything is
     * read. The target needs room for nine matrix values and five description chars.
     */
    Structs.ErrorCode sipRetrieveCalibrationDataFromPod_M(CalDataBlock calData, SequelCalibrationID whichcal, SequelCalibrationData mdevCalibrationData){
		Structs.EEPROMAddress ucEEMtx, ucEEDate, ucEEDesc;
		int i;
		byte[] uc = new byte[4];
		// Nine coefficients of four bytes each, 36 bytes in all.
		byte[] matrix = new byte[9*4];
		Structs.ErrorCode err;

		
		if (calData.gCalHeader.gCommStatus==Structs.CommStatus.statusCLOSED) {
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}
    
		if ((calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_4) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_LCD) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calSIGMA_RGB) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calSIGMA_LCD) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_C) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_CL) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHANNEL_3) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_CRT) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD_CRT) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCIRRUS_LED)) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		if (calData.gEEPROM.eeEEPROMVersion <32) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		switch(whichcal) {
			case WHICHCAL_CALIBRATION_2:
				ucEEMtx = Structs.EEPROMAddress.EE_MATRIX_2;
        		ucEEDate = Structs.EEPROMAddress.EE_MATRIX_2_DATE;
        		ucEEDesc = Structs.EEPROMAddress.EEL_MATRIX_2_DESCRIPTION;
	        break;
	        case WHICHCAL_CALIBRATION_1:
				ucEEMtx = Structs.EEPROMAddress.EE_MATRIX_1;
        		ucEEDate = Structs.EEPROMAddress.EE_MATRIX_1_DATE;
        		ucEEDesc = Structs.EEPROMAddress.EEL_MATRIX_1_DESCRIPTION;
	        break;
	        case WHICHCAL_CALIBRATION_3:
	        	ucEEMtx = Structs.EEPROMAddress.EEL_MATRIX_3;
        		ucEEDate = Structs.EEPROMAddress.EEL_MATRIX_3_CALDATE;
        		ucEEDesc = Structs.EEPROMAddress.EEL_MATRIX_3_DESCRIPTION;
	        break;
	        case WHICHCAL_CALIBRATION_4:
	        	ucEEMtx = Structs.EEPROMAddress.EEL_MATRIX_4;
        		ucEEDate = Structs.EEPROMAddress.EEL_MATRIX_4_CALDATE;
        		ucEEDesc = Structs.EEPROMAddress.EEL_MATRIX_4_DESCRIPTION;
	        break;
		    default:
		        return Structs.ErrorCode.ERR_INVALID_PARAMETER;
		}

		// Cleared before the reads, so a read failure leaves the record marked invalid even though
		// fields set earlier keep their new values.
		mdevCalibrationData.valid=false;

		if ((err=getChrFuncs().chromaReadEEPROMBytes(ucEEMtx, matrix, 9*4))!=Structs.ErrorCode.SUCCESS) {
			return err;
		}

		// Each 4-byte group is decoded most significant byte first, e.g. 3F 80 00 00 becomes 1.0f.
		for (i=0;i<9;i++) {
			System.arraycopy(matrix,i*4,uc,0,4);
			mdevCalibrationData.matrix[i]=Util.convertToFloat(uc);
		}

		// Reusing uc is fine here because all nine coefficients have already been converted.
		if ((err=getChrFuncs().chromaReadEEPROMBytes(ucEEDate, uc, 4))!=Structs.ErrorCode.SUCCESS) {
			return err;
		}
		// Decoded as an unsigned 32-bit value, so FF FF FF FF gives 4294967295, not -1.
		mdevCalibrationData.time_tCalDate=Util.convertToLong(uc);

		if ((err=getChrFuncs().chromaReadEEPROMBytes(ucEEDesc, uc, 4))!=Structs.ErrorCode.SUCCESS) {
			return err;
		}
		for (i=0;i<4;i++) {
			mdevCalibrationData.ucDescription[i]=(char)uc[i];
		}
		mdevCalibrationData.ucDescription[4]='\0';
		mdevCalibrationData.calibrationID = whichcal;

		// A NaN first coefficient marks an empty slot: the record stays invalid, yet SUCCESS is
		// still returned.
		if (!Double.isNaN(mdevCalibrationData.matrix[0])) {
			mdevCalibrationData.valid=true;
		}

		return Structs.ErrorCode.SUCCESS;
	}


    Structs.ErrorCode sipSelectCalibration(SequelCalibrationID whichCal){
    	return sipSelectCalibration_M(getAllocatedBlock(), whichCal);
    }
    
    
    /**
     * Copies from the cached gEEPROM matrices and the ambient matrix, not from the device. Any
     * failure returns before dMatrix or gWhichCalData change.
     */
    Structs.ErrorCode sipSelectCalibration_M(CalDataBlock calData, SequelCalibrationID whichCal){
		int i;

		if (calData.gCalHeader.gCommStatus==Structs.CommStatus.statusCLOSED) {
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}
    
		if ((calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_2) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_3) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_4) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_LCD) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calSIGMA_RGB) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calSIGMA_LCD) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_C) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_CL) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHANNEL_3) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHANNEL_1) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_CRT) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD_CRT) &&
			(calData.gCalHeader.gCalType!=Structs.CalibratorType.calCIRRUS_LED)) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		// Only the exact result ERR_FUNCTION_NOT_AVAILABLE rejects here. Any other error code from
		// sipSupportsFunction_M lets slots 3 and 4 through.
		if (((whichCal==SequelCalibrationID.WHICHCAL_CALIBRATION_3) || (whichCal==SequelCalibrationID.WHICHCAL_CALIBRATION_4)) &&
			((getSipCal().sipSupportsFunction_M(calData, Structs.DeviceFunctions.FUNCTION_EXTRA_CALIBRATIONS)==Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE))) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		if ((whichCal==SequelCalibrationID.WHICHCAL_AMBIENT) && (getSipCal().sipSupportsFunction_M(calData, Structs.DeviceFunctions.FUNCTION_AMBIENT)==Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE)) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}
    
		// EEPROM versions 3 and 6 are rejected; a second calibration date of -1
		// marks calibration data that was never initialized
		if ((calData.gEEPROM.eeEEPROMVersion==3) || (calData.gEEPROM.eeEEPROMVersion==6)) return Structs.ErrorCode.ERR_WRONG_CAL_VERSION;
		
		// This holds for every slot, including slot 1 and ambient. For example, EEPROM version 5
		// gives ERR_CAL_DATA_2_INVALID whatever whichCal is.
		if ((calData.gEEPROM.eeEEPROMVersion<7) || (calData.gEEPROM.eeCalDate2==-1L)) {
			return  Structs.ErrorCode.ERR_CAL_DATA_2_INVALID;
		}

		switch(whichCal) {
			case WHICHCAL_CALIBRATION_2:
				for (i=0; i<9; i++)
				calData.gCalHeader.dMatrix[i]=calData.gEEPROM.eeMatrix2[i];
			break;
			case WHICHCAL_CALIBRATION_1:
				for (i=0; i<9; i++)
				calData.gCalHeader.dMatrix[i]=calData.gEEPROM.eeMatrix[i];
			break;
			case WHICHCAL_CALIBRATION_3:
				// An empty slot 3 is refused without changing the active matrix.
				if (Double.isNaN(calData.gEEPROM.eeMatrix3[0])) {
					return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
				}
				for (i=0; i<9; i++)
				calData.gCalHeader.dMatrix[i]=calData.gEEPROM.eeMatrix3[i];
			break;
			case WHICHCAL_CALIBRATION_4:
				if (Double.isNaN(calData.gEEPROM.eeMatrix4[0])) {
					return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
				}
				for (i=0; i<9; i++)
				calData.gCalHeader.dMatrix[i]=calData.gEEPROM.eeMatrix4[i];
			break;
			case WHICHCAL_AMBIENT:
				for (i=0; i<9; i++)
				calData.gCalHeader.dMatrix[i]=calData.gCalHeader.dAmbientMatrix[i];
			break;
		    default:
		        return Structs.ErrorCode.ERR_INVALID_PARAMETER;
		}

		// Set only after the copy succeeds, so dMatrix and gWhichCalData always change together.
		calData.gCalHeader.gWhichCalData=whichCal;
    
		return Structs.ErrorCode.SUCCESS;
	}

}
