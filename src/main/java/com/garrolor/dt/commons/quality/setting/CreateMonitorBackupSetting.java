/*
 * Holds the options for a monitor backup run: whether it creates a backup or a factory default,
 * whether luminance correction is saved, and which registers are excluded. Both the mode and the
 * exclusion list get defaults on first read, so the getters that valueEquals calls also initialize
 * the instance.
 */
package com.garrolor.dt.commons.quality.setting;

import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.text.EnumFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.FetchType;
import javax.persistence.Transient;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.IndexColumn;

public class CreateMonitorBackupSetting extends QualitySetting {

	public enum CreateMonitorBackupMode {

		CREATE_BACKUP,
		CREATE_FACTORY_DEFAULT;

		/**
		 * Delegates to EnumFormatter, which produces the message id for the constant.
		 */
		public final String getLabelId() {
			return EnumFormatter.instance().getMessageId(this);
		}
	}

	private static final long serialVersionUID = 1L;

	private List<RegisterIdent> createExclusionList;

	private CreateMonitorBackupMode mode;

	private boolean saveLuminanceCorrection;

	public CreateMonitorBackupSetting(final String monitorDeviceId) {
		super(monitorDeviceId);
	}

	@Deprecated
	protected CreateMonitorBackupSetting() {}

	@CollectionOfElements(fetch = FetchType.EAGER, targetElement = RegisterIdent.class)
	@IndexColumn(name = "index")
	public List<RegisterIdent> getCreateExclusionList() {
		// Filled with the two default EEPROM registers only while the list is null. The list
		// returned is the stored one, so callers can change it in place.
		if (createExclusionList == null) {
			createExclusionList = new ArrayList<RegisterIdent>();
			createExclusionList.addAll(getDefaultExclusionRegisterIdents());
		}
		return createExclusionList;
	}

	@Transient
	public final Collection<RegisterIdent> getDefaultExclusionRegisterIdents() {
		// Builds a new collection on each call, so changing the result never alters these
		// defaults.
		final Collection<RegisterIdent> list = new ArrayList<RegisterIdent>();
		list.add(RegisterIdent.EEPROM_NATURAL_RESPONSE);
		list.add(RegisterIdent.EEPROM_CONFIG_DATA);
		return list;
	}

	/**
	 * どの操作を実行するのかを返します。
	 * @return 実行する操作。未設定の場合は CREATE_BACKUP
	 */
	public final CreateMonitorBackupMode getMode() {
		// A null mode, including one set through setMode(null), reads as CREATE_BACKUP.
		if (mode == null) {
			mode = CreateMonitorBackupMode.CREATE_BACKUP;
		}
		return mode;
	}

	/**
	 * @return the saveLuminanceCorrection
	 */
	public boolean isSaveLuminanceCorrection() {
		return saveLuminanceCorrection;
	}

	/**
	 * どの操作を実行するのか設定します。
	 * @param mode 実行する操作
	 */
	public final void setMode(final CreateMonitorBackupMode mode) {
		this.mode = mode;
	}

	/**
	 * @param saveLuminanceCorrection the saveLuminanceCorrection to set
	 */
	public void setSaveLuminanceCorrection(final boolean saveLuminanceCorrection) {
		this.saveLuminanceCorrection = saveLuminanceCorrection;
	}

	@Override
	public final boolean valueEquals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !getClass().equals(obj.getClass())) {
			return false;
		}
		final CreateMonitorBackupSetting other = (CreateMonitorBackupSetting) obj;
		// Compares through the getters, so an unset mode equals CREATE_BACKUP and an unset
		// exclusion list equals one holding the two defaults.
		return getMode() == other.getMode()
				&& saveLuminanceCorrection == other.saveLuminanceCorrection
				&& getCreateExclusionList().equals(other.getCreateExclusionList());
	}
}
