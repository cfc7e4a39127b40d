package com.jp.protection.priv.pro.lserver.mx;

import java.util.Date;

/**
 * One statistic of a license: its current value in the range up to its limit, the highest value
 * reached, how far requests went past the limit, and when it last changed.
 */
public interface LicenseStatistics extends java.io.Serializable
{
	long getCurrent();

	long getRangeStart();

	long getRangeEnd();

	long getMax();

	long getOverflow();

	Date getDate();

	public enum LicenseStatisticsType
	{
		Utilization, Usage, CPU, Memory
	}
}
