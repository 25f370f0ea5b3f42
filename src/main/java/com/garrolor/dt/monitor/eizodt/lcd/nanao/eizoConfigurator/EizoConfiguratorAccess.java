/*
 * Reads and writes monitor settings for a configurator interface, translating between enum or
 * boolean values and the raw register or file-system values of a NanaoLcd. Register-backed getters
 * check for a dedicated register and decode its number with a switch. When that register is absent
 * they fall back to the packed NanaoFlagsRegister or return null. Setters mirror this: they write
 * the value, read it back and report whether the two match. Presence-sensor settings go through a
 * lazily created EcoViewSense helper shared by several methods. Signal-selection bytes combine a
 * rotation and a preferred refresh rate, and private converters keep one of the two when the other
 * changes.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.eizoConfigurator;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.quality.lut.LutIdentifier;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.NoSuchRegisterException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoFlagsRegister;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense.EcoViewSenseAccess;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.ecoViewSense.NanaoEcoViewSenseAccess;

import java.util.Arrays;
import java.util.List;

/**
 * 
 * Class for monitor access that uses function related EIZO Configurator.
 * 
 */
public class EizoConfiguratorAccess implements EizoConfiguratorIf {

	/**
	 * SignalSelectionRegister Report Size only PBYP Model
	 */
	private static final int SIGNAL_SELECTION_PBYP_REPORT_SIZE = 34; 
	
	/**
	 * SignalSelection Setting(Low Refresh Rate) - Landscape
	 */
	private static final long LANDSCAPE_LOW = 128L;
	/**
	 * SignalSelection Setting(High Refresh Rate) - Landscape
	 */
	private static final long LANDSCAPE_HIGH = 146L;

	/**
	 * SignalSelection Setting(Low Refresh Rate) - Portrait
	 */
	private static final long PORTRAIT_LOW = 130L;
	/**
	 * SignalSelection Setting(High Refresh Rate) - Portrait
	 */
	private static final long PORTRAIT_HIGH = 148L;

	/**
	 * SignalSelection Setting - Landscape, UnDefined Refresh Rate
	 */
	private static final long LANDSCAPE_SDG = 140L;
	/**
	 * SignalSelection Setting - Portrait, UnDefined Refresh Rate
	 */
	private static final long PORTRAIT_SDG = 142L;

	/**
	 * Invalid value
	 */
	private static final long INVALID_VALUE = -1L;

	/**
	 * Every accessor reaches the device through this handle. The private helpers and the direct
	 * checks throw ResourceException when it is null, so a null monitor surfaces as that exception
	 * instead of a NullPointerException.
	 */
	private NanaoLcd monitor;
	/**
	 * Created on first use by the detection-sensitivity, detection-time and presence-sensor
	 * methods, then reused. All of them share one helper bound to the same monitor, and it stays
	 * null until one of them finds its EcoViewSense register.
	 */
	private EcoViewSenseAccess ecoViewSenseAccess;

	/**
	 * Create instance.
	 * 
	 * @param monitor
	 *            Nanao monitor object for Function class
	 */
	public EizoConfiguratorAccess(NanaoLcd monitor) {
		// Only the monitor is stored here; building the EcoViewSense helper is deferred until a
		// method needs it.
		this.monitor = monitor;
	}

	@Override
	public Long getAnyFunction(int functionNumber, int upage, int usage)
			throws ResourceException {
		// Numbers 0 to 9 map to an Any Function ident. Any other number yields null, and the call
		// ends with ResourceException before the monitor is touched.
		RegisterIdent ident = this.getAnyRegisterIdent(functionNumber);
		if (ident == null) {
			throw new ResourceException(
					"Invalid function number is specified(Get).");
		}
		// Add Any function register
		this.monitor.addAnyRegister(upage, usage, ident);

		NumberRegister numberRegister = null;
		// The lookup runs only after addAnyRegister has been given the caller's usage page and
		// usage. A NoSuchRegisterException from it becomes a null result instead of an exception.
		try {
			numberRegister = this.getNumberRegister(ident);
		} catch (NoSuchRegisterException e) {
			return null;
		}

		return numberRegister.read();
	}

	@Override
	public Long getCalMode() throws ResourceException {
		// Returns the LUT selector's raw number unchanged, or null when the monitor has no such
		// register; setCalMode writes the same register.
		RegisterIdent registerIdent = RegisterIdent.LUT_SELECTOR;
		if (this.hasRegister(registerIdent)) {
			return this.getNumberRegister(registerIdent).read();
		} else {
			return null;
		}
	}

	@Override
	public Boolean getDC5VOutput() throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_DC5VOUTPUT;

