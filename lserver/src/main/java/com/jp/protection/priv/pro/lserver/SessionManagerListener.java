package com.jp.protection.priv.pro.lserver;

/**
 * Told of the sessions that a {@link SessionManager} adds, removes and updates.
 */
public interface SessionManagerListener extends java.util.EventListener
{
	void sessionAdded(SessionManager manager, Session session);

	void sessionRemoved(SessionManager manager, Session session);

	void sessionUpdated(SessionManager manager, Session session, int actionType);

	void sessionExpired(SessionManager manager, Session session);
}
