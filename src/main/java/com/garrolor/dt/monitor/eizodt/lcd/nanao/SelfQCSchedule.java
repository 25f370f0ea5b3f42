/*
 * Holds a device self-QC schedule, made of a policy, a frequency and a calendar giving time and
 * day, and translates frequencies to and from the device's byte form. The constructor stores all
 * three values, rejects a calendar whose hour, minute or day is out of range, and only then
 * derives the byte frequencyValue from the frequency. convertValueToScheduleFrequency goes the
 * other way: a command byte picks the quarterly, half-yearly or yearly group and a value picks the
 * member. For those grouped frequencies, the group's command byte plus frequencyValue map back to
 * the same frequency.
 */
package com.garrolor.dt.monitor.eizodt.lcd.nanao;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Class representing a self-QC schedule for a device
 */
public class SelfQCSchedule {

	private SchedulePolicy policy;
	private ScheduleFrequency frequency;
	/**
	 * Kept as the reference passed in; testScheduleRange checks its hour, minute and day only
	 * during construction.
	 */
	private GregorianCalendar calendar;
	/**
	 * Index of the frequency within its group as the device encodes it, derived from the frequency
	 * passed to the constructor.
	 */
	private byte frequencyValue;

	/**
	 * Constructor
	 * 
	 * @param policy
	 *            Schedule Policy
	 * @param frequency
	 *            Schedule Frequency
	 * @param calendar
	 *            Calendar providing date information
	 */
	public SelfQCSchedule(SchedulePolicy policy, ScheduleFrequency frequency, GregorianCalendar calendar) {
		this.policy = policy;
		this.frequency = frequency;
		this.calendar = calendar;
		// Validation runs before frequencyValue is derived; if it throws IllegalArgumentException,
		// no instance is produced. A null calendar fails here with NullPointerException.
		testScheduleRange(calendar);
		// A null frequency makes the switch in setFrequencyValue throw NullPointerException.
		setFrequencyValue(this.frequency);
	}

	public static enum ScheduleDayOfWeek {
		SUNDAY, MONDAY, TUESDAY, WEDENSDAY, THURSDAY, FRIDAY, SATURDAY
	};

	public static enum SchedulePolicy {
		POLICY_OFF, POLICY_POWERSAVE, POLICY_NOTIME
	};

	public static enum ScheduleFrequency {
		FREQ_DAY, FREQ_WEEK, FREQ_MONTH, FREQ_QUATER1, FREQ_QUATER2, FREQ_QUATER3, FREQ_HALFYEAR1, FREQ_HALFYEAR2, FREQ_HALFYEAR3, FREQ_HALFYEAR4, FREQ_HALFYEAR5, FREQ_HALFYEAR6, FREQ_YEAR1, FREQ_YEAR2, FREQ_YEAR3, FREQ_YEAR4, FREQ_YEAR5, FREQ_YEAR6, FREQ_YEAR7, FREQ_YEAR8, FREQ_YEAR9, FREQ_YEAR10, FREQ_YEAR11, FREQ_YEAR12
	};

	public GregorianCalendar getScheduleCalendar() {
		return calendar;
	}

	public ScheduleFrequency getScheduleFrequency() {
		return frequency;
	}

	public SchedulePolicy getSchedulePolicy() {
		return policy;
	}

	public byte getFrequencyValue() {
		return frequencyValue;
	}

	public void setScheduleCalendar(GregorianCalendar calendar) {
		this.calendar = calendar;
	}

	public void setScheduleFrequency(ScheduleFrequency frequency) {
		this.frequency = frequency;
	}

	public void setSchedulePolicy(SchedulePolicy policy) {
		this.policy = policy;
	}

	/**
	 * Quarterly and half-yearly members count from 0 (FREQ_QUATER3 gives 2, FREQ_HALFYEAR6 gives
	 * 5), yearly members from 1 (FREQ_YEAR12 gives 12). FREQ_DAY, FREQ_WEEK and FREQ_MONTH also
	 * give 0, so the byte alone does not identify a frequency; its group has to travel with it.
	 */
	private void setFrequencyValue(ScheduleFrequency frequency) {
		switch (frequency) {
		case FREQ_DAY:
		case FREQ_WEEK:
		case FREQ_MONTH:
		case FREQ_QUATER1:
		case FREQ_HALFYEAR1:
			frequencyValue = (byte) 0;
			break;
		case FREQ_QUATER2:
		case FREQ_HALFYEAR2:
		case FREQ_YEAR1:
			frequencyValue = (byte) 1;
			break;
		case FREQ_QUATER3:
		case FREQ_HALFYEAR3:
		case FREQ_YEAR2:
			frequencyValue = (byte) 2;
			break;
		case FREQ_HALFYEAR4:
		case FREQ_YEAR3:
			frequencyValue = (byte) 3;
			break;
		case FREQ_HALFYEAR5:
		case FREQ_YEAR4:
			frequencyValue = (byte) 4;
			break;
		case FREQ_HALFYEAR6:
		case FREQ_YEAR5:
			frequencyValue = (byte) 5;
			break;
		case FREQ_YEAR6:
			frequencyValue = (byte) 6;
			break;
		case FREQ_YEAR7:
			frequencyValue = (byte) 7;
			break;
		case FREQ_YEAR8:
			frequencyValue = (byte) 8;
			break;
		case FREQ_YEAR9:
			frequencyValue = (byte) 9;
			break;
		case FREQ_YEAR10:
			frequencyValue = (byte) 10;
			break;
		case FREQ_YEAR11:
			frequencyValue = (byte) 11;
			break;
		case FREQ_YEAR12:
			frequencyValue = (byte) 12;
			break;
		default:
			break;
		}
	}

