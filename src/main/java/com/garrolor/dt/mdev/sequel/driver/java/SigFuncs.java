/*
 * Sends single commands to Sigma-family calibrators through the driver's IO layer and reports the
 * outcome as an error code rather than an exception. Each sender first checks that the link is
 * open and the calibrator type is supported, then fills a small outbuf with a length byte at index
 * 0, a command code at index 1 and any payload after that. To tune to a monitor frequency,
 * sigmaSetPLLPeriodEx_M picks an N/R pair and writes the C, N and R registers in that order.
 * sigmaWaitForPLLToSettle_M polls the lock-detect reading and records its result and elapsed time
 * in calData.gCalHeader, which sigmaSetDarkCurrent_M relies on before it sends the dark currents.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

import com.garrolor.dt.commons.math.Word;

class SigFuncs extends AbstractSequelDriverFunction {
	
	/**
	 * The timeout is in seconds and is compared, scaled to milliseconds, with the elapsed
	 * System.currentTimeMillis time.
	 */
	static final int SIGMA_LD_TIMEOUT = 7;
	/**
	 * Lock-detect threshold, compared against the reading taken as unsigned (0 to 255).
	 */
	static final int SIGMA_LD_VALUE = 200;
	/**
	 * A lock counts only once the number of readings above SIGMA_LD_VALUE exceeds this value, so
	 * four readings are needed. They need not be consecutive, because the count is never reset.
	 */
	static final int SIGMA_LD_REPEAT = 3;

	SigFuncs(SequelLMDriverJava driver) {
		super(driver);
	}

	/**
	 * Reads one byte of extended EEPROM with a single round trip. The request sends four bytes:
	 * the length byte 3, then the command and the 16-bit address, high byte first. The byte is
	 * returned from inbuf[3]. The open check here uses getSipCal() instead of calData's comm
	 * status.
	 */
	Structs.ErrorCode sigmaReadExtendedEEPROMByte_M (CalDataBlock calData, Word address, byte[] data) {

		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		Structs.ErrorCode err = Structs.ErrorCode.SUCCESS;

		if (getSipCal().calibratorIsClosed()) {
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}
		
		if ((calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_4) && 
			(calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_RGB) && 
			(calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_LCD)) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}
		
		outbuf[0] = 3;
		outbuf[1] = Structs.Command.COMMAND_READ_EXTENDED_EEPROM_BYTE.getValue();
		outbuf[2] = address.getHighByte();
		outbuf[3] = address.getLowByte();
		inbuf[3] = 0;

		err = getSequelIO().ioSendGetData(0, outbuf, 4, inbuf, incount);
		if (err != Structs.ErrorCode.SUCCESS) {
			return err;
		}
		
		data[0] = inbuf[3];
		return err;
	}

	/**
	 * Reads through the block returned by getAllocatedBlock().
	 */
	Structs.ErrorCode sigmaReadExtendedEEPROMBytes(Structs.EEPROMAddress address, byte[] data, int count) {
		return (this.sigmaReadExtendedEEPROMBytes_M(getAllocatedBlock(), address, data, count));
	}

	/**
	 * Reads count bytes one round trip at a time, starting at address.getValue() and moving up by
	 * one each time. For example, if the value is 0x100 and count is 3, it reads 0x100, 0x101 and
	 * 0x102. data must hold at least count bytes. When count is zero or negative, it returns
	 * SUCCESS without reading anything.
	 */
	Structs.ErrorCode sigmaReadExtendedEEPROMBytes_M(CalDataBlock calData, Structs.EEPROMAddress address, byte[] data, int count) {

		byte[] inbuf = new byte[1];
		Structs.ErrorCode err = null;
		for (int i = 0; i < count; i++ ) {
			Word addr = new Word(Integer.valueOf(address.getValue() + i));
			err = sigmaReadExtendedEEPROMByte_M(calData, addr, inbuf);
			// This runs before the error check, so on a failure data[i] still gets whatever inbuf
			// held, and then the loop stops.
			data[i] = inbuf[0];
			if (err != Structs.ErrorCode.SUCCESS) {
				return err;
			}
		}
		return Structs.ErrorCode.SUCCESS;
	}

	Structs.ErrorCode sigmaSetDarkCurrent_M(CalDataBlock calData, long ulRedDark, long ulGreenDark, long ulBlueDark) {

		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		Structs.ErrorCode err;

		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED)
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		
		if ((calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_4) && 
			(calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_RGB) && 
			(calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_LCD)) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		// The dark currents are sent whatever this wait returns; its outcome is stored only in
		// gCalHeader.lLockDetect.
		sigmaWaitForPLLToSettle_M(calData);

		// Each of the three commands sends six bytes: the length byte 5, the command, and four
		// payload bytes starting at index 2. The sends stop at the first failure, so any colours
		// already sent stay set on the device.
		outbuf[0] = 5;
		outbuf[1] = Structs.Command.COMMAND_SET_RED_DARK_CURRENT.getValue();
		Util.fillByteArray(ulRedDark, outbuf, 2);
		if ( (err = getSequelIO().ioSendGetData(0, outbuf, 6, inbuf, incount)) != Structs.ErrorCode.SUCCESS ) {
			return err;
		}

		outbuf[0] = 5;
		outbuf[1] = Structs.Command.COMMAND_SET_GREEN_DARK_CURRENT.getValue();
		Util.fillByteArray(ulGreenDark, outbuf, 2);
		if ( (err = getSequelIO().ioSendGetData(0, outbuf, 6, inbuf, incount)) != Structs.ErrorCode.SUCCESS ) {
			return err;
		}

		outbuf[0] = 5;
		outbuf[1] = Structs.Command.COMMAND_SET_BLUE_DARK_CURRENT.getValue();
		Util.fillByteArray(ulBlueDark, outbuf, 2);
		if ( (err = getSequelIO().ioSendGetData(0, outbuf, 6, inbuf, incount)) != Structs.ErrorCode.SUCCESS ) {
			return err;
		}
		return Structs.ErrorCode.SUCCESS;
	}

	Structs.ErrorCode sigmaSetPLLPeriod_M(CalDataBlock calData, long ulPLLPeriod) {

		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		Structs.ErrorCode err = Structs.ErrorCode.SUCCESS;

		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED)
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		
		if (calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_4)
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;

		// This is the same five-byte-length framing used for the dark currents. It is accepted
		// only for calSIGMA_4.
		outbuf[0] = 5;
		outbuf[1] = Structs.Command.COMMAND_SET_PLL_PERIOD.getValue();
		Util.fillByteArray(ulPLLPeriod, outbuf, 2);
		if ( (err = getSequelIO().ioSendGetData(0, outbuf, 6, inbuf, incount)) != Structs.ErrorCode.SUCCESS ) {
			return err;
		}
		
		return Structs.ErrorCode.SUCCESS;
	}

	/**
	 * Each calibrator type has its own N search range and reference factor. The N_opt and R_opt
	 * defaults are used only if no candidate beats the starting error of 100.
	 */
	Structs.ErrorCode sigmaSetPLLPeriodEx_M(CalDataBlock calData, double dMonFreq) {
		
		Structs.ErrorCode err = Structs.ErrorCode.SUCCESS;

		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED)
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		
		int usNMin, usNMax;
		double dFactor;
		int N_opt, R_opt;
		if (calData.gCalHeader.gCalType == Structs.CalibratorType.calSIGMA_4) {
			usNMin = 475; usNMax = 525; dFactor = 1000000.0;
			N_opt = 521; R_opt = 80;
		}
		else if ((calData.gCalHeader.gCalType == Structs.CalibratorType.calSIGMA_RGB) || 
				 (calData.gCalHeader.gCalType == Structs.CalibratorType.calSIGMA_LCD)) {
			usNMin = 350; usNMax = 400; dFactor = 750000.0;
			N_opt = 376; R_opt = 77;
		}
		else {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}
		
		double dError = 100.0;
		double dFrameRate = dMonFreq;
		// Rates above 120 are halved, so 144 becomes 72, before the target is formed as frame rate
		// times 2560.
		if (dFrameRate > 120) {
			dFrameRate = dFrameRate / 2.0;
		}
		
		// search the N/R pair whose ratio comes closest to the desired frequency
		double dDesired = dFrameRate * 2560.0;
		// For each N, R is rounded from N*dDesired/dFactor, and the next value up, R+1, is tried
		// as well. The pair with the smallest relative error wins. For example, on RGB at 60 Hz
		// the target is 153600. With N=376, R is (int)(77.0048+0.5)=77, which gives 750000*77/376
		// ≈ 153590.4, an error of about 6.2e-5.
		for (int N = usNMin; N <= usNMax; N++) {
			int R = (int)(N * (dDesired / dFactor) + 0.5);
			double dTrue = (dFactor * R) / N;
			double dTestError = Math.abs(1.0 - (dDesired / dTrue));
			if (dTestError < dError) { dError = dTestError; N_opt = N; R_opt = R;}

			R = R + 1;
			dTrue = (dFactor * R) / N;
			dTestError = Math.abs(1.0 - (dDesired / dTrue));
			if (dTestError < dError) { dError = dTestError; N_opt = N; R_opt = R;}
		}
		
		// C is written before N and R, and the first failing write ends the sequence.
		if ( (err = sigmaSetPLLRegisterC_M(calData, (byte)0xF0)) != Structs.ErrorCode.SUCCESS ) {
			return err;
		}
		if ( (err = sigmaSetPLLRegisterN_M(calData, N_opt)) != Structs.ErrorCode.SUCCESS ) {
			return err;
		}
		if ( (err = sigmaSetPLLRegisterR_M(calData, R_opt)) != Structs.ErrorCode.SUCCESS ) {
			return err;
		}
		
		return err;
	}

	Structs.ErrorCode sigmaSetPLLRegisterC_M(CalDataBlock calData, byte ucReg_C) {

		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		Structs.ErrorCode err = Structs.ErrorCode.SUCCESS;

		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED)
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;

		if ((calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_RGB) && 
			(calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_LCD))
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;

		outbuf[0] = 2;
		outbuf[1] = Structs.Command.COMMAND_SET_PLL_REGISTER_C.getValue();
		outbuf[2] = ucReg_C;
		err = getSequelIO().ioSendGetData(0, outbuf, 3, inbuf, incount);

		return err;
	}

	Structs.ErrorCode sigmaSetPLLRegisterN_M(CalDataBlock calData, int usReg_N) {

		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		Structs.ErrorCode err = Structs.ErrorCode.SUCCESS;

		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED)
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;

		if ((calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_RGB) && 
			(calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_LCD))
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;

		// N values below 40 are rejected before anything is sent.
		if (usReg_N < 40)
			return Structs.ErrorCode.ERR_INVALID_PARAMETER;

		outbuf[0] = 3;
		outbuf[1] = Structs.Command.COMMAND_SET_PLL_REGISTER_N.getValue();
		// The send length of 4 covers the length byte, the command and two value bytes starting at
		// index 2.
		Util.fillByteArray(usReg_N, outbuf, 2, 2);
		err = getSequelIO().ioSendGetData(0, outbuf, 4, inbuf, incount);

		return err;
	}

	Structs.ErrorCode sigmaSetPLLRegisterR_M(CalDataBlock calData, int usReg_R) {

		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];
		Structs.ErrorCode err = Structs.ErrorCode.SUCCESS;

		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED)
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;

		if ((calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_RGB) && 
			(calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_LCD))
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;

		// R may be 1 or any value from 6 to 0x7FFE. Everything else is rejected.
		if ((usReg_R != 1 ) && ((usReg_R <= 5) || (usReg_R >= 0x7FFF)))
			return Structs.ErrorCode.ERR_INVALID_PARAMETER;

		outbuf[0] = 3;
		outbuf[1] = Structs.Command.COMMAND_SET_PLL_REGISTER_R.getValue();
		Util.fillByteArray(usReg_R, outbuf, 2, 2);
		err = getSequelIO().ioSendGetData(0, outbuf, 4, inbuf, incount);

		return err;
	}

	/**
	 * The result is discarded; callers read it from gCalHeader.lLockDetect instead.
	 */
	void sigmaWaitForPLLToSettle() {
		sigmaWaitForPLLToSettle_M(getAllocatedBlock());
	}

	Structs.ErrorCode sigmaWaitForPLLToSettle_M(CalDataBlock calData) {

		byte[] uctemp = new byte[1];
		// The header starts at FAILURE and is overwritten on every return path, so it always holds
		// this call's outcome.
		calData.gCalHeader.lLockDetect = Structs.ErrorCode.FAILURE;

		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED) {
			calData.gCalHeader.lLockDetect = Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		if ((calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_4) && 
			(calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_RGB) && 
			(calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_LCD)) {
			calData.gCalHeader.lLockDetect = Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}
		
		int sCnt = 0;
		calData.gCalHeader.tLDtime = 0;
		long tStart = System.currentTimeMillis();
		
		do {
			// sigmaReadLockDetect_M accepts only RGB and LCD. A calSIGMA_4 passes the type check
			// above but ends here on the first read with ERR_FUNCTION_NOT_AVAILABLE.
			if (sigmaReadLockDetect_M(calData, uctemp) != Structs.ErrorCode.SUCCESS) {
				calData.gCalHeader.lLockDetect = Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
				return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
			}
			if ((uctemp[0] & 0xFF) > SigFuncs.SIGMA_LD_VALUE) {
				sCnt++;
				if (sCnt > SigFuncs.SIGMA_LD_REPEAT) {
					calData.gCalHeader.lLockDetect = Structs.ErrorCode.SUCCESS;
					return Structs.ErrorCode.SUCCESS;
				}
			}

			// The timeout is in seconds. The loop always reads at least once before it checks
			// the elapsed time.
			long tCurrent = System.currentTimeMillis();
			long tElapsed = tCurrent - tStart;
			// The elapsed time is kept in the header so that callers can see how long the wait
			// took. The loop ends once this reaches 7000 ms (SIGMA_LD_TIMEOUT times 1000).
			calData.gCalHeader.tLDtime = tElapsed;
		} while (calData.gCalHeader.tLDtime < SigFuncs.SIGMA_LD_TIMEOUT * 1000L);

		calData.gCalHeader.lLockDetect = Structs.ErrorCode.WARNING_SIGMA_LOCK_DETECT_TIMEOUT;
		return Structs.ErrorCode.WARNING_SIGMA_LOCK_DETECT_TIMEOUT;
	}

	/**
	 * Sends the two-byte lock-detect command through the block-specific IO call. The reading is
	 * copied from inbuf[1] only on success, so on failure ucCount keeps its previous value.
	 */
	Structs.ErrorCode sigmaReadLockDetect_M(CalDataBlock calData, byte[] ucCount) {

		byte[] outbuf = new byte[6];
		byte[] inbuf = new byte[10];
		byte[] incount = new byte[1];

		Structs.ErrorCode err = Structs.ErrorCode.SUCCESS;
		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED)
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;

		if ((calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_RGB) && (calData.gCalHeader.gCalType != Structs.CalibratorType.calSIGMA_LCD)) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		outbuf[0] = 1;
		outbuf[1] = Structs.Command.COMMAND_READ_LOCK_DETECT.getValue();
		err = getSequelIO().ioSendGetData_M(calData, 0, outbuf, 2, inbuf, incount);
		if (err == Structs.ErrorCode.SUCCESS) {
			ucCount[0] = inbuf[1];
		}
		return err;
	}
	
}
