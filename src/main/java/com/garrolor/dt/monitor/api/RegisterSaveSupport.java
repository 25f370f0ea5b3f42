/*
 * Keeps a per-register history for the registers of a Monitor, so that register values can be
 * saved, later restored or programmed, and observation dropped again. Each public save, program,
 * restore and remove family builds an Action and a Filter and hands them to perform. perform
 * fetches the matching registers from the monitor, runs the action on each one and reports
 * progress. The history lives in registerMap as one Stack per RegisterIdent. A single lazily built
 * listener pushes a register's current value onto its stack before every write. A register must be
 * saved first, which attaches that listener, before its writes are recorded and restore or program
 * have anything to act on.
 */
package com.garrolor.dt.monitor.api;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.lang.FilterChain;
import com.garrolor.dt.commons.lang.IteratorUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.progress.ProgressSupport;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;

public class RegisterSaveSupport {
	

	/**
	 * These are the defaults used by the overloads without flags: save does not snapshot the
	 * current value, program skips registers without history, and program clears history
	 * afterwards.
	 */
	public static final boolean SAVE_DEFAULT_FORCE = false;
	public static final boolean PROGRAM_DEFAULT_FORCE = false;
	public static final boolean PROGRAM_DEFAULT_CLEAR_HISTORY = true;
	
	/**
	 * The flag is ignored and has no effect on any action.
	 */
	@Deprecated
	public final void setValueDiscardedOnRegisterProg(boolean enableValueDiscardedOnRegisterProg)
	{
		//ignore
	}
	
	// typedefs
	
	private interface Action
	{
		/**
		 * The name appears in the progress finish text and in the warning logged when a register
		 * fails.
		 */
		String getName();
		
		/**
		 * This runs on each register the filter selected; perform passes a ResourceException to
		 * handleException, which decides whether the whole run stops.
		 */
		void perform(Register<?> register) throws ResourceException;
	}
	
	/**
	 * Accepts only registers whose stack holds at least one value, so restore and restoreAll never
	 * visit registers with nothing recorded.
	 */
	private final class ChangedRegisterFilter implements Filter<Register<?>>
	{
		public ChangedRegisterFilter()
		{
			// public for visibility
		}
		
		@Override
		public boolean accept(Register<?> element)
		{
			return isHistoryAvailable(element.getRegisterIdent());
		}
	}
	
	/**
	 * Accepts registers that currently carry this object's listener, meaning those saved and not
	 * yet removed.
	 */
	private final class ObservedRegisterFilter implements Filter<Register<?>>
	{
		@Override
		public boolean accept(Register<?> element)
		{
			// The check relies on getRegisterValueChangedListener returning the same object on
			// every call, so it matches the one attached by SaveAction.
			return element.containsRegisterValueChangedListener(getRegisterValueChangedListener());
		}
	}
	
	
	private class ProgramAction implements Action
	{
		private final boolean force;
		private final boolean clearHistory;
		
		public ProgramAction(boolean force, boolean clearHistory)
		{
			this.force = force;
			this.clearHistory = clearHistory;
		}
		
		@Override
		public String getName()
		{
			return "program";
		}

		@Override
		public void perform(Register<?> element) throws ResourceException
		{
			RegisterIdent registerIdent = element.getRegisterIdent();
			
			// Without history and without force the register is skipped, for example one saved
			// with force=false and never written since; with force it is programmed anyway.
			if (!isHistoryAvailable(element.getRegisterIdent()))
			{
				if (force)
				{
					LogHelper.info(this, "No history about Register %s, but force is given -> Register will be programmed", registerIdent);
				}
				else
				{
					LogHelper.info(this, "No history about Register %s - will be ignored", registerIdent);
					return;
				}
			}
						
			// prog runs before the history is cleared, so if it throws, the stack stays intact for
			// a later restore.
			element.prog();
			
			// With clearHistory true, a later restore finds nothing for this register and skips
			// it.
			if (clearHistory)
			{
				getStack(registerIdent).clear();
			}
		}
	}

	private final class RemoveAction implements Action
	{
		public RemoveAction()
		{
			// public for visibility
		}
		
		@Override
		public String getName()
		{
			return "remove";
		}

