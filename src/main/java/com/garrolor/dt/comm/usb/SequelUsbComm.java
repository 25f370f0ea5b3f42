/*
 * USB communication class whose no-argument constructor passes null to the superclass and then
 * always throws UnsupportedOperationException, so no instance can be built through it. Each open,
 * close, clear, read and write hook only logs a warning. Read and write report 0 bytes, and clear
 * returns an empty array.
 */
package com.garrolor.dt.comm.usb;

import com.garrolor.dt.comm.api.AbstractComm;
import com.garrolor.dt.commons.logging.LogHelper;

/**
 * USB 通信のクラスです。
 */
public class SequelUsbComm extends AbstractComm {

	/**
	 * コンストラクタ。
	 * 
	 * @throws UnsupportedOperationException 既定のコンストラクタでは常に使用出来ない為、常に投げます。
	 */
	public SequelUsbComm() {
		super(null);
		throw new UnsupportedOperationException("createResource() must not be called on USB settings.");
	}

	/*
	 * 現時点では未実装です。
	 */
	@Override
	protected final byte[] doClear() {
		LogHelper.warn(this, "SequelUsbComm#doClear is not implemented yet!");
		return new byte[0];
	}

	/*
	 * 現時点では未実装です。
	 */
	@Override
	protected final void doClose() {
		LogHelper.warn(this, "SequelUsbComm#doClose is not implemented yet!");
	}

	/*
	 * 現時点では未実装です。
	 */
	@Override
	protected final void doOpen() {
		LogHelper.warn(this, "SequelUsbComm#doOpen is not implemented yet!");
	}

	/*
	 * 現時点では未実装です。
	 */
	@Override
	protected final int doRead(byte[] destination) {
		LogHelper.warn(this, "SequelUsbComm#doRead is not implemented yet!");
		// Returning 0 tells the caller that no bytes were placed in the destination.
		return 0;
	}

	/*
	 * 現時点では未実装です。
	 */
	@Override
	protected final int doWrite(byte[] source) {
		LogHelper.warn(this, "SequelUsbComm#doWrite is not implemented yet!");
		return 0;
	}

}
