package com.jp.protection.priv.pro.lserver;

import com.jp.protection.priv.pro.lserver.mx.StatisticsMBean;

/**
 * What the statistics module offers to the statistics MBean; it follows the license sessions.
 */
public interface StatisticsProvider extends SessionManagerListener
{
	StatisticsMBean.DownloadableStatisticsDescriptor[] getDownloadableStatisticsDescriptors();

	byte[] downloadStatistics(int scope, String type);
}
