/*
 * Records the outcome of one pattern check as a persistable quality data entry tied to a monitor.
 * The constructor stamps the entry with the current time, the notes and performer given, the
 * result state, the operating system detected on the running machine and the location of the
 * workstation found for the current hostname. The stored result state is what doGetState reports,
 * and valueEquals compares it after the superclass comparison has passed. JPA stores the state by
 * the enum constant's name.
 */
package com.garrolor.dt.commons.quality.data.patterncheck;

import com.garrolor.dt.commons.environment.WorkstationPropertiesDAOBean;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.quality.data.QualityData;
import com.garrolor.dt.commons.quality.data.QualityDataType;
import com.garrolor.dt.commons.state.State;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Entity
public class PatternCheckResultData extends QualityData {

	private static final long serialVersionUID = 1L;

	/**
	 * Passes null as the second superclass argument; all other fields are filled from the
	 * arguments or from the running machine when this object is built.
	 */
	public PatternCheckResultData(MonitorInfo monitorInfo,
			State patternCheckResultValue,
			String performedBy,
			String info) {
		super(monitorInfo, null, QualityDataType.PATTERN_CHECK);

		setDate(new Date()); // Date and time of test
		setNotes(info);
		setPerformedBy(performedBy);
		setPatternCheckResultValue(patternCheckResultValue);

		// Detected here, so it names the system that creates the object, not one that later loads
		// it.
		setOsType(OSType.detect());

		// location of the workstation this check runs on
		setLocation(WorkstationPropertiesDAOBean.instance()
				.findByCurrentHostname().getLocation());
	}

	/**
	 * Leaves every field null, so doGetState returns null until a persistence provider fills the
	 * result value.
	 */
	@Deprecated
	public PatternCheckResultData() {
		// necessary for reflection stuff
	}

	/**
	 * Final, so the entry's state is always exactly the stored pattern check result, null
	 * included.
	 */
	@Override
	public final State doGetState() {
		return patternCheckResultValue;
	}

	/**
	 * EnumType.STRING saves the constant's name, so reordering State constants does not change the
	 * meaning of rows already stored.
	 */
	@Enumerated(EnumType.STRING)
	public State getPatternCheckResultValue() {
		return patternCheckResultValue;
	}

	private State patternCheckResultValue;

	@Override
	public boolean valueEquals(Object obj) {
		if (!super.valueEquals(obj)) {
			return false;
		}
		// class equality already checked inside super class method
		final PatternCheckResultData other = (PatternCheckResultData) obj;
		// Null-safe check: two nulls count as equal, null against a value as unequal, otherwise
		// State.equals decides.
		if (patternCheckResultValue == null) {
			if (other.patternCheckResultValue != null) {
				return false;
			}
		} else if (!patternCheckResultValue
				.equals(other.patternCheckResultValue)) {
			return false;
		}
		return true;
	}

	/**
	 * Protected setter used by the constructor and available to the persistence provider.
	 */
	protected void setPatternCheckResultValue(
			State patternCheckResultValue) {
		this.patternCheckResultValue = patternCheckResultValue;
	}

}
