package com.jp.protection.priv.pro.lserver;

/**
 * Pre-process rule 5: counts and logs the requests refused at validation.
 */
public class RequestValidationRule extends StatisticsRule
{
	@Override
	protected void count(LicensingStatisticsModule module, RuleContext context)
	{
		countRefused(module, context);
	}
}
