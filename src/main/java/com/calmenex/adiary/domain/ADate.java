/*
 * Wraps a GMT Calendar holding one calendar day. A value can be built from a count of days since
 * the epoch, from year, month and day, or from another Calendar, and getInDays turns it back into
 * that count. compareTo, equals and hashCode all go through getInDays, so two values are equal
 * when they fall on the same GMT day, whatever time of day is stored. add and addMonth copy the
 * date through the copy constructor before shifting, so the receiver is not changed by them, while
 * getCalendar returns the stored Calendar itself.
 */
package com.calmenex.adiary.domain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A combination of year, month and day.<br/>
 * Notes that the month starts from 0. For example, the date with:<br/>
 * <li>year: 2011</li>
 * <li>month: 0</li>
 * <li>day: 1</li>
 * represents January in 2011.
 */
public final class ADate implements Comparable<ADate> {
	
	private static final String FULL_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
	
	private static final SimpleDateFormat GMTDF = new SimpleDateFormat(FULL_PATTERN);
	private static final TimeZone GMTZONE = TimeZone.getTimeZone("GMT");
	static {
		GMTDF.setTimeZone(GMTZONE);
	}

	/**
	 * HOUR_MILLIS is 3,600,000 and DAY_MILLIS is 86,400,000. Field initializers run before any
	 * constructor body, so ADate(int) sees both values set.
	 */
	private long HOUR_MILLIS = 1000 * 60 * 60;
	private long DAY_MILLIS = 24 * HOUR_MILLIS;
	
	/** <p>This calendar is just used to store the timeInMillis's year,
	 * month and day. other fields are only initialized, but not set</p>
	 */
	private Calendar day;
		
	public ADate(int days) {
		// The int is widened to long before multiplying, so large counts do not overflow int.
		// Example: days 1 gives 86,400,000 ms, which is 1970-01-02 00:00 GMT.
		long millis = days * DAY_MILLIS;
		day = Calendar.getInstance(GMTZONE);
		day.setTimeInMillis(millis);
	}
	
	/**
	 * Month is zero-based. The time is set to 00:00:01, and the millisecond field keeps whatever
	 * getInstance captured, so the instant falls within the day's first two seconds.
	 */
	public ADate(int year, int month, int date) {
		day = Calendar.getInstance(GMTZONE);
		day.set(java.util.GregorianCalendar.YEAR, year);
		day.set(java.util.GregorianCalendar.MONTH, month);
		day.set(java.util.GregorianCalendar.DATE, date);
		day.set(java.util.GregorianCalendar.HOUR_OF_DAY, 0);
		day.set(java.util.GregorianCalendar.MINUTE, 0);
		day.set(java.util.GregorianCalendar.SECOND, 1);
	}
	
	public ADate() {
		// Today's year, month and date are read in the device's default zone and then reused as a
		// GMT date, so the local calendar day is kept.
		this(Calendar.getInstance());
	}
	
	public Calendar getCalendar() {
		return day;
	}
	
	public ADate(ADate anotherDay) {
		this(anotherDay.day);
	}
	
	public ADate(Calendar cal) {
		// Only year, month and date are copied, read in the source calendar's own zone.
		this(cal.get(java.util.GregorianCalendar.YEAR),
				cal.get(java.util.GregorianCalendar.MONTH),
				cal.get(java.util.GregorianCalendar.DATE)
				);
	}
	
	public int getInDays() {
		long millis = day.getTimeInMillis();
        // Integer division truncates. Example: 2011-01-01 00:00:01 GMT is 1,293,840,001,000 ms,
        // and dividing by 86,400,000 gives 14975.
        return (int) (millis / DAY_MILLIS);
	}
	
	public int getYear() {
		return day.get(java.util.GregorianCalendar.YEAR);
	}
	
	public int getMonth() {
		return day.get(java.util.GregorianCalendar.MONTH);
	}
	
	public int getDate() {
		return day.get(java.util.GregorianCalendar.DATE);
	}
	
	public int getDayOfWeek() {
		// Uses Calendar's constants, SUNDAY (1) through SATURDAY (7).
		return day.get(java.util.GregorianCalendar.DAY_OF_WEEK);
	}
	
	public boolean isWeekend() {
		int dow = getDayOfWeek();
		return dow == java.util.GregorianCalendar.SUNDAY ||
				dow == java.util.GregorianCalendar.SATURDAY;
	}
	
	public int getMaxDayOfMonth() {
		// Gives the length of the stored month, for example 28 or 29 for February.
		return day.getActualMaximum(java.util.GregorianCalendar.DATE);
	}
	
	public ADate add(int amount) {
		ADate result = new ADate(this);
		// Calendar.add carries into larger fields. Example: January 31 plus 1 gives February 1.
		result.day.add(java.util.GregorianCalendar.DATE, amount);
		return result;
	}
	
	public ADate addMonth(int amount) {
		ADate result = new ADate(this);
		// Calendar.add clamps the day to the new month's length. Example: January 31 plus 1 month
		// gives February 28, or 29 in a leap year.
		result.day.add(java.util.GregorianCalendar.MONTH, amount);
		return result;
	}
	
	public String format(String pattern)
	{
		SimpleDateFormat df = new SimpleDateFormat(pattern);
		df.setTimeZone(GMTZONE);
		return df.format(day.getTime());
	}
	
	public String format() {
		// Uses the long date style of the default locale, in GMT to match the stored fields.
		DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
		df.setTimeZone(GMTZONE);
		return df.format(day.getTime());
	}
	
	@Override
	public int compareTo(ADate d) {
		// Returns the difference in day counts: negative when this is earlier, 0 on the same day,
		// positive when later.
		return this.getInDays() - d.getInDays();
		
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return obj != null && obj instanceof ADate && compareTo((ADate)obj) == 0; 
	}
	
	@Override
	public int hashCode() {
		// Matches equals, since both depend only on getInDays.
		return getInDays();
	}
	
	public boolean before(ADate d) {
		return compareTo(d) < 0;
	}
	
	public boolean after(ADate d) {
		return compareTo(d) > 0;
	}
	
	public boolean sameMonth(ADate d) {
		// The day of the month is ignored.
		return getYear() == d.getYear() && getMonth() == d.getMonth();
	}
	
	@Override
	public String toString()
	{
		return format(FULL_PATTERN);
	}
}
