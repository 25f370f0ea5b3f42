/*
 * Stateless adapter that forwards the NanaoCommAdapter calls to a NanaoUsb port. getReport,
 * getReportProperties and setReport first verify that the given Comm is a NanaoUsb, then cast it
 * and delegate with the same arguments. clear does nothing, and getReportDescriptor returns an
 * empty array without using the comm.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.Verify;

public class NanaoUsbAdapter implements NanaoCommAdapter
{

	public NanaoUsbAdapter()
	{
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoCommAdapter#clear(com.garrolor.dt.comm.api.Comm)
	 */
	@Override
	public void clear(Comm comm)
	{
		// nop, special operation is not necessary.
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoCommAdapter#getReport(com.garrolor.dt.comm.api.Comm, byte, int, boolean)
	 */
	@Override
	public final byte[] getReport(Comm comm, byte reg_id, int byteSize, boolean isFF30Command) throws ResourceException
	{
		Verify.instanceOf("comm", comm, NanaoUsb.class);
		return ((NanaoUsb) comm).getReport(reg_id, byteSize, isFF30Command);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final byte[] getReportDescriptor(Comm comm) throws ResourceException
	{
		// No instanceOf check here, so any Comm, even null, gets the empty array.
		return new byte[0];
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final UsbPortPeer.ReportProperties getReportProperties(Comm comm, int usagePage, int usage, boolean isFF30Command) throws ResourceException
	{
		Verify.instanceOf("comm", comm, NanaoUsb.class);
		return ((NanaoUsb) comm).getReportProperties(usagePage, usage, isFF30Command);
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoCommAdapter#setReport(com.garrolor.dt.comm.api.Comm, byte, int, byte[], boolean)
	 */
	@Override
	public final void setReport(Comm comm, byte reg_id, int byteSize, byte[] bytValue, boolean isFF30Command) throws ResourceException
	{
		// Write failures close the port inside NanaoUsb before the exception reaches this caller.
		Verify.instanceOf("comm", comm, NanaoUsb.class);
		((NanaoUsb) comm).setReport(reg_id, byteSize, bytValue, isFF30Command);
	}
}
