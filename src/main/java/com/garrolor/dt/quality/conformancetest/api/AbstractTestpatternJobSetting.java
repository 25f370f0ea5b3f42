/*
 * Persisted job setting that adds test-pattern info and migrates records from an older stored form
 * that kept only a pattern identifier string. After loading, onPostLoad marks records without the
 * serial-version value as old. The first getTestpatternInfo on such a record builds the info from
 * the legacy string and clears the flag, so the import runs at most once. On save the version is
 * 2, and getTestpatternIdentIdent writes the current info's identifier.
 */
package com.garrolor.dt.quality.conformancetest.api;

import com.garrolor.dt.commons.lang.Compatibility;
import com.garrolor.dt.commons.quality.data.conformancetest.api.JobIdent;
import com.garrolor.dt.patgen.idents.DefaultTestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternIdent;
import com.garrolor.dt.patgen.idents.TestpatternInfo;
import com.garrolor.dt.patgen.idents.TestpatternInfoImporter;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.OneToOne;

@SuppressWarnings("javadoc")
@Entity
public abstract class AbstractTestpatternJobSetting<TESTJOB extends ConformanceTestJob<?>> extends JobSetting<TESTJOB> {
	private static final long serialVersionUID = 2L;
	/**
	 * Persisted marker, separate from serialVersionUID; it is null in stored rows that predate it,
	 * which onPostLoad uses to detect old records.
	 */
	private Long abstractTestpatternJobSettingSerialVersion = 2L;
	private boolean importFromPreviousVersionNeeded;
	@Deprecated
	@Compatibility(revisions = { "1.0", "1.0.1" })
	private String testpatternIdentIdent;
	private TestpatternInfo testpatternInfo;

	public AbstractTestpatternJobSetting(final JobIdent jobIdent, final TestpatternIdent testpatternIdent) {
		// Both TestpatternIdent constructors wrap the ident in a DefaultTestpatternInfo; the
		// shorter overloads default detachable to true.
		this(jobIdent, testpatternIdent, true);
	}

	public AbstractTestpatternJobSetting(final JobIdent jobIdent, final TestpatternIdent testpatternIdent, final boolean detachable) {
		this(jobIdent, new DefaultTestpatternInfo(testpatternIdent), detachable);
	}

	public AbstractTestpatternJobSetting(final JobIdent jobIdent, final TestpatternInfo testpatternInfo) {
		this(jobIdent, testpatternInfo, true);
	}

	public AbstractTestpatternJobSetting(final JobIdent jobIdent, final TestpatternInfo testpatternInfo, final boolean detachable) {
		super(jobIdent, detachable);
		this.testpatternInfo = testpatternInfo;
	}

	/**
	 * No-argument constructor used by the persistence provider; testpatternInfo stays null until
	 * the entity is loaded.
	 */
	protected AbstractTestpatternJobSetting() {
	}

	/**
	 * @return the abstractTestpatternJobSettingSerialVersion
	 */
	public Long getAbstractTestpatternJobSettingSerialVersion() {
		return abstractTestpatternJobSettingSerialVersion;
	}

	@OneToOne(cascade = CascadeType.ALL)
	public TestpatternInfo getTestpatternInfo() {
		// Imports only when no info was loaded and the record is old. The flag is cleared before
		// the import call, so a failed import is not retried on later calls.
		if (testpatternInfo == null && importFromPreviousVersionNeeded) {
			importFromPreviousVersionNeeded = false;
			testpatternInfo = TestpatternInfoImporter.importFromRelease1Dot0(testpatternIdentIdent, null);
		}
		return testpatternInfo;
	}

	public void setTestpatternInfo(final TestpatternInfo testpatternInfo) {
		this.testpatternInfo = testpatternInfo;
	}

	@Deprecated
	@Lob
	@Compatibility(revisions = { "1.0", "1.0.1" })
	protected String getTestpatternIdentIdent() {
		// Derived from the current testpatternInfo, so saving writes its identifier, not the
		// loaded legacy string. Returns the loaded legacy string when there is no info.
		if (testpatternInfo == null) {
			return testpatternIdentIdent;
		}
		return testpatternInfo.getIdentifier();
	}

	@Override
	@Deprecated
	protected void onPostLoad() {
		// A null version after load means the row predates this field; the version is then set to
		// 2 so the record is saved in the current form.
		if (abstractTestpatternJobSettingSerialVersion == null) {
			importFromPreviousVersionNeeded = true;
		}
		abstractTestpatternJobSettingSerialVersion = 2L;
	}

	/**
	 * @param abstractTestpatternJobSettingSerialVersion
	 *            the abstractTestpatternJobSettingSerialVersion to set
	 */
	@Compatibility(revisions = { "1.0", "1.0.1" })
	@Deprecated
	protected void setAbstractTestpatternJobSettingSerialVersion(final Long abstractTestpatternJobSettingSerialVersion) {
		this.abstractTestpatternJobSettingSerialVersion = abstractTestpatternJobSettingSerialVersion;
	}

	/**
	 * @param testpatternIdentIdent
	 *            the testpatternIdentIdent to set
	 */
	@Deprecated
	@Lob
	@Compatibility(revisions = { "1.0", "1.0.1" })
	protected void setTestpatternIdentIdent(final String testpatternIdentIdent) {
		this.testpatternIdentIdent = testpatternIdentIdent;
	}
}
