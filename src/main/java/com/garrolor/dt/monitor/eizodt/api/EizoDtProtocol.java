/*
 * Defines the contract, implemented by AbstractEizoDtProtocol, for sending raw frames to the
 * monitor. The generalCommand overloads send a frame built by the caller and wait for an
 * acknowledgement. The readCommand overloads send a request and return the answer bytes, and the
 * writeCommand overloads send a register number with data.
 */
package com.garrolor.dt.monitor.eizodt.api;

import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.CommProtocol;
import com.garrolor.dt.monitor.eizodt.api.AbstractEizoDtProtocol.Command;

public interface EizoDtProtocol extends CommProtocol {

	void generalCommand(byte[] cmd) throws ResourceException;

	void generalCommand(byte[] cmd, Integer readTimeout) throws ResourceException;

	/**
	 * readSecondAck asks for one more status byte after the ACK; in AbstractEizoDtProtocol a
	 * missing second byte is only logged.
	 */
	void generalCommand(byte[] cmd, Integer readTimeout, boolean readSecondAck) throws ResourceException;

	byte[] readCommand(byte commandByte, byte memoryIndex, byte registerSize)
			throws ResourceException;

	/**
	 * commandBuffer is sent exactly as given; registerSize, read as unsigned, is the number of
	 * answer bytes.
	 */
	byte[] readCommand(byte[] commandBuffer, byte registerSize, Integer readTimeout)
			throws ResourceException;

	byte[] readCommand(Command command, byte memoryIndex, byte registerSize)
			throws ResourceException;

	byte[] readCommand(Command command, byte memoryIndex, byte registerSize, Integer readTimeout)
			throws ResourceException;

	void writeCommand(byte commandByte, byte registerNumber, byte[] data)
			throws ResourceException;

	void writeCommand(byte commandByte, byte registerNumber, byte[] data, Integer readTimeout)
			throws ResourceException;

	void writeCommand(Command command, byte registerNumber, byte[] data) throws ResourceException;

	void writeCommand(Command command, byte registerNumber, byte[] data, Integer readTimeout)
			throws ResourceException;

}