		@Override
		public void perform(Register<?> element)
		{
			// Checking first avoids getStack creating and storing an empty stack for a register
			// that never had one.
			if (isHistoryAvailable(element.getRegisterIdent()))
			{
				getStack(element.getRegisterIdent()).clear();
			}

			// Once the shared listener is removed, later writes to this register are no longer
			// pushed.
			element.removeRegisterValueChangedListener(getRegisterValueChangedListener());
		}
	}
	
	private final class RestoreAction implements Action
	{
		private final boolean program;
		
		private RestoreAction(boolean program)
		{
			this.program = program;
		}
		
		@Override
		public String getName()
		{
			return "restore";
		}

		@Override
		public void perform(Register<?> element) throws ResourceException
		{
			RegisterIdent registerIdent = element.getRegisterIdent();
						
			Stack<?> stack = getStack(registerIdent);
			
			// An empty stack means nothing was recorded since save, and the register is left as it
			// is.
			if ((stack == null) || stack.isEmpty())
			{
				LogHelper.warn(this, "No old value stored for Register %s - will be ignored", registerIdent);
				return;
			}
			
			// The return comes before stack.clear(), so the history of a non-writeable register is
			// kept.
			if (!element.isWriteable())
			{
				LogHelper.warn(this, "Register %s is not writeable - will be ignored", registerIdent);
				return;
			}
			
			@SuppressWarnings("unchecked")
			Register<Object> objectElement = (Register<Object>)element;
			// firstElement is the bottom of the stack, the value before the first recorded write:
			// after save(false) at value 5, writes of 7 then 9 push 5 then 7, giving [5, 7], and
			// restore writes 5.
			objectElement.setValue(stack.firstElement());
			
			if (program)
			{
				element.prog();
			}
			
			// Clearing last leaves the stack empty even if the listener pushed the overwritten
			// value while setValue ran, so a second restore finds nothing; if setValue or prog
			// throws, the stack is kept.
			stack.clear();
		}
	}
	
	private final class SaveAction implements Action
	{
		private final boolean force;
		
		private SaveAction(boolean force)
		{
			this.force = force;
		}
		
		@Override
		public String getName()
		{
			return "save";
		}

		@Override
		public void perform(Register<?> element) throws ResourceException
		{
			// Unreadable registers get no listener, so their writes are never recorded.
			if (!element.isReadable())
			{
				LogHelper.debug(this, "Can't save register %s, since it is not readable.", element.getRegisterIdent());
				return;
			}

			// From here on each write to this register pushes the value it replaces.
			element.addRegisterValueChangedListener(getRegisterValueChangedListener());
			
			Stack<Object> stack = getStack(element.getRegisterIdent());
			
			if (!stack.isEmpty())
			{
				LogHelper.warn(this, "Existing history (%s) of register %s will be discarded", stack, element.getRegisterIdent());
			}
			
			// Earlier history is dropped, so a repeated save moves the restore point to the
			// current value (with force) or to the next write (without).
			stack.clear();
			
			// With force the current value is pushed at once, so program and restore treat the
			// register as changed even if it is never written afterwards.
			if (force)
			{
				@SuppressWarnings("unchecked")
				Register<Object> objectElement = (Register<Object>)element;
				stack.push(objectElement.getValue());
			}
		}
	}
	
	// fields
	
	private final ChangedRegisterFilter changedRegisterFilter = new ChangedRegisterFilter();
	
	private final Monitor monitor;
	private final ObservedRegisterFilter observedRegisterFilter = new ObservedRegisterFilter();
	
	/**
	 * Entries are created on demand by getStack; the actions only clear stacks and never remove
	 * map entries.
	 */
	private final Map<RegisterIdent, Stack<Object>> registerMap = new HashMap<RegisterIdent, Stack<Object>>();
	
	/**
	 * This is built once by getRegisterValueChangedListener, so add, contains and remove all refer
	 * to the same object.
	 */
	private RegisterValueChangedListener registerValueChangedListener;
	
	// constructors
	
	public RegisterSaveSupport(Monitor monitor)
	{
		 this.monitor = monitor;
	}
	
	// public methods
	
