package com.garrolor.dt.comm.usb;

import com.garrolor.dt.commons.resourceman.Resource;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;

/**
 * A leasable handle to one HID device, created and pooled per UsbPortPeerSetting by UsbManager.
 */
public interface UsbPortPeer extends Resource<UsbPortPeer, UsbPortPeerSetting> {
	
	void cancelIo() throws ResourceException;
	/**
	 * The result array receives the data read by the read started with startReadAsync.
	 */
	void finishReadAsync(byte[] result, long timeout) throws ResourceException;
	
	/**
	 * @return the Hid Usage Page specified by the Hid device's manufacturer.<br>
	 * 			Device vendors can define their own Usage Page.
	 * @throws ResourceException 
	 */
	int getCapsUsagePage() throws ResourceException;
	
	/**
	 * To Read the device feature from Hid device.
	 * 
	 * @param reportID
	 * 				: the report ID. Hid Feature Usage Page which be defined by the manufacture.<br>
	 * 			ReportID ranges from 0x00 to 0xff (decimal 0 to 255)
	 * @param outFeatureData
	 * 				: the output parameter. The data from Hid device will be stored into this array<br>
	 * 			Make sure that the array has enough size to store the data.
	 * @param offset
	 * 				: the offset indicates starting position or index from which the array will be stored.
	 * @param length
	 * 				: how many data will be read.
	 * @throws ResourceException
	 */
	void getFeatureReport(byte reportID, byte[] outFeatureData, int offset, int length) throws ResourceException;
	
	/**
	 * @return the FeatureReportByteLength is usually specified by Hid Manufacturer.<br>
	 * 			The Byte Length indicates for the necessary length of that of the Feature Report.
	 * @throws ResourceException
	 */
	int getFeatureReportByteLength() throws ResourceException;
	
	/**
	 * @return InputReportByteLength is usually specified by Hid Manufacturer.<br>
	 * 			The Byte Length indicates for the necessary length of that of the Input Report.
	 * @throws ResourceException
	 */
	int getInputReportByteLength() throws ResourceException;
	
	/**
	 * @return the MaxOutputReportByteLength is usually specified by Hid Manufacturer..<br>
	 * 			The Byte Length indicates for the necessary length of the Output Report
	 * @throws ResourceException
	 */
	int getOutputReportByteLength() throws ResourceException;
	
	int getProductId() throws ResourceException;
	String getSerialNumber() throws ResourceException;
	int getVendorId() throws ResourceException;
	boolean isHidDevice() throws ResourceException;
	ReportProperties readReportProperties(int hidUsagePage, int hidUsage) throws ResourceException;
	/**
	 * Java bytes are signed, so report IDs above 127 are passed as negative values, e.g. 0x80
	 * becomes -128.
	 */
	void setFeatureReport(byte reportID, byte[] featureData, int offset, int length) throws ResourceException;
	void startReadAsync(int reportSize) throws ResourceException;
	int writeAsync(byte[] data, int off, int len, long timeout) throws ResourceException;
	
	public static class ReportProperties {
		private final boolean available;
		private final int byteSize;
		private final long maxValue;
		private final long minValue;
		private final byte reportID;
		
		public ReportProperties(boolean available, byte reportID, long minValue, long maxValue, int byteSize) {
			super();
			this.available = available;
			this.reportID = reportID;
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.byteSize = byteSize;
		}
		
		/**
		 * Fixed layout: [report ID, min, max, byte size], verified against length 4, e.g. {1, 0,
		 * 100, 2} gives ID 1, range 0 to 100, 2 bytes.
		 */
		public ReportProperties(boolean available, long[] data) {
			Verify.arrayLength("data", data, 4, VerifierException.class);
			this.available = available;
			// Narrowed to byte, so 255 is stored as -1.
			reportID = (byte)data[0];
			minValue = data[1];
			maxValue = data[2];
			// Narrowed to int; values outside the int range wrap around.
			byteSize = (int)data[3];
		}
		/**
		 * @return the byteSize
		 */
		public final int getByteSize() {
			return byteSize;
		}
		/**
		 * @return the maxValue
		 */
		public final long getMaxValue() {
			return maxValue;
		}
		/**
		 * @return the minValue
		 */
		public final long getMinValue() {
			return minValue;
		}
		/**
		 * @return the reportID
		 */
		public final byte getReportID() {
			return reportID;
		}
		/**
		 * @return <code>true</code> if this report has data from HID. Otherwise <code>false</code>.
		 */
		public final boolean isAvailable() {
			return available;
		}
	}
	
}
