/*
 * Tests LicensingStatisticsModule in several areas: loading daily counters from its statistics
 * file, and reading the request log into entries and session counts. It also covers logging
 * post-processed results, tracking per-license utilization from sessions and storage, and judging
 * whether a license needs more copies. LOG holds three well-formed lines for L1 plus one line that
 * the reader skips.
 */
package com.jp.protection.priv.pro.lserver;

import static com.jp.protection.priv.pro.lserver.ServerFixture.request;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jp.protection.priv.pro.lserver.mx.LicenseStatistics;
import com.jp.protection.priv.pro.lserver.mx.LicenseStatistics.LicenseStatisticsType;
import com.jp.protection.priv.pro.lserver.mx.Statistics.LicenseUpgradeNeed;
import com.jp.protection.pub.pro.ls.LicenseStorage.LicenseEntry;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class LicensingStatisticsModuleTest
{
	/**
	 * Three sessions of license L1 (ends at 10:10, 10:15 and 10:40 of 2026-01-05, lasting 10, 10
	 * and 5 minutes); at most two of them at once. The actions are hidden (""), result 5 keeps
	 * the module from deriving open sessions.
	 */
	private static final long DAY = 1767571200000L + 10 * 3600000L;
	/**
	 * The first field is the end time in milliseconds and the last is the duration, so the
	 * sessions span 10:00–10:10, 10:05–10:15 and 10:35–10:40; only the first two overlap.
	 */
	private static final String[] LOG = {
		(DAY + 600000) + ",,5,T1,L1,Product,,1,0,host,,user,600000",
		(DAY + 900000) + ",,5,T2,L1,Product,,1,0,host,,user,600000",
		(DAY + 2400000) + ",,5,T3,L1,Product,,1,0,host,,user,300000",
		"a line that is no request" };

	/** The day key pattern is hidden (""), so counters cannot be saved here; they are loaded. */
	@Test
	public void countersLoadedFromTheStatisticsFile() throws Exception
	{
		ServerFixture fixture = new ServerFixture();
		// Writes the day in the default locale's short date format, the same form the module reads
		// back.
		String day = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(DAY));
		// A header line, then one day row: 2 succeeded, 1 failed, 0 errors and 4 as the session
		// maximum, each checked below.
		fixture.write("requests.csv", "header", day + ",2,1,0,4");
		LicensingStatisticsModule module = fixture.statistics(fixture.write("requests.log"));
		assertEquals(2, module.getRequestsSucceededCount(LicensingStatisticsModule.SCOPE_OVERALL));
		assertEquals(1, module.getRequestsFailedCount(LicensingStatisticsModule.SCOPE_OVERALL));
		assertEquals(0, module.getErrorsCount(LicensingStatisticsModule.SCOPE_OVERALL));
		assertEquals(4, module.getMaxLicenseSessionCount(LicensingStatisticsModule.SCOPE_OVERALL));
		// The loaded day moves the start time back to no later than DAY.
		assertTrue(module.getStartTime().getTime() <= DAY);
	}

	@Test
	public void requestLogReadIntoSessionCounts() throws Exception
	{
		ServerFixture fixture = new ServerFixture("L1,,Product,,1,0,2,0,0,0,0");
		LicensingStatisticsModule module = fixture.statistics(fixture.write("requests.log", LOG));
		// The non-request line is skipped, leaving three entries.
		List<RequestLogEntry> entries = module.readRequestLog();
		assertEquals(3, entries.size());
		assertArrayEquals(new int[] { 2, 1, 1 }, module.computeSessionCounts(entries, false));
		// the license log is the one download that the hidden type ids ("") reach
		String download = new String(module.downloadStatistics(LicensingStatisticsModule.SCOPE_OVERALL, ""));
		// The header plus three entries gives four lines; the unreadable line is not part of the
		// download.
		assertEquals(4, download.split("\n").length);
		assertTrue(download.startsWith(RequestLogEntry.getCSVHeader(false)));
	}

	@Test
	public void requestLogThatCannotBeReadGivesNoEntries() throws Exception
	{
		ServerFixture fixture = new ServerFixture();
		// a folder in place of the log: reading it fails
		File log = new File(fixture.folder, "requests.log");
		log.mkdir();
		LicensingStatisticsModule module = fixture.statistics(log);
		// A read failure yields an empty list rather than an exception.
		assertTrue(module.readRequestLog().isEmpty());
	}

	@Test
	public void licensingResultsWrittenToTheRequestLog() throws Exception
	{
		ServerFixture fixture = new ServerFixture();
		File log = fixture.write("requests.log");
		LicensingStatisticsModule module = fixture.statistics(log);
		// Builds a succeeded result carrying ticket T1 for post-process rule 2 to record.
		RuleContext context = new RuleContext(fixture.server, new HashMap<String, Object>(),
			new LicensingServiceResultImpl(1, null, "T1"), null);
		context.setRequest(ServerContext.ACTION_OBTAIN, request("L1", 4), "client");
		// Running rule 2 directly, without a service, both counts the success for today and
		// appends the log entry read back below.
		fixture.server.getLicenseServerRules().getPostProcessRule(2).execute(context);
		assertEquals(1, module.getRequestsSucceededCount(LicensingStatisticsModule.SCOPE_TODAY));
		RequestLogEntry entry = module.readRequestLog().get(0);
		assertEquals("T1", entry.ticket);
		assertEquals("L1", entry.licenseNumber);
		assertEquals(ServerContext.ACTION_OBTAIN, entry.action);
	}

	@Test
	public void licenseStatisticsFollowSessionsAndStorage() throws Exception
	{
		ServerFixture fixture = new ServerFixture("L1,,Product,,1,0,2,0,0,0,0", "L2,,Product,,1,0,7,0,0,0,0");
		LicensingStatisticsModule module = fixture.statistics(fixture.write("requests.log"));
		// An array lets the anonymous listener increment a count, since captured locals must be
		// effectively final.
		final int[] changes = new int[1];
		module.addLicensingStatisticsListener(new LicensingStatisticsListener()
		{
			public void licenseStatisticsChanged(LicensingStatisticsModule source, String licenseNumber)
			{
				changes[0]++;
			}
		});
		// Creating the session raises current utilization to 1; removing it drops current to 0,
		// while max keeps 1.
		LicenseSession session = fixture.sessions.createSession(new HashMap<String, Object>(), request("L1", 4), false);
		assertEquals(1, module.getLicenseStatistics(LicenseStatisticsType.Utilization, "L1").getCurrent());
		fixture.sessions.removeSession(session.getSessionID());
		assertEquals(0, module.getLicenseStatistics(LicenseStatisticsType.Utilization, "L1").getCurrent());
		assertEquals(1, module.getLicenseStatistics(LicenseStatisticsType.Utilization, "L1").getMax());
		// S1 names L1 in its second field and adds 3 copies, so the range end is 2 + 3 = 5; L2's 7
		// copies are not included.
		fixture.storage.getLicenseStorage().putLicenseEntry(new LicenseEntry("S1,L1,Product,,1,0,3,0,0,0,0".split(",", -1)));
		// the supplemental license's copies add to its main license's, an other license's do not
		assertEquals(5, module.getLicenseStatistics(LicenseStatisticsType.Utilization, "L1").getRangeEnd());
		// Three notifications: session created, session removed, and storage entry put.
		assertEquals(3, changes[0]);
	}

	@Test
	public void copiesRefusalSetsTheUtilizationOverflow() throws Exception
	{
		ServerFixture fixture = new ServerFixture("L1,,Product,,1,0,1,0,0,0,0");
		LicensingStatisticsModule module = fixture.statistics(fixture.write("requests.log", LOG));
		// With a copies limit of 1, the first shared obtain is granted and the second is refused.
		fixture.sessions.obtainSession(null, request("L1", 4), new HashMap<String, Object>());
		LicensingServiceResult refused = fixture.sessions.obtainSession(null, request("L1", 4), new HashMap<String, Object>());
		RuleContext context = new RuleContext(fixture.server, new HashMap<String, Object>(), refused, refused.getMessage());
		context.setRequest(ServerContext.ACTION_OBTAIN, request("L1", 4), "client");
		fixture.server.getLicenseServerRules().getPostProcessRule(2).execute(context);
		LicenseStatistics utilization = module.getLicenseStatistics(LicenseStatisticsType.Utilization, "L1");
		// A copies refusal puts the overflow one past the range end.
		assertEquals(utilization.getRangeEnd() + 1, utilization.getOverflow());
		assertEquals(LicenseUpgradeNeed.Certainly, module.getLicensesUpgradeNeed().get("L1"));
	}

	@Test
	public void upgradeNeedFromOccupancy() throws Exception
	{
		ServerFixture fixture = new ServerFixture("L1,,Product,,1,0,1,0,0,0,0");
		LicensingStatisticsModule module = fixture.statistics(fixture.write("requests.log", LOG));
		// The log shows two overlapping sessions while L1 allows one copy, so the need is
		// HighlyLikely and L1 is suggested for upgrade.
		assertEquals(LicenseUpgradeNeed.HighlyLikely, module.getLicensesUpgradeNeed().get("L1"));
		assertArrayEquals(new String[] { "L1" }, module.getLicenseNumbersSuggestedForUpgrade());
		// Replacing L1 with a two-copy entry covers that peak of two, so the need drops to
		// Unlikely.
		fixture.storage.getLicenseStorage().putLicenseEntry(new LicenseEntry("L1,,Product,,1,0,2,0,0,0,0".split(",", -1)));
		assertEquals(LicenseUpgradeNeed.Unlikely, module.getLicensesUpgradeNeed().get("L1"));
	}
}
