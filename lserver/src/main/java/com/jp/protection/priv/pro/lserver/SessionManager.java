/*
 * Sessions are stored in a copy-on-write list whose add and remove are overridden to notify the
 * registered listeners after each change. Subclasses only create sessions, and callers register
 * them. Lookups scan the list by ID, and getSessions and release work on snapshots.
 */
package com.jp.protection.priv.pro.lserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the sessions of the server. Whatever is added to or removed from {@link #sessions}
 * is told to the listeners.
 */
public abstract class SessionManager
{
	protected final LicensingServer licensingServer;

	protected final List<SessionManagerListener> listeners = new CopyOnWriteArrayList<SessionManagerListener>();

	@SuppressWarnings({ "rawtypes", "serial" })
	protected final List sessions = new CopyOnWriteArrayList()
	{
		@Override
		public boolean add(Object session)
		{
			boolean result = super.add(session);
			// Listeners run on the calling thread after the session is in the list; add notifies
			// every time.
			for (SessionManagerListener listener : listeners)
				listener.sessionAdded(SessionManager.this, (Session) session);
			return result;
		}

		@Override
		public boolean remove(Object session)
		{
			boolean result = super.remove(session);
			// Removing a session that is not in the list notifies nobody.
			if (result)
				for (SessionManagerListener listener : listeners)
					listener.sessionRemoved(SessionManager.this, (Session) session);
			return result;
		}
	};

	public SessionManager(LicensingServer licensingServer)
	{
		this.licensingServer = licensingServer;
	}

	public LicensingServer getLicensingServer()
	{
		return licensingServer;
	}

	/** Creates a session; the caller registers it. */
	protected abstract Session newSession(Map clientAttributes);

	public String generateSessionID()
	{
		// A random UUID string on each call.
		return UUID.randomUUID().toString();
	}

	public Session getSession(String sessionID)
	{
		for (Object session : sessions)
		{
			if (((Session) session).getSessionID().equals(sessionID))
				return (Session) session;
		}
		// Null when no session has the ID, so removeSession then does nothing.
		return null;
	}

	public List<Session> getSessions()
	{
		return new ArrayList<Session>(sessions);
	}

	public void removeSession(String sessionID)
	{
		Session session = getSession(sessionID);
		if (session != null)
			sessions.remove(session);
	}

	public void notifySessionUpdate(Session session, int updateType)
	{
		for (SessionManagerListener listener : listeners)
			listener.sessionUpdated(this, session, updateType);
	}

	public void addSessionManagerListener(SessionManagerListener listener)
	{
		listeners.add(listener);
	}

	/** Removes all sessions, then forgets the listeners. */
	public void release()
	{
		// Each session is removed one at a time from a snapshot, so sessionRemoved goes out for
		// each before the listeners are cleared; clearing first would send none.
		for (Session session : getSessions())
			sessions.remove(session);
		listeners.clear();
	}
}