	public final int getHistorySize(RegisterIdent registerIdent)
	{
 		// Reads the map directly instead of going through getStack, so a query never adds an
 		// entry; registers never seen report 0.
 		Stack<?> stack = getRegisterMap().get(registerIdent);
		return (stack != null) ? stack.size() : 0;
	}
	
	public final boolean isHistoryAvailable(RegisterIdent registerIdent)
	{
		return getHistorySize(registerIdent) > 0;
	}
	
	// hint: this method allows other classes to check for the state of this object without knowing about the internals
	public final boolean isRegisterObserved(RegisterIdent registerIdent) throws ResourceException
	{
		Register<?> register = getRegister(registerIdent);
		// A null register means the monitor has none with this ident (getRegister has logged a
		// warning), and it is reported as not observed.
		return (register == null) ? false : register.containsRegisterValueChangedListener(getRegisterValueChangedListener());
	}
	
	// ---- program ----
	
	public final void program(boolean force, boolean clearHistory, Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		program(force, clearHistory, null, includedRegisters);
	}
	
	public final void program(boolean force, boolean clearHistory, ProgressListener progressListener, Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		// Only the ident whitelist applies, so a listed register is programmed even if it is not
		// observed, subject to ProgramAction's history check; a null collection accepts every
		// register.
		perform(new ProgramAction(force, clearHistory), progressListener, new RegisterIdentRegisterFilter(true, includedRegisters));
	}
	
	public final void program(boolean force, boolean clearHistory, ProgressListener progressListener, RegisterIdent... includedRegisters) throws ResourceException
	{
		program(force, clearHistory, progressListener, varArgsToCollection(includedRegisters));
	}
	
	public final void program(boolean force, boolean clearHistory, RegisterIdent... includedRegisters) throws ResourceException
	{
		program(force, clearHistory, null, includedRegisters);
	}

	public final void program(Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		program(PROGRAM_DEFAULT_FORCE, PROGRAM_DEFAULT_CLEAR_HISTORY, includedRegisters);
	}
	
	public final void program(RegisterIdent... includedRegisters) throws ResourceException
	{
		program(PROGRAM_DEFAULT_FORCE, PROGRAM_DEFAULT_CLEAR_HISTORY, includedRegisters);
	}
	
	// ---- programAll ----

	public final void programAll(boolean force, boolean clearHistory, Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		programAll(force, clearHistory, null, excludedRegisters);
	}
	
	public final void programAll(boolean force, boolean clearHistory, ProgressListener progressListener, Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		// The observed filter runs first, then the exclusion list; a null exclusion list excludes
		// nothing.
		FilterChain<Register<?>> fc = new FilterChain<Register<?>>();
		fc.add(observedRegisterFilter);
		fc.add(new RegisterIdentRegisterFilter(false, excludedRegisters));
		perform(new ProgramAction(force, clearHistory), progressListener, fc);
	}
	
	public final void programAll(boolean force, boolean clearHistory, ProgressListener progressListener, RegisterIdent... excludedRegisters) throws ResourceException
	{
		programAll(force, clearHistory, progressListener, varArgsToCollection(excludedRegisters));
	}
	
	public final void programAll(boolean force, boolean clearHistory, RegisterIdent... excludedRegisters) throws ResourceException
	{
		programAll(force, clearHistory, null, excludedRegisters);
	}
	
	public final void programAll(Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		programAll(PROGRAM_DEFAULT_FORCE, PROGRAM_DEFAULT_CLEAR_HISTORY, excludedRegisters);
	}
	
	public final void programAll(RegisterIdent... excludedRegisters) throws ResourceException
	{
		programAll(PROGRAM_DEFAULT_FORCE, PROGRAM_DEFAULT_CLEAR_HISTORY, excludedRegisters);
	}
	
	// ---- remove ----	
	
	public final void remove(Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		remove(null, includedRegisters);
	}
	
	public final void remove(ProgressListener progressListener, Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		FilterChain<Register<?>> fc = new FilterChain<Register<?>>();
		fc.add(observedRegisterFilter);
		// Only observed registers can be removed; listed registers that were never saved are
		// skipped.
		fc.add(new RegisterIdentRegisterFilter(true, includedRegisters));
		perform(new RemoveAction(), progressListener, fc);
	}
	
	public final void remove(ProgressListener progressListener, RegisterIdent... includedRegisters) throws ResourceException
	{
		remove(progressListener, varArgsToCollection(includedRegisters));
	}
	
