/*
 * Converts a Date to and from eight bytes of a ByteBuffer: a short year followed by single bytes
 * for month, day of week, day, hour, minute and second. Both directions advance the buffer's
 * position and use its configured byte order. Milliseconds are not stored, so a round trip keeps
 * second precision only.
 */
package com.garrolor.dt.commons.carchive;

import com.garrolor.dt.commons.io.GetterSetter;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * ByteBuffer Date version.
 *
 *
 */
public final class ByteBufferDateGetterSetter implements GetterSetter<ByteBuffer, Date> {

  /**
   * {@inheritDoc}
   */
  @Override
  public Date get(final ByteBuffer buffer) {
    // read year corresponding to short value!
    final int year = buffer.getShort();
    // The month is stored 1-based. The single bytes are read signed, which covers the ranges that
    // set writes.
    final int month = buffer.get();
    @SuppressWarnings("unused")
    final int dayOfWeek = buffer.get();
    final int day = buffer.get();
    final int hour = buffer.get();
    final int minute = buffer.get();
    final int second = buffer.get();

    // This constructor leaves the milliseconds at zero and uses the default time zone.
    final Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, minute, second);
    return calendar.getTime();
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("boxing")
  @Override
  public void set(final ByteBuffer buffer, final Date date) {
    final Calendar cal = new GregorianCalendar();
    cal.setTime(date);

    // write year to short value
    buffer.putShort((short) cal.get(Calendar.YEAR));
    // add +1 to month, because Gregorian calendar starts with 0
    buffer.put((byte) (cal.get(Calendar.MONTH) + 1));
    // day of the week as given by Calendar
    buffer.put((byte) cal.get(Calendar.DAY_OF_WEEK));
    buffer.put((byte) cal.get(Calendar.DATE));
    buffer.put((byte) cal.get(Calendar.HOUR_OF_DAY));
    buffer.put((byte) cal.get(Calendar.MINUTE));
    buffer.put((byte) cal.get(Calendar.SECOND));
  }

}
