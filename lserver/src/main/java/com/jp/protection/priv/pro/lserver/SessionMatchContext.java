package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;

import java.util.Map;

/**
 * The context of the license and customer equals rules: an existing session against a request.
 */
public class SessionMatchContext
{
	protected ServerContext context;
	protected LicenseSession session;
	protected LicenseData licenseData;
	protected Map userData;

	public void init(ServerContext context, LicenseSession session, LicenseData licenseData, Map userData)
	{
		this.context = context;
		this.session = session;
		this.licenseData = licenseData;
		this.userData = userData;
	}

	public LicenseSession getSession() { return session; }
	public LicenseData getLicenseData() { return licenseData; }
	public Map getUserData() { return userData; }
}
