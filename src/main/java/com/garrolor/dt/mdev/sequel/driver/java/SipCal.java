/*
 * Drives a light-measuring calibrator through its open, close, dark-current, integration-time and
 * measurement calls. For each call it picks, by CalibratorType, which helper does the device work
 * (getChrFuncs, getSigFuncs, getG5Funcs, getSipLCD, getSipGam or getSequelIO) and how raw counts
 * become luminance or Yxy. Most short methods fetch the driver's allocated CalDataBlock and pass
 * it to their _M twin, which works on whatever block it is given. All state lives in that block's
 * gCalHeader: the comm status gates nearly every call, and usITStatusFlag, dMonFreq and usPeriods
 * carry frequency and integration-time results from sipMeasMonFreqAndSetIntTime_M and
 * sipSetIntegrationTime_M into later Yxy measurements. Types that a call does not handle get
 * ERR_FUNCTION_NOT_AVAILABLE rather than an exception.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

import com.garrolor.dt.mdev.sequel.driver.api.SequelCalibrationID;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.CalibratorType;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.Channel;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.CommStatus;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.DeviceFunctions;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.ErrorCode;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.IntegrationTimeFlag;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.LuminanceUnit;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.MeasureType;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.WrlumGain;

/**
 * Declares no fields of its own; results move between methods only through the CalDataBlock header
 * and through the single-element arrays or Yxy/RGB objects the caller passes in as out parameters.
 */
class SipCal extends AbstractSequelDriverFunction {
	
	SipCal(SequelLMDriverJava driver) {
		super(driver);
	}

	/**
	 * Check if Calibrator is not opened/is closed.
	 * @return boolean TRUE if Calibrator is closed
	 */
	boolean calibratorIsClosed() {
		// Only statusCLOSED counts as closed, so any other status makes this return false, while
		// the close methods further down instead require statusOPEN exactly.
		if (getAllocatedBlock().gCalHeader.gCommStatus == CommStatus.statusCLOSED) {
			return true;
		}
		return false;
	}

	/**
	 * Getter for allocated CalDataBlock. 
	 * @return CalDataBlock the allocated CalDataBlock.
	 */
	CalDataBlock getCalData() {
		return this.getAllocatedBlock();
	}

	/**
	 * Takes a luminance measurement using the method suited to the calibrator type.
	 * @param units LuminanceUnit 
	 * @param dLum double[]
	 * @return ErrorCode SUCCESS - success
	 */
	ErrorCode sipAutoMeasureLuminance(LuminanceUnit units, double[] dLum) {
		CalDataBlock ptrCalData = this.getAllocatedBlock();
		
		return sipAutoMeasureLuminance_M(ptrCalData, units, dLum);
	}

