package com.jp.protection.priv.pro.lserver;

/**
 * Pre-process rule 1: counts and logs the requests refused at authorization.
 */
public class RequestAuthorizationRule extends StatisticsRule
{
	@Override
	protected void count(LicensingStatisticsModule module, RuleContext context)
	{
		countRefused(module, context);
	}
}
