package com.jp.protection.priv.pro.lserver;

import java.util.Map;

/**
 * Keeps the clients' connections to the server: each is a {@link ServerContext}.
 */
public class ServerSessionManager extends SessionManager
{
	public ServerSessionManager(LicensingServer licensingServer)
	{
		super(licensingServer);
	}

	@Override
	protected Session newSession(Map clientAttributes)
	{
		return new ServerContext(this, generateSessionID(), clientAttributes);
	}

	/** Creates and registers the session of a client. */
	public Session createSession(Map<String, Object> clientContext)
	{
		Session session = newSession(clientContext);
		sessions.add(session);
		return session;
	}
}
