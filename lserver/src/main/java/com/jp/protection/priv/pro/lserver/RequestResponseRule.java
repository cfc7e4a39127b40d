package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

/**
 * Post-process rule 2: logs each licensing result and counts it as succeeded, failed or error.
 */
public class RequestResponseRule extends StatisticsRule
{
	@Override
	protected void count(LicensingStatisticsModule module, RuleContext context)
	{
		record(module, context);
		switch (((LicensingServiceResult) context.getResult()).getResult())
		{
		case 1:
			module.incRequestsSucceededCount();
			break;
		case 2:
			module.incRequestsFailedCount();
			break;
		default:
			module.incErrorsCount();
			break;
		}
	}
}
