/*
 * Each licensing call builds a RuleContext and runs the pre-process rules. A refused call gets a
 * code 2 result. Any other call is forwarded to the license session manager, and its result then
 * passes through the post-process rules. Release looks up the session by ticket, rebuilds the
 * request from it and adds the session's duration before the same checks. The accessDenied flag is
 * set from outside and read on every request.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A client's connection to the server and the {@link LicensingService} it uses. Each request runs
 * the server's pre-process rules 1 (authorization) and 5 (validation), is refused when access was
 * denied or the server is not enabled for it, and then goes to the {@link LicenseSessionManager};
 * its result runs the post-process rules 2 (response) and 3 (usage).
 */
public class ServerContext extends Session implements LicensingService
{
	/**
	 * Action names given to the rule context, so the rules see which of the three calls is
	 * running.
	 */
	public static final String ACTION_OBTAIN = "obtain";
	public static final String ACTION_CHECK = "check";
	public static final String ACTION_RELEASE = "release";

	/**
	 * When true, every request is refused after rule 1 has run, whatever the rules decide.
	 */
	protected boolean accessDenied;

	public ServerContext(SessionManager owner, String ID, Map<String, Object> clientContext)
	{
		// A null creation date makes Session stamp the connection with the current time.
		super(owner, ID, clientContext, null);
	}

	public void setAccessDenied(boolean accessDenied)
	{
		this.accessDenied = accessDenied;
	}

	protected LicenseSessionManager getLicenseSessionManager()
	{
		return owner.getLicensingServer().getLicenseSessionManager();
	}

	public LicensingServiceResult obtainSession(LicenseData.Request request, Map<String, Object> clientAttributes)
	{
		if (!isRefused(ACTION_OBTAIN, request, clientAttributes))
			return respond(ACTION_OBTAIN, request, clientAttributes,
				getLicenseSessionManager().obtainSession(this, request, clientAttributes));
		// A refused request gets the code 2 result and skips the post-process rules.
		return refusal(request);
	}

	public LicensingServiceResult canObtainSession(LicenseData.Request request, Map<String, Object> clientAttributes)
	{
		if (!isRefused(ACTION_CHECK, request, clientAttributes))
			return respond(ACTION_CHECK, request, clientAttributes,
				getLicenseSessionManager().canObtainSession(this, request, clientAttributes));
		return refusal(request);
	}

	public LicensingServiceResult releaseSession(String ticket)
	{
		LicenseSessionManager manager = getLicenseSessionManager();
		LicenseSession session = (LicenseSession) manager.getSession(ticket);
		if (session == null)
			return new LicensingServiceResultImpl(2, "Unknown ticket " + ticket);
		LicenseData.Request request = new LicenseDataImpl(session.getLicenseData());
		// The copy keeps the duration entry out of the session's own attributes.
		Map<String, Object> attributes = new HashMap<String, Object>(session.getAttributes());
		// Milliseconds since the session began, e.g. 90000 for a session created a minute and a
		// half earlier.
		attributes.put(RequestLogEntry.DURATION, new Date().getTime() - session.getCreationDate().getTime());
		if (isRefused(ACTION_RELEASE, request, attributes))
			return refusal(request);
		// The session stays registered while decUseCount returns more than zero, or while it is
		// persistent.
		if (session.decUseCount() <= 0 && !session.isPersistent())
			manager.removeSession(ticket);
		return respond(ACTION_RELEASE, request, attributes, new LicensingServiceResultImpl(1, null, ticket));
	}

	/** Runs the pre-process rules; true if access was denied or the server is not enabled for the request. */
	protected boolean isRefused(String action, LicenseData.Request request, Map<String, Object> attributes)
	{
		LicensingServer server = owner.getLicensingServer();
		RuleContext context = new RuleContext(server, attributes);
		context.setRequest(action, request, getSessionID());
		// The refusal is placed in the context before rule 1 so that rule sees the denial; rule 5
		// then never runs.
		if (accessDenied)
			context.setResult(refusal(request));
		server.getLicenseServerRules().getPreProcessRule(1).execute(context);
		if (accessDenied)
			return true;
		if (!server.isEnabled(request))
			context.setResult(refusal(request));
		server.getLicenseServerRules().getPreProcessRule(5).execute(context);
		// Any result left in the context after rule 5 means refusal, whether the enabled check or
		// a rule set it.
		return context.getResult() != null;
	}

	protected LicensingServiceResult refusal(LicenseData request)
	{
		return new LicensingServiceResultImpl(2, "Not allowed: " + request.getProduct());
	}

	protected LicensingServiceResult respond(String action, LicenseData.Request request,
			Map<String, Object> attributes, LicensingServiceResult result)
	{
		LicensingServer server = owner.getLicensingServer();
		RuleContext context = new RuleContext(server, attributes, result, result.getMessage());
		context.setRequest(action, request, getSessionID());
		server.getLicenseServerRules().getPostProcessRule(2).execute(context);
		server.getLicenseServerRules().getPostProcessRule(3).execute(context);
		// Returns the manager's result object, not anything a rule puts into the context.
		return result;
	}
}
