package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.util.Map;

/**
 * What the licensing server offers one client: obtaining, checking and releasing license sessions.
 */
public interface LicensingService
{
	String getSessionID();

	LicensingServiceResult obtainSession(LicenseData.Request request, Map<String, Object> clientAttributes);

	LicensingServiceResult canObtainSession(LicenseData.Request request, Map<String, Object> clientAttributes);

	/** Gives back a ticket that {@link #obtainSession} returned. */
	LicensingServiceResult releaseSession(String ticket);
}
