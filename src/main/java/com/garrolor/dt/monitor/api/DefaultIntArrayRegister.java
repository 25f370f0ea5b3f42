package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.converter.PrimitiveIntArrayStringConverter;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The {@code DefaultIntArrayRegister} is a default implementation for
 * objects implementing an integer executing register.
 * <p>
 * 
 * It is required to pass the byte order of the device to the constructor
 * where the integer array register is created.
 * 
 */
public class DefaultIntArrayRegister extends AbstractDefaultRegister<int[], RegisterProperties<? extends CommProtocol>> {

	/**
	 * Used for both encoding and decoding, so both directions agree on the order of bytes within
	 * each int.
	 */
	private final ByteOrder byteOrder;

	/**
	 * Creates a {@code DefaultIntArrayRegister} instance.
	 * <p>
	 * Cares about the inherited register properties by forwarding them to
	 * the constructor of class {@code AbstractDefaultRegister} as well as
	 * the needed String converter class type (which is class type 
	 * "<i>PrimitiveIntArrayStringConverter</i>" in this case).
	 */
	public DefaultIntArrayRegister(RegisterProperties<? extends CommProtocol> registerProperties, RegisterIdent registerIdent, ByteOrder byteOrder) {
		super(registerProperties, PrimitiveIntArrayStringConverter.class, registerIdent);
		this.byteOrder = byteOrder;
	}

	@Override
	protected final byte[] convertRegisterValueToByteArray(int[] registerValue) {
		// Each int takes 4 bytes in the device byte order.
		ByteBuffer buffer = ByteBuffer.allocate(registerValue.length * 4);
		buffer.order(byteOrder);
		for (int i : registerValue) {
			buffer.putInt(i);
		}
		return buffer.array();
	}

	@Override
	protected final int[] registerValueFromByteArray(byte[] byteArray) {
		ByteBuffer buffer = ByteBuffer.wrap(byteArray);
		buffer.order(byteOrder);

		// Checked only when assertions are enabled. Otherwise trailing bytes beyond a multiple of
		// 4 are ignored: 14 bytes give 3 ints.
		assert byteArray.length % 4 == 0;

		// Byte count divided by 4: 12 bytes give 3 ints.
		int[] value = new int[byteArray.length >> 2];
		for (int i = 0; i < value.length; ++i) {
			value[i] = buffer.getInt();
		}
		return value;
	}

	@Override
	protected final int[] doValidateRegisterValue(int[] registerValue) {
		// Any int array is accepted.
		return registerValue;
	}

}
