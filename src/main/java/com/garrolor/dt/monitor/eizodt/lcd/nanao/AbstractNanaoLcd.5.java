package com.garrolor.dt.monitor.eizodt.lcd.nanao;
import static com.garrolor.dt.commons.registerIdent.RegisterIdent.*;

import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.DefaultByteRegister;
import com.garrolor.dt.monitor.api.DefaultNumberRegister;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.eizodt.lcd.api.AbstractEizoDtLcd;
import com.garrolor.dt.monitor.eizodt.lcd.api.LockOsd;
import java.io.UnsupportedEncodingException;

public abstract class AbstractNanaoLcd extends AbstractEizoDtLcd<NanaoLutIdentifier> implements NanaoLcd, LockOsd {

	private TcStatus getDueTcStatus() throws ResourceException {
		TcStatus dueTcStatus = TcStatus.INITIAL_STATUS_OR_UNKNWON_ERROR;
		if (hasRegister(NANAO_DUE_TC_STATUS)) {
			Long getValue = getNumberRegister(NANAO_DUE_TC_STATUS).read();
			switch (getValue.intValue()) {
			case 255:
				dueTcStatus = TcStatus.INITIAL_STATUS_OR_UNKNWON_ERROR;
				break;
			case 0:
				dueTcStatus = TcStatus.DISABLE;
				break;
			case 1:
				dueTcStatus = TcStatus.ENABLE;
				break;
			case 2:
				dueTcStatus = TcStatus.STOP;
				break;
			case 3:
				dueTcStatus = TcStatus.START;
				break;
			default:
				throw new ResourceException("Invalid value is returned.");
			}
		} else {
			dueTcStatus = TcStatus.NOT_SUPPORT;
		}
		return dueTcStatus;
	}

	@Override
	public PinPStatus getPinPStatus() {
		PinPStatus pinpStatus = PinPStatus.NOT_SUPPORT_OR_NOT_USE;
		try {
			if (hasRegister(NANAO_PINP_SETTING) && hasRegister(NANAO_DISPLAY_MODE_SELECT)) {
				long displayMode = getNumberRegister(NANAO_DISPLAY_MODE_SELECT).read();

				// PinP state is only read when the display mode is 2; other modes report
				// NOT_SUPPORT_OR_NOT_USE.
				if (displayMode == 2L) {
					long status = getNumberRegister(NANAO_PINP_SETTING).read();
					pinpStatus = (status == 1L) ? PinPStatus.SHOW : PinPStatus.HIDE;
				} else {
					pinpStatus = PinPStatus.NOT_SUPPORT_OR_NOT_USE;
				}
			} else if (hasRegister(NANAO_PICTURE_LAYOUT_PROPERTY)) {

				pinpStatus = PinPStatus.NOT_SUPPORT_OR_NOT_USE;
				Long picLayoutPropertyReg = getNumberRegister(RegisterIdent.NANAO_PICTURE_LAYOUT_PROPERTY).read();

				// Each set bit among the low 16 bits of the layout property marks an output
				// segment id; segments are tried in ascending order and the first one that yields
				// a show or hide value decides the result.
				i: for (int outputSid = 0; outputSid < 16; outputSid++) {
					long picLayoutPropertyArrSid = (picLayoutPropertyReg >> outputSid) & 0x01;
					if (picLayoutPropertyArrSid == 1L) {

						// The segment property reads below come after this write, so this
						// selection must stay ahead of them.
						getNumberRegister(RegisterIdent.NANAO_OUTPUT_SEGMENT_ID).write((long) outputSid);
						byte[] wndPropertyByte = getRegister(DefaultByteRegister.class,
								RegisterIdent.NANAO_OUTPUT_SEGMENT_CONSTANT_PROPERTY).read();
						int byteIndex = 2;

						// Byte 2 of the constant property holds the flags: bit 0 is valid, bit 2
						// is movable; for example 0x05 passes both tests.
						int isValidSet = wndPropertyByte[byteIndex] & 0x01;
						int isPositionMovable = (wndPropertyByte[byteIndex] >> 2) & 0x01;

						if (isValidSet == 1 && isPositionMovable == 1) {
							boolean isConnection = true;
							if (hasRegister(NANAO_GUESSED_HORIZONTAL_RESOLUTION)) {

								byte[] wndRes = getRegister(DefaultByteRegister.class,
										NANAO_GUESSED_HORIZONTAL_RESOLUTION).read();
								byte[] part = new byte[2];

								// Two bytes per segment, so segment 3 reads bytes 6 and 7; a zero
								// resolution counts as nothing connected and the segment is
								// skipped.
								System.arraycopy(wndRes, outputSid * 2, part, 0, 2);
								Long guessedHorizontalResolution = Converter.fromByteArray(part, true);

								isConnection = guessedHorizontalResolution != 0L;

							}
							if (isConnection) {
								wndPropertyByte = getRegister(DefaultByteRegister.class,
										RegisterIdent.NANAO_OUTPUT_SEGMENT_PROPERTY).read();
								// Only 1 or 0 at byte 8 ends the scan; any other value keeps
								// NOT_SUPPORT_OR_NOT_USE and moves to the next segment.
								if (wndPropertyByte[8] == 1) {
									pinpStatus = PinPStatus.SHOW;
									break i;
								} else if (wndPropertyByte[8] == 0) {
									pinpStatus = PinPStatus.HIDE;
									break i;
								}
							}
						}
					}
				}
			} else {
				pinpStatus = PinPStatus.NOT_SUPPORT_OR_NOT_USE;
			}
		} catch (Exception e) {
			pinpStatus = PinPStatus.UNKNOWN;
		}
		return pinpStatus;
	}

