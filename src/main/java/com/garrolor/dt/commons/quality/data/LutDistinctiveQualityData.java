package com.garrolor.dt.commons.quality.data;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.io.ExternalizableWrapper;
import com.garrolor.dt.commons.lang.ReflectionUtils;
import com.garrolor.dt.commons.quality.lut.LutNumber;
import com.garrolor.dt.commons.state.State;
import com.garrolor.dt.commons.verifier.Verify;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.hibernate.annotations.IndexColumn;

/**
 * Abstract base class for all quality data that can have distinct luts.
 * 
 */
@Entity
public abstract class LutDistinctiveQualityData extends QualityData {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** list of LUT quality data */
	private List<LutQualityData> lutQualityDataList;

	/**
	 * JPA entities need a no-argument constructor.
	 */
	@Deprecated
	@SuppressWarnings("deprecation")
	protected LutDistinctiveQualityData() {
		super();
	}

	protected LutDistinctiveQualityData(final MonitorInfo monitorInfo,
			final MeasurementDeviceInfo measurementDeviceInfo, final QualityDataType type) {
		super(monitorInfo, measurementDeviceInfo, type);
	}

	/**
	 * Add a single {@link LutQualityData} to the contained list of
	 * {@link LutQualityData}.
	 * <p>
	 * <code>null</code> values are not allowed for the parameter.
	 * </p>
	 * 
	 * @param lutQualityData
	 *            {@link LutQualityData} to be added
	 * @throws NullPointerException
	 *             if the given {@link LutQualityData} is <code>null</code>
	 */
	public final void addLutQualityData(final LutQualityData lutQualityData) {
		Verify.notNull("lutQualityData", lutQualityData);
		// This goes through the getter so the list is created on first use. A second entry with
		// the same LUT number is not rejected, and getLutQualityData returns only the first one.
		this.getLutQualityDataList().add(lutQualityData);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LutDistinctiveQualityData clone() {
		LutDistinctiveQualityData clone = (LutDistinctiveQualityData) super.clone();

		if (this.lutQualityDataList != null) {
			// Each entry is cloned so the copy shares no mutable LUT data with this instance. A
			// null list stays null in the clone.
			clone.lutQualityDataList = new ArrayList<LutQualityData>(this.lutQualityDataList.size());
			for (LutQualityData next : this.lutQualityDataList) {
				try {
					clone.lutQualityDataList.add(ReflectionUtils.clone(next));
				}
				catch (CloneNotSupportedException e) {
					// CloneNotSupportedException is checked, so it is wrapped to keep clone free
					// of a throws clause.
					throw new WrappedRuntimeException(e);
				}
			}
		}

		return clone;
	}

	/**
	 * Return a single {@link LutQualityData} based on the given lut number.
	 * 
	 * @param lutNumber
	 *            lut-number
	 * @return the corresponding {@link LutQualityData} or <code>null</code> if the
	 *         lut-number doesn't exist
	 */
	public final LutQualityData getLutQualityData(final LutNumber lutNumber) {
		for (LutQualityData next : this.getLutQualityDataList()) {
			// Linear scan that returns the first match. An entry whose LUT number is null causes a
			// NullPointerException.
			if (next.getLutNumber().equals(lutNumber)) {
				return next;
			}
		}
		return null;
	}

	/**
	 * Return list of all contained {@link LutQualityData}.
	 * <p>
	 * The returned list is <em>NOT</em> an unmodifiable list. Use method
	 * {@link #getUnmodifiableLutQualityDataList()} for that.
	 * </p>
	 * 
	 * @return list of all {@link LutQualityData}
	 * @see #getUnmodifiableLutQualityDataList()
	 */
	@SuppressWarnings("deprecation")
	@OneToMany(cascade = { CascadeType.ALL }, fetch = FetchType.EAGER)
	@IndexColumn(name = "lutNumber")
	@Deprecated
	public List<LutQualityData> getLutQualityDataList() {
		// The list is created lazily, so callers never get null, but reading it can change this
		// field.
		if (this.lutQualityDataList == null) {
			this.lutQualityDataList = new ArrayList<LutQualityData>();
		}
		return this.lutQualityDataList;
	}

	/**
	 * Return an unmodifiable list of all contained {@link LutQualityData}.
	 * 
	 * @return unmodifiable list of all contained {@link LutQualityData}.
	 * @see #getLutQualityDataList()
	 */
	@Transient
	public final List<LutQualityData> getUnmodifiableLutQualityDataList() {
		return Collections.unmodifiableList(this.getLutQualityDataList());
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);

		// The read order must match writeExternal: superclass fields, then the version id, then
		// the list.
		ExternalizableWrapper.readAndValidateSerialVersionUID(in, serialVersionUID);

		// The list is read as written and may be null.
		this.lutQualityDataList = (List<LutQualityData>) in.readObject();
	}

	/**
	 * @deprecated persistence only
	 */
	@Deprecated
	public void setLutQualityDataList(final List<LutQualityData> lutQualityDataList) {
		this.lutQualityDataList = lutQualityDataList;
	}

	@Override
	protected final State doGetState() {
		// The TreeSet drops duplicate states, so the size counts distinct states.
		SortedSet<State> states = new TreeSet<State>();

		for (LutQualityData next : this.getUnmodifiableLutQualityDataList()) {
			states.add(next.getLutState().getOverallState(true));
		}

		// no states -> OK
		if (states.size() == 0) {
			return State.OK;
		}

		// single state -> take it over
		if (states.size() == 1) {
			return states.last();
		}

		// multiple states -> WARN
		return State.WARN;
	}

	@Override
	public boolean valueEquals(final Object o) {
		if (!super.valueEquals(o)) {
			return false;
		}

		LutDistinctiveQualityData that = (LutDistinctiveQualityData) o;

		if (this.lutQualityDataList != null) {
			// List equality compares entries with equals. The loop below additionally compares
			// stored values per LUT number.
			if (!this.lutQualityDataList.equals(that.lutQualityDataList)) {
				return false;
			}

			for (LutQualityData lutQualityData : this.lutQualityDataList) {
				LutQualityData thatLqd = that.getLutQualityData(lutQualityData.getLutNumber());
				if (thatLqd == null) {
					return false;
				}

				if (!lutQualityData.valueEquals(thatLqd)) {
					return false;
				}
			}
		}
		else if (that.lutQualityDataList != null) {
			return false;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		super.writeExternal(out);

		ExternalizableWrapper.writeSerialVersionUID(out, serialVersionUID);

		// The field is written directly, so a list that was never created is written as null.
		out.writeObject(this.lutQualityDataList);
	}

}
