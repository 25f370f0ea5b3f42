/*
 * Reads a set of monitor registers into a RegisterValueMap for backup. The set is either given by
 * the caller or, when null, collected once at construction from the monitor's register iterator,
 * narrowed by an optional exclusion filter. The protected constructor turns an exclusion
 * collection into that filter. Registers the monitor lacks are logged and skipped, and unreadable
 * ones are skipped silently. A failed read is tolerated only while the monitor's connection still
 * checks as alive.
 */
package com.garrolor.dt.quality.monitorBackup;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.Register;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class JobSaveRegisters extends
		AbstractJobMonitorBackup<Monitor, RegisterValueMap> {

	private final Collection<RegisterIdent> saveList;

	public JobSaveRegisters(Monitor monitor,
			Collection<RegisterIdent> saveList,
			Filter<RegisterIdent> exclusionFilter,
			ResultListener<RegisterValueMap> resultListener,
			ProgressListener... progressListeners) throws ResourceException {
		super(monitor, null, resultListener, progressListeners);
		// A null save list means every register the iterator yields is collected here, at
		// construction, so the list stays fixed for the job's run.
		if (saveList == null) {
			this.saveList = new ArrayList<RegisterIdent>();
			Iterator<RegisterIdent> iter = getMonitor()
					.getRegisterIdentIterator(true, false, exclusionFilter);
			while (iter.hasNext()) {
				this.saveList.add(iter.next());
			}
		} else {
			this.saveList = saveList;
		}
	}

	protected JobSaveRegisters(Monitor monitor,
			Collection<RegisterIdent> saveList,
			Collection<RegisterIdent> exclusionList,
			ResultListener<RegisterValueMap> resultListener,
			ProgressListener... progressListeners) throws ResourceException {
		this(monitor, saveList, createExclusionFilter(exclusionList),
				resultListener, progressListeners);
	}

	/**
	 * A null exclusion list gives a null filter, which is passed to the iterator unchanged.
	 * Otherwise the filter accepts only identities that are not contained in the list, judged by
	 * the list's contains check.
	 */
	private final static Filter<RegisterIdent> createExclusionFilter(Collection<RegisterIdent> exclusionList) {
		if (exclusionList == null) {
			return null;
		}

		final Collection<RegisterIdent> f_exclusionList = exclusionList;
		return new Filter<RegisterIdent>() {
			@Override
			public boolean accept(RegisterIdent e) {
				return ! f_exclusionList.contains(e);
			}
		};
	}

	@Override
	protected final void initSubJobs() {
	}

	@Override
	protected final RegisterValueMap doCall0() throws ResourceException {
		// The range is the size of the save list, and the increment at the end of the loop also
		// runs for skipped and failed registers.
		getProgressSupport().setMaxValue(saveList.size());

		RegisterValueMap registerValueMap = new RegisterValueMap();

		for (RegisterIdent registerIdent : getSaveList()) {
			try {
				if (getMonitor().hasRegister(registerIdent)) {
					Register<?> register = getMonitor()
							.getRegister(registerIdent);
					if (register.isReadable()) {
						registerValueMap.put(register.readRegisterValue());
					}
				} else {
					LogHelper
							.error(this,
									"Register %s has to be saved, but monitor does not have it!",
									registerIdent);
				}
			} catch (ResourceException e) {
				// If the connection is still up, the failure is treated as local to this register
				// and the loop moves on. If the connection is down, the exception is rethrown, so
				// the values gathered so far are not returned.
				if (getMonitor().checkConnection()) {
					LogHelper.warn(this, e,
							"Could not save register %s - will try to continue with the other ones",
							registerIdent);
				} else {
					throw e;
				}
			} catch (RuntimeException e) {
				if (getMonitor().checkConnection()) {
					LogHelper.warn(this, e,
							"Could not save register %s - will try to continue with the other ones",
							registerIdent);
				} else {
					throw e;
				}
			}

			getProgressSupport().increment();
		}

		return registerValueMap;
	}

	@Override
	protected final int doGetEstimatedRunningTimeInSeconds()
			throws ResourceException {
		// The estimate is 0.2 seconds per register, rounded half up by adding 0.5 before
		// truncation. For example, 12 registers give 2.4 + 0.5 = 2.9, so 2 seconds, and 13
		// registers give 3.1, so 3 seconds. An empty list gives 0.
		return (int) (getSaveList().size() * 0.2 + 0.5);
	}

	private Collection<RegisterIdent> getSaveList() {
		return saveList;
	}

}
