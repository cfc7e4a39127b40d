package com.jp.protection.priv.pro.lserver;

/**
 * Told when the statistics of a license change.
 */
public interface LicensingStatisticsListener extends java.util.EventListener
{
	void licenseStatisticsChanged(LicensingStatisticsModule module, String licenseNumber);
}
