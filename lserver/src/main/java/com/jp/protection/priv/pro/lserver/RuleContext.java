package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;

import java.util.Map;

/**
 * What the server's rules see of a step: the server, the client's context and, where the step has
 * them, its request and result. It also keeps the step's message or error.
 */
public class RuleContext
{
	protected final LicensingServer server;
	protected final Map<String, Object> clientContext;
	protected Object result;
	protected String message;
	protected Throwable error;
	protected String action;
	protected LicenseData request;
	protected String clientId;

	public RuleContext(LicensingServer server, Map<String, Object> clientContext)
	{
		this.server = server;
		this.clientContext = clientContext;
	}

	public RuleContext(LicensingServer server, Map<String, Object> clientContext, Object result, String message)
	{
		this(server, clientContext);
		this.result = result;
		this.message = message;
	}

	public RuleContext(LicensingServer server, Map<String, Object> clientContext, Throwable error)
	{
		this(server, clientContext);
		this.error = error;
	}

	public LicensingServer getServer() { return server; }
	public Map<String, Object> getClientContext() { return clientContext; }
	public Object getResult() { return result; }
	public void setResult(Object result) { this.result = result; }
	public String getAction() { return action; }
	public LicenseData getRequest() { return request; }
	public String getClientId() { return clientId; }

	/** The licensing request this step serves, and the client that made it. */
	public void setRequest(String action, LicenseData request, String clientId)
	{
		this.action = action;
		this.request = request;
		this.clientId = clientId;
	}
}
