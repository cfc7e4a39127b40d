package com.jp.protection.priv.pro.lserver;

/**
 * Post-process rule 3: keeps the day's maximum of active license sessions.
 */
public class LicenseUsageRule extends StatisticsRule
{
	@Override
	protected void count(LicensingStatisticsModule module, RuleContext context)
	{
		module.updateMaxLicenseSessionCount(module.getActiveLicenseSessionCount());
	}
}