	/**
	 * Helper method to convert the command byte value from the device to the corresponding ScheduleFrequency.
	 * 
	 * @param commandByte
	 *            35 for quarterly, 36 for half-yearly, 37 for yearly frequencies
	 * @param commandByteValue
	 *            value selecting the frequency within the group
	 * @return ScheduleFrequency, or null if the combination is unknown
	 */
	public static ScheduleFrequency convertValueToScheduleFrequency(int commandByte, int commandByteValue) {
		// Stays null for any command byte other than 35, 36 or 37 and for any value outside that
		// group's range. For example, (37, 0) returns null because yearly values start at 1, while
		// (35, 0) gives FREQ_QUATER1.
		ScheduleFrequency scheduleFrequencyValue = null;

		if (commandByte == 35) { 
			switch (commandByteValue) {
			case 0:
				scheduleFrequencyValue = ScheduleFrequency.FREQ_QUATER1;
				break;
			case 1:
				scheduleFrequencyValue = ScheduleFrequency.FREQ_QUATER2;
				break;
			case 2:
				scheduleFrequencyValue = ScheduleFrequency.FREQ_QUATER3;
				break;
		}			
		}
		else if (commandByte == 36) {
				switch (commandByteValue) {
				case 0:
					scheduleFrequencyValue = ScheduleFrequency.FREQ_HALFYEAR1;
					break;
				case 1:
					scheduleFrequencyValue = ScheduleFrequency.FREQ_HALFYEAR2;
					break;
				case 2:
					scheduleFrequencyValue = ScheduleFrequency.FREQ_HALFYEAR3;
					break;
				case 3:
					scheduleFrequencyValue = ScheduleFrequency.FREQ_HALFYEAR4;
					break;
				case 4:
					scheduleFrequencyValue = ScheduleFrequency.FREQ_HALFYEAR5;
					break;
				case 5:
					scheduleFrequencyValue = ScheduleFrequency.FREQ_HALFYEAR6;
					break;
			}
			}
		else if (commandByte == 37) {
					switch (commandByteValue) {
					case 1:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR1;
						break;
					case 2:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR2;
						break;
					case 3:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR3;
						break;
					case 4:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR4;
						break;
					case 5:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR5;
						break;
					case 6:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR6;
						break;
					case 7:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR7;
						break;
					case 8:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR8;
						break;
					case 9:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR9;
						break;
					case 10:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR10;
						break;
					case 11:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR11;
						break;
					case 12:
						scheduleFrequencyValue = ScheduleFrequency.FREQ_YEAR12;
						break;
					}
		}
		return scheduleFrequencyValue;
	}

	/**
	 * Collects the name of every out-of-range field into one message instead of stopping at the
	 * first. A calendar at minute 7 on an otherwise valid date fails with the message ending in
	 * Minute followed by a comma.
	 */
	private void testScheduleRange(GregorianCalendar calendar) {
		
		String outsideOfRangeMessage = "";
		boolean isOutsideOfRange = false;

		/*
		 * Rules for valid ranges of input parameters
		 * hour :time of day in 24 hour format
		 * minute :0, 5, 10... 55
		 * DAY :1, 2, 3.... 31
		 */

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.get(Calendar.MONTH);
		calendar.get(Calendar.YEAR);

		if (hour < 0 || hour > 23) {
			outsideOfRangeMessage += "Hour, ";
			isOutsideOfRange = true;
		}
		// Minutes must be multiples of 5 from 0 to 55: 30 passes, while 32 fails the modulo test.
		if (minute < 0 || minute > 55 || (minute % 5) != 0) {
			outsideOfRangeMessage += "Minute, ";
			isOutsideOfRange = true;
		}
		if (day < 1 || day > 31) {
			// NOTE: This test does not include an assumption on the number of days
			// in each month, e.g. Feb. 29, Apr. 31 throw no error.
			outsideOfRangeMessage += "Day, ";
			isOutsideOfRange = true;
		}
		if (isOutsideOfRange) {
			throw new IllegalArgumentException("SelfQCSchedule parameter outside of expected range:" + outsideOfRangeMessage);
		}
		return;
	}
}