	@Override
	public void setPinPWindow(boolean status) throws ResourceException {
		if (hasRegister(NANAO_PINP_SETTING)) {
			getNumberRegister(NANAO_PINP_SETTING).write(status ? 1L : 0L);
		} else if (hasRegister(NANAO_PICTURE_LAYOUT_PROPERTY)) {

			Long score = getNumberRegister(RegisterIdent.NANAO_PICTURE_LAYOUT_PROPERTY).read();

			// The getter stops at the first match; this loop writes every valid, movable segment
			// and does not check for a connection.
			for (int outputSid = 0; outputSid < 16; outputSid++) {
				long scoreArr_OSID = (score >> outputSid) & 0x01;
				if (scoreArr_OSID == 1L) {

					getNumberRegister(RegisterIdent.NANAO_OUTPUT_SEGMENT_ID).write((long) outputSid);

					byte[] wndPropertyByte = getRegister(DefaultByteRegister.class,
							RegisterIdent.NANAO_OUTPUT_SEGMENT_CONSTANT_PROPERTY).read();
					byte byteIndex = 2;

					int isValidSet = wndPropertyByte[byteIndex] & 0x01;
					int isPositionMovable = (wndPropertyByte[byteIndex] >> 2) & 0x01;

					if (isValidSet == 1 && isPositionMovable == 1) {

						wndPropertyByte = getRegister(DefaultByteRegister.class,
								RegisterIdent.NANAO_OUTPUT_SEGMENT_PROPERTY).read();
						// Read-modify-write, so all other bytes of the segment property are
						// written back unchanged.
						wndPropertyByte[8] = (byte) (status ? 1 : 0);
						getRegister(DefaultByteRegister.class, RegisterIdent.NANAO_OUTPUT_SEGMENT_PROPERTY)
								.write(wndPropertyByte);
					}
				}
			}
		} else {
			throw new ResourceException("Not Support PinP");
		}
	}

	@Override
	public void setTcStatus(TcStatus gammaTcStatus, TcStatus dueTcsStatus, boolean blWaitCond) throws ResourceException {
		if (hasRegister(NANAO_GAMMA_TC_STATUS) || hasRegister(NANAO_DUE_TC_STATUS)) {

			// A lighting time above 5 skips the whole update; at 1 or less it first waits 15 s;
			// values 2 to 5 go on with no extra wait.
			if (blWaitCond && hasRegister(NANAO_BL_LIGHTING_TIME)) {
				Long bllHours = getNumberRegister(NANAO_BL_LIGHTING_TIME).read();

				if (bllHours > 5)
					return;

				if (bllHours <= 1)
					ThreadHelper.uninterruptableSleep(15000);
			}

			// temperature comp status set 3sec wait
			if (hasRegister(NANAO_GAMMA_TC_STATUS) && gammaTcStatus != null && !TcStatus.INITIAL_STATUS_OR_UNKNWON_ERROR.equals(gammaTcStatus)) {
				// INITIAL_STATUS_OR_UNKNWON_ERROR and null are never written, leaving the current
				// register value in place.
				getNumberRegister(NANAO_GAMMA_TC_STATUS).write(gammaTcStatus.getValue());
				ThreadHelper.uninterruptableSleep(3000);
			}

			if (hasRegister(NANAO_DUE_TC_STATUS) && dueTcsStatus != null && !TcStatus.INITIAL_STATUS_OR_UNKNWON_ERROR.equals(dueTcsStatus)) {
				getNumberRegister(NANAO_DUE_TC_STATUS).write(dueTcsStatus.getValue());
				ThreadHelper.uninterruptableSleep(3000);
			}
		}
	}

	@Override
	public void setBrightUpdateStatus(Boolean isBrightUpdateTrigger, boolean blWaitCond) throws ResourceException {

		if (hasRegister(NANAO_UPDATE_BRIGHT_CORRECT_PARAMETER)) {
			if (blWaitCond && hasRegister(NANAO_BL_LIGHTING_TIME)) {
				Long bllHours = getNumberRegister(NANAO_BL_LIGHTING_TIME).read();

				if (bllHours > 5)
					return;

				if (bllHours <= 1)
					ThreadHelper.uninterruptableSleep(15000);
			}

			if (hasRegister(NANAO_UPDATE_BRIGHT_CORRECT_PARAMETER) && isBrightUpdateTrigger != null) {
				int offset = 2;
				short value = (short) ((isBrightUpdateTrigger) ? 1 : 0);
				byte[] setData = new byte[4];
				// The flag goes into bytes 2 and 3 of the 4-byte buffer, bytes 0 and 1 stay zero;
				// true gives value 1.
				System.arraycopy(Converter.shortToByteArray(value, true), 0, setData, offset, 2);

				getRegister(DefaultByteRegister.class, NANAO_UPDATE_BRIGHT_CORRECT_PARAMETER).write(setData);
				ThreadHelper.uninterruptableSleep(3000);
			}
		}
	}

