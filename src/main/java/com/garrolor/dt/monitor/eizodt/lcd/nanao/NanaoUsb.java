/*
 * Talks to EIZO monitors (vendor ID 0x056d, capability usage page 0x0080) through USB HID feature
 * reports, in one of two modes chosen by probing usage page 0xff30 usage 0x0008. In plain mode a
 * register is read or written as the feature report with the same ID. In biosFreezeSupported mode
 * each register access is wrapped in a SEND or RECEIVE report, short or long, that carries a
 * six-byte header of upage, usage and device PIN; the upage/usage pair comes from a report
 * descriptor fetched from the device in 0x200-byte chunks. getReport and setReport go through
 * getFeatureReportEx and setFeatureReportEx, and they close the port when an access fails. doRead
 * and doWrite carry PS2 data through usage page 0xff10 usage 0x0071, and the last read is cached
 * until the next write. The mode flag, PIN, descriptor and long payload length are each cached per
 * instance once obtained, so the descriptor must be loaded before any long payload is sent or
 * received.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.usb.AbstractUsbPort;
import com.garrolor.dt.comm.usb.AbstractUsbPortPeer;
import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.comm.usb.UsbPortPeerSetting;
import com.garrolor.dt.commons.concurrent.ThreadHelper;
import com.garrolor.dt.commons.io.OSType;
import com.garrolor.dt.commons.io.UnsupportedOSTypeException;
import com.garrolor.dt.commons.lang.StringHelper;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.math.Converter;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.commons.verifier.VerifierException;
import com.garrolor.dt.commons.verifier.Verify;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.g5.UsbReportDescriptor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class NanaoUsb extends AbstractUsbPort implements NanaoComm
{

	enum NanaoUsbCommand
	{
		READ((byte) 0x01), WRITE((byte) 0x02);

		private final byte byteCode;
		NanaoUsbCommand(byte byteCode)
		{
			this.byteCode = byteCode;
		}
		public final byte getByteCode()
		{
			return byteCode;
		}
	}

	/**
	 * Cache of the last PS2 read buffer (256 bytes once filled); an empty array means doRead must
	 * poll the device, and doWrite empties it again.
	 */
	private byte[] cashedValue = new byte[]
	{};

	/**
	 * One length byte plus up to 32 data bytes, the size of every PS2 report written by doWrite.
	 */
	final int NANAO_PS2LENGTH = 33;

	private static final int EIZO_JAPAN_VENDORID = 0x056d;
	private static final int MONITOR_USAGE_PAGE = 0x0080;

	/**
	 * Passed to ThreadHelper.uninterruptableSleep after each empty PS2 poll in doRead.
	 */
	private final int WAITTIME = 30;

	/**
	 * Static, so setSerialNumberTimeoutMode changes the poll limit of every instance: 15 polls
	 * when true, 400 otherwise.
	 */
	private static boolean serialNumberTimeoutMode = false;

	/**
	 * Null until probed by isBiosFreezeSupported or set by readPortName; once set, it selects the
	 * framed or plain path for every register access.
	 */
	private Boolean biosFreezeSupported;

	/**
	 * Two-byte PIN, read once from the PIN_CODE report and copied into bytes 4-5 of every framed
	 * command.
	 */
	private byte[] pin;

	/**
	 * Filled by getEizoUsbReportDescriptor; the framed paths look up upage/usage by report ID in
	 * it and read its max length, so they need it loaded first.
	 */
	private UsbReportDescriptor eizoUsbReportDescriptor;

	/**
	 * Payloads of up to this many bytes use the SHORT report IDs with a 32-byte payload; larger
	 * ones use the LONG IDs.
	 */
	private final int SHORT_PAYLOAD_LENGTH = 32;

	/**
	 * Taken from the descriptor's max length the first time a long payload is sent or received,
	 * then reused.
	 */
	private Integer long_payload_length;

	/**
	 * Shared by doRead (empty polls tolerated after data has arrived) and checkRetry (last retry
	 * index before giving up).
	 */
	private final int MAX_RETYRY_COUNT = 3;

	public NanaoUsb(NanaoUsbSetting usbSetting)
	{
		super(usbSetting);
	}


	/**
	 * Returns the report descriptor of the EIZO USB device.<br>
	 * The descriptor is read from the device once and then cached.
	 *
	 * @return the report descriptor of the EIZO USB device, or null when the device doesn't support the bios freeze
	 *         issue or the descriptor could not be read
	 *
	 * @throws ResourceException
	 */
	public UsbReportDescriptor getEizoUsbReportDescriptor() throws ResourceException
	{
		// Both branches return the cached field; it is only filled here while biosFreezeSupported
		// mode holds, so in plain mode the result stays null.
		if (isBiosFreezeSupported() == true)
		{
			if (eizoUsbReportDescriptor == null)
			{
				// Each chunk is 0x204 bytes: a four-byte header (bytes 0-1 the sequence, bytes 2-3
				// the total length in the first chunk) followed by up to 0x200 descriptor bytes.
				final byte DESCRIPTOR_ID = 0x01;
				final int EIZO_USB_DESCRIPTOR_LENGTH = 0x0204;
				final int SEPARATED_LENGTH = 0x0200;

				// Without the 0xff30 descriptor register the method returns null and sends no
				// request.
				UsbPortPeer.ReportProperties reportProperties = getPeer().readReportProperties(0xff30, DESCRIPTOR_ID);
				if (reportProperties.isAvailable())
				{
					byte[] receiveData;
					byte[] eizoUsbDescriptor = null;
					byte[] sendData = new byte[EIZO_USB_DESCRIPTOR_LENGTH];
					int descriptorLength = 0;
					// Up to 10 re-requests after the first try, so at most 11 full transfers; when
					// all of them fail the field stays null.
					final int MAX_RETRY_COUNT = 10;
					int readCount = 0;
					int separatedCount = 0;
					int retryCount = 0;

					// On any ResourceException, including one from the device I/O itself, the
					// outer loop re-sends the zero-filled request and restarts the chunk sequence
					// from scratch.
					while (true)
					{
						/* send the get Report Descriptor command */
						setFeatureReportToBiosFreezeExMonitor(DESCRIPTOR_ID, null, EIZO_USB_DESCRIPTOR_LENGTH,
								sendData);
						try
						{
							// Reset on each attempt so that a retry keeps neither a partly filled
							// buffer nor a stale sequence.
							descriptorLength = 0;
							eizoUsbDescriptor = null;
							readCount = 0;
							separatedCount = 0;

							while (true)
							{
								/* read from device */
								receiveData = getFeatureReportFromBiosFreezeExMonitor(DESCRIPTOR_ID, null,
										EIZO_USB_DESCRIPTOR_LENGTH);

								/* get the descriptor Length */
								if (receiveData[1] == 0x00)
								{
									// A zero in byte 1 marks the first chunk; its bytes 2-3 give
									// the descriptor length and size the buffer.
									descriptorLength = Converter.intFromByteArray(new byte[]
									{ receiveData[2], receiveData[3] }, true);
									eizoUsbDescriptor = new byte[descriptorLength];
								}

								/* check the received seqence number is correct */
								separatedCount = Converter.intFromByteArray(new byte[]
								{ receiveData[0], receiveData[1] }, false) / 2;

								// The chunk index (bytes 0-1 halved) must equal the number of
								// chunks read so far; a skipped or repeated chunk aborts this
								// attempt and triggers a new request.
								if (separatedCount != readCount)
								{
									throw new ResourceException("Invalid data is acruired. Retry!");
								}
								readCount++;

								// Bytes still to copy at this chunk's offset. Example: a
								// 0x300-byte descriptor copies 0x200 bytes from chunk 0 and 0x100
								// from chunk 1, and chunk 2 gives 0x300 - 0x400 < 0, which ends
								// the loop; the loop therefore stops only after reading one chunk
								// past the end.
								int dataSize = descriptorLength - (SEPARATED_LENGTH * separatedCount);
								if (dataSize <= 0)
								{
									break;
								}

								/* set the descriptor data */
								if (dataSize > SEPARATED_LENGTH)
								{
									dataSize = SEPARATED_LENGTH;
								}
								// Data starts after the four-byte header and lands at 0x200 times
								// the chunk index.
								System.arraycopy(receiveData, 4, eizoUsbDescriptor, SEPARATED_LENGTH * separatedCount,
										dataSize);
							}

							// Built only after the whole sequence has been read without error.
							eizoUsbReportDescriptor = new UsbReportDescriptor(eizoUsbDescriptor);

							break;
						} catch (ResourceException e)
						{
							if (retryCount < MAX_RETRY_COUNT)
							{
								retryCount++;
								continue;
							}
							else
							{
								break;
							}
						}
					}

				}
			}
			return eizoUsbReportDescriptor;
		}
		else
		{
			return eizoUsbReportDescriptor;
		}
	}


	/**
	 * Searches all USB/HID Nanao Serial Numbers.
	 *
	 * @return Matching Serial Numbers or an empty Collection if no device is found.
	 */
	public static Collection<String> findNanaoSerialNumbers()
	{
		// make fake settings
		NanaoUsbSetting dummySetting = new NanaoUsbSetting("unneededDummySerialNumber");
		// A ResourceException and an unsupported OS are both logged and end in the empty list
		// below, so neither reaches the caller.
		try
		{
			return AbstractUsbPort.findAllSerialNumbers(dummySetting);
		} catch (ResourceException oException)
		{
			LogHelper.debug(NanaoUsb.class, oException.getMessage());
		} catch (UnsupportedOSTypeException oException)
		{
			LogHelper.info(NanaoUsb.class, oException, "NanaoUsb.findNanaoSerialNumbers does not support OSType "
					+ OSType.detect() + "!");
		}
		return Collections.emptyList();
	}

	/**
	 * Gets report
	 *
	 * @param reg_id
	 *            register id
	 * @param byteSize
	 * @return reported value
	 * @throws ResourceException
	 */
	@Override
	public byte[] getReport(byte reg_id, int byteSize, boolean isFF30Command) throws ResourceException
	{
		// On a failed read the port is closed and the original exception rethrown; if closing also
		// fails, a new "close failed" exception replaces it.
		try
		{
			return getFeatureReportEx(reg_id, byteSize, isFF30Command);
		} catch (ResourceException oCommErrorEx)
		{
			try
			{
				LogHelper.debug(this, "read failed, close com - %s", oCommErrorEx.getMessage());
				close();
			} catch (ResourceException e)
			{
				throw new ResourceException("close failed");
			}
			throw oCommErrorEx;
		}
	}

	/* (non-Javadoc)
	 * @see com.garrolor.dt.monitor.eizodt.lcd.nanao.NanaoComm#getReportDescriptor()
	 */
	@Override
	public byte[] getReportDescriptor() throws ResourceException {
		// Always an empty array; the descriptor used by the framed path is obtained through
		// getEizoUsbReportDescriptor instead.
		return  new byte[0];
	}

	/**
	 * Gets report properties
	 *
	 * @param usagePage
	 *            usage page
	 * @param usage
	 *            usage
	 * @return report properties, or null if the operation fails or no report descriptor is available.
	 */
	@Override
	public final UsbPortPeer.ReportProperties getReportProperties(int usagePage, int usage, boolean isFF30Command)
	{
		try
		{

			// FF30 commands skip the descriptor and query the peer directly even in
			// biosFreezeSupported mode; every other lookup in that mode uses the device-supplied
			// descriptor, which is fetched here on first use.
			if ((isBiosFreezeSupported() == true)&&(isFF30Command != true))
			{

				UsbReportDescriptor usbReportDescriptor = getEizoUsbReportDescriptor();
				if (usbReportDescriptor != null)
				{
					return usbReportDescriptor.getReportProperties(usagePage, usage);
				}
				else
				{
					return null;
				}

			}
			else
			{

				return getPeer().readReportProperties(usagePage, usage);
			}
		} catch (Exception e)
		{
			// Any failure, including a failed mode probe, is logged and reported as null, so
			// callers must handle null rather than an exception.
			LogHelper.error(this, e.getMessage());
			return null;
		}
	}

	/**
	 * Reads port name (the serial number reported by the device).
	 *
	 * @return port name, trimmed.
	 * @throws com.garrolor.dt.commons.resourceman.ResourceException
	 */
	@Override
	public final String readPortName() throws ResourceException
	{
		byte[] bytValue = null;
		// The plain serial register is probed first, and its presence decides
		// biosFreezeSupported, overriding any earlier probe.
		UsbPortPeer.ReportProperties reportProperties = getPeer().readReportProperties(0xff00, 0x0035);
		if (reportProperties.isAvailable())
		{
			biosFreezeSupported = false;
			bytValue = getFeatureReport(reportProperties.getReportID(), reportProperties.getByteSize());
		}
		else
		{
			// Fallback serial register; if it is found, the instance switches to
			// biosFreezeSupported mode.
			reportProperties = getPeer().readReportProperties(0xff30, 0x0008);
			if (reportProperties.isAvailable())
			{
				biosFreezeSupported = true;
				bytValue = getFeatureReportFromBiosFreezeExMonitor(reportProperties.getReportID(), null,
						reportProperties.getByteSize());
				// Called so the PIN is cached before the first framed command.
				getPin();
			}
			else
			{
				throw new ResourceException("Register is not available");
			}
		}

		return StringHelper.getString(bytValue).trim();
	}

	@Deprecated
	public final byte[] readTest(int usagePage, int usage) throws ResourceException
	{
		// Reads the raw feature report for any usage page/usage pair, bypassing the framed path
		// and the close-on-failure handling.
		UsbPortPeer.ReportProperties reportProperties = getPeer().readReportProperties(usagePage, usage);
		if (reportProperties.isAvailable())
		{
			return getFeatureReport(reportProperties.getReportID(), reportProperties.getByteSize());
		}
		else
		{
			throw new ResourceException("Register is not available");
		}
	}

	/**
	 * Sets report
	 *
	 * @param reg_id
	 *            register id
	 * @throws ResourceException
	 */
	@Override
	public void setReport(byte reg_id, int byteSize, byte[] bytValue, boolean isFF30Command) throws ResourceException
	{
		// setFeatureReportEx already closes the port and rethrows on failure, so on this path
		// close is called a second time before the exception is rethrown.
		try
		{
			setFeatureReportEx(reg_id, byteSize, bytValue, isFF30Command);
		} catch (ResourceException oCommErrorEx)
		{
			try
			{
				LogHelper.debug(this, "write failed, close com - %s", oCommErrorEx.getMessage());
				close();
			} catch (ResourceException e)
			{
				throw new ResourceException("close failed");
			}
			throw oCommErrorEx;
		}
	}

	@Deprecated
	public final void writeTest(int usagePage, int usage, byte[] bytValue) throws ResourceException
	{
		UsbPortPeer.ReportProperties reportProperties = getPeer().readReportProperties(usagePage, usage);

		// A data length that differs from the report's byte size is rejected with a
		// VerifierException before anything is sent.
		Verify.equals("data.length", Integer.valueOf(bytValue.length), "reportCount",
				Integer.valueOf(reportProperties.getByteSize()), VerifierException.class);

		byte[] bytBiosFreeze = new byte[getFeatureReportByteLength()];

		setFeatureReport(reportProperties.getReportID(), reportProperties.getByteSize(), bytBiosFreeze);

	}

	/**
	 * Creates a duplicate of the EIZO Connected USB Device Communicator.<br>
	 * NOTE: This method has not been implemented yet!
	 *
	 * @return <code>Object</code>
	 * @throws CloneNotSupportedException
	 */
	@Override
	protected final Object clone() throws CloneNotSupportedException
	{
		LogHelper.warn(this, "NanaoUsb#clone is not implemented yet!");
		return super.clone();
	}

	/**
	 * Overrides <code>doOpen()</code> of AbstractUsbPort to NOP.
	 *
	 * @throws com.garrolor.dt.commons.resourceman.ResourceException
	 */
	@Override
	protected final void doOpen() throws ResourceException
	{
	}

	/**
	 * Reads PS2 data through the USB feature report.<br>
	 * The received data is cached until the next write.
	 *
	 * @throws com.garrolor.dt.commons.resourceman.ResourceException
	 */
	@Override
	protected final int doRead(byte[] dest) throws ResourceException
	{
		// An empty cache triggers a device poll; otherwise the cached bytes answer the read
		// without touching the device.
		if (cashedValue.length == 0)
		{
			UsbPortPeer.ReportProperties reportProperties = getPeer().readReportProperties(0xff10, 0x0071);
			byte[] byteValues;
			if (reportProperties != null && reportProperties.isAvailable())
			{
				byteValues = new byte[NANAO_PS2LENGTH];
			}
			else
			{
				throw new ResourceException("Register is not available");
			}
			int copyIndex = 0;
			int nullValueCount = 0;
			int i = 0;
			byte[] bytBufferData = new byte[8 * 32];
			int rangeOver = 32;

			int waitMaxCount;

			// With WAITTIME 30 after each empty poll, the sleeping alone can reach 15 × 30 = 450
			// units in timeout mode or 400 × 30 = 12000 units otherwise.
			if (serialNumberTimeoutMode == true)
			{
				waitMaxCount = 15;
			}
			else
			{
				waitMaxCount = 400;
			}

			for (i = 0; i < waitMaxCount; ++i)
			{
				// No need to convert to String, use raw byte array instead!
				byteValues = getFeatureReportEx(reportProperties.getReportID(), reportProperties.getByteSize(), false);
				// Byte 0 of each report counts the data bytes that follow it.
				int dateLength = byteValues[0] & 0xFF;

				if (dateLength <= 0)
				{
					// Empty polls count only once buffered data starts with a non-zero byte, so
					// the wait for a first reply can run to waitMaxCount; three empty polls in a
					// row after data end the read early.
					if (bytBufferData[0] != 0)
					{
						++nullValueCount;
						if (nullValueCount >= MAX_RETYRY_COUNT)
						{
							break;
						}
					}
					ThreadHelper.uninterruptableSleep(WAITTIME);
					continue;
				}

				// A report may announce at most 32 data bytes; a larger count aborts the read.
				if (dateLength > rangeOver)
				{
					throw new ResourceException("Available data length is overrange.");
				}

				// else.. over zero
				if (nullValueCount > 0)
				{
					nullValueCount = 0; // clear countup
				}

				// copy buffer the data, except the length data
				System.arraycopy(byteValues, 1, bytBufferData, copyIndex, dateLength);
				// Chunks are appended in arrival order, with no sleep after a non-empty report.
				// Example: a 5-byte report followed by an 8-byte report fills bytes 0-12.
				copyIndex += dateLength;
			}

			// A buffer still all zero after polling is treated as no reply.
			if (Arrays.equals(bytBufferData, new byte[8 * 32]))
			{
				throw new ResourceException("Read data is all 0.");
			}
			else
			{
				// copy actual data
				System.arraycopy(bytBufferData, 0, dest, 0, dest.length);
				// The whole 256-byte buffer is cached, not only dest, so later reads of up to 33
				// bytes are served from it until doWrite clears it.
				this.cashedValue = bytBufferData;
			}
		}
		else
		{
			//create date length error check
			if (dest.length > 33)
			{
				// Cached reads are limited to 33 bytes, the PS2 report length.
				throw new ResourceException("Invalid data length.");
			}
			//copy cash data
			System.arraycopy(cashedValue, 0, dest, 0, dest.length);
		}

		return dest.length;
	}

	/**
	 * Writes PS2 data through the USB feature report.<br>
	 * The first byte of the report holds the data length, followed by the data.
	 *
	 * @throws com.garrolor.dt.commons.resourceman.ResourceException
	 */
	@Override
	protected final int doWrite(byte[] bytValue) throws ResourceException
	{
		UsbPortPeer.ReportProperties reportProperties = getPeer().readReportProperties(0xff10, 0x0071);

		if (reportProperties == null || !reportProperties.isAvailable())
		{
			throw new ResourceException("NanaoUdb doesn't support to communication PS2.");
		}

		// check data length range; the first byte is reserved for the length
		if (bytValue.length > NANAO_PS2LENGTH - 1)
		{
			throw new ResourceException("The specified data is overrange.");
		}

		// create byte array to write. the array is filled up with 0.
		byte[] targetData = new byte[NANAO_PS2LENGTH];

		// Length prefix; for 3 data bytes the report is {3, d0, d1, d2} followed by 29 zero bytes.
		targetData[0] = (byte) bytValue.length;

		// SND_DATA
		System.arraycopy(bytValue, 0, targetData, 1, bytValue.length);

		setFeatureReport(reportProperties.getReportID(), NANAO_PS2LENGTH, targetData);

		// Clearing the cache makes the next doRead poll the device for the reply to this write.
		cashedValue = new byte[]
		{};

		return bytValue.length;
	}

	/**
	 * Returns the target vendor ID is EIZO.
	 *
	 * @return 1389 (0x056d)
	 */
	protected final int getVendorId()
	{
		return EIZO_JAPAN_VENDORID;
	}

	/**
	 * Returns whether the target product is Nanao.
	 *
	 * @return true if the caps usage page is the monitor usage page
	 */
	@Override
	protected final boolean isDesiredDeviceType() throws ResourceException
	{
		// The assertion runs only when assertions are enabled; the result itself depends only on
		// the capability usage page.
		assert isDesiredDeviceTypeSetting(((AbstractUsbPortPeer) getPeer()).getResourceSetting());
		return getPeer().getCapsUsagePage() == MONITOR_USAGE_PAGE ?
				true :
				false;
	}

	/**
	 * Returns whether the target setting condition is Nanao.
	 *
	 * @return true if the vendor ID of the setting is EIZO
	 */
	@Override
	protected final boolean isDesiredDeviceTypeSetting(UsbPortPeerSetting setting)
	{
		return setting.getVendorId() == getVendorId() ?
				true :
				false;
	}


	/**
	 * Static: the mode changes doRead polling on every NanaoUsb instance.
	 */
	public static void setSerialNumberTimeoutMode(boolean isSerialNumberTimeoutMode)
	{
		serialNumberTimeoutMode = isSerialNumberTimeoutMode;
	}

	/**
	 * Report IDs of the biosFreezeSupported protocol, dispatched on by the get and set helpers;
	 * any unlisted byte maps to UNKNOWN, which the receive path rejects and the send path ignores.
	 */
	private enum BiosFreezeSupportReportId
	{
		GET_REPORT_DESCRIPTOR((byte) 0x01),
		SEND_SHORT((byte) 0x02),
		RECEIVE_SHORT((byte) 0x03),
		SEND_LONG((byte) 0x04),
		RECEIVE_LONG((byte) 0x05),
		PIN_CODE((byte) 0x06),
		RESULT_OF_COMMAND((byte) 0x07),
		SERIAL_MONITORNAME((byte) 0x08),
		MONITOR_PROFILE((byte) 0x09),

		UNKNOWN((byte) 0x00);

		private byte reportId;
		BiosFreezeSupportReportId(byte reportId)
		{
			this.reportId = reportId;
		}
		public byte getReportId()
		{
			return this.reportId;
		}

		public static BiosFreezeSupportReportId getBiosFreezeSupportRreportId(byte reportId)
		{

			switch (reportId)
			{
			case 0x01:
				return GET_REPORT_DESCRIPTOR;
			case 0x02:
				return SEND_SHORT;
			case 0x03:
				return RECEIVE_SHORT;
			case 0x04:
				return SEND_LONG;
			case 0x05:
				return RECEIVE_LONG;
			case 0x06:
				return PIN_CODE;
			case 0x07:
				return RESULT_OF_COMMAND;
			case 0x08:
				return SERIAL_MONITORNAME;
			case 0x09:
				return MONITOR_PROFILE;
			default:
				return UNKNOWN;
			}

		}
	}

	/**
	 * Compares the six-byte upage/usage/PIN header echoed in the reply with the request; a match
	 * returns false. On a mismatch, upage 0xff02 with usage 0xc4 or 0xc7 fails at once. Otherwise
	 * a retry is allowed while currentRetryCount is below 3, so a command goes out at most four
	 * times (counts 0-3) before the exception.
	 */
	private boolean checkRetry(final int upage, final int usage,int currentRetryCount, byte[] sendData, byte[] receiveData) throws ResourceException
	{
		boolean needRetry = false;
		for (int i = 0; i < 2 + 2 + 2; i++)
		{
			if (sendData[i] != receiveData[i])
			{
				needRetry = true;
				break;
			}
		}

		if (needRetry == true)
		{
			if (upage == 0xff02)
			{
				switch (usage)
				{
				case 0xc4:
				case 0xc7:
					throw new ResourceException("The pin is not matched on getFeatureReport(not retry).");
				}
			}

			if (currentRetryCount >= MAX_RETYRY_COUNT)
			{
				throw new ResourceException("The pin is not matched on getFeatureReport.");
			}
			return true;
		}
		return false;
	}

	/**
	 * Reads byteSize bytes of register reg_id, framed through RECEIVE_SHORT or RECEIVE_LONG in
	 * biosFreezeSupported mode unless it is an FF30 command. Example: byteSize 4 requests a
	 * 32-byte short payload and keeps its first 4 bytes, while byteSize 40 uses RECEIVE_LONG with
	 * the descriptor's max length.
	 */
	private byte[] getFeatureReportEx(byte reg_id, int byteSize, boolean isFF30Command) throws ResourceException
	{
		byte[] bytValue;
		if (isBiosFreezeSupported() == true && !isFF30Command)
		{
			byte reportId;
			int reportLength;

			if (byteSize <= SHORT_PAYLOAD_LENGTH)
			{
				reportId = BiosFreezeSupportReportId.RECEIVE_SHORT.getReportId();
				reportLength = SHORT_PAYLOAD_LENGTH;

			}
			else
			{
				reportId = BiosFreezeSupportReportId.RECEIVE_LONG.getReportId();
				if (long_payload_length == null)
				{
					// Requires eizoUsbReportDescriptor to be loaded already, for example through
					// getReportProperties or getEizoUsbReportDescriptor.
					long_payload_length = eizoUsbReportDescriptor.getMaxLength();
				}
				reportLength = long_payload_length;
			}


			byte[] receiveData = getFeatureReportFromBiosFreezeExMonitor(reportId, reg_id, reportLength);
			bytValue = new byte[byteSize];
			System.arraycopy(receiveData, 0, bytValue, 0, byteSize);

		}
		else
		{
			bytValue = getFeatureReport(reg_id, byteSize);
		}
		return bytValue;
	}
	/**
	 * Descriptor, PIN, result, serial and profile IDs are plain reads. RECEIVE_SHORT/LONG send a
	 * request framed as upage, usage, PIN and byteSize zero bytes, read back the same length, and
	 * repeat while checkRetry reports a differing header.
	 */
	private byte[] getFeatureReportFromBiosFreezeExMonitor(byte receiveReportID, Byte realReportID,int byteSize) throws ResourceException
	{
		if (isBiosFreezeSupported() == true)
		{
			BiosFreezeSupportReportId reportId = BiosFreezeSupportReportId.getBiosFreezeSupportRreportId(receiveReportID);
			byte[] bytValue;
			switch (reportId)
			{
			case PIN_CODE:
			case RESULT_OF_COMMAND:
			case SERIAL_MONITORNAME:
			case MONITOR_PROFILE:
			case GET_REPORT_DESCRIPTOR:
				bytValue = getFeatureReport(receiveReportID, byteSize);
				break;
			case RECEIVE_SHORT:
			case RECEIVE_LONG:
				// realReportID, the register ID, selects the upage/usage pair from the descriptor.
				EizoUsb target = eizoUsbReportDescriptor.getEizoUsb(realReportID);
				if (target != null)
				{

					/*
					 * | upage(2) | usage(2) | pin(2) | read data |
					 */
					int commandLength = byteSize + 2 + 2 + 2;

					byte[] sendData = new byte[commandLength];

					byte[] targetSendData;
					/* upper */
					targetSendData = Converter.shortToByteArray((short)target.getUpage(), true);
					System.arraycopy(targetSendData, 0, sendData, 0, targetSendData.length);

					/* lower */
					targetSendData = Converter.shortToByteArray((short)target.getUsage(), true);
					System.arraycopy(targetSendData, 0, sendData, 2, targetSendData.length);
					/* pin */
					targetSendData = getPin();
					System.arraycopy(targetSendData, 0, sendData, 4, targetSendData.length);

					byte[] receiveData;
					int retryCount = 0;
					boolean doRetry = true;
					do
					{
						// RECEIVE IDs take the plain branch of
						// setFeatureReportToBiosFreezeExMonitor, so the request goes out
						// unchanged.
						setFeatureReportToBiosFreezeExMonitor(receiveReportID, null, commandLength, sendData);
						receiveData = getFeatureReport(receiveReportID, commandLength);

						doRetry = checkRetry(target.getUpage(),target.getUsage(),retryCount, sendData, receiveData);
						retryCount++;
					}while (doRetry);

					bytValue = new byte[byteSize];
					// Reply data begins after the echoed six-byte header.
					System.arraycopy(receiveData, 6, bytValue, 0, byteSize);
				}
				else
				{
					throw new ResourceException("The Upage/Usage correcponding the specified report ID doesn't exist.");
				}
				break;
			default:
				throw new ResourceException("Invalid report ID is specified in getFeatureReportEx.");
			}
			return bytValue;
		}
		else
		{
			throw new ResourceException("NanaoUsb#isBiosFreezeSupportted is false.");
		}
	}

	private byte[] getPin() throws ResourceException
	{
		// PIN_CODE takes the plain branch of getFeatureReportFromBiosFreezeExMonitor, so fetching
		// the PIN needs no PIN and does not recurse; the result is kept for the instance's
		// lifetime.
		if (pin == null)
		{
			pin = getFeatureReportFromBiosFreezeExMonitor(BiosFreezeSupportReportId.PIN_CODE.getReportId(), null, 2);
		}
		return pin;

	}


	/**
	 * Probes once and caches the answer; a failing peer call is logged and rethrown as a
	 * ResourceException, leaving the flag null so the next call probes again.
	 */
	private Boolean isBiosFreezeSupported() throws ResourceException
	{
		if (biosFreezeSupported == null)
		{
			UsbPortPeer.ReportProperties reportProperties;
			try
			{
				reportProperties = getPeer().readReportProperties(0xff30, 0x0008);
			} catch (Exception e)
			{
				LogHelper.error(e, e.getMessage());
				throw new ResourceException("Can't judge whether bios freeze issue is supportted or not");
			}
			biosFreezeSupported  = reportProperties.isAvailable();
		}
		return biosFreezeSupported;
	}
	/**
	 * Mirror of getFeatureReportEx for writes, choosing SEND_SHORT or SEND_LONG by byteSize. Any
	 * failure closes the port; a ResourceException is rethrown as is, and any other exception is
	 * wrapped in one.
	 */
	private void setFeatureReportEx(byte reg_id, int byteSize, byte[] bytValue, boolean isFF30Command) throws ResourceException
	{
		try
		{
			if ((isBiosFreezeSupported() == true) && (isFF30Command != true))
			{
				byte reportId;
				int reportLength;

				if (byteSize <= SHORT_PAYLOAD_LENGTH)
				{
					reportId = BiosFreezeSupportReportId.SEND_SHORT.getReportId();
					reportLength = SHORT_PAYLOAD_LENGTH;

				}
				else
				{
					reportId = BiosFreezeSupportReportId.SEND_LONG.getReportId();
					if (long_payload_length == null)
					{
						long_payload_length = eizoUsbReportDescriptor.getMaxLength();
					}
					reportLength = long_payload_length;
				}

				setFeatureReportToBiosFreezeExMonitor(reportId, reg_id, reportLength, bytValue);

			}
			else
			{
				setFeatureReport(reg_id, byteSize, bytValue);
			}
		} catch (ResourceException oCommErrorEx)
		{
			try
			{
				LogHelper.debug(this, "write failed, close com - %s", oCommErrorEx.getMessage());
				close();
			} catch (ResourceException e)
			{
				throw new ResourceException("close failed");
			}
			throw oCommErrorEx;
		} catch (Exception oCommErrorEx)
		{
			try
			{
				LogHelper.debug(this, "write failed, close com - %s", oCommErrorEx.getMessage());
				close();
			} catch (ResourceException e)
			{
				throw new ResourceException("close failed");
			}
			throw new ResourceException(oCommErrorEx);
		}
	}

	/**
	 * Descriptor, receive, PIN and serial IDs are sent as given. SEND_SHORT/LONG are framed as
	 * upage, usage, PIN and bytValue, zero-padded to byteSize + 6, so bytValue must not exceed
	 * byteSize. A register with no descriptor entry, and the result, profile and unknown IDs, send
	 * nothing and raise no error.
	 */
	private void setFeatureReportToBiosFreezeExMonitor(byte sendReportID,Byte realReportID,int byteSize, byte[] bytValue) throws ResourceException
	{
		if (isBiosFreezeSupported() == true)
		{
			BiosFreezeSupportReportId reportId = BiosFreezeSupportReportId.getBiosFreezeSupportRreportId(sendReportID);

			switch (reportId)
			{
			case GET_REPORT_DESCRIPTOR:
			case RECEIVE_SHORT:
			case RECEIVE_LONG:
			case PIN_CODE:
			case SERIAL_MONITORNAME:
				setFeatureReport(sendReportID, byteSize, bytValue);
				break;
			case SEND_SHORT:
			case SEND_LONG:
				EizoUsb target = eizoUsbReportDescriptor.getEizoUsb(realReportID);
				if (target != null)
				{
					/*
					 * | upage(2) | usage(2) | pin(2) | bytValue |
					 */
					int commandLength = byteSize + 2 + 2 + 2;

					byte[] sendData = new byte[commandLength];

					byte[] targetSendData;
					/* upper */
					targetSendData = Converter.shortToByteArray((short)target.getUpage(), true);
					System.arraycopy(targetSendData, 0, sendData, 0, targetSendData.length);

					/* lower */
					targetSendData = Converter.shortToByteArray((short)target.getUsage(), true);
					System.arraycopy(targetSendData, 0, sendData, 2, targetSendData.length);
					/* pin */
					targetSendData = getPin();
					System.arraycopy(targetSendData, 0, sendData, 4, targetSendData.length);

					/* data */
					System.arraycopy(bytValue, 0, sendData, 6, bytValue.length);

					setFeatureReport(sendReportID, commandLength, sendData);
				}
				break;
			default:
				break;
			}
		}
		else
		{
			// In plain mode every call ends here, whatever the report ID.
			throw new ResourceException("Invalid report ID is specified in getFeatureReportEx.");
		}


	}
}
