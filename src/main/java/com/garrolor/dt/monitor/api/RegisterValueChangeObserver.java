/*
 * Measures how long one register's value has stayed unchanged. preWriteValue caches the value
 * before a write, and postWriteValue restarts the clock only when the value after the write
 * differs, so rewriting an unchanged value leaves the clock running.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;

public class RegisterValueChangeObserver implements RegisterValueChangedListener
{
	private final RegisterIdent registerIdent;
	/**
	 * The clock starts at construction, so a register never written counts as stable since then.
	 */
	private Long lastChangeTimestamp = System.currentTimeMillis();
	private Object lastRegisterValue;
	
	public RegisterValueChangeObserver(RegisterIdent registerIdent)
	{
		this.registerIdent = registerIdent;
	}
	
	public final Long getBacklightStableTimeInMillis()
	{
		// For example, created at 1000 ms, written with an unchanged value at 2000, and queried at
		// 3000, this returns 2000.
		return System.currentTimeMillis() - lastChangeTimestamp;
	}
	
	@Override
	public void postProgValue(Register<?> register)
	{
		//nothing to do
	}	

	@Override
	public final void postWriteValue(Register<?> register)
	{
		// Events are ignored unless the register's ident is the same object as the one given to
		// the constructor.
		if (registerIdent != register.getRegisterIdent())
		{
			return;
		}
		
		try
		{
			// A null cached value, from no earlier write or a failed read, counts as a change.
			if (lastRegisterValue == null || !lastRegisterValue.equals(register.getValue()))
			{
				lastChangeTimestamp = System.currentTimeMillis();
			}
		}
		catch (ResourceException e)
		{
			// A failed read after the write also counts as a change.
			lastChangeTimestamp = System.currentTimeMillis();
		}
	}
	
	@Override
	public void preProgValue(Register<?> register)
	{
		//nothing to do
	}

	@Override
	public void preReadValue(Register<?> register)
	{
		//nothing to do
	}
	
	@Override
	public final void preWriteValue(Register<?> register)
	{
		if (registerIdent != register.getRegisterIdent())
		{
			return;
		}
		
		try
		{
			lastRegisterValue = register.getValue();
		}
		catch (ResourceException e)
		{
			// null makes the next postWriteValue treat the write as a change.
			lastRegisterValue = null;
		}
	}
}
