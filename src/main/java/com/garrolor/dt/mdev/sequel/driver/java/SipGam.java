/*
 * Measures luminance and dark current on single-channel and Gamma Plus calibrators, and opens a
 * serial gamma device. Each measuring method checks the comm status and calibrator type in the
 * shared CalDataBlock header, then resets its measurement data through the chroma functions. It
 * then reads raw counts or edge periods into header arrays at the LUM index. The dark-current
 * methods store their result in the header, in the EEPROM mirror and in device EEPROM. The
 * luminance measure subtracts the header dark current, so it depends on a dark current having been
 * set first.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

import com.garrolor.dt.mdev.sequel.driver.api.SequelCalibrationID;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.Channel;

class SipGam extends AbstractSequelDriverFunction {

	SipGam(SequelLMDriverJava parent) {
		super(parent);
	}

	/**
	 * Returns the luminance through dLum[0], which needs at least one element; sColorCal indexes
	 * the lum factor arrays. The measure type picks one of three paths, and any other type returns
	 * ERR_FUNCTION_NOT_AVAILABLE.
	 */
	Structs.ErrorCode sipChannel1Measure_M(CalDataBlock calData,
			Structs.LuminanceUnit units, Structs.MeasureType meastype,
			int sColorCal, double[] dLum) {
		Structs.ErrorCode err = Structs.ErrorCode.SUCCESS;
		boolean bReMeas = false;
		// Single-element out buffer, reused by every chroma measuring call in this method.
		long[] lBuf = new long[1];

		// test to make sure it's open
		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED) {
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		// only available on a Channel 1 calibrator
		if (calData.gCalHeader.gCalType != Structs.CalibratorType.calCHANNEL_1) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		// set it up
		getChrFuncs().chromaResetCalHeaderMeasData_M(calData);

		// do the CRT measure here
		if (meastype == Structs.MeasureType.MEASTYPE_CRT_FIXED) {
			getChrFuncs().chromaMeasureRedChannelW_M(calData,
					Structs.SyncType.SYNC_NONE, lBuf);
			long ultemp = lBuf[0]; // unused
			// Of the two channel reads, only the green count is kept as the LUM raw value.
			getChrFuncs().chromaMeasureGreenChannel_M(calData, lBuf);
			calData.gCalHeader.ulRawData[Channel.LUM.getValue()] = lBuf[0];

			// Turns the count into a rate by dividing by ulCurrentIntTime times 1e-6; for example
			// 5000 counts with an integration time of 100000 gives 5000 / 0.1 = 50000.
			calData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] = calData.gCalHeader.ulRawData[Channel.LUM
					.getValue()]
					* (1.0 / (0.000001 * calData.gCalHeader.ulCurrentIntTime));
			calData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] -= calData.gCalHeader.dDarkCurrent[Channel.LUM
					.getValue()];
			// Any rate under 1.0, including a negative one after dark subtraction, is floored to
			// 0.0001.
			if (calData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] < 1.0) {
				calData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] = 0.0001;
			}

		} else if (meastype == Structs.MeasureType.MEASTYPE_CRT_AUTODARK) {
			getChrFuncs().chromaMeasureRedChannelW_M(calData,
					Structs.SyncType.SYNC_NONE, lBuf);
			long ultemp = lBuf[0];
			getChrFuncs().chromaMeasureGreenChannel_M(calData, lBuf);
			calData.gCalHeader.ulRawData[Channel.LUM.getValue()] = lBuf[0];

			// check if it is very dark and redo as edge

			if (calData.gCalHeader.ulRawData[Channel.LUM.getValue()] <= (long) ((double) calData.gCalHeader.usPeriods * 0.75)) {
				calData.gCalHeader.usEdgeNumCounts[Channel.LUM.getValue()] = 1;
				err = getChrFuncs().chromaMeasureGreenPeriodW_M(calData, lBuf,
						calData.gCalHeader.usEdgeNumCounts[Channel.LUM
								.getValue()]);
				if (err != Structs.ErrorCode.SUCCESS) {
					return err;
				}
				calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()] = lBuf[0];
				// Here the unhalved edge value is compared with dLCDPeriodTarget. The edge count
				// is round(target / raw): a target of 1000 and a raw value of 300 give 3.83,
				// truncated to 3. Results above 2000 or at 0 or below become 2000, and a result of
				// 1 skips the re-measure.
				if (calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()] < calData.gCalHeader.dLCDPeriodTarget) {
					ultemp = (long) ((calData.gCalHeader.dLCDPeriodTarget / calData.gCalHeader.ulEdgeRawData[Channel.LUM
							.getValue()]) + 0.5);
					if (ultemp > 2000) {
						ultemp = 2000;
					}
					if (ultemp <= 0) {
						ultemp = 2000;
					}
					if (ultemp != 1) {
						calData.gCalHeader.usEdgeNumCounts[Channel.LUM
								.getValue()] = (int) ultemp;
						// re-measure it
						bReMeas = true;
					}
				}
				// Re-measures over the enlarged edge count, so ulEdgeRawData covers several edges.
				if (bReMeas) {
					err = getChrFuncs().chromaMeasureGreenPeriodW_M(calData,
							lBuf,
							calData.gCalHeader.usEdgeNumCounts[Channel.LUM
									.getValue()]);
					if (err != Structs.ErrorCode.SUCCESS) {
						return err;
					}
					calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()] = lBuf[0];
				}

				// Rate is the reciprocal of the per-edge half period times dMeasResolution; with
				// raw 600, 3 edges and resolution 0.001 it is 1 / (100 * 0.001) = 10. Dark current
				// is then subtracted and the result floored at 0.0001.
				calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] = 1.0
						/ (((double) calData.gCalHeader.ulEdgeRawData[Channel.LUM
								.getValue()] / 2.0 / (double) calData.gCalHeader.usEdgeNumCounts[Channel.LUM
								.getValue()]) * calData.gCalHeader.dMeasResolution);
				calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] -= calData.gCalHeader.dDarkCurrent[Channel.LUM
						.getValue()];
				if (calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] < 0.0001) {
					calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] = 0.0001;
				}
				// The edge result replaces dRGBscaled, so the factor step below treats both paths
				// alike.
				calData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] = calData.gCalHeader.dEdgeRGBscaled[Channel.LUM
						.getValue()];
			} else {
				// A bright reading is scaled by integration time only; this branch neither
				// subtracts dark current nor floors the value.
				calData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] = calData.gCalHeader.ulRawData[Channel.LUM
						.getValue()]
						* (1.0 / (0.000001 * calData.gCalHeader.ulCurrentIntTime));

			}
		} else if (meastype == Structs.MeasureType.MEASTYPE_LCD_SIM
				|| meastype == Structs.MeasureType.MEASTYPE_LCD_SEQ) {
			// do the edge measure here
			calData.gCalHeader.usEdgeNumCounts[Channel.LUM.getValue()] = 1;
			// The LCD types always use edge timing, starting from a single edge.
			err = getChrFuncs().chromaMeasureGreenPeriodW_M(calData, lBuf,
					calData.gCalHeader.usEdgeNumCounts[Channel.LUM.getValue()]);
			if (err != Structs.ErrorCode.SUCCESS) {
				return err;
			}
			calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()] = lBuf[0];
			// Unlike the CRT dark path, the raw value is halved before the comparison; raw 400
			// gives 200, and a target of 1000 then gives round(5.0) = 5 edges.
			if ((double) calData.gCalHeader.ulEdgeRawData[Channel.LUM
					.getValue()] / 2.0 < calData.gCalHeader.dLCDPeriodTarget) {
				long ultemp = (long) ((calData.gCalHeader.dLCDPeriodTarget / ((double) calData.gCalHeader.ulEdgeRawData[Channel.LUM
						.getValue()] / 2.0)) + 0.5);
				if (ultemp > 2000) {
					ultemp = 2000;
				}
				if (ultemp <= 0) {
					ultemp = 2000;
				}
				if (ultemp != 1) {
					calData.gCalHeader.usEdgeNumCounts[Channel.LUM.getValue()] = (int) ultemp;
					// re-measure it
					bReMeas = true;
				}
			}
			if (bReMeas) {
				err = getChrFuncs().chromaMeasureGreenPeriodW_M(calData, lBuf,
						calData.gCalHeader.usEdgeNumCounts[Channel.LUM
								.getValue()]);
				if (err != Structs.ErrorCode.SUCCESS) {
					return err;
				}
				calData.gCalHeader.ulEdgeRawData[Channel.LUM.getValue()] = lBuf[0];
			}

			calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] = 1.0
					/ (((double) calData.gCalHeader.ulEdgeRawData[Channel.LUM
							.getValue()] / 2.0 / (double) calData.gCalHeader.usEdgeNumCounts[Channel.LUM
							.getValue()]) * calData.gCalHeader.dMeasResolution);
			calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] -= calData.gCalHeader.dDarkCurrent[Channel.LUM
					.getValue()];
			if (calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] < 0.0001) {
				calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] = 0.0001;
			}
			calData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] = calData.gCalHeader.dEdgeRGBscaled[Channel.LUM
					.getValue()];
		} else {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		// Calibration 2 applies the CRT luminance factor, and every other calibration applies the
		// LCD factor.
		if (calData.gCalHeader.gWhichCalData == SequelCalibrationID.WHICHCAL_CALIBRATION_2) {
			dLum[0] = calData.gCalHeader.dRGBscaled[Channel.LUM.getValue()]
					* calData.gCalHeader.dCRT_RGBLumFactor[sColorCal];
		} else {
			dLum[0] = calData.gCalHeader.dRGBscaled[Channel.LUM.getValue()]
					* calData.gCalHeader.dLCD_RGBLumFactor[sColorCal];
		}

		// convert to cd/m2
		if (units == Structs.LuminanceUnit.CANDELAS) {
			// Any other unit leaves the value in the scale set by the lum factor.
			dLum[0] *= 3.425014379251237;
		}

		return Structs.ErrorCode.SUCCESS;
	}

	/**
	 * Takes one single-edge measurement, with no re-measure, averaging or dark subtraction, and
	 * stores its rate as the dark current.
	 */
	Structs.ErrorCode sipChannel1SetDarkCurrent_M(CalDataBlock calData) {
		long[] inBuf = new long[1];

		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED) {
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		if (calData.gCalHeader.gCalType != Structs.CalibratorType.calCHANNEL_1) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		Structs.ErrorCode err;
		// set it up
		getChrFuncs().chromaResetCalHeaderMeasData_M(calData);
		calData.gCalHeader.usEdgeNumCounts[Channel.LUM.getValue()] = 1;
		err = getChrFuncs()
				.chromaMeasureGreenPeriodW_M(calData, inBuf,
						calData.gCalHeader.usEdgeNumCounts[Channel.LUM
								.getValue()]);
		if (err != Structs.ErrorCode.SUCCESS) {
			return err;
		}
		calData.gCalHeader.ulEdgeRawData[Channel.LUM
				.getValue()] = inBuf[0];
		calData.gCalHeader.dEdgeRGBscaled[Channel.LUM
				.getValue()] = 1.0
				/ (((double) calData.gCalHeader.ulEdgeRawData[Channel.LUM
						.getValue()] / 2.0 / (double) calData.gCalHeader.usEdgeNumCounts[Channel.LUM
						.getValue()]) * calData.gCalHeader.dMeasResolution);
		calData.gCalHeader.dRGBscaled[Channel.LUM
				.getValue()] = calData.gCalHeader.dEdgeRGBscaled[Channel.LUM
				.getValue()];

		float fDark;
		// Narrowed to float because the EEPROM mirror and the four-byte device write hold single
		// precision.
		fDark = (float) calData.gCalHeader.dEdgeRGBscaled[Channel.LUM
				.getValue()];
		calData.gEEPROM.eeDarkCurrent[Channel.DARK_CURRENT_LUM.getValue()] = fDark;
		byte[] outBuf = new byte[4];
		// Packs the float into the four bytes written to EEPROM.
		Util.fillByteArray(
				calData.gEEPROM.eeDarkCurrent[Channel.DARK_CURRENT_LUM
						.getValue()], outBuf);
		// write the dark current
		getChrFuncs().chromaWriteEEPROMBytes_M(calData,
				Structs.EEPROMAddress.EE_DARK_CURRENT_RED, outBuf, 4);
		// The header copy keeps the double value, so it can differ slightly from the float stored
		// in EEPROM.
		calData.gCalHeader.dDarkCurrent[Channel.DARK_CURRENT_LUM.getValue()] = calData.gCalHeader.dEdgeRGBscaled[Channel.LUM
				.getValue()];

		return Structs.ErrorCode.SUCCESS;
	}

	/**
	 * Opens the device using the driver's allocated block as the calibration data.
	 */
	Structs.ErrorCode sipOpenSerialGamma(StringBuffer szVersion, byte[] option) {
		return sipOpenSerialGamma_M(getAllocatedBlock(), szVersion, option);
	}

	Structs.ErrorCode sipOpenSerialGamma_M(CalDataBlock calData,
			StringBuffer szVersion, byte[] option) {
		Structs.ErrorCode err;

		// test if it's open already
		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusOPEN) {
			return Structs.ErrorCode.ERR_CALIBRATOR_ALREADY_OPEN;
		}

		err = getGammaFuncs().gammaOpenDevice_M(calData, szVersion, option);

		// A failed open or initialize closes IO before returning the error, so a failure leaves
		// the comm channel closed.
		if (err != Structs.ErrorCode.SUCCESS) {
			getSequelIO().ioClose();
			return err;
		}

		// now initialize the device
		err = getChrFuncs().chromaInitialize_M(calData);
		if (err != Structs.ErrorCode.SUCCESS) {
			getSequelIO().ioClose();
			return err;
		}

		return Structs.ErrorCode.SUCCESS;

	}

	/**
	 * Delegates to the edge-based method.
	 */
	Structs.ErrorCode sipSetGammaPlusDarkCurrent_M(CalDataBlock calData) {
		return sipSetGammaPlusDarkCurrentEdge_M(calData);
	}

	/**
	 * Averages sNumDarkMeasToAvg edge-luminance readings and stores the mean as the dark current.
	 * A failing reading returns at once, before anything is stored. If the count is 0 the loop
	 * does not run and the mean is 0.0 / 0 = NaN.
	 */
	Structs.ErrorCode sipSetGammaPlusDarkCurrentEdge_M(CalDataBlock calData) {
		Structs.ErrorCode err;
		double dEdgeDataSum;

		// test to make sure it's open
		if (calData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED) {
			return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		// Limited to the three Gamma Plus variants and the Channel 1 calibrator.
		if (calData.gCalHeader.gCalType != Structs.CalibratorType.calGAMMA_PLUS
				&& calData.gCalHeader.gCalType != Structs.CalibratorType.calGAMMA_PLUS_FRESNEL
				&& calData.gCalHeader.gCalType != Structs.CalibratorType.calGAMMA_PLUS_PS2
				&& calData.gCalHeader.gCalType != Structs.CalibratorType.calCHANNEL_1) {
			return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		// set it up
		getChrFuncs().chromaResetCalHeaderMeasData_M(calData);

		// now do the edge measure loop
		dEdgeDataSum = 0.0;
		for (int i = 0; i < calData.gCalHeader.sNumDarkMeasToAvg; i++) {
			double[] inBuf = new double[1];
			err = getChrFuncs().chromaMeasureLCDLumEdge_M(calData, inBuf);
			if (err != Structs.ErrorCode.SUCCESS) {
				return err;
			}
			// Each sample goes into dEdgeRGBscaled before it is summed; the average overwrites it
			// after the loop.
			calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] = inBuf[0];
			dEdgeDataSum += calData.gCalHeader.dEdgeRGBscaled[Channel.LUM
					.getValue()];
		}

		// For example, samples 0.2, 0.3 and 0.4 with a count of 3 give a mean of 0.3.
		dEdgeDataSum = dEdgeDataSum / (double) calData.gCalHeader.sNumDarkMeasToAvg;

		calData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] = dEdgeDataSum;

		// we need to write a eeprom version of this

		float fDark;
		fDark = (float) dEdgeDataSum;
		calData.gEEPROM.eeDarkCurrent[Channel.DARK_CURRENT_LUM.getValue()] = fDark;

		byte[] outBuf = new byte[4];
		float value = calData.gEEPROM.eeDarkCurrent[Channel.DARK_CURRENT_LUM
				.getValue()];
		Util.fillByteArray(value, outBuf);
		// The PS2 variant keeps its dark current at its own EEPROM address; every other type uses
		// EE_DARK_CURRENT_RED.
		if (calData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_PLUS_PS2) {
			getChrFuncs().chromaWriteEEPROMBytes_M(calData,
					Structs.EEPROMAddress.EEPS2_DARK_CURRENT_DATA, outBuf, 4);
		} else {
			// write the dark current
			getChrFuncs().chromaWriteEEPROMBytes_M(calData,
					Structs.EEPROMAddress.EE_DARK_CURRENT_RED, outBuf, 4);
		}
		// The header keeps the double mean, so later luminance measures in this session subtract
		// it without reading EEPROM back.
		calData.gCalHeader.dDarkCurrent[Channel.DARK_CURRENT_LUM.getValue()] = calData.gCalHeader.dEdgeRGBscaled[Channel.LUM
				.getValue()];

		return Structs.ErrorCode.SUCCESS;
	}

}
