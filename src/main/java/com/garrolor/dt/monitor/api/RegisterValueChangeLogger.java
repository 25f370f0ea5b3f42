/*
 * Records the wall-clock time in milliseconds of the most recent completed write to any register
 * it listens to, and ignores all other events.
 */
package com.garrolor.dt.monitor.api;

public class RegisterValueChangeLogger implements RegisterValueChangedListener
{
	private Long lastChangeTimeStamp;
	
	public final long getLastChangeTimeStamp()
	{
		// The field is null until the first postWriteValue and is reported as 0 until then.
		return lastChangeTimeStamp == null ? 0L : lastChangeTimeStamp;
	}
	
	@Override
	public final void postProgValue(Register<?> register)
	{
		//nothing to do
	}	

	@Override
	public final void postWriteValue(Register<?> register)
	{
		setLastChangeTimeStamp(System.currentTimeMillis());
	}
	
	@Override
	public final void preProgValue(Register<?> register)
	{
		//nothing to do
	}
	
	@Override
	public final void preReadValue(Register<?> register)
	{
		//nothing to do
	}

	@Override
	public void preWriteValue(Register<?> register)
	{
		//nothing to do
	}
	
	private void setLastChangeTimeStamp(long lastChangeTimeStamp)
	{
		this.lastChangeTimeStamp = lastChangeTimeStamp;
	}
}
