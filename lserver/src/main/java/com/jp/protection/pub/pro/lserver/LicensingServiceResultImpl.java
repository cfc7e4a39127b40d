/*
 * Carries one answer of the licensing service: a result code, an optional message, and either an
 * error code for a refusal or a ticket for an obtained session. Each constructor delegates to a
 * shorter one, and properties start as an empty mutable map.
 */
package com.jp.protection.pub.pro.lserver;

import java.util.HashMap;
import java.util.Map;

public class LicensingServiceResultImpl implements LicensingServiceResult
{
	private static final long serialVersionUID = 1L;

	protected int result;
	protected String message;
	protected ErrorCode errorCode;
	protected String ticket;
	protected Map<String, Object> properties = new HashMap<String, Object>();

	public LicensingServiceResultImpl(int result)
	{
		this.result = result;
	}

	public LicensingServiceResultImpl(int result, String message)
	{
		this(result);
		this.message = message;
	}

	public LicensingServiceResultImpl(int result, String message, ErrorCode errorCode)
	{
		this(result, message);
		this.errorCode = errorCode;
	}

	/**
	 * Overloads the ErrorCode constructor, so passing a bare null as the third argument is
	 * ambiguous and needs a cast to compile.
	 */
	public LicensingServiceResultImpl(int result, String message, String ticket)
	{
		this(result, message);
		this.ticket = ticket;
	}

	public int getResult() { return result; }
	public String getMessage() { return message; }
	public ErrorCode getErrorCode() { return errorCode; }
	public String getTicket() { return ticket; }
	public Map<String, Object> getProperties() { return properties; }
}
