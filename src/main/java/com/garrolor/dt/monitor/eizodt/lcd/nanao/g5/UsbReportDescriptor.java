/*
 * Parses a raw HID report descriptor, given as bytes or read from a file, into one Report per
 * usage page and usage, plus a map from report ID to an EizoUsb page/usage pair. parseRawData
 * walks the bytes as item prefixes, each followed by its data bytes. Page items (0x05, 0x06),
 * report ID items (0x85) and the end of the data close the open Report through addReport before
 * the next one starts. Parsing is lazy: getReports caches the report map, while the ID map is
 * filled as a side effect of any parse. getMaxLength and getReportProperties read the cached
 * reports.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao.g5;

import com.garrolor.dt.comm.usb.UsbPortPeer;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.monitor.eizodt.lcd.nanao.EizoUsb;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class UsbReportDescriptor
{

    /**
     * State collected from the items of one report: page, usage, report ID, field size in bits,
     * field count and logical minimum and maximum. Each boxed field stays null until its item is
     * seen.
     */
    private class Report implements Cloneable
    {

        private Long maximum;
        private Long minimum;
        private int page;
        private Integer reportCount;
        private Byte reportID;
        private Integer reportSize;
        private Integer usage;

        public Report( int page )
        {
            super();
            this.page = page;
        }

        private Report()
        {
            super();
        }

        /**
         * Bytes are count times bits per field divided by 8, in int arithmetic that truncates:
         * count 64 with size 8 gives 64, while count 7 with size 1 gives 0. The result is null
         * when size or count is unset or the count is zero.
         */
        public final Long getByteSize()
        {
            if( getReportSize() == null
                || getReportCount() == null
                || getReportCount() == 0 )
            {
                return null;
            }
            return (long)(getReportCount() * getReportSize() / 8);
        }

        public final Long getMaximum()
        {
            return maximum;
        }

        public final Long getMinimum()
        {
            return minimum;
        }

        public final Integer getPage()
        {
            return page;
        }

        public final Integer getReportCount()
        {
            return reportCount;
        }

        public final Byte getReportID()
        {
            return reportID;
        }

        public final Integer getReportSize()
        {
            return reportSize;
        }

        public final Integer getUsage()
        {
            return usage;
        }

        /**
         * Writes one semicolon-separated debug line: page, the low byte of the usage and the
         * report ID in hex, then size, count, minimum and maximum in decimal. The usage and report
         * ID are unboxed here, so both must be set; addReport checks this before it calls.
         */
        public final void logReport()
        {
            final boolean csv = true;
            final StringBuilder builder = new StringBuilder();
            if( csv )
            {
                builder.append(
                    String.format(
                        ";%XH;%XH;%XH;%d;%d;%d;%d",
                        getPage(),
                        getUsage() & 0xff,
                        getReportID().byteValue() & 0xff,
                        getReportSize(),
                        getReportCount(),
                        getMinimum(),
                        getMaximum() ) );
            }
            LogHelper.debug(
                this,
                builder.toString() );
        }

        public final void setMaximum( byte... _value )
        {
            maximum = bytesToValue( _value );
        }

        public final void setMinimum( byte... _value )
        {
            minimum = bytesToValue( _value );
        }

        /**
         * The value is cast to int; the parser passes at most two bytes, so it stays within 0 to
         * 65535.
         */
        public final void setReportCount( byte... _value )
        {
            reportCount = (int)bytesToValue( _value );
        }

        public final void setReportID( Byte _reportID )
        {
            reportID = _reportID;
        }

        public final void setReportSize( Integer _reportSize )
        {
            reportSize = _reportSize;
        }

        public final void setUsage( byte... _value )
        {
            usage = (int)bytesToValue( _value );
        }

        /**
         * A shallow copy is enough, because every field is a primitive or an immutable box. The
         * parser clones on a report ID item so that the other fields carry over to the new report.
         */
        @Override
        protected Report clone() throws CloneNotSupportedException
        {
            return (Report)super.clone();
        }

        /**
         * Reads the bytes as an unsigned little-endian number: {0x34, 0x12} gives 0x1234 = 4660,
         * and a single 0x81 gives 129, not -127.
         */
        private long bytesToValue( byte... _value )
        {
            long multi = 1;
            long result = 0;
            for( byte v : _value )
            {
                result += (long)(v & 0xff) * multi;
                multi *= 256;
            }
            return result;
        }
    }

    /**
     * Map key pairing usage page and usage. Equality and the hash also include the owning
     * descriptor, so keys of different descriptors never match.
     */
    private class ReportKey
    {

        private final int page;
        private final int usage;

        public ReportKey( int page, int usage )
        {
            super();
            this.page = page;
            this.usage = usage;
        }

        @Override
        public boolean equals( Object obj )
        {
            if( this == obj )
            {
                return true;
            }
            if( obj == null )
            {
                return false;
            }
            if( getClass() != obj.getClass() )
            {
                return false;
            }
            ReportKey other = (ReportKey)obj;
            if( !getOuterType().equals( other.getOuterType() ) )
            {
                return false;
            }
            if( usage != other.usage )
            {
                return false;
            }
            if( page != other.page )
            {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + usage;
            result = prime * result + page;
            return result;
        }

        private UsbReportDescriptor getOuterType()
        {
            return UsbReportDescriptor.this;
        }
    }


    /**
     * Cache of the parse, filled on the first getReports call. A later report with the same page
     * and usage replaces an earlier one.
     */
    private Map<ReportKey,Report> reports;
    /**
     * Cached result of getMaxLength; null until first computed.
     */
    private Integer maxLength;

    /**
     * Created by addReport during parsing. It stays null when no report has both an ID and a
     * usage.
     */
    private Map<Byte,EizoUsb> reportIdUpageUsageMap;

    /**
     * Descriptor bytes as given or as read; null when the file read failed.
     */
    private final byte[] rawData;

    public UsbReportDescriptor( byte[] usbReportDescriptorRawData )
    {
        rawData = usbReportDescriptorRawData;
    }

    /**
     * When the read fails, rawData is null and isValid returns false.
     */
    public UsbReportDescriptor( File fromFile )
    {
        rawData = readFromFile( fromFile );
    }

    /**
     * Parses on first use when the ID map is absent. It returns null when no report has both an ID
     * and a usage, when cloning fails, or when the ID is unknown. This path does not fill the
     * reports cache.
     */
    public EizoUsb getEizoUsb(byte value)
    {
        if (reportIdUpageUsageMap == null)
        {
            try
            {
                parseRawData();
                if (reportIdUpageUsageMap == null)
                    return null;
            }
            catch (CloneNotSupportedException e)
            {
                return null;
            }
        }
        return reportIdUpageUsageMap.get(value);
    }

    /**
     * Largest report count over all parsed reports; this is a field count, not bytes. The result
     * is 0 when no report has a count and 512 when parsing throws, and it is computed only once.
     */
    public int getMaxLength()
    {
        if( maxLength == null )
        {
            maxLength = 0;
            try
            {
                for( Map.Entry<ReportKey,Report> entry : getReports().entrySet() )
                {
                    if( entry.getValue().getReportCount() != null
                        && maxLength < entry.getValue().getReportCount() )
                    {
                        maxLength = entry.getValue().getReportCount();
                    }
                }
            }
            catch( CloneNotSupportedException e )
            {
                LogHelper.error(
                    e,
                    e.getMessage() );
                maxLength = 512;
            }
        }
        return maxLength.intValue();
    }

    public final byte[] getRawData()
    {
        return rawData;
    }

    /**
     * Looks up the report by page and usage. An unknown pair or a failed parse gives a not-found
     * result carrying four zero longs, and a missing minimum, maximum or byte size becomes 0.
     */
    public final UsbPortPeer.ReportProperties getReportProperties( int usPage, int usUsage )
    {
        long[] data = new long[4];
        Report report = null;
        try
        {
            report = getReports().get( new ReportKey( usPage, usUsage ) );
        }
        catch( CloneNotSupportedException e )
        {
            return new UsbPortPeer.ReportProperties(
                false,
                data );
        }
        return report != null ? new UsbPortPeer.ReportProperties(
            true,
            report.getReportID().byteValue(),
            report.getMinimum() == null ? 0 : report.getMinimum(),
            report.getMaximum() == null ? 0 : report.getMaximum(),
            (int)(report.getByteSize() == null ? 0 : report.getByteSize()) ) : new UsbPortPeer.ReportProperties(
            false,
            data );
    }

    public final boolean isValid()
    {
        return getRawData() != null
            && getRawData().length > 0;
    }

    /**
     * A write failure is logged, not thrown.
     */
    public final void writeToFile( File file )
    {
        try
        {
            FileUtils.writeByteArrayToFile(
                file,
                getRawData() );
        }
        catch( IOException e )
        {
            LogHelper.warn(
                this,
                "write UsbReportDescriptorFromFile failed" );
        }
    }

    /**
     * Records a report only once it has both a report ID and a usage. The ID map keeps the usage's
     * low 16 bits, and a later report with the same ID overwrites its entry.
     */
    private void addReport( Report _report, Map<ReportKey,Report> _reports )
    {
        if( _report == null )
        {
            return;
        }
        if( _report.getReportID() == null )
        {
            return;
        }
        if( _report.getUsage() == null )
        {
            return;
        }
        _report.logReport();
        _reports.put(
            new ReportKey( _report.getPage(), _report.getUsage() ),
            _report );
        if (reportIdUpageUsageMap == null)
            reportIdUpageUsageMap = new HashMap<Byte,EizoUsb>();
        reportIdUpageUsageMap.put(_report.getReportID(), new EizoUsb(_report.getPage(), _report.getUsage() & 0x0000FFFF));
    }

    /**
     * Unsigned value of one descriptor byte, 0 to 255.
     */
    private int getData( int index )
    {
        return getRawData()[index] & 0xff;
    }

    /**
     * System.arraycopy throws IndexOutOfBoundsException when the range runs past the end, as with
     * an item cut off at the end of the data.
     */
    private final byte[] getData( int _index, int _length )
    {
        byte[] buffer = new byte[_length];
        System.arraycopy(
            getRawData(),
            _index,
            buffer,
            0,
            _length );
        return buffer;
    }

    private Map<ReportKey, Report> getReports() throws CloneNotSupportedException
    {
        if ( reports == null )
        {
            reports = parseRawData();
        }
        return reports;
    }

    /**
     * Parses the HID report descriptor items into reports keyed by usage page and usage.
     * Also fills the report id to usage page/usage map.
     *
     * @return the parsed reports
     * @throws CloneNotSupportedException
     */
    private Map<ReportKey, Report> parseRawData()
        throws CloneNotSupportedException
    {
        // The first report has page 0 and no ID, so addReport drops any state seen before the
        // first page or ID item.
        Report report = new Report();
        Map<ReportKey, Report> reports = new HashMap<ReportKey, Report>();
        for( int ii = 0; ii < getRawData().length; ++ii )
        {
            int code = getData( ii );
            switch( code )
            {
            // A usage page with one data byte closes the current report and starts a fresh one, so
            // usage, ID, size, count, minimum and maximum are not carried over.
            case 0x05:
                {
                    addReport(
                        report,
                        reports );
                    report = new Report( getData( ++ii ) );
                }
                break;
            case 0x06:
                {
                    addReport(
                        report,
                        reports );
                    // Two-byte page, little-endian: bytes 0x00 0xFF give 0 + 255*256 = 0xFF00.
                    // Java evaluates operands left to right, so the first ++ii reads the low byte.
                    report = new Report( getData( ++ii ) + (getData( ++ii ) * 256) );
                }
                break;
            case 0x09:
                {
                    // Usage with one data byte, which the increment after it skips.
                    report.setUsage( getData(
                        ii + 1,
                        1 ) );
                    ++ii;
                }
                break;
            case 0x0A:
                {
                    report.setUsage( getData(
                        ii + 1,
                        2 ) );
                    ii += 2;
                }
                break;
            case 0x15:
                {
                    // The single byte is stored unsigned, so 0x81 becomes 129.
                    report.setMinimum( getRawData()[ii + 1] );
                    ++ii;
                }
                break;
            case 0x16:
                {
                    report.setMinimum( getData(
                        ii + 1,
                        2 ) );
                    ii += 2;
                }
                break;
            case 0x17:
                {
                    report.setMinimum( getData(
                        ii + 1,
                        4 ) );
                    ii += 4;
                }
                break;
            case 0x25:
                {
                    report.setMaximum( getRawData()[ii + 1] );
                    ++ii;
                }
                break;
            case 0x26:
                {
                    report.setMaximum( getData(
                        ii + 1,
                        2 ) );
                    ii += 2;
                }
                break;
            case 0x27:
                {
                    report.setMaximum( getData(
                        ii + 1,
                        4 ) );
                    ii += 4;
                }
                break;
            case 0x75:
                {
                    // Report size in bits, from one data byte.
                    report.setReportSize( getData( ii + 1 ) );
                    ++ii;
                }
                break;
            case 0x95:
                {
                    report.setReportCount( getRawData()[ii + 1] );
                    ++ii;
                }
                break;
            case 0x96:
                {
                    report.setReportCount( getData(
                        ii + 1,
                        2 ) );
                    ii += 2;
                }
                break;
            case 0x81:
            case 0xA1:
            case 0xB1:
                {
                    // one data byte, ignored
                    ++ii;
                }
                break;
            case 0x82:
            case 0x86:
            case 0xB2:
                {
                    // two data bytes, ignored
                    ii += 2;
                }
                break;
            case 0x83:
                {
                    // four data bytes, ignored
                    ii += 4;
                }
                break;
            // Report ID: the current report is recorded under its old ID and then cloned, so that
            // only the ID changes. For example, 09 01 75 08 95 04 85 02 yields a report with usage
            // 1, size 8, count 4 and ID 2.
            case 0x85:
                {
                    addReport(
                        report,
                        reports );
                    report = report.clone();
                    ++ii;
                    report.setReportID( getRawData()[ii] );
                }
                break;
            // End collection carries no data byte and changes nothing.
            case 0xC0:
                {
                }
                break;
            // Unknown prefixes carry the number of data bytes given by their two low bits, where 3
            // means four.
            default:
                {
                    int size = code & 0x03;
                    ii += size == 3 ? 4 : size;
                    LogHelper.info(
                        this,
                        "Unknown tag" );
                }
                break;
            }
        }
        // Records the report still open when the bytes run out.
        addReport(
            report,
            reports );
        for( Report t : reports.values() )
        {
            t.logReport();
        }
        return reports;
    }

    /**
     * Logs the failure and returns null, so the descriptor has no data.
     */
    private byte[] readFromFile( File fromFile )
    {
        try
        {
            return FileUtils.readFileToByteArray( fromFile );
        }
        catch( IOException e )
        {
            LogHelper.warn(
                this,
                "read UsbReportDescriptorFromFile failed" );
            return null;
        }
    }
}
