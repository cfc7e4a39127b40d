/*
 * Drives LicenseSessionManager against a ServerFixture whose storage lines set the limits. It
 * checks which requests obtain a session (result 1) and which are refused (result 2), and with
 * which ErrorCode. Requests use model 4 for shared and 5 for exclusive sessions. The tests also
 * cover reuse of an exclusive session by the same client, revocation, and the lock period check.
 */
package com.jp.protection.priv.pro.lserver;

import static com.jp.protection.priv.pro.lserver.ServerFixture.attributes;
import static com.jp.protection.priv.pro.lserver.ServerFixture.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.jp.protection.pub.pro.lserver.LicenseDataImpl;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult.ErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class LicenseSessionManagerTest
{
	/**
	 * Never mutated, so every test passes an empty client attribute map.
	 */
	private static final Map<String, Object> NO_ATTRIBUTES = new HashMap<String, Object>();

	@Test
	public void sharedSessionsUpToTheCopiesLimit() throws Exception
	{
		// The seventh storage field, 2, is the copies limit; each request asks for one copy, so
		// the third request is refused.
		LicenseSessionManager manager = new ServerFixture("L1,,Product,,1,0,2,0,0,0,0").sessions;
		LicenseDataImpl request = request("L1", 4);
		assertEquals(1, manager.obtainSession(null, request, NO_ATTRIBUTES).getResult());
		assertEquals(1, manager.obtainSession(null, request, NO_ATTRIBUTES).getResult());
		LicensingServiceResult refused = manager.obtainSession(null, request, NO_ATTRIBUTES);
		assertEquals(2, refused.getResult());
		assertEquals(ErrorCode.MAX_OCCUPIED_COPIES_LIMIT_REACHED, refused.getErrorCode());
		// The refused request leaves no session behind, so only the two granted ones are active.
		assertEquals(2, manager.getActiveSessionCount());
	}

	@Test
	public void exclusiveSessionsUpToTheCopiesLimit() throws Exception
	{
		// Copies limit 1 with exclusive requests: the second request is refused both by the
		// check-only canObtainSession and by obtainSession.
		LicenseSessionManager manager = new ServerFixture("L1,,Product,,1,0,1,0,0,0,0").sessions;
		LicenseDataImpl request = request("L1", 5);
		LicensingServiceResult first = manager.obtainSession(null, request, NO_ATTRIBUTES);
		assertEquals(1, first.getResult());
		assertEquals(2, manager.canObtainSession(null, request, NO_ATTRIBUTES).getResult());
		assertEquals(2, manager.obtainSession(null, request, NO_ATTRIBUTES).getResult());
		// Exclusive sessions are persistent, matching the true flag that the later tests pass to
		// createSession for model 5.
		assertEquals(true, ((LicenseSession) manager.getSession(first.getTicket())).isPersistent());
	}

	@Test
	public void reusedExclusiveSessionStoresTheClientAttributes() throws Exception
	{
		LicenseSessionManager manager = new ServerFixture("L1,,Product,,1,0,1,0,0,0,0").sessions;
		// attribute keys are hidden (""), so one value stands for the MAC address, host and user name
		Map<String, Object> client = attributes("", "1");
		String ticket = manager.obtainSession(null, request("L1", 5), client).getTicket();
		// as many attributes as the session's date alone: the values differ
		assertEquals(client, manager.getSession(ticket).getAttributes());
		// more attributes than the session holds
		Map<String, Object> more = attributes("", "1", "installID", "2");
		// Despite the copies limit of 1, a map holding all of the session's attributes plus more
		// returns the same ticket instead of a refusal, and the session now keeps the larger map.
		assertEquals(ticket, manager.obtainSession(null, request("L1", 5), more).getTicket());
		assertEquals(more, manager.getSession(ticket).getAttributes());
	}

	@Test
	public void memoryAndCpuLimitsOfTheStorage() throws Exception
	{
		// memory and CPU attribute keys are hidden (""), so one value stands for both
		Map<String, Object> client = attributes("", "3");
		// M limits memory to 2 and C limits CPU to 2 (ninth and tenth fields); the client's value
		// 3 exceeds each.
		LicenseSessionManager manager = new ServerFixture("M,,Product,,1,0,5,0,2,0,0", "C,,Product,,1,0,5,0,0,2,0").sessions;
		assertEquals(ErrorCode.MEMORY_LIMIT_EXCEEDED, manager.obtainSession(null, request("M", 4), client).getErrorCode());
		assertEquals(ErrorCode.CPU_LIMIT_EXCEEDED, manager.obtainSession(null, request("C", 4), client).getErrorCode());
		// A value of 2 equal to C's CPU limit is granted, so reaching the limit is allowed and
		// only exceeding it is refused.
		assertEquals(1, manager.obtainSession(null, request("C", 4), attributes("", "2")).getResult());
	}

	@Test
	public void usageLimitKeptInTheSecretStorage() throws Exception
	{
		// The eighth field, 1, is the usage limit in storage; the request's own limit of 10 does
		// not stop the second obtain from being refused.
		LicenseSessionManager manager = new ServerFixture("L1,,Product,,1,0,5,1,0,0,0").sessions;
		LicenseDataImpl request = request("L1", 4);
		request.setUsageLimit(10);
		assertEquals(1, manager.obtainSession(null, request, NO_ATTRIBUTES).getResult());
		// Each granted obtain counts one use, kept per license number.
		assertEquals(1, manager.getUsageCount("L1"));
		assertEquals(ErrorCode.MAX_USAGE_LIMIT_REACHED, manager.obtainSession(null, request, NO_ATTRIBUTES).getErrorCode());
	}

	@Test
	public void revokeRemovesOnlyUnusedSessions() throws Exception
	{
		LicenseSessionManager manager = new ServerFixture().sessions;
		// createSession bypasses the limits; incUseCount marks this session as in use.
		LicenseSession used = manager.createSession(NO_ATTRIBUTES, request("L1", 4), false);
		used.incUseCount();
		LicenseSession unused = manager.createSession(NO_ATTRIBUTES, request("L1", 4), false);
		// Revoking a used session only flags it as revoked, while the unused one is removed
		// outright.
		manager.revokeLicenseSession(used.getSessionID(), "reason", false);
		manager.revokeLicenseSession(unused.getSessionID(), "reason", false);
		assertEquals(true, ((LicenseSession) manager.getSession(used.getSessionID())).isLicenseRevoke());
		assertNull(manager.getSession(unused.getSessionID()));
		// With the last argument true an unknown ID is ignored; with false the same call throws
		// IllegalArgumentException.
		manager.revokeLicenseSession("unknown", null, true);
		try
		{
			manager.revokeLicenseSession("unknown", null, false);
			fail();
		}
		catch (IllegalArgumentException expected)
		{
		}
	}

	@Test
	public void checkRevokeSessionInsideTheLockPeriod() throws Exception
	{
		LicenseSessionManager manager = new ServerFixture().sessions;
		LicenseDataImpl locked = request("L1", 5);
		locked.setLockPeriod(3);
		// A lock period of 3 days makes checkRevokeSession return non-null for the just-created
		// exclusive session; with no lock period, or for a shared session, it returns null.
		String lockedID = manager.createSession(NO_ATTRIBUTES, locked, true).getSessionID();
		String freeID = manager.createSession(NO_ATTRIBUTES, request("L1", 5), true).getSessionID();
		String sharedID = manager.createSession(NO_ATTRIBUTES, request("L1", 4), false).getSessionID();
		assertNotNull(manager.checkRevokeSession(lockedID));
		assertNull(manager.checkRevokeSession(freeID));
		assertNull(manager.checkRevokeSession(sharedID));
	}
}
