package com.jp.protection.pub.pro.lserver;

import java.util.Map;

/**
 * The answer of the licensing service to a client's request.
 */
public interface LicensingServiceResult extends java.io.Serializable
{
	/** 1: succeeded, 2: failed, 3: error. */
	int getResult();

	String getMessage();

	/** The reason of a failed result, or null. */
	ErrorCode getErrorCode();

	/** The ticket (session ID) of an obtained session, or null. */
	String getTicket();

	Map<String, Object> getProperties();

	public enum ErrorCode
	{
		NUMBER_OF_COPIES_EXCEEDED,
		MEMORY_LIMIT_EXCEEDED,
		CPU_LIMIT_EXCEEDED,
		USAGE_LIMIT_EXCEEDED,
		MAX_OCCUPIED_COPIES_LIMIT_REACHED,
		MAX_USAGE_LIMIT_REACHED
	}
}
