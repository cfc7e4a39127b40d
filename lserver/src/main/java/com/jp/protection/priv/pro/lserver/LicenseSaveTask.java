package com.jp.protection.priv.pro.lserver;

import java.util.TimerTask;

/**
 * Saves the license statistics of the module when due.
 */
public class LicenseSaveTask extends TimerTask
{
	protected final LicensingStatisticsModule module;

	public LicenseSaveTask(LicensingStatisticsModule module)
	{
		this.module = module;
	}

	@Override
	public void run()
	{
		module.saveLicenseStatistics(false);
	}
}
