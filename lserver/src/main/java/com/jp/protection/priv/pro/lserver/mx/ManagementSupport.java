/*
 * Only when the server allows remote management, ready creates an RMI registry on the configured
 * port with SSL socket factories. It then registers the statistics MBean on the platform MBean
 * server and starts a JMX connector bound to that registry. Release undoes these steps in reverse
 * order and skips what was never set up.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.priv.pro.lserver.AbstractServerModule;
import com.jp.protection.priv.pro.lserver.LicensingServer;
import com.jp.protection.pub.pro.lserver.rmi.RMISSLClientSocketFactory;

import java.lang.management.ManagementFactory;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;
import javax.rmi.ssl.SslRMIServerSocketFactory;

/**
 * Remote management of the server: when its licence enables it, the statistics MBean is
 * served over JMX/RMI with SSL sockets on the port of the attribute <code>port</code>
 * (host name from <code>host</code>, default localhost).
 */
public class ManagementSupport extends AbstractServerModule
{
	/**
	 * Defaults, used unless setPort and setHost are called before ready.
	 */
	protected int port = 1099;
	protected String host = "localhost";
	protected Registry registry;
	protected JMXConnectorServer connectorServer;
	protected ObjectName objectName;

	public void setPort(int port)
	{
		this.port = port;
	}

	public void setHost(String host)
	{
		this.host = host;
	}

	@Override
	public void ready()
	{
		LicensingServer server = getLicensingServer();
		if (!server.isRemoteManagementEnabled())
			return;
		try
		{
			RMIServerSocketFactory serverSockets = new SslRMIServerSocketFactory(
				LicensingServer.createSSLContext(), null, null, false);
			RMIClientSocketFactory clientSockets = new RMISSLClientSocketFactory();
			registry = LocateRegistry.createRegistry(port, clientSockets, serverSockets);
			MBeanServer mbeanServer = ManagementFactory.getPlatformMBeanServer();
			objectName = new ObjectName(StatisticsMBean.OBJECT_NAME);
			mbeanServer.registerMBean(new Statistics(server.getLicensingStatisticsModule()), objectName);
			Map<String, Object> environment = new HashMap<String, Object>();
			environment.put(RMIConnectorServer.RMI_CLIENT_SOCKET_FACTORY_ATTRIBUTE, clientSockets);
			environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, serverSockets);
			// Makes the JNDI lookup of the registry named in the service URL connect through the
			// SSL client sockets too.
			environment.put("com.sun.jndi.rmi.factory.socket", clientSockets);
			connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL(String.format(StatisticsMBean.SERVICE_URL, host, port)), environment, mbeanServer);
			connectorServer.start();
		}
		catch (Exception exc)
		{
			// A failure partway leaves the earlier steps in place; release undoes those whose
			// fields were set.
			error(exc);
		}
	}

	@Override
	public void release()
	{
		try
		{
			if (connectorServer != null)
				connectorServer.stop();
			// Checked, because objectName is set before the registration, which may have failed.
			if (objectName != null && ManagementFactory.getPlatformMBeanServer().isRegistered(objectName))
				ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName);
			if (registry != null)
				UnicastRemoteObject.unexportObject(registry, true);
		}
		catch (Exception exc)
		{
			// An exception at one step skips the steps after it.
			error(exc);
		}
	}
}
