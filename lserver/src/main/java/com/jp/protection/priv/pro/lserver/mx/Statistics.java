/*
 * An MBean that forwards both operations to the statistics provider given at construction.
 * Alongside it are a serializable descriptor holder and an ordered scale of upgrade need.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.priv.pro.lserver.StatisticsProvider;

/**
 * The statistics MBean over the server's statistics module.
 */
public class Statistics implements StatisticsMBean
{
	protected final StatisticsProvider provider;

	public Statistics(StatisticsProvider provider)
	{
		// ManagementSupport passes the server's statistics module here.
		this.provider = provider;
	}

	public DownloadableStatisticsDescriptor[] getDownloadableStatisticsDescriptors()
	{
		return provider.getDownloadableStatisticsDescriptors();
	}

	public byte[] downloadStatistics(int scope, String type)
	{
		// The arguments and the result pass through unchanged.
		return provider.downloadStatistics(scope, type);
	}

	public static class DownloadableStatisticsDescriptorImpl implements DownloadableStatisticsDescriptor
	{
		private static final long serialVersionUID = 1L;

		protected final String type;
		protected final String name;
		protected final String description;
		protected final String fileName;

		public DownloadableStatisticsDescriptorImpl(String type, String name, String description, String fileName)
		{
			this.type = type;
			this.name = name;
			this.description = description;
			this.fileName = fileName;
		}

		public String getType() { return type; }
		public String getName() { return name; }
		public String getDescription() { return description; }
		public String getFileName() { return fileName; }

		@Override
		public String toString()
		{
			// Only the name, so a list of descriptors shows their names.
			return name;
		}
	}

	/** How likely a license needs more copies, least likely first. */
	public enum LicenseUpgradeNeed
	{
		/**
		 * Order matters: compareTo and ordinal follow this declaration order.
		 */
		Unlikely, Even, Likely, HighlyLikely, Certainly
	}
}
