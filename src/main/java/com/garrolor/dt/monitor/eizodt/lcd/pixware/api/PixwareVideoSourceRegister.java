/*
 * Reads and writes the two-byte input source register as PixwareVideoSource constants, low byte
 * first. Reads go through a map from value to constant, which is built from the enum on first use.
 * The nested converter stores the selection by constant name.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.api;

import com.garrolor.dt.commons.converter.ConversionException;
import com.garrolor.dt.commons.converter.StringConverter;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.RegisterProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Access to the video source register.  This register encodes
 * the selected input source using 16 bit.
 */
public class PixwareVideoSourceRegister
		extends AbstractDefaultRegister<PixwareVideoSource, RegisterProperties<? extends CommProtocol>> {

	public static class PixwareVideoSourceStringConverter implements StringConverter<PixwareVideoSource> {

		private static final long serialVersionUID = 1L;
		
		@Override
		public final String convertToString(final PixwareVideoSource object) throws ConversionException {
			return object.name();
		}

		@Override
		public final PixwareVideoSource createFromString(final String string) throws ConversionException {
			// Enum.valueOf throws IllegalArgumentException for a name that is not a constant, and
			// it is case sensitive.
			return PixwareVideoSource.valueOf(string);
		}
	}

    /**
     * Lookup from register value to video source, initialized on demand.
     */
	private Map<Integer, PixwareVideoSource> valueCache;

	public PixwareVideoSourceRegister(
			final RegisterProperties<? extends CommProtocol> registerProperties, final RegisterIdent registerIdent) {
		super(
				registerProperties,
				PixwareVideoSourceStringConverter.class,
				registerIdent
				);
	}

	@Override
	protected final byte[] convertRegisterValueToByteArray(final PixwareVideoSource registerValue) throws ResourceException {
		final int value = (int) registerValue.getValue();
		// The assert only runs when assertions are enabled, so the layout otherwise relies on the
		// register size being two.
		assert (getSize() == 2);
		// Little-endian layout, for example HDMI_01 0x8002 is written as {0x02, 0x80}.
		return new byte[] {
				ByteUtils.lowByte(value),
				ByteUtils.highByte(value)
		};
	}

	@Override
	protected final PixwareVideoSource doValidateRegisterValue(final PixwareVideoSource registerValue) throws ResourceException {
		// Every constant is accepted as is, including CONCAT_BIT.
		return registerValue;
	}

	@Override
	protected final PixwareVideoSource registerValueFromByteArray(final byte[] byteArray) throws ResourceException {
		assert (byteArray.length == 2);
		// Byte 1 is the high part and byte 0 the low part, which mirrors the write order.
		final int value = ByteUtils.unsigned(byteArray[1], byteArray[0]);
		final PixwareVideoSource pixwareVideoSource = getValueCache().get(value);
		if (pixwareVideoSource != null) {
			return pixwareVideoSource;
		}
		// Same fallback as PixwareVideoSource.fromValue.
		LogHelper.warn(this, "Unknown PixwareVideoSource value: %s, returning AUTOSELECT", value);
		return PixwareVideoSource.AUTOSELECT;
	}

	/**
	 * The map is keyed by the int value, which is valid because every enum value is distinct and
	 * fits in 16 bits.
	 */
	private Map<Integer, PixwareVideoSource> getValueCache() {
		if (valueCache == null) {
			final Map<Integer, PixwareVideoSource> tmp = new HashMap<>();
			for (final PixwareVideoSource source : PixwareVideoSource.values()) {
				tmp.put((int) source.getValue(), source);
			}
			valueCache = tmp;
		}
		return valueCache;
	}

}