	public final void remove(RegisterIdent... includedRegisters) throws ResourceException
	{
		remove(null, includedRegisters);
	}

	// ---- removeAll ----
	
	public final void removeAll(Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		removeAll(null, excludedRegisters);
	}
	
	public final void removeAll(ProgressListener progressListener, Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		FilterChain<Register<?>> fc = new FilterChain<Register<?>>();
		fc.add(observedRegisterFilter);
		fc.add(new RegisterIdentRegisterFilter(false, excludedRegisters));
		perform(new RemoveAction(), progressListener, fc);
	}
	
	public final void removeAll(ProgressListener progressListener, RegisterIdent... excludedRegisters) throws ResourceException
	{
		removeAll(progressListener, varArgsToCollection(excludedRegisters));
	}
	
	public final void removeAll(RegisterIdent... excludedRegisters) throws ResourceException
	{
		removeAll(null, excludedRegisters);
	}
	
	
	// ---- restore -----
	
	public final void restore(boolean program, Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		restore(program, null, includedRegisters);
	}

	public final void restore(Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		restore(true, includedRegisters);
	}
	
	public final void restore(boolean program, ProgressListener progressListener, Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		FilterChain<Register<?>> fc = new FilterChain<Register<?>>();
		// The history filter keeps registers without recorded values out of the run, so they are
		// not logged as skipped.
		fc.add(changedRegisterFilter);
		fc.add(new RegisterIdentRegisterFilter(true, includedRegisters));
		perform(new RestoreAction(program), progressListener, fc);
	}

	public final void restore(ProgressListener progressListener, Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		restore(true, progressListener, includedRegisters);
	}
	
	public final void restore(boolean program, ProgressListener progressListener, RegisterIdent... includedRegisters) throws ResourceException
	{
		restore(program, progressListener, varArgsToCollection(includedRegisters));
	}
	
	public final void restore(ProgressListener progressListener, RegisterIdent... includedRegisters) throws ResourceException
	{
		restore(true, progressListener, includedRegisters);
	}
	
	public final void restore(boolean program, RegisterIdent... includedRegisters) throws VerifierException, IllegalArgumentException, ResourceException, NoSuchElementException
	{
		restore(program, null, includedRegisters);
	}
	
	public final void restore(RegisterIdent... includedRegisters) throws VerifierException, IllegalArgumentException, ResourceException, NoSuchElementException
	{
		restore(true, includedRegisters);
	}
	
	// ---- restoreAll ----
	
	public final void restoreAll(boolean program, Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		restoreAll(program, null, excludedRegisters);
	}	
	
	public final void restoreAll(Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		restoreAll(true, excludedRegisters);
	}
		
	public final void restoreAll(boolean program, ProgressListener progressListener, Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		FilterChain<Register<?>> fc = new FilterChain<Register<?>>();
		fc.add(changedRegisterFilter);
		fc.add(new RegisterIdentRegisterFilter(false, excludedRegisters));
		perform(new RestoreAction(program), progressListener, fc);
	}

	public final void restoreAll(ProgressListener progressListener, Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		restoreAll(true, progressListener, excludedRegisters);
	}
	
	public final void restoreAll(boolean program, ProgressListener progressListener, RegisterIdent... excludedRegisters) throws ResourceException
	{
		restoreAll(program, progressListener, varArgsToCollection(excludedRegisters));
	}
	
	public final void restoreAll(ProgressListener progressListener, RegisterIdent... excludedRegisters) throws ResourceException
	{
		restoreAll(true, progressListener, excludedRegisters);
	}
	
	public final void restoreAll(boolean program, RegisterIdent... excludedRegisters) throws ResourceException
	{
		restoreAll(program, null, excludedRegisters);
	}
	
	public final void restoreAll(RegisterIdent... excludedRegisters) throws ResourceException
	{
		restoreAll(true, excludedRegisters);
	}
	

	// ---- save ----
	
	public final void save(boolean force, Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		save(force, null, includedRegisters);
	}

	public final void save(boolean force, ProgressListener progressListener, Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		// This is not limited to observed registers, since saving is what makes a register
		// observed.
		perform(new SaveAction(force), progressListener, new RegisterIdentRegisterFilter(true, includedRegisters));
	}
	
