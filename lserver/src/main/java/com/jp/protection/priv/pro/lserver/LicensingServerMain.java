/*
 * Builds a server in Normal mode, gives it its session managers and rules before init, exits with
 * status 1 if init fails, and otherwise registers release to run at JVM shutdown.
 */
package com.jp.protection.priv.pro.lserver;

/**
 * Starts the licensing server; it runs until the process is stopped.
 */
public class LicensingServerMain
{
	public static void main(String[] args)
	{
		final LicensingServer server = new LicensingServer(LicensingMode.Normal);
		server.setServerSessionManager(new ServerSessionManager(server));
		server.setLicenseSessionManager(new LicenseSessionManager(server));
		server.setLicensingServerRules(new LicenseServerRules());
		if (!server.init())
		{
			System.err.println("The licensing server could not start: its configuration or a mandatory module failed to load (see above).");
			System.exit(1);
		}
		// Registered only after a successful init, so release runs when the JVM shuts down, for
		// example on an interrupt signal.
		Runtime.getRuntime().addShutdownHook(new Thread(server::release));
	}
}