	/**
	 * Fills dLum[0] and returns an ErrorCode, with the route set by calibrator type. Gamma-Plus
	 * types measure here, CHANNEL_1 goes to getSipGam with auto dark, and the G5 family goes to
	 * sipG5Measure_M and takes Y from its Yxy. Every other type gets ERR_FUNCTION_NOT_AVAILABLE
	 * with dLum left untouched.
	 */
	ErrorCode sipAutoMeasureLuminance_M(CalDataBlock ptrCalData, LuminanceUnit units, double[] dLum) {
		ErrorCode err = ErrorCode.SUCCESS;
		double dBuf[] = new double[1];
		C_dYxy dYxyMeas = new C_dYxy();

		// Checked before any hardware call or header reset, so a closed calibrator leaves both
		// dLum and the header unchanged.
		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusCLOSED) {
			return ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_FRESNEL)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_PS2)) {

			// Clears the header's measurement data before the Gamma-Plus reading;
			// sipMeasureRawDataScaled_M resets it once more before it measures.
			getChrFuncs().chromaResetCalHeaderMeasData_M(ptrCalData);
			// Writes the dark-corrected luminance count rate into the header's own dRGBscaled
			// array and leaves the raw count in ulRawData[LUM], which the next test reads.
			if ((err = sipMeasureRawDataScaled_M(ptrCalData, ptrCalData.gCalHeader.dRGBscaled)) != ErrorCode.SUCCESS) {
				return err;
			}

			// Dim-signal test: a raw count at or below 75% of usPeriods, cut down to a whole
			// number, switches to an edge measurement. With usPeriods 10 the limit is (long)7.5 =
			// 7, so a raw count of 7 takes the edge path and 8 keeps the scaled value.
			if (ptrCalData.gCalHeader.ulRawData[Channel.LUM.getValue()] <= (long) (ptrCalData.gCalHeader.usPeriods * 0.75)) {

				if ((err = getChrFuncs().chromaMeasureLCDLumEdge_M(ptrCalData, dBuf)) != ErrorCode.SUCCESS) {
					return err;
				}

				// The edge reading replaces the scaled value; then the luminance dark current is
				// subtracted and negative results are clamped to zero, so the reported luminance
				// is never negative.
				ptrCalData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] = dBuf[0];

				ptrCalData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] -= ptrCalData.gCalHeader.dDarkCurrent[Channel.DARK_CURRENT_LUM
						.getValue()];

				if (ptrCalData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] < 0.0) {
					ptrCalData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] = 0.0;
				}

				// Luminance is the corrected edge value times the header's dLumFactor; for
				// CANDELAS it is multiplied by the same fixed factor that every candela conversion
				// in this class uses.
				dLum[0] = ptrCalData.gCalHeader.dEdgeRGBscaled[Channel.LUM.getValue()] * ptrCalData.gCalHeader.dLumFactor;

				if (units == LuminanceUnit.CANDELAS) {
					dLum[0] *= 3.425014379251237;
				}

			} else {
				// Bright path: no dark-current subtraction here, because sipMeasureRawDataScaled_M
				// has already subtracted and clamped it for all three Gamma-Plus types.
				double dLumData = (ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] * ptrCalData.gCalHeader.dLumFactor);

				if (units == LuminanceUnit.CANDELAS) {
					dLumData *= 3.425014379251237;
				}

				dLum[0] = dLumData;
			}
		} else if (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_1) {
			// CHANNEL_1 returns straight away with whatever sipChannel1Measure_M reports; the
			// photopic channel index selects which reading it takes.
			return getSipGam().sipChannel1Measure_M(ptrCalData, units, MeasureType.MEASTYPE_CRT_AUTODARK,
					Channel.CHANNEL_1_MEAS_PHOTOPIC.getValue(), dLum);
		} else if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_CRT)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD_CRT)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED)) {

			// The G5 family measures a full Yxy with auto dark; Y is copied to dLum[0] even when
			// err is not SUCCESS, so callers must check err before using the value.
			err = getG5Funcs().sipG5Measure_M(ptrCalData, units, MeasureType.MEASTYPE_CRT_AUTODARK, dYxyMeas);
			dLum[0] = dYxyMeas.Y;
			return err;
		} else {
			return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		// Reached only from the Gamma-Plus branch; every other branch returns earlier.
		return ErrorCode.SUCCESS;
	}

	ErrorCode sipAutoMeasureYxy(LuminanceUnit units, C_dYxy dYxy) {
		CalDataBlock ptrCalData = this.getAllocatedBlock();
		return sipAutoMeasureYxy_M(ptrCalData, units, dYxy);
	}

	/**
	 * Picks a measurement by calibrator type and fills dYxy. Only the CHROMA_2/3/4 and GAMMA_5_C
	 * branch computes Yxy here, from raw RGB counts through the header's 3x3 dMatrix; the other
	 * branches delegate or return ERR_FUNCTION_NOT_AVAILABLE. That branch reads and updates the
	 * FREQ_VALID and PERIODS_SET flags shared with sipMeasMonFreqAndSetIntTime_M and
	 * sipSetIntegrationTime_M, so calling those first changes which setup step runs here.
	 */
	ErrorCode sipAutoMeasureYxy_M(CalDataBlock ptrCalData, LuminanceUnit units, C_dYxy dYxy) {
		ErrorCode err = ErrorCode.SUCCESS;
		double[] dXYZdata = new double[3];
		C_dRGB dRGBMeas = new C_dRGB();
		long[] ulData = new long[3];
		long[] lBuf = new long[1];
		double[] dBuf = new double[1];

		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusCLOSED) {
			return ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		// The reset runs for every open calibrator, including types that then return
		// ERR_FUNCTION_NOT_AVAILABLE.
		getChrFuncs().chromaResetCalHeaderMeasData_M(ptrCalData);

		if (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_LCD) {
			return getSipLCD().sipMeasureLCDYxy_M(ptrCalData, units, dYxy);

		} else if (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD) {
			return getG5Funcs().sipG5Measure_M(ptrCalData, units, MeasureType.MEASTYPE_LCD_SIM, dYxy);

		} else if (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_CRT) {
			return getG5Funcs().sipG5Measure_M(ptrCalData, units, MeasureType.MEASTYPE_CRT_AUTOFREQ, dYxy);

		} else if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD_CRT)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED)) {

			// For these types the selected calibration set picks the mode: WHICHCAL_CALIBRATION_2
			// uses the CRT auto-frequency measurement, and any other set uses the LCD mode.
			if (ptrCalData.gCalHeader.gWhichCalData == SequelCalibrationID.WHICHCAL_CALIBRATION_2) {
				return getG5Funcs().sipG5Measure_M(ptrCalData, units, MeasureType.MEASTYPE_CRT_AUTOFREQ, dYxy);
			} else {
				return getG5Funcs().sipG5Measure_M(ptrCalData, units, MeasureType.MEASTYPE_LCD_SIM, dYxy);
			}

		} else if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_LCD)) {
			// Frequency is measured only while FREQ_VALID is clear; once a measurement succeeds
			// the flag stays set and later calls skip this step. usPeriods is passed as the field
			// count, and the callee turns a zero there into 100.
			if ((ptrCalData.gCalHeader.usITStatusFlag & IntegrationTimeFlag.FREQ_VALID.getValue()) == 0) {
				err = sipMeasMonFreqAndSetIntTime_M(ptrCalData, ptrCalData.gCalHeader.usPeriods, dBuf);
				if (err != ErrorCode.SUCCESS) {
					// ERR_FF_COULD_NOT_SYNC is tolerated because the callee has already programmed
					// a fallback integration time before returning it; any other error aborts.
					if (err == ErrorCode.ERR_FF_COULD_NOT_SYNC) {
						// no sync: continue with the fallback integration time
					} else {
						return err;
					}
				}
			}

			// Averages sNumMeasToAvg readings; dRGBMeas receives the averaged RGB, but it is a
			// local object and is not handed back to the caller.
			err = sipMeasureYxyAvg_M(ptrCalData, units, dYxy, dRGBMeas, ptrCalData.gCalHeader.sNumMeasToAvg);
			// Saturation turns a success into a warning; the Yxy values have already been filled
			// by then.
			if ((err == ErrorCode.SUCCESS) && (ptrCalData.gCalHeader.ucSaturationFlag != 0)) {
				err = ErrorCode.WARNING_MEASUREMENT_SATURATION;
			}
			return err;
		} else if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_2)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_3)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C)) {

			// Same frequency step as the Sigma branch, with one extra case: types outside the list
			// that sipMeasMonFreqAndSetIntTime_M accepts, such as calCHROMA_2, get
			// ERR_FUNCTION_NOT_AVAILABLE and are given a fixed 1.0 s integration time instead.
			// That call goes through the allocated block and clears PERIODS_SET.
			if ((ptrCalData.gCalHeader.usITStatusFlag & IntegrationTimeFlag.FREQ_VALID.getValue()) == 0) {
				err = sipMeasMonFreqAndSetIntTime_M(ptrCalData, ptrCalData.gCalHeader.usPeriods, dBuf);
				if (err == ErrorCode.ERR_FUNCTION_NOT_AVAILABLE) {
					// no frequency measurement for this calibrator, use a fixed integration time
					if ((err = sipSetIntegrationTime(1.0)) != ErrorCode.SUCCESS) {
						return err;
					}
				} else if (err != ErrorCode.SUCCESS) {
					if (err == ErrorCode.ERR_FF_COULD_NOT_SYNC) {
						// no sync: continue with the fallback integration time
					} else {
						return err;
					}
				}
			} else {
				// With a known frequency but PERIODS_SET clear, as after sipSetIntegrationTime_M,
				// the integration time is rebuilt from the stored dMonFreq as ticks per refresh
				// period times usPeriods, rounded. At 60 Hz with a resolution of 1e-5 s, one
				// period is about 1666.67 ticks, and 10 periods give (long)(16666.7 + 0.5) =
				// 16667.
				if ((ptrCalData.gCalHeader.usITStatusFlag & IntegrationTimeFlag.PERIODS_SET.getValue()) == 0) {
					double dIntTime = ((1.0 / ptrCalData.gCalHeader.dMonFreq) / ptrCalData.gCalHeader.dIntTimeResolution);
					long ulPeriodTime = (long) ((dIntTime * ptrCalData.gCalHeader.usPeriods) + 0.5);

					// The flag is set before the device call, so a failed set still leaves
					// PERIODS_SET on, and the next call will not redo this step.
					ptrCalData.gCalHeader.usITStatusFlag |= IntegrationTimeFlag.PERIODS_SET.getValue();
					if ((err = getChrFuncs().chromaSetIntegrationTime_M(ptrCalData, ulPeriodTime)) != ErrorCode.SUCCESS) {
						return err;
					}
				}
			}

			/* get rgb raw data */
			if ((err = getChrFuncs().chromaMeasureRedChannel_M(ptrCalData, lBuf)) != ErrorCode.SUCCESS) {
				return err;
			}

			// Each channel read reuses lBuf, so its value is copied into ulRawData before the next
			// channel call overwrites it.
			ptrCalData.gCalHeader.ulRawData[Channel.RED.getValue()] = lBuf[0];

			if ((err = getChrFuncs().chromaMeasureGreenChannel_M(ptrCalData, lBuf)) != ErrorCode.SUCCESS) {
				return err;
			}

			ptrCalData.gCalHeader.ulRawData[Channel.GREEN.getValue()] = lBuf[0];

			if ((err = getChrFuncs().chromaMeasureBlueChannel_M(ptrCalData, lBuf)) != ErrorCode.SUCCESS) {
				return err;
			}

			ptrCalData.gCalHeader.ulRawData[Channel.BLUE.getValue()] = lBuf[0];

			// Only CHROMA_4 and GAMMA_5_C take the dim-signal path below; CHROMA_2 and CHROMA_3
			// scale every channel as the raw count times ulCalIntTime over ulCurrentIntTime. For
			// example, raw 2000 measured at 500 ticks with a calibration time of 1000 ticks scales
			// to 4000.
			if ((ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA_4)
					&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calGAMMA_5_C)) {
				// old code
				ptrCalData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = (ptrCalData.gCalHeader.ulRawData[Channel.RED
						.getValue()] * (ptrCalData.gCalHeader.ulCalIntTime[Channel.RED.getValue()]
						/ (double) ptrCalData.gCalHeader.ulCurrentIntTime));
				ptrCalData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = (ptrCalData.gCalHeader.ulRawData[Channel.GREEN
						.getValue()] * (ptrCalData.gCalHeader.ulCalIntTime[Channel.GREEN.getValue()]
						/ (double) ptrCalData.gCalHeader.ulCurrentIntTime));
				ptrCalData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = (ptrCalData.gCalHeader.ulRawData[Channel.BLUE
						.getValue()] * (ptrCalData.gCalHeader.ulCalIntTime[Channel.BLUE.getValue()]
						/ (double) ptrCalData.gCalHeader.ulCurrentIntTime));
			} else {
				// A channel counts as dim when its raw count is at or below 75% of usPeriods; with
				// usPeriods 10 the limit is 7.5, so counts up to 7 are dim.
				boolean bDarkMeasRed, bDarkMeasBlue, bDarkMeasGreen;

				if (ptrCalData.gCalHeader.ulRawData[Channel.RED.getValue()] <= (ptrCalData.gCalHeader.usPeriods * 0.75)) {
					bDarkMeasRed = true;
				} else {
					bDarkMeasRed = false;
				}

				if (ptrCalData.gCalHeader.ulRawData[Channel.GREEN.getValue()] <= (ptrCalData.gCalHeader.usPeriods * 0.75)) {
					bDarkMeasGreen = true;
				} else {
					bDarkMeasGreen = false;
				}

				if (ptrCalData.gCalHeader.ulRawData[Channel.BLUE.getValue()] <= (ptrCalData.gCalHeader.usPeriods * 0.75)) {
					bDarkMeasBlue = true;
				} else {
					bDarkMeasBlue = false;
				}

				// Any dim channel triggers an edge measurement of all three channels, starting
				// with one edge count for each.
				if (bDarkMeasRed || bDarkMeasGreen || bDarkMeasBlue) {
					// need to remeasure the triplet
					ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.RED.getValue()] = 1;
					ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.GREEN.getValue()] = 1;
					ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.BLUE.getValue()] = 1;

					// chromaMeasureRGBPeriod_M returns the red edge result in lBuf; green and blue
					// are then read with the channel calls and stored in ulEdgeRawData.
					if ((err = getChrFuncs().chromaMeasureRGBPeriod_M(ptrCalData, lBuf,
							ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.RED.getValue()],
							ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.GREEN.getValue()],
							ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.BLUE.getValue()])) != ErrorCode.SUCCESS) {
						return err;
					}

					ptrCalData.gCalHeader.ulEdgeRawData[Channel.RED.getValue()] = lBuf[0];

					if ((err = getChrFuncs().chromaMeasureGreenChannel_M(ptrCalData, lBuf)) != ErrorCode.SUCCESS) {
						return err;
					}

					ptrCalData.gCalHeader.ulEdgeRawData[Channel.GREEN.getValue()] = lBuf[0];

					if ((err = getChrFuncs().chromaMeasureBlueChannel_M(ptrCalData, lBuf)) != ErrorCode.SUCCESS) {
						return err;
					}

					ptrCalData.gCalHeader.ulEdgeRawData[Channel.BLUE.getValue()] = lBuf[0];

					// A remeasure is needed only when a dim channel's edge reading fell short of
					// dLCDPeriodTarget and the computed edge count is not 1.
					boolean bReMeas = false;

					// The edge count is dLCDPeriodTarget divided by the edge reading, rounded and
					// capped at 255. With a target of 1000 and a reading of 300 it is (long)(3.33
					// + 0.5) = 3, so red is remeasured over 3 edges; a reading of 700 gives 1 and
					// no remeasure. A reading of 0 divides to infinity, which casts to
					// Long.MAX_VALUE and is capped to 255.
					if (bDarkMeasRed) {
						if (ptrCalData.gCalHeader.ulEdgeRawData[Channel.RED.getValue()] < ptrCalData.gCalHeader.dLCDPeriodTarget) {
							long ultemp = (long) ((ptrCalData.gCalHeader.dLCDPeriodTarget / ptrCalData.gCalHeader.ulEdgeRawData[Channel.RED
									.getValue()]) + 0.5);

							if (ultemp > 255) {
								ultemp = 255;
							}

							if (ultemp != 1) {
								ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.RED.getValue()] = (short) ultemp;
								bReMeas = true;
							}
						}
					}
					// Green and blue repeat the red rule independently, so each channel can end up
					// with a different edge count passed to chromaMeasureRGBPeriod_M.
					if (bDarkMeasGreen) {
						if (ptrCalData.gCalHeader.ulEdgeRawData[Channel.GREEN.getValue()] < ptrCalData.gCalHeader.dLCDPeriodTarget) {
							long ultemp = (long) ((ptrCalData.gCalHeader.dLCDPeriodTarget / ptrCalData.gCalHeader.ulEdgeRawData[Channel.GREEN
									.getValue()]) + 0.5);

							if (ultemp > 255) {
								ultemp = 255;
							}

							if (ultemp != 1) {
								ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.GREEN.getValue()] = (short) ultemp;
								bReMeas = true;
							}
						}
					}
					if (bDarkMeasBlue) {
						if (ptrCalData.gCalHeader.ulEdgeRawData[Channel.BLUE.getValue()] < ptrCalData.gCalHeader.dLCDPeriodTarget) {
							long ultemp = (long) ((ptrCalData.gCalHeader.dLCDPeriodTarget / ptrCalData.gCalHeader.ulEdgeRawData[Channel.BLUE
									.getValue()]) + 0.5);

							if (ultemp > 255) {
								ultemp = 255;
							}

							if (ultemp != 1) {
								ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.BLUE.getValue()] = (short) ultemp;
								bReMeas = true;
							}
						}
					}

					// One remeasure with the adjusted counts; its results overwrite the first edge
					// readings, and there is no further loop even if the target is still missed.
					if (bReMeas) {
						if ((err = getChrFuncs().chromaMeasureRGBPeriod_M(ptrCalData, lBuf,
								ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.RED.getValue()],
								ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.GREEN.getValue()],
								ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.BLUE.getValue()])) != ErrorCode.SUCCESS) {

							return err;
						}

						ptrCalData.gCalHeader.ulEdgeRawData[Channel.RED.getValue()] = lBuf[0];

						if ((err = getChrFuncs().chromaMeasureGreenChannel_M(ptrCalData, lBuf)) != ErrorCode.SUCCESS) {
							return err;
						}

						ptrCalData.gCalHeader.ulEdgeRawData[Channel.GREEN.getValue()] = lBuf[0];

						if ((err = getChrFuncs().chromaMeasureBlueChannel_M(ptrCalData, lBuf)) != ErrorCode.SUCCESS) {
							return err;
						}

						ptrCalData.gCalHeader.ulEdgeRawData[Channel.BLUE.getValue()] = lBuf[0];
					}

					// Dim channel value: the stored edge reading is doubled and divided by its
					// edge count to give ticks, turned into seconds by dMeasResolution, and
					// dCalIntTimeSecs is divided by that. A reading of 500 over 2 edges gives 1000
					// / 2 = 500 ticks; at a resolution of 1e-6 s that is 0.0005 s, so a
					// calibration time of 1 s yields 2000 before dark current is subtracted.
					if (bDarkMeasRed) {
						ulData[Channel.RED.getValue()] = (2 * ptrCalData.gCalHeader.ulEdgeRawData[Channel.RED.getValue()]);
						ptrCalData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = (ptrCalData.gCalHeader.dCalIntTimeSecs[Channel.RED
								.getValue()] / (((ulData[Channel.RED.getValue()]) / (double) ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.RED
								.getValue()]) * ptrCalData.gCalHeader.dMeasResolution));

						// Dark current is subtracted only on this dim path; the bright paths below
						// use plain count scaling with no subtraction.
						ptrCalData.gCalHeader.dRGBscaled[Channel.RED.getValue()] -= ptrCalData.gCalHeader.dDarkCurrent[Channel.DARK_CURRENT_RED
								.getValue()];

						// Clamp to a small positive minimum
						if (ptrCalData.gCalHeader.dRGBscaled[Channel.RED.getValue()] < 0.0001) {
							ptrCalData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = 0.0001;
						}
					} else {
						// not a dark measurement, scale the data as usual

						// halved raw data for these chroma versions and calibrator types
						if ((ptrCalData.gCalHeader.sChromaVersion == 519)
								|| (ptrCalData.gCalHeader.sChromaVersion == 520)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED)) {

							// For example, raw 2000 with ulCalIntTime 1000 and ulCurrentIntTime
							// 1000 gives 1000 when halved and 2000 when not.
							ptrCalData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = ((ptrCalData.gCalHeader.ulRawData[Channel.RED
									.getValue()] / 2d) * ((ptrCalData.gCalHeader.ulCalIntTime[Channel.RED.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime)));
						} else {
							ptrCalData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = (ptrCalData.gCalHeader.ulRawData[Channel.RED
									.getValue()] * (ptrCalData.gCalHeader.ulCalIntTime[Channel.RED.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime));
						}
					}

					// GREEN
					if (bDarkMeasGreen) {
						// Green mirrors the red computation, with its own edge count and
						// dark-current slot.
						ulData[Channel.GREEN.getValue()] = (2 * ptrCalData.gCalHeader.ulEdgeRawData[Channel.GREEN
								.getValue()]);
						ptrCalData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = (ptrCalData.gCalHeader.dCalIntTimeSecs[Channel.GREEN
								.getValue()] / (((ulData[Channel.GREEN.getValue()]) / (double) ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.GREEN
								.getValue()]) * ptrCalData.gCalHeader.dMeasResolution));

						ptrCalData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] -= ptrCalData.gCalHeader.dDarkCurrent[Channel.DARK_CURRENT_GREEN
								.getValue()];

						// Clamp to a small positive minimum
						if (ptrCalData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] < 0.0001) {
							ptrCalData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = 0.0001;
						}
					} else {
						// not a dark measurement, scale the data as usual

						// halved raw data for these chroma versions and calibrator types
						if ((ptrCalData.gCalHeader.sChromaVersion == 519)
								|| (ptrCalData.gCalHeader.sChromaVersion == 520)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED)) {

							ptrCalData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = ((ptrCalData.gCalHeader.ulRawData[Channel.GREEN
									.getValue()] / 2d) * ((ptrCalData.gCalHeader.ulCalIntTime[Channel.GREEN.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime)));
						} else {
							ptrCalData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = (ptrCalData.gCalHeader.ulRawData[Channel.GREEN
									.getValue()] * (ptrCalData.gCalHeader.ulCalIntTime[Channel.GREEN.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime));
						}
					}

					// BLUE
					if (bDarkMeasBlue) {
						ulData[Channel.BLUE.getValue()] = (2 * ptrCalData.gCalHeader.ulEdgeRawData[Channel.BLUE
								.getValue()]);
						// Blue uses the same formula as red, with DARK_CURRENT_BLUE and its own
						// edge count.
						ptrCalData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = (ptrCalData.gCalHeader.dCalIntTimeSecs[Channel.BLUE
								.getValue()] / (((ulData[Channel.BLUE.getValue()]) / (double) ptrCalData.gCalHeader.ucEdgeNumCounts[Channel.BLUE
								.getValue()]) * ptrCalData.gCalHeader.dMeasResolution));

						ptrCalData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] -= ptrCalData.gCalHeader.dDarkCurrent[Channel.DARK_CURRENT_BLUE
								.getValue()];

						// Clamp to a small positive minimum
						if (ptrCalData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] < 0.0001) {
							ptrCalData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = 0.0001;
						}
					} else {
						// not a dark measurement, scale the data as usual

						// halved raw data for these chroma versions and calibrator types
						if ((ptrCalData.gCalHeader.sChromaVersion == 519)
								|| (ptrCalData.gCalHeader.sChromaVersion == 520)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3)
								|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED)) {

							ptrCalData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = ((ptrCalData.gCalHeader.ulRawData[Channel.BLUE
									.getValue()] / 2d) * ((ptrCalData.gCalHeader.ulCalIntTime[Channel.BLUE.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime)));
						} else {
							ptrCalData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = (ptrCalData.gCalHeader.ulRawData[Channel.BLUE
									.getValue()] * (ptrCalData.gCalHeader.ulCalIntTime[Channel.BLUE.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime));
						}
					}

				} else {
					// no dark measurement, scale the data as usual

					// halved raw data for these chroma versions and calibrator types
					if ((ptrCalData.gCalHeader.sChromaVersion == 519)
							|| (ptrCalData.gCalHeader.sChromaVersion == 520)
							|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C)
							|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL)
							|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3)
							|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED)) {

						// No channel was dim, so all three use the plain count scaling, halved
						// under the same condition as on the dim path.
						ptrCalData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = ((ptrCalData.gCalHeader.ulRawData[Channel.RED
								.getValue()] / 2d) * ((ptrCalData.gCalHeader.ulCalIntTime[Channel.RED.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime)));
						ptrCalData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = ((ptrCalData.gCalHeader.ulRawData[Channel.GREEN
								.getValue()] / 2d) * ((ptrCalData.gCalHeader.ulCalIntTime[Channel.GREEN.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime)));
						ptrCalData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = ((ptrCalData.gCalHeader.ulRawData[Channel.BLUE
								.getValue()] / 2d) * ((ptrCalData.gCalHeader.ulCalIntTime[Channel.BLUE.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime)));
					} else {
						ptrCalData.gCalHeader.dRGBscaled[Channel.RED.getValue()] = (ptrCalData.gCalHeader.ulRawData[Channel.RED
								.getValue()] * (ptrCalData.gCalHeader.ulCalIntTime[Channel.RED.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime));
						ptrCalData.gCalHeader.dRGBscaled[Channel.GREEN.getValue()] = (ptrCalData.gCalHeader.ulRawData[Channel.GREEN
								.getValue()] * (ptrCalData.gCalHeader.ulCalIntTime[Channel.GREEN.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime));
						ptrCalData.gCalHeader.dRGBscaled[Channel.BLUE.getValue()] = (ptrCalData.gCalHeader.ulRawData[Channel.BLUE
								.getValue()] * (ptrCalData.gCalHeader.ulCalIntTime[Channel.BLUE.getValue()] / (double) ptrCalData.gCalHeader.ulCurrentIntTime));
					}
				}
			}

			// XYZ is the 3x3 dMatrix times the scaled RGB column; Y is taken straight from the
			// product before normalising.
			if ((err = Matrix.matMult(ptrCalData.gCalHeader.dMatrix, 3, 3, ptrCalData.gCalHeader.dRGBscaled, 3, 1, dXYZdata)) != ErrorCode.SUCCESS) {
				return err;
			}

			dYxy.Y = dXYZdata[1];

			// Chromaticity divides each of X, Y and Z by their sum. For XYZ of 20, 30 and 50 the
			// sum is 100, giving x 0.2, y 0.3 and z 0.5.
			double dDenom = dXYZdata[0] + dXYZdata[1] + dXYZdata[2];

			// A zero sum zeroes x, y and z but leaves dYxy.Y as set above, and the candela factor
			// is not applied.
			if (dDenom == 0.0) {
				dYxy.x = 0.0;
				dYxy.y = 0.0;
				dYxy.z = 0.0;
				return ErrorCode.ERR_DIVIDE_BY_ZERO;
			}

			dYxy.x = dXYZdata[0] / dDenom;
			dYxy.y = dXYZdata[1] / dDenom;
			dYxy.z = dXYZdata[2] / dDenom;

			// Only Y changes with the units; x, y and z are ratios and stay unitless.
			if (units == LuminanceUnit.CANDELAS) {
				dYxy.Y *= 3.425014379251237;
			}
		} else {
			return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}
		return ErrorCode.SUCCESS;
	}

	ErrorCode sipCloseCalibrator() {
		return sipCloseCalibrator_M(this.getAllocatedBlock());
	}

	/**
	 * Closes only when the status is exactly statusOPEN; any other status returns
	 * ERR_CALIBRATOR_NOT_OPEN without touching the IO layer.
	 */
	ErrorCode sipCloseCalibrator_M(CalDataBlock ptrCalData) {
		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusOPEN) {
			return getSequelIO().ioClose_M(ptrCalData);
		} else
			return ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
	}

	ErrorCode sipCloseExistingCalibrator() {
		return sipCloseExistingCalibrator_M(this.getAllocatedBlock());
	}

	/**
	 * Same status gate as sipCloseCalibrator_M, but releases through ioCloseExisting_M, the same
	 * close call that sipOpenExistingSerialChroma_M uses when it fails.
	 */
	ErrorCode sipCloseExistingCalibrator_M(CalDataBlock ptrCalData) {
		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusOPEN) {
			return getSequelIO().ioCloseExisting_M(ptrCalData);
		} else
			return ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
	}

	/**
	 * Reads from the EEPROM copy held in the block without an open-status check, so it returns
	 * whatever the block holds even while closed.
	 */
	long sipGetCalibrationDate() {
		CalDataBlock ptrCalData = this.getAllocatedBlock();

		return ptrCalData.gEEPROM.eeCalDate;
	}

	long sipGetCalibratorSerialNumber() {
		CalDataBlock ptrCalData = this.getAllocatedBlock();

		return ptrCalData.gEEPROM.eeSerialNumber;
	}

	CalibratorType sipGetCalibratorType() {
		CalDataBlock ptrCalData = this.getAllocatedBlock();

		return ptrCalData.gCalHeader.gCalType;
	}

	ErrorCode sipGetIntegrationTime(double[] dSeconds) {
		return sipGetIntegrationTime_M(this.getAllocatedBlock(), dSeconds);
	}

	/**
	 * Reads the device's integration time in ticks and converts it to seconds by
	 * dIntTimeResolution; for example, 1000 ticks at 0.001 s per tick gives 1.0 s. dSeconds[0] is
	 * written only on success.
	 */
	ErrorCode sipGetIntegrationTime_M(CalDataBlock ptrCalData, double[] dSeconds) {
		ErrorCode err = ErrorCode.SUCCESS;
		long[] ulITime = new long[1];

		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusCLOSED) {
			return ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_2)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_3)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calWIDERANGE_LUM)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_FRESNEL)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_PS2)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_3E_WRLUM_PS2)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_1)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_CRT)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD_CRT)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED)) {

			if ((err = getChrFuncs().chromaGetIntegrationTime_M(ptrCalData, ulITime)) != ErrorCode.SUCCESS) {
				return err;
			}

			dSeconds[0] = ulITime[0] * ptrCalData.gCalHeader.dIntTimeResolution;
		} else {
			return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		return ErrorCode.SUCCESS;
	}

	/**
	 * Measures the monitor refresh period sNumMeasForFreq times, averages it into dMonFreq, and
	 * programs an integration time of usNumFields periods, where 0 fields means 100. On success it
	 * sets FREQ_VALID and PERIODS_SET, stores the field count in usPeriods, and sets the PLL on
	 * Sigma types. A zero period reading instead clears FREQ_VALID, programs a fallback time and
	 * returns ERR_FF_COULD_NOT_SYNC, which sipAutoMeasureYxy_M treats as non-fatal.
	 */
	ErrorCode sipMeasMonFreqAndSetIntTime_M(CalDataBlock ptrCalData, int usNumFields, double[] dMonFreq) {
		ErrorCode err;
		long[] ulPeriodTime;
		double dPeriodSum;
		double dIntTime;

		ulPeriodTime = new long[1];

		int numFields = usNumFields;
		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusCLOSED) {
			return ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		if ((ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA_3)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA_4)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA_LCD)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calWIDERANGE_LUM)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_4)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_RGB)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_LCD)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calGAMMA_3E_WRLUM_PS2)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calGAMMA_3E)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calGAMMA_5_C)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calGAMMA_5_CL)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA5U_CRT)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA5U_LCD)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA5U_LCD_CRT)) {
			return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		if (numFields == 0) {
			numFields = 100;
		}

		dPeriodSum = 0.0;
		for (int i = 0; i < ptrCalData.gCalHeader.sNumMeasForFreq; i++) {
			// Types whose numeric CalibratorType value is at or above that of calCHROMA_4 use the
			// high-resolution period reading, so this choice depends on the order of the enum's
			// values.
			if (ptrCalData.gCalHeader.gCalType.getValue() >= CalibratorType.calCHROMA_4.getValue()) {
				if ((err = getChrFuncs().chromaMeasurePeriodHighRes_M(ptrCalData, ulPeriodTime)) != ErrorCode.SUCCESS) {
					return err;
				}
			} else {
				if ((err = getChrFuncs().chromaMeasurePeriod_M(ptrCalData, ulPeriodTime)) != ErrorCode.SUCCESS) {
					return err;
				}
			}

			if (ulPeriodTime[0] == 0) {
				/*
				 * A zero period means no frequency information. Set the integration time from the last known
				 * monitor frequency, or from 60 Hz if there is none.
				 */

				dMonFreq[0] = 0.0;
				// Clearing FREQ_VALID makes the next sipAutoMeasureYxy_M call try the frequency
				// measurement again; the header's dMonFreq keeps its earlier value for the
				// fallback below.
				ptrCalData.gCalHeader.usITStatusFlag &= ~IntegrationTimeFlag.FREQ_VALID.getValue();

				if (ptrCalData.gCalHeader.dMonFreq == 0.0)
					dIntTime = (1.0 / (60.0)) / ptrCalData.gCalHeader.dIntTimeResolution;
				else
					dIntTime = (1.0 / ptrCalData.gCalHeader.dMonFreq) / ptrCalData.gCalHeader.dIntTimeResolution;

				// Fallback ticks are one period's ticks times numFields, rounded. With no stored
				// frequency, a resolution of 1e-5 s and 100 fields, (1/60)/1e-5 is about 1666.67,
				// and times 100 that gives 166667.17, stored as 166667.
				ulPeriodTime[0] = (long) ((dIntTime * numFields) + 0.5);

				ptrCalData.gCalHeader.usPeriods = numFields;

				ptrCalData.gCalHeader.usITStatusFlag |= IntegrationTimeFlag.PERIODS_SET.getValue();

				if ((err = getChrFuncs().chromaSetIntegrationTime_M(ptrCalData, ulPeriodTime[0])) != ErrorCode.SUCCESS) {
					return err;
				}
				// Returned only after the fallback time has been programmed, so the device already
				// holds that time when the caller sees this code.
				return ErrorCode.ERR_FF_COULD_NOT_SYNC;
			}

			// Periods are summed as raw ticks and converted to seconds once, after the loop.
			dPeriodSum += (double) ulPeriodTime[0];
		}

		// The average period in seconds is the tick sum times dMeasResolution over
		// sNumMeasForFreq. For three readings of 16667 ticks at 1e-6 s, the sum 50001 becomes
		// 0.050001 s and the average 0.016667 s, so dMonFreq is about 60.0 Hz.
		dPeriodSum *= ptrCalData.gCalHeader.dMeasResolution;

		dPeriodSum /= (double) ptrCalData.gCalHeader.sNumMeasForFreq;

		ptrCalData.gCalHeader.dMonFreq = (1.0 / dPeriodSum);

		dMonFreq[0] = ptrCalData.gCalHeader.dMonFreq;

		ptrCalData.gCalHeader.usITStatusFlag |= IntegrationTimeFlag.FREQ_VALID.getValue();

		// Ticks per period at the integration-time resolution, times numFields and rounded, give
		// the value sent to the device; 0.016667 s at 1e-5 s is 1666.7 ticks, and 100 fields give
		// 166670.
		dIntTime = (dPeriodSum / ptrCalData.gCalHeader.dIntTimeResolution);
		ulPeriodTime[0] = (long) ((dIntTime * numFields) + 0.5);

		ptrCalData.gCalHeader.usPeriods = numFields;

		ptrCalData.gCalHeader.usITStatusFlag |= IntegrationTimeFlag.PERIODS_SET.getValue();

		if ((err = getChrFuncs().chromaSetIntegrationTime_M(ptrCalData, ulPeriodTime[0])) != ErrorCode.SUCCESS) {
			return err;
		}

		// calSIGMA_4 gets a PLL period of one refresh period in integration-time ticks, rounded,
		// without the field multiplier; calSIGMA_RGB gets the frequency-based setter instead.
		if (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_4) {
			ulPeriodTime[0] = (long) (dIntTime + 0.5);

			if ((err = getSigFuncs().sigmaSetPLLPeriod_M(ptrCalData, ulPeriodTime[0])) != ErrorCode.SUCCESS) {
				return err;
			}
		} else if (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB) {

			if ((err = getSigFuncs().sigmaSetPLLPeriodEx_M(ptrCalData, ptrCalData.gCalHeader.dMonFreq)) != ErrorCode.SUCCESS) {
				return err;
			}
		}

		// All three Sigma types then set the PLL from the measured frequency and wait for it to
		// settle before returning; for calSIGMA_4 and calSIGMA_RGB this follows the setter call
		// above.
		if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_LCD)) {
			if ((err = getSigFuncs().sigmaSetPLLPeriodEx_M(ptrCalData, ptrCalData.gCalHeader.dMonFreq)) != ErrorCode.SUCCESS) {
				return err;
			}

			getSigFuncs().sigmaWaitForPLLToSettle();
		}

		return ErrorCode.SUCCESS;
	}

	ErrorCode sipMeasureLuminance(LuminanceUnit units, double[] dLum) {
		CalDataBlock ptrCalData = this.getAllocatedBlock();

		return sipMeasureLuminance_M(ptrCalData, units, dLum);
	}

	/**
	 * Returns luminance in dLum[0] along one of three paths. The Chroma, Sigma, GAMMA_5_C group
	 * reads XYZ and takes Y; the wide-range types pick one of three gain ranges. The remaining
	 * types are sent to Gamma-Plus scaling, G5 measurement, the LCD Yxy routine or the CHANNEL_1
	 * routine, and unlisted types return ERR_FUNCTION_NOT_AVAILABLE.
	 */
	ErrorCode sipMeasureLuminance_M(CalDataBlock ptrCalData, LuminanceUnit units, double[] dLum) {
		ErrorCode err = ErrorCode.SUCCESS;
		double[] dXYZtemp = new double[3];
		double[] dRawData = new double[3];
		double[] dFLData = new double[3];
		C_dYxy yxyData = new C_dYxy();

		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusCLOSED) {
			return ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		getChrFuncs().chromaResetCalHeaderMeasData_M(ptrCalData);

		// A negated list: types not named here go to the special-type branch, and the named ones
		// read XYZ directly in the else branch.
		if ((ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA_2)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA_3)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA_4)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_4)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_RGB)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_LCD)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calGAMMA_5_C)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA5U_CRT)) {

			/* Special measurement types. */
			if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calWIDERANGE_LUM)
					|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_3E_WRLUM_PS2)) {
				if ((err = getChrFuncs().chromaMeasureRGBScaled_M(ptrCalData, dRawData)) != ErrorCode.SUCCESS) {
					return err;
				}
				// Each range's raw reading is scaled by its own calibration factor before the
				// ranges are compared.
				dFLData[WrlumGain.WRLUM_MID_RANGE.getValue()] = dRawData[WrlumGain.WRLUM_MID_RANGE.getValue()]
						* ptrCalData.gCalHeader.dMidRangeCalFactor;

				dFLData[WrlumGain.WRLUM_HIGH_RANGE.getValue()] = dRawData[WrlumGain.WRLUM_HIGH_RANGE.getValue()]
						* ptrCalData.gCalHeader.dHighRangeCalFactor;

				dFLData[WrlumGain.WRLUM_LOW_RANGE.getValue()] = dRawData[WrlumGain.WRLUM_LOW_RANGE.getValue()]
						* ptrCalData.gCalHeader.dLowRangeCalFactor;

				double dLumData = 0.0;

				// Range choice prefers low, then mid, then high: low wins when its scaled value
				// reaches the high value minus dMidRangeCalFactor, and mid wins when it reaches
				// the high value minus dHighRangeCalFactor. With high 100, a mid factor of 50 and
				// a high factor of 30, a low of 40 falls short of 50 and a mid of 80 reaches 70,
				// so mid is used and gWhichGain records WRLUM_MID_RANGE.
				if (dFLData[WrlumGain.WRLUM_LOW_RANGE.getValue()] >= dFLData[WrlumGain.WRLUM_HIGH_RANGE.getValue()]
						- ptrCalData.gCalHeader.dMidRangeCalFactor) {
					dLumData = dFLData[WrlumGain.WRLUM_LOW_RANGE.getValue()];
					ptrCalData.gCalHeader.gWhichGain = WrlumGain.WRLUM_LOW_RANGE;
				} else if (dFLData[WrlumGain.WRLUM_MID_RANGE.getValue()] >= dFLData[WrlumGain.WRLUM_HIGH_RANGE
						.getValue()] - ptrCalData.gCalHeader.dHighRangeCalFactor) {
					dLumData = dFLData[WrlumGain.WRLUM_MID_RANGE.getValue()];
					ptrCalData.gCalHeader.gWhichGain = WrlumGain.WRLUM_MID_RANGE;
				} else {
					dLumData = dFLData[WrlumGain.WRLUM_HIGH_RANGE.getValue()];
					ptrCalData.gCalHeader.gWhichGain = WrlumGain.WRLUM_HIGH_RANGE;
				}

				if (units == LuminanceUnit.CANDELAS) {
					dLumData *= 3.425014379251237;
				}

				dLum[0] = dLumData;
			}

			else
			{
				if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS)
						|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_FRESNEL)
						|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_PS2)) {

					// Uses the dark-corrected, clamped count rate from sipMeasureRawDataScaled_M
					// times dLumFactor, without the dim-signal edge check that
					// sipAutoMeasureLuminance_M applies.
					if ((err = sipMeasureRawDataScaled_M(ptrCalData, ptrCalData.gCalHeader.dRGBscaled)) != ErrorCode.SUCCESS) {
						return err;
					}

					double dLumData = (ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] * ptrCalData.gCalHeader.dLumFactor);

					if (units == LuminanceUnit.CANDELAS) {
						dLumData *= 3.425014379251237;
					}

					dLum[0] = dLumData;

				} else if (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD) {
					err = getG5Funcs().sipG5Measure_M(ptrCalData, units, MeasureType.MEASTYPE_LCD_SIM, yxyData);
					dLum[0] = yxyData.Y;
					return err;
				} else if (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_CRT) {
					err = getG5Funcs().sipG5Measure_M(ptrCalData, units, MeasureType.MEASTYPE_CRT_AUTOFREQ, yxyData);
					dLum[0] = yxyData.Y;
					return err;
				} else if (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD_CRT) {

					// The CRT or LCD choice for calCHROMA5U_LCD_CRT follows the selected
					// calibration set, as in sipAutoMeasureYxy_M.
					if (ptrCalData.gCalHeader.gWhichCalData == SequelCalibrationID.WHICHCAL_CALIBRATION_2) {
						err = getG5Funcs().sipG5Measure_M(ptrCalData, units, MeasureType.MEASTYPE_CRT_AUTOFREQ, yxyData);
						dLum[0] = yxyData.Y;
						return err;
					} else {
						err = getG5Funcs().sipG5Measure_M(ptrCalData, units, MeasureType.MEASTYPE_LCD_SIM, yxyData);
						dLum[0] = yxyData.Y;
						return err;
					}

				} else if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_LCD)
						|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL)
						|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3)) {

					// Luminance is the Y of a full LCD Yxy measurement; x and y are computed and
					// then dropped.
					if ((err = getSipLCD().sipMeasureLCDYxy_M(ptrCalData, units, yxyData)) != ErrorCode.SUCCESS) {
						return err;
					}

					dLum[0] = yxyData.Y;

				} else if (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_1) {
					// Uses the fixed CRT mode, where sipAutoMeasureLuminance_M uses auto dark for
					// the same type.
					return getSipGam().sipChannel1Measure_M(ptrCalData, units, MeasureType.MEASTYPE_CRT_FIXED,
							Channel.CHANNEL_1_MEAS_PHOTOPIC.getValue(), dLum);
				} else {
					return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
				}
			}
		} else {
			// The Y component of the XYZ reading is the luminance, so only index 1 is converted
			// for candela units.
			if ((err = getChrFuncs().chromaMeasureXYZ_M(ptrCalData, dXYZtemp)) != ErrorCode.SUCCESS) {
				return err;
			}

			if (units == LuminanceUnit.CANDELAS) {
				dXYZtemp[1] *= 3.425014379251237;
			}

			dLum[0] = dXYZtemp[1];
		}

		// Only calSIGMA_RGB can turn a success into the saturation warning here; other types that
		// reach this point have already returned on any error.
		if (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB) {
			if ((err == ErrorCode.SUCCESS) && (ptrCalData.gCalHeader.ucSaturationFlag != 0)) {
				err = ErrorCode.WARNING_MEASUREMENT_SATURATION;
			}
			return err;
		}

		return ErrorCode.SUCCESS;
	}

	/**
	 * Fills dRawDataScaled with the scaled raw reading for the calibrator type. The listed Chroma,
	 * Sigma, G5 and LCD types use chromaMeasureRGBScaled_M for all channels, while single-channel
	 * luminance types compute one value into dRawDataScaled[0]. Gamma and Gamma-Plus read the
	 * green channel and the Fresnel and PS2 variants read the red one, both stored under the
	 * header's LUM slot.
	 */
	ErrorCode sipMeasureRawDataScaled_M(CalDataBlock ptrCalData, double[] dRawDataScaled) {
		ErrorCode err = ErrorCode.SUCCESS;
		long lBuf[] = new long[1];
		double dBuf[] = new double[1];

		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusCLOSED) {
			return ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		getChrFuncs().chromaResetCalHeaderMeasData_M(ptrCalData);

		if ((ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA_2)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA_3)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA_4)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA_LCD)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_4)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_RGB)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_LCD)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calGAMMA_3E_WRLUM_PS2)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calGOSSAMER)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calGAMMA_5_C)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calGAMMA_5_CL)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHANNEL_3)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA5U_CRT)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA5U_LCD)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCHROMA5U_LCD_CRT)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calCIRRUS_LED)) {
			if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calWIDERANGE_LUM)
					|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_3E_WRLUM_PS2)) {
				if ((err = getChrFuncs().chromaMeasureRGBScaled_M(ptrCalData, dRawDataScaled)) != ErrorCode.SUCCESS) {
					return err;
				}
			} else if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA)
					|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS)) {
				if ((err = getChrFuncs().chromaMeasureGreenChannel_M(ptrCalData, lBuf)) != ErrorCode.SUCCESS) {
					return err;
				}

				ptrCalData.gCalHeader.ulRawData[Channel.LUM.getValue()] = lBuf[0];

				// The count rate is raw counts over the integration time in seconds,
				// ulCurrentIntTime times dIntTimeResolution. For 5000 counts over 1000 ticks at
				// 0.001 s the time is 1 s and the rate 5000; subtracting a dark current of 100
				// leaves 4900, and negative results are clamped to 0.
				ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] = (ptrCalData.gCalHeader.ulRawData[Channel.LUM
						.getValue()] * (1d / (ptrCalData.gCalHeader.ulCurrentIntTime * ptrCalData.gCalHeader.dIntTimeResolution)));

				ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] -= ptrCalData.gCalHeader.dDarkCurrent[Channel.DARK_CURRENT_LUM
						.getValue()];

				if (ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] < 0.0) {
					ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] = 0.0;
				}

				dRawDataScaled[0] = ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()];
			} else if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_FRESNEL)
					|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_PS2)) {
				// Same formula as the Gamma branch, but for these two types the luminance count
				// comes from the red channel.
				if ((err = getChrFuncs().chromaMeasureRedChannel_M(ptrCalData, lBuf)) != ErrorCode.SUCCESS) {
					return err;
				}

				ptrCalData.gCalHeader.ulRawData[Channel.LUM.getValue()] = lBuf[0];

				ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] = (ptrCalData.gCalHeader.ulRawData[Channel.LUM
						.getValue()] * (1d / (ptrCalData.gCalHeader.ulCurrentIntTime * ptrCalData.gCalHeader.dIntTimeResolution)));

				ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] -= ptrCalData.gCalHeader.dDarkCurrent[Channel.DARK_CURRENT_LUM
						.getValue()];

				if (ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] < 0.0) {
					ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] = 0.0;
				}

				dRawDataScaled[0] = ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()];
			} else if (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_LCD_LUM) {
				// calCHROMA_LCD_LUM uses a dedicated LCD luminance reading that is stored as it
				// is, with no dark-current subtraction here.
				if ((err = getChrFuncs().chromaMeasureLCDLum_M(ptrCalData, dBuf)) != ErrorCode.SUCCESS) {
					return err;
				}
				ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()] = dBuf[0];

				dRawDataScaled[0] = ptrCalData.gCalHeader.dRGBscaled[Channel.LUM.getValue()];
			} else {
				return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
			}

		} else {
			if ((err = getChrFuncs().chromaMeasureRGBScaled_M(ptrCalData, dRawDataScaled)) != ErrorCode.SUCCESS) {
				return err;
			}

		}

		// As in sipMeasureLuminance_M, only calSIGMA_RGB can turn a success into the saturation
		// warning.
		if (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB) {
			if ((err == ErrorCode.SUCCESS) && (ptrCalData.gCalHeader.ucSaturationFlag != 0)) {
				err = ErrorCode.WARNING_MEASUREMENT_SATURATION;
			}
			return err;
		}

		return ErrorCode.SUCCESS;
	}

	/**
	 * Sigma-only Yxy measurement averaged over sNumAvg readings by chromaMeasureXYZAvg_M. Yxy
	 * comes from the averaged XYZ as elsewhere, and the averaged RGB goes to dRGBData as an out
	 * parameter. dRGBData is filled only after a non-zero XYZ sum, and a saturated reading turns
	 * SUCCESS into WARNING_MEASUREMENT_SATURATION.
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "URF_UNREAD_FIELD", justification = "dRGBData is used as 'C style out parameter'")
	ErrorCode sipMeasureYxyAvg_M(CalDataBlock ptrCalData, LuminanceUnit units, C_dYxy YxyData, C_dRGB dRGBData,
			int sNumAvg) {
		ErrorCode err = ErrorCode.SUCCESS;
		double[] dXYZtemp = new double[3];
		double[] dRGBtemp = new double[3];

		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusCLOSED) {
			return ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		if ((ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_4)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_RGB)
				&& (ptrCalData.gCalHeader.gCalType != CalibratorType.calSIGMA_LCD)) {
			return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		getChrFuncs().chromaResetCalHeaderMeasData_M(ptrCalData);

		if ((err = getChrFuncs().chromaMeasureXYZAvg_M(ptrCalData, dXYZtemp, dRGBtemp, sNumAvg)) != ErrorCode.SUCCESS) {
			return err;
		}

		YxyData.Y = dXYZtemp[1];

		double dDenom = dXYZtemp[0] + dXYZtemp[1] + dXYZtemp[2];

		if (dDenom == 0.0) {
			YxyData.x = 0.0;
			YxyData.y = 0.0;
			YxyData.z = 0.0;
			return ErrorCode.ERR_DIVIDE_BY_ZERO;
		}

		YxyData.x = dXYZtemp[0] / dDenom;
		YxyData.y = dXYZtemp[1] / dDenom;
		YxyData.z = dXYZtemp[2] / dDenom;

		if (units == LuminanceUnit.CANDELAS) {
			YxyData.Y *= 3.425014379251237;
		}

		/* Copy measure rgb to dRGBData. */
		dRGBData.R = dRGBtemp[0];
		dRGBData.G = dRGBtemp[1];
		dRGBData.B = dRGBtemp[2];

		if ((err == ErrorCode.SUCCESS) && (ptrCalData.gCalHeader.ucSaturationFlag != 0)) {
			err = ErrorCode.WARNING_MEASUREMENT_SATURATION;
		}

		return err;
	}

	ErrorCode sipOpenExistingSerialChroma(StringBuffer szVersion, byte[] option) {
		CalDataBlock ptrCalData = this.getAllocatedBlock();
		return sipOpenExistingSerialChroma_M(ptrCalData, szVersion, option);
	}

	/**
	 * Opens an already present device through chromaOpenExistingDevice_M, initialises it, and then
	 * accepts only the listed types. On any failure, or for a type outside the list, it calls
	 * ioCloseExisting_M before returning; an unlisted type yields ERR_UNKNOWN_CALIBRATOR.
	 */
	ErrorCode sipOpenExistingSerialChroma_M(CalDataBlock ptrCalData, StringBuffer szVersion, byte[] option) {
		ErrorCode err;

		// Opening twice is refused; a block in any status other than statusOPEN may go ahead.
		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusOPEN) {
			return ErrorCode.ERR_CALIBRATOR_ALREADY_OPEN;
		}

		if ((err = getChrFuncs().chromaOpenExistingDevice_M(ptrCalData, szVersion, option)) != ErrorCode.SUCCESS) {
			getSequelIO().ioCloseExisting_M(ptrCalData);
			return err;
		}

		if ((err = getChrFuncs().chromaInitialize_M(ptrCalData)) != ErrorCode.SUCCESS) {
			getSequelIO().ioCloseExisting_M(ptrCalData);
			return err;
		}

		if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_2)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_3)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD_CRT)) {
			return ErrorCode.SUCCESS;
		}
		getSequelIO().ioCloseExisting_M(ptrCalData);
		return ErrorCode.ERR_UNKNOWN_CALIBRATOR;
	}

	ErrorCode sipOpenSerialChroma(StringBuffer szVersion, byte[] option) {
		CalDataBlock ptrCalData = this.getAllocatedBlock();
		return sipOpenSerialChroma_M(ptrCalData, szVersion, option);
	}

	/**
	 * Same sequence as the existing-device open, but it starts with chromaOpen_M and cleans up
	 * with ioClose_M on failure or on an unlisted type.
	 */
	ErrorCode sipOpenSerialChroma_M(CalDataBlock ptrCalData, StringBuffer szVersion, byte[] option) {
		ErrorCode err;

		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusOPEN) {
			return ErrorCode.ERR_CALIBRATOR_ALREADY_OPEN;
		}

		if ((err = getChrFuncs().chromaOpen_M(ptrCalData, szVersion, option)) != ErrorCode.SUCCESS) {
			getSequelIO().ioClose_M(ptrCalData);
			return err;
		}

		if ((err = getChrFuncs().chromaInitialize_M(ptrCalData)) != ErrorCode.SUCCESS) {
			getSequelIO().ioClose_M(ptrCalData);
			return err;
		}

		if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_2)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_3)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD_CRT)) {
			return ErrorCode.SUCCESS;
		}
		getSequelIO().ioClose_M(ptrCalData);
		return ErrorCode.ERR_UNKNOWN_CALIBRATOR;
	}

	ErrorCode sipOpenSerialWRLum(StringBuffer szVersion, byte[] option) {
		CalDataBlock ptrCalData = this.getAllocatedBlock();
		return sipOpenSerialWRLum_M(ptrCalData, szVersion, option);
	}

	/**
	 * Accepts only calWIDERANGE_LUM; any other device that opens and initialises here is closed
	 * again and reported as ERR_UNKNOWN_CALIBRATOR.
	 */
	ErrorCode sipOpenSerialWRLum_M(CalDataBlock ptrCalData, StringBuffer szVersion, byte[] option) {
		ErrorCode err;

		if (ptrCalData.gCalHeader.gCommStatus == CommStatus.statusOPEN) {
			return ErrorCode.ERR_CALIBRATOR_ALREADY_OPEN;
		}

		if ((err = getChrFuncs().chromaOpen_M(ptrCalData, szVersion, option)) != ErrorCode.SUCCESS) {
			getSequelIO().ioClose_M(ptrCalData);
			return err;
		}

		if ((err = getChrFuncs().chromaInitialize_M(ptrCalData)) != ErrorCode.SUCCESS) {
			getSequelIO().ioClose_M(ptrCalData);
			return err;
		}

		if (ptrCalData.gCalHeader.gCalType == CalibratorType.calWIDERANGE_LUM) {
			return ErrorCode.SUCCESS;
		}
		getSequelIO().ioClose_M(ptrCalData);
		return ErrorCode.ERR_UNKNOWN_CALIBRATOR;
	}

	/**
	 * Measures and stores dark current by type. Sigma types are handled inline, the LCD-style and
	 * G5-family types go to sipSetLCDDarkCurrent_M, Gamma and Gamma-Plus go to
	 * sipSetGammaPlusDarkCurrent_M, and CHANNEL_1 goes to sipChannel1SetDarkCurrent_M. The first
	 * matching branch wins, so a type listed in two branches takes the earlier one.
	 */
	ErrorCode sipSetDarkCurrentEx() {
		ErrorCode err;

		double[] dApplied = new double[3];

		long[] ulRedData = new long[1];
		long[] ulGreenData = new long[1];
		long[] ulBlueData = new long[1];

		CalDataBlock ptrCalData = this.getCalData();

		if (this.calibratorIsClosed()) {
			return ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		getChrFuncs().chromaResetCalHeaderMeasData_M(ptrCalData);

		if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_LCD)) {
			// Zeroes the stored Sigma dark current before sampling; the averaged samples then
			// replace it in the final sigmaSetDarkCurrent_M call.
			if ((err = getSigFuncs().sigmaSetDarkCurrent_M(ptrCalData, 0, 0, 0)) != ErrorCode.SUCCESS) {
				return err;
			}

			dApplied[0] = 0.0;
			dApplied[1] = 0.0;
			dApplied[2] = 0.0;

			/* Measure the dark current the selected number of times. */
			for (int i = 0; i < ptrCalData.gCalHeader.sNumDarkMeasToAvg; i++) {
				if ((err = getChrFuncs().chromaMeasureRedChannel_M(ptrCalData, ulRedData)) != ErrorCode.SUCCESS) {
					return err;
				}

				if ((err = getChrFuncs().chromaMeasureGreenChannel_M(ptrCalData, ulGreenData)) != ErrorCode.SUCCESS) {
					return err;
				}

				if ((err = getChrFuncs().chromaMeasureBlueChannel_M(ptrCalData, ulBlueData)) != ErrorCode.SUCCESS) {
					return err;
				}

				// Counts build up in doubles, so the average keeps its fraction until the rounding
				// step below.
				dApplied[0] += ulRedData[0];
				dApplied[1] += ulGreenData[0];
				dApplied[2] += ulBlueData[0];
			}

			/* Divide by the number of measurements to get the average. */
			dApplied[0] /= ptrCalData.gCalHeader.sNumDarkMeasToAvg;
			dApplied[1] /= ptrCalData.gCalHeader.sNumDarkMeasToAvg;
			dApplied[2] /= ptrCalData.gCalHeader.sNumDarkMeasToAvg;

			// Negative averages are floored at zero, then each one is rounded to the nearest whole
			// count; samples of 10, 11 and 12 average to 11, and an average of 10.5 rounds to 11.
			// With sNumDarkMeasToAvg of 0 the loop is skipped, 0.0 / 0 gives NaN, and the cast
			// turns NaN into 0.
			if (dApplied[0] < 0.0) {
				dApplied[0] = 0.0;
			}
			if (dApplied[1] < 0.0) {
				dApplied[1] = 0.0;
			}
			if (dApplied[2] < 0.0) {
				dApplied[2] = 0.0;
			}

			ulRedData[0] = (long) (dApplied[0] + 0.5);
			ulGreenData[0] = (long) (dApplied[1] + 0.5);
			ulBlueData[0] = (long) (dApplied[2] + 0.5);

			return getSigFuncs().sigmaSetDarkCurrent_M(ptrCalData, ulRedData[0], ulGreenData[0], ulBlueData[0]);
		} else if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGOSSAMER)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_CRT)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD_CRT)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED)) {
			return getSipLCD().sipSetLCDDarkCurrent_M(ptrCalData);
		} else if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_FRESNEL)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_PS2)) {
			return getSipGam().sipSetGammaPlusDarkCurrent_M(ptrCalData);
		} else if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_1)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_CRT)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD)) {
			return getSipGam().sipChannel1SetDarkCurrent_M(ptrCalData);
		} else {
			return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}
	}

	ErrorCode sipSetIntegrationTime(double dSeconds) {
		return sipSetIntegrationTime_M(this.getAllocatedBlock(), dSeconds);
	}

	/**
	 * Converts seconds to device ticks by dividing by dIntTimeResolution and rounding; at a
	 * resolution of 0.001 s, 0.0166 s becomes (long)(16.6 + 0.5) = 17 ticks. The open check goes
	 * through calibratorIsClosed, which reads the allocated block rather than ptrCalData.
	 */
	ErrorCode sipSetIntegrationTime_M(CalDataBlock ptrCalData, double dSeconds) {
		ErrorCode err = ErrorCode.SUCCESS;

		if (this.calibratorIsClosed()) {
			return ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
		}

		if ((ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_2)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_3)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calWIDERANGE_LUM)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_4)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_RGB)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calSIGMA_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_FRESNEL)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_PLUS_PS2)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_3E_WRLUM_PS2)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_C)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calGAMMA_5_CL)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_1)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHANNEL_3)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_CRT)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCHROMA5U_LCD_CRT)
				|| (ptrCalData.gCalHeader.gCalType == CalibratorType.calCIRRUS_LED)) {
			long ulITime = (long) ((dSeconds / ptrCalData.gCalHeader.dIntTimeResolution) + 0.5);

			if ((err = getChrFuncs().chromaSetIntegrationTime_M(ptrCalData, ulITime)) != ErrorCode.SUCCESS) {
				return err;
			}
			// Clearing PERIODS_SET means that, while FREQ_VALID is set, the next
			// sipAutoMeasureYxy_M call on a Chroma type reprograms a time based on refresh
			// periods, replacing the one set here.
			ptrCalData.gCalHeader.usITStatusFlag &= ~IntegrationTimeFlag.PERIODS_SET.getValue();
		} else {
			return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		}

		return ErrorCode.SUCCESS;
	}
	
	ErrorCode sipSupportsFunction(DeviceFunctions func) {
		return sipSupportsFunction_M(this.getAllocatedBlock(), func);
	}

	/**
	 * Reports whether the calibrator type supports a feature: SUCCESS means supported and
	 * ERR_FUNCTION_NOT_AVAILABLE means not. It makes no device call and no open check, reading
	 * only the header's type and, for two features, a stored version number. Features without a
	 * case fall to the outer default and are reported as supported for every type.
	 */
	ErrorCode sipSupportsFunction_M(CalDataBlock ptrCalData, DeviceFunctions func) {
		
		switch (func) {
		case FUNCTION_DARK_CURRENT:
			switch (ptrCalData.gCalHeader.gCalType) {
			case calCHROMA_LCD_LUM:
			case calCHROMA_LCD:
			case calSIGMA_4:
			case calSIGMA_RGB:
			case calSIGMA_LCD:
			case calGAMMA_PLUS_FRESNEL:
			case calGAMMA_PLUS_PS2:
			case calGAMMA_3:
			case calGAMMA_3E_WRLUM_PS2:
			case calGAMMA_3E:
			case calGOSSAMER:
				return ErrorCode.SUCCESS;
			default:
				return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
			}
		case FUNCTION_FREQUENCY_SENSOR:
			switch (ptrCalData.gCalHeader.gCalType) {
			case calCHROMA_3:
			case calCHROMA_4:
			case calCHROMA_LCD_LUM:
			case calCHROMA_LCD:
			case calSIGMA_4:
			case calSIGMA_RGB:
			case calSIGMA_LCD:
			case calGAMMA_3:
			case calGAMMA_3E_WRLUM_PS2:
			case calGAMMA_3E:
			case calGAMMA_5_C:
			case calGAMMA_5_CL:
			case calCHROMA5U_CRT:
			case calCHROMA5U_LCD:
			case calCHROMA5U_LCD_CRT:
				return ErrorCode.SUCCESS;
			default:
				return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
			}
		case FUNCTION_INT_TIME:
			switch (ptrCalData.gCalHeader.gCalType) {
			case calCHROMA_2:
			case calCHROMA_3:
			case calCHROMA_4:
			case calGAMMA:
			case calGAMMA_PLUS:
			case calGAMMA_PLUS_FRESNEL:
			case calGAMMA_PLUS_PS2:
			case calGAMMA_3:
			case calGAMMA_3E_WRLUM_PS2:
			case calGAMMA_3E:
			case calGAMMA_5_C:
			case calGAMMA_5_CL:
			case calCHANNEL_1:
			case calCHANNEL_3:
			case calCHROMA5U_CRT:
			case calCHROMA5U_LCD:
			case calCIRRUS_LED:
			case calCHROMA5U_LCD_CRT:
				return ErrorCode.SUCCESS;
			default:
				return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
			}
		case FUNCTION_AMBIENT:
			switch (ptrCalData.gCalHeader.gCalType) {
			case calGAMMA_5_CL:
			case calCIRRUS_LED:
				return ErrorCode.SUCCESS;
			default:
				return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
			}
		case FUNCTION_GREEN_SYNC:
			switch (ptrCalData.gCalHeader.gCalType) {
			case calGAMMA_5_C:
			case calGAMMA_5_CL:
				// Green sync on GAMMA_5_C and GAMMA_5_CL requires sChromaVersion to be 601 or
				// higher; the other listed types support it at any version.
				if (ptrCalData.gCalHeader.sChromaVersion >= 601) {
					return ErrorCode.SUCCESS;
				} else {
					return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
				}
			case calCHANNEL_1:
			case calCHANNEL_3:
			case calCIRRUS_LED:
				return ErrorCode.SUCCESS;
			default:
				return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
			}
		case FUNCTION_LCD_MEAS_MODE:
			switch (ptrCalData.gCalHeader.gCalType) {
			case calCHROMA_LCD_LUM:
			case calCHROMA_LCD:
			case calSIGMA_LCD:
			case calGAMMA_5_CL:
			case calCHANNEL_1:
			case calCHANNEL_3:
			case calCHROMA5U_LCD:
			case calCIRRUS_LED:
			case calCHROMA5U_LCD_CRT:
				return ErrorCode.SUCCESS;
			default:
				return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
			}
		case FUNCTION_LED:
			switch (ptrCalData.gCalHeader.gCalType) {
			case calCIRRUS_LED:
				return ErrorCode.SUCCESS;
			default:
				return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
			}
		case FUNCTION_EXTRA_CALIBRATIONS:
			switch (ptrCalData.gCalHeader.gCalType) {
			case calCHROMA5U_CRT:
			case calCHROMA5U_LCD:
			case calCHROMA5U_LCD_CRT:
				// Extra calibrations require the version held in the stored EEPROM copy to be at
				// least 32.
				if (ptrCalData.gEEPROM.eeEEPROMVersion >= 32) {
					return ErrorCode.SUCCESS;
				} else {
					return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
				}
			default:
				return ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
			}
		default:
			return ErrorCode.SUCCESS;
		}
	}
	
}
