package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.commons.converter.DoubleStringConverter;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.validation.ValidMaker;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.monitor.api.AbstractDefaultRegister;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;

/**
 * The register containing the current internal monitor temperature. Written values are converted from degree Celsius to degree
 * Fahrenheit, read values are stored in half degree steps.
 * 
 */
@SuppressWarnings("javadoc")
public class NanaoTemperatureRegister extends AbstractDefaultRegister<Double, NumberRegisterProperties<? extends CommProtocol>> {

	/**
	 * Byte order used for this register's own conversions, independent of the properties'
	 * isBigEndian.
	 */
	private final boolean	bigEndian;

	/**
	 * @param registerProperties
	 *            The properties of this register
	 * @param registerIdent
	 *            The identifier of this register
	 * @param bigEndian
	 *            {@code true} if the register value is stored big endian
	 */
	public NanaoTemperatureRegister(final NumberRegisterProperties<? extends CommProtocol> registerProperties, final RegisterIdent registerIdent,
			boolean bigEndian) {
		// The string form of the value comes from DoubleStringConverter.
		super(registerProperties, DoubleStringConverter.class, registerIdent);
		this.bigEndian = bigEndian;
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.api.AbstractDefaultRegister#convertRegisterValueToByteArray(java.lang.Object)
	 */
	@Override
	protected final byte[] convertRegisterValueToByteArray(final Double registerValue) throws ResourceException, VerifierException {
		// Celsius to Fahrenheit after range validation. The cast truncates toward zero: 25.0 gives
		// 77, 20.3 gives 68.54 and thus 68, -18.0 gives -0.4 and thus 0.
		final Long longValue = Long.valueOf((long) ((validateRegisterValue(registerValue).doubleValue() * 9 / 5) + 32));
		// Written in getSize() bytes with this register's own byte order.
		return Converter.toByteArray(longValue, getSize(), isBigEndian());
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.api.AbstractDefaultRegister#doValidateRegisterValue(java.lang.Object)
	 */
	@Override
	protected final Double doValidateRegisterValue(Double registerValue) throws ResourceException {
		@SuppressWarnings("unchecked")
		final NumberRegisterProperties<? extends CommProtocol> properties = (NumberRegisterProperties<? extends CommProtocol>) getRegisterProperties();
		// The limits come from the register properties and may be read from the monitor.
		return ValidMaker.validateRange(registerValue, properties.getMinValue().doubleValue(), properties.getMaxValue().doubleValue(), this);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected final Double registerValueFromByteArray(final byte[] byteArray) {
		// The stored value counts half degrees: a raw 50 reads as 25.0.
		Double storedValue = Converter.fromByteArray(byteArray, isBigEndian()).doubleValue();
		return storedValue * 0.5;
	}

	private boolean isBigEndian() {
		return this.bigEndian;
	}

}
