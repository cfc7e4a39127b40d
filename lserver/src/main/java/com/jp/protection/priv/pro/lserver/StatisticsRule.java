package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import dev.util.rule.Rule;
import dev.util.rule.RuleResult;

/**
 * A rule of the statistics module: it does the statistics part of a step and passes everything through.
 */
public abstract class StatisticsRule implements Rule<RuleResult>
{
	public RuleResult execute(Object context)
	{
		RuleContext ruleContext = (RuleContext) context;
		for (ServerModule module : ruleContext.getServer().modules.values())
		{
			if (module instanceof LicensingStatisticsModule)
				count((LicensingStatisticsModule) module, ruleContext);
		}
		return RuleResult.NEITHER;
	}

	protected abstract void count(LicensingStatisticsModule module, RuleContext context);

	/** Logs the step's licensing result. */
	protected static void record(LicensingStatisticsModule module, RuleContext context)
	{
		module.recordLicensingResult(context.getAction(), context.getRequest(), context.getClientContext(),
			(LicensingServiceResult) context.getResult(), context.getClientId());
	}

	/** Counts and logs a request that the step refused. */
	protected static void countRefused(LicensingStatisticsModule module, RuleContext context)
	{
		if (context.getResult() != null)
		{
			module.incRequestsFailedCount();
			record(module, context);
		}
	}
}