	public final void save(boolean force, ProgressListener progressListener, RegisterIdent... includedRegisters) throws ResourceException
	{
		save(force, progressListener, varArgsToCollection(includedRegisters));
	}

	public final void save(boolean force, RegisterIdent... includedRegisters) throws ResourceException
	{
		save(force, null, includedRegisters);
	}
	
	public final void save(Collection<RegisterIdent> includedRegisters) throws ResourceException
	{
		save(SAVE_DEFAULT_FORCE, includedRegisters);
	}
	
	public final void save(RegisterIdent... includedRegisters) throws ResourceException
	{
		save(SAVE_DEFAULT_FORCE, includedRegisters);
	}
	
	// ---- saveAll ----
	
	public final void saveAll(boolean force, Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		saveAll(force, null, excludedRegisters);
	}
	
	public final void saveAll(boolean force, ProgressListener progressListener, Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		// Every register of the monitor that is not excluded is saved; a null list saves all of
		// them.
		perform(new SaveAction(force), progressListener, new RegisterIdentRegisterFilter(false, excludedRegisters));
	}
	
	public final void saveAll(boolean force, ProgressListener progressListener, RegisterIdent... excludedRegisters) throws ResourceException
	{
		saveAll(force, progressListener, varArgsToCollection(excludedRegisters));
	}
	
	public final void saveAll(boolean force, RegisterIdent... excludedRegisters) throws ResourceException
	{
		saveAll(force, null, excludedRegisters);
	}
	
	public final void saveAll(Collection<RegisterIdent> excludedRegisters) throws ResourceException
	{
		saveAll(SAVE_DEFAULT_FORCE, excludedRegisters);
	}
	
	public final void saveAll(RegisterIdent... excludedRegisters) throws ResourceException
	{
		saveAll(SAVE_DEFAULT_FORCE, excludedRegisters);
	}
	
	// ---- deprecated methods ----
	
	@Deprecated
	public final void removeAllRegisters() throws ResourceException
	{
		// The empty varargs become a null exclusion list, so this acts on every observed register.
		removeAll();
	}
	
	// protected methods
	
	protected final ProgressSupport createProgressSupport(int totalCount, boolean multipartData, ProgressListener progressListener)
	{
		// A null listener selects the two-argument constructor.
		return (progressListener == null) ? new ProgressSupport(totalCount, multipartData) : new ProgressSupport(totalCount, multipartData, progressListener);
	}
	
	// ---- finalize ----
	
	@Override
    @SuppressWarnings("all")
	protected final void finalize() throws Throwable
	{
		// On finalization this detaches the listener from all observed registers and clears their
		// history; if removeAll throws, super.finalize is not reached.
		removeAll();
		super.finalize();
	}
	
	// ---- get ----
	
	protected final Register<?> getRegister(RegisterIdent registerIdent) throws ResourceException
	{
		Verify.notNull("registerIdent", registerIdent);
		// The monitor is asked first so that a missing register yields a logged warning and null
		// instead of a failed lookup.
		if (getMonitor().hasRegister(registerIdent))
		{
			return getMonitor().getRegister(registerIdent);
		}
		else
		{
			LogHelper.warn(this, "Monitor %s does not have a Register with RegisterIdent %s", getMonitor().getDeviceId(), registerIdent);
			return null;
		}
	}
	
	
	protected final Collection<Register<?>> getRegisters(Filter<Register<?>> filter) throws ResourceException
	{
		// The iterator is turned into a list so perform knows the count for progress before any
		// action runs.
		return IteratorUtils.toList(getMonitor().getRegisterIterator(true, true, filter));
	}
	
	protected final Stack<Object> getStack(RegisterIdent registerIdent)
	{
		// An empty stack is stored on first use, so the result is never null and callers can push
		// or clear it directly.
		if (!getRegisterMap().containsKey(registerIdent))
		{
			getRegisterMap().put(registerIdent, new Stack<Object>());
		}
		return getRegisterMap().get(registerIdent);
	}
	
	// ---- perform ----
	
