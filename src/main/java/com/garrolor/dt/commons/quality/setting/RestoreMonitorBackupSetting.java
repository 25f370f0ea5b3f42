/*
 * Settings for restoring a monitor from a backup, generic over the backup data type that concrete
 * subclasses fix. Each instance carries the backup data, a restore mode and a list of registers to
 * leave untouched. Mode and exclusion list are filled with defaults on first read and written back
 * into their fields, so a fresh instance reads as RESTORE_DATA with the default register set.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.quality.data.monitorBackup.MonitorBackupData;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.text.EnumFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.FetchType;
import javax.persistence.Transient;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.IndexColumn;

/**
 * Defines parameters of a backup-restore-action.
 * @param <BACKUPDATA> the type of backup data supported.
 */
public class RestoreMonitorBackupSetting<BACKUPDATA extends MonitorBackupData> extends QualitySetting {
	
	/**
	 * Restore behaviour options; getLabelId looks up each constant's message id through
	 * EnumFormatter.
	 */
	public static enum RestoreMonitorBackupMode {
		RESET_TO_FACTORY_DEFAULT, RESET_TO_FIRMWARE_DEFAULT, RESTORE_DATA;
		
		public final  String getLabelId() {
			return EnumFormatter.instance().getMessageId(this);
		}
	}
	
	private static final long serialVersionUID = 1L;	
	private BACKUPDATA backupData;		
	private List<RegisterIdent> restoreExclusionList;		
	private RestoreMonitorBackupMode restoreMode;

	public RestoreMonitorBackupSetting(String monitorDeviceId) {
		super(monitorDeviceId);
	}
	
	/** @internal */
	@Deprecated
	protected RestoreMonitorBackupSetting() {		
		this(null);		
	}

	/** @return the 'raw' {@link MonitorBackupData} */
	public BACKUPDATA getBackupData() {
		return backupData;		
	}
	
	/**
	 * @return a {@link Collection}-copy of all default {@link RegisterIdent}s not to overwrite
	 * (cf. {@link #getRestoreExclusionList})
	 */
	@Transient
	public final Collection<RegisterIdent> getDefaultExclusionRegisterIdents() {
		// A new list is built on every call, so callers may change the result without affecting
		// later calls; it holds 15 register identifiers.
		Collection<RegisterIdent> list = new ArrayList<RegisterIdent>();
		list.add(RegisterIdent.LCD_ID);
		list.add(RegisterIdent.SERIAL_NUMBER);
		list.add(RegisterIdent.WORKING_HOURS);
		list.add(RegisterIdent.BACKLIGHT_ON_HOURS_TOTAL);
		list.add(RegisterIdent.HW_VARIANT);
		list.add(RegisterIdent.SERIAL_INTERFACE_ENABLED);
		list.add(RegisterIdent.BACKLIGHT_CONTROL_VALUE);		
		list.add(RegisterIdent.FORCE_SOURCE);
		list.add(RegisterIdent.EXTENDED_SOURCE);
		list.add(RegisterIdent.SOURCE_SCAN);
		list.add(RegisterIdent.BACKLIGHT_CYCLE_COUNTER);
		list.add(RegisterIdent.LIGHT_ON_TIME_HOURS);
		list.add(RegisterIdent.LIGHT_ON_TIME_MIN);
		list.add(RegisterIdent.ON_TIME_HOURS_OVER_LIMIT);
		list.add(RegisterIdent.ON_TIME_MINUTES_OVER_LIMIT);
		return list;	
	}
	
	/** @return the {@link RegisterIdent}s not to overwrite, initialized with the defaults if unset */
	@CollectionOfElements(fetch=FetchType.EAGER, targetElement=RegisterIdent.class) @IndexColumn(name="index")
	public List<RegisterIdent> getRestoreExclusionList() {
		// A null field, whether never set or cleared through setRestoreExclusionList(null), is
		// replaced by a mutable copy of the defaults. The returned list is the stored field
		// itself, so edits to it change this setting.
		if ( this.restoreExclusionList == null ) {
			this.restoreExclusionList = new ArrayList<RegisterIdent>();
			this.restoreExclusionList.addAll(getDefaultExclusionRegisterIdents());
		}
		return this.restoreExclusionList;
	}	

	/** @see RestoreMonitorBackupSetting#setRestoreMode(RestoreMonitorBackupMode) */
	public RestoreMonitorBackupMode getRestoreMode() {
		// An unset or null mode reads as RESTORE_DATA, and that value is then stored.
		if ( this.restoreMode == null ) {
			this.restoreMode = RestoreMonitorBackupMode.RESTORE_DATA;
		}
		return this.restoreMode;
	}

	/** @see #getBackupData */
	public void setBackupData(BACKUPDATA backupData) {
		this.backupData = backupData;		
	}

	/**
	 * @param restoreExclusionList
	 * @see #getRestoreExclusionList
	 */
	public void setRestoreExclusionList(List<RegisterIdent> restoreExclusionList) {
		// Stores the given reference as is; passing null brings back the defaults on the next
		// getRestoreExclusionList call.
		this.restoreExclusionList = restoreExclusionList;
	}	

	/**
	 * @param restoreMode
	 * @see #getRestoreMode
	 */
	public final void setRestoreMode(RestoreMonitorBackupMode restoreMode) {
		this.restoreMode = restoreMode;
	}

	@Override
	public final boolean valueEquals(Object obj) {

		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Settings of different concrete subclasses are never value-equal, even when their data
		// matches.
		if (!getClass().equals(obj.getClass())) {
			return false;
		}
		final RestoreMonitorBackupSetting<?> other = (RestoreMonitorBackupSetting<?>) obj;
		// Reads the raw fields rather than the defaulting getters: a never-read exclusion list
		// (null) differs from one holding the defaults. List.equals also makes element order
		// significant.
		if (restoreExclusionList == null) {
			if (other.restoreExclusionList != null) {
				return false;
			}
		} else if (!restoreExclusionList.equals(other.restoreExclusionList)) {
			return false;
		}
		if ( backupData == null ) {
			if ( other.backupData != null ) {
				return false;
			}
		} else if ( !backupData.valueEquals(other.backupData) ) {
			return false;
		}
		return true;
	}
}
