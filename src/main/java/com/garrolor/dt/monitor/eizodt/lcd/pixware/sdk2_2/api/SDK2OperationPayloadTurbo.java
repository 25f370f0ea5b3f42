package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractOperationProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PayloadType;

/**
 * payload for turbo operation commands.
 * 
 */
public class SDK2OperationPayloadTurbo extends AbstractSDK2OperationPayload {

	private static final int SIZE = 4;

	/**
	 * Instantiates a new SDK2 operation turbo payload.
	 * 
	 * @param operationType
	 *            the operation type
	 * @param opNumber
	 *            the number of the register
	 * @param target
	 *            the target
	 * @param opValue
	 *            the value to be send
	 */
	public SDK2OperationPayloadTurbo(
			final AbstractOperationProtocol.OperationType operationType,
			final int opNumber,
			final byte target,
			final byte... opValue) {
		// Size is the 4 fixed bytes plus the value bytes, so a 2-byte value gives 6 and no value
		// gives 4.
		super(SIZE + opValue.length, operationType, opNumber, target, opValue);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int getAnswerPayloadLength() {

		int len = 0;

		// GET and ISAVAIL expect 2 answer bytes and OPDESCRIPTOR 4; every other type, such as SET,
		// expects none.
		switch (getOperationType()) {

		case GET:
		case ISAVAIL:
			len = 2;
			break;
		case OPDESCRIPTOR:
			len = 4;
			break;
		default:
			break;

		}

		return len;
	}

	/**
	 * Getter for the type of the payload.
	 * 
	 * @return the turbo operation payload type
	 */
	@Override
	public final PayloadType getType() {
		return Sdk2PayloadType.OPERATION_TURBO;
	}

	@Override
	public final boolean isBusAddressContainedInAnswerHeader() {
		return false;
	}

	@Override
	public final byte[] readAnswer(byte[] answer) {
		// The answer is passed back unchanged, with nothing stripped.
		return answer;
	}

	@Override
	protected final int getValuePosition() {
		// Value bytes start right after the 4 fixed bytes counted in SIZE.
		return SIZE;
	}
}
