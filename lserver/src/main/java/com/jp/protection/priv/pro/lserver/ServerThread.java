package com.jp.protection.priv.pro.lserver;

/**
 * The server's worker: it keeps the server process alive until the server is released.
 */
public class ServerThread extends Thread
{
	protected final LicensingServer server;

	public ServerThread(LicensingServer server)
	{
		super("LicensingServer");
		this.server = server;
	}

	@Override
	public void run()
	{
		while (server.getStatus() != ServerStatus.STOPPING && server.getStatus() != ServerStatus.DOWN)
		{
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException exc)
			{
				return;
			}
		}
	}
}
