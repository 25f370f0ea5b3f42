package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.commons.resourceman.ResourceException;
import com.garrolor.dt.monitor.api.AbstractProperties;
import com.garrolor.dt.monitor.api.NumberRegisterProperties;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.dummy.NanaoDummyLcd;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.dummy.NanaoDummyMonitorSetting;

/**
 * The implementation of RegisterProperties for a Nanao device. <br>
 * Reports and registers are addressed by their UsagePage and Usage.
 */
public class NanaoRegisterProperties extends AbstractProperties<AbstractNanaoProtocol> implements NumberRegisterProperties<AbstractNanaoProtocol> {

	/**
	 * Fixed at construction and returned unchanged by isReadable and isWriteable.
	 */
	private final boolean						readable;

	/**
	 * Not final: null means the report is looked up from the monitor on first use and then kept.
	 * The deprecated test constructor sets it after delegating.
	 */
	private UsbPortPeer.ReportProperties		reportProperties;

	private final int							uspage;

	private final int							ususage;

	private final boolean						writeable;

	/**
	 * Creates new properties, defaulting to active caching
	 * 
	 * @param uspage
	 *            The UsagePage
	 * @param ususage
	 *            The Usage
	 * @param commProtocol
	 *            The assigned protocol to use for properties that have not been set already
	 */
	public NanaoRegisterProperties(final int uspage, final int ususage, final AbstractNanaoProtocol commProtocol) {
		// Readable, writeable and caching all default to true.
		this(uspage, ususage, true, true, commProtocol);
	}

	/**
	 * Creates new properties
	 * 
	 * @param uspage
	 *            The UsagePage
	 * @param ususage
	 *            The Usage
	 * @param commProtocol
	 *            The assigned protocol to use for properties that have not been set already
	 * @param cachingActive
	 *            {@code true} to activate caching immediately
	 */
	public NanaoRegisterProperties(final int uspage, final int ususage, final AbstractNanaoProtocol commProtocol,
			final boolean cachingActive) {
		// Readable and writeable both default to true.
		this(uspage, ususage, true, true, commProtocol, cachingActive);
	}

	/**
	 * Creates new properties
	 * 
	 * @param uspage
	 *            The UsagePage
	 * @param ususage
	 *            The Usage
	 * @param readable
	 *            Is the register readable
	 * @param writeable
	 *            Is the register writable
	 * @param commProtocol
	 *            The assigned protocol to use for properties that have not been set already
	 * @param cachingActive
	 *            {@code true} to activate caching immediately
	 */
	public NanaoRegisterProperties(final int uspage, final int ususage, final boolean readable, final boolean writeable,
			final AbstractNanaoProtocol commProtocol, final boolean cachingActive) {
		// reportProperties stays null here, so the first getter call reads it through the
		// protocol.
		super(commProtocol, cachingActive, 800L, null, 0, null);

		this.uspage = uspage;
		this.ususage = ususage;
		this.readable = readable;
		this.writeable = writeable;
	}

	/**
	 * Create properties with given values
	 * 
	 * @param uspage
	 *            The UsagePage for the register
	 * @param ususage
	 *            The Usage for the register
	 * @param readable
	 *            Whether the register can be read
	 * @param writeable
	 *            Whether the register can be written
	 * @param commProtocol
	 *            The assigned protocol to use for properties that have not been set already
	 * @param cachingActive
	 *            {@code true} to activate caching immediately
	 * @param reportProperties
	 *            Properties of the assigned report or {@code null} to detect automatically on demand
	 */
	public NanaoRegisterProperties(final int uspage, final int ususage, final boolean readable, final boolean writeable,
			final AbstractNanaoProtocol commProtocol, final boolean cachingActive, final UsbPortPeer.ReportProperties reportProperties) {
		// Same base setup as the other constructor. A non-null reportProperties means the monitor
		// is never asked for it.
		super(commProtocol, cachingActive, 800L, null, 0, null);

		this.uspage = uspage;
		this.ususage = ususage;
		this.readable = readable;
		this.writeable = writeable;
		this.reportProperties = reportProperties;
	}

	/**
	 * Creates new properties, defaulting to active caching
	 * 
	 * @param uspage
	 *            The UsagePage
	 * @param ususage
	 *            The Usage
	 * @param readable
	 *            Is the register readable
	 * @param writeable
	 *            Is the register writable
	 * @param commProtocol
	 *            The assigned protocol to use for properties that have not been set already
	 */
	protected NanaoRegisterProperties(final int uspage, final int ususage, final boolean readable, final boolean writeable,
			final AbstractNanaoProtocol commProtocol) {
		// Caching is always active through this constructor.
		this(uspage, ususage, readable, writeable, commProtocol, true);
	}

