/*
 * Drives a luminance meter over a Comm link and turns its readings into LuminanceValue objects.
 * The driver lazily builds one instance of each helper (SequelIO, SipCal, ChrFuncs and the
 * others), passes itself to each, and so gives them a shared CalDataBlock and a shared SequelIO.
 * Calls that need the calibrator type first run a quick version-string probe while no connection
 * is established. verifyMDevIsOpen runs open(), which checks that a device is present, tries three
 * open routines in order and then sends the stored integration time. measure() wraps doMeasure
 * with retries, and doMeasure picks the measurement routine from the calibrator type and the
 * monitor technology.
 */
package com.garrolor.dt.mdev.sequel.driver.java;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.measurement.ZeroCalibrationFailedException;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.mdev.sequel.driver.api.SequelCalibrationID;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMDriver;
import com.garrolor.dt.mdev.sequel.driver.api.SequelLMType;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.CalibratorType;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.CommStatus;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.EEPROMAddress;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.ErrorCode;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.LuminanceUnit;
import com.garrolor.dt.mdev.sequel.driver.java.Structs.MeasureType;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoUsb;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.NanaoG5ProvidedSerialPort;

public class SequelLMDriverJava implements SequelLMDriver {

	/**
	 * Changed only through setConnectionEstablished from open(). While it is false,
	 * getCalibratorType probes the device on every call and setIntegrationTime only stores its
	 * value.
	 */
	private boolean connectionEstablished;

	/**
	 * Cached integration time, which the constructor sets to 1.0. open() hands it back to
	 * setIntegrationTime once the connection flag is set, so the device receives it at that point.
	 */
	private double integrationTime = 0.5;

	/**
	 * State block passed to the ChrFuncs and G5Funcs calls. getAllocatedBlock creates it with comm
	 * status CLOSED, and fastCalibratorTypeInitialisation switches that status for the length of a
	 * probe.
	 */
	private CalDataBlock allocatedBlock;
	/**
	 * Each helper is created on first use by its package getter, with this driver as argument, so
	 * the helpers can reach one another through the driver.
	 */
	private ChrFuncs chrFuncs;
	private G5Funcs g5Funcs;
	private GammaFuncs gammaFuncs;
    private SequelIO sequelIO;
	private SigFuncs sigFuncs;
	private SipCal sipCal;
	private SipGam sipGam;
	private SipLCD sipLCD;
	private UserCal userCal;

	public SequelLMDriverJava() {
		// Going through the getter creates the SequelIO before anything else, with serial header
		// sending switched on.
		getSequelIO().ioSendSerialHeader(true);
		
        connectionEstablished = false;
		
		integrationTime = 1.0;
	}

    /**
     * Performs a single measurement, using the method that fits the
     * connected calibrator type and the given monitor technology.
     */
    public final LuminanceValue doMeasure(final MonitorTechnology targetMonitorTechnology)
    	throws ResourceException, RuntimeException {
        
        LuminanceValue result;
        final CalibratorType calType;

        // When no connection is established, this call sends a version-string probe to the device,
        // so even choosing a method talks to the calibrator.
        calType = getCalibratorType();

        // For CRTs the color-capable types use the automatic Yxy routine and the plain luminance
        // types use the auto-luminance routine. For example, calGAMMA_PLUS takes
        // wSipAutoMeasureLuminance here but wSipMeasureLCDLuminance in the LCD branch.
        if (targetMonitorTechnology == MonitorTechnology.CRT) {
            
            switch (calType) {
            case calCHROMA_2:
            case calCHROMA_3:
            case calCHROMA_4:
            case calCHROMA_LCD:
            case calSIGMA_4:
            case calSIGMA_RGB:
            case calSIGMA_LCD:
            case calGAMMA_5_C:
            case calGAMMA_5_CL:
            case calCHANNEL_3:
            case calCHROMA5U_CRT:
            case calCHROMA5U_LCD:
            case calCIRRUS_LED:
                result = wSipAutoMeasureYxy();
                break;
            
            case calGAMMA:
            case calGAMMA_PLUS:
            case calGAMMA_PLUS_FRESNEL:
            case calGAMMA_PLUS_PS2:
            case calCHANNEL_1:
                result = wSipAutoMeasureLuminance();
                break;
            
            case calWIDERANGE_LUM:
            case calGAMMA_3E_WRLUM_PS2:
                result = wSipMeasureLuminance();
                break;
            
            case calCHROMA5U_LCD_CRT:
                result = wSipG5MeasureCRT();
                break;
            
            default:
                throw new RuntimeException("Can't measure luminance of CRTs with calibrator type " + calType);
            }
            
        } else if (targetMonitorTechnology == MonitorTechnology.LCD) {
            
            // The LCD set is narrower than the CRT set: calGAMMA, calCHANNEL_1 and both wide-range
            // types reach the default branch here and throw.
            switch (calType) {
            case calGAMMA_PLUS:
            case calGAMMA_PLUS_FRESNEL:
            case calGAMMA_PLUS_PS2:
                result = wSipMeasureLCDLuminance();
                break;
            
            case calCHROMA_LCD:
            case calSIGMA_LCD:
            case calCHROMA5U_CRT:
            case calCHROMA5U_LCD:
            case calCIRRUS_LED:
            case calCHROMA5U_LCD_CRT:
                result = wSipAutoMeasureYxy();
                break;
            
            default:
                throw new RuntimeException("Can't measure luminance of LCDs with calibrator type " + calType);
            }
            
        } else {
            // Any technology other than CRT or LCD, null included, ends here. measure() catches
            // only ResourceException, so this RuntimeException escapes without a retry.
            throw new RuntimeException("Invalid monitor-type: " + targetMonitorTechnology);
        }

        return result;
    }

