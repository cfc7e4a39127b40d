package com.jp.protection.priv.pro.lserver;

import java.util.TimerTask;

/**
 * Saves the request statistics of the module when due.
 */
public class RequestSaveTask extends TimerTask
{
	protected final LicensingStatisticsModule module;

	public RequestSaveTask(LicensingStatisticsModule module)
	{
		this.module = module;
	}

	@Override
	public void run()
	{
		module.saveRequestStatistics(false);
	}
}
