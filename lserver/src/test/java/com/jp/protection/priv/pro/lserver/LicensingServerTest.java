/*
 * Tests the licensing server from three sides. A child JVM launches LicensingServerMain with no
 * configuration. A LicensingService refuses requests and the statistics count the refusals.
 * Authentication runs through a LicensingServerAuthenticator registered as a module.
 */
package com.jp.protection.priv.pro.lserver;

import static com.jp.protection.priv.pro.lserver.ServerFixture.attributes;
import static com.jp.protection.priv.pro.lserver.ServerFixture.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import dev.util.rule.RuleResult;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LicensingServerTest
{
	@Test
	public void startReportsTheFailedInitAndExitsNonZero() throws Exception
	{
		// Uses the same java executable and class path in a child process, so a failed start shows
		// up in its exit code and output without ending the test JVM.
		Process process = new ProcessBuilder(
			new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), LicensingServerMain.class.getName())
			.redirectErrorStream(true).start();
		InputStream out = process.getInputStream();
		// readAllBytes blocks until the child closes its output; stderr is merged, so the message
		// may come from either stream.
		String output = new String(out.readAllBytes());
		// waitFor returns false if the process is still running after 60 seconds.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(1, process.exitValue());
		assertTrue(output, output.contains("could not start"));
	}

	@Test
	public void licensingServiceRefusesWhenDeniedOrNotAllowed() throws Exception
	{
		ServerFixture fixture = new ServerFixture("L1,,Product,,1,0,5,0,0,0,0");
		LicensingStatisticsModule module = fixture.statistics(fixture.write("requests.log"));
		LicensingService service = fixture.server.createLicensingService(new HashMap<String, Object>());
		// the server is unlicensed here, so it allows no product
		assertFalse(fixture.server.isProductAllowed("Product"));
		assertEquals(2, service.obtainSession(request("L1", 4), new HashMap<String, Object>()).getResult());
		// a denied request is refused at authorization: the validation rule never sees it
		final int[] validated = new int[1];
		// Pre-process rule 5 only counts calls, so a zero count shows that the denied request
		// never reached it.
		fixture.server.getLicenseServerRules().setPreProcessRule(5, context -> {
			validated[0]++;
			return RuleResult.NEITHER;
		});
		((ServerContext) service).setAccessDenied(true);
		assertEquals(2, service.canObtainSession(request("L1", 4), new HashMap<String, Object>()).getResult());
		assertEquals(0, validated[0]);
		// both refusals are counted by the statistics rules
		assertEquals(2, module.getRequestsFailedCount(LicensingStatisticsModule.SCOPE_OVERALL));
		assertEquals(0, module.getRequestsSucceededCount(LicensingStatisticsModule.SCOPE_OVERALL));
		assertEquals(0, fixture.sessions.getSessions().size());
		// Releasing the service by its session ID leaves the server session manager with no
		// sessions.
		fixture.server.releaseLicensingService(service.getSessionID());
		assertEquals(0, fixture.server.getServerSessionManager().getSessions().size());
	}

	@Test
	public void authenticateThroughTheAuthenticatorModule() throws Exception
	{
		ServerFixture fixture = new ServerFixture();
		LicensingServerAuthenticator authenticator = new LicensingServerAuthenticator();
		// The users attribute holds comma-separated name=password pairs, so alice with secret
		// succeeds and alice with other fails.
		authenticator.init(fixture.server, attributes("users", "alice=secret, bob=other"));
		// module ids are hidden (""), so the authenticator takes the storage module's place
		fixture.server.addModule("", authenticator);
		assertEquals("alice", fixture.server.authenticate("alice", "secret").getPrincipals().iterator().next().getName());
		try
		{
			// A wrong password throws SecurityException instead of returning a result.
			fixture.server.authenticate("alice", "other");
			fail();
		}
		catch (SecurityException expected)
		{
		}
	}
}