	@Override
	public final SequelCalibrationID getActiveCalibrationID() {
		return getUserCal().sipReturnActiveCalibration();
	}

	@Override
	public final SequelCalibrationData[] getAvailableCalibrations()
			throws ResourceException {
		
		SequelCalibrationData[] calDataArray;
		ErrorCode err;

		// Four fixed slots with internal numbers 0 to 3. UserCal fills them in place, and any
		// result other than SUCCESS discards all four and throws with the error description.
		calDataArray = new SequelCalibrationData[4];
		for (int i = 0; i < 4; i++) {
			calDataArray[i] = new SequelCalibrationData(
					SequelCalibrationID.fromInternalNumber(i));
		}

		err = getUserCal().sipGetAvailableCalibrations(calDataArray);

		if (err != ErrorCode.SUCCESS) {
			throw new ResourceException(err.getDescription());
		}

		return calDataArray;
	}

	@Override
	public final long getCalibrationTimeInMs() {
		return getSipCal().sipGetCalibrationDate();
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.mdev.sequel.driver.api.SequelLMDriver#getComm()
	 */
	@Override
	public final Comm getComm() {
		return getSequelIO().getComm();
	}

	public final String getDeviceType() {
		// Unlike getCalibratorType, this reads the type from SipCal directly and does no probe
		// while disconnected.
		return getSipCal().sipGetCalibratorType().getName();
	}

	@Override
	public final SequelLMType getSequelLMType() throws ResourceException {
		
		final CalibratorType calibratorType;
		final SequelLMType result;
		
		calibratorType = getCalibratorType();
		// A null type maps to UNKNOWN, calCHROMA_LCD alone to USLM, the three Chroma5U variants to
		// ASLM, and every other type to SLM.
		if (calibratorType == null) {
			result = SequelLMType.UNKNOWN;
		} else {
			
			switch (calibratorType) {
			case calCHROMA_LCD:
				result = SequelLMType.USLM;
				break;
			
			case calCHROMA5U_CRT:
			case calCHROMA5U_LCD:
			case calCHROMA5U_LCD_CRT:
				result = SequelLMType.ASLM;
				break;
			
			default:
				result = SequelLMType.SLM;
				break;
			}
		}
		return result;
	}

	@Override
	public final String getSerialNumber() throws ResourceException {

		final ErrorCode errStatus;
		final byte inbuf[];
		String strRet;
		long serial;

		// The buffer holds 10 bytes, and each read asks for 4 of them starting at the
		// serial-number EEPROM address.
		inbuf = new byte[10];

		/*
		 * The result of this first read is ignored; only the second read below is checked.
		 */
		try {
			// For this port type, a special serial-number timeout mode is switched on around the
			// read and switched off again in the finally block.
			if (getSequelIO().getComm() instanceof NanaoG5ProvidedSerialPort) {
				NanaoUsb.setSerialNumberTimeoutMode(true);
			}
			// A short 200 ms read timeout with a 200 ms max timeout is used for this attempt. The
			// finally block resets only the comm read timeout, and the second block sets the max
			// timeout again.
			getSequelIO().getComm().setReadTimeout(200);
			getSequelIO().sipSetMaxTimeout(200);
			getChrFuncs().chromaReadEEPROMBytes_M(getAllocatedBlock(),
					EEPROMAddress.EE_SERIAL_NUMBER, inbuf, 4);
	
		} finally {
			getSequelIO().getComm().resetReadTimeout();
			if (getSequelIO().getComm() instanceof NanaoG5ProvidedSerialPort) {
				NanaoUsb.setSerialNumberTimeoutMode(false);
			}
		}

		try {
			
			if (getSequelIO().getComm() instanceof NanaoG5ProvidedSerialPort) {
				NanaoUsb.setSerialNumberTimeoutMode(true);
			}
			getSequelIO().getComm().setReadTimeout(200);
			// The second attempt allows a 500 ms max timeout. Its result alone decides between
			// success and ResourceException.
			getSequelIO().sipSetMaxTimeout(500);
			
			errStatus = getChrFuncs().chromaReadEEPROMBytes_M(getAllocatedBlock(),
				EEPROMAddress.EE_SERIAL_NUMBER, inbuf, 4);
			
			// The finally block does not touch the max timeout, so both the failure path and the
			// success path set it back to 60000 ms themselves.
			if (errStatus != ErrorCode.SUCCESS) {
				getSequelIO().sipSetMaxTimeout(60000);
				throw new ResourceException("could not read the serial number.");
			}
			getSequelIO().sipSetMaxTimeout(60000);
	
			// The EEPROM bytes are turned into a long by Util.convertToLong and then rendered as a
			// decimal string.
			serial = Util.convertToLong(inbuf);
			strRet = String.valueOf(serial);
	
		} finally {
			
			getSequelIO().getComm().resetReadTimeout();
			if (getSequelIO().getComm() instanceof NanaoG5ProvidedSerialPort) {
				NanaoUsb.setSerialNumberTimeoutMode(false);
			}
		}
		
		return strRet;
	}

	@Override
	public final boolean isAnyCalibratorPresent() {
		try {
			// A device counts as present exactly when its serial number can be read. A
			// ResourceException gives false, and any other exception propagates.
			getSerialNumber();
			return true;
		} catch (final ResourceException ex) {
			return false;
		}
	}

	public final boolean isChroma5Connected() throws ResourceException {
		final CalibratorType calType;

		calType = getCalibratorType();
		// True only for calCHROMA5U_CRT, calCHROMA5U_LCD and calCHROMA5U_LCD_CRT.
		switch (calType) {
		case calCHROMA5U_CRT:
		case calCHROMA5U_LCD:
		case calCHROMA5U_LCD_CRT:
			return true;
		default:
			return false;
		}
	}

	@Override
	public final boolean isColorDevice() throws ResourceException {
		return getCalibratorType().isColorDevice();
	}

	@Override
	public final boolean isDarkCurrentCalibrationSupported()
			throws ResourceException {
		return getCalibratorType().isDarkCurrentCalibrationSupported();
	}

	@Override
	public final boolean isMonitorTechnologySupported(final MonitorTechnology monitorTechnology)
			throws ResourceException {

		final boolean result;

		// Technologies other than LCD and CRT give false without querying the calibrator type.
		if (monitorTechnology == MonitorTechnology.LCD) {
			result = getCalibratorType().isLcdSupported();
		} else if (monitorTechnology == MonitorTechnology.CRT) {
			result = getCalibratorType().isCrtSupported();
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public final LuminanceValue measure(final MonitorTechnology targetMonitorTechnology) 
		throws ResourceException, RuntimeException {
		
		LuminanceValue result = null;

		// Up to five attempts are made. An attempt that returns null, or NaN for x or y, waits 2 s
		// and tries again. A ResourceException waits 3 s, except on attempt 5, where it is
		// rethrown. If all five results are invalid, the loop sleeps 10 s in total before falling
		// through.
		final int numTries = 5;
		for (int iTry = 1; iTry <= numTries; iTry++) {
			try {
				result = doMeasure(targetMonitorTechnology);

				if (result == null || Double.isNaN(result.getX()) || Double.isNaN(result.getY())) {
					// most likely the result is invalid: trying again...
					ThreadHelper.uninterruptableSleep(2000);
				} else {
					return result;
				}
			} catch (final ResourceException ex) {
				if (iTry == numTries) {
					throw ex;
				} else {
					LogHelper.warn(this, "Measuring luminance resulted in " + ex.getMessage() + " - retrying!");
					ThreadHelper.uninterruptableSleep(3000);
				}
			}
		}
		
		// no valid result after all tries: returning a zero-value
		assert false : "we should throw an exception here and not return a valid '0' value";
		// Reached only when the fifth attempt returns an invalid result without throwing. The
		// caller then gets a luminance of 0.0.
		LogHelper.error(this, "Measured luminance was 'null' - returning 0 cd/sqm!");
		result = new LuminanceValue(0.0);

		return result;
	}

	@Override
	public final void performDarkCurrentCalibration() throws ZeroCalibrationFailedException {

		final ErrorCode err;

		// Any error code other than SUCCESS becomes a ZeroCalibrationFailedException carrying that
		// code's description.
		err = getSipCal().sipSetDarkCurrentEx();

		if (err != ErrorCode.SUCCESS) {
			throw new ZeroCalibrationFailedException(err.getDescription());
		}
	}

	@Override
	public final void selectCalibration(final SequelCalibrationID calibrationID)
			throws ResourceException {
		
		final ErrorCode err = getUserCal().sipSelectCalibration(calibrationID);
		if (err != ErrorCode.SUCCESS) {
			throw new ResourceException("calibration can't be set. Reason: " + err.getDescription()); 
		}
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.mdev.sequel.driver.api.SequelLMDriver#setComm(com.garrolor.dt.comm.api.Comm)
	 */
	@Override
	public final void setComm(final Comm comm) {
		// All helpers share this single SequelIO through the driver, so the new Comm applies to
		// every device call.
		getSequelIO().setComm(comm);
	}

	@Override
	public final void setIntegrationTime(final double integrationTime) {
		// The value is always cached, but it is sent to SipCal only while connected. Before that,
		// open() pushes it once the connection succeeds.
		this.integrationTime = integrationTime;
		if (isConnectionEstablished()) {
			getSipCal().sipSetIntegrationTime(integrationTime);
		}
	}

	@Override
	public final void verifyMDevIsOpen() throws ResourceException {

		// open() runs only while the flag is false; once open() succeeds, later calls do nothing.
		if (!isConnectionEstablished()) {
			open();
		}
	}

	@Override
	public final void verifyMDevIsUnlocked() throws ResourceException {
		
		final StringBuffer szVerString = new StringBuffer();
		ErrorCode errorCode;

		// The version string is read first. If the device answers exactly "LOCK", an unlock
		// command is sent with a fixed four-byte password.
		errorCode = getChrFuncs().chromaGetVersionString_M(getAllocatedBlock(), szVerString);
		if (!errorCode.equals(ErrorCode.SUCCESS)) {
			throw new ResourceException("could not read version string.");
		}

		if (szVerString.toString().equals("LOCK")) {
			final byte passwd[] = new byte[4];
			passwd[0] = (byte) 0x00;
			passwd[1] = (byte) 0x00;
			passwd[2] = (byte) 0x00;
			passwd[3] = (byte) 0x00;

			getChrFuncs().chromaUnlockCalibrator_M(getAllocatedBlock(), passwd);
		}
	}

	/**
	 * Created once per driver, with its header and EEPROM structures, and starts in the CLOSED
	 * comm status.
	 */
	final CalDataBlock getAllocatedBlock() {
		if (allocatedBlock == null) {
			allocatedBlock = new CalDataBlock();
			allocatedBlock.gCalHeader = new CalDataBlock.CalibratorHeader();
			allocatedBlock.gEEPROM = new CalDataBlock.EepromStruct();
			allocatedBlock.gCalHeader.gCommStatus = CommStatus.statusCLOSED;
		}
		return allocatedBlock;
	}

	final ChrFuncs getChrFuncs() {
		if (chrFuncs == null) {
			chrFuncs = new ChrFuncs(this);
		}
		return chrFuncs;
	}

	final G5Funcs getG5Funcs() {
		if (g5Funcs == null) {
			g5Funcs = new G5Funcs(this);
		}
		return g5Funcs;
	}

	final GammaFuncs getGammaFuncs() {
		if (gammaFuncs == null) {
			gammaFuncs = new GammaFuncs(this);
		}
		return gammaFuncs;
	}

	final SequelIO getSequelIO() {
		if (sequelIO == null) {
			sequelIO = new SequelIO(this);
		}
		return sequelIO;
	}

	final SigFuncs getSigFuncs() {
		if (sigFuncs == null) {
			sigFuncs = new SigFuncs(this);
		}
		return sigFuncs;
	}

	final SipCal getSipCal() {
		if (sipCal == null) {
			sipCal = new SipCal(this);
		}
		return sipCal;
	}

	final SipGam getSipGam() {
		if (sipGam == null) {
			sipGam = new SipGam(this);
		}
		return sipGam;
	}

	final SipLCD getSipLCD() {
		if (sipLCD == null) {
			sipLCD = new SipLCD(this);
		}
		return sipLCD;
	}

	final UserCal getUserCal() {
		if (userCal == null) {
			userCal = new UserCal(this);
		}
		return userCal;
	}

	protected final double sipGetIntegrationTime() throws ResourceException {
		
		// A one-element array serves as the out parameter that SipCal fills.
		double t[] = new double[1];
		ErrorCode err;

		err = getSipCal().sipGetIntegrationTime(t);
		if (err != ErrorCode.SUCCESS) {
			throw new ResourceException(err.getDescription());
		}
		return t[0];
	}

	/**
	 * Determines the calibrator type from the version string without fully
	 * opening the connection.
	 * 
	 * @throws ResourceException
	 */
	private void fastCalibratorTypeInitialisation() throws ResourceException {

		final ErrorCode errorCode;
		final StringBuffer szVerString = new StringBuffer();

		// The status is marked OPEN and the timeout reduced to 2000 ms only while the unlock check
		// and the version read run. Afterwards the timeout goes back to 60000 ms and the status
		// back to CLOSED.
		getAllocatedBlock().gCalHeader.gCommStatus = CommStatus.statusOPEN;
		getSequelIO().sipSetMaxTimeout(2000);
		verifyMDevIsUnlocked();

		errorCode = getChrFuncs().chromaGetVersionString_M(getAllocatedBlock(), szVerString);
		// Type determination runs only after a successful version read. Its last argument is
		// false, unlike anything a full open might pass.
		if (errorCode == ErrorCode.SUCCESS) {
			getChrFuncs().chromaDetermineCalibratorType_M(getAllocatedBlock(), szVerString, false);
		}
		getSequelIO().sipSetMaxTimeout(60000);
		getAllocatedBlock().gCalHeader.gCommStatus = CommStatus.statusCLOSED;
	}

	private CalibratorType getCalibratorType() throws ResourceException {

		// Once connected, the type from the open sequence is used without re-probing.
		if (!connectionEstablished) {
			fastCalibratorTypeInitialisation();
		}

		return getSipCal().sipGetCalibratorType();
	}

	private LuminanceValue getLuminanceFromDYxy(final C_dYxy dYxy) {
		
		final LuminanceValue result;
		
		// The threshold applies to the absolute Y value. For example, Y = 0.03 gives
		// LuminanceValue(0.03), Y = -0.04 gives 0.04 with no color, and Y = 0.2 keeps Y, x and y.
		if (Math.abs(dYxy.Y) <= 0.05) {
			// at or below 0.05cd/sqm only the luminance is kept, the color values are dropped
			LogHelper.debug(this,
					"Measured low luminance (%.4fcd/sm) - omitting color values (x=%.4f, y=%.4f)",
					Double.valueOf(dYxy.Y),
					Double.valueOf(dYxy.x),
					Double.valueOf(dYxy.y)
					);
			
			result = new LuminanceValue(Math.abs(dYxy.Y));
		} else {
			result = new LuminanceValue(dYxy.Y, dYxy.x, dYxy.y);
		}
		
		return result;
	}

	private double getStoredIntegrationTime() {
		return integrationTime;
	}

	private boolean isConnectionEstablished() {
		return connectionEstablished;
	}

	private void open() throws ResourceException {

		final StringBuffer version;
		final byte passwd[] = new byte[4];
		boolean open = false;

		// Closes any existing session and clears the three EEPROM-read flags in ChrFuncs before
		// reconnecting.
		wSipCloseCalibrator();
		getSequelIO().sipSetMaxTimeout(60000);

		version = new StringBuffer();

		passwd[0] = (byte) 0x00;
		passwd[1] = (byte) 0x00;
		passwd[2] = (byte) 0x00;
		passwd[3] = (byte) 0x00;

		// This presence check performs the serial-number read, which leaves the max timeout at
		// 60000 ms.
		if (!isAnyCalibratorPresent()) {
			setConnectionEstablished(false);
			throw new ResourceException("open() failed");
		}

		// The open routines are tried in a fixed order: chroma, then gamma, then wide-range
		// luminance. The first one that returns SUCCESS wins, and each uses the same version
		// buffer and password.
		open = getSipCal().sipOpenSerialChroma(version, passwd) == ErrorCode.SUCCESS;
		if (!open) {
			open = getSipGam().sipOpenSerialGamma(version, passwd) == ErrorCode.SUCCESS;
		}
		if (!open) {
			open = getSipCal().sipOpenSerialWRLum(version, passwd) == ErrorCode.SUCCESS;
		}

		// The flag is set before setIntegrationTime, so on success the stored time reaches the
		// device; on failure the time is only stored and the method throws.
		setConnectionEstablished(open);
		setIntegrationTime(getStoredIntegrationTime());
		if (!open) {
			throw new ResourceException("open() failed");
		}
	}

	private void setConnectionEstablished(final boolean connectionEstablished) {
		this.connectionEstablished = connectionEstablished;
	}

	/**
	 * Luminance-only reading in candelas. Any error code other than SUCCESS becomes a
	 * ResourceException, and the single value is wrapped without color.
	 */
	private LuminanceValue wSipAutoMeasureLuminance() throws ResourceException {

		final double lum[] = new double[1];
		final ErrorCode err;

		err = getSipCal().sipAutoMeasureLuminance(LuminanceUnit.CANDELAS, lum);

		if (err != ErrorCode.SUCCESS) {
			throw new ResourceException(err.getDescription());
		}

		return new LuminanceValue(lum[0]);
	}

	/**
	 * The reading goes through getLuminanceFromDYxy, so readings with |Y| up to 0.05 lose their x
	 * and y.
	 */
	private LuminanceValue wSipAutoMeasureYxy() throws ResourceException {

		C_dYxy dYxy;
		ErrorCode err;

		dYxy = new C_dYxy();

		err = getSipCal().sipAutoMeasureYxy(LuminanceUnit.CANDELAS, dYxy);

		if (err != ErrorCode.SUCCESS) {
			throw new ResourceException(err.getDescription());
		}

		return getLuminanceFromDYxy(dYxy);
	}

	private void wSipCloseCalibrator() {

		getSipCal().sipCloseCalibrator();
		getChrFuncs().setChrEEPROMread(false);
		getChrFuncs().setExtEEPROMread(false);
		getChrFuncs().setPg2EEPROMread(false);
	}

	private LuminanceValue wSipG5MeasureCRT() throws ResourceException {

		final C_dYxy dYxy;
		final ErrorCode err;

		dYxy = new C_dYxy();

		// A G5 measurement using the CRT auto-dark measure type, working on the shared allocated
		// block.
		err = getG5Funcs().sipG5Measure_M(getAllocatedBlock(), LuminanceUnit.CANDELAS,
				MeasureType.MEASTYPE_CRT_AUTODARK, dYxy);

		if (err != ErrorCode.SUCCESS) {
			throw new ResourceException(err.getDescription());
		}

		return getLuminanceFromDYxy(dYxy);
	}

	/**
	 * The LCD-specific luminance routine used only by the three Gamma-plus types in doMeasure.
	 */
	private LuminanceValue wSipMeasureLCDLuminance() throws ResourceException {

		final double lum[] = new double[1];
		final ErrorCode err;

		err = getSipLCD().sipMeasureLCDLuminance(LuminanceUnit.CANDELAS, lum);

		if (err != ErrorCode.SUCCESS) {
			throw new ResourceException(err.getDescription());
		}

		return new LuminanceValue(lum[0]);
	}

	/**
	 * A direct luminance reading used only by the two wide-range types for CRTs.
	 */
	private LuminanceValue wSipMeasureLuminance() throws ResourceException {

		final double lum[] = new double[1];
		final ErrorCode err;

		err = getSipCal().sipMeasureLuminance(LuminanceUnit.CANDELAS, lum);

		if (err != ErrorCode.SUCCESS) {
			throw new ResourceException(err.getDescription());
		}

		return new LuminanceValue(lum[0]);
	}
}
