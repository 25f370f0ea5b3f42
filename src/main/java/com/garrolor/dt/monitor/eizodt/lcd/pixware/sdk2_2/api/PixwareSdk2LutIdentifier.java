/*
 * Converts a LUT's 8-byte identification record to and from gamma-model data. initFromRawData
 * decodes the model index, minimum and maximum luminance, backlight and ambient-light bytes into
 * buffered GammaModelData and the backlight register value. getRawData rebuilds the record from
 * the current gamma-model data and backlight value on each call. Locking is not supported, and the
 * lock methods do nothing.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.quality.data.GammaModelData;
import com.garrolor.dt.commons.quality.data.GammaModelSetting;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.gammamodels.GammaModelType;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.NumberRegister;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractPixwareLutIdentifier;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PixwareSdk2LutIdentifier extends AbstractPixwareLutIdentifier {

	public static final int RAW_SIZE = 8;
	
	/**
	 * Byte layout: byte 0 is the model, byte 1 is Lmin times 50, bytes 2 and 3 are Lmax times 16,
	 * byte 4 is the backlight and byte 5 is ambient light times 50. Bytes 6 and 7 are neither
	 * written nor read here.
	 */
	private static final int MODEL_INDEX = 0;
	private static final int LMIN_INDEX = 1;		// Lmin nach Umrechnung Konstante 50
	private static final int LMAX_INDEX = 2;
	private static final int BACKLIGHT_INDEX = 4;
	private static final int ALV_INDEX = 5;			// nach Umrechnung Konstante 50
	
	private static final long serialVersionUID = 1L;
	
	public PixwareSdk2LutIdentifier(LutNumber lutNumber, NumberRegister lutSelector, Register<byte[]> dataRegister,
			NumberRegister backlightRegister, NumberRegister backlightControlEnabledRegister, String monitorDeviceId)
			throws NullPointerException {
		super(lutNumber, lutSelector, dataRegister, backlightRegister, backlightControlEnabledRegister, monitorDeviceId);
	}

	private byte[] createRawDataFromValues() throws ResourceException {
		byte[] rawData = new byte[RAW_SIZE];
		
		// max Luminanz
		byte[] lMax = Converter.toByteArray(getGammaModelData().getCurrentMaxLuminance().getCandelas() * 16.0, 2, true);
		// Lmax is scaled by 16 before conversion, so 350 cd becomes 5600, and its two bytes go
		// into indices 2 and 3.
		rawData[LMAX_INDEX] = lMax[0];
		rawData[LMAX_INDEX+1] = lMax[1];
		
		// min Luminanz
		rawData[LMIN_INDEX] = (byte) (getGammaModelData().getCurrentMinLuminance().getCandelas() * 50.0) ;
		
		// Umgebungslicht
		rawData[ALV_INDEX] = (byte) (getGammaModelData().getAmbientLightValue().getCandelas() * 50.0);

		// Anzeigemodell
		rawData[MODEL_INDEX] = (byte) getGammaModelTypeConverter().toInt(getGammaModelData().getGammaModelType());
		
		// Hintergrundbeleuchtung
		rawData[BACKLIGHT_INDEX] = getBacklightRegisterValue().byteValue();
		
		// Lmin and ambient light are scaled by 50 and cast to byte, keeping only the low eight
		// bits; for example, 0.5 cd is stored as 25.
		return rawData;
	}
	
	@Override
	public final byte[] getRawData() throws ResourceException {
		return createRawDataFromValues();
	}
	
	@Override
	protected final void initFromRawData(byte[] rawData) {
		ByteBuffer buffer = ByteBuffer.wrap(rawData);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		
		// The reads must follow the byte layout in order. The model byte is taken as unsigned, and
		// an index the converter does not know yields a null type.
		int modelIdx = buffer.get() & 0xFF;
		GammaModelType gammaModelType = getGammaModelTypeConverter().fromInt(modelIdx);
		byte lMin = buffer.get();
		// Lmax is read little-endian, so the low byte sits at index 2.
		short lMax = buffer.getShort();

		LuminanceValue lMaxLuminance;
		LuminanceValue lMinLuminance;
		if (gammaModelType == null) {
			lMaxLuminance = LuminanceValue.createInvalidValue();
			lMinLuminance = LuminanceValue.createInvalidValue();
		} else {
			// This undoes the scaling: 5600 / 16 gives 350.
			lMaxLuminance = new LuminanceValue(lMax / 16.0);
			// Lmin is read unsigned: 25 / 50 gives 0.5.
			lMinLuminance = new LuminanceValue((lMin & 0xFF) / 50.0);
		}
		
		// The backlight byte is read unsigned and capped at 200, so 250 becomes 200.
		setBacklightRegisterValue(Long.valueOf(Math.min(200, buffer.get() & 0xFF)));

		int alv = buffer.get() & 0xFF;
		// 0xFF means no ambient value and maps to zero; otherwise the value is divided by 50, so
		// 100 gives 2.0.
		LuminanceValue alvLuminance = (alv == 0xFF) ?  new LuminanceValue(0.0) : new LuminanceValue(alv / 50.0);

		GammaModelSetting gammaModelSetting = new GammaModelSetting();
		gammaModelSetting.setGammaModelType(gammaModelType);
		gammaModelSetting.setAmbientLightValue(alvLuminance);
		gammaModelSetting.setTargetMaxLuminance(new LuminanceValue(lMaxLuminance));
		gammaModelSetting.setTargetMinLuminance(new LuminanceValue(lMinLuminance));
		gammaModelSetting.setTechnicalLumMinEnabled(true);

		setBufferedGammaModelData(new GammaModelData(gammaModelSetting));
	}

	@Override
	public final boolean isLockable() {
		return false;
	}

	@Override
	public final boolean isLocked() {
		return false;
	}

	@Override
	protected final void doSetLocked(boolean locked) throws ResourceException {
		// no functionality
	}
	
	/**
	 * Only stores the data in the buffer; this method writes no register.
	 */
	@Override
	public final void setGammaModelData(GammaModelData gammaModelData) {
		setBufferedGammaModelData(gammaModelData);
	}
}