	@Override
	public boolean isCalPgDisplayed() {
		RegisterIdent ident = null;
		try {
			if (hasRegister(NANAO_CALPG_FOR_INTEGRATED)) {
				ident = NANAO_CALPG_FOR_INTEGRATED;
			} else if (hasRegister(NANAO_CALPG)) {
				ident = NANAO_CALPG;
			}
			if (ident == null) {
				return false;
			}
			byte[] readByte = getRegister(DefaultByteRegister.class, ident).read();
			// Any nonzero first byte counts as displayed; no register or a read error gives false.
			if (readByte[0] != 0) {
				return true;
			}
			return false;
		} catch (ResourceException e) {
			return false;
		}
	}

	@Override
	public boolean isAllKeylockSupported() {
		boolean ret = false;
		try {
			ret = hasRegister(NANAO_ALL_KEY_LOCK);
		} catch (ResourceException e) {
			// If the register lookup itself fails, support is decided by isG5() instead.
			ret = isG5();
		}
		return ret;
	}

	@Override
	public void addAnyRegister(int upage, int usage, RegisterIdent registerIdent) throws ResourceException {
		NumberRegister reg = new DefaultNumberRegister<>(
				new NanaoRegisterProperties(upage, usage, true, true, getCommProtocol(NanaoProtocol.class), false),
				registerIdent
		);
		rewriteNumberRegister(reg);
	}

	@Override
	public Boolean getMonochromeConversionStatus() throws ResourceException {
		if (hasRegister(NANAO_MONOCHROME_CONVERSION)) {
			return getNumberRegister(NANAO_MONOCHROME_CONVERSION).read().equals(0L);		// "0" means color and "1" means monochrome in this register.
		}
		return null;
	}

	@Override
	public void setMonochromeConversion(boolean isColor) throws ResourceException {
		if (hasRegister(NANAO_MONOCHROME_CONVERSION)) {
			getNumberRegister(NANAO_MONOCHROME_CONVERSION).write((isColor) ? 0L : 1L);
		}
	}


	@Override
	public boolean isModeFlatMonitor() throws ResourceException {
		return hasRegister(NANAO_FLAT_MODE_PROFILE);
	}

	@Override
	public final Integer getColorSettingForPinP_PbyP() throws ResourceException {
		if (hasRegister(NANAO_COLOR_SETTING_FOR_PINP_PBYP)) {
			return getNumberRegister(NANAO_COLOR_SETTING_FOR_PINP_PBYP).read().intValue();
		}
		throw new ResourceException("Not Support Active Window");
	}

	@Override
	public final void setColorSettingForPinP_PbyP(Integer settingNumber) throws ResourceException {
		if (hasRegister(NANAO_COLOR_SETTING_FOR_PINP_PBYP)) {
			getNumberRegister(NANAO_COLOR_SETTING_FOR_PINP_PBYP).write(settingNumber.longValue());

			NumberRegister currentEachSaveRegister = getNumberRegister(NANAO_CURRENT_EACH_SAVE);
			if (currentEachSaveRegister == null) {
				throw new ResourceException("This monitor cannot be saved.");
			}
			// 0x13 is written to the current-each-save register only after the new setting, so the
			// setting write must stay first.
			currentEachSaveRegister.write(0x13L);
		} else {
			throw new ResourceException("Not Support Active Window");
		}
	}

	@Override
	public String getMonitorUdi() throws ResourceException {
		final String DEFAULT_ENCODING_TYPE = "UTF-8";
		final int UDI_LENGTH = 34;

		String monitorUdi = "";

		RegisterIdent ident = NANAO_MONITOR_UDI;
		if (hasRegister(ident)) {
			byte[] udiBytes = getRegister(DefaultByteRegister.class, ident).read();

			byte[] targetUdiBytes = new byte[UDI_LENGTH];
			// The register must return at least 34 bytes or arraycopy throws; bytes past 34 are
			// ignored and surrounding whitespace is trimmed.
			System.arraycopy(udiBytes, 0, targetUdiBytes, 0, targetUdiBytes.length);
			try {
				monitorUdi = new String(targetUdiBytes, DEFAULT_ENCODING_TYPE).trim();
			} catch (UnsupportedEncodingException uee) {
				System.err.println(uee.getMessage());
				return "";
			}
		}

		return monitorUdi;
	}

	@Override
	public boolean isHybridGammaPxlSupported() throws ResourceException {
		try {
			if (!hasRegister(NANAO_HYBRID_GAMMA_PXL)){
				return false;
			}
		} catch (ResourceException e) {
			// A failed lookup is raised as an exception, not returned as false.
			throw new ResourceException ("Not Support Hybrid Gamma PXL");
		}
		return true;
	}
}