	/**
	 * Helper constructor for testing purposes. No USAGE or USAGE PAGE will be assigned.
	 * 
	 * @param minValue
	 *            The minimum
	 * @param maxValue
	 *            The maximum
	 * @param byteSize
	 *            The number of bytes this property uses
	 */
	@Deprecated
	protected NanaoRegisterProperties(final int minValue, final int maxValue, final int byteSize) {
		// UsagePage and Usage are 0 and the protocol wraps a dummy LCD. Because reportProperties
		// is set on the next line, getReportProperties never uses that protocol.
		this(0, 0, true, true, new NanaoProtocol(new NanaoDummyLcd(new NanaoDummyMonitorSetting())));
		// The report is marked available, with report ID 0 and the given range and byte size.
		this.reportProperties = new UsbPortPeer.ReportProperties(true, (byte) 0, minValue, maxValue, byteSize);
	}

	/**
	 * <p>
	 * {@inheritDoc} <b>Reports</b> are identified by USAGE PAGE and USAGE.
	 */
	@Override
	public final Long getMaxValue() throws ResourceException {
		// The first call to any report-based getter may read from the monitor and throw
		// ResourceException.
		return getReportProperties().getMaxValue();
	}

	/**
	 * <p>
	 * {@inheritDoc} <b>Reports</b> are identified by USAGE PAGE and USAGE.
	 */
	@Override
	public final Long getMinValue() throws ResourceException {
		return getReportProperties().getMinValue();
	}

	/**
	 * <p>
	 * {@inheritDoc} <b>Reports</b> are identified by USAGE PAGE and USAGE.
	 * 
	 */
	@Override
	public final int getRegisterNumber() throws ResourceException {
		// The report ID is a byte widened to int, so the sign carries over: ID 0x80 gives -128.
		return getReportId();
	}

	/**
	 * @return The reportID that this register uses.
	 * @throws ResourceException
	 *             If the ReportProperties cannot be retrieved
	 */
	public final byte getReportId() throws ResourceException {
		return getReportProperties().getReportID();
	}

	/**
	 * <p>
	 * {@inheritDoc} <b>Reports</b> are identified by USAGE PAGE and USAGE.
	 */
	@Override
	public final int getSize() throws ResourceException {
		// Size in bytes as reported for this report, not a fixed value.
		return getReportProperties().getByteSize();
	}

	/**
	 * Reports are identified by uspage itself and their ususage.
	 * 
	 * @return UsagePage of the Report in HID definition
	 */
	public final int getUspage() {
		return uspage;
	}

	/**
	 * Reports are identified by uspage itself and their ususage.
	 * 
	 * @return Usage of the Report in HID definition
	 */
	public final int getUsusage() {
		return ususage;
	}

	/**
	 * Returns if the Report for the Register is present and available on the monitor or not
	 * 
	 * @return {@code true} if this Report is available on the monitor
	 * @throws ResourceException
	 *             If the ReportProperties cannot be retrieved
	 */
	@Override
	public final boolean isAvailable() throws ResourceException {
		return getReportProperties().isAvailable();
	}

	/**
	 * Always returns {@code true} as NANAO is serialized to BigEndian
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isBigEndian() {
		// Fixed value that ignores the report and the caching settings.
		return true;
	}

	/**
	 * Returns if reading this register is allowed or not
	 * 
	 * @return Readable by client
	 */
	@Override
	public final boolean isReadable() {
		return readable;
	}

	/**
	 * Returns if writing this register is allowed or not
	 * 
	 * @return Writeable by client
	 */
	@Override
	public final boolean isWriteable() {
		return writeable;
	}

	/**
	 * @return Properties of the assigned {@code Report}. If not yet set, they are read from the monitor through the assigned protocol
	 * @throws ResourceException
	 *             If the {@code Report} properties cannot be read from the monitor
	 */
	private final UsbPortPeer.ReportProperties getReportProperties() throws ResourceException {
		// Only a non-null result is stored. If the read throws or returns null, the field stays
		// null and the next call reads again.
		if (reportProperties == null) {
			// The lookup uses this object's UsagePage, Usage and read timeout.
			reportProperties = getCommProtocol().readReportProperties(getUspage(), getUsusage(), getReadTimeout());
		}
		return reportProperties;
	}
}
