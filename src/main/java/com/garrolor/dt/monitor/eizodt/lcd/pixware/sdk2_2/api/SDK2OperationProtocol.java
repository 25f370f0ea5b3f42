/*
 * Supplies the SDK2 side of the operation protocol: it turns a register's availability flags into
 * the list of operation types allowed on it, and builds the payload for each operation command.
 * The inherited sendOperationCommand gets its request from getPayload, which picks the turbo or
 * the default payload format depending on whether the monitor reports turbo support. Both formats
 * are always built with target 0.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractOperationProtocol;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.PacketPayload;

import java.util.ArrayList;
import java.util.List;

/**
 * The operation protocol.
 * 
 */
public class SDK2OperationProtocol extends AbstractOperationProtocol {

	private static final byte TARGET = 0;

	/**
	 * Instantiate a new SDK2 operation protocol.
	 * 
	 * @param sdk2Monitor
	 *            the monitor
	 */
	public SDK2OperationProtocol(final AbstractPixwareSdk2Monitor sdk2Monitor) {
		super(sdk2Monitor);
	}

	/**
	 * Gets the valid operation types.
	 * 
	 * @param registerNumber
	 *            the register number
	 * @return the valid operation types
	 * 
	 * @throws ResourceException
	 *             the resource exception
	 */
	@Override
	public final List<OperationType> getValidOperationTypes(final int registerNumber) throws ResourceException {

		// The availability query carries no value, so null is passed, and the first answer byte
		// holds one flag bit per operation type.
		final byte[] bytes = sendOperationCommand(registerNumber, OperationType.ISAVAIL, null);
		final List<OperationType> types = new ArrayList<OperationType>();

		// Bits map as 0x01 SET, 0x02 GET, 0x04 INCREMENT, 0x08 DECREMENT, 0x10 EXECUTE. For
		// example, flags 0x03 gives SET, GET and then ISAVAIL.
		final byte flags = bytes[0];

		if ((flags & 0x01) != 0) {
			types.add(OperationType.SET);
		}
		if ((flags & 0x02) != 0) {
			types.add(OperationType.GET);
		}
		if ((flags & 0x04) != 0) {
			types.add(OperationType.INCREMENT);
		}
		if ((flags & 0x08) != 0) {
			types.add(OperationType.DECREMENT);
		}
		if ((flags & 0x10) != 0) {
			types.add(OperationType.EXECUTE);
		}

		// ISAVAIL is listed only when some other bit is set, so a register whose flags have none
		// of these five bits gives an empty list.
		if (types.size() > 0) {
			types.add(OperationType.ISAVAIL);
		}

		return types;
	}

	@Override
	protected final PacketPayload getPayload(
			final OperationType operationType,
			final int opNumber,
			final byte[] opValue) {

		// The cast requires the monitor given to the constructor to be a PixwareSdk2Monitor, or it
		// throws ClassCastException. The choice is made again for each command, so it follows the
		// monitor's current answer.
		if (((PixwareSdk2Monitor) super.getMonitor()).isTurboProtocolSupported()) {
			return new SDK2OperationPayloadTurbo(operationType, opNumber, TARGET, opValue);
		} else {
			return new SDK2OperationPayloadDefault(operationType, opNumber, TARGET, opValue);
		}
	}
}
