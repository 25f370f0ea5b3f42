package com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api;

import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

/**
 * CobaltDualRegisterProtocol makes it possible to write to two registers as if there is only one register with the sum of the registers' data size.
 * <p>
 *
 * WARNING: Depending on the size of the two (or more) registers this protocol has to be used with. The underlying data will get split to all registers except for the last one. For the last one, a
 * byte array with as many null values as data bytes fits in the last register will be sent.
 *
 *
 */
public class CobaltDualRegisterProtocol implements CommProtocol {
	
	private final int[] registerNumbers;
	private final ParameterProtocol parameterProtocol;
	
	
	/**
	 * At least one register number is required. The check only runs with assertions enabled.
	 */
	public CobaltDualRegisterProtocol(final ParameterProtocol parameterProtocol, final int[] registerNumbers) {
		this.parameterProtocol = parameterProtocol;
		assert registerNumbers.length > 0;
		this.registerNumbers = registerNumbers;
	}
	
	
	@Override
	public final void prog(final Register<?> register) {}
	
	
	@Override
	public final byte[] read(final Register<?> register, final ProgressListener... progressListeners) throws ResourceException {
		final byte[] bytes1 = parameterProtocol.read(registerNumbers[0], ParameterProtocol.ParameterCommand.GET);
		final byte[] bytes2;
		if (registerNumbers.length > 1) {
			bytes2 = parameterProtocol.read(registerNumbers[1], ParameterProtocol.ParameterCommand.GET);
		} else {
			bytes2 = new byte[1];
		}
		final byte[] breadBits = new byte[bytes2.length + bytes1.length];
		System.arraycopy(bytes1, 0, breadBits, 0, bytes1.length);
		System.arraycopy(bytes2, 0, breadBits, bytes1.length, bytes2.length);
		return breadBits;
	}
	
	
	@Override
	public final void write(final Register<?> register, final byte[] data) throws ResourceException {
		// The first register's current length is the chunk size for every register, so all
		// registers are treated as that size.
		final byte[] sizeCheckValue = parameterProtocol.read(registerNumbers[0], ParameterProtocol.ParameterCommand.GET);
		final int byteCount = sizeCheckValue.length;
		
		int currentBytePosition = 0;
		
		// Example: chunk 4, data 6 bytes, three registers. The first gets bytes 0-3, the second
		// gets bytes 4-5 plus two zeros, and the third gets four zeros.
		for (final int registerNumber : registerNumbers) {
			final byte[] singleRegisterData = new byte[byteCount];
			// registers beyond the end of the data are sent zero-filled
			final int bytesToCopy = Math.max(0, Math.min(data.length - currentBytePosition, byteCount));
			System.arraycopy(data, currentBytePosition, singleRegisterData, 0, bytesToCopy);
			parameterProtocol.write(registerNumber, ParameterProtocol.ParameterCommand.SET, singleRegisterData, null);
			// Advances by a full chunk even when fewer bytes were copied. Once past the end, the
			// max(0, ...) keeps the copy length at zero.
			currentBytePosition += byteCount;
		}
		
	}
	
	
	@Override
	public Monitor getMonitor() {
		return null;
	}
	
}
