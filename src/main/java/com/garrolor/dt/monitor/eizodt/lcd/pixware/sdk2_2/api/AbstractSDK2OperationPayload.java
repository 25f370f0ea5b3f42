/*
 * Lays out the byte frame of an SDK2 operation request. Byte 0 holds the operation-type code and
 * bytes 1 and 2 hold the operation number, low byte first. The target byte sits just before a
 * value position that each subclass defines, and the value bytes are copied from that position on.
 * The whole raw array counts as base size, so data size is always zero. Operation-type codes come
 * from a two-way map built on first use and cached per instance.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.collections.BidirectionalHashMap;
import com.garrolor.dt.commons.collections.BidirectionalMap;
import com.garrolor.dt.commons.lang.ByteUtils;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractOperationPayload;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractOperationProtocol.OperationType;

abstract class AbstractSDK2OperationPayload extends AbstractOperationPayload {

	private BidirectionalMap<OperationType, Byte> operationTypes;

	protected AbstractSDK2OperationPayload(byte[] rawData) {
		super(rawData);
	}

	/**
	 * The array is allocated at full size and filled in place. Example: opNumber 0x0412 gives
	 * bytes 0x12, 0x04. valuePosition must be at least 4, or the target overwrites the op-number
	 * high byte. size must cover valuePosition plus opValue.length, or arraycopy throws.
	 * getValuePosition runs inside this constructor, so subclasses must not base it on their own
	 * fields.
	 */
	protected AbstractSDK2OperationPayload(int size, OperationType operationType, int opNumber,
			byte target, byte... opValue) {
		super(new byte[size]);
		byte[] rawData = getRawData();
		rawData[0] = getValueForOperationType(operationType);
		rawData[1] = ByteUtils.lowByte(opNumber);
		rawData[2] = ByteUtils.highByte(opNumber);
		int valuePosition = getValuePosition();
		rawData[valuePosition - 1] = target;
		System.arraycopy(opValue, 0, rawData, valuePosition, opValue.length);
	}

	protected abstract int getValuePosition();

	@Override
	public final int getBaseSize() {
		return getRawData().length;
	}

	@Override
	public final int getDataSize() {
		return 0;
	}

	@Override
	public final int getSize() {
		return getRawData().length;
	}

	/**
	 * Built on the first call and kept in the field. SET through OPDESCRIPTOR map to codes 0x01 to
	 * 0x07, and the map also resolves codes back to types.
	 */
	@Override
	protected final BidirectionalMap<OperationType, Byte> getOperationTypeMap() {
		if (this.operationTypes == null) {
			BidirectionalMap<OperationType, Byte> map = new BidirectionalHashMap<OperationType, Byte>();
			map.put(OperationType.SET, (byte) 0x01);
			map.put(OperationType.GET, (byte) 0x02);
			map.put(OperationType.INCREMENT, (byte) 0x03);
			map.put(OperationType.DECREMENT, (byte) 0x04);
			map.put(OperationType.EXECUTE, (byte) 0x05);
			map.put(OperationType.ISAVAIL, (byte) 0x06);
			map.put(OperationType.OPDESCRIPTOR, (byte) 0x07);
			this.operationTypes = map;
		}
		return this.operationTypes;
	}

}
