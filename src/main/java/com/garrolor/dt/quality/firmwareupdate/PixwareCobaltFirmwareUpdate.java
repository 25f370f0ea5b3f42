/*
 * Saves, restores and backs up the configuration of a Cobalt display around a firmware update by
 * supplying job queues to the Pixware base class. The save queue holds one register-save job whose
 * listener merges the read values into a shared register map. The restore queue holds one
 * register-load job that receives that same map instance. The restore side therefore has values to
 * write back only once the save result has been applied. The backup job stores its result through
 * the base class's database writer.
 */
package com.garrolor.dt.quality.firmwareupdate;

import com.garrolor.dt.commons.concurrent.ResultListener;
import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwareUpdateData;
import com.garrolor.dt.commons.firmwareupgrade.pixware.PixwareFirmwareUpdateSetting;
import com.garrolor.dt.commons.lang.Filter;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.monitor.RegisterValueMap;
import com.garrolor.dt.commons.progress.ProgressListener;
import com.garrolor.dt.commons.quality.data.monitorBackup.PixwareCobaltBackupData;
import com.garrolor.dt.commons.quality.setting.CreateMonitorBackupSetting;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.FlashUpgradeController;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.AbstractCobaltRegisterGroup;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.cobalt.api.PixwareCobaltDisplay;
import com.garrolor.dt.patgen.api.PatternGenerator;
import com.garrolor.dt.quality.api.QualityCallable;
import com.garrolor.dt.quality.api.QualityJob;
import com.garrolor.dt.quality.monitorBackup.CreatePixwareCobaltBackupAction;
import com.garrolor.dt.quality.monitorBackup.JobLoadRegisters;
import com.garrolor.dt.quality.monitorBackup.JobSaveRegisters;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class PixwareCobaltFirmwareUpdate extends AbstractPixwareFirmwareUpdate<PixwareCobaltDisplay> {

	/**
	 * Created lazily on first access and then kept, so the save listener and the restore job both
	 * work on one instance; the save listener's putAll adds entries rather than replacing the map.
	 */
	private RegisterValueMap registerValueMap;
	private List<RegisterIdent> saveExclusionList; // registers that may not be
													// added to registerValueMap

	public PixwareCobaltFirmwareUpdate(PixwareCobaltDisplay pixwareMonitor, PatternGenerator patternGenerator,
			FlashUpgradeController flashUpgradeController, PixwareFirmwareUpdateSetting setting,
			ResultListener<PixwareFirmwareUpdateData> resultListener,
			ProgressListener... externalProgressListeners) throws ResourceException {
		super(pixwareMonitor, patternGenerator, flashUpgradeController, setting, resultListener,
				externalProgressListeners);
	}

	@Override
	protected final Queue<QualityJob<?, ?>> createJobsRestoreMonitorConfiguration() {
		final Queue<QualityJob<?, ?>> jobList = new ConcurrentLinkedQueue<QualityJob<?, ?>>();
		// The map is passed as the instance returned by the lazy getter, not as a snapshot, so
		// values put into it by the save listener are in that same object. Restore uses the Cobalt
		// group's own exclusion list, which is separate from the save exclusion list below.
		jobList.add(new JobLoadRegisters(getRegisterValueMap(),
				AbstractCobaltRegisterGroup.getRestoreBackupRegisterExclusionList(), getMonitor(), null,
				getProgressSupport().asProgressListener()));
		return jobList;
	}

	@Override
	protected final Queue<QualityJob<?, ?>> createJobsSaveMonitorConfiguration() throws ResourceException {
		final Queue<QualityJob<?, ?>> jobList = new ConcurrentLinkedQueue<QualityJob<?, ?>>();
		// A register is saved only if all three checks pass: it is not in the save exclusion list,
		// the monitor has it, and it is both readable and writeable. For example, a read-only
		// register the monitor has is still skipped, since it could not be written back on
		// restore.
		final Filter<RegisterIdent> filter = new Filter<RegisterIdent>() {
			@Override
			public boolean accept(RegisterIdent registerIdent) {
				try {
					if (getSaveExclusionList().contains(registerIdent)) {
						return false;
					} else if (!getMonitor().hasRegister(registerIdent)) {
						return false;
					} else {
						Register<?> register = getMonitor().getRegister(registerIdent);
						return register.isReadable() && register.isWriteable();
					}
				} catch (ResourceException e) {
					LogHelper.error(this, e, "Error when getting register properties of %s.", registerIdent);
				}
				return false;
			}
		};
		// Merges each result into the shared map, so a register delivered twice keeps the value
		// that arrived last.
		ResultListener<RegisterValueMap> resultListener = new ResultListener<RegisterValueMap>() {
			@Override
			public void applyResult(RegisterValueMap registerValueMap) {
				getRegisterValueMap().putAll(registerValueMap);
			}
		};
		jobList.add(new JobSaveRegisters(getMonitor(), null, filter, resultListener,
				getProgressSupport().asProgressListener()));
		return jobList;
	}

	@Override
	protected final QualityCallable<?> createJobToCreateMonitorBackup() throws ResourceException {
		PixwareCobaltDisplay pixwareMonitor = getMonitor();
		// The backup setting is keyed by the display's device id, and the finished backup data
		// goes straight to the database writer.
		return new CreatePixwareCobaltBackupAction(pixwareMonitor,
				new CreateMonitorBackupSetting(pixwareMonitor.getDeviceId()),
				new ResultListener<PixwareCobaltBackupData>() {
					@Override
					public void applyResult(PixwareCobaltBackupData pixwareBackupData) {
						writeMonitorBackupToDatabase(pixwareBackupData);
					}
				}, getProgressSupport().asProgressListener());
	}

	private RegisterValueMap getRegisterValueMap() {
		if (registerValueMap == null) {
			registerValueMap = new RegisterValueMap();
		}
		return registerValueMap;
	}

	private List<RegisterIdent> getSaveExclusionList() {
		// Filled with ten fixed identifiers on the first call only (colour lookup tables and their
		// addresses, the three ports, the gamma table entry set), which the save filter then
		// rejects.
		if (saveExclusionList == null) {
			saveExclusionList = new ArrayList<RegisterIdent>();
			saveExclusionList.add(RegisterIdent.LUT_RED);
			saveExclusionList.add(RegisterIdent.LUT_RED_ADDRESS);
			saveExclusionList.add(RegisterIdent.LUT_GREEN);
			saveExclusionList.add(RegisterIdent.LUT_GREEN_ADDRESS);
			saveExclusionList.add(RegisterIdent.LUT_BLUE);
			saveExclusionList.add(RegisterIdent.LUT_BLUE_ADDRESS);
			saveExclusionList.add(RegisterIdent.PORT_A);
			saveExclusionList.add(RegisterIdent.PORT_B);
			saveExclusionList.add(RegisterIdent.PORT_C);
			saveExclusionList.add(RegisterIdent.GAMMATABLE_ENTRY_SET);
		}
		return saveExclusionList;
	}
}
