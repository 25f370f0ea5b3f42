/*
 * Turns raw counts from a colour calibrator into LCD luminance or Yxy results, and measures and
 * stores the calibrator's dark current. Most measuring methods first check that calData's header
 * reports the device open and that its gCalType is supported. They then clear earlier measurement
 * data through chromaResetCalHeaderMeasData_M and drive per-channel device reads, whose counts and
 * scaled values are written into calData.gCalHeader as shared state. The count-based paths scale
 * RGB by integration time and resolution, subtract dark current, floor at 0.0001, multiply by
 * dMatrix to get XYZ and normalise to Yxy. sipSetLCDDarkCurrentSim_M writes the dDarkCurrent
 * values that those paths subtract, and results travel back as Structs.ErrorCode.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

 /**
  * Package-private helper bound to one SequelLMDriverJava; the getChrFuncs, getSipGam, getG5Funcs,
  * getSipCal and getAllocatedBlock accessors it calls come from AbstractSequelDriverFunction or
  * its ancestors.
  */
 class SipLCD extends AbstractSequelDriverFunction {
  SipLCD(SequelLMDriverJava driver ) {
		 super( driver );
	}

  /**
   * Measures against the block returned by getAllocatedBlock(); the result goes into dLum[0], so
   * callers must pass an array of at least one element.
   */
  Structs.ErrorCode
  sipMeasureLCDLuminance(
    final Structs.LuminanceUnit           units,
          double []                      dLum      
  ){
      return sipMeasureLCDLuminance_M( 
          getAllocatedBlock(),    
            units,    
            dLum
      );
  }
  
  /**
   * Variant for an explicit calibration block; it forwards unchanged to the edge-based
   * measurement, so both entries behave the same apart from which block they use.
   */
  Structs.ErrorCode
  sipMeasureLCDLuminance_M(
    final CalDataBlock                    calData,       
    final Structs.LuminanceUnit            units, 
                double []                      dLum
  ) {

      return sipMeasureLCDLuminanceEdge_M( 
              calData,       
                units, 
                dLum
      );
  }

  /**
   * Chooses a measurement path from gCalType and writes luminance to dLum[0]; header measurement
   * data is reset before the type is examined, so even an unsupported type that gets
   * ERR_FUNCTION_NOT_AVAILABLE has already cleared it.
   */
  Structs.ErrorCode  
  sipMeasureLCDLuminanceEdge_M(
    final CalDataBlock                    calData,        
    final Structs.LuminanceUnit           units,
              double []                      dLum
  )  {
  // One-element array used as the output slot of chromaMeasureLCDLumEdge_M.
  double [] dBuf = new double[1];
  // Receives the full Yxy result on the CHROMA5U path; only its Y is handed back.
  C_dYxy dYxyMeas = new C_dYxy();
    Structs.ErrorCode err;


    // The open check comes before the reset, so a closed device leaves the header's measurement
    // data as it was.
    if( calData.gCalHeader.gCommStatus==Structs.CommStatus.statusCLOSED )
      return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN ;

     getChrFuncs().chromaResetCalHeaderMeasData_M( calData );
    
    if( calData.gCalHeader.gCalType==Structs.CalibratorType.calGAMMA_PLUS 
       || calData.gCalHeader.gCalType==Structs.CalibratorType.calGAMMA_PLUS_FRESNEL
       || calData.gCalHeader.gCalType==Structs.CalibratorType.calGAMMA_PLUS_PS2 )
    {

      // Gamma-plus variants read a single luminance edge value instead of three colour channels.
      if( (err = getChrFuncs().chromaMeasureLCDLumEdge_M( calData, dBuf )) != Structs.ErrorCode.SUCCESS )
        return err;
      
      calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.LUM.getValue()] = dBuf[0];
      // Luminance dark current is removed and the result clamped at 0.0, not at the 0.0001 floor
      // the colour paths use; a reading of 1.2 with dark 1.5 gives 0.0 and so a dLum[0] of 0.0.
      calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.LUM.getValue()] -= calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_LUM.getValue()];
      if( calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.LUM.getValue()] < 0.0 )	
	      calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.LUM.getValue()] = 0.0;
        // The clamped value stays in dEdgeRGBscaled[LUM] for later reads, and dLumFactor turns it
        // into the returned luminance; 0.8 with a factor of 50 gives 40.0 before any unit scaling.
        dLum[0] = calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.LUM.getValue()] * calData.gCalHeader.dLumFactor;
        // CANDELAS multiplies by a fixed factor; any other unit returns the factored value as is.
        if( units==Structs.LuminanceUnit.CANDELAS )
          dLum[0] *= 3.425014379251237;

    }
    else if( calData.gCalHeader.gCalType==Structs.CalibratorType.calCHANNEL_1 )
    {

      // Single-channel devices delegate to sipChannel1Measure_M in LCD simulation mode with the
      // photopic channel index; that call fills dLum itself.
      if( (err = getSipGam().sipChannel1Measure_M( 
          calData,
          units,
          Structs.MeasureType.MEASTYPE_LCD_SIM,
          Structs.Channel.CHANNEL_1_MEAS_PHOTOPIC.getValue(),
          dLum )) != Structs.ErrorCode.SUCCESS )
          return err;
    }
    else if(  calData.gCalHeader.gCalType==Structs.CalibratorType.calCHROMA5U_CRT 
             || calData.gCalHeader.gCalType==Structs.CalibratorType.calCHROMA5U_LCD  
             || calData.gCalHeader.gCalType==Structs.CalibratorType.calCHROMA5U_LCD_CRT )
    {
        // The code from this call is what the method finally returns, and dLum[0] takes the Y
        // component of the measured Yxy.
        err = getG5Funcs().sipG5Measure_M(
                calData, 
                units,  
                Structs.MeasureType.MEASTYPE_LCD_SIM,
                dYxyMeas );
        
				dLum[0] = dYxyMeas.Y;

    }
    else {
      return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
    }

    return err;
  }

 /**
  * Dispatches Yxy measurement by calibrator family: Sigma types average sNumMeasToAvg readings
  * through sipMeasureYxyAvg_M, the listed Chroma, Gamma 5, Channel 3 and Cirrus types use the
  * simulated edge method, and everything else gets ERR_FUNCTION_NOT_AVAILABLE. The CHROMA5U types
  * that sipMeasureLCDYxySim_M accepts are in neither list, so this entry refuses them.
  */
 Structs.ErrorCode  
  sipMeasureLCDYxy_M(
    final CalDataBlock                   calData,       
    final Structs.LuminanceUnit          units,
                C_dYxy                     dYxyData
  ) {
    Structs.ErrorCode err;
    // Required output of sipMeasureYxyAvg_M; its RGB values are not returned from this method.
    C_dRGB dRGBdata = new C_dRGB();

    if( calData.gCalHeader.gCalType==Structs.CalibratorType.calSIGMA_4 
      || calData.gCalHeader.gCalType==Structs.CalibratorType.calSIGMA_RGB 
      || calData.gCalHeader.gCalType==Structs.CalibratorType.calSIGMA_LCD )
    {

      // This method makes no open check of its own; each branch leaves that to the method it
      // calls.
      err = getSipCal().sipMeasureYxyAvg_M( 
          calData,       
                units, 
                dYxyData,       
                dRGBdata,       
                calData.gCalHeader.sNumMeasToAvg);
    }
    else if( calData.gCalHeader.gCalType==Structs.CalibratorType.calCHROMA_4 
      || calData.gCalHeader.gCalType==Structs.CalibratorType.calCHROMA_LCD 
      || calData.gCalHeader.gCalType==Structs.CalibratorType.calGAMMA_5_C 
      || calData.gCalHeader.gCalType==Structs.CalibratorType.calGAMMA_5_CL 
      || calData.gCalHeader.gCalType==Structs.CalibratorType.calCHANNEL_3 
      || calData.gCalHeader.gCalType== Structs.CalibratorType.calCIRRUS_LED )
    {
      err = sipMeasureLCDYxySim_M(  
          calData,       
            units, 
            dYxyData
      );
    }
    else
      return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;

    return err;
  }

  /**
   * Measures red, green and blue one after another, each through its own period call, and turns
   * them into Yxy via dMatrix. Every channel is first read with a count of 1 and read again with a
   * larger count when its raw value falls below dLCDPeriodTarget, so short readings are taken over
   * more counts.
   */
  Structs.ErrorCode  
  sipMeasureLCDYxySeq_M(
    final CalDataBlock               calData,
    final Structs.LuminanceUnit   units,
    C_dYxy
     dYxyData
  ){
  Structs.ErrorCode err;
  // Holds X, Y and Z from the matrix product, in that index order.
  double [] XYZdata = new double[3];
  // Shared output slot for all six period calls; each result is copied into ulPerRawData before
  // the next call reuses it.
  long []  lBuf = new long[1]; 


        if( calData.gCalHeader.gCommStatus==Structs.CommStatus.statusCLOSED )
            return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;

        // The accepted type list is the same as in sipMeasureLCDYxySim_M and
        // sipSetLCDDarkCurrentSim_M.
        if( calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_4 
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_LCD 
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_C 
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_CL 
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHANNEL_3
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_CRT 
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD_CRT
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calCIRRUS_LED )
            return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;

		// Clears earlier measurement data before the per-channel fields below are filled.
		getChrFuncs().chromaResetCalHeaderMeasData_M( calData );
        
		// The first red read always uses one count, so that its result can size the second read.
		calData.gCalHeader.ucPerNumCounts[Structs.Channel.RED.getValue()] = 1;

		if(( err = 
			getChrFuncs().chromaMeasureRedPeriod_M( 
							calData,                              
							lBuf, 
							calData.gCalHeader.ucPerNumCounts[Structs.Channel.RED.getValue()] ))!=Structs.ErrorCode.SUCCESS  )
			return err;
        calData.gCalHeader.ulPerRawData[Structs.Channel.RED.getValue()] = lBuf[0];

		// A raw value below the target asks for more counts; target 1000 with raw 300 gives
		// (long)(3.33 + 0.5) = 3.
		if( calData.gCalHeader.ulPerRawData[Structs.Channel.RED.getValue()] < calData.gCalHeader.dLCDPeriodTarget ) 
		{
			// Adding 0.5 before truncation rounds to nearest. A raw value of 0 makes the quotient
			// infinite, which the cast turns into Long.MAX_VALUE and the clamp below turns into
			// 255.
			long ultemp = (long) ( calData.gCalHeader.dLCDPeriodTarget / 
			           calData.gCalHeader.ulPerRawData[Structs.Channel.RED.getValue()]  + 0.5 );

			// Counts are capped at 255; target 100000 with raw 10 would otherwise ask for 10000.
			if (ultemp > 255L)
				ultemp = 255L;

			// A negative raw value makes the quotient non-positive, and such results also fall
			// back to 255.
			if (ultemp <= 0) 
				ultemp = 255L;

			// The count stays in the header so the scaling below divides by the same count that
			// was used for the read.
			calData.gCalHeader.ucPerNumCounts[Structs.Channel.RED.getValue()] = (short) ultemp;

			// Re-reads red over the new count; the scaling below divides this result by the count,
			// treating it as a sum over all counts.
			if( (err = 
				   getChrFuncs().chromaMeasureRedPeriod_M( 
								calData,      
								lBuf,
								calData.gCalHeader.ucPerNumCounts[Structs.Channel.RED.getValue()] ))!=Structs.ErrorCode.SUCCESS )
				           return err;

		}

	    // Stores whichever read came last: the single-count value when no re-read happened,
	    // otherwise the re-read.
	    calData.gCalHeader.ulPerRawData[Structs.Channel.RED.getValue()] = lBuf[0];

		// Gamma 5 C and CL raw counts are doubled before scaling; other types use the count as
		// read.
		if( calData.gCalHeader.gCalType==Structs.CalibratorType.calGAMMA_5_C 
			|| calData.gCalHeader.gCalType==Structs.CalibratorType.calGAMMA_5_CL )
			calData.gCalHeader.ulPerRawData[Structs.Channel.RED.getValue()] *= 2;
             
		// Scaled value = integration time / (raw per count × resolution); time 0.5 with raw 3000
		// over 3 counts and resolution 0.001 gives 0.5 / (1000 × 0.001) = 0.5.
		calData.gCalHeader.dPerRGBscaled[Structs.Channel.RED.getValue()] = 
		          calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.RED.getValue()] / 
				  (((double)calData.gCalHeader.ulPerRawData[Structs.Channel.RED.getValue()] / 
					calData.gCalHeader.ucPerNumCounts[Structs.Channel.RED.getValue()]) *
					calData.gCalHeader.dMeasResolution);

		// Dark subtraction can go negative, and the 0.0001 floor keeps every channel positive
		// before the matrix step; 0.5 with dark 0.6 becomes 0.0001.
		calData.gCalHeader.dPerRGBscaled[Structs.Channel.RED.getValue()] -= calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_RED.getValue()]; 				
		if( calData.gCalHeader.dPerRGBscaled[Structs.Channel.RED.getValue()] < 0.0001 ) 
			calData.gCalHeader.dPerRGBscaled[Structs.Channel.RED.getValue()] = 0.0001;

		// Green repeats red's procedure using its own slots in the header.
		calData.gCalHeader.ucPerNumCounts[Structs.Channel.GREEN.getValue()] = 1;
			
        if(( err = 
			  getChrFuncs().chromaMeasureGreenPeriod_M( 
							calData,
							lBuf, 
							calData.gCalHeader.ucPerNumCounts[Structs.Channel.GREEN.getValue()]))
            !=Structs.ErrorCode.SUCCESS ) return err;

		calData.gCalHeader.ulPerRawData[Structs.Channel.GREEN.getValue()] = lBuf[0];

		if( calData.gCalHeader.ulPerRawData[Structs.Channel.GREEN.getValue()] < calData.gCalHeader.dLCDPeriodTarget ) 
		{
			long ultemp = (long) ( calData.gCalHeader.dLCDPeriodTarget / 
			           calData.gCalHeader.ulPerRawData[Structs.Channel.GREEN.getValue()]  + 0.5 );

			if (ultemp > 255L)
				ultemp = 255L;

			if (ultemp <= 0) 
				ultemp = 255L;

			calData.gCalHeader.ucPerNumCounts[Structs.Channel.GREEN.getValue()] = (short) ultemp;

			if( (err = 
				getChrFuncs().chromaMeasureGreenPeriod_M( 
								calData,      
								lBuf,
								calData.gCalHeader.ucPerNumCounts[Structs.Channel.GREEN.getValue()] ))!=Structs.ErrorCode.SUCCESS )
				           return err;

		}

        calData.gCalHeader.ulPerRawData[Structs.Channel.GREEN.getValue()] = lBuf[0];

		if( calData.gCalHeader.gCalType==Structs.CalibratorType.calGAMMA_5_C 
			|| calData.gCalHeader.gCalType==Structs.CalibratorType.calGAMMA_5_CL )
			calData.gCalHeader.ulPerRawData[Structs.Channel.GREEN.getValue()] *= 2;
             
		calData.gCalHeader.dPerRGBscaled[Structs.Channel.GREEN.getValue()] = 
			calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.GREEN.getValue()] / 
				(((double)calData.gCalHeader.ulPerRawData[Structs.Channel.GREEN.getValue()] / 
					calData.gCalHeader.ucPerNumCounts[Structs.Channel.GREEN.getValue()]) *
					calData.gCalHeader.dMeasResolution);

		calData.gCalHeader.dPerRGBscaled[Structs.Channel.GREEN.getValue()] -= calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_GREEN.getValue()]; 				
		if (calData.gCalHeader.dPerRGBscaled[Structs.Channel.GREEN.getValue()] < 0.0001) 
			calData.gCalHeader.dPerRGBscaled[Structs.Channel.GREEN.getValue()] = 0.0001;

		// Blue repeats the procedure too; its raw value is stored inside the re-read branch, and
		// the store just after the first read already covers the case without a re-read.
		calData.gCalHeader.ucPerNumCounts[Structs.Channel.BLUE.getValue()] = 1;
			
        if(( err = 
			  getChrFuncs().chromaMeasureBluePeriod_M( 
							calData,
							lBuf, 
							calData.gCalHeader.ucPerNumCounts[Structs.Channel.BLUE.getValue()]))
            !=Structs.ErrorCode.SUCCESS ) return err;

		calData.gCalHeader.ulPerRawData[Structs.Channel.BLUE.getValue()] = lBuf[0];

		if( calData.gCalHeader.ulPerRawData[Structs.Channel.BLUE.getValue()] < calData.gCalHeader.dLCDPeriodTarget ) 
		{
			long ultemp = (long) ( calData.gCalHeader.dLCDPeriodTarget / 
			           calData.gCalHeader.ulPerRawData[Structs.Channel.BLUE.getValue()]  + 0.5 );

			if (ultemp > 255L)
				ultemp = 255L;

			if (ultemp <= 0) 
				ultemp = 255L;

			calData.gCalHeader.ucPerNumCounts[Structs.Channel.BLUE.getValue()] = (short) ultemp;

			if( (err = 
				getChrFuncs().chromaMeasureBluePeriod_M( 
								calData,      
								lBuf,
								calData.gCalHeader.ucPerNumCounts[Structs.Channel.BLUE.getValue()] ))
				!=Structs.ErrorCode.SUCCESS ) return err;

	        calData.gCalHeader.ulPerRawData[Structs.Channel.BLUE.getValue()] = lBuf[0];

		}


		if( calData.gCalHeader.gCalType==Structs.CalibratorType.calGAMMA_5_C 
			|| calData.gCalHeader.gCalType==Structs.CalibratorType.calGAMMA_5_CL )
			calData.gCalHeader.ulPerRawData[Structs.Channel.BLUE.getValue()] *= 2;
             
		calData.gCalHeader.dPerRGBscaled[Structs.Channel.BLUE.getValue()] = 
			calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.BLUE.getValue()] / 
				(((double)calData.gCalHeader.ulPerRawData[Structs.Channel.BLUE.getValue()] / 
					calData.gCalHeader.ucPerNumCounts[Structs.Channel.BLUE.getValue()]) *
					calData.gCalHeader.dMeasResolution);

		calData.gCalHeader.dPerRGBscaled[Structs.Channel.BLUE.getValue()] -= calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_BLUE.getValue()]; 				
		if (calData.gCalHeader.dPerRGBscaled[Structs.Channel.BLUE.getValue()] < 0.0001 ) 
			calData.gCalHeader.dPerRGBscaled[Structs.Channel.BLUE.getValue()] = 0.0001;

        // The 3×3 dMatrix times the 3×1 scaled RGB gives X, Y, Z; a failed multiply returns its
        // code and leaves dYxyData untouched.
        if( (err = Matrix.matMult(
                      calData.gCalHeader.dMatrix, 
                      3,
                      3,  
                      calData.gCalHeader.dPerRGBscaled, 
                      3, 
                      1, 
                      XYZdata)) != Structs.ErrorCode.SUCCESS ) 
			return err;

        // Y stays absolute, while x, y and z below are fractions of X + Y + Z.
        dYxyData.Y = XYZdata[1];

        double dDenom = XYZdata[0] + XYZdata[1] + XYZdata[2];
        
        // A zero sum sets x, y and z to 0.0 and returns ERR_DIVIDE_BY_ZERO; Y is already written
        // then and is not unit-converted.
        if( dDenom==0.0 )
        {
            dYxyData.x = dYxyData.y = dYxyData.z = 0.0;
            return Structs.ErrorCode.ERR_DIVIDE_BY_ZERO;
        }
        else
        {
            // X = 20, Y = 30, Z = 50 gives x = 0.2, y = 0.3, z = 0.5, which together make 1.
            dYxyData.x = XYZdata[0] / dDenom;
            dYxyData.y = XYZdata[1] / dDenom;
            dYxyData.z = XYZdata[2] / dDenom;
        }

        // Only Y is unit-converted, since x, y and z are ratios.
        if( units==Structs.LuminanceUnit.CANDELAS ) {
            dYxyData.Y *= 3.425014379251237;
        }

	return Structs.ErrorCode.SUCCESS;
  }

 /**
  * Simulated edge measurement: one combined RGB period call plus separate green and blue reads, an
  * optional second round with raised per-channel counts, then the same scale, dark, floor, matrix
  * and Yxy steps as the sequential path, kept in the header's edge slots. Devices whose
  * sChromaVersion falls in the CHROMA_4_SMNS_2 to CHROMA_4_SMNS_END range go to
  * sipMeasureLCDYxySimTO_M instead.
  */
 Structs.ErrorCode  
  sipMeasureLCDYxySim_M(
    final CalDataBlock               calData,
    final Structs.LuminanceUnit   units,
          C_dYxy
    dYxyData
  ){
    Structs.ErrorCode err;
    // Raw edge counts after doubling, indexed by channel.
    long []  ulData = new long[3];
    double [] XYZdata =new double[3]; 
    // Set when any channel's count is raised above 1, which triggers one shared re-read of all
    // three channels.
    boolean bReMeas = false;
    long []  lBuf = new long[1];

        if( calData.gCalHeader.gCommStatus==Structs.CommStatus.statusCLOSED )
            return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;

        if( calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_4 
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_LCD 
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_C 
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_CL 
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHANNEL_3
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_CRT 
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD_CRT
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calCIRRUS_LED )
            return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;

		// The version check comes after the type check but before any reset, so the timeout path
		// does its own reset; that path accepts only CHROMA_4 and CHROMA_LCD, so other types in
		// this version range get ERR_FUNCTION_NOT_AVAILABLE.
		if( calData.gCalHeader.sChromaVersion>=Structs.CalibratorVersion.CHROMA_4_SMNS_2.getValue() && 
			calData.gCalHeader.sChromaVersion<=Structs.CalibratorVersion.CHROMA_4_SMNS_END.getValue() )
			return sipMeasureLCDYxySimTO_M( calData, units, dYxyData );

		getChrFuncs().chromaResetCalHeaderMeasData_M( calData );


		// All three counts start at 1 so that the first round can size the second.
		calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.RED.getValue()] = 1;
		calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.GREEN.getValue()] = 1;
		calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.BLUE.getValue()] = 1;

		// Red's count comes from this call and green's and blue's from the next two; lBuf is
		// reused, so each value is copied out before the next call overwrites it.
		if(( err = 
			getChrFuncs().chromaMeasureRGBPeriod_M( 
				calData,                              
				lBuf, 
				calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.RED.getValue()],                              
				calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.GREEN.getValue()],                              
				calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.BLUE.getValue()] ))!=Structs.ErrorCode.SUCCESS )
				return err;
                calData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = lBuf[0];

        if(( err = 
			getChrFuncs().chromaMeasureGreenChannel_M( 
				calData, 
				lBuf ))!=Structs.ErrorCode.SUCCESS )
         return err;
                calData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = lBuf[0];

        if(( err = 
			getChrFuncs().chromaMeasureBlueChannel_M( 
				calData, 
				lBuf ))!=Structs.ErrorCode.SUCCESS )
         return err;
                calData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = lBuf[0];

		// Same rounding and clamping as the sequential path, but a computed count of 1 leaves the
		// channel unchanged; target 1000 with raw 700 gives (long)1.93 = 1, so that channel
		// triggers no re-read.
		if( calData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] < calData.gCalHeader.dLCDPeriodTarget ) {

			long ultemp = (long) ( calData.gCalHeader.dLCDPeriodTarget / 
			           calData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()]  + 0.5 );

			if (ultemp > 255L)
				ultemp = 255L;

			if (ultemp <= 0) 
				ultemp = 255L;

            if (ultemp != 1) 
			{

				calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.RED.getValue()] = (short) ultemp;
				bReMeas = true;
			}
		}

		if( calData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] < calData.gCalHeader.dLCDPeriodTarget ) {
			
			long ultemp = (long) ( calData.gCalHeader.dLCDPeriodTarget / 
			           calData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()]  + 0.5 );

			if (ultemp > 255L)
				ultemp = 255L;

			if (ultemp <= 0) 
				ultemp = 255L;

            if (ultemp != 1) 
			{
				calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.GREEN.getValue()] = (short) ultemp;
				bReMeas = true;
			}

		}

		if( calData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] < calData.gCalHeader.dLCDPeriodTarget ) {

			long ultemp = (long) ( calData.gCalHeader.dLCDPeriodTarget / 
			           calData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()]  + 0.5 );

			if (ultemp > 255L)
				ultemp = 255L;

			if (ultemp <= 0) 
				ultemp = 255L;

            if (ultemp != 1) 
			{
				calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.BLUE.getValue()] = (short) ultemp;
				bReMeas = true;
			}
		}
        
    // The second round reads all three channels again even if only one count changed; channels
    // left at a count of 1 are simply read once more.
    if( bReMeas )
    {
		if(( err = 
			getChrFuncs().chromaMeasureRGBPeriod_M( 
				calData,                              
				lBuf, 
				calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.RED.getValue()],                              
				calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.GREEN.getValue()],                              
				calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.BLUE.getValue()] ))!=Structs.ErrorCode.SUCCESS )
				return err;
                calData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = lBuf[0];
			
        if(( err = 
			getChrFuncs().chromaMeasureGreenChannel_M(
				calData, 
				lBuf ))!=Structs.ErrorCode.SUCCESS )
			return err;
                calData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = lBuf[0];

        if(( err = 
			getChrFuncs().chromaMeasureBlueChannel_M( 
				calData, 
				lBuf ))!=Structs.ErrorCode.SUCCESS )
			return err;
                calData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = lBuf[0];

	}		

	// Edge counts are doubled here for every accepted type, whereas the sequential path doubles
	// only for Gamma 5 C and CL.
	ulData[Structs.Channel.RED.getValue()] = calData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()]*2;
	ulData[Structs.Channel.GREEN.getValue()] =calData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()]*2;
	ulData[Structs.Channel.BLUE.getValue()] = calData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()]*2;
    
	// Same scaling as the sequential path: time 0.5 with doubled raw 2000 over 2 counts and
	// resolution 0.001 gives 0.5 / (1000 × 0.001) = 0.5.
	calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] = calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.RED.getValue()] / 
												 (((double)ulData[Structs.Channel.RED.getValue()] / calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.RED.getValue()]) * 
												 calData.gCalHeader.dMeasResolution );
	calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] -= calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_RED.getValue()]; 				
	// The 0.0001 floor after dark subtraction keeps each channel positive for the matrix.
	if( calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()]<0.0001 )
		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()]=0.0001;

	
	calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] = calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.GREEN.getValue()] / 
												 (((double)ulData[Structs.Channel.GREEN.getValue()] / calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.GREEN.getValue()]) * 
												 calData.gCalHeader.dMeasResolution );
	calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] -= calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_GREEN.getValue()]; 				
	if( calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()]<0.0001 )
		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()]=0.0001;

	
	calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] = calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.BLUE.getValue()] / 
												 (((double)ulData[Structs.Channel.BLUE.getValue()] / calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.BLUE.getValue()]) * 
												 calData.gCalHeader.dMeasResolution );
	calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] -= calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_BLUE.getValue()]; 				
	if( calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()]<0.0001 )
		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()]=0.0001;
    
    // Same matrix and Yxy conversion as the sequential path; matMult codes pass through unchanged.
    if( (err = Matrix.matMult(
                      calData.gCalHeader.dMatrix, 
                      3,
                      3,  
                      calData.gCalHeader.dEdgeRGBscaled, 
                      3, 
                      1, 
                      XYZdata)) != Structs.ErrorCode.SUCCESS ) 
            return err;

	dYxyData.Y = XYZdata[1];

    double dDenom = XYZdata[0] + XYZdata[1] + XYZdata[2];

    // A zero X + Y + Z zeroes x, y and z and returns ERR_DIVIDE_BY_ZERO, with Y left unconverted.
    if( dDenom==0.0 )
    {
			dYxyData.x= dYxyData.y= dYxyData.z= 0.0;
            return Structs.ErrorCode.ERR_DIVIDE_BY_ZERO;
    }
    else
    {
		dYxyData.x = XYZdata[0] / dDenom; 
		dYxyData.y = XYZdata[1] / dDenom; 
		dYxyData.z = XYZdata[2] / dDenom; 
    }

    if( units==Structs.LuminanceUnit.CANDELAS )
       dYxyData.Y *= 3.425014379251237;

	return Structs.ErrorCode.SUCCESS;
  }

  /**
   * Dark current entry; forwards straight to the simulated RGB procedure with no other step.
   */
  Structs.ErrorCode  
  sipSetLCDDarkCurrent_M(
    final CalDataBlock              calData
  ) {
      return sipSetLCDDarkCurrentSim_M( calData );
  }

  /**
   * Averages sNumDarkMeasToAvg single-count RGB readings into a scaled dark level per channel.
   * Each average is stored as a float in gEEPROM, its 4 bytes are written to the matching EEPROM
   * address, and the double average is copied into gCalHeader.dDarkCurrent, where the measuring
   * methods subtract it. WARNING_DARK_CURRENT_EXCEPTION is returned when any average exceeds 2.0,
   * only after all three writes.
   */
  Structs.ErrorCode  
  sipSetLCDDarkCurrentSim_M(
    final CalDataBlock             calData
  ) {
  Structs.ErrorCode err;
  long []  inBuf = new long[1]; 
  int i;

        if( calData.gCalHeader.gCommStatus==Structs.CommStatus.statusCLOSED )
            return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;

        if( calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_4 
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_LCD 
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_C 
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calGAMMA_5_CL 
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHANNEL_3
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_CRT 
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD
			&& calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA5U_LCD_CRT
            && calData.gCalHeader.gCalType != Structs.CalibratorType.calCIRRUS_LED )
            return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;

		getChrFuncs().chromaResetCalHeaderMeasData_M( calData );
         
		// dEdgeRGBscaled serves as the running sum for each channel, so it must start at zero; the
		// method leaves the averages in it.
		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()]= 0.0;
		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()]= 0.0;
		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()]= 0.0;

		// If sNumDarkMeasToAvg is 0 the loop does nothing and the divisions below compute 0.0 /
		// 0.0, which gives NaN.
		for( i=0; i<calData.gCalHeader.sNumDarkMeasToAvg; i++ ) 
		{

			// Every reading uses one count per channel; as in the edge path, red comes from this
			// call and green and blue from the two that follow, each copied out of inBuf before it
			// is reused.
			if( (err = 
				getChrFuncs().chromaMeasureRGBPeriod_M( 
							calData,                              
							inBuf, 
							(short)1, 
							(short)1,
							(short)1 ))!=Structs.ErrorCode.SUCCESS
               )
				           return err;
            
            calData.gCalHeader.ulRawData[Structs.Channel.RED.getValue()] = inBuf[0];

            if( (err = 
				getChrFuncs().chromaMeasureGreenChannel_M( 
							calData,                              
							inBuf
                            ))!=Structs.ErrorCode.SUCCESS )
				           return err;             
            calData.gCalHeader.ulRawData[Structs.Channel.GREEN.getValue()] = inBuf[0];
            
            if( (err = 
				getChrFuncs().chromaMeasureBlueChannel_M( 
							calData,                              
							inBuf
                            ))!=Structs.ErrorCode.SUCCESS )
				return err; 
            calData.gCalHeader.ulRawData[Structs.Channel.BLUE.getValue()] = inBuf[0];
      
			// Counts are doubled exactly as in sipMeasureLCDYxySim_M, so these averages are on the
			// same scale as the values they are later subtracted from.
			calData.gCalHeader.ulRawData[Structs.Channel.RED.getValue()] *= 2;
			calData.gCalHeader.ulRawData[Structs.Channel.GREEN.getValue()] *= 2;
			calData.gCalHeader.ulRawData[Structs.Channel.BLUE.getValue()] *= 2; 

			// A zero count cannot be divided, so the channel's sum is set to 0.0 instead. The /1.0
			// reflects the single count used for every reading; time 0.5 with doubled raw 50000
			// and resolution 0.001 adds 0.01.
			if( calData.gCalHeader.ulRawData[Structs.Channel.RED.getValue()]==0 )
				calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] = 0.0;
				else
				 calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] += calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.RED.getValue()] / 
		             (((double)calData.gCalHeader.ulRawData[Structs.Channel.RED.getValue()] / 1.0 ) * 
		             calData.gCalHeader.dMeasResolution );
      
			if( calData.gCalHeader.ulRawData[Structs.Channel.GREEN.getValue()]==0 )
				calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] = (double) 0;
				else
				 calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] += calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.GREEN.getValue()] / 
		             (((double)calData.gCalHeader.ulRawData[Structs.Channel.GREEN.getValue()] / 1.0) * 
		             calData.gCalHeader.dMeasResolution );

			if( calData.gCalHeader.ulRawData[Structs.Channel.BLUE.getValue()]==0 )
				calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] = 0.0;
				else
				 calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] += calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.BLUE.getValue()] / 
		             (((double)calData.gCalHeader.ulRawData[Structs.Channel.BLUE.getValue()] / 1.0 ) * 
		             calData.gCalHeader.dMeasResolution );

		}    
    
		// The sum over N readings is divided by N; three readings adding up to 0.03 give 0.01.
		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] = calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] / (double) calData.gCalHeader.sNumDarkMeasToAvg;
		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] = calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] / (double) calData.gCalHeader.sNumDarkMeasToAvg;
		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] = calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] / (double) calData.gCalHeader.sNumDarkMeasToAvg;    
    
		float fDark;
		// Narrowed to float for the EEPROM image, while the header keeps the unrounded double.
		fDark = (float) calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()];

        // gEEPROM is updated first and then serialised from that stored value, so the in-memory
        // copy and the written bytes match.
        calData.gEEPROM.eeDarkCurrent[Structs.Channel.DARK_CURRENT_RED.getValue()] = fDark;

		byte []  outBuf = new byte[4];

        float value = calData.gEEPROM.eeDarkCurrent[Structs.Channel.DARK_CURRENT_RED.getValue()];

        // Util.fillByteArray packs the float into the 4-byte buffer that is passed with a length
        // of 4 below.
        Util.fillByteArray(value, outBuf);

       getChrFuncs().chromaWriteEEPROMBytes_M( 
                calData,
                Structs.EEPROMAddress.EE_DARK_CURRENT_RED,
                outBuf,
                4 );
        
       // The header's dark value for red changes only after its EEPROM write has been issued.
       calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_RED.getValue()]= calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()];
       
       fDark = (float) calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()]; 

       calData.gEEPROM.eeDarkCurrent[Structs.Channel.DARK_CURRENT_GREEN.getValue()] = fDark; 

       // A new 4-byte buffer for each channel's write.
       outBuf = new byte[4];

       value = calData.gEEPROM.eeDarkCurrent[Structs.Channel.DARK_CURRENT_GREEN.getValue()];

       Util.fillByteArray(value, outBuf);

       getChrFuncs().chromaWriteEEPROMBytes_M(
          calData,    
            Structs.EEPROMAddress.EE_DARK_CURRENT_GREEN,    
            outBuf,    
            4   
        );
      
       calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_GREEN.getValue()]= calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()];

       fDark = (float) calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()]; 

       calData.gEEPROM.eeDarkCurrent[Structs.Channel.DARK_CURRENT_BLUE.getValue()] = fDark; 

       outBuf = new byte[4];

       value = calData.gEEPROM.eeDarkCurrent[Structs.Channel.DARK_CURRENT_BLUE.getValue()];

       Util.fillByteArray(value, outBuf);

       getChrFuncs().chromaWriteEEPROMBytes_M(
            calData,                        
            Structs.EEPROMAddress.EE_DARK_CURRENT_BLUE,
            outBuf,                             
            4            
       );

       calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_BLUE.getValue()]= calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()];

		// The check reads the averages just stored; red 0.4, green 2.3 and blue 0.1 produce the
		// warning, though all three values are already saved.
		if( calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_RED.getValue()] > 2.0  
		  ||  calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_GREEN.getValue()] > 2.0 
		  || calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_BLUE.getValue()] > 2.0 )
			return Structs.ErrorCode.WARNING_DARK_CURRENT_EXCEPTION;

		return Structs.ErrorCode.SUCCESS;


  }


 /**
  * Timeout-aware edge measurement for CHROMA_4 and CHROMA_LCD in the CHROMA_4_SMNS_2 to
  * CHROMA_4_SMNS_END version range. Each read also reports how many requested edges went unused,
  * and the scaling divides only by the edges actually counted. A second round, when needed, runs
  * with a timeout derived from the smallest first-round scaled value. dYxyData is filled in full
  * even when the timeout warning is returned.
  */
 private Structs.ErrorCode  
  sipMeasureLCDYxySimTO_M(
    final CalDataBlock                 calData,
    final Structs.LuminanceUnit         units,
          C_dYxy                       dYxyData
  ){
  Structs.ErrorCode err;
  long[]   ulData = new long[3];
  double[] XYZdata = new double[3]; 
  
  boolean bReMeas = false;
  // Output slots for the unused-edge count and the raw count of each read, copied into the header
  // right after each call.
  short []  tmpArrShort =  new short[1];
  long [] tmpArrLong =  new long[1];

        if( calData.gCalHeader.gCommStatus==Structs.CommStatus.statusCLOSED )
            return Structs.ErrorCode.ERR_CALIBRATOR_NOT_OPEN;

        // Only CHROMA_4 and CHROMA_LCD pass, a narrower set than sipMeasureLCDYxySim_M accepts.
        if( calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_4 
            && calData.gCalHeader.gCalType!=Structs.CalibratorType.calCHROMA_LCD )
             return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;

		// The version range is checked again; outside it the method returns
		// ERR_FUNCTION_NOT_AVAILABLE from the else branch at the end.
		if( calData.gCalHeader.sChromaVersion>=Structs.CalibratorVersion.CHROMA_4_SMNS_2.getValue() && 
			calData.gCalHeader.sChromaVersion<=Structs.CalibratorVersion.CHROMA_4_SMNS_END.getValue() )
      {
			getChrFuncs().chromaResetCalHeaderMeasData_M( calData );


			calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.RED.getValue()] = 1;
			calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.GREEN.getValue()] = 1;
			calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.BLUE.getValue()] = 1;

			// The first round passes (byte)0xFF as the timeout, the same byte the later clamp
			// gives for 255.
			if(( err = 
          getChrFuncs().chromaMeasureRGBEdgeTO_M(
					calData,                                   
					tmpArrLong,
          tmpArrShort,
					calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.RED.getValue()],                              
					calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.GREEN.getValue()],                              
					calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.BLUE.getValue()],  
					(byte)0xFF ))!=Structs.ErrorCode.SUCCESS ) return err;

          calData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = tmpArrLong[0];
          calData.gCalHeader.ucUnusedEdges[Structs.Channel.RED.getValue()] = tmpArrShort[0];

			if(( err = 
          getChrFuncs().chromaGetGreenDataTO_M(
					calData, 
					tmpArrLong, 
					tmpArrShort
				  ))!=Structs.ErrorCode.SUCCESS ) return err;

            calData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = tmpArrLong[0];
            calData.gCalHeader.ucUnusedEdges[Structs.Channel.GREEN.getValue()] = tmpArrShort[0];

			if(( err = 
          getChrFuncs().chromaGetBlueDataTO_M(
					calData, 
					tmpArrLong, 
					tmpArrShort
					))!=Structs.ErrorCode.SUCCESS ) return err;

          calData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = tmpArrLong[0];
          calData.gCalHeader.ucUnusedEdges[Structs.Channel.BLUE.getValue()] = tmpArrShort[0];

			// Count sizing matches sipMeasureLCDYxySim_M: round target / raw to nearest, clamp to
			// 255 with non-positive results sent to 255, and change nothing when the result is 1.
			if( calData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] < calData.gCalHeader.dLCDPeriodTarget ) {

				long ultemp = (long) ( calData.gCalHeader.dLCDPeriodTarget / 
						   calData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()]  + 0.5 );

				if (ultemp > 255L)
					ultemp = 255L;

				if (ultemp <= 0) 
					ultemp = 255L;

				if (ultemp != 1) {
					calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.RED.getValue()] = (short) ultemp; 
					bReMeas = true;
				}
			}

			if( calData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] < calData.gCalHeader.dLCDPeriodTarget ) {
				
				long ultemp = (long) ( calData.gCalHeader.dLCDPeriodTarget / 
						   calData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()]  + 0.5 );

				if (ultemp > 255L)
					ultemp = 255L;

				if (ultemp <= 0) 
					ultemp = 255L;

				if (ultemp != 1) {
					calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.GREEN.getValue()] = (short) ultemp;
					bReMeas = true;
				}

			}

			if( calData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] < calData.gCalHeader.dLCDPeriodTarget ) {

				long ultemp = (long) ( calData.gCalHeader.dLCDPeriodTarget / 
						   calData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()]  + 0.5 );

				if (ultemp > 255L)
					ultemp = 255L;

				if (ultemp <= 0) 
					ultemp = 255L;

				if (ultemp != 1) {
					calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.BLUE.getValue()] = (short) ultemp;
					bReMeas = true;
				}
			}
        if( bReMeas )
      {

			
			// First-round scaled values for the timeout, computed with a count of 1 and the usual
			// doubling but without dark subtraction or the floor.
			double dRed =   calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.RED.getValue()] / 
					    ((double) calData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()]*2.0 * calData.gCalHeader.dMeasResolution);
			double dGreen =calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.GREEN.getValue()] / 
					    ((double) calData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()]*2.0 * calData.gCalHeader.dMeasResolution);
			double dBlue = calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.BLUE.getValue()] / 
					    ((double) calData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()]*2.0 * calData.gCalHeader.dMeasResolution);

				// The smallest scaled value sets the timeout, since the formula below grows as
				// dMin shrinks.
				double dMin = dRed;
			
				if (dGreen < dMin) 
					dMin = dGreen;

				if (dBlue  < dMin) 
					dMin = dBlue;
			
		


			// Ticks = round(2.5 / dMin / 4.19), clamped to 1 to 255; dMin 0.01 gives 250 / 4.19 +
			// 0.5 = 60.2, so 60 ticks, and dMin 0.5 gives 1.69, so 1 tick.
			short stemp = (short) ( 2.5*(1.0/dMin)/ 4.19 + 0.5 );
		   	if (stemp == 0)
			   stemp = 1;
		   	if (stemp > 255)
			   stemp = 255;
			// Stored in the header and passed to the re-read; (byte)255 is -1 as a signed Java
			// byte, the same bits as the first round's 0xFF.
			calData.gCalHeader.ucTimeOutTicks = (byte)stemp;

			// All three channels are read again with the new counts and timeout, and this round's
			// unused-edge counts replace the first round's.
			if(( err = 
          getChrFuncs().chromaMeasureRGBEdgeTO_M(
					calData,                                   
					tmpArrLong,
          tmpArrShort,
					calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.RED.getValue()],                              
					calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.GREEN.getValue()],                              
					calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.BLUE.getValue()],                              
					calData.gCalHeader.ucTimeOutTicks ))!=Structs.ErrorCode.SUCCESS )
				return err;

          calData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()] = tmpArrLong[0];
          calData.gCalHeader.ucUnusedEdges[Structs.Channel.RED.getValue()] = tmpArrShort[0];

			if(( err = 
          getChrFuncs().chromaGetGreenDataTO_M(
					calData, 
					tmpArrLong, 
					tmpArrShort
				  ))!=Structs.ErrorCode.SUCCESS ) return err;

            calData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()] = tmpArrLong[0];
            calData.gCalHeader.ucUnusedEdges[Structs.Channel.GREEN.getValue()] = tmpArrShort[0];

			if(( err = 
          getChrFuncs().chromaGetBlueDataTO_M(
					calData, 
					tmpArrLong, 
					tmpArrShort
					))!=Structs.ErrorCode.SUCCESS ) return err;

          calData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()] = tmpArrLong[0];
          calData.gCalHeader.ucUnusedEdges[Structs.Channel.BLUE.getValue()] = tmpArrShort[0];
    }

		ulData[Structs.Channel.RED.getValue()] = calData.gCalHeader.ulEdgeRawData[Structs.Channel.RED.getValue()]*2;
		ulData[Structs.Channel.GREEN.getValue()] =calData.gCalHeader.ulEdgeRawData[Structs.Channel.GREEN.getValue()]*2;
		ulData[Structs.Channel.BLUE.getValue()] = calData.gCalHeader.ulEdgeRawData[Structs.Channel.BLUE.getValue()]*2;
	
		// The divisor is counts requested minus edges unused: doubled raw 2000 with 4 counts and 1
		// unused gives 2000 / 3 = 666.7 per edge before the multiply by resolution.
		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] = calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.RED.getValue()] / 
					 ((double)ulData[Structs.Channel.RED.getValue()] / 
					 (calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.RED.getValue()] - calData.gCalHeader.ucUnusedEdges[Structs.Channel.RED.getValue()]) * calData.gCalHeader.dMeasResolution );

		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()] -= calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_RED.getValue()];

		if( calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()]<0.0001 )
		   calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.RED.getValue()]=0.0001;

		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] = calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.GREEN.getValue()] / 
					 ((double)ulData[Structs.Channel.GREEN.getValue()] / 
					 (calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.GREEN.getValue()] - calData.gCalHeader.ucUnusedEdges[Structs.Channel.GREEN.getValue()]) * calData.gCalHeader.dMeasResolution );

		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()] -= calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_GREEN.getValue()];

		if( calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()]<0.0001 )
		   calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.GREEN.getValue()]=0.0001;

		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] = calData.gCalHeader.dCalIntTimeSecs[Structs.Channel.BLUE.getValue()] / 
					 ((double)ulData[Structs.Channel.BLUE.getValue()] / 
					 (calData.gCalHeader.ucEdgeNumCounts[Structs.Channel.BLUE.getValue()] - calData.gCalHeader.ucUnusedEdges[Structs.Channel.BLUE.getValue()]) * calData.gCalHeader.dMeasResolution );

		calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()] -= calData.gCalHeader.dDarkCurrent[Structs.Channel.DARK_CURRENT_BLUE.getValue()];

		if( calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()]<0.0001 )
		   calData.gCalHeader.dEdgeRGBscaled[Structs.Channel.BLUE.getValue()]=0.0001;

      // Any matMult failure is reported as ERR_INVALID_MATRICES_ORDER instead of the code matMult
      // returned, unlike the other paths.
      if( (err = Matrix.matMult(
                     calData.gCalHeader.dMatrix, 
                     3,
                     3,  
                     calData.gCalHeader.dEdgeRGBscaled,
                     3, 
                     1, 
                     XYZdata)) != Structs.ErrorCode.SUCCESS )
      	return Structs.ErrorCode.ERR_INVALID_MATRICES_ORDER;

      dYxyData.Y = XYZdata[1];
      double dDenom = XYZdata[0] + XYZdata[1] + XYZdata[2];
      
      // A zero X + Y + Z returns ERR_DIVIDE_BY_ZERO before the timeout check, so that error takes
      // precedence over the warning.
      if( dDenom==0.0 )
      {
            dYxyData.x = dYxyData.y = dYxyData.z = 0.0;
            return Structs.ErrorCode.ERR_DIVIDE_BY_ZERO;
      }
      else
      {
            dYxyData.x= XYZdata[0] / dDenom;
            dYxyData.y = XYZdata[1] / dDenom;
            dYxyData.z = XYZdata[2] / dDenom;
      }

      if( units==Structs.LuminanceUnit.CANDELAS )
         dYxyData.Y *= 3.425014379251237;

			// With bEnableTimeoutWarning set, any unused edge on any channel turns SUCCESS into
			// WARNING_MEASUREMENT_TIMEOUT; dYxyData is already complete and unit-converted by
			// then.
			if (calData.gCalHeader.bEnableTimeoutWarning) {
				if ((calData.gCalHeader.ucUnusedEdges[Structs.Channel.RED.getValue()] != 0) ||
					(calData.gCalHeader.ucUnusedEdges[Structs.Channel.GREEN.getValue()] != 0) ||
					(calData.gCalHeader.ucUnusedEdges[Structs.Channel.BLUE.getValue()] != 0))
					return Structs.ErrorCode.WARNING_MEASUREMENT_TIMEOUT;
         
			}
		}
    else return Structs.ErrorCode.ERR_FUNCTION_NOT_AVAILABLE;
		
	   return Structs.ErrorCode.SUCCESS;
  }
}
