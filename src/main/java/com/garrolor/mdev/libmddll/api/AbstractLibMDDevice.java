/*
 * Adapts a native measurement-device library, reached through the static LibMDDLL binding, to the
 * shared MeasurementDevice contract. Every native call passes deviceHandle[0], so subclasses
 * provide opening through doOpen and the distance modes they support. This class provides
 * identity, serial and probe strings, raw measurement, connection checks and ring-buffer
 * averaging. Monitor color type and technology are held here, and changes are signalled through
 * overridable hooks. Supported distance modes and monitor technologies are built on first request
 * and then cached as unmodifiable collections.
 */
package com.garrolor.mdev.libmddll.api;

import com.garrolor.dt.commdevice.api.AbstractCommDevice;
import com.garrolor.dt.commons.math.Tolerance;
import com.garrolor.dt.commons.measurement.BreakConditionProvider;
import com.garrolor.dt.commons.measurement.LuminanceRingBuffer;
import com.garrolor.dt.commons.measurement.MeasurementException;
import com.garrolor.dt.commons.measurement.NoStableMeasurementException;
import com.garrolor.dt.commons.measurement.RingBuffer;
import com.garrolor.dt.commons.measurement.RingBufferMeasurement;
import com.garrolor.dt.commons.monitor.ColorType;
import com.garrolor.dt.commons.monitor.MonitorTechnology;
import com.garrolor.dt.commons.quality.data.LuminanceValue;
import com.garrolor.dt.commons.quality.data.MeasurementDeviceInfo;
import com.garrolor.dt.commons.quality.data.MonitorInfo;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.security.MD5Hash;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MDevMeasurementValueProvider;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.sun.jna.NativeLong;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public abstract class AbstractLibMDDevice extends AbstractCommDevice<MeasurementDeviceSetting> implements MeasurementDevice {
	
	/**
	 * Filled lazily by getSupportedDistanceModes; null means the cache has not been built yet.
	 */
	private Collection<DistanceMode> supportedDistanceModes;
	
	private ColorType monitorColorType;
	private MonitorTechnology monitorTechnology;
	
	private Collection<MonitorTechnology> supportedMonitorTechnologies;
	
	/**
	 * One-element array because the library's open and close calls take NativeLong[] as their
	 * handle parameter, while every other call reads element 0; element 0 starts as null.
	 */
	protected NativeLong[] deviceHandle = new NativeLong[1];

	protected AbstractLibMDDevice(final AbstractLibMDDeviceSetting deviceSetting) {
		super(deviceSetting);
	}

	/**
	 * Open the Device.
	 *
	 * @throws ResourceException
	 */
	public abstract boolean doOpen() throws ResourceException;
	
	@Override
	public final LuminanceValue getMeasuredValue() throws ResourceException {
		// Final, so subclasses change measuring behaviour through measure() rather than by
		// overriding this entry point.
		return measure();
	}
	
	@Override
	public final MeasurementDeviceInfo getMeasurementDeviceInfo() throws ResourceException {
		// Each call queries the serial number from the native library again instead of using a
		// stored value.
		return new MeasurementDeviceInfo(
				getDeviceId(), 
				getDeviceName(),
				getDeviceType(),
				getSerialNumberString(),
				getMeasurementDeviceType());
	}
	
	public final ColorType getMonitorColorType() {
		return monitorColorType;
	}
	
	@Override
	public final MonitorTechnology getMonitorTechnology() {
		return monitorTechnology;
	}
	
	@Override
	// Don't use String instance if MDDSDK returns null
	// DO NOT set null reference to a field if MDDSDK returns null
	public String getSerialNumberString() {
		// A null from the native call is mapped to an empty string, so callers such as
		// createDeviceId never receive null.
		String number = LibMDDLL.LibMD.MDGetSerialNumber(deviceHandle[0]);

		if(number != null) {
			return  number;
		} else {
			return  "";
		}
	}
	
	@Override
	public final Collection<DistanceMode> getSupportedDistanceModes() {

		// Built once: duplicates returned by the subclass collapse in the HashSet, and the
		// unmodifiable wrapper keeps callers from altering the cache.
		if (supportedDistanceModes == null) {
			supportedDistanceModes = new HashSet<>();
			
			supportedDistanceModes.addAll(this.doGetSupportedDistanceModes());
			
			supportedDistanceModes = Collections.unmodifiableCollection(supportedDistanceModes);
		}
		
		return supportedDistanceModes;
	}
	
	@Override
	public boolean isMonitorSupported(final MonitorInfo monitorInfo) throws ResourceException {
		// Every MonitorTechnology value is in the list, so this is true for any non-null
		// technology and false for null, because the list holds no null.
		return this.getSupportedMonitorTechnologies().contains(monitorInfo.getMonitorTechnology());
	}
		
	@Override
	public final void release() {
		//do nothing
	}

	@Override
	public final LuminanceValue ringBufferMeasure(int timeoutInMillis, int intervalInMillis, final Tolerance tolerance, 
			final LuminanceRingBuffer ringBuffer, final BreakConditionProvider<RingBuffer<LuminanceValue>>... breakConditionProviders) throws NoStableMeasurementException, MeasurementException {
		// The value provider wraps this device; after the run, the result is the mean of the
		// caller's ring buffer, not a value returned by rbm.
		final RingBufferMeasurement<LuminanceValue> rbm = 
				new RingBufferMeasurement<>(timeoutInMillis, intervalInMillis, tolerance, 
						new MDevMeasurementValueProvider(this), ringBuffer, breakConditionProviders);
		rbm.measure();
		return ringBuffer.getMeanLuminanceValue();
	}

	@Override
	public final void setMonitorColorType(final ColorType monitorColorType) {
		Verify.notNull("monitorColorType", monitorColorType, IllegalArgumentException.class);
		
		// The field starts as null and equals(null) is false, so the first call always stores the
		// value and runs the hook; setting the same value again runs nothing.
		boolean changed = !monitorColorType.equals(this.monitorColorType);
		if  (changed) {
			this.monitorColorType = monitorColorType;
			this.onMonitorColorTypeChanged();
		}
	}
	
	@Override
	public final void setMonitorTechnology(final MonitorTechnology monitorTechnology) {
		Verify.notNull("monitorTechnology", monitorTechnology, IllegalArgumentException.class);
		
		// Same change rule as for color type: the hook runs only when the technology actually
		// differs.
		boolean changed = !monitorTechnology.equals(this.monitorTechnology);
		if  (changed) {
			this.monitorTechnology = monitorTechnology;
			this.onMonitorTechnologyChanged();
		}
	}	

	@Override
	public String toString() {
		return String.format("AbstractMeasurementDevice[super=%s]", super.toString());
	}

	@Override
	protected final void onLeaseComm() {
		//do nothing
	}

	protected void onMonitorColorTypeChanged() {
		//do nothing
	}

	protected void onMonitorTechnologyChanged() {
		//do nothing
	}

	protected final String convertIntToHexString(final int value) {
		// Integer.toHexString treats the code as unsigned, so an error of 0x80000001, which is
		// negative as an int, yields the suffix 80000001 with no minus sign.
		return new StringBuilder("Sensor communication error occurred : 0x").append(Integer.toHexString(value)).toString();
	}
	
	// Don't use String instance if MDDSDK returns null
	// DO NOT set null reference to a field if MDDSDK returns null
	public String getProbeNameString() {
		// Asks for the probe at sensor index 0; a null answer becomes an empty string.
		String name = LibMDDLL.LibMD.MDGetProbeName(deviceHandle[0],new NativeLong(0));

		if(name != null) {
			return  name;
		} else {
			return  "";
		}
	}

	// Don't use String instance if MDDSDK returns null
	// DO NOT set null reference to a field if MDDSDK returns null
	public String getProbeSerialNumberString() {
		// Uses the same sensor index 0 and the same null handling as getProbeNameString.
		String number = LibMDDLL.LibMD.MDGetProbeSerialNumber(deviceHandle[0],new NativeLong(0));

		if(number != null) {
			return  number;
		} else {
			return  "";
		}
	}

	public int exteriorLightingStateON(){
		// The enum ordinal is the value sent, with MD_EL_ON as 1 and MD_EL_OFF as 0, so reordering
		// that enum changes the native request; the native status is returned unchanged.
		return LibMDDLL.LibMD.MDSetExteriorLightingState(deviceHandle[0],MDExteriorLightingState.MD_EL_ON.ordinal());
	}
	
	public int exteriorLightingStateOFF(){
		return LibMDDLL.LibMD.MDSetExteriorLightingState(deviceHandle[0],MDExteriorLightingState.MD_EL_OFF.ordinal());
	}
	
	@Override
	protected String createDeviceId() throws ResourceException {
		// Because the serial falls back to an empty string, the hash is still computed when the
		// library reports no serial.
		return MD5Hash.hash(this.getDeviceType(), this.getSerialNumberString());
	}

	@Override
	protected boolean doCheckConnection() {
		return LibMDDLL.LibMD.MDIsValidConnection(deviceHandle[0]);
	}
	
	protected abstract Collection<DistanceMode> doGetSupportedDistanceModes();

	protected final Collection<MonitorTechnology> doGetSupportedMonitorTechnologies() {
		return Arrays.asList(MonitorTechnology.values());
	}

	public final MDMeasurementData getMeasuredRawValue() throws ResourceException {
		// The native call writes into the structure preallocated in element 0; any non-zero status
		// becomes a ResourceException whose message carries the code in hex.
		final MDMeasurementData[] raw = new MDMeasurementData[1];
		raw[0] = new MDMeasurementData();
		int err = LibMDDLL.LibMD.MDMeasureRaw(deviceHandle[0], raw);
		if (err != 0) {
			throw new ResourceException(this.convertIntToHexString(err));
		}
		return raw[0];
	}
	
	private final Collection<MonitorTechnology> getSupportedMonitorTechnologies() throws ResourceException {
		if (this.supportedMonitorTechnologies == null) {
			// Cached on first use; the wrapper keeps callers from changing the list, which holds
			// every technology value.
			this.supportedMonitorTechnologies = Collections.unmodifiableCollection(this.doGetSupportedMonitorTechnologies());
		}
		return this.supportedMonitorTechnologies;
	}
	
}
