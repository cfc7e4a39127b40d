/*
 * Holds a session's owner, ID, creation time and a private attribute map seeded from the client
 * context.
 */
package com.jp.protection.priv.pro.lserver;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A session of a {@link SessionManager}, with the attributes of its client.
 */
public class Session
{
	protected final SessionManager owner;
	protected final String ID;
	/**
	 * Filled once from the client context, so later changes to that map are not seen;
	 * getAttributes hands out this live map.
	 */
	protected final Map<String, Object> attributes = new HashMap<String, Object>();
	protected final Date creationDate;

	public Session(SessionManager owner, String ID, Map<String, Object> clientContext, Date creationDate)
	{
		this.owner = owner;
		this.ID = ID;
		if (clientContext != null)
			attributes.putAll(clientContext);
		// Null means now.
		this.creationDate = creationDate != null ? creationDate : new Date();
	}

	public SessionManager getOwner()
	{
		return owner;
	}

	public String getSessionID()
	{
		return ID;
	}

	public Map<String, Object> getAttributes()
	{
		return attributes;
	}

	public Date getCreationDate()
	{
		return creationDate;
	}
}