	protected final void perform(Action action, ProgressListener progressListener, Filter<Register<?>> filter) throws ResourceException
	{				
		Collection<Register<?>> registerCollection = getRegisters(filter);
		
		// The total is fixed before the loop; the progress count later reaches it only when no
		// failure escapes.
		ProgressSupport progressSupport = createProgressSupport(registerCollection.size(), false, progressListener);
		progressSupport.setMaxValue(registerCollection.size());
		
		for (Register<?> register : registerCollection)
		{
			assert (register != null) : "getRegisters(Collectiion) is not expected to return null-registers";

			try
			{
				// Only ResourceException is caught here; any other exception propagates and ends
				// the run.
				action.perform(register);
			}
			catch (ResourceException e)
			{
				handleException(e, action.getName(), register.getRegisterIdent());
			}
			finally
			{
				// This runs even when the action failed or handleException rethrew, so the failed
				// register is still counted.
				progressSupport.increment();
			}
		}
		
		// This is reached only when no exception escaped the loop.
		progressSupport.finish(action.getName() + " completed");
	}

	// ---- varArgsToCollection ----
	
	protected final <T> Collection<T> varArgsToCollection(T... registerIdents)
	{
		// Both null and an empty array give null, which RegisterIdentRegisterFilter treats as no
		// restriction: programAll() excludes nothing and program() includes every register.
		return ((registerIdents != null) && (registerIdents.length > 0)) ? Arrays.asList(registerIdents) : null;
	}

	// private methods
	
	// ---- accessor ----
	
	private Monitor getMonitor()
	{
		return monitor;
	}
	
	private Map<RegisterIdent, Stack<Object>> getRegisterMap()
	{
		return registerMap;
	}
	
	private RegisterValueChangedListener getRegisterValueChangedListener()
	{
		// The listener is created once and reused.
		if (registerValueChangedListener == null)
		{
			registerValueChangedListener =
					new RegisterValueChangedListener()
					{
						@Override
						public void postProgValue(Register<?> register)
						{
							// nothing to do
						}
						
						@Override
						public void postWriteValue(Register<?> register)
						{
							// nothing to do
						}
						
						@Override
						public void preProgValue(Register<?> register)
						{
							// nothing to do
						}

						@Override
						public void preReadValue(Register<?> register)
						{
							// nothing to do
						}

						@Override
						public void preWriteValue(Register<?> register)
						{
							try
							{
								// Before each write the register's current value is pushed, so the
								// stack records each overwritten value in write order.
								getStack(register.getRegisterIdent()).push(register.getValue());
							}
							catch (ResourceException e)
							{
								// After a failed read nothing is pushed, and the old value of that
								// write is missing from the history.
								LogHelper.error(this, e, "Could not save value for %s!", register.getRegisterIdent());
							}
						}
					};			
		}
		return registerValueChangedListener;
	}
	
	private void handleException(Exception e, String action, RegisterIdent registerIdent) throws ResourceException
	{
		// If the connection check fails, the error is rethrown and perform stops; while connected,
		// a failure on one register is only logged and the loop moves on.
		if (!getMonitor().checkConnection())
		{
			if (e instanceof ResourceException)
			{
				throw (ResourceException)e;
			}
			else
			{
				throw new WrappedRuntimeException(e);
			}
		}
		else
		{
			LogHelper.warn(this, e, "Could not %s register %s - will try to continue with the other ones", action, registerIdent);			
		}
	}
	
	// nested classes
	
	private static class RegisterIdentRegisterFilter implements Filter<Register<?>>
	{
		/**
		 * A null collection means no restriction in either mode.
		 */
		private final Collection<RegisterIdent> registerIdents;
		private final boolean whiteList;
		
		public RegisterIdentRegisterFilter(boolean whiteList, Collection<RegisterIdent> registerIdents)
		{
			this.whiteList = whiteList;
			this.registerIdents = registerIdents;
		}
		
		@Override
		public boolean accept(Register<?> element)
		{
			assert (element != null) : "register shouldn't be null";
			
			// With whiteList true and idents {A}, A is accepted and B rejected; with whiteList
			// false it is the reverse. A non-empty collection containing neither ident rejects
			// both in whitelist mode and accepts both in blacklist mode, and a null collection
			// accepts both.
			return (registerIdents == null) || (registerIdents.contains(element.getRegisterIdent()) == whiteList);
		}
	}
}
