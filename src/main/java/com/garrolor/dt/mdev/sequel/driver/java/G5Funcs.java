/*
 * Turns CH-5(U) colorimeter readings into Yxy values. sipG5Measure_M rejects a closed calibrator
 * and hands other calibrator types to sipAutoMeasureYxy_M; otherwise it picks a strategy from the
 * measure type. It either delegates to one of the two simultaneous edge-counting methods or the
 * sequential LCD routine, or it measures raw counts itself and scales them. Intermediate counts,
 * edge counts and scaled values are written into CalData.gCalHeader, which the helper calls
 * reached through getChrFuncs() also read and change. A measurement that gets through finishes the
 * same way in each method here: subtract dark current, floor at .0001, multiply by dMatrix to get
 * XYZ, normalize to x, y, z, optionally rescale Y, then report a timeout warning if enabled.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

/**
 * Holds no per-measurement state of its own beyond the constant below; all inputs and results live
 * in the CalDataBlock passed to each method, and device access goes through the objects returned
 * by getChrFuncs(), getSipCal() and getSipLCD().
 */
class G5Funcs extends AbstractSequelDriverFunction {

    static final long G5_MAX_EDGE = 2000;

    G5Funcs(SequelLMDriverJava driver){
        super(driver);
    }

    /**
     * Measure CH-5 data like ChromaMeasureYxy but also handles GAMMA-5 timing
     * and edge counting.
     *
     * If calType is set to {@link Structs.CalibratorType#calGAMMA_5_C},
     * {@link Structs.CalibratorType#calGAMMA_5_CL}, {@link Structs.CalibratorType#calCHANNEL_3},
     * {@link Structs.CalibratorType#calCHROMA5U_CRT}, {@link Structs.CalibratorType#calCHROMA5U_LCD},
     * {@link Structs.CalibratorType#calCHROMA5U_LCD_CRT} or {@link Structs.CalibratorType#calCIRRUS_LED},
     * then the measurement timing type is used; any other device is measured with sipAutoMeasureYxy_M.
     *
     * <ol>
     *     <li>{@link Structs.MeasureType#MEASTYPE_LCD_SIM0} measures all channels by edge counting.</li>
     *     <li>{@link Structs.MeasureType#MEASTYPE_LCD_SIM} does the same, but CHROMA5U devices
     *         split the edge counted measurement in two parts.</li>
     *     <li>{@link Structs.MeasureType#MEASTYPE_LCD_SEQ} measures the channels sequentially.</li>
     *     <li>{@link Structs.MeasureType#MEASTYPE_CRT_FIXED} takes a scaled measurement at the current
     *         integration time.</li>
     *     <li>{@link Structs.MeasureType#MEASTYPE_CRT_AUTOFREQ} measures the monitor frequency and sets
     *         the integration time if needed, then measures like
     *         {@link Structs.MeasureType#MEASTYPE_CRT_AUTODARK}.</li>
     *     <li>{@link Structs.MeasureType#MEASTYPE_CRT_AUTODARK} measures raw counts; channels at or below
     *         75% of the periods are measured again by edge counting.</li>
     * </ol>
     *
     * Be sure to also check for {@link Structs.ErrorCode#WARNING_MEASUREMENT_TIMEOUT} to determine if a
     * measurement timeout has occurred.
     *
     * @param CalData {@link CalDataBlock} calibrator object
     * @param units   {@link Structs.LuminanceUnit#CANDELAS} or {@link Structs.LuminanceUnit#NITS}
     * @param meastype  {@link Structs.MeasureType} timing type
     * @param dYxyData pointer to dYxy data {@link C_dYxy} structure to hold results
     * @return {@link Structs.ErrorCode}
     */
    Structs.ErrorCode sipG5Measure_M(CalDataBlock CalData, Structs.LuminanceUnit units, Structs.MeasureType meastype, C_dYxy dYxyData){

        /* measure red, green, blue and do matrix math */
        Structs.ErrorCode ret = Structs.ErrorCode.SUCCESS;
        // Receives X, Y, Z from the matrix multiply at the end of the method; index 1 becomes the
        // luminance Y and all three are used for the chromaticity denominator.
        double[] dXYZdata = new double[3];
        // Edge counts per channel after doubling for the listed calibrator types; only filled for
        // channels that go through the edge-counted path in the dark branch.
        long[] ulData = new long[3];
        // Scratch value for the computed edge count of one channel; reused for red, green and blue
        // in turn.
        long ultemp;
        // One flag per channel; set when that channel's raw count is at or below 75% of usPeriods
        // and so gets a second, edge-counted measurement.
        boolean bDarkMeasRed, bDarkMeasGreen, bDarkMeasBlue;
        // One-element arrays act as out-parameters: each chroma helper returns an ErrorCode and
        // delivers its reading in element 0, which is copied into the header before the next call
        // reuses the array.
        long[] lTmp = new long[1];
        double[] dTmp = new double[1];

        // Checked before any header field is touched, so this error leaves CalData and dYxyData
        // unchanged.
        if(CalData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED){
            return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
        }
        // Only these seven calibrator types go through the timing logic below. For any other type,
        // meastype is ignored and the result of sipAutoMeasureYxy_M is returned unchanged,
        // including its error code.
        if(CalData.gCalHeader.gCalType != Structs.CalibratorType.calGAMMA_5_C &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calGAMMA_5_CL &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHANNEL_3 &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHROMA5U_CRT &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHROMA5U_LCD &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHROMA5U_LCD_CRT &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCIRRUS_LED){
            /* if this is a non-CH-5(U) device, then just call sipAutoMeasureYxy_M() */
            return getSipCal().sipAutoMeasureYxy_M(CalData, units, dYxyData);
        }

        // Clears the per-measurement fields of the header before any case runs. The two
        // simultaneous-mode methods below call it again at their own start, so on those paths it
        // runs twice.
        getChrFuncs().chromaResetCalHeaderMeasData_M(CalData);

        // The three LCD cases return the delegated method's result directly and skip the
        // dark-current, matrix and unit steps at the end of this method. The CRT cases and the
        // default leave the switch and share that tail.
        switch(meastype){
            case MEASTYPE_LCD_SIM0: return sipMeasureLCDYxySimW_M(CalData, units, dYxyData);
            case MEASTYPE_LCD_SIM:
                // Only the three CHROMA5U types use the two-part edge measurement; GAMMA_5_C,
                // GAMMA_5_CL, CHANNEL_3 and CIRRUS_LED use the single-pass version.
                if(CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_CRT ||
                        CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD ||
                        CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD_CRT){
                    return sipMeasureLCDYxySimW4_M(CalData, units, dYxyData);
                } else {
                    return sipMeasureLCDYxySimW_M(CalData, units, dYxyData);
                }
            case MEASTYPE_LCD_SEQ:
                return getSipLCD().sipMeasureLCDYxySeq_M(CalData, units, dYxyData);
            case MEASTYPE_CRT_FIXED:
                // The helper's single output value goes into the red slot of dRGBscaled, which
                // then passes through the shared dark-current and matrix steps after the switch.
                if((ret = getChrFuncs().chromaMeasureRGBScaledW_M(CalData, dTmp)) != Structs.ErrorCode.SUCCESS) return ret;
                CalData.gCalHeader.dRGBscaled[Structs.Channel.RED.getValue()]= dTmp[0];
                break;
            case MEASTYPE_CRT_AUTOFREQ:
                // The FREQ_VALID bit of usITStatusFlag decides the setup. If it is clear, the
                // monitor frequency is measured and the integration time is set from usPeriods. If
                // it is set and PERIODS_SET is clear, the else branch derives the integration time
                // from the stored dMonFreq. If both bits are set, no setup runs.
                if((CalData.gCalHeader.usITStatusFlag & Structs.IntegrationTimeFlag.FREQ_VALID.getValue()) == 0) {
                    /* measure red and set int time */
                    ret = getSipCal().sipMeasMonFreqAndSetIntTime_M(CalData, CalData.gCalHeader.usPeriods, dTmp);
                    // If frequency measurement is not available on the device, the integration
                    // time is set to 1.0 instead, and only a failure of that call aborts.
                    // ERR_FF_COULD_NOT_SYNC from the frequency measurement is tolerated, and the
                    // code proceeds to the raw measurement. Any other failure is returned.
                    if(ret == Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE){
                        /* set int time to 1 sec */
                        if((ret = getSipCal().sipSetIntegrationTime_M(CalData, 1.0))!= Structs.ErrorCode.SUCCESS){
                            return ret;
                        }
                        /* FALL THROUGH INTO AUTO DARK */
                    } else if(ret != Structs.ErrorCode.SUCCESS && ret != Structs.ErrorCode.ERR_FF_COULD_NOT_SYNC){
                        /* autosync returned, failed */
                        return ret;
                    }
                }
                /* if the frequency is known and the int time is not set, then set it to the number of periods */
                else if((CalData.gCalHeader.usITStatusFlag & Structs.IntegrationTimeFlag.PERIODS_SET.getValue()) == 0) {
                    // Converts one monitor period into integration-time units. For dMonFreq 60 and
                    // dIntTimeResolution 0.0001, 1/60/0.0001 is about 166.67 units per period.
                    double dIntTime = 1.0 / CalData.gCalHeader.dMonFreq / CalData.gCalHeader.dIntTimeResolution;
                    // Multiplies by usPeriods and rounds to the nearest unit by adding 0.5 before
                    // truncation. With usPeriods 10, 1666.67 + 0.5 gives 1667.
                    long ulPeriodTime = (long)(dIntTime * (double)CalData.gCalHeader.usPeriods + 0.5);
                    /* mark the periods as set to avoid setting the int time again */
                    CalData.gCalHeader.usITStatusFlag |= Structs.IntegrationTimeFlag.PERIODS_SET.getValue();
                    // The PERIODS_SET bit is already set when this call runs, so it stays set even
                    // when this call returns an error.
                    if((ret = getChrFuncs().chromaSetIntegrationTime_M(CalData, ulPeriodTime)) != Structs.ErrorCode.SUCCESS) {
                        return ret;
                    }
                }
            // MEASTYPE_CRT_AUTOFREQ has no break, so once its frequency and integration-time setup
            // succeeds it continues into this raw-count measurement.
            case MEASTYPE_CRT_AUTODARK:
                /* measure raw counts for each channel */
                if((ret = getChrFuncs().chromaMeasureRedChannelW_M(CalData, CalData.gCalHeader.gSyncType, lTmp)) != Structs.ErrorCode.SUCCESS) return ret;
                // Each reading is copied into ulRawData straight after its call, because lTmp is
                // overwritten by the next channel's call.
                CalData.gCalHeader.ulRawData[Structs.Channel.RED.getValue()] = lTmp[0];
                if((ret = getChrFuncs().chromaMeasureGreenChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return ret;
                CalData.gCalHeader.ulRawData[Structs.Channel.GREEN.getValue()] = lTmp[0];
                if((ret = getChrFuncs().chromaMeasureBlueChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return ret;
                CalData.gCalHeader.ulRawData[Structs.Channel.BLUE.getValue()] = lTmp[0];

                /* determine if a raw measurement is at most 75% of periods, and if so, do autodark:
                 *   compute the number of edges from the raw counts and the LCD period target,
                 *   then measure again using that number of edges.
                 * if autodark, set dRGBscaled[] from the edge time per counted edge
                 * else set dRGBscaled[] by scaling the raw count with (cal int time / current int time)
                 */
                bDarkMeasRed = false;
                bDarkMeasGreen = false;
                bDarkMeasBlue = false;
                // A channel counts as dark when its raw count is at or below three quarters of
                // usPeriods. With usPeriods 100 the limit is 75, so a count of 75 is dark and 76
                // is not. The comparison is done in double arithmetic, so the limit need not be a
                // whole number.
                if(CalData.gCalHeader.ulRawData[Structs.Channel.RED.getValue()] <= (CalData.gCalHeader.usPeriods * 0.75)) bDarkMeasRed = true;
                if(CalData.gCalHeader.ulRawData[Structs.Channel.GREEN.getValue()] <= (CalData.gCalHeader.usPeriods * 0.75)) bDarkMeasGreen = true;
                if(CalData.gCalHeader.ulRawData[Structs.Channel.BLUE.getValue()] <= (CalData.gCalHeader.usPeriods * 0.75)) bDarkMeasBlue = true;
                /* if any meas is at most 75%, do autodark */
                if(bDarkMeasRed || bDarkMeasGreen || bDarkMeasBlue){
                    // Every channel gets an edge count once any channel is dark, because all three
                    // are programmed and measured together below. Channels that are not dark get
                    // one edge, and their edge reading is not used in the scaling.
                    if(bDarkMeasRed){
                        // Edge count is the raw count per second of integration (ulCurrentIntTime
                        // times dIntTimeResolution), doubled, times dLCDPeriodTarget times
                        // dMeasResolution, rounded. With raw 300, ulCurrentIntTime 1000 and
                        // resolution 0.001 the rate is 300 per second; doubled to 600 and
                        // multiplied by a target product of 0.05 this gives 30.5, truncated to 30
                        // edges.
                        ultemp = (long)(((double)CalData.gCalHeader.ulRawData[Structs.Channel.RED.getValue()]/(CalData.gCalHeader.ulCurrentIntTime * CalData.gCalHeader.dIntTimeResolution))
                                *2.0 * (CalData.gCalHeader.dLCDPeriodTarget * CalData.gCalHeader.dMeasResolution) + .5);
                        // A very dark channel can round to 0 edges; raising it to 1 keeps an edge
                        // measurement requested and keeps the later division by usEdgeNumCounts
                        // away from zero.
                        if(ultemp == 0) ultemp ++;
                        // This value is both what chromaSetNumEdgesForMeasW_M receives and what
                        // the dRGBscaled formula below divides by, so the two stay consistent.
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()] = (int)ultemp;
                    } else {
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()] = 1;
                    }
                    if(bDarkMeasGreen){
                        ultemp = (long)(((double)CalData.gCalHeader.ulRawData[Structs.Channel.GREEN.getValue()]/(CalData.gCalHeader.ulCurrentIntTime * CalData.gCalHeader.dIntTimeResolution))
                                *2.0 * (CalData.gCalHeader.dLCDPeriodTarget * CalData.gCalHeader.dMeasResolution) + .5);
                        if(ultemp == 0) ultemp++;
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()] = (int)ultemp;
                    } else {
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()] = 1;
                    }
                    if(bDarkMeasBlue){
                        ultemp = (long)(((double)CalData.gCalHeader.ulRawData[Structs.Channel.BLUE.getValue()]/(CalData.gCalHeader.ulCurrentIntTime * CalData.gCalHeader.dIntTimeResolution))
                                *2.0 * (CalData.gCalHeader.dLCDPeriodTarget * CalData.gCalHeader.dMeasResolution) + .5);
                        if(ultemp == 0) ultemp++;
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()] = (int)ultemp;
                    } else {
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()] = 1;
                    }
                    // All three edge counts are sent before chromaMeasureRGBEdgeW_M. That call
                    // yields the red edge value, and the green and blue calls after it fill the
                    // other two slots of ulEdgeRawData.
                    if((ret = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.RED.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()])) != Structs.ErrorCode.SUCCESS) return ret;
                    if((ret = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.GREEN.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()])) != Structs.ErrorCode.SUCCESS) return ret;
                    if((ret = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.BLUE.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()])) != Structs.ErrorCode.SUCCESS) return ret;
                    if((ret = getChrFuncs().chromaMeasureRGBEdgeW_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return ret;
                    CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = lTmp[0];
                    if((ret = getChrFuncs().chromaMeasureGreenChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return ret;
                    CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = lTmp[0];
                    if((ret = getChrFuncs().chromaMeasureBlueChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return ret;
                    CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = lTmp[0];
                    /* check for timeouts */
                    if(CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] == CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.RED.getValue()] ||
                            CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] == CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.GREEN.getValue()] ||
                            CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] == CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.BLUE.getValue()]){
                        // A reading equal to the channel's entry in gEEPROM.eeTimeoutMeasValues
                        // counts as a timeout. Only the flag is set; the computation continues
                        // with that reading, and the flag affects the return value only at the
                        // end.
                        CalData.gCalHeader.ucTimeoutFlag = true;
                    }
                }
                // Dark channels use the edge reading, others the raw reading scaled by integration
                // times. The type list in this test is the same seven types admitted at the top of
                // the method, and for those the edge count is doubled before use.
                if(bDarkMeasRed){
                    /* set dRGBscaled[] = dCalIntTimeSecs divided by the edge time per counted edge */
                    if(CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_C ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_CL ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHANNEL_3 ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_CRT ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD_CRT ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCIRRUS_LED){
                        // ulEdgeRawData is multiplied as a long, so the doubled count is exact
                        // before it is converted to double in the division below.
                        ulData[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] * 2;
                    } else {
                        ulData[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()];
                    }
                    // Example: an edge reading of 5000 doubled to 10000 over 10 edges gives 1000
                    // counts per edge. Times dMeasResolution 0.000001 that is 0.001, and
                    // dCalIntTimeSecs 1.0 divided by 0.001 gives 1000. Fewer counts per edge yield
                    // a larger value, the inverse of the raw-count path.
                    CalData.gCalHeader.dRGBscaled[Structs.Channel.RED.getValue()] = CalData.gCalHeader.dCalIntTimeSecs[Structs.Channel.RED.getValue()] /
                            (((double)ulData[Structs.Channel.RED.getValue()]/CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()])
                                    *(CalData.gCalHeader.dMeasResolution));
                } else {
                    // Channels that are not dark scale the raw count by ulCalIntTime over
                    // ulCurrentIntTime. GAMMA_5_C, GAMMA_5_CL, CHANNEL_3 and CIRRUS_LED also halve
                    // it; the three CHROMA5U types do not.
                    if(CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_C ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_CL ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHANNEL_3 ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCIRRUS_LED){
                        // Example: raw 800, ulCalIntTime 1000 and ulCurrentIntTime 2000 give 800 *
                        // 0.5 * 0.5 = 200 here. The CHROMA5U branch below would give 400 for the
                        // same inputs.
                        CalData.gCalHeader.dRGBscaled[Structs.Channel.RED.getValue()] = ((double)CalData.gCalHeader.ulRawData[Structs.Channel.RED.getValue()]) * 0.5 *
                                (((double)CalData.gCalHeader.ulCalIntTime[Structs.Channel.RED.getValue()])/((double)CalData.gCalHeader.ulCurrentIntTime));
                    } else {
                        CalData.gCalHeader.dRGBscaled[Structs.Channel.RED.getValue()] = ((double)CalData.gCalHeader.ulRawData[Structs.Channel.RED.getValue()]) *
                                (((double)CalData.gCalHeader.ulCalIntTime[Structs.Channel.RED.getValue()])/((double)CalData.gCalHeader.ulCurrentIntTime));
                    }
                }
                // Green repeats the red logic with its own dark flag, edge count, calibration time
                // and integration-time ratio; the channels are decided independently, so one can
                // use edges while another uses raw counts.
                if(bDarkMeasGreen){
                    /* set dRGBscaled[] = dCalIntTimeSecs divided by the edge time per counted edge */
                    if(CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_C ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_CL ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHANNEL_3 ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_CRT ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD_CRT ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCIRRUS_LED) {
                        ulData[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] * 2;
                    } else {
                        ulData[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()];
                    }
                    CalData.gCalHeader.dRGBscaled[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.dCalIntTimeSecs[Structs.Channel.GREEN.getValue()] /
                            (((double)ulData[Structs.Channel.GREEN.getValue()]/CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()])
                                    *(CalData.gCalHeader.dMeasResolution));
                } else {
                    // Same halving rule as for red: only the four non-CHROMA5U types among the
                    // seven multiply by 0.5.
                    if(CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_C ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_CL ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHANNEL_3 ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCIRRUS_LED){
                        CalData.gCalHeader.dRGBscaled[Structs.Channel.GREEN.getValue()] = ((double)CalData.gCalHeader.ulRawData[Structs.Channel.GREEN.getValue()]) * 0.5 *
                                (((double)CalData.gCalHeader.ulCalIntTime[Structs.Channel.GREEN.getValue()])/((double)CalData.gCalHeader.ulCurrentIntTime));
                    } else {
                        CalData.gCalHeader.dRGBscaled[Structs.Channel.GREEN.getValue()] = ((double)CalData.gCalHeader.ulRawData[Structs.Channel.GREEN.getValue()]) *
                                (((double)CalData.gCalHeader.ulCalIntTime[Structs.Channel.GREEN.getValue()])/((double)CalData.gCalHeader.ulCurrentIntTime));
                    }
                }
                // Blue repeats the same choice as red and green, using its own dark flag, edge
                // count and calibration time.
                if(bDarkMeasBlue){
                    /* set dRGBscaled[] = dCalIntTimeSecs divided by the edge time per counted edge */
                    if(CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_C ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_CL ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHANNEL_3 ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_CRT ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD_CRT ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCIRRUS_LED) {
                        ulData[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] * 2;
                    } else {
                        ulData[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()];
                    }
                    // The edge count in the divisor is at least 1 on this path, because any count
                    // computed as 0 was raised to 1 above.
                    CalData.gCalHeader.dRGBscaled[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.dCalIntTimeSecs[Structs.Channel.BLUE.getValue()] /
                            (((double)ulData[Structs.Channel.BLUE.getValue()]/CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()])
                                    *(CalData.gCalHeader.dMeasResolution));
                } else {
                    if(CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_C ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_CL ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHANNEL_3 ||
                            CalData.gCalHeader.gCalType == Structs.CalibratorType.calCIRRUS_LED) {
                        CalData.gCalHeader.dRGBscaled[Structs.Channel.BLUE.getValue()] = ((double) CalData.gCalHeader.ulRawData[Structs.Channel.BLUE.getValue()]) * 0.5 *
                                (((double) CalData.gCalHeader.ulCalIntTime[Structs.Channel.BLUE.getValue()]) / ((double) CalData.gCalHeader.ulCurrentIntTime));
                    } else {
                        CalData.gCalHeader.dRGBscaled[Structs.Channel.BLUE.getValue()] = ((double)CalData.gCalHeader.ulRawData[Structs.Channel.BLUE.getValue()]) *
                                (((double)CalData.gCalHeader.ulCalIntTime[Structs.Channel.BLUE.getValue()])/((double)CalData.gCalHeader.ulCurrentIntTime));
                    }
                }
                // Leaves the switch so the shared dark-current subtraction, matrix multiply and
                // normalization below run on dRGBscaled.
                break;
            // Any other measure type does no device work here and goes straight to the tail with
            // the dRGBscaled values already in the header.
            default:
                break;
        }

        /* Note that we subtract dark current in CH5 scaled counts. */
        /* if darkcurrent is greater than the counts, result will be negative. just set it to really small for this case */
        /* set each of these to .0001 instead of 0 to avoid dividing by 0 later on */
        CalData.gCalHeader.dRGBscaled[Structs.Channel.RED.getValue()] -= CalData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_RED.getValue()];
        // Dark current is indexed with the DARK_CURRENT_* channel values, not RED, GREEN and BLUE.
        // Example: a scaled value of 0.5 minus a dark current of 0.8 gives -0.3, which is replaced
        // by .0001.
        if(CalData.gCalHeader.dRGBscaled[Structs.Channel.RED.getValue()] < .0001) CalData.gCalHeader.dRGBscaled[Structs.Channel.RED.getValue()] = .0001;
        CalData.gCalHeader.dRGBscaled[Structs.Channel.GREEN.getValue()] -= CalData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_GREEN.getValue()];
        if(CalData.gCalHeader.dRGBscaled[Structs.Channel.GREEN.getValue()] < .0001) CalData.gCalHeader.dRGBscaled[Structs.Channel.GREEN.getValue()] = .0001;
        CalData.gCalHeader.dRGBscaled[Structs.Channel.BLUE.getValue()] -= CalData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_BLUE.getValue()];
        if(CalData.gCalHeader.dRGBscaled[Structs.Channel.BLUE.getValue()] < .0001) CalData.gCalHeader.dRGBscaled[Structs.Channel.BLUE.getValue()] = .0001;

        /* do matrix math */
        if(Matrix.matMult(CalData.gCalHeader.dMatrix, 3, 3, /* Yxy conversion matrix */
                CalData.gCalHeader.dRGBscaled, 3, 1,	/* RGB CH5 scaled data */
                dXYZdata) != Structs.ErrorCode.SUCCESS){
            // Any matMult failure is reported as ERR_INVALID_MATRICES_ORDER, whatever code matMult
            // returned, and dYxyData is left untouched.
            return Structs.ErrorCode.ERR_INVALID_MATRICES_ORDER;
        }

        // Y is taken from the second XYZ component before normalization, so on the
        // zero-denominator path below Y is still set while x, y and z are zeroed.
        dYxyData.Y = dXYZdata[1];
        // Example: XYZ of 20, 30 and 50 sums to 100, giving x 0.2, y 0.3 and z 0.5, with Y 30.
        // Whenever the denominator is nonzero, x, y and z sum to 1 up to rounding.
        double dDenom = dXYZdata[0] + dXYZdata[1] + dXYZdata[2];
        if(dDenom == 0.0) {
            dYxyData.x = 0.0;
            dYxyData.y = 0.0;
            dYxyData.z = 0.0;
            // Returns before the unit conversion and the timeout check, so Y stays unscaled and a
            // timeout flag set earlier is not reported on this path.
            return Structs.ErrorCode.ERR_DIVIDE_BY_ZERO;
        } else {
            dYxyData.x = dXYZdata[0] / dDenom;
            dYxyData.y = dXYZdata[1] / dDenom;
            dYxyData.z = dXYZdata[2] / dDenom;
        }

        /* if this was called for CANDELAS, then do the conversion here */
        if(units == Structs.LuminanceUnit.CANDELAS) {
            // Only CANDELAS rescales Y, by this fixed factor; NITS or any other unit leaves Y as
            // computed, and x, y, z are never affected.
            dYxyData.Y *= 3.425014379251237;
        }

        // ucTimeoutFlag alone does not change the result: the warning is returned only when
        // bEnableTimeoutWarning is also set, otherwise a timed-out measurement reports SUCCESS.
        if(CalData.gCalHeader.bEnableTimeoutWarning && CalData.gCalHeader.ucTimeoutFlag)
            return Structs.ErrorCode.WARNING_MEASUREMENT_TIMEOUT;
        else
            return Structs.ErrorCode.SUCCESS;
    }

    /**
     * Measure LCD panel like ChromaMeasureYxy, but
     * also handles timing issues by automatically choosing the correct
     * number of edges.
     *
     * @param CalData {@link CalDataBlock} calibration block
     * @param units {@link Structs.LuminanceUnit#CANDELAS} or {@link Structs.LuminanceUnit#NITS}
     * @param dYxyData pointer to dYxy data {@link C_dYxy} structure to hold results
     * @return {@link Structs.ErrorCode}
     */
    Structs.ErrorCode sipMeasureLCDYxySimW_M(CalDataBlock CalData, Structs.LuminanceUnit units, C_dYxy dYxyData){
        // Doubled edge counts per channel, filled by the type-matched branch further down and used
        // as the numerator in the per-edge scaling.
        long[] ulData = new long[3];
        double[] XYZdata = new double[3];
        Structs.ErrorCode err;
        // Set when any channel's one-edge probe reading needs more than one edge; a single true
        // value causes all three channels to be measured again.
        boolean bReMeas = false;
        long ultemp;
        // Out-parameter for the chroma helper calls; each reading is copied into ulEdgeRawData
        // before the next call reuses it.
        long[] lBuf = new long[1];

        // Returns before the reset call, so a closed calibrator leaves the header untouched.
        if(CalData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED){ return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN; }

        /* only allow this function for CH-5(U) type devices */
        if(CalData.gCalHeader.gCalType != Structs.CalibratorType.calGAMMA_5_C &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calGAMMA_5_CL &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHANNEL_3 &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHROMA5U_CRT &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHROMA5U_LCD &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHROMA5U_LCD_CRT &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCIRRUS_LED) {
            // Unlike sipG5Measure_M, which hands other types to sipAutoMeasureYxy_M, this method
            // refuses them.
            return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
        }

        /* measure one edge per channel first, then set the number of edges so the measurement
         * reaches dLCDPeriodTarget (limited by usSimModeMaxEdge) and measure again if needed. */

        getChrFuncs().chromaResetCalHeaderMeasData_M(CalData);

        /* start with one edge per channel */
        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()] = 1;
        // usEdgeNumCounts is both what the device is programmed with and the divisor in the
        // scaling below, so a channel that keeps one edge is scaled by 1.
        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()] = 1;
        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()] = 1;

        // The edge counts must reach the device before chromaMeasureRGBEdgeW_M starts the probe
        // measurement; if any of the three setting calls fails, no measurement is made.
        if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.RED.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()])) != Structs.ErrorCode.SUCCESS) return err;
        if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.GREEN.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()])) != Structs.ErrorCode.SUCCESS) return err;
        if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.BLUE.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()])) != Structs.ErrorCode.SUCCESS) return err;

        if((err = getChrFuncs().chromaMeasureRGBEdgeW_M(CalData, lBuf)) != Structs.ErrorCode.SUCCESS) return err;
        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = lBuf[0];
        if((err = getChrFuncs().chromaMeasureGreenChannel_M(CalData, lBuf)) != Structs.ErrorCode.SUCCESS) return err;
        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = lBuf[0];
        if((err = getChrFuncs().chromaMeasureBlueChannel_M(CalData, lBuf)) != Structs.ErrorCode.SUCCESS) return err;
        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = lBuf[0];

        // A channel needs more edges only when its one-edge reading is below dLCDPeriodTarget; the
        // new count is the rounded ratio. With a target of 1000 and a reading of 240, 1000/240 is
        // about 4.17, plus 0.5 truncates to 4 edges.
        if(CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] < CalData.gCalHeader.dLCDPeriodTarget){
            // A reading of 0 makes the double division infinite; Java's cast then yields
            // Long.MAX_VALUE, which the next line clamps to usSimModeMaxEdge.
            ultemp = (long)((CalData.gCalHeader.dLCDPeriodTarget / (double)CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()]) + .5);
            // Caps the edge count: a reading of 5 against a target of 1000 asks for 200 edges, so
            // with usSimModeMaxEdge 100 the count becomes 100.
            if(ultemp > CalData.gCalHeader.usSimModeMaxEdge) ultemp = CalData.gCalHeader.usSimModeMaxEdge;
            // Because the reading is below the target, the ratio exceeds 1 and the rounded value
            // is at least 1. A result of exactly 1, meaning the reading is above two thirds of the
            // target, keeps the probe value and triggers no re-measure for this channel.
            if(ultemp != 1) {
                CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()] = (int)ultemp;
                bReMeas = true;
            }
        }
        // Green uses the same rounded ratio and cap as red, writing its own edge count.
        if(CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] < CalData.gCalHeader.dLCDPeriodTarget){
            ultemp = (long)((CalData.gCalHeader.dLCDPeriodTarget / (double)CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()]) + .5);
            if(ultemp > CalData.gCalHeader.usSimModeMaxEdge) ultemp = CalData.gCalHeader.usSimModeMaxEdge;
            if(ultemp != 1) {
                CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()] = (int)ultemp;
                bReMeas = true;
            }
        }
        // Blue uses the same rounded ratio and cap; any channel raising its count is enough to set
        // bReMeas.
        if(CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] < CalData.gCalHeader.dLCDPeriodTarget){
            ultemp = (long)((CalData.gCalHeader.dLCDPeriodTarget / (double)CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()]) + .5);
            if(ultemp > CalData.gCalHeader.usSimModeMaxEdge) ultemp = CalData.gCalHeader.usSimModeMaxEdge;
            if(ultemp != 1) {
                CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()] = (int)ultemp;
                bReMeas = true;
            }
        }
        /* re-measure if needed */
        if(bReMeas) {
            // All three channels are programmed and measured again even if only one count changed.
            // Channels still at one edge are read again with one edge, and every new reading
            // replaces the probe value.
            if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.RED.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()])) != Structs.ErrorCode.SUCCESS) return err;
            if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.GREEN.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()])) != Structs.ErrorCode.SUCCESS) return err;
            if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.BLUE.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()])) != Structs.ErrorCode.SUCCESS) return err;
            if((err = getChrFuncs().chromaMeasureRGBEdgeW_M(CalData, lBuf)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = lBuf[0];
            if((err = getChrFuncs().chromaMeasureGreenChannel_M(CalData, lBuf)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = lBuf[0];
            if((err = getChrFuncs().chromaMeasureBlueChannel_M(CalData, lBuf)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = lBuf[0];
        }

        // The timeout test looks only at the final readings, so a probe reading that hit the
        // timeout value and was then replaced by a re-measure does not set the flag.
        if(CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] ==  CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.RED.getValue()] ||
                CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] ==  CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.GREEN.getValue()] ||
                CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] ==  CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.BLUE.getValue()]) {
            CalData.gCalHeader.ucTimeoutFlag = true;
        }

        // The type list matches the one checked at the top, so every channel's edge reading is
        // doubled here before scaling.
        if(CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_C ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_CL ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHANNEL_3 ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_CRT ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD_CRT ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calCIRRUS_LED) {
            ulData[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] * 2;
            ulData[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] * 2;
            ulData[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] * 2;
        }
        /* set dEdgeRGBscaled[] = dCalIntTimeSecs, in seconds, divided by RawCount per number of edges counted */
        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] = CalData.gCalHeader.dCalIntTimeSecs[Structs.Channel.RED.getValue()] /
                (((double)ulData[Structs.Channel.RED.getValue()]/(double)CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()])
                        *(CalData.gCalHeader.dMeasResolution));

        // Results go to dEdgeRGBscaled rather than dRGBscaled as in sipG5Measure_M. The value is
        // dCalIntTimeSecs over counts per edge times dMeasResolution, and dark current is
        // subtracted only after that scaling.
        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] -= CalData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_RED.getValue()];
        if(CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] < .0001) CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] = .0001;

        /* set dEdgeRGBscaled[] = dCalIntTimeSecs, in seconds, divided by RawCount per number of edges counted */
        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.dCalIntTimeSecs[Structs.Channel.GREEN.getValue()] /
                (((double)ulData[Structs.Channel.GREEN.getValue()]/(double)CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()])
                        *(CalData.gCalHeader.dMeasResolution));
        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] -= CalData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_GREEN.getValue()];
        // Green and blue use <= where red uses <; either way a value ending at exactly .0001 stays
        // .0001, so the result is the same.
        if(CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] <= .0001) CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] = .0001;

        /* set dEdgeRGBscaled[] = dCalIntTimeSecs, in seconds, divided by RawCount per number of edges counted */
        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.dCalIntTimeSecs[Structs.Channel.BLUE.getValue()] /
                (((double)ulData[Structs.Channel.BLUE.getValue()]/(double)CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()])
                        *(CalData.gCalHeader.dMeasResolution));

        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] -= CalData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_BLUE.getValue()];
        if(CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] <= .0001) CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] = .0001;

        /* do matrix math */
        if((err = Matrix.matMult(CalData.gCalHeader.dMatrix, 3, 3, /* Yxy conversion matrix */
                CalData.gCalHeader.dEdgeRGBscaled, 3, 1,	/* RGB CH5 scaled data */
                XYZdata)) != Structs.ErrorCode.SUCCESS){
            // matMult's own error code is passed back unchanged here, unlike sipG5Measure_M, which
            // maps every failure to ERR_INVALID_MATRICES_ORDER.
            return err;
        }

        // Same normalization as in sipG5Measure_M: Y is set first, and a zero sum of XYZ returns
        // ERR_DIVIDE_BY_ZERO with x, y and z zeroed and no unit conversion.
        dYxyData.Y = XYZdata[1];
        double dDenom = XYZdata[0] + XYZdata[1] + XYZdata[2];
        if(dDenom == 0.0) {
            dYxyData.x = 0.0;
            dYxyData.y = 0.0;
            dYxyData.z = 0.0;
            return Structs.ErrorCode.ERR_DIVIDE_BY_ZERO;
        } else {
            dYxyData.x = XYZdata[0] / dDenom;
            dYxyData.y = XYZdata[1] / dDenom;
            dYxyData.z = XYZdata[2] / dDenom;
        }

        /* if this was called for CANDELAS, then do the conversion here */
        if(units == Structs.LuminanceUnit.CANDELAS) {
            dYxyData.Y *= 3.425014379251237;
        }

        // The timeout warning depends on the flag set from the final readings above and on
        // bEnableTimeoutWarning; otherwise SUCCESS is returned.
        if(CalData.gCalHeader.bEnableTimeoutWarning && CalData.gCalHeader.ucTimeoutFlag)
            return Structs.ErrorCode.WARNING_MEASUREMENT_TIMEOUT;
        else
            return Structs.ErrorCode.SUCCESS;
    }

    /**
     * Measure LCD panel like ChromaMeasureYxy,
     * but also handles timing issues by automatically choosing the correct
     * number of edges. The edge counted measurement is split in two parts.
     * @param CalData {@link CalDataBlock}  calibration object
     * @param units {@link Structs.LuminanceUnit#CANDELAS} or {@link Structs.LuminanceUnit#NITS}
     * @param dYxyData pointer to dYxy data {@link C_dYxy} structure to hold results
     * @return {@link Structs.ErrorCode}
     */
    Structs.ErrorCode sipMeasureLCDYxySimW4_M(CalDataBlock CalData, Structs.LuminanceUnit units, C_dYxy dYxyData){
        // Doubled edge totals per channel, taken from ulEdgeRawData after whichever combination of
        // partial readings the code below chooses.
        long[] ulData = new long[3];
        double[] XYZdata = new double[3];
        Structs.ErrorCode err;
        // First set when a channel's probe reading needs more edges; reused later to mean that the
        // two partial readings disagree and a third reading is needed.
        boolean bReMeas = false;
        long ultemp;
        // Out-parameter for the chroma helper calls; each reading is copied into one of the
        // ulEdgeRawData arrays before the next call.
        long[] lTmp = new long[1];

        // Returns before the reset call, so a closed calibrator leaves the header untouched.
        if(CalData.gCalHeader.gCommStatus == Structs.CommStatus.statusCLOSED){
            return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;
        }
        /* only allow this function for CH-5(U) type devices */
        if(CalData.gCalHeader.gCalType != Structs.CalibratorType.calGAMMA_5_C &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calGAMMA_5_CL &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHANNEL_3 &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHROMA5U_CRT &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHROMA5U_LCD &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCHROMA5U_LCD_CRT &&
                CalData.gCalHeader.gCalType != Structs.CalibratorType.calCIRRUS_LED
        ){
            // Other calibrator types are refused, as in sipMeasureLCDYxySimW_M, even though
            // sipG5Measure_M only sends the three CHROMA5U types here.
            return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
        }

        /* measure one edge per channel first, then determine the target number of edges so the measurement
         * reaches dLCDPeriodTarget (limited by usSimModeMaxEdge) and measure it in two parts. */

        getChrFuncs().chromaResetCalHeaderMeasData_M(CalData);

        /* start with one edge per channel */
        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()] = 1;
        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()] = 1;
        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()] = 1;
        
        // usNumEdgesTarget holds the desired total per channel for the two-part measurement. It
        // starts at 1 and is raised only for channels whose probe reading falls short of
        // dLCDPeriodTarget, while usEdgeNumCounts tracks the edges actually behind ulEdgeRawData.
        CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.RED.getValue()] = 1;
        CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.GREEN.getValue()] = 1;
        CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.BLUE.getValue()] = 1;

        // The device is programmed with one edge per channel for the probe; those counts stay in
        // force for the extra reading taken when no re-measure happens.
        if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.RED.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()])) != Structs.ErrorCode.SUCCESS) return err;
        if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.GREEN.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()])) != Structs.ErrorCode.SUCCESS) return err;
        if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.BLUE.getValue(), CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()])) != Structs.ErrorCode.SUCCESS) return err;

        // Probe readings land in ulEdgeRawData, where the no-re-measure branch at the end adds a
        // second reading to them.
        if((err = getChrFuncs().chromaMeasureRGBEdgeW_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = lTmp[0];
        if((err = getChrFuncs().chromaMeasureGreenChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = lTmp[0];
        if((err = getChrFuncs().chromaMeasureBlueChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = lTmp[0];

        // A copy of the one-edge probe readings is kept in ulEdgeRawData0, since ulEdgeRawData is
        // changed by the later steps.
        CalData.gCalHeader.ulEdgeRawData0[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()];
        CalData.gCalHeader.ulEdgeRawData0[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()];
        CalData.gCalHeader.ulEdgeRawData0[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()];

        // Uses the same rounded ratio and usSimModeMaxEdge cap as sipMeasureLCDYxySimW_M, but the
        // result goes into usNumEdgesTarget instead of straight into usEdgeNumCounts.
        if(CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] < CalData.gCalHeader.dLCDPeriodTarget){
            ultemp = (long)((CalData.gCalHeader.dLCDPeriodTarget / (double)CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()]) + .5);
            if(ultemp > CalData.gCalHeader.usSimModeMaxEdge) ultemp = CalData.gCalHeader.usSimModeMaxEdge;
            if(ultemp != 1) {
                CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.RED.getValue()] = (int)ultemp;
                bReMeas = true;
            }
        }
        // Green uses the same target calculation as red, with its own probe reading.
        if(CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] < CalData.gCalHeader.dLCDPeriodTarget){
            ultemp = (long)((CalData.gCalHeader.dLCDPeriodTarget / (double)CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()]) + .5);
            if(ultemp > CalData.gCalHeader.usSimModeMaxEdge) ultemp = CalData.gCalHeader.usSimModeMaxEdge;
            if(ultemp != 1) {
                CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.GREEN.getValue()] = (int)ultemp;
                bReMeas = true;
            }
        }
        // Blue uses the same target calculation; any channel needing more than one edge sets
        // bReMeas.
        if(CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] < CalData.gCalHeader.dLCDPeriodTarget){
            ultemp = (long)((CalData.gCalHeader.dLCDPeriodTarget / (double)CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()]) + .5);
            if(ultemp > CalData.gCalHeader.usSimModeMaxEdge) ultemp = CalData.gCalHeader.usSimModeMaxEdge;
            if(ultemp != 1) {
                CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.BLUE.getValue()] = (int)ultemp;
                bReMeas = true;
            }
        }

        /* check for timeouts */
        if(CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] ==  CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.RED.getValue()] ||
                CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] ==  CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.GREEN.getValue()] ||
                CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] ==  CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.BLUE.getValue()]) {
            // A probe timeout cancels the two-part measurement even if targets were raised, so
            // control reaches the final else branch, which adds one more one-edge reading with the
            // flag already set.
            CalData.gCalHeader.ucTimeoutFlag = true;
            bReMeas = false;	/* dont re-measure if timeout, rawdata holds what we have so far */
        }
        /* re-measure in two parts if needed */
        if(bReMeas) {
            /* the first part measures half of the target edges */
            if(CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.RED.getValue()] == 1) {
                // The first part gets half the target by integer division: a target of 5 gives 2
                // and 9 gives 4. A channel left at target 1 still gets one edge, because 1/2 would
                // be 0.
                CalData.gCalHeader.usNumEdges1[Structs.Channel.RED.getValue()] = 1;
            } else {
                CalData.gCalHeader.usNumEdges1[Structs.Channel.RED.getValue()] = CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.RED.getValue()] / 2;
            }
            if(CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.GREEN.getValue()] == 1) {
                CalData.gCalHeader.usNumEdges1[Structs.Channel.GREEN.getValue()] = 1;
            } else {
                CalData.gCalHeader.usNumEdges1[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.GREEN.getValue()] / 2;
            }
            if(CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.BLUE.getValue()] == 1) {
                CalData.gCalHeader.usNumEdges1[Structs.Channel.BLUE.getValue()] = 1;
            } else {
                CalData.gCalHeader.usNumEdges1[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.BLUE.getValue()] / 2;
            }

            // First-part edge counts are sent for all three channels before the first-part
            // measurement.
            if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.RED.getValue(), CalData.gCalHeader.usNumEdges1[Structs.Channel.RED.getValue()])) != Structs.ErrorCode.SUCCESS) return err;
            if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.GREEN.getValue(), CalData.gCalHeader.usNumEdges1[Structs.Channel.GREEN.getValue()])) != Structs.ErrorCode.SUCCESS) return err;
            if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.BLUE.getValue(), CalData.gCalHeader.usNumEdges1[Structs.Channel.BLUE.getValue()])) != Structs.ErrorCode.SUCCESS) return err;

            // usEdgeNumCounts mirrors the first-part counts while that part is measured, so an
            // early return after it leaves the header matching the first-part readings.
            CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()] = CalData.gCalHeader.usNumEdges1[Structs.Channel.RED.getValue()];
            CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.usNumEdges1[Structs.Channel.GREEN.getValue()];
            CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.usNumEdges1[Structs.Channel.BLUE.getValue()];

            // First-part readings go to ulEdgeRawData1, leaving the probe values in ulEdgeRawData
            // until a later step replaces them.
            if((err = getChrFuncs().chromaMeasureRGBEdgeW_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.RED.getValue()] = lTmp[0];
            if((err = getChrFuncs().chromaMeasureGreenChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.GREEN.getValue()] = lTmp[0];
            if((err = getChrFuncs().chromaMeasureBlueChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.BLUE.getValue()] = lTmp[0];

            // A timeout in the first part copies those readings into ulEdgeRawData and returns
            // ERR_ASLM_TIMEOUT at once, so dEdgeRGBscaled and dYxyData are not updated by this
            // call.
            if(CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.RED.getValue()] == CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.RED.getValue()] ||
                    CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.GREEN.getValue()] == CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.GREEN.getValue()] ||
                    CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.BLUE.getValue()] == CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.BLUE.getValue()]) {
                CalData.gCalHeader.ucTimeoutFlag = true;
                CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.RED.getValue()];
                CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.GREEN.getValue()];
                CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.BLUE.getValue()];
                return Structs.ErrorCode.ERR_ASLM_TIMEOUT;
            }

            /* the second part measures the remaining edges */
            if((CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.RED.getValue()] - CalData.gCalHeader.usNumEdges1[Structs.Channel.RED.getValue()]) > 0) {
                // The second part covers the rest of the target: a target of 5 with 2 in part one
                // leaves 3. When nothing remains, as with target 1 (part one 1, remainder 0), the
                // second part repeats part one's count, so that channel ends with 2 edges in
                // total.
                CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()] = CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.RED.getValue()] - CalData.gCalHeader.usNumEdges1[Structs.Channel.RED.getValue()];
            } else {
                CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()] = CalData.gCalHeader.usNumEdges1[Structs.Channel.RED.getValue()];
            }
            if((CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.GREEN.getValue()] - CalData.gCalHeader.usNumEdges1[Structs.Channel.GREEN.getValue()]) > 0) {
                CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.GREEN.getValue()] - CalData.gCalHeader.usNumEdges1[Structs.Channel.GREEN.getValue()];
            } else {
                CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.usNumEdges1[Structs.Channel.GREEN.getValue()];
            }
            if((CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.BLUE.getValue()] - CalData.gCalHeader.usNumEdges1[Structs.Channel.BLUE.getValue()]) > 0) {
                CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.usNumEdgesTarget[Structs.Channel.BLUE.getValue()] - CalData.gCalHeader.usNumEdges1[Structs.Channel.BLUE.getValue()];
            } else {
                CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.usNumEdges1[Structs.Channel.BLUE.getValue()];
            }

            // usEdgeNumCounts becomes the total of both parts before the second measurement,
            // matching the sum of ulEdgeRawData1 and ulEdgeRawData2 used when the two parts agree.
            CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()] = CalData.gCalHeader.usNumEdges1[Structs.Channel.RED.getValue()] + CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()];
            CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.usNumEdges1[Structs.Channel.GREEN.getValue()] + CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()];
            CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.usNumEdges1[Structs.Channel.BLUE.getValue()] + CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()];

            // The device now holds the second-part counts. No new counts are sent before the
            // optional third reading below, so that reading also uses usNumEdges2 edges and is
            // divided by usNumEdges2.
            if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.RED.getValue(), CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()])) != Structs.ErrorCode.SUCCESS) return err;
            if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.GREEN.getValue(), CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()])) != Structs.ErrorCode.SUCCESS) return err;
            if((err = getChrFuncs().chromaSetNumEdgesForMeasW_M(CalData, Structs.Channel.BLUE.getValue(), CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()])) != Structs.ErrorCode.SUCCESS) return err;

            // Second-part readings go to ulEdgeRawData2 and are checked against the timeout values
            // before any ratio is formed.
            if((err = getChrFuncs().chromaMeasureRGBEdgeW_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.RED.getValue()] = lTmp[0];
            if((err = getChrFuncs().chromaMeasureGreenChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.GREEN.getValue()] = lTmp[0];
            if((err = getChrFuncs().chromaMeasureBlueChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.BLUE.getValue()] = lTmp[0];

            /* check for timeouts */
            if(CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.RED.getValue()] != CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.RED.getValue()] &&
                    CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.GREEN.getValue()] != CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.GREEN.getValue()] &&
                    CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.BLUE.getValue()] != CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.BLUE.getValue()]) {
                /* compare the per-edge values of both parts; if they differ by more than 1%
                 * (only checked above 10 edges), take a third measurement */
                bReMeas = false;
                // A zero reading in either part returns ERR_ASLM_INVALIDVALUE before the per-edge
                // ratios below, which divide by the second part's per-edge value.
                if(CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.RED.getValue()] == 0 ||
                        CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.RED.getValue()] == 0 ||
                        CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.GREEN.getValue()] == 0 ||
                        CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.GREEN.getValue()] == 0 ||
                        CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.BLUE.getValue()] == 0 ||
                        CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.BLUE.getValue()] == 0) {
                    return Structs.ErrorCode.ERR_ASLM_INVALIDVALUE;
                }
                // Compares the counts per edge of the two parts. For example, 1000 over 10 edges
                // is 100 and 1122 over 11 edges is 102; 100/102 is about 0.98, below .99, and
                // since part two has 11 edges, which is more than 10, a third reading is taken.
                double dmeas1 = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.RED.getValue()] / (double)CalData.gCalHeader.usNumEdges1[Structs.Channel.RED.getValue()];
                double dmeas2 = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.RED.getValue()] / (double)CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()];
                // A channel whose second part has 10 edges or fewer never triggers the third
                // reading, whatever its ratio; any one channel outside the band is enough to
                // trigger it for all three.
                if((CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()] > 10) && (dmeas1 / dmeas2 > 1.01 || dmeas1 / dmeas2 < .99)) bReMeas = true;
                dmeas1 = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.GREEN.getValue()] / (double)CalData.gCalHeader.usNumEdges1[Structs.Channel.GREEN.getValue()];
                dmeas2 = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.GREEN.getValue()] / (double)CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()];
                if((CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()] > 10) && (dmeas1 / dmeas2 > 1.01 || dmeas1 / dmeas2 < .99)) bReMeas = true;
                dmeas1 = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.BLUE.getValue()] / (double)CalData.gCalHeader.usNumEdges1[Structs.Channel.BLUE.getValue()];
                dmeas2 = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.BLUE.getValue()] / (double)CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()];
                if((CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()] > 10) && (dmeas1 / dmeas2 > 1.01 || dmeas1 / dmeas2 < .99)) bReMeas = true;

                if(bReMeas) {
                    // The third reading uses the second-part edge counts still programmed in the
                    // device and is stored in ulEdgeRawData3.
                    if((err = getChrFuncs().chromaMeasureRGBEdgeW_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
                    CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.RED.getValue()] = lTmp[0];
                    if((err = getChrFuncs().chromaMeasureGreenChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
                    CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.GREEN.getValue()] = lTmp[0];
                    if((err = getChrFuncs().chromaMeasureBlueChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
                    CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.BLUE.getValue()] = lTmp[0];

                    /* check for timeouts */
                    if(CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.RED.getValue()] == CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.RED.getValue()] ||
                            CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.GREEN.getValue()] == CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.GREEN.getValue()] ||
                            CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.BLUE.getValue()] == CalData.gEEPROM.eeTimeoutMeasValues[Structs.Channel.BLUE.getValue()]) {

                        // On a third-reading timeout the flag is set, and ulEdgeRawData and
                        // usEdgeNumCounts are loaded from the third reading and the second-part
                        // counts.
                        CalData.gCalHeader.ucTimeoutFlag = true;
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()] = CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()];
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()];
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()];
                        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.RED.getValue()];
                        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.GREEN.getValue()];
                        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.BLUE.getValue()];
                    }

                    /* combine the third measurement with the part it is closest to */
                    dmeas1 = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.RED.getValue()] / (double)CalData.gCalHeader.usNumEdges1[Structs.Channel.RED.getValue()];
                    // The third reading is paired with whichever part has the closer per-edge
                    // value. Pairing with part one keeps usEdgeNumCounts at usNumEdges1 +
                    // usNumEdges2 from earlier, which fits raw1 + raw3. Pairing with part two sets
                    // it to twice usNumEdges2. A tie goes to part two because the test is strict.
                    dmeas2 = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.RED.getValue()] / (double)CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()];
                    double dmeas3 = CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.RED.getValue()] / (double)CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()];
                    // Example: with per-edge values of 100 and 102 and a third value of 101.5, the
                    // distances are 1.5 and 0.5, so part two is used and the total becomes 2 *
                    // usNumEdges2.
                    if(Math.abs(dmeas3 - dmeas1) < Math.abs(dmeas3 - dmeas2)) {
                        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.RED.getValue()] + CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.RED.getValue()];
                    } else {
                        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.RED.getValue()] + CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.RED.getValue()];
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()] = CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()] + CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()];
                    }
                    // Green makes the same pairing choice on its own values, so channels may end
                    // with different partners and different edge totals.
                    dmeas1 = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.GREEN.getValue()] / (double)CalData.gCalHeader.usNumEdges1[Structs.Channel.GREEN.getValue()];
                    dmeas2 = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.GREEN.getValue()] / (double)CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()];
                    dmeas3 = CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.GREEN.getValue()] / (double)CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()];
                    if(Math.abs(dmeas3 - dmeas1) < Math.abs(dmeas3 - dmeas2)) {
                        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.GREEN.getValue()] + CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.GREEN.getValue()];
                    } else {
                        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.GREEN.getValue()] + CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.GREEN.getValue()];
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()] + CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()];
                    }
                    // Blue makes its pairing choice independently of red and green, in the same
                    // way.
                    dmeas1 = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.BLUE.getValue()] / (double)CalData.gCalHeader.usNumEdges1[Structs.Channel.BLUE.getValue()];
                    dmeas2 = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.BLUE.getValue()] / (double)CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()];
                    dmeas3 = CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.BLUE.getValue()] / (double)CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()];
                    if(Math.abs(dmeas3 - dmeas1) < Math.abs(dmeas3 - dmeas2)) {
                        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.BLUE.getValue()] + CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.BLUE.getValue()];
                    } else {
                        CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.BLUE.getValue()] + CalData.gCalHeader.ulEdgeRawData3[Structs.Channel.BLUE.getValue()];
                        CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()] + CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()];
                    }
                } else {
                    // The two parts agree within 1%, or part two has too few edges to check, so
                    // both are summed; usEdgeNumCounts already holds their combined edge count
                    // from earlier.
                    CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.RED.getValue()] + CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.RED.getValue()];
                    CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.GREEN.getValue()] + CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.GREEN.getValue()];
                    CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.BLUE.getValue()] + CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.BLUE.getValue()];
                }	/* RE-MEASURE 2 */
            } else {/* RE-MEASURE TIMEOUT */
                // A second-part timeout keeps only that part: ulEdgeRawData and usEdgeNumCounts
                // both come from the second part, and the timeout flag is set.
                CalData.gCalHeader.ucTimeoutFlag = true;
                CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()] = CalData.gCalHeader.usNumEdges2[Structs.Channel.RED.getValue()];
                CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.usNumEdges2[Structs.Channel.GREEN.getValue()];
                CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.usNumEdges2[Structs.Channel.BLUE.getValue()];
                CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.RED.getValue()];
                CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.GREEN.getValue()];
                CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData2[Structs.Channel.BLUE.getValue()];
            }
        } else {	/* no re-measure needed: take a second measurement and add it */
            // No re-measure: the device still holds one edge per channel, so this adds a second
            // one-edge reading to the probe values and sets every count to 2. The same branch runs
            // after a probe timeout.
            if((err = getChrFuncs().chromaMeasureRGBEdgeW_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.RED.getValue()] = lTmp[0];
            if((err = getChrFuncs().chromaMeasureGreenChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.GREEN.getValue()] = lTmp[0];
            if((err = getChrFuncs().chromaMeasureBlueChannel_M(CalData, lTmp)) != Structs.ErrorCode.SUCCESS) return err;
            CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.BLUE.getValue()] = lTmp[0];
            CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] += CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.RED.getValue()];
            CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] += CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.GREEN.getValue()];
            CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] += CalData.gCalHeader.ulEdgeRawData1[Structs.Channel.BLUE.getValue()];
            CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()] = 2;
            CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()] = 2;
            CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()] = 2;
        }

        // Same seven-type check as at the top of the method; for these types the final edge
        // readings are doubled before the per-edge scaling.
        if(CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_C ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calGAMMA_5_CL ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHANNEL_3 ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_CRT ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calCHROMA5U_LCD_CRT ||
                CalData.gCalHeader.gCalType == Structs.CalibratorType.calCIRRUS_LED) {
            ulData[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] * 2;
            ulData[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] * 2;
            ulData[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] * 2;
        } else {
            ulData[Structs.Channel.RED.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()];
            ulData[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()];
            ulData[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()];
        }
        /* set dEdgeRGBscaled[] = dCalIntTimeSecs, in seconds, divided by RawCount per number of edges counted */
        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] = CalData.gCalHeader.dCalIntTimeSecs[Structs.Channel.RED.getValue()] /
                (((double)ulData[Structs.Channel.RED.getValue()]/(double)CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.RED.getValue()])
                        *(CalData.gCalHeader.dMeasResolution));

        // Dark current is subtracted after the edge scaling and the result is floored at .0001, as
        // in the other two methods.
        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] -= CalData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_RED.getValue()];
        if(CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] < .0001) CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] = .0001;

        /* set dEdgeRGBscaled[] = dCalIntTimeSecs, in seconds, divided by RawCount per number of edges counted */
        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] = CalData.gCalHeader.dCalIntTimeSecs[Structs.Channel.GREEN.getValue()] /
                (((double)ulData[Structs.Channel.GREEN.getValue()]/(double)CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.GREEN.getValue()])
                        *(CalData.gCalHeader.dMeasResolution));
        // Green gets the same subtraction and .0001 floor, using its DARK_CURRENT_GREEN entry.
        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] -= CalData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_GREEN.getValue()];
        if(CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] < .0001) CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] = .0001;

        /* set dEdgeRGBscaled[] = dCalIntTimeSecs, in seconds, divided by RawCount per number of edges counted */
        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] = CalData.gCalHeader.dCalIntTimeSecs[Structs.Channel.BLUE.getValue()] /
                (((double)ulData[Structs.Channel.BLUE.getValue()]/(double)CalData.gCalHeader.usEdgeNumCounts[Structs.Channel.BLUE.getValue()])
                        *(CalData.gCalHeader.dMeasResolution));
        // Blue gets the same subtraction and floor, using its DARK_CURRENT_BLUE entry.
        CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] -= CalData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_BLUE.getValue()];
        if(CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] < .0001) CalData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] = .0001;

        /* do matrix math */
        if((err = Matrix.matMult(CalData.gCalHeader.dMatrix, 3, 3, /* Yxy conversion matrix */
                CalData.gCalHeader.dEdgeRGBscaled, 3, 1,	/* RGB CH5 scaled data */
                XYZdata)) != Structs.ErrorCode.SUCCESS) return Structs.ErrorCode.ERR_INVALID_MATRICES_ORDER;

        // A matMult failure above has already been mapped to ERR_INVALID_MATRICES_ORDER, as in
        // sipG5Measure_M. Y is taken from the second XYZ component, and a zero XYZ sum returns
        // ERR_DIVIDE_BY_ZERO before the unit conversion.
        dYxyData.Y = XYZdata[1];
        double dDenom = XYZdata[0] + XYZdata[1] + XYZdata[2];
        if(dDenom == 0.0) {
            dYxyData.x = 0.0;
            dYxyData.y = 0.0;
            dYxyData.z = 0.0;
            return Structs.ErrorCode.ERR_DIVIDE_BY_ZERO;
        } else {
            dYxyData.x = XYZdata[0] / dDenom;
            dYxyData.y = XYZdata[1] / dDenom;
            dYxyData.z = XYZdata[2] / dDenom;
        }

        /* if this was called for CANDELAS, then do the conversion here */
        if(units == Structs.LuminanceUnit.CANDELAS) {
            // The same fixed factor as in the other two methods is applied to Y for CANDELAS only.
            dYxyData.Y *= 3.425014379251237;
        }

        // The timeout flag may come from the probe, the second part or the third reading; it is
        // reported only when bEnableTimeoutWarning is set.
        if(CalData.gCalHeader.bEnableTimeoutWarning && CalData.gCalHeader.ucTimeoutFlag)
            return Structs.ErrorCode.WARNING_MEASUREMENT_TIMEOUT;
        else
            return Structs.ErrorCode.SUCCESS;
    }
}
