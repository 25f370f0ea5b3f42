/*
 * Adapts a SensorProxy, built from a caller-supplied calibrator object, to the MeasurementDevice
 * interface. Every overridden method first prints a label naming the call to standard output. The
 * proxy is read only in measure, which turns the proxy's double array into a LuminanceValue.
 * ringBufferMeasure hands this instance to MDevMeasurementValueProvider as the value source for a
 * RingBufferMeasurement, then reads the mean back out of the caller's ring buffer. The
 * MeasurementDeviceInfo passed to the constructor is held and returned as is by
 * getMeasurementDeviceInfo.
 */
package com.garrolor.radics5.egdCalibration.measurementdevice;

import com.garrolor.dt.comm.api.Comm;
import com.garrolor.dt.comm.api.CommSetting;
import com.garrolor.dt.commdevice.api.RushModeParameters;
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
import com.garrolor.dt.mdev.api.DistanceMode;
import com.garrolor.dt.mdev.api.MDevMeasurementValueProvider;
import com.garrolor.dt.mdev.api.MeasurementDevice;
import com.garrolor.dt.mdev.api.MeasurementDeviceSetting;
import com.garrolor.dt.mdev.api.MeasurementDeviceType;
import com.garrolor.radics5.proxy.SensorProxy;

import java.util.Collection;

/**
 * Native's sensor. 
 */
public class NativeSensor implements MeasurementDevice {
	
	/**
	 * This field is package-private and is set only in the constructor; measure is the one method
	 * that reads from it.
	 */
	SensorProxy sensorProxy;
	/**
	 * Held for getMeasurementDeviceInfo, which returns this same reference rather than a copy.
	 */
	MeasurementDeviceInfo measurementDeviceInfo;
	
	//コンストラクタ
	public NativeSensor(Object baseCalibrator, MeasurementDeviceInfo measurementDeviceInfo){ 
		// The calibrator is typed Object and passed straight to the SensorProxy constructor;
		// nothing here checks its type or whether it is null.
		sensorProxy = new SensorProxy(baseCalibrator);
		this.measurementDeviceInfo = measurementDeviceInfo;
	}
	
