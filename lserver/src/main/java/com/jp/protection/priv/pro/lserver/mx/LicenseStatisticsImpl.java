/*
 * A serializable holder of one license statistic, filled through the constructor and the setters;
 * the date stays null until setDate is called.
 */
package com.jp.protection.priv.pro.lserver.mx;

import java.util.Date;

public class LicenseStatisticsImpl implements LicenseStatistics
{
	private static final long serialVersionUID = 1L;

	protected long current;
	protected long rangeStart;
	protected long rangeEnd;
	protected long max;
	protected long overflow;
	protected Date date;

	public LicenseStatisticsImpl(long current, long rangeStart, long rangeEnd, long max, long overflow)
	{
		this.current = current;
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.max = max;
		this.overflow = overflow;
	}

	public long getCurrent() { return current; }

	/** Sets the current value; the maximum follows it up. */
	public void setCurrent(long current)
	{
		this.current = current;
		// The maximum only rises here: with max 5, setCurrent(7) makes it 7, and a later
		// setCurrent(3) leaves it at 7; setMax can still lower it.
		max = Math.max(max, current);
	}

	/**
	 * The range start has no setter, so it keeps the constructor value.
	 */
	public long getRangeStart() { return rangeStart; }
	public long getRangeEnd() { return rangeEnd; }
	public void setRangeEnd(long rangeEnd) { this.rangeEnd = rangeEnd; }
	public long getMax() { return max; }
	public void setMax(long max) { this.max = max; }
	public long getOverflow() { return overflow; }
	public void setOverflow(long overflow) { this.overflow = overflow; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
}
