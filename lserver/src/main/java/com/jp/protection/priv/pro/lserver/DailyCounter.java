package com.jp.protection.priv.pro.lserver;

/**
 * The request counters of one day.
 */
public class DailyCounter
{
	public int succeededCount;
	public int failedCount;
	public int errorCount;
	public int maxLicenseSessionCount;
}
