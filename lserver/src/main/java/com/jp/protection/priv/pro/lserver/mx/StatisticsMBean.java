package com.jp.protection.priv.pro.lserver.mx;

/**
 * The licensing server's statistics, as a management client sees them.
 */
public interface StatisticsMBean
{
	/** The name under which the server registers its statistics. */
	String OBJECT_NAME = "com.jp.protection.lserver:type=Statistics";

	/** The JMX service URL of a server, formatted with its host and port. */
	String SERVICE_URL = "service:jmx:rmi:///jndi/rmi://%s:%d/jmxrmi";

	DownloadableStatisticsDescriptor[] getDownloadableStatisticsDescriptors();

	/**
	 * @param scope 0 for today, -n for the last n days, Integer.MAX_VALUE for all
	 * @param type the {@link DownloadableStatisticsDescriptor#getType() type} of the statistics
	 * @return the statistics as CSV, or null when there are none
	 */
	byte[] downloadStatistics(int scope, String type);

	/** A kind of statistics that can be downloaded. */
	public interface DownloadableStatisticsDescriptor extends java.io.Serializable
	{
		String getType();

		String getName();

		String getDescription();

		/** The name of the file to save the statistics to. */
		String getFileName();
	}
}
