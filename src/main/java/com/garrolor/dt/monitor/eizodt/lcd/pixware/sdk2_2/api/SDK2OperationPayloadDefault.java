/*
 * A 25-byte payload for SDK2 operation commands. It builds a request from the operation type,
 * operation number, bus and up to two value bytes, and from an answer it extracts the field that
 * matches the request's operation type. Each field is two bytes: available at offset 3, target at
 * 5, value at 9, min at 13 and max at 17.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.verifier.OutOfRangeException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractOperationProtocol.OperationType;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PayloadType;

import java.util.Arrays;

class SDK2OperationPayloadDefault extends AbstractSDK2OperationPayload {

	private static final int AVAILABLE_POSITION = 3;

	private static final int MAX_POSITION = 17;

	private static final int MIN_POSITION = 13;

	private static final int SIZE = 25;

	private static final int TARGET_POSITION = 5;

	private static final int VALUE_LENGTH = 2;

	private static final int VALUE_POSITION = 9;

	public SDK2OperationPayloadDefault(OperationType operationType, int opNumber, byte bus, byte... opValue) {
		super(SIZE, operationType, opNumber, bus, opValue);
		// Accepts zero to two value bytes; a longer array throws OutOfRangeException.
		Verify.range("opValue.length", 0, VALUE_LENGTH, opValue.length, OutOfRangeException.class);
	}

	/**
	 * Wraps a received answer only so that its fields can be read through the getters.
	 */
	private SDK2OperationPayloadDefault(byte[] rawData) {
		super(rawData);
	}

	@Override
	public final int getAnswerPayloadLength() {
		return SIZE;
	}

	public final byte[] getAvailable() {
		return getBytes(AVAILABLE_POSITION, VALUE_LENGTH);
	}

	public final byte[] getMax() {
		return getBytes(MAX_POSITION, VALUE_LENGTH);
	}

	public final byte[] getMin() {
		return getBytes(MIN_POSITION, VALUE_LENGTH);
	}

	/**
	 * Gives four bytes, min followed by max, which is the order OperationRegisterProperties
	 * expects for an OPDESCRIPTOR answer.
	 */
	public final byte[] getMinMax() {
		byte[] minMax = new byte[VALUE_LENGTH * 2];
		System.arraycopy(getMin(), 0, minMax, 0, VALUE_LENGTH);
		System.arraycopy(getMax(), 0, minMax, VALUE_LENGTH, VALUE_LENGTH);
		return minMax;
	}

	public final byte[] getTarget() {
		return getBytes(TARGET_POSITION, VALUE_LENGTH);
	}

	@Override
	public final PayloadType getType() {
		return Sdk2PayloadType.OPERATION;
	}

	public final byte[] getValue() {
		return Arrays.copyOfRange(toByteArray(), VALUE_POSITION, VALUE_POSITION + VALUE_LENGTH);
	}

	@Override
	public final boolean isBusAddressContainedInAnswerHeader() {
		return true;
	}

	@Override
	public final byte[] readAnswer(byte[] answer) {
		// Any operation type other than the three handled cases, such as SET, returns this empty
		// array.
		byte[] retval = new byte[0];
		SDK2OperationPayloadDefault payload = new SDK2OperationPayloadDefault(answer);

		// The switch uses this request's operation type to decide which field of the answer to
		// return.
		switch (getOperationType()) {

		case GET:
			retval = payload.getValue();
			break;

		case OPDESCRIPTOR:
			retval = payload.getMinMax();
			break;

		case ISAVAIL:
			retval = payload.getAvailable();
			break;

		default:
			// not implemented
			break;
		}

		return retval;
	}
	
	@Override
	protected final int getValuePosition() {
		return VALUE_POSITION;
	}
}