		if (this.hasRegister(registerIdent)) {
			// Only exactly 1 reads as enabled; 0 and any other stored value give false.
			return (this.getNumberRegister(registerIdent).read() == 1L) ? true
					: false;
		} else {
			return null;
		}
	}

	@Override
	public DdcStatus getDdc() throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_DDC;

		if (this.hasRegister(registerIdent)) {
			// The read Long is narrowed to int for the switch, and 0xFF (255) is mapped to AUTO.
			// Values outside the four known codes raise ResourceException instead of returning
			// null.
			switch (this.getNumberRegister(registerIdent).read().intValue()) {
			case 0x00:
				return DdcStatus.OFF;
			case 0x01:
				return DdcStatus.DVI;
			case 0x02:
				return DdcStatus.DISPLAYPORT;
			case 0xFF:
				return DdcStatus.AUTO;
			default:
				throw new ResourceException("Invalid value is acquired.");
			}
		} else {
			return null;
		}
	}

	@Override
	public DetectionSensitivityStatus getDetectionSensitivity()
			throws ResourceException {

		if (this.monitor != null) {
			// Null here means the monitor lacks the level-adjust register, or the helper's mode
			// has no sensitivity mapping. Only a null monitor throws.
			if (this.monitor.hasRegister(RegisterIdent.NANAO_ECOVIEWSENSE_LEVEL_ADJUST)) {
				if (this.ecoViewSenseAccess == null) {
					this.ecoViewSenseAccess = new NanaoEcoViewSenseAccess(this.monitor);
				}
				// The mapping does not follow the names: MODE_AUTO_LEVEL3 reads as LEVEL1 and
				// MODE_MANUAL2_LEVEL1 as LEVEL3. setDetectionSensitivity uses the inverse of this
				// table, while getPresenceSensor maps the same modes differently.
				switch (this.ecoViewSenseAccess.getEcoViewSenseMode()) {
				case MODE_AUTO_LEVEL3:
					return DetectionSensitivityStatus.LEVEL1;
				case MODE_MANUAL1_LEVEL4:
					return DetectionSensitivityStatus.LEVEL2;
				case MODE_MANUAL2_LEVEL1:
					return DetectionSensitivityStatus.LEVEL3;
				case MODE_MANUAL3_LEVEL2:
					return DetectionSensitivityStatus.LEVEL4;
				case MODE_LEVEL5:
					return DetectionSensitivityStatus.LEVEL5;
				default:
					break;
				}
			}
			return null;
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public DetectionTimeStatus getDetectionTime() throws ResourceException {

		if (this.monitor != null) {
			if (this.monitor.hasRegister(RegisterIdent.NANAO_ECOVIEWSENSE_TIME)) {
				if (this.ecoViewSenseAccess == null) {
					this.ecoViewSenseAccess = new NanaoEcoViewSenseAccess(this.monitor);
				}
				// Each helper time value maps to the DetectionTimeStatus of the same name. A value
				// without a counterpart falls out of the switch and returns null.
				switch (this.ecoViewSenseAccess.getEcoViewSenseConfigurableTime()) {
				case SEC_5:
					return DetectionTimeStatus.SEC_5;
				case SEC_30:
					return DetectionTimeStatus.SEC_30;
				case MIN_1:
					return DetectionTimeStatus.MIN_1;
				case MIN_3:
					return DetectionTimeStatus.MIN_3;
				case MIN_5:
					return DetectionTimeStatus.MIN_5;
				case MIN_10:
					return DetectionTimeStatus.MIN_10;
				case MIN_15:
					return DetectionTimeStatus.MIN_15;
				case MIN_30:
					return DetectionTimeStatus.MIN_30;
				case MIN_45:
					return DetectionTimeStatus.MIN_45;
				case MIN_60:
					return DetectionTimeStatus.MIN_60;
				default:
					break;
				}
			}
			return null;
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}


	@Override
	public DisplayPortVersion getDisplayPortVersion() throws ResourceException {
		
		if (this.monitor != null) {
			
			// The setting is read from the file-system entry named PRM238 with both short
			// arguments set to 0, and only the first byte of the result is examined.
			byte[] rawData = this.monitor.getFileSystemRawData("PRM238", (short) 0x00, (short) 0x00);
			
			// Byte 0x00 maps to version 1.1 and 0x01 to 1.2; any other byte makes the method
			// return null.
			switch (rawData[0]) {
			case (byte)0x00:
				return DisplayPortVersion.VER1_1;
			case (byte)0x01:
				return DisplayPortVersion.VER1_2;
			default:
				
				new ResourceException("Invalid value is acquired.");
				return null;
			}
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public Boolean getEizoLogo() throws ResourceException {
		// The dedicated logo register is preferred. Otherwise the flag comes from
		// NanaoFlagsRegister, and with neither register the result is null.
		if (this.hasRegister(RegisterIdent.NANAO_EIZO_LOGO)) {
			return (this.getNumberRegister(RegisterIdent.NANAO_EIZO_LOGO)
					.read() == 1L) ? true : false;
		} else if (this.hasRegister(RegisterIdent.NANAO_FLAGS)) {
			return this
					.getRegister(NanaoFlagsRegister.class,
							RegisterIdent.NANAO_FLAGS).isEizoLogoEnabled();
		} else {
			return null;
		}
	}

	@Override
	public Boolean getGrayscaleWarning() throws ResourceException {
		if (this.monitor != null) {
			
			// Same pattern as the DisplayPort version, but on the PRM321 entry, with its first
			// byte decoded as a boolean.
			byte[] rawData = this.monitor.getFileSystemRawData("PRM321", (short) 0x00, (short) 0x00);
			
			// 0x00 and 0x01 give false and true, and any other byte gives null, so callers must
			// handle three outcomes.
			switch (rawData[0]) {
			case (byte)0x00:
				return false;
			case (byte)0x01:
				return true;
			default:
				
				new ResourceException("Invalid value is acquired.");
				return null;
			}
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public Boolean getInputAuto() throws ResourceException {
		// Unlike the other getters that fall back to NanaoFlagsRegister, having neither this
		// register nor the flags register reports false rather than null.
		if (this.hasRegister(RegisterIdent.NANAO_INPUT_AUTO)) {
			return this.getNumberRegister(RegisterIdent.NANAO_INPUT_AUTO)
					.read() == 1L;
		} else if (this.hasRegister(RegisterIdent.NANAO_FLAGS)) {
			return this
					.getRegister(NanaoFlagsRegister.class,
							RegisterIdent.NANAO_FLAGS).isInputAutoEnabled();
		} else {
			return false;
		}
	}

	@Override
	public NanaoLcd.KeyLockState getKeyLock() throws ResourceException {
		// Any non-zero all-key-lock value takes precedence over the OSD lock. OSD_LOCK is
		// consulted only when that value is 0, and there 0, 1 and 2 map to off, menu and child
		// lock.
		if (this.hasRegister(RegisterIdent.NANAO_ALL_KEY_LOCK)) {
			if (this.getNumberRegister(RegisterIdent.NANAO_ALL_KEY_LOCK)
					.read() != 0) {
				return NanaoLcd.KeyLockState.KEYLOCK_ALL;
			} else {
				// If the all-key-lock register reads 0 and OSD_LOCK is absent, control leaves both
				// branches and the method returns null.
				if (this.hasRegister(RegisterIdent.OSD_LOCK)) {
					switch (this.getNumberRegister(RegisterIdent.OSD_LOCK)
							.read().intValue()) {
					case 0:
						return NanaoLcd.KeyLockState.KEYLOCK_OFF;
					case 1:
						return NanaoLcd.KeyLockState.KEYLOCK_MENU;
					case 2:
						return NanaoLcd.KeyLockState.KEYLOCK_CHILD;
					default:
						throw new ResourceException("Invalid value is acquired.");
					}
				}
			}
		} else if (this.hasRegister(RegisterIdent.NANAO_FLAGS)) {
			// The flags register holds a single keypad bit, so this path can only report
			// KEYLOCK_MENU or KEYLOCK_OFF, never KEYLOCK_ALL or KEYLOCK_CHILD.
			return this
					.getRegister(NanaoFlagsRegister.class,
							RegisterIdent.NANAO_FLAGS).isKeypadLocked() ? NanaoLcd.KeyLockState.KEYLOCK_MENU
							: NanaoLcd.KeyLockState.KEYLOCK_OFF;
		}
		return null;
	}

	@Override
	public LeaPolicySatus getLeaPolicy() throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_LEA_POLICY;

		if (this.hasRegister(registerIdent)) {
			// Codes 0, 1 and 2 map to OFF, POWERSAVE and ROUTINE; setLeaPolicy writes the same
			// codes back.
			switch (this.getNumberRegister(registerIdent).read().intValue()) {
			case 0x00:
				return LeaPolicySatus.OFF;
			case 0x01:
				return LeaPolicySatus.POWERSAVE;
			case 0x02:
				return LeaPolicySatus.ROUTINE;
			default:
				throw new ResourceException("Invalid value is acquired.");
			}
		} else {
			return null;
		}
	}

	@Override
	public Boolean getModePresetFlg(Integer modeId) throws ResourceException {
		if (this.monitor != null) {
			// Modes are matched by LUT storage position. The first identifier whose position
			// equals modeId widened to long is used, and any later duplicate is ignored.
			List<? extends LutIdentifier> lutIdentifiers = this.monitor
					.getLutIdentifiers();
			LutIdentifier targetlutIdentifier = null;

			// modeIdにあったLutIdentifierを取得
			for (LutIdentifier lutIdentifier : lutIdentifiers) {
				if (lutIdentifier.getStoragePosition().equals(
						(long) modeId.intValue())) {
					targetlutIdentifier = lutIdentifier;
					break;
				}
			}

			if (targetlutIdentifier != null) {
				// The preset flag is the inverse of the lock state, so an unlocked LUT reports
				// true and a locked one false.
				return !this.monitor
						.getLutIdentifierAdapter()
						.isLocked(targetlutIdentifier.getLutNumber(),
								targetlutIdentifier.getStoragePosition());
			} else {
				// A modeId with no matching storage position is an error here, not a null result.
				throw new ResourceException("The lutidentifier is null.");
			}
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public LanguageStatus getOsdLanguage() throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_OSD_LANGUAGE;

		if (this.hasRegister(registerIdent)) {
			// Codes 0 to 8 follow the order ENGLISH through TRADITIONAL_CHINESE. setOsdLanguage
			// writes the same table, and an unknown code raises ResourceException.
			switch (this.getNumberRegister(registerIdent).read().intValue()) {
			case 0x00:
				return LanguageStatus.ENGLISH;
			case 0x01:
				return LanguageStatus.GERMAN;
			case 0x02:
				return LanguageStatus.FRENCH;
			case 0x03:
				return LanguageStatus.SPANISH;
			case 0x04:
				return LanguageStatus.ITALIAN;
			case 0x05:
				return LanguageStatus.SWEDISH;
			case 0x06:
				return LanguageStatus.JAPANESE;
			case 0x07:
				return LanguageStatus.SIMPLIFIED_CHINESE;
			case 0x08:
				return LanguageStatus.TRADITIONAL_CHINESE;
			default:
				throw new ResourceException("Invalid value is acquired.");
			}
		} else {
			return null;
		}
	}

	@Override
	public Long getPortSelectionValue() throws ResourceException {

		if (this.hasRegister(RegisterIdent.NANAO_PORT_SELECTION)) {
			// The whole byte array of the port-selection register is turned into one Long by
			// Converter.fromByteArray with its flag set to true. setPortSelection converts back
			// with the same flag.
			byte[] portSelectionArray = this
					.getRegister(DefaultByteRegister.class,
							RegisterIdent.NANAO_PORT_SELECTION).read();
			return Converter.fromByteArray(portSelectionArray, true);
		} else if (this.hasRegister(RegisterIdent.NANAO_FLAGS)) {
			NanaoFlagsRegister register = this.getRegister(
					NanaoFlagsRegister.class, RegisterIdent.NANAO_FLAGS);
			// The flags fallback knows only enabled or disabled, so the value is reduced to 1 or
			// 0. setPortSelection treats any non-zero value as enabled.
			boolean enable = register.isInputPortEnabled();
			return (enable ? 1L : 0L);
		} else {
			return null;
		}
	}

	@Override
	public PowerLedStatus getPowerLed(boolean isOtherModel)
			throws ResourceException {
		if (this.hasRegister(RegisterIdent.NANAO_POWER_LED)) {
			// Codes 0 to 7 map to OFF and LEVEL1 to LEVEL7, except that code 4 is reported as
			// ON_OR_LEVEL4 when isOtherModel is true. An unknown code breaks out of the switch and
			// the method returns null.
			switch (this.getNumberRegister(RegisterIdent.NANAO_POWER_LED)
					.read().intValue()) {
			case 0x00:
				return PowerLedStatus.OFF;
			case 0x01:
				return PowerLedStatus.LEVEL1;
			case 0x02:
				return PowerLedStatus.LEVEL2;
			case 0x03:
				return PowerLedStatus.LEVEL3;
			case 0x04:
				return ((!isOtherModel) ? PowerLedStatus.LEVEL4
						: PowerLedStatus.ON_OR_LEVEL4);
			case 0x05:
				return PowerLedStatus.LEVEL5;
			case 0x06:
				return PowerLedStatus.LEVEL6;
			case 0x07:
				return PowerLedStatus.LEVEL7;
			default:
				break;
			}
		} else if (this.hasRegister(RegisterIdent.NANAO_FLAGS)) {
			if (this.getRegister(NanaoFlagsRegister.class,
					RegisterIdent.NANAO_FLAGS).isPowerLedEnabled()) {
				// With only a flag, an enabled LED is reported as ON, or as ON_OR_LEVEL4 for the
				// other model. This matches what code 4 reports in the register branch.
				return ((!isOtherModel) ? PowerLedStatus.ON
						: PowerLedStatus.ON_OR_LEVEL4);
			} else {
				return PowerLedStatus.OFF;
			}
		}

		return null;
	}

	@Override
	public PowerSaveStatus getPowerSave(boolean isOtherModel)
			throws ResourceException {

		if (this.hasRegister(RegisterIdent.NANAO_POWER_SAVE)) {
			// 0 is OFF and 2 is LOW, while 1 is HIGH, or ON_OR_HIGH for the other model. An
			// unknown code falls through to the final null.
			switch (this.getNumberRegister(RegisterIdent.NANAO_POWER_SAVE)
					.read().intValue()) {
			case 0x00:
				return PowerSaveStatus.OFF;
			case 0x01:
				return ((!isOtherModel) ? PowerSaveStatus.HIGH
						: PowerSaveStatus.ON_OR_HIGH);
			case 0x02:
				return PowerSaveStatus.LOW;
			default:
				break;
			}
		} else if (this.hasRegister(RegisterIdent.NANAO_FLAGS)) {
			if (this.getRegister(NanaoFlagsRegister.class,
					RegisterIdent.NANAO_FLAGS).isPowerSaveEnabled()) {
				// A set flag cannot tell HIGH from LOW, so it is reported as ON, or as ON_OR_HIGH
				// for the other model.
				return ((!isOtherModel) ? PowerSaveStatus.ON
						: PowerSaveStatus.ON_OR_HIGH);
			} else {
				return PowerSaveStatus.OFF;
			}
		}

		return null;
	}

	@Override
	public PreferredRefreshRateStatus getPreferredRefreshRateStatus()
			throws ResourceException {
		if (this.monitor != null) {
			if (this.monitor.hasRegister(RegisterIdent.NANAO_SIGNAL_SELECTION)) {
				byte[] signalSelectionArray = this
						.getRegister(DefaultByteRegister.class,
								RegisterIdent.NANAO_SIGNAL_SELECTION).read();
				// The first byte is masked with 0xFF to read it unsigned: a stored 0x92 would
				// otherwise be -110 and never match LANDSCAPE_HIGH (146). Values other than the
				// four LOW/HIGH constants come back as NO_SETTING, not null.
				return this.getPreferredRefreshRateState((signalSelectionArray[0] & 0xFF));
			}
			return null;
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}
	

	@Override
	public PresenceSensorStatus getPresenceSensor() throws ResourceException {
		
		if (this.monitor != null) {
			if (this.monitor.hasRegister(RegisterIdent.NANAO_ECOVIEWSENSE_SETTING)) {
				if (this.ecoViewSenseAccess == null) {
					this.ecoViewSenseAccess = new NanaoEcoViewSenseAccess(this.monitor);
				}
				// The setting (on, off, auto, manual) is checked first. Only SETTING_ON goes on to
				// read the mode, which then picks the level.
				switch (this.ecoViewSenseAccess.getEcoViewSenseSetting()) {
				case SETTING_ON:
					// Here MODE_AUTO_LEVEL3 is LEVEL3 and MODE_LEVEL5 is plain ON, whereas
					// getDetectionSensitivity maps the same modes to LEVEL1 and LEVEL5. An
					// unmapped mode breaks out to the null return.
					switch (this.ecoViewSenseAccess.getEcoViewSenseMode()) {
					case MODE_AUTO_LEVEL3:
						return PresenceSensorStatus.LEVEL3;
					case MODE_MANUAL1_LEVEL4:
						return PresenceSensorStatus.LEVEL4;
					case MODE_MANUAL2_LEVEL1:
						return PresenceSensorStatus.LEVEL1;
					case MODE_MANUAL3_LEVEL2:
						return PresenceSensorStatus.LEVEL2;
					case MODE_LEVEL5:
						return PresenceSensorStatus.ON;
					default:
						break;
					}
					break;
				case SETTING_OFF:
					return PresenceSensorStatus.OFF;
				case SETTING_AUTO:
					return PresenceSensorStatus.AUTO;
				case SETTING_MANUAL:
					return PresenceSensorStatus.MANUAL;
				default:
					break;
				}
			}
			return null;
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public SharpnessStatus getSharpness() throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_SHARPNESS;

		if (this.hasRegister(registerIdent)) {
			// Codes 0 to 6 map to Minus3 through PLUS3, with 3 as ZERO; any other code raises
			// ResourceException.
			switch (this.getNumberRegister(registerIdent).read().intValue()) {
			case 0x00:
				return SharpnessStatus.Minus3;
			case 0x01:
				return SharpnessStatus.Minus2;
			case 0x02:
				return SharpnessStatus.Minus1;
			case 0x03:
				return SharpnessStatus.ZERO;
			case 0x04:
				return SharpnessStatus.PLUS1;
			case 0x05:
				return SharpnessStatus.PLUS2;
			case 0x06:
				return SharpnessStatus.PLUS3;
			default:
				throw new ResourceException("Invalid value is acquired.");
			}
		} else {
			return null;
		}
	}

	

	@Override
	public Boolean getSharpnessRecorvery() throws ResourceException {
		if (this.monitor != null) {
			
			// Same single-byte pattern on the PRM254 entry; setSharpnessRecorvery writes that
			// entry and its BAK254 counterpart.
			byte[] rawData = this.monitor.getFileSystemRawData("PRM254", (short) 0x00, (short) 0x00);
			
			// 0x00 and 0x01 give false and true; any other first byte yields null.
			switch (rawData[0]) {
			case (byte)0x00:
				return false;
			case (byte)0x01:
				return true;
			default:
				
				new ResourceException("Invalid value is acquired.");
				return null;
			}
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public Long getSignalSelectionValue(Long basisValue)
			throws ResourceException {

		// Only the first byte is copied into a one-byte array before conversion, so a second PbyP
		// entry in a larger register plays no part here.
		if (this.hasRegister(RegisterIdent.NANAO_SIGNAL_SELECTION)) {
			byte[] signalSelectionArray = this
					.getRegister(DefaultByteRegister.class,
							RegisterIdent.NANAO_SIGNAL_SELECTION).read();
			
			Long preValue = null;
			byte[] targetValueArray= new byte[1];
			targetValueArray[0] = signalSelectionArray[0];
			preValue= Converter.fromByteArray(targetValueArray, true);
			
			// The stored value is the target and the caller's basisValue the basis, so the result
			// keeps the stored rotation but takes the basis's refresh preference. Example: a
			// stored 128 (LANDSCAPE_LOW) with basis 146 (HIGH) is returned as 146.
			return this.convertSignalSelectionValueForMatchingPreferredRefresh(
					preValue, basisValue);
		}
		return null;
	}

	@Override
	public Boolean getSubPixelDrive() throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_SUB_PIXEL_DRIVE_SETTING;
		if (this.hasRegister(registerIdent)) {
			// Only exactly 1 reads as enabled; a missing register gives null.
			return this.getNumberRegister(registerIdent).read() == 1L;
		} else {
			return null;
		}
	}

	@Override
	public boolean setAnyFunction(int functionNumber, Long value)
			throws ResourceException {
		// Unlike getAnyFunction, this method makes no addAnyRegister call, so the hasRegister
		// check decides on the monitor's current register set.
		RegisterIdent registerIdent = this.getAnyRegisterIdent(functionNumber);
		if (this.hasRegister(registerIdent)) {
			NumberRegister register = this.getNumberRegister(registerIdent);
			register.write(value);
			// The write counts as successful only when the value read back equals the one written;
			// any other read-back returns false.
			return register.read().equals(value);
		} else {
			throw new ResourceException(
					"Invalid function number is specified(Set).");
		}
	}

	@Override
	public boolean setCalMode(Long calMode) throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.LUT_SELECTOR;
		if (this.hasRegister(registerIdent)) {
			NumberRegister register = this.getNumberRegister(registerIdent);
			register.write(calMode);
			// Unlike getCalMode, a missing LUT selector is an error here rather than a null
			// result.
			return register.read().equals(calMode);
		} else {
			throw new ResourceException(
					"This monitor does not support CAL mode function.");
		}
	}

	@Override
	public boolean setDC5VOutput(boolean enable) throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_DC5VOUTPUT;
		if (this.hasRegister(registerIdent)) {
			Register<Long> register = this.getRegister(registerIdent);
			// true and false are written as 1 and 0, matching the test for 1 in getDC5VOutput.
			Long setValue = (enable ? 1L : 0L);
			register.write(setValue);
			return register.read().equals(setValue);
		} else {
			throw new ResourceException(
					"This monitor does not support DC5Voutput function.");
		}
	}

	@Override
	public boolean setDdc(DdcStatus ddcStatus) throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_DDC;

		if (this.hasRegister(registerIdent)) {
			Register<Long> register = this.getRegister(registerIdent);
			Long setValue = null;

			// The codes are the inverse of getDdc, so AUTO is written as 0xFF (255).
			switch (ddcStatus) {
			case OFF:
				setValue = 0x00L;
				break;
			case DVI:
				setValue = 0x01L;
				break;
			case DISPLAYPORT:
				setValue = 0x02L;
				break;
			case AUTO:
				setValue = 0xFFL;
				break;
			default:
				throw new ResourceException("Invalid value is specified.");
			}
			
			// The read-back uses equals on the boxed Long, so values rather than references are
			// compared.
			register.write(setValue);	
			return register.read().equals(setValue);
		} else {
			throw new ResourceException(
					"This monitor does not support DDC function.");
		}
	}

	@Override
	public boolean setDetectionSensitivity(
			DetectionSensitivityStatus detectionSensitivityStatus)
			throws ResourceException {

		// A null monitor and a monitor without the level-adjust register both end in the same
		// ResourceException.
		if (this.monitor != null && this.monitor.hasRegister(RegisterIdent.NANAO_ECOVIEWSENSE_LEVEL_ADJUST)) {
			if (this.ecoViewSenseAccess == null) {
				this.ecoViewSenseAccess = new NanaoEcoViewSenseAccess(this.monitor);
			}
			// This is the inverse of getDetectionSensitivity's table, and the helper's own boolean
			// is passed through as the result.
			switch (detectionSensitivityStatus) {
			case LEVEL1:
				return this.ecoViewSenseAccess.setEcoViewSenseMode(EcoViewSenseAccess.EcoViewSenseMode.MODE_AUTO_LEVEL3);
			case LEVEL2:
				return this.ecoViewSenseAccess.setEcoViewSenseMode(EcoViewSenseAccess.EcoViewSenseMode.MODE_MANUAL1_LEVEL4);
			case LEVEL3:
				return this.ecoViewSenseAccess.setEcoViewSenseMode(EcoViewSenseAccess.EcoViewSenseMode.MODE_MANUAL2_LEVEL1);
			case LEVEL4:
				return this.ecoViewSenseAccess.setEcoViewSenseMode(EcoViewSenseAccess.EcoViewSenseMode.MODE_MANUAL3_LEVEL2);
			case LEVEL5:
				return this.ecoViewSenseAccess.setEcoViewSenseMode(EcoViewSenseAccess.EcoViewSenseMode.MODE_LEVEL5);
			default:
				throw new ResourceException("Invalid value is specified.");
			}
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public boolean setDetectionTime(DetectionTimeStatus detectionTimeStatus)
			throws ResourceException {
		
		if (this.monitor != null && this.monitor.hasRegister(RegisterIdent.NANAO_ECOVIEWSENSE_TIME)) {
			if (this.ecoViewSenseAccess == null) {
				this.ecoViewSenseAccess = new NanaoEcoViewSenseAccess(this.monitor);
			}
			// Each status maps to the helper time of the same name, and the helper's boolean
			// becomes the result.
			switch (detectionTimeStatus) {
			case SEC_5:
				return this.ecoViewSenseAccess.setEcoViewSenseConfigurableTime(EcoViewSenseAccess.EcoViewSenseConfigurableTime.SEC_5);
			case SEC_30:
				return this.ecoViewSenseAccess.setEcoViewSenseConfigurableTime(EcoViewSenseAccess.EcoViewSenseConfigurableTime.SEC_30);
			case MIN_1:
				return this.ecoViewSenseAccess.setEcoViewSenseConfigurableTime(EcoViewSenseAccess.EcoViewSenseConfigurableTime.MIN_1);
			case MIN_3:
				return this.ecoViewSenseAccess.setEcoViewSenseConfigurableTime(EcoViewSenseAccess.EcoViewSenseConfigurableTime.MIN_3);
			case MIN_5:
				return this.ecoViewSenseAccess.setEcoViewSenseConfigurableTime(EcoViewSenseAccess.EcoViewSenseConfigurableTime.MIN_5);
			case MIN_10:
				return this.ecoViewSenseAccess.setEcoViewSenseConfigurableTime(EcoViewSenseAccess.EcoViewSenseConfigurableTime.MIN_10);
			case MIN_15:
				return this.ecoViewSenseAccess.setEcoViewSenseConfigurableTime(EcoViewSenseAccess.EcoViewSenseConfigurableTime.MIN_15);
			case MIN_30:
				return this.ecoViewSenseAccess.setEcoViewSenseConfigurableTime(EcoViewSenseAccess.EcoViewSenseConfigurableTime.MIN_30);
			case MIN_45:
				return this.ecoViewSenseAccess.setEcoViewSenseConfigurableTime(EcoViewSenseAccess.EcoViewSenseConfigurableTime.MIN_45);
			case MIN_60:
				return this.ecoViewSenseAccess.setEcoViewSenseConfigurableTime(EcoViewSenseAccess.EcoViewSenseConfigurableTime.MIN_60);
			default:
				throw new ResourceException("Invalid value is specified.");
			}
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public boolean setDisplayPortVersion(
			DisplayPortVersion displayPortVersion) throws ResourceException {
		
		if (this.monitor != null) {
			
			byte[] setData = new byte[1];
			
			switch (displayPortVersion) {
			case VER1_1:
				setData[0] = (byte)0x00;
				break;
			case VER1_2:
				setData[0] = (byte)0x01;
				break;
			default:
				new ResourceException("Invalid value is specified.");
				break;
			}
			
			// The order matters. PRM238 is written and read back first, and only if its first byte
			// matches is the same byte written to BAK238 and checked. A mismatch at either step
			// returns false, and a failed first check leaves BAK238 untouched.
			this.monitor.setFileSystemRawData("PRM238", (short) 0x00, (short) 0x00, setData);
			byte[] readData = this.monitor.getFileSystemRawData("PRM238", (short) 0x00, (short) 0x00);
			
			if (readData[0] == setData[0]) {
				this.monitor.setFileSystemRawData("BAK238", (short) 0x00, (short) 0x00, setData);
				byte[] readEEPROM = this.monitor.getFileSystemRawData("BAK238", (short) 0x00, (short) 0x00);
				if(readEEPROM[0] == setData[0]) {
					return true;
				}
			}
			
			return false;
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public boolean setEDIDData() throws ResourceException {
		// 255 is written, and true is returned without any read-back.
		if (this.hasRegister(RegisterIdent.NANAO_EDID_DDC_WRITE)) {
			this.getNumberRegister(RegisterIdent.NANAO_EDID_DDC_WRITE).write(
					255L);
			return true;
		} else {
			throw new ResourceException(
					"This monitor does not EDID DDC Write.");
		}
	}

	@Override
	public boolean setEizoLogo(boolean enable) throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_EIZO_LOGO;

		// As in getEizoLogo, the dedicated register is preferred and NanaoFlagsRegister is the
		// fallback; here, having neither register is an error.
		if (this.hasRegister(RegisterIdent.NANAO_EIZO_LOGO)) {

			Register<Long> register = this.getRegister(registerIdent);
			Long setValue = enable ? 1L : 0L;
			register.write(setValue);
			
			if (register.read() == setValue) {
				return true;
			} else {
				return false;
			}
		} else if (this.hasRegister(RegisterIdent.NANAO_FLAGS)) {

			NanaoFlagsRegister register = this.getRegister(NanaoFlagsRegister.class, RegisterIdent.NANAO_FLAGS);
			// The flag is set and then read back from the same register object to confirm the new
			// state.
			register.setEizoLogo(enable);
			if (register.isEizoLogoEnabled() == enable) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new ResourceException(
					"This monitor does not support EIZO logo function.");
		}
	}

	@Override
	public boolean setGrayscaleWarning(boolean enable) throws ResourceException {

		if (this.monitor != null) {
			
			byte[] setData = new byte[1];
			
			// true becomes 0x01 and false 0x00, the codes that getGrayscaleWarning decodes.
			if (enable) {
				setData[0] = (byte)0x01;
			} else {
				setData[0] = (byte)0x00;
			}
			
			// Same two-step chain as setDisplayPortVersion. PRM321 is written and verified first,
			// then BAK321, and both must match for the method to return true.
			this.monitor.setFileSystemRawData("PRM321", (short) 0x00, (short) 0x00, setData);
			byte[] readData = this.monitor.getFileSystemRawData("PRM321", (short) 0x00, (short) 0x00);
			
			if (readData[0] == setData[0]) {
				this.monitor.setFileSystemRawData("BAK321", (short) 0x00, (short) 0x00, setData);
				byte[] readEEPROM = this.monitor.getFileSystemRawData("BAK321", (short) 0x00, (short) 0x00);
				if(readEEPROM[0] == setData[0]) {
					return true;
				}
			}
			
			return false;
		} else {
			throw new ResourceException("The monitor object is null.");
		}
		
	}

	@Override
	public boolean setInputAuto(boolean enable) throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_INPUT_AUTO;
		// The register branch writes 1 or 0; the flags branch stores the same choice as one bit.
		if (this.hasRegister(RegisterIdent.NANAO_INPUT_AUTO)) {

			Register<Long> register = this.getRegister(registerIdent);
			Long setValue = enable ? 1L : 0L;
			register.write(setValue);

			if (register.read() == setValue) {
				return true;
			} else {
				return false;
			}
		} else if (this.hasRegister(RegisterIdent.NANAO_FLAGS)) {

			NanaoFlagsRegister register = this.getRegister(NanaoFlagsRegister.class, RegisterIdent.NANAO_FLAGS);
			register.setInputAuto(enable);
			if (register.isInputAutoEnabled() == enable) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new ResourceException(
					"This monitor does not support Input Auto function.");
		}
	}

	@Override
	public boolean setKeyLock(NanaoLcd.KeyLockState keyLockState)
			throws ResourceException {
		if (this.monitor != null) {
			// Key lock is delegated to the monitor's setKeyLockStateWithConfirmation, whose
			// boolean is returned as is; no register check happens here.
			return this.monitor.setKeyLockStateWithConfirmation(keyLockState);
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public boolean setLeaPolicy(LeaPolicySatus leaPolicy)
			throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_LEA_POLICY;

		if (this.hasRegister(registerIdent)) {

			Long setValue = null;

			// The codes mirror getLeaPolicy: ROUTINE 2, POWERSAVE 1, OFF 0.
			switch (leaPolicy) {
			case ROUTINE:
				setValue = 0x02L;
				break;
			case POWERSAVE:
				setValue = 0x01L;
				break;
			case OFF:
				setValue = 0x00L;
				break;
			default:
				throw new ResourceException("Invalid value is specified.");
			}

			Register<Long> register = this.getRegister(registerIdent);
			register.write(setValue);
			return register.read().equals(setValue);
		} else {
			throw new ResourceException(
					"This monitor does not support LEA policy function.");
		}
	}

	@Override
	public boolean setModePresetFlg(Integer modeId, boolean enable)
			throws ResourceException {
		if (this.monitor != null) {
			// Uses the same first-match lookup by storage position as getModePresetFlg.
			List<? extends LutIdentifier> lutIdentifiers = this.monitor
					.getLutIdentifiers();
			LutIdentifier targetlutIdentifier = null;

			// modeIdに合ったLutIdentifierを取得
			for (LutIdentifier lutIdentifier : lutIdentifiers) {
				if (lutIdentifier.getStoragePosition().equals(
						(long) modeId.intValue())) {
					targetlutIdentifier = lutIdentifier;
					break;
				}
			}

			if (targetlutIdentifier != null) {
				// Enabling a preset unlocks its LUT and disabling it locks the LUT, the inverse
				// relation that getModePresetFlg reads.
				if (enable) {
					this.monitor.getLutIdentifierAdapter().unlock(
							targetlutIdentifier.getLutNumber(),
							targetlutIdentifier.getStoragePosition());
				} else {
					this.monitor.getLutIdentifierAdapter().lock(
							targetlutIdentifier.getLutNumber(),
							targetlutIdentifier.getStoragePosition());
				}

				// The lock state is queried again from the adapter rather than assumed from the
				// call, so the result reflects what the monitor reports.
				boolean isLocked = this.monitor
						.getLutIdentifierAdapter()
						.isLocked(targetlutIdentifier.getLutNumber(),
								targetlutIdentifier.getStoragePosition());

				// true when the lock state now matches the requested enable state
				return isLocked ^ enable;
			} else {
				throw new ResourceException("The lutidentifier is null.");
			}
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public boolean setOsdLanguage(LanguageStatus osdLanguage)
			throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_OSD_LANGUAGE;

		if (this.hasRegister(registerIdent)) {

			Long setValue = null;

			// The codes mirror getOsdLanguage, 0 for ENGLISH through 8 for TRADITIONAL_CHINESE.
			switch (osdLanguage) {
			case ENGLISH:
				setValue = 0x00L;
				break;
			case GERMAN:
				setValue = 0x01L;
				break;
			case FRENCH:
				setValue = 0x02L;
				break;
			case SPANISH:
				setValue = 0x03L;
				break;
			case ITALIAN:
				setValue = 0x04L;
				break;
			case SWEDISH:
				setValue = 0x05L;
				break;
			case JAPANESE:
				setValue = 0x06L;
				break;
			case SIMPLIFIED_CHINESE:
				setValue = 0x07L;
				break;
			case TRADITIONAL_CHINESE:
				setValue = 0x08L;
				break;
			default:
				throw new ResourceException("Invalid value is specified.");
			}

			Register<Long> register = this.getRegister(registerIdent);
			register.write(setValue);
			return register.read().equals(setValue);
		} else {
			throw new ResourceException(
					"This monitor does not support OSD language function.");
		}
	}

	@Override
	public boolean setPortSelection(Long portValue) throws ResourceException {

		if (this.hasRegister(RegisterIdent.NANAO_PORT_SELECTION)) {
			DefaultByteRegister register = this
					.getRegister(DefaultByteRegister.class,
							RegisterIdent.NANAO_PORT_SELECTION);

			// Convert the port value to byte[]
			byte[] dataArray = Converter.longToByteArray(portValue, true);

			// The current contents are read only to get an array of the register's length, which
			// is then fully overwritten from dataArray. dataArray must hold at least that many
			// bytes, or System.arraycopy throws IndexOutOfBoundsException.
			byte[] setArray = register.read();

			System.arraycopy(dataArray, 0, setArray, 0, setArray.length);

			// setValue writes the whole array back at once.
			register.setValue(setArray);

			// Verify by reading the register back
			return Arrays.equals(register.read(), setArray);
		} else if (this.hasRegister(RegisterIdent.NANAO_FLAGS)) {
			NanaoFlagsRegister register = this.getRegister(
					NanaoFlagsRegister.class, RegisterIdent.NANAO_FLAGS);

			// Any non-zero port value enables the input-port flag, and 0 disables it.
			boolean enable = (portValue.longValue() != 0L) ? true : false;
			register.setInputPort(enable);

			if (register.isInputPortEnabled() == enable) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new ResourceException(
					"This monitor does not support port selection function.");
		}
	}

	@Override
	public boolean setPowerLed(PowerLedStatus powerLed)
			throws ResourceException {

		RegisterIdent registerIdent = RegisterIdent.NANAO_POWER_LED;

		if (this.hasRegister(RegisterIdent.NANAO_POWER_LED)) {

			Register<Long> register = this.getRegister(registerIdent);
			Long setValue = null;

			// ON_OR_LEVEL4 and LEVEL4 both write 4, which reads back as LEVEL4 or ON_OR_LEVEL4
			// depending on isOtherModel. ON has no code in this branch and raises
			// ResourceException.
			switch (powerLed) {
			case OFF:
				setValue = 0x00L;
				break;
			case LEVEL1:
				setValue = 0x01L;
				break;
			case LEVEL2:
				setValue = 0x02L;
				break;
			case LEVEL3:
				setValue = 0x03L;
				break;
			case ON_OR_LEVEL4:
			case LEVEL4:
				setValue = 0x04L;
				break;
			case LEVEL5:
				setValue = 0x05L;
				break;
			case LEVEL6:
				setValue = 0x06L;
				break;
			case LEVEL7:
				setValue = 0x07L;
				break;
			default:
				throw new ResourceException("Invalid value is specified.");
			}

			register.write(setValue);

			if (register.read() == setValue) {
				return true;
			} else {
				return false;
			}
		} else if (this.hasRegister(RegisterIdent.NANAO_FLAGS)) {
			NanaoFlagsRegister register = this.getRegister(
					NanaoFlagsRegister.class, RegisterIdent.NANAO_FLAGS);

			boolean enable = false;

			// With only a flag, ON and every level enable the LED, and only OFF clears it.
			switch (powerLed) {
			case OFF:
				enable = false;
				break;
			case ON:
			case LEVEL1:
			case LEVEL2:
			case LEVEL3:
			case ON_OR_LEVEL4:
			case LEVEL4:
			case LEVEL5:
			case LEVEL6:
			case LEVEL7:
				enable = true;
				break;
			default:
				throw new ResourceException("Invalid value is specified.");
			}

			register.setPowerLed(enable);

			if (register.isPowerLedEnabled() == enable) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new ResourceException(
					"This monitor does not support Power LED function.");
		}
	}

	@Override
	public boolean setPowerSave(PowerSaveStatus powerSaveStatus)
			throws ResourceException {

		RegisterIdent registerIdent = RegisterIdent.NANAO_POWER_SAVE;

		if (this.hasRegister(RegisterIdent.NANAO_POWER_SAVE)) {

			Register<Long> register = this.getRegister(registerIdent);
			Long setValue = null;

			// HIGH and ON_OR_HIGH share code 1, and ON has no code in this branch, so it is
			// rejected.
			switch (powerSaveStatus) {
			case OFF:
				setValue = 0x00L;
				break;
			case HIGH:
			case ON_OR_HIGH:
				setValue = 0x01L;
				break;
			case LOW:
				setValue = 0x02L;
				break;
			default:
				throw new ResourceException("Invalid value is specified.");
			}

			register.write(setValue);

			if (register.read() == setValue) {
				return true;
			} else {
				return false;
			}
		} else if (this.hasRegister(RegisterIdent.NANAO_FLAGS)) {
			NanaoFlagsRegister register = this.getRegister(
					NanaoFlagsRegister.class, RegisterIdent.NANAO_FLAGS);

			boolean enable = false;

			// LOW also sets the flag, because the flag records only whether power save is on.
			switch (powerSaveStatus) {
			case OFF:
				enable = false;
				break;
			case ON:
			case HIGH:
			case LOW:
			case ON_OR_HIGH:
				enable = true;
				break;
			default:
				throw new ResourceException("Invalid value is specified.");
			}

			register.setPowerSave(enable);

			if (register.isPowerSaveEnabled() == enable) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new ResourceException(
					"This monitor does not support Power LED function.");
		}
	}

	@Override
	public boolean setPreferredRefreshRateStatus(
			PreferredRefreshRateStatus preferredRefreshRateStatus)
			throws ResourceException {
		
		if (this.hasRegister(RegisterIdent.NANAO_SIGNAL_SELECTION)) {
			DefaultByteRegister register = this
					.getRegister(DefaultByteRegister.class,
							RegisterIdent.NANAO_SIGNAL_SELECTION);

			// Byte 0 holds the current value. Masking it with 0xFF keeps it unsigned, so values
			// such as 146 and 148 compare correctly.
			byte[] currentDataArray = register.read();

			// Pick the value for the requested rate that keeps the current rotation
			long setValue = this
					.convertSignalSelectionValueForMatchingRotation(preferredRefreshRateStatus, (currentDataArray[0] & 0XFF));
			
			// INVALID_VALUE comes back when the current byte has no known rotation or the target
			// is NO_SETTING. Example: current 140 (LANDSCAPE_SDG) counts as landscape, so HIGH
			// gives 146, while a current 0 has no rotation and ends here.
			if(setValue == INVALID_VALUE) {
				throw new ResourceException("Invalid value is specified.");
			}
						
			// Only the first byte of this array is copied into the register below.
			byte[] dataArray = Converter.longToByteArray(setValue, true);

			
			// The register size decides the layout. At SIGNAL_SELECTION_PBYP_REPORT_SIZE there is
			// a second entry at index 1 to consider. For any other size only index 0 changes, and
			// every other byte is written back as it was read.
			if (register.getSize() == SIGNAL_SELECTION_PBYP_REPORT_SIZE) {
				System.arraycopy(dataArray, 0, currentDataArray, 0, 1);
				
				// Also set the second (PbyP) entry unless it is 0xFF.
				if (((currentDataArray[1] & 0xFF) != 0XFF)) {
					System.arraycopy(dataArray, 0, currentDataArray, 1, 1);
				}

				register.setValue(currentDataArray);
			} else {
				System.arraycopy(dataArray, 0, currentDataArray, 0, 1);

				register.setValue(currentDataArray);
			}

			// Sleep 2 seconds
			try {
				// The monitor is given 2 seconds before the read-back. An interrupt ends the wait
				// early, and the read still runs.
				Thread.sleep(2000);
			} catch (InterruptedException e) {

			}

			byte[] resultDataArray = register.read();
			PreferredRefreshRateStatus resultStatus = this
					.getPreferredRefreshRateState(resultDataArray[0] & 0xFF);

			// Success is judged on the refresh state of the read-back byte, not on its exact
			// value, so any byte with the requested LOW or HIGH state counts.
			return preferredRefreshRateStatus.equals(resultStatus);
		} else {
			throw new ResourceException(
					"This monitor does not support signal selection function.");
		}
	}

	@Override
	public boolean setPresenceSensor(
			PresenceSensorStatus presenceSensorStatus) throws ResourceException {

		if (this.monitor != null && this.monitor.hasRegister(RegisterIdent.NANAO_ECOVIEWSENSE_SETTING)) {
			if (this.ecoViewSenseAccess == null) {
				this.ecoViewSenseAccess = new NanaoEcoViewSenseAccess(this.monitor);
			}
			EcoViewSenseAccess.EcoViewSenseMode mode = null;
			// OFF, ON, AUTO and MANUAL change only the setting. LEVEL1 to LEVEL4 pick a mode,
			// which is applied after the setting is switched to SETTING_ON.
			switch (presenceSensorStatus) {
			case OFF:
				return this.ecoViewSenseAccess.setEcoViewSenseSetting(EcoViewSenseAccess.EcoViewSenseSetting.SETTING_OFF);
			case ON:
				return this.ecoViewSenseAccess.setEcoViewSenseSetting(EcoViewSenseAccess.EcoViewSenseSetting.SETTING_ON);
			case AUTO:
				return this.ecoViewSenseAccess.setEcoViewSenseSetting(EcoViewSenseAccess.EcoViewSenseSetting.SETTING_AUTO);
			case MANUAL:
				return this.ecoViewSenseAccess.setEcoViewSenseSetting(EcoViewSenseAccess.EcoViewSenseSetting.SETTING_MANUAL);
			case LEVEL1:
				// These four cases invert getPresenceSensor's table; LEVEL1 here is
				// MODE_MANUAL2_LEVEL1, not the auto mode.
				mode = EcoViewSenseAccess.EcoViewSenseMode.MODE_MANUAL2_LEVEL1;
				break;
			case LEVEL2:
				mode = EcoViewSenseAccess.EcoViewSenseMode.MODE_MANUAL3_LEVEL2;
				break;
			case LEVEL3:
				mode = EcoViewSenseAccess.EcoViewSenseMode.MODE_AUTO_LEVEL3;
				break;
			case LEVEL4:
				mode = EcoViewSenseAccess.EcoViewSenseMode.MODE_MANUAL1_LEVEL4;
				break;
			default:
				throw new ResourceException("Invalid value is specified.");
			}
			// The mode is written only if switching the setting to ON succeeded; otherwise the
			// mode stays as it was and false is returned.
			if (this.ecoViewSenseAccess.setEcoViewSenseSetting(EcoViewSenseAccess.EcoViewSenseSetting.SETTING_ON)) {
				return this.ecoViewSenseAccess.setEcoViewSenseMode(mode);
			} else {
				return false;
			}
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public boolean setSharpness(SharpnessStatus sharpness)
			throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_SHARPNESS;

		if (this.hasRegister(registerIdent)) {

			Long setValue = null;

			switch (sharpness) {
			case Minus3:
				setValue = 0x00L;
				break;
			case Minus2:
				setValue = 0x01L;
				break;
			case Minus1:
				setValue = 0x02L;
				break;
			case ZERO:
				setValue = 0x03L;
				break;
			case PLUS1:
				setValue = 0x04L;
				break;
			case PLUS2:
				setValue = 0x05L;
				break;
			case PLUS3:
				setValue = 0x06L;
				break;
			default:
				throw new ResourceException("Invalid value is specified.");
			}

			Register<Long> register = this.getRegister(registerIdent);
			// The new value is written before the save register is set, and the sharpness register
			// is read back only after that save write.
			register.write(setValue);
			// Save
			NumberRegister numberRegister = this.getNumberRegister(RegisterIdent.NANAO_CURRENT_EACH_SAVE);
			if (numberRegister == null) {
				throw new ResourceException("This monitor cannot be saved.");
			}
			numberRegister.write(14L);
			if (register.read() == setValue) {
				return true;
			} else {
				return false;
			}
		} else {
			throw new ResourceException(
					"This monitor does not support Sharpness function.");
		}
	}

	@Override
	public boolean setSharpnessRecorvery(boolean enable)
			throws ResourceException {
		
		if (this.monitor != null) {
			
			byte[] setData = new byte[1];
			
			if (enable) {
				setData[0] = (byte)0x01;
			} else {
				setData[0] = (byte)0x00;
			}
			
			// Same two-step chain on PRM254 and BAK254: BAK254 is written only after PRM254
			// verifies, and both must match for true.
			this.monitor.setFileSystemRawData("PRM254", (short) 0x00, (short) 0x00, setData);
			byte[] readData = this.monitor.getFileSystemRawData("PRM254", (short) 0x00, (short) 0x00);
			
			if (readData[0] == setData[0]) {
				this.monitor.setFileSystemRawData("BAK254", (short) 0x00, (short) 0x00, setData);
				byte[] readEEPROM = this.monitor.getFileSystemRawData("BAK254", (short) 0x00, (short) 0x00);
				if(readEEPROM[0] == setData[0]) {
					return true;
				}
			}
			
			return false;
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	@Override
	public boolean setSignalSelectionValue(Long setValue)
			throws ResourceException {
		
		if (this.hasRegister(RegisterIdent.NANAO_SIGNAL_SELECTION)) {
			DefaultByteRegister register = this
					.getRegister(DefaultByteRegister.class,
							RegisterIdent.NANAO_SIGNAL_SELECTION);

			// The current byte 0 is the basis, so a requested value is moved to the current
			// refresh preference while keeping its own rotation. Example: requesting 148
			// (PORTRAIT_HIGH) while 128 (LANDSCAPE_LOW) is set writes 130 (PORTRAIT_LOW).
			byte[] currentDataArray = register.read();

			// Requests whose rate is NO_SETTING, such as 140 (LANDSCAPE_SDG), and requests equal
			// to the current value pass through unchanged.
			setValue= this.convertSignalSelectionValueForMatchingPreferredRefresh(setValue, (currentDataArray[0] & 0xFF));
			byte[] dataArray = Converter.longToByteArray(setValue, true);
			
			// Same layout rule as setPreferredRefreshRateStatus: at 34 bytes index 1 may change
			// too, otherwise only index 0 does.
			if (register.getSize() == SIGNAL_SELECTION_PBYP_REPORT_SIZE) {
				System.arraycopy(dataArray, 0, currentDataArray, 0, 1);
				
				// Also set the second (PbyP) entry unless it is 0xFF.
				if (((currentDataArray[1] & 0xFF) != 0XFF)) {
					System.arraycopy(dataArray, 0, currentDataArray, 1, 1);
				}

				register.setValue(currentDataArray);
			} else {
				System.arraycopy(dataArray, 0, currentDataArray, 0, 1);

				register.setValue(currentDataArray);
			}
			
			// Sleep 2 seconds
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {

			}
			
			// Unlike setPreferredRefreshRateStatus, every byte of the read-back must equal the
			// array that was written.
			return Arrays.equals(register.read(), currentDataArray);
		} else {
			throw new ResourceException(
					"This monitor does not support signal selection function.");
		}
	}

	@Override
	public boolean setSubPixelDrive(boolean enable) throws ResourceException {
		RegisterIdent registerIdent = RegisterIdent.NANAO_SUB_PIXEL_DRIVE_SETTING;
		if (this.hasRegister(registerIdent)) {
			Register<Long> register = this.getRegister(registerIdent);
			Long setValue = (enable ? 1L : 0L);
			register.write(setValue);
			return register.read().equals(setValue);
		} else {
			throw new ResourceException(
					"This monitor does not support Sub pixel drive function.");
		}
	}

	/**
	 * Convert SignalSelectionValue set and read value for each preferred
	 * refresh rate
	 * 
	 * @param targetValue
	 *            signal selection value to convert
	 * @param basisValueForPreferredRate
	 *            basis value for preferred refresh rate
	 * @return convert value
	 */
	private long convertSignalSelectionValueForMatchingPreferredRefresh(
			long targetValue, long basisValueForPreferredRate) {

		// Starts from the target and changes it only when target and basis disagree on LOW versus
		// HIGH. The target's rotation is kept, so only the rate moves.
		long convertValue = targetValue;

		PreferredRefreshRateStatus targetPreferredStatus = this
				.getPreferredRefreshRateState(targetValue);
		RotationStatusForPreferredRefreshRate targetRotationStatus = this
				.getRotationStatusForPreferredRefreshRate(targetValue);
		
		// If either side is NO_SETTING, neither branch below matches, and the target is returned
		// as is.
		PreferredRefreshRateStatus basisPreferredStatus = this.getPreferredRefreshRateState(basisValueForPreferredRate);



		// Example: target 146 (LANDSCAPE_HIGH) with basis 130 (PORTRAIT_LOW) has a LOW basis, a
		// HIGH target and landscape rotation, so the result is 128 (LANDSCAPE_LOW).
		if (targetValue != basisValueForPreferredRate) {
			if (PreferredRefreshRateStatus.LOW.equals(basisPreferredStatus)
					&& PreferredRefreshRateStatus.HIGH.equals(targetPreferredStatus)) {

				if (RotationStatusForPreferredRefreshRate.LANDSCAPE
						.equals(targetRotationStatus)) {
					convertValue = LANDSCAPE_LOW;
				} else if (RotationStatusForPreferredRefreshRate.PORTRATIT
						.equals(targetRotationStatus)) {
					convertValue = PORTRAIT_LOW;
				}

			} else if (PreferredRefreshRateStatus.HIGH.equals(basisPreferredStatus)
					&& PreferredRefreshRateStatus.LOW.equals(targetPreferredStatus)) {

				if (RotationStatusForPreferredRefreshRate.LANDSCAPE
						.equals(targetRotationStatus)) {
					convertValue = LANDSCAPE_HIGH;
				} else if (RotationStatusForPreferredRefreshRate.PORTRATIT
						.equals(targetRotationStatus)) {
					convertValue = PORTRAIT_HIGH;
				}

			}
		}

		return convertValue;
	}

	/**
	 * Convert Signal Selection Value For Matching Rotation
	 * 
	 * @param targetStatus
	 *            requested preferred refresh rate
	 * @param currentValue
	 *            current signal selection value
	 * @return signal selection value to set, or INVALID_VALUE
	 */
	private long convertSignalSelectionValueForMatchingRotation(
			PreferredRefreshRateStatus targetStatus, long currentValue) {
		// The current value contributes only its rotation, and the SDG values count. So 142
		// (PORTRAIT_SDG) with a LOW target gives 130.
		RotationStatusForPreferredRefreshRate currentRotation = this
				.getRotationStatusForPreferredRefreshRate(currentValue);
		// Stays INVALID_VALUE when the rotation is unsupported or the target is NO_SETTING, and
		// the caller treats that as an error.
		long setValue = INVALID_VALUE;

		if (RotationStatusForPreferredRefreshRate.LANDSCAPE
				.equals(currentRotation)) {
			if (PreferredRefreshRateStatus.LOW.equals(targetStatus)) {
				setValue = LANDSCAPE_LOW;
			} else if (PreferredRefreshRateStatus.HIGH.equals(targetStatus)) {
				setValue = LANDSCAPE_HIGH;
			}
		} else if (RotationStatusForPreferredRefreshRate.PORTRATIT
				.equals(currentRotation)) {
			if (PreferredRefreshRateStatus.LOW.equals(targetStatus)) {
				setValue = PORTRAIT_LOW;
			} else if (PreferredRefreshRateStatus.HIGH.equals(targetStatus)) {
				setValue = PORTRAIT_HIGH;
			}
		}

		return setValue;
	}

	/**
	 * Get the "Any Function" register identifier for the function number.
	 * 
	 * @param functionNumber
	 *            Function number.
	 * @return Register identifier, or null for an unknown number.
	 */
	private RegisterIdent getAnyRegisterIdent(int functionNumber) {
		// Numbers 0 to 9 map one to one to NANAO_ANY_FUNCTION0 to NANAO_ANY_FUNCTION9. Any other
		// number, including negatives, leaves null for the caller to handle.
		RegisterIdent ident = null;
		switch (functionNumber) {
		case 0:
			ident = RegisterIdent.NANAO_ANY_FUNCTION0;
			break;
		case 1:
			ident = RegisterIdent.NANAO_ANY_FUNCTION1;
			break;
		case 2:
			ident = RegisterIdent.NANAO_ANY_FUNCTION2;
			break;
		case 3:
			ident = RegisterIdent.NANAO_ANY_FUNCTION3;
			break;
		case 4:
			ident = RegisterIdent.NANAO_ANY_FUNCTION4;
			break;
		case 5:
			ident = RegisterIdent.NANAO_ANY_FUNCTION5;
			break;
		case 6:
			ident = RegisterIdent.NANAO_ANY_FUNCTION6;
			break;
		case 7:
			ident = RegisterIdent.NANAO_ANY_FUNCTION7;
			break;
		case 8:
			ident = RegisterIdent.NANAO_ANY_FUNCTION8;
			break;
		case 9:
			ident = RegisterIdent.NANAO_ANY_FUNCTION9;
			break;

		default:
			break;
		}
		return ident;
	}

	/**
	 * Returns the number register.
	 * 
	 * @param registerIdent
	 *            Register identifier.
	 * @return the number register.
	 * @throws NoSuchRegisterException
	 *             Indicates does not have register.
	 * @throws ResourceException
	 *             Indicates the monitor object is null.
	 */
	private NumberRegister getNumberRegister(RegisterIdent registerIdent)
			throws ResourceException {
		// Any register lookup through here fails with ResourceException on a null monitor before
		// the monitor is asked.
		if (this.monitor != null) {
			return this.monitor.getNumberRegister(registerIdent);
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	/**
	 * Only the four LOW/HIGH constants have a rate. The SDG values 140 and 142 and everything else
	 * are NO_SETTING, even though getRotationStatusForPreferredRefreshRate gives the SDG values a
	 * rotation.
	 */
	private PreferredRefreshRateStatus getPreferredRefreshRateState(
			long signalSelectionValue) {

		if (LANDSCAPE_LOW == signalSelectionValue
				|| PORTRAIT_LOW == signalSelectionValue) {
			return PreferredRefreshRateStatus.LOW;
		} else if (LANDSCAPE_HIGH == signalSelectionValue
				|| PORTRAIT_HIGH == signalSelectionValue) {
			return PreferredRefreshRateStatus.HIGH;
		} else {
			return PreferredRefreshRateStatus.NO_SETTING;
		}
	}

	/**
	 * Returns the register specified by the class type and register identifier
	 * value.
	 * 
	 * @param registerClass
	 *            Class type value.
	 * @param registerIdent
	 *            Register identifier.
	 * @return Returns the register value.
	 * @throws ClassCastException
	 *             Indicates the class type is not correct for the register to
	 *             be obtained.
	 * @throws ResourceException
	 *             Indicates the monitor object is null.
	 */
	private final <T extends Register<?>> T getRegister(
			Class<T> registerClass, RegisterIdent registerIdent)
			throws ClassCastException, ResourceException {
		// Passing the Class lets the monitor return the register already typed, for example as
		// NanaoFlagsRegister or DefaultByteRegister; the declared ClassCastException covers a
		// register of another type.
		if (this.monitor != null) {
			return this.monitor.getRegister(registerClass, registerIdent);
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	/**
	 * Returns the register specified by the register identifier value.
	 * 
	 * @param registerIdent
	 *            Register identifier.
	 * @return Returns the register value.
	 * @throws ResourceException
	 *             Indicates the monitor object is null.
	 */
	private final <T extends Register<?>> T getRegister(
			RegisterIdent registerIdent) throws ResourceException {
		// T is inferred from the assignment target, as in Register<Long> register =
		// getRegister(ident), so this call does not check the register type.
		if (this.monitor != null) {
			return this.monitor.getRegister(registerIdent);
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

	private RotationStatusForPreferredRefreshRate getRotationStatusForPreferredRefreshRate(
			long signalSelectionValue) {
		// Each rotation has three values: LOW, HIGH and SDG. Anything else is reported as
		// NON_SUPPORT_PREFERRED_REFRESH_RATE.
		if (LANDSCAPE_LOW == signalSelectionValue
				|| LANDSCAPE_HIGH == signalSelectionValue
				|| LANDSCAPE_SDG == signalSelectionValue) {
			return RotationStatusForPreferredRefreshRate.LANDSCAPE;
		} else if (PORTRAIT_LOW == signalSelectionValue
				|| PORTRAIT_HIGH == signalSelectionValue
				|| PORTRAIT_SDG == signalSelectionValue) {
			return RotationStatusForPreferredRefreshRate.PORTRATIT;
		} else {
			return RotationStatusForPreferredRefreshRate.NON_SUPPORT_PREFERRED_REFRESH_RATE;
		}
	}

	/**
	 * Check have register specified the registerIdent value by given value.
	 * 
	 * @param registerIdent
	 *            Object identifier to be confirmed
	 * @return true: Having, false: Not
	 * @throws ResourceException
	 *             Indicates the monitor object is null.
	 */
	private boolean hasRegister(RegisterIdent registerIdent)
			throws ResourceException {
		// Methods that use this helper fail here with ResourceException on a null monitor, before
		// any register is looked up.
		if (this.monitor != null) {
			return this.monitor.hasRegister(registerIdent);
		} else {
			throw new ResourceException("The monitor object is null.");
		}
	}

}
