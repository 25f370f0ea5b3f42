/*
 * Fans register events out to listeners kept per RegisterIdent, so one listener attached to many
 * registers hands each event only to the listeners for that event's register. Each event method
 * looks up the set for the register's ident and calls the same method on every member.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RegisterValueChangeListenerMap implements RegisterValueChangedListener
{
	/**
	 * With one HashSet per ident, adding the same listener twice for one ident keeps a single
	 * entry.
	 */
	private final Map<RegisterIdent, Set<RegisterValueChangedListener>> map = new HashMap<RegisterIdent, Set<RegisterValueChangedListener>>();
	
	public final void addListener(RegisterIdent registerIdent, RegisterValueChangedListener listener)
	{
		getListeners(registerIdent).add(listener);
	}
	
	@Override
	public final void postProgValue(Register<?> register)
	{
		for (RegisterValueChangedListener listener : getListeners(register.getRegisterIdent()))
		{
			listener.postProgValue(register);
		}
	}

	@Override
	public final void postWriteValue(Register<?> register)
	{
		for (RegisterValueChangedListener listener : getListeners(register.getRegisterIdent()))
		{
			listener.postWriteValue(register);
		}
	}
	
	@Override
	public final void preProgValue(Register<?> register)
	{
		for (RegisterValueChangedListener listener : getListeners(register.getRegisterIdent()))
		{
			listener.preProgValue(register);
		}
	}
	
	@Override
	public final void preReadValue(Register<?> register)
	{
		for (RegisterValueChangedListener listener : getListeners(register.getRegisterIdent()))
		{
			listener.preReadValue(register);
		}
	}
	
	@Override
	public final void preWriteValue(Register<?> register)
	{
		for (RegisterValueChangedListener listener : getListeners(register.getRegisterIdent()))
		{
			listener.preWriteValue(register);
		}
	}
	
	public final void removeListener(RegisterIdent registerIdent, RegisterValueChangedListener listener)
	{
		getListeners(registerIdent).remove(listener);
	}
	
	protected final Set<RegisterValueChangedListener> getListeners(RegisterIdent registerIdent)
	{
		// A miss creates and stores an empty set, so callers never see null, but every ident
		// queried, even only by dispatch or removal, adds a map entry.
		Set<RegisterValueChangedListener> listeners = map.get(registerIdent);
		if (listeners == null)
		{
			listeners = new HashSet<RegisterValueChangedListener>();
			map.put(registerIdent, listeners);
		}
		return listeners;
	}
}
