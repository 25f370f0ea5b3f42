package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DefaultBitRegister extends AbstractLongValueRegister<BitInfoRegisterProperties<? extends CommProtocol>>
		implements BitRegister {

	public DefaultBitRegister(BitInfoRegisterProperties<? extends CommProtocol> registerProperties, RegisterIdent registerIdent) {
		super(registerProperties, registerIdent);
	}

	@Override
	public final <E extends Enum<?>> List<E> getActiveValues(Collection<E> enumValues, long registerValue) {
		List<E> result = new ArrayList<E>();
		StringBuffer buffer = new StringBuffer(Long.toBinaryString(registerValue));
		String sBitValue = getRegisterProperties().isBitOrderReversed() ? buffer.reverse().toString() : buffer.toString();
		for (BitInfo bitInfo : getBitInfos()) {
			for (E enumValue : enumValues) {
				if (enumValue.name().equals(bitInfo.getDescription())) {
					Integer index = bitInfo.getBitMask();
					// A position past the end of the string counts as not set. The break lets each
					// bit info add at most one enum value.
					if (index < sBitValue.length() && sBitValue.charAt(index) == '1') {
						result.add(enumValue);
						break;
					}
				}
			}
		}

		return result;
	}

	@Override
	public final <E extends Enum<?>> List<E> getActiveValues(E[] resourceEnums) throws ResourceException {
		return getActiveValues(resourceEnums, getValue());
	}

	@Override
	public final <E extends Enum<?>> List<E> getActiveValues(E[] resourceEnums, long registerValue) {
		return getActiveValues(Arrays.asList(resourceEnums), registerValue);
	}

	@Override
	public final Map<BitInfo, Boolean> getBitValues() throws ResourceException {
		// Here the mask is tested against the whole value, reversed within the register's bits
		// when the bit order is reversed.
		boolean reverseBits = getRegisterProperties().isBitOrderReversed();
		long rawValue = getValue();
		long value = (reverseBits) ? Long.reverse(rawValue) >>> (Long.SIZE - Byte.SIZE * getSize()) : rawValue;
		// The TreeMap orders its entries by BitInfo's own ordering, so BitInfo must be comparable.
		Map<BitInfo, Boolean> bitValues = new TreeMap<BitInfo, Boolean>();
		for (BitInfo bitInfo : getBitInfos()) {
			final int bitMask = bitInfo.getBitMask();
			// A mask counts as set only if every one of its bits is set.
			final boolean bitSet = (value & bitMask) == bitMask;
			bitValues.put(bitInfo, bitSet);
		}
		return bitValues;
	}

	@Override
	public final Boolean getValue(int bitMask) throws ResourceException {
		return (getValue() & bitMask) == bitMask;
	}

	@Override
	public final void setValue(int bitMask, Boolean bitValue) throws ResourceException {
		// The whole current value is kept; the mask covers only the low 32 bits.
		long mask = bitMask & 0xFFFFFFFFL;
		long newValue = bitValue ? (getValue() | mask) : (getValue() & ~mask);
		setValue(Long.valueOf(newValue));
	}

	/**
	 * Retrieves all bits from the register and compiles a map with bit mask
	 * and value for each. If an exception occurs it will be logged with log
	 * level warn.
	 * 
	 * @return a trace of all available bit register flags
	 */
	public final String trace() {
		// If the read fails, every flag is listed as false so the trace still names all bits.
		Map<BitInfo, Boolean> bitValues;
		try {
			bitValues = getBitValues();
		} catch (ResourceException e) {
			LogHelper.warn(this, e, "communication error");
			bitValues = new TreeMap<BitInfo, Boolean>();
			for (final BitInfo bitInfo : getBitInfos()) {
				bitValues.put(bitInfo, false);
			}
		}

		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		for (Map.Entry<BitInfo, Boolean> entry : bitValues.entrySet()) {
			sb.append('\n');
			final BitInfo bitInfo = entry.getKey();
			sb.append(bitInfo)
				.append("= ")
				.append(entry.getValue());
		}
		return sb.toString();
	}

	private List<BitInfo> getBitInfos() {
		return getRegisterProperties().getBitInfos();
	}

}
