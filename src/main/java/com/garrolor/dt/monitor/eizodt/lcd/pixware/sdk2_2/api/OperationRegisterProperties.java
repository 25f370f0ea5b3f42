/*
 * Describes a two-byte, big-endian register that is reached through SDK2 operation commands, and
 * answers range and access questions lazily from the device. Min and max come from one
 * OPDESCRIPTOR command on first request unless predefined values override them. Fetching them also
 * hooks a listener onto each observed register, so a write there clears the cached range and the
 * next query asks the device again. Readable, writeable and available come from one query of the
 * register's valid operation types, and a writeable value set explicitly is kept over the device's
 * answer.
 */
package com.garrolor.dt.monitor.eizodt.lcd.pixware.sdk2_2.api;

import com.garrolor.dt.commons.lang.ArrayUtils;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Word;
import com.garrolor.dt.commons.registerIdent.RegisterIdent;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractRegisterProperties;
import com.garrolor.dt.monitor.api.Monitor;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;
import com.garrolor.dt.monitor.api.Register;
import com.garrolor.dt.monitor.api.RegisterValueChangedListener;
import com.garrolor.dt.monitor.eizodt.lcd.pixware.api.AbstractOperationProtocol.OperationType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OperationRegisterProperties extends AbstractRegisterProperties<SDK2OperationProtocol>
	implements NumberRegisterProperties<SDK2OperationProtocol> {

	public static final int DEFAULT_READ_TIMEOUT = 2000;

	private static final int SIZE = 2;

	/**
	 * These three flags stay null until initValuesFromValidOperationTypes runs, which happens on
	 * the first call of any of the matching is-methods.
	 */
	private Boolean available;
	
	private Boolean readable;
	
	private Boolean writeable;
	
	/**
	 * Registers whose writes invalidate this register's cached range; created empty on first
	 * access when never set.
	 */
	private Set<RegisterIdent> observedRegisterIdents;

	private RegisterValueChangedListener registerValueChangedListener;
	
	/**
	 * Predefined minimum value; if not {@code null} it is returned
	 * instead of the minimum value reported by the MT.
	 */
	private Long predefinedMinValue;
	
	/**
	 * Predefined maximum value; if not {@code null} it is returned
	 * instead of the maximum value reported by the MT.
	 */
	private Long predefinedMaxValue;
	
	/**
	 * Cached device range. Null means it has not been fetched yet or was cleared by the listener
	 * after a write to an observed register.
	 */
	private Long minValue;
	
	private Long maxValue;
	

	public OperationRegisterProperties(int registerNumber, SDK2OperationProtocol commProtocol, boolean cacheable) {
		this(registerNumber, commProtocol, cacheable, DEFAULT_READ_TIMEOUT);
	}

	public OperationRegisterProperties(int registerNumber, SDK2OperationProtocol commProtocol, boolean cacheable,
		Integer readTimeout) {
		super(registerNumber, commProtocol, cacheable, 800L, readTimeout, 0, DEFAULT_READ_TIMEOUT);
	}

	/**
	 * A missing observed register is only logged and skipped. Every present one gets the same
	 * lazily created listener instance.
	 */
	private void addAsListener() throws ResourceException {
		Monitor monitor = getCommProtocol().getMonitor();

		for (RegisterIdent ident : getObservedRegisterIdents()) {
			if (! monitor.hasRegister(ident)) {
				LogHelper.warn(this, "Monitor %s does not have register", monitor);
				continue;
			}
			
			monitor.getRegister(ident).addRegisterValueChangedListener(getRegisterValueChangedListener());
		}
	}

	@Override
	public final Long getMaxValue() throws ResourceException {
		// A predefined maximum wins outright and causes no device traffic.
		if (predefinedMaxValue != null) {
			return predefinedMaxValue;
		}

		// Runs on the first call or after a reset; one device round-trip fills both min and max.
		if (maxValue == null) {
			initMinMaxValues();
		}

		return maxValue;

	}

	@Override
	public final Long getMinValue() throws ResourceException {
		if (predefinedMinValue != null) {
			return predefinedMinValue;
		}
		
		if (minValue == null) {
			initMinMaxValues();
		}

		return minValue;
	}

	public final Set<RegisterIdent> getObservedRegisterIdents() {
		if (observedRegisterIdents == null) {
			observedRegisterIdents = new HashSet<RegisterIdent>();
		}
		return observedRegisterIdents;
	}

	public final Long getPredefinedMaxValue() {
		return predefinedMaxValue;
	}

	public final Long getPredefinedMinValue() {
		return predefinedMinValue;
	}

	@Override
	public final int getSize() {
		return SIZE;
	}

	private void initMinMaxValues() throws ResourceException {
		byte[] b = getCommProtocol().sendOperationCommand(getRegisterNumber(),
			OperationType.OPDESCRIPTOR, null);

		// In the answer, the first two bytes hold the minimum and the next two hold the maximum.
		minValue = new Word(ArrayUtils.subArray(b, 0, 2), true).longValue();
		maxValue = new Word(ArrayUtils.subArray(b, 2, 2), true).longValue();
		
		// A negative min or a min above max is turned into a range starting at zero. For example,
		// min -10 and max 20 become 0 and 30, and the span is masked to 16 bits.
		if (minValue < 0 || minValue > maxValue) {	// correct an invalid min/max range reported by the MT
			long prevMin = minValue;
			long prevMax = maxValue;
			maxValue = (maxValue - minValue) & 0xFFFFL;	// subtract and mask for 'short'
			minValue = 0L;
			LogHelper.debug(this, String.format("Corrected min/max values from %s/%s to %s/%s",
				prevMin, prevMax, minValue, maxValue));
		}

		// The listeners are attached only after the range is cached, so a later write on an
		// observed register clears the values that were just read.
		addAsListener();
	}

	private void initValuesFromValidOperationTypes() throws ResourceException {
		List<OperationType> types = getCommProtocol().getValidOperationTypes(getRegisterNumber());
		// Each call overwrites readable and available, but writeable is filled only when it is
		// still unset.
		this.readable = types.contains(OperationType.GET);
		if (this.writeable == null) {
			this.writeable = types.contains(OperationType.SET);
		}
		this.available = types.contains(OperationType.ISAVAIL);
		boolean executeable = types.contains(OperationType.EXECUTE);
	}
	
	@Override
	public final boolean isAvailable() throws ResourceException {
		if (available == null) {
			initValuesFromValidOperationTypes();
		}
		return available.booleanValue();
	}

	@Override
	public final boolean isBigEndian() {
		return true;
	}

	@Override
	public final boolean isReadable() throws ResourceException {
		if (readable == null) {
			initValuesFromValidOperationTypes();
		}
		return readable.booleanValue();
	}

	@Override
	public final boolean isWriteable() throws ResourceException {
		if (writeable == null) {
			initValuesFromValidOperationTypes();
		}
		return writeable.booleanValue();
	}

	/**
	 * Created once and reused. Only postWriteValue acts, clearing the cached range so that the
	 * device is asked again.
	 */
	private RegisterValueChangedListener getRegisterValueChangedListener() {
		if (registerValueChangedListener == null) {
			this.registerValueChangedListener = new RegisterValueChangedListener() {

				@Override
				public void preReadValue(Register<?> register) {
					// Not needed
				}

				@Override
				public void preWriteValue(Register<?> register) {
					// Not needed
				}

				@Override
				public void postWriteValue(Register<?> register) {
					resetMinMaxValues();
				}

				@Override
				public void preProgValue(Register<?> register) {
					// Not needed
				}

				@Override
				public void postProgValue(Register<?> register) {
					// Not needed
				}
			};
		}

		return registerValueChangedListener;
	}

	/**
	 * Predefined values are left untouched, so they keep overriding the range after a reset.
	 */
	private void resetMinMaxValues() {
		minValue = null;
		maxValue = null;
	}

	public final void setObservedRegisterIdents(Set<RegisterIdent> observedRegisterIdents) {
		this.observedRegisterIdents = observedRegisterIdents;
	}
	
	public final void setPredefinedMaxValue(Long predefinedMaxValue) {
		this.predefinedMaxValue = predefinedMaxValue;
	}

	public final void setPredefinedMinValue(Long predefinedMinValue) {
		this.predefinedMinValue = predefinedMinValue;
	}

	/**
	 * A non-null value takes precedence over the device. Passing null lets the next isWriteable
	 * call query the device.
	 */
	public final void setWriteable(Boolean writeable) {
		this.writeable = writeable;
	}
}