	@Override
	public boolean checkConnection(){
		System.out.println("checkConnection\n");
		return false;
	}
	@Override
	public void cleanUp() throws ResourceException{
		System.out.println("cleanUp\n");
	}
	@Override
	public CommSetting getCommSetting() {
		System.out.println("getCommSetting\n");
		return null;
	}
	@Override
	public String getDeviceId() throws ResourceException{
		System.out.println("getDeviceId\n");
		return null;
	}
	@Override
	public String getDeviceId(boolean forceReadingFromDevice) throws ResourceException {
		System.out.println("getDeviceId forceReadingFromDevice\n");
		return null;
	}
	@Override
	public String getDeviceName(){
		System.out.println("getDeviceName\n");
		return null;
	}
	@Override
	public MeasurementDeviceSetting getDeviceSetting() {
		System.out.println("getDeviceSetting\n");
		return null;
	}
	@Override
	public String getDeviceType() throws ResourceException{
		System.out.println("getDeviceType\n");
		return null;
	}
	@Override
	public String getManufacturer(){
		System.out.println("getManufacturer\n");
		return null;
	}
	@Override
	public RushModeParameters getRushModeParameters() {
		System.out.println("getRushModeParameters\n");
		return null;
	}
	@Override
	public String getSerialNumberString() throws ResourceException{
		System.out.println("getSerialNumberString\n");
		return null;
	}
	@Override
	public Long getSettingId(){
		System.out.println("getSettingId\n");
		return null;
	}
	@Override
	public boolean isRushMode(){
		System.out.println("isRushMode\n");
		return false;
	}
	@Override
	public Comm leaseComm() throws ResourceException,NullPointerException{
		System.out.println("leaseComm\n");
		return null;
	}
	@Override
	public void release(){
		System.out.println("release\n");
	}
	@Override
	public void releaseComm(Comm comm){
		System.out.println("releaseComm\n");
	}
	@Override
	public LuminanceValue getMeasuredValue() throws ResourceException {
		System.out.println("getMeasuredValue\n");
		return null;
	}
	@Override
	public MeasurementDeviceInfo getMeasurementDeviceInfo()throws ResourceException {
		System.out.println("getMeasurementDeviceInfo\n");
		// Returns the reference given to the constructor, so the result is null if the constructor
		// received null.
		return this.measurementDeviceInfo;
	}
	@Override
	public MeasurementDeviceType getMeasurementDeviceType() {
		System.out.println("getMeasurementDeviceType\n");
		return null;
	}
	@Override
	public MonitorTechnology getMonitorTechnology() throws ResourceException {
		System.out.println("getMonitorTechnology\n");
		return null;
	}
	@Override
	public Collection<DistanceMode> getSupportedDistanceModes() {
		System.out.println("getSupportedDistanceModes\n");
		return null;
	}
	@Override
	public boolean isColorDevice() throws ResourceException {
		System.out.println("isColorDevice\n");
		return false;
	}
	@Override
	public boolean isMonitorSupported(MonitorInfo monitorInfo) throws ResourceException {
		System.out.println("isMonitorSupported\n");
		return false;
	}
	@Override
	public boolean isZeroCalibrationSupported() throws ResourceException {
		System.out.println("isZeroCalibrationSupported\n");
		return false;
	}
	@Override
	public LuminanceValue measure() throws ResourceException {
		System.out.println("measure\n");
		// The proxy returns a raw double array, and the check below guards against a short or
		// missing result before it is indexed.
		double[] measureValueFromProxy = sensorProxy.measure();

		// Fewer than three entries would make the indexing below throw
		// ArrayIndexOutOfBoundsException, so a null or short array becomes a ResourceException
		// instead: {12.5, 0.31} fails here, while {12.5, 0.31, 0.33, 9.0} passes and its fourth
		// entry is ignored.
		if(measureValueFromProxy == null || measureValueFromProxy.length < 3) {
			throw new ResourceException("Measure Failed. Illegal value.");
		}
		// Entries 0, 1 and 2 go to the LuminanceValue constructor in that order.
		LuminanceValue measureValue = new LuminanceValue(measureValueFromProxy[0],
				measureValueFromProxy[1],
				measureValueFromProxy[2]);
		return measureValue;
	}
	
	@Override
	public void resetDevice() throws ResourceException {
		System.out.println("resetDevice\n");
	}
	@Override
	public void setDistanceMode(DistanceMode distanceMode) throws ResourceException {
		System.out.println("setDistanceMode\n");
	}
	@Override
	public void setMonitorColorType(ColorType monitorColorType) {
		System.out.println("setMonitorColorType\n");
	}
	@Override
	public void setMonitorTechnology(MonitorTechnology monitorTechnology) {
		System.out.println("setMonitorTechnology\n");
	}
	@Override
	public LuminanceValue ringBufferMeasure(int timeoutInMillis, int intervalInMillis, Tolerance tolerance, LuminanceRingBuffer ringBuffer, @SuppressWarnings("unchecked") BreakConditionProvider<RingBuffer<LuminanceValue>>... breakConditionProviders) throws NoStableMeasurementException, MeasurementException {
		System.out.println("ringBufferMeasure\n");
		
		// The caller's ring buffer is handed to RingBufferMeasurement, and this instance is
		// wrapped as the value source; the timeout, interval, tolerance and break conditions pass
		// through unchanged.
		RingBufferMeasurement<LuminanceValue> rbm =new RingBufferMeasurement<LuminanceValue>(timeoutInMillis, intervalInMillis,
				tolerance, new MDevMeasurementValueProvider(this),
				ringBuffer, breakConditionProviders);
		
		// This call must run before the mean is read; NoStableMeasurementException and
		// MeasurementException from it propagate to the caller unchanged.
		rbm.measure();
		// The result comes from the ring buffer object the caller supplied, not from rbm, so it
		// reflects whatever that buffer holds once measure returns.
		return ringBuffer.getMeanLuminanceValue();
	}
}
