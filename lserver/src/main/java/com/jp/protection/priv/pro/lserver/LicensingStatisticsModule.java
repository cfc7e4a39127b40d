/*
 * Collects licensing-server statistics from two sources and reports on them. The first is a CSV
 * request log that recordLicensingResult appends to. The second is a set of in-memory figures:
 * per-day request counters and per-license utilization, usage, CPU and memory figures, each saved
 * to its own CSV file. init hooks extra rules into the server and loads or rebuilds the daily
 * counters from the log. It then loads the license figures and registers for session and
 * license-storage events, which keep those figures current afterwards. Any change marks its data
 * dirty and schedules a one-shot save task a minute later, and preRelease saves whatever is still
 * pending. downloadStatistics turns the log and counters into CSV reports limited by a day scope.
 */
package com.jp.protection.priv.pro.lserver;

import au.com.bytecode.opencsv.CSVReader;

import com.jp.protection.priv.pro.lserver.mx.LicenseStatistics;
import com.jp.protection.priv.pro.lserver.mx.LicenseStatistics.LicenseStatisticsType;
import com.jp.protection.priv.pro.lserver.mx.LicenseStatisticsImpl;
import com.jp.protection.priv.pro.lserver.mx.Statistics.DownloadableStatisticsDescriptorImpl;
import com.jp.protection.priv.pro.lserver.mx.Statistics.LicenseUpgradeNeed;
import com.jp.protection.priv.pro.lserver.mx.StatisticsMBean;
import com.jp.protection.pub.License;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.ls.LicenseStorage;
import com.jp.protection.pub.pro.ls.LicenseStorage.LicenseEntry;
import com.jp.protection.pub.pro.ls.LicenseStorageListener;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.sun.management.OperatingSystemMXBean;

import dev.BitFlags;
import dev.util.CalendarUtil;
import dev.util.StringUtils;
import dev.util.VersionSupport;
import dev.util.rule.CompositeRule;
import dev.util.rule.Rule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.Vector;

/**
 * Registered in init as a listener of both the session manager and the license storage, so after
 * start-up its per-license figures follow sessions opening and closing and license entries being
 * added, changed or removed.
 */
public class LicensingStatisticsModule extends AbstractServerModule implements StatisticsProvider, LicenseStorageListener {

	/**
	 * Key under which the server holds this module; getLicensingStatisticsModule uses it to find
	 * the module.
	 */
	public static final String ID = decode(xorChars(""));
	/**
	 * Table of text used throughout: action names compared against log entries, CSV column
	 * headers, report type ids, logger name and format patterns. The static block that fills it
	 * must stay above dayKeyFormat, because static initializers run in text order and dayKeyFormat
	 * reads strings[91] while it is being built.
	 */
	private static final String[] strings; 
	static {
		strings = new String[92];
		strings[0] = decode(xorChars(""));
		strings[1] = decode(xorChars(""));
		strings[2] = decode(xorChars(""));
		strings[3] = decode(xorChars(""));
		strings[4] = decode(xorChars(""));
		strings[5] = decode(xorChars(""));
		strings[6] = decode(xorChars(""));
		strings[7] = decode(xorChars(""));
		strings[8] = decode(xorChars(""));
		strings[9] = decode(xorChars(""));
		strings[10] = decode(xorChars(""));
		strings[11] = decode(xorChars(""));
		strings[12] = decode(xorChars(""));
		strings[13] = decode(xorChars(""));
		strings[14] = decode(xorChars(""));
		strings[15] = decode(xorChars(""));
		strings[16] = decode(xorChars(""));
		strings[17] = decode(xorChars(""));
		strings[18] = decode(xorChars(""));
		strings[19] = decode(xorChars(""));
		strings[20] = decode(xorChars(""));
		strings[21] = decode(xorChars(""));
		strings[22] = decode(xorChars(""));
		strings[23] = decode(xorChars(""));
		strings[24] = decode(xorChars(""));
		strings[25] = decode(xorChars(""));
		strings[26] = decode(xorChars(""));
		strings[27] = decode(xorChars(""));
		strings[28] = decode(xorChars(""));
		strings[29] = decode(xorChars(""));
		strings[30] = decode(xorChars(""));
		strings[31] = decode(xorChars(""));
		strings[32] = decode(xorChars(""));
		strings[33] = decode(xorChars(""));
		strings[34] = decode(xorChars(""));
		strings[35] = decode(xorChars(""));
		strings[36] = decode(xorChars(""));
		strings[37] = decode(xorChars(""));
		strings[38] = decode(xorChars(""));
		strings[39] = decode(xorChars(""));
		strings[40] = decode(xorChars(""));
		strings[41] = decode(xorChars(""));
		strings[42] = decode(xorChars(""));
		strings[43] = decode(xorChars(""));
		strings[44] = decode(xorChars(""));
		strings[45] = decode(xorChars(""));
		strings[46] = decode(xorChars(""));
		strings[47] = decode(xorChars(""));
		strings[48] = decode(xorChars(""));
		strings[49] = decode(xorChars(""));
		strings[50] = decode(xorChars(""));
		strings[51] = decode(xorChars(""));
		strings[52] = decode(xorChars(""));
		strings[53] = decode(xorChars(""));
		strings[54] = decode(xorChars(""));
		strings[55] = decode(xorChars(""));
		strings[56] = decode(xorChars(""));
		strings[57] = decode(xorChars(""));
		strings[58] = decode(xorChars(""));
		strings[59] = decode(xorChars(""));
		strings[60] = decode(xorChars(""));
		strings[61] = decode(xorChars(""));
		strings[62] = decode(xorChars(""));
		strings[63] = decode(xorChars(""));
		strings[64] = decode(xorChars(""));
		strings[65] = decode(xorChars(""));
		strings[66] = decode(xorChars(""));
		strings[67] = decode(xorChars(""));
		strings[68] = decode(xorChars(""));
		strings[69] = decode(xorChars(""));
		strings[70] = decode(xorChars(""));
		strings[71] = decode(xorChars(""));
		strings[72] = decode(xorChars(""));
		strings[73] = decode(xorChars(""));
		strings[74] = decode(xorChars(""));
		strings[75] = decode(xorChars(""));
		strings[76] = decode(xorChars(""));
		strings[77] = decode(xorChars(""));
		strings[78] = decode(xorChars(""));
		strings[79] = decode(xorChars(""));
		strings[80] = decode(xorChars(""));
		strings[81] = decode(xorChars(""));
		strings[82] = decode(xorChars(""));
		strings[83] = decode(xorChars(""));
		strings[84] = decode(xorChars(""));
		strings[85] = decode(xorChars(""));
		strings[86] = decode(xorChars(""));
		strings[87] = decode(xorChars(""));
		strings[88] = decode(xorChars(""));
		strings[89] = decode(xorChars(""));
		strings[90] = decode(xorChars(""));
		strings[91] = decode(xorChars(""));
	}

	/**
	 * Scope values are day offsets from today. 0 means today only, a negative n reaches back n
	 * days (for example -6 covers seven days including today), and SCOPE_OVERALL means everything.
	 */
	public static final int SCOPE_TODAY = 0;
	/**
	 * Treated as a special case by dateForDayOffset and the counter getters, which then ignore
	 * dates entirely and use all data.
	 */
	public static final int SCOPE_OVERALL = Integer.MAX_VALUE;
	
	/**
	 * Filled by setupRules. The first argument of each descriptor is the type id that
	 * downloadStatistics matches to pick a report builder.
	 */
	protected StatisticsMBean.DownloadableStatisticsDescriptor[] downloadableDescriptors;
    
    /**
     * Starts at construction time. readRequestLog and loadRequestStatistics move it back to the
     * earliest date they find, so it ends up marking the oldest data known.
     */
    protected Date startTime = new Date();

    /**
     * The current date and time with only the year moved to 2100. addDerivedEntries uses it as the
     * end of sessions that opened after server start and have no recorded close.
     */
    static Calendar farFutureCalendar = GregorianCalendar.getInstance();

    static {
        farFutureCalendar.set(Calendar.YEAR, 2100); 
    }
    
    /**
     * Maps licensing result codes 1 to 5 and -1 to display names. Any other code falls back to
     * strings[38] in getLicensingServiceResultName.
     */
    static final HashMap<Integer, String> licensingServiceResultNames = new HashMap<Integer, String>();
    
    static {
    	licensingServiceResultNames.put(1, decode(xorChars("")));
    	licensingServiceResultNames.put(2, decode(xorChars("")));
    	licensingServiceResultNames.put(3, decode(xorChars("")));
    	licensingServiceResultNames.put(4, decode(xorChars("")));
    	licensingServiceResultNames.put(5, decode(xorChars("")));
    	licensingServiceResultNames.put(-1, decode(xorChars("")));
    }
    
    
    public static String getLicensingServiceResultName(int result) {
    	String name = licensingServiceResultNames.get(result);
    	return name != null ? name : strings[38];
    }
    
    /**
     * One-shot timer that saves the request counters. It is created and cancelled only by
     * setNeedSaveRequestStatistics, under requestLock.
     */
    protected java.util.Timer requestSaveTimer;

    /**
     * Dirty flag for dailyCounters. The save timer runs only while it is true, and
     * saveRequestStatistics clears it before writing.
     */
    protected boolean needSaveRequestStatistics = false;

    /**
     * Guards dailyCounters, the request dirty flag and requestSaveTimer.
     */
    protected final Object requestLock = new Object();
    
    protected String requestStatisticsFileName;

    /**
     * Set only after a full, successful read of the request statistics file. While true,
     * countRequestOutcome ignores log entries so that counts already loaded are not counted a
     * second time.
     */
    protected boolean requestStatisticsLoaded = false;

    /**
     * Per-day counters keyed by formatDayKey, so every Date or Calendar within one calendar day
     * lands on the same counter.
     */
    protected HashMap<String, DailyCounter> dailyCounters = new HashMap<String, DailyCounter>();
    
    /**
     * Shared across all callers. SimpleDateFormat keeps mutable state, so concurrent formatting or
     * parsing through it is not independent.
     */
    private final static DateFormat dayKeyFormat = new SimpleDateFormat(strings[91]);

    
    /**
     * Guards the four per-license maps, the license dirty flag and licenseSaveTimer. It is taken
     * again by nested getters on the same thread, which Java monitors allow.
     */
    private final Object licenseStatisticsLock = new Object();
    /**
     * Per-license figures for copies in use: current sessions, range end set to the total number
     * of copies, peak and overflow. The map is created lazily by
     * getLicenseStatisticsUtilizationMap.
     */
    protected Map<String, LicenseStatisticsImpl> utilizationStatisticsMap;
    protected Map<String, LicenseStatisticsImpl> usageStatisticsMap;
    protected Map<String, LicenseStatisticsImpl> cpuStatisticsMap;
    protected Map<String, LicenseStatisticsImpl> memoryStatisticsMap;
    protected String licenseStatisticsFileName;

    protected boolean needSaveLicenseStatistics = false;
    protected java.util.Timer licenseSaveTimer;

    public String getLicenseStatisticsFileName() {
        return licenseStatisticsFileName;
    }

    public void setLicenseStatisticsFileName(String licenseStatisticsFileName) {
        this.licenseStatisticsFileName = licenseStatisticsFileName;
    }

    /**
     * Does nothing beyond super.init when that returns false. Otherwise the steps run in a fixed
     * order: rules and descriptors first, then request counters, then license figures, and only
     * then the listeners, so no event arrives before the maps exist.
     */
    @Override
    public boolean init(LicensingServer agent, Map props) {
        boolean result = super.init(agent, props);

        if (result) {
            
            setupRules(agent);

            // When the saved counters load, they are the request statistics and the log is not
            // replayed.
            loadRequestStatistics();
            
            if (!requestStatisticsLoaded) {
               
                // Rebuilds the success, failure and error counts per day from the whole request
                // log, because no saved counters could be read.
                processRequestLog(readRequestLog());
               
                // Derives each day's peak concurrent session count from the same log. It reads the
                // file again rather than reusing the list above.
                updateDailyMaxSessionCounts();
                
            }
            
            // Runs before the listener registration below, so every stored license already has its
            // four statistics objects and saved peaks when the first event comes in.
            loadLicenseStatistics();
         
            licensingServer.getLicenseSessionManager().addSessionManagerListener(this);
           
            licensingServer.getLicenseStorageModule().getLicenseStorage().addLicenseStorageListener(this);
        }
        
        return result;
    }

    
    /**
     * Adds this module's request rules to the server's rule slots and builds the list of
     * downloadable reports. The slot numbers are passed through as given.
     */
    @SuppressWarnings("unchecked")
	private void setupRules(LicensingServer agent) {
        
    	// Each slot keeps its existing rule, which goes first in the CompositeRule, and gains the
    	// new rule after it. Calling setupRules a second time would wrap the slots again and add
    	// each rule twice.
    	agent.getLicenseServerRules().setPostProcessRule(2, 
        		new CompositeRule(Arrays.asList(new Rule[] {agent.getLicenseServerRules().getPostProcessRule(2),
        				new RequestResponseRule()})));
    	agent.getLicenseServerRules().setPreProcessRule(5, 
        		new CompositeRule(Arrays.asList(new Rule[] {agent.getLicenseServerRules().getPreProcessRule(5),
        				new RequestValidationRule()})));
    	agent.getLicenseServerRules().setPreProcessRule(1, 
        		new CompositeRule(Arrays.asList(new Rule[] {agent.getLicenseServerRules().getPreProcessRule(1),
        				new RequestAuthorizationRule()})));
    	agent.getLicenseServerRules().setPostProcessRule(3, 
        		new CompositeRule(Arrays.asList(new Rule[] {agent.getLicenseServerRules().getPostProcessRule(3),
        				new LicenseUsageRule()})));
    	
        // Eight reports. The first argument of each matches one branch of downloadStatistics; the
        // remaining three text values are passed through unread by this class.
        downloadableDescriptors = new StatisticsMBean.DownloadableStatisticsDescriptor[] {
                
                new DownloadableStatisticsDescriptorImpl(strings[2], strings[24], strings[17], strings[9]), 
                new DownloadableStatisticsDescriptorImpl(strings[4], strings[18], strings[25], strings[19]), 
                new DownloadableStatisticsDescriptorImpl(strings[1], strings[13], strings[10], strings[31]), 
                new DownloadableStatisticsDescriptorImpl(strings[6], strings[28], strings[22], strings[16]), 
                new DownloadableStatisticsDescriptorImpl(strings[5], strings[11], strings[30], strings[20]), 
                new DownloadableStatisticsDescriptorImpl(strings[7], strings[29], strings[23], strings[26]), 
                new DownloadableStatisticsDescriptorImpl(strings[8], strings[15], strings[32], strings[12]), 
                new DownloadableStatisticsDescriptorImpl(strings[3], strings[21], strings[14], strings[27])
    	};
        
    }

    /**
     * Passes false, so each save happens only if its dirty flag is set. The saves run before
     * super.preRelease.
     */
    @Override
    public void preRelease() {
        saveLicenseStatistics(false);
        saveRequestStatistics(false);
        super.preRelease();
    }

    @Override
    public void release() {
        super.release(); 
    }

    /**
     * Writes one line to the logger named strings[7], the same name setFileName attaches the CSV
     * file appender to and one of the report type ids.
     */
    public void log(String message) {
        licensingServer.getLogger(strings[7]).info(message);
    }

    /**
     * Returns null if no module is registered under ID. It throws ClassCastException if another
     * type is registered there.
     */
    public static LicensingStatisticsModule getLicensingStatisticsModule(LicensingServer server) {
        return (LicensingStatisticsModule)server.getModule(ID);
    }

    public Date getStartTime() {
        return startTime;
    }

    protected String requestLogFileName;
    
    /**
     * Stores the path that readRequestLog reads back and attaches a log4j appender writing bare
     * message lines to that file. Each call adds one more appender, so calling it twice writes
     * every line twice.
     */
    public void setFileName(String fileName) {
        this.requestLogFileName = fileName;
        // the request log is written through the module's logger
        try {
            org.apache.log4j.Logger.getLogger(strings[7]).addAppender(
                    new org.apache.log4j.FileAppender(new org.apache.log4j.PatternLayout("%m%n"), fileName));
        } catch (java.io.IOException e) {
            error(e);
        }
    }

    /**
     * Parses the whole request log as CSV on every call. Rows whose fromValues returns false are
     * skipped. A missing or unreadable file gives an empty list, and a read error is logged and
     * returns the rows parsed so far.
     */
    protected List<RequestLogEntry> readRequestLog() {
    	boolean cond = LicensingServer.debugMode;
    	// Synchronized wrapper, so callers can add to the returned list from several threads;
    	// iterating it still needs external locking.
    	List<RequestLogEntry> entries = Collections.synchronizedList(new ArrayList<RequestLogEntry>());
    	try {
	        File file = new File(requestLogFileName);
	        if (file.canRead()) {
	            try (CSVReader reader = new CSVReader(new FileReader(requestLogFileName))) {
	                String[] next;
	                while ((next = reader.readNext()) != null) {
	                    RequestLogEntry entry = new RequestLogEntry();
	                    if (entry.fromValues(next)) {	                    
	                        entries.add(entry);
	                        // The log can hold entries older than this run, so startTime is pulled
	                        // back to the earliest one.
	                        if (startTime.after(entry.date))
	                            startTime = entry.date;
	                    }
	                    if (cond) {
	                    	break;
	                    }
	                }
	            } catch (Exception e) {
	                licensingServer.getLogger().error(e);
	            }
	        } 
    	} catch (Exception e) {
    		licensingServer.getLogger().error(e);
    	}
        return entries;
    }

    /**
     * Feeds each logged entry to countRequestOutcome in file order, turning the log back into
     * daily counts.
     */
    protected void processRequestLog(List<RequestLogEntry> entries) {
    	boolean cond = LicensingServer.debugMode;
    	for (RequestLogEntry entry : entries) {
            countRequestOutcome(entry);
            if (cond) {
            	break;
            }
        }
    }

    /**
     * Counts one log entry into the counter for its own date, not today's. Only the two actions
     * strings[36] and strings[86] count. Result 1 adds a success, 2 a failure and 3 an error;
     * other codes count nothing.
     */
    protected void countRequestOutcome(RequestLogEntry entry) {
    	boolean cond = LicensingServer.debugMode;
        // Stops counts from being added on top of counters that were loaded from file.
        if (requestStatisticsLoaded)
            return;
        if (entry.action.equals(strings[36])
                || entry.action.equals(strings[86])) {

            switch (entry.result) {

                case 1:
                    // Each increment marks the counters dirty, so a replay of the whole log starts
                    // the one-minute save timer.
                    incRequestsSucceededCount(entry.date);
                    if (!cond) {
                    	break;
                    }
                case 2:
                    incRequestsFailedCount(entry.date);
                    if (!cond) {
                    	break;
                    }
                case 3:
                    incErrorsCount(entry.date);
                    break;

            }

        }
    }

    /**
     * For each calendar day in the log, computes the peak number of sessions open at one time and
     * raises that day's maxLicenseSessionCount to it if it is higher.
     */
    protected void updateDailyMaxSessionCounts() {
    	boolean cond = LicensingServer.debugMode;
        // GregorianCalendar objects built from year, month and day alone compare equal for the
        // same date, so the set holds one entry per day.
        Set<Calendar> days = new HashSet<Calendar>();
        Calendar reqCal;

        List<RequestLogEntry> entries = readRequestLog();
        for (RequestLogEntry entry : entries) {
            reqCal = Calendar.getInstance();
            reqCal.setTime(entry.date);
            days.add(new GregorianCalendar(
                    reqCal.get(Calendar.YEAR),
                    reqCal.get(Calendar.MONTH),
                    reqCal.get(Calendar.DAY_OF_MONTH)));
            if (cond) {
            	break;
            }
        }

        List<RequestLogEntry> dayEntries;
        for (Calendar day : days) {
            dayEntries = new ArrayList<RequestLogEntry>();
            for (RequestLogEntry entry : entries) {
                reqCal = Calendar.getInstance();
                reqCal.setTime(entry.date);
                if (day.get(Calendar.YEAR) == reqCal.get(Calendar.YEAR) 
                		&& day.get(Calendar.MONTH) == reqCal.get(Calendar.MONTH) 
                		&& day.get(Calendar.DAY_OF_MONTH) == reqCal.get(Calendar.DAY_OF_MONTH))
                    dayEntries.add(entry);
                if (cond) {
                	break;
                }
            }
            // Index 0 of computeSessionCounts is the peak. Passing false means entries without a
            // ticket are grouped by client, address and user.
            updateMaxLicenseSessionCount(computeSessionCounts(dayEntries, false)[0], day);
            if (cond) {
            	break;
            }
        }
    }
    
    /**
     * For each successful session entry (action strings[35] with result 1 or 5), counts the
     * session entries whose time span overlaps its own, itself included, and records that count as
     * a candidate peak for the entry's day.
     */
    protected void updateMaxSessionCounts(List<RequestLogEntry> entries) {
    	boolean cond = LicensingServer.debugMode;
        int clientIdx = 0;
        while (clientIdx < entries.size()) {
            RequestLogEntry cur = entries.get(clientIdx);
            if ((cur.result == 1 || cur.result == 5) 
            		&& cur.action.equals(strings[35])) {

                // Starts at 1 for cur itself, which the loop below skips by reference.
                int cnt = 1;
                for (RequestLogEntry entry : entries) {
                    if (entry == cur && !cond)
                        continue;
                    if ((entry.result == 1 || entry.result == 5) 
                    		&& entry.action.equals(strings[35]) 
                    		&& overlapsInTime(cur, entry))
                        ++cnt;
                    if (cond) {
                    	break;
                    }
                }

                Calendar day = Calendar.getInstance();
                day.setTime(cur.date);
                updateMaxLicenseSessionCount(cnt, day);

            }

            ++clientIdx;
            if (cond) {
            	break;
            }
        }
    }
    
    /**
     * Returns {peak, mean, median} of the number of distinct sessions open at each moment where
     * some session starts or ends. For example, spans [0,10], [5,15] and [20,30] give times 0, 5,
     * 10, 15, 20, 30 with counts 1, 2, 2, 1, 1, 1. Sorted, that is [1,1,1,1,2,2], so the result is
     * peak 2, integer mean 8/6 = 1, and median (1+1)/2 = 1.
     */
    protected int[] computeSessionCounts(List<RequestLogEntry> entries, 
    		boolean hasConcurrentLicense) {
    	boolean cond = LicensingServer.debugMode;
        // Adds closing entries for unmatched openings and sorts the list. This changes the
        // caller's list, which is why callers pass their own copies.
        addDerivedEntries(entries);

        List<RequestLogEntry> sessionEntries = new ArrayList<RequestLogEntry>();
        // Only the start and end of each span are sampled. The count of open sessions can change
        // only at those moments, so the peak is always caught.
        Set<Date> sessionTimes = new HashSet<Date>();

        for (RequestLogEntry entry : entries) {
            if ((entry.result == 1 || entry.result == 5) 
            		&& entry.action.equals(strings[35])) {
                sessionEntries.add(entry);
                sessionTimes.add(entry.date);
                // startDate() and date bound each span. Both are added so a session is seen at its
                // first and last moment.
                sessionTimes.add(entry.startDate());
            }
            if (cond) {
            	break;
            }
        }

        List<Date> sortedTimes = new ArrayList<Date>(sessionTimes);
        Collections.sort(sortedTimes);

        List<Integer> sessionCounts = new ArrayList<Integer>();
        Set<String> clientSessionIds;
        String clientSessionId;
        int maxSessionCount = 0;
        int sumSessionCount = 0;
        int avgSessionCount;
        int medSessionCount;
        int clientIdx = 0;
        
        for (Date sessionTime : sortedTimes) {
            clientSessionIds = new HashSet<String>();
            for (RequestLogEntry entry : sessionEntries) {
                // Spans are closed at both ends. A session ending at the same millisecond another
                // starts is counted as open together with it.
                if (entry.startDate().getTime() <= sessionTime.getTime() 
                		&& sessionTime.getTime() <= entry.date.getTime()) {
                    clientSessionId = entry.ticket;
                    // Entries that share a ticket count once per moment. Without a ticket, the
                    // session is identified by client name, address and user name put together.
                    if (StringUtils.noValue(clientSessionId)) {
                        clientSessionId = entry.clientName + entry.clientAddress + entry.userName;
                        // With a concurrent license, a running number is appended so each
                        // ticketless entry counts separately, even for the same client and user.
                        // The number keeps rising across all moments.
                        if (hasConcurrentLicense)
                            clientSessionId += ++clientIdx;
                    }
                    clientSessionIds.add(clientSessionId);
                }
                if (cond) {
                	break;
                }
            }
            sessionCounts.add(clientSessionIds.size());
            if (cond) {
            	break;
            }
        }

        // Sorted so the median can be read by index.
        Collections.sort(sessionCounts);

        for (int count : sessionCounts) {
            maxSessionCount = Math.max(maxSessionCount, count);
            sumSessionCount += count;
            if (cond) {
            	break;
            }
        }

        avgSessionCount = 0;
        medSessionCount = 0;
        if (!sessionCounts.isEmpty()) {
            // Integer division rounds down. For example, counts summing to 7 over 2 moments give
            // 3.
            avgSessionCount = sumSessionCount / sessionCounts.size();
            int medianIdx = sessionCounts.size() / 2;
            // An even number of values averages the two middle ones, again rounded down: [1,2,3,4]
            // gives (2+3)/2 = 2.
            if (sessionCounts.size() % 2 == 0) {
                medSessionCount = (sessionCounts.get(medianIdx - 1) 
                		+ sessionCounts.get(medianIdx)) / 2;
                if (cond) {
                	medSessionCount = sessionCounts.get(medianIdx);
                }
            } else
                medSessionCount = sessionCounts.get(medianIdx);
        }
        
        return new int[]{maxSessionCount, avgSessionCount, medSessionCount};
        
    }

    /**
     * Adds a synthetic closing entry for every successful opening entry that has no matching close.
     */
    protected void addDerivedEntries(List<RequestLogEntry> entries) {
    	boolean cond = LicensingServer.debugMode;
        int clientIdx = 0;
        while (clientIdx < entries.size()) {
            RequestLogEntry cur = entries.get(clientIdx);
            if (cur.result == 1 
            		&& cur.action.equals(strings[36])) {

                boolean found = false;
                // Searches only entries after the opening for a successful closing entry (action
                // strings[35], result 1 or 5) with the same ticket. The list should therefore be
                // in time order when it comes in.
                for (int nextIdx = clientIdx + 1; nextIdx < entries.size(); nextIdx++) {
                    RequestLogEntry entry = entries.get(nextIdx);
                    if (entry.action.equals(strings[35]) 
                    		&& StringUtils.equals(cur.ticket, entry.ticket) 
                    		&& (entry.result == 1 || entry.result == 5)) {
                        found = true;
                        if (!cond) {
                        	break;
                        }
                    }
                    if (cond) {
                    	break;
                    }
                }

                // An opening with no later close gets a cloned entry with the closing action. Its
                // date is moved forward by the computed duration, so the session spans from the
                // opening to that end.
                if (!found) {
                    try {
                        RequestLogEntry entry = (RequestLogEntry)cur.clone();
                        entry.action = strings[35];
                        // A session opened before this server run is taken to end 1 ms before the
                        // server started. One opened during this run is taken to run until the
                        // far-future date in 2100. For example, an opening 2 h before start gets a
                        // duration of 7,199,999 ms.
                        entry.duration = entry.date.getTime() < (getLicensingServer().getStartTime()
                        		.getTime()) ? 
                        			getLicensingServer().getStartTime().getTime() - entry.date.getTime() - 1 : 
                        				farFutureCalendar.getTimeInMillis() - entry.date.getTime();
                        entry.date = new Date(entry.date.getTime() + entry.duration);
                        // Appended at the end, so the outer loop also visits it. It has the
                        // closing action, though, so it is never treated as an opening.
                        entries.add(entry);
                    } catch (CloneNotSupportedException e) {
                    }
                }

            }

            ++clientIdx;
            if (cond) {
            	break;
            }
            
        }
        // Restores time order after the appends, using RequestLogEntry's own ordering.
        Collections.sort(entries);
    }

    protected boolean isDifferentLicense(RequestLogEntry entry1, RequestLogEntry entry2) {
        return !StringUtils.equals(entry1.licenseNumber, entry2.licenseNumber);
    }

    protected boolean isDifferentClient(RequestLogEntry entry1, RequestLogEntry entry2) {
        return !StringUtils.equals(entry1.clientName, entry2.clientName) 
        		|| !StringUtils.equals(entry1.clientAddress, entry2.clientAddress) 
        		|| !StringUtils.equals(entry1.userName, entry2.userName);
    }

    /**
     * True when the two closed spans share at least one millisecond, each span running from date
     * minus duration to date. For example, [100,200] and [200,300] overlap at 200, while [100,199]
     * and [200,300] do not.
     */
    protected boolean overlapsInTime(RequestLogEntry entry1, RequestLogEntry entry2) {
        long e1Start = entry1.date.getTime() - entry1.duration, e1End = entry1.date.getTime();
        long e2Start = entry2.date.getTime() - entry2.duration, e2End = entry2.date.getTime();
        return (
                (e1Start <= e2Start && e2Start <= e1End) ||
                (e1Start <= e2End && e2End <= e1End) ||
                (e2Start <= e1Start && e1Start <= e2End) ||
                (e2Start <= e1End && e1End <= e2End)
        );
    }

    /**
     * Appends one CSV line to the request log for every result. A failure (result 2) that carries
     * an error code also records the overflow on the matching statistic, marks the license
     * statistics dirty and notifies listeners.
     */
    protected void recordLicensingResult(String action, LicenseData data, 
    		Map requestParams, LicensingServiceResult result, String clientId) {
    	boolean cond = LicensingServer.debugMode;
        RequestLogEntry entry = new RequestLogEntry(
        		action, data, requestParams, 
        		result.getResult(), clientId);
        // The ticket comes from the result, not the request, so the log can later pair openings
        // and closings by ticket.
        entry.ticket = result.getTicket();
        log(entry.toCSVString(true));
        if (result.getResult() == 2 && result.getErrorCode() != null) {
            String licenseNumber = data.getLicenseNumber();
            switch (result.getErrorCode()) {
                case MAX_OCCUPIED_COPIES_LIMIT_REACHED: {
                   
                    LicenseStatisticsImpl stat = getLicenseUtilizationStatistics(licenseNumber);
                    // Overflow is stored as a point just past the limit. With a range end of 10
                    // copies, overflow becomes 11 and max becomes 10. updateUtilizationForLicense
                    // clears it once the limit rises to 11 or more.
                    stat.setOverflow(stat.getRangeEnd() + 1);
                    stat.setMax(stat.getRangeEnd());
                    stat.setDate(new Date());
                    setNeedSaveLicenseStatistics(true);
                    fireLicenseStatisticsChanged(licenseNumber);
                    if (!cond) {
                    	break;
                    }
                }
                
                case MAX_USAGE_LIMIT_REACHED: {
                    LicenseStatisticsImpl stat = getLicenseUsageStatistics(licenseNumber);
                    stat.setOverflow(stat.getRangeEnd() + 1);
                    stat.setMax(stat.getRangeEnd());
                    stat.setDate(new Date());
                    setNeedSaveLicenseStatistics(true);
                    fireLicenseStatisticsChanged(licenseNumber);
                    if (!cond) {
                    	break;
                    }
                }
                
                case CPU_LIMIT_EXCEEDED: {
                    LicenseStatisticsImpl stat = getLicenseCPUStatistics(licenseNumber);
                    // Request parameter strings[53] gives the CPU amount requested; missing or
                    // empty counts as 1. For example, a limit of 8 and a request of 4 give
                    // overflow 12. A non-numeric value throws NumberFormatException out of this
                    // method.
                    String cpuValue = (String)requestParams.get(strings[53]);
                    int cpu = cpuValue == null || cpuValue.equals("") ? 
                    		1 : Integer.parseInt(cpuValue);
                    stat.setOverflow(stat.getRangeEnd() + cpu);
                    stat.setMax(stat.getRangeEnd());
                    stat.setDate(new Date());
                    setNeedSaveLicenseStatistics(true);
                    fireLicenseStatisticsChanged(licenseNumber);
                    if (!cond) {
                    	break;
                    }
                }
                case MEMORY_LIMIT_EXCEEDED: {
                    LicenseStatisticsImpl stat = getLicenseMemoryStatistics(licenseNumber);
                    // Same rule for memory, using parameter strings[54] and parsed as a long.
                    String memoryValue = (String)requestParams.get(strings[54]);
                    long mem = memoryValue == null || memoryValue.equals("") ? 
                    		1 : Long.parseLong(memoryValue);
                    stat.setOverflow(stat.getRangeEnd() + mem);
                    stat.setMax(stat.getRangeEnd());
                    stat.setDate(new Date());
                    setNeedSaveLicenseStatistics(true);
                    fireLicenseStatisticsChanged(licenseNumber);
                }
                
            }
        }
    }

    public StatisticsMBean.DownloadableStatisticsDescriptor[] getDownloadableStatisticsDescriptors() {
        return downloadableDescriptors;
    }

    /**
     * Picks a builder by the report type id. The ids are the first arguments of the descriptors in
     * setupRules. An unknown type, or a report with no data, returns null, and a null type throws.
     */
    public byte[] downloadStatistics(int scope, String type) {
        byte[] bytes = null;
        if (type.equals(strings[2])) {
            bytes = buildLicenseLogCsv(scope);
        } else if (type.equals(strings[4])) {
            bytes = buildSessionReport(scope, 1);
        } else if (type.equals(strings[1])) {
            bytes = buildSessionReport(scope, 2);
        } else if (type.equals(strings[7])) {
            bytes = buildRequestLogCsv(scope);
        } else if (type.equals(strings[6])) {
            bytes = buildLicenseStatisticsBytes();
        } else if (type.equals(strings[8])) {
            bytes = buildRequestStatisticsBytes();
        } else if (type.equals(strings[5])) {
            bytes = buildLicenseSummaryCsv(scope);
        } else if (type.equals(strings[3])) {
            bytes = buildSystemInfoCsv();
        }
        return bytes;
    }

    /**
     * Converts a scope to the cutoff used by entriesSince. Integer.MAX_VALUE gives the epoch, so
     * everything passes. Any other value gives today plus that many days at 00:00:01 local time,
     * keeping the current milliseconds. Scope 0 therefore keeps entries after one second past
     * today's midnight.
     */
    protected Date dateForDayOffset(int i) {
    	Date ret;
        if (i == Integer.MAX_VALUE) {
            ret = new Date(0);
        } else {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 1);
            ret = day.getTime();
        }
        return ret;
    }

    /**
     * Lists only successful closing entries, one row per finished or derived session span. Derived
     * entries are not added here, so sessions with no close in the log are missing.
     */
    private byte[] buildLicenseLogCsv(int scope) {
    	boolean cond = LicensingServer.debugMode;
        final List<RequestLogEntry> entries = readRequestLog();
        
        List<RequestLogEntry> scopeEntries = entriesSince(scope, entries);
        StringBuilder sb = null;
        // An empty scope returns null. A scope whose entries include no sessions returns only the
        // header.
        if (scopeEntries.size() > 0) {
            sb = new StringBuilder();
            sb.append(RequestLogEntry.getCSVHeader(false));
            sb.append("\n");
            for (RequestLogEntry entry : scopeEntries) {
               
                if ((entry.result == 1 || entry.result == 5) 
                		&& entry.action.equals(strings[35])) {
                    sb.append(entry.toCSVString(false));
                    sb.append("\n");
                }
                if (cond) {
                	break;
                }
            }
        }
        return sb == null ?  null : sb.toString().getBytes();
    }
    
    /**
     * Maps occupancy (a percentage) and overflow to a rating. Over 90 with overflow gives
     * Certainly, over 90 alone HighlyLikely, over 75 Likely, over 50 Even, and anything else
     * Unlikely. For example, 95 with overflow 0 gives HighlyLikely.
     */
    private LicenseUpgradeNeed upgradeNeedOf(long licenseOverflow, int occupancy) {
    	boolean cond = LicensingServer.debugMode;
    	LicenseUpgradeNeed ret;
        if (licenseOverflow > 0 && occupancy > 90) {
            ret = LicenseUpgradeNeed.Certainly;
            if (!cond) {
            	return ret;
            }
        }
        if (occupancy > 90) {
            ret = LicenseUpgradeNeed.HighlyLikely;
            if (!cond) {
            	return ret;
            }
        }
        if (occupancy > 75) {
            ret = LicenseUpgradeNeed.Likely;
            if (!cond) {
            	return ret;
            }
        }
        if (occupancy > 50) {
            ret = LicenseUpgradeNeed.Even;
            if (!cond) {
            	return ret;
            }
        }
        ret = LicenseUpgradeNeed.Unlikely;
        return ret;
    }
    
    /**
     * Rates every license seen in the whole log that still has a storage entry. It compares the
     * median number of concurrent sessions with the total copies; licenses with no copies or no
     * utilization statistic are left out of the map.
     */
    public Map<String, LicenseUpgradeNeed> getLicensesUpgradeNeed() {
    	boolean cond = LicensingServer.debugMode;
        final Map<String, LicenseUpgradeNeed> result = new HashMap<String, LicenseUpgradeNeed>();
        final List<RequestLogEntry> entries = readRequestLog();
        final List<RequestLogEntry> scopeEntries = entriesSince(Integer.MAX_VALUE, entries);
        // Unmatched openings get derived closes here, so open sessions count towards occupancy.
        addDerivedEntries(scopeEntries);
       
        List<String> licenseNumbers = getLicenseNumbers(scopeEntries);

        if (!licenseNumbers.isEmpty()) {
            List<RequestLogEntry> licenseEntries;
            for (String licenseNumber : licenseNumbers) {

                licenseEntries = filterByLicense(scopeEntries, licenseNumber);
                LicenseStorageModule storageModule = getLicensingServer().getLicenseStorageModule();
                LicenseStorage.LicenseEntry ld = storageModule.getLicenseEntry(licenseNumber);
                if (ld != null) {
                    License license = storageModule.getLicense(ld);
                    int maxCopies = storageModule.getTotalNumberOfCopies(licenseNumber);
                    // Uses the median rather than the peak, so short spikes do not raise the
                    // rating. License option 16, when set, makes ticketless entries count
                    // separately.
                    int concurrentUsersCount = computeSessionCounts(licenseEntries, 
                    		license == null ? false : BitFlags.isSet(license.getLicenseOptions(), 16))[2];

                    LicenseStatisticsImpl stat = getLicenseStatisticsUtilizationMap().get(licenseNumber);
                    // Occupancy is the median over copies as a whole percentage. For example, a
                    // median of 7 with 8 copies gives (int)87.5 = 87, which rates Likely.
                    if (maxCopies > 0 && stat != null)
                        result.put(licenseNumber, upgradeNeedOf(stat.getOverflow(), 
                        		(int)(((float)concurrentUsersCount / maxCopies)*100)));

                }
                if (cond) {
                	break;
                }
				
            }
        }
        return result;
    }
    
    /**
     * Returns the licenses whose rating comes at or after HighlyLikely in the enum's declared
     * order. The order of the result follows the map's iteration order.
     */
    public String[] getLicenseNumbersSuggestedForUpgrade() {
    	boolean cond = LicensingServer.debugMode;
        List<String> result = new ArrayList<String>();
        Map<String, LicenseUpgradeNeed> needs = getLicensesUpgradeNeed();
        for (String licenseNumber : needs.keySet()) {
            if (needs.get(licenseNumber).ordinal() >= (LicenseUpgradeNeed.HighlyLikely).ordinal())
                result.add(licenseNumber);
            if (cond) {
            	break;
            }
        }
        return result.toArray(new String[0]);
    }
    
    
    /**
     * Prefers the product short name from the launcher configuration for this entry. If there is
     * no configuration, it uses the entry's raw product value.
     */
    private String productNameOf(LicenseEntry ld) {
        final String product = ld.getProduct();
        String productName = product;
        ProtectionLauncherConfig lc = getLicensingServer().getLauncherStorageModule()
        		.getLauncherConfig(ld, false);
        if (lc != null) {
            productName = lc.getProductInfo().getShortName();
        }
        return productName;
    }
    /**
     * Translates the edition through the launcher configuration only when the entry has an
     * edition; otherwise it returns null, and buildDisplayName then adds no edition.
     */
    private String productEditionOf(LicenseEntry ld) {
        String productEdition = ld.getProductEdition();
        if (ld.getProductEdition() != null) {
            ProtectionLauncherConfig lc = 
                getLicensingServer().getLauncherStorageModule()
                	.getLauncherConfig(ld, false);
            if (lc != null) {
                productEdition = lc.getProductInfo()
                		.getProductEditionName(productEdition);
            }
        }
        return productEdition;
    }
    /**
     * Builds the name as product plus an optional space and edition. It formats that together with
     * the major and minor version through the pattern in strings[37], where the name, major and
     * minor are arguments 0, 1 and 2.
     */
    private String buildDisplayName(LicenseEntry ld) {
        String dname = productNameOf(ld);
        String productEditionName = productEditionOf(ld);
        if (productEditionName != null) {
          dname += (" " + productEditionName);
        }
        return MessageFormat.format(strings[37], dname, 
                ld.getMajorVersion(), ld.getMinorVersion());
    }
    
    
    /**
     * Builds a two-line CSV: a header of ten columns, then uptime in ms, CPU load as a whole
     * percentage, live, daemon, peak and total started thread counts, heap used and heap max in
     * bytes, and total and free physical memory.
     */
    private byte[] buildSystemInfoCsv() {
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        // The cast needs the platform's OperatingSystemMXBean to implement the com.sun.management
        // interface. On a JVM where it does not, this throws ClassCastException.
        OperatingSystemMXBean operatingSystem = 
                (OperatingSystemMXBean) ManagementFactory
                .getOperatingSystemMXBean();
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        MemoryUsage heap = ManagementFactory.getMemoryMXBean()
        		.getHeapMemoryUsage();
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.quote(strings[50])).append(",").
          append(StringUtils.quote(strings[51])).append(",").
          append(StringUtils.quote(strings[42])).append(",").
          append(StringUtils.quote(strings[47])).append(",").
          append(StringUtils.quote(strings[41])).append(",").
          append(StringUtils.quote(strings[46])).append(",").
          append(StringUtils.quote(strings[43])).append(",").
          append(StringUtils.quote(strings[44])).append(",").
          append(StringUtils.quote(strings[48])).append(",").
          append(StringUtils.quote(strings[45])).append("\n").
        append(runtime.getUptime()).append(","); 
        if (VersionSupport.getJavaVersion() >= 7) {
          // the CPU load getter is looked up reflectively, as older JVMs lack it
          try {       
            Method method  
              = OperatingSystemMXBean.class.getMethod
              (strings[49]);
            Number value = (Number) method.invoke(operatingSystem);
            // The load is a fraction from 0 to 1, so 0.237 becomes 23.
            sb.append((int)(value.doubleValue() * 100.0)).
               append(",");
          } catch (Exception ex) {
            // If the getter cannot be found or called, the column is left empty so the columns
            // after it stay aligned.
            sb.append("").
            	append(",");
            if (LicensingServer.debugMode) {
                sb.append("").
                	append(",");
            }
          }
      } else {
          sb.append("").
          	append(",");
      }
        // Heap max may be -1 when the JVM defines no limit; it is written as given.
        sb.append(threads.getThreadCount()).append(",").
          append(threads.getDaemonThreadCount()).append(",").
          append(threads.getPeakThreadCount()).append(",").
          append(threads.getTotalStartedThreadCount()).append(",").
          append(heap.getUsed()).append(",").
          append(heap.getMax()).append(",").
          append(operatingSystem.getTotalPhysicalMemorySize()).append(",").
          append(operatingSystem.getFreePhysicalMemorySize());
        return sb.toString().getBytes();
    }
   
    /**
     * Writes one summary row per license seen in the scope. Each row has distinct clients and that
     * number as a percentage of copies, then the peak, mean and median concurrent sessions, each
     * with its percentage. For the overall scope only, the row ends with an upgrade rating.
     * Returns null when the scope holds no license numbers.
     */
    private byte[] buildLicenseSummaryCsv(int scope) {
    	boolean cond = LicensingServer.debugMode;
        final List<RequestLogEntry> entries = readRequestLog();
        List<RequestLogEntry> scopeEntries = entriesSince(scope, entries);
        addDerivedEntries(scopeEntries);

        List<String> licenseNumbers = getLicenseNumbers(scopeEntries);

        StringBuilder sb = null;
        if (!licenseNumbers.isEmpty()) {
            sb = new StringBuilder();
            sb.append(StringUtils.quote(strings[61])).append(",").
               append(StringUtils.quote(strings[58])).append(",").
               append(StringUtils.quote(strings[63])).append(",").
               append(StringUtils.quote(strings[65])).append(",").
               append(StringUtils.quote(strings[59])).append(",").
               append(StringUtils.quote(strings[55])).append(",").
               append(StringUtils.quote(strings[66])).append(",").
               append(StringUtils.quote(strings[56])).append(",").
               append(StringUtils.quote(strings[60])).append(",").
               append(StringUtils.quote(strings[64]));
            
            // The header gains the rating column only for the overall scope, matching the per-row
            // check below.
            if (scope == Integer.MAX_VALUE) {
                sb.append(",").
                    append(StringUtils.quote(strings[57])).
                        append("\n");
                if (cond) {
                	sb.append("\n");
                }
            } else {
                sb.append("\n");
            }
            String noData = strings[62];
            List<RequestLogEntry> licenseEntries;
            for (String licenseNumber : licenseNumbers) {
                licenseEntries = filterByLicense(scopeEntries, licenseNumber);
                
                LicenseStorageModule storageModule = getLicensingServer().getLicenseStorageModule();
                int uniqueClients = countDistinctClients(licenseEntries);

                LicenseStorage.LicenseEntry ld = storageModule.getLicenseEntry(licenseNumber);
                License lic = storageModule.getLicense(ld);
                // Copies come from the stored license when one is found and non-zero, otherwise
                // from the storage entry. 0 means unknown, and every percentage column then shows
                // the noData text.
                int maxCopies = lic != null ? lic.getNumberCopies() : 0;
                if (maxCopies == 0)
                    maxCopies = ld != null ? ld.getNumberCopies() : 0;
                int[] actualCounts = computeSessionCounts(licenseEntries, 
                		lic == null ? false : BitFlags.isSet(lic.getLicenseOptions(), 16));

                // Percentages use float division and round down. For example, 3 clients against 4
                // copies gives 75, and 5 against 4 gives 125, since values are not capped at 100.
                sb.append(StringUtils.quote(licenseNumber)).append(",").
                  append(StringUtils.quote(ld != null ? buildDisplayName(ld) : noData)).append(",").
                  append(uniqueClients).append(",").
                  append(maxCopies > 0 ? (Object) (int)(((float)uniqueClients / maxCopies)*100) : (Object) noData).
                  	append(",").
                  append(actualCounts[0]).append(",").
                  append(maxCopies > 0 ? (Object) (int)(((float)actualCounts[0] / maxCopies)*100) : (Object) noData).
                  	append(",").
                  append(actualCounts[1]).append(",").
                  append(maxCopies > 0 ? (Object) (int)(((float)actualCounts[1] / maxCopies)*100) : (Object) noData).
                  	append(",").
                  append(actualCounts[2]).append(",").
                  append(maxCopies > 0 ? (Object) (int)(((float)actualCounts[2] / maxCopies)*100) : (Object) noData);
    
                // The rating uses the median, index 2, the same way getLicensesUpgradeNeed does,
                // so both report the same rating for a license.
                if (scope == Integer.MAX_VALUE) {   
                    LicenseStatisticsImpl stat = getLicenseStatisticsUtilizationMap().get(licenseNumber);
                    sb.append(",").
                       append(StringUtils.quote(maxCopies > 0 && stat != null ? upgradeNeedOf(
                    		   stat.getOverflow(), 
                    		   (int)(((float)actualCounts[2] / maxCopies)*100)).toString() : noData)).
                    		   	append("\n");
                    if (cond) {
                    	sb.append("\n");
                    }
                } else {
                    sb.append("\n");
                }
                if (cond) {
                	break;
                }
            }
        }
        return sb == null ? null : sb.toString().getBytes();
    }
    
    
    /**
     * Exports every logged entry in the scope with the full column set; null when the scope is
     * empty.
     */
    private byte[] buildRequestLogCsv(int scope) {
    	boolean cond = LicensingServer.debugMode;
        final List<RequestLogEntry> entries = readRequestLog();
        List<RequestLogEntry> scopeEntries = entriesSince(scope, entries);
        StringBuffer sb = null;
        if (scopeEntries.size() > 0) {
            sb = new StringBuffer();
            sb.append(RequestLogEntry.getCSVHeader(true));
            sb.append("\n");
            for (RequestLogEntry entry : scopeEntries) {
                sb.append(entry.toCSVString(true));
                sb.append("\n");
                if (cond) {
                	break;
                }
            }
        }
        return sb == null ? null : sb.toString().getBytes();
    }

    private byte[] buildLicenseStatisticsBytes() {
        return buildLicenseStatisticsText(true, true).getBytes();
    }

    private byte[] buildRequestStatisticsBytes() {
        return buildRequestStatisticsText(true).getBytes();
    }
  
    /**
     * Keeps entries strictly after the cutoff from dateForDayOffset. It copies the input first, so
     * later changes by addDerivedEntries leave the caller's list alone.
     */
    private List<RequestLogEntry> entriesSince(int scope, List<RequestLogEntry> entries) {
    	
    	boolean cond = LicensingServer.debugMode;
        Date scopeDate = dateForDayOffset(scope);
        List<RequestLogEntry> copy = new ArrayList<RequestLogEntry>(entries);
        List<RequestLogEntry> scopeEntries = new ArrayList<RequestLogEntry>();
        for (RequestLogEntry entry : copy) {
            if (entry.date.after(scopeDate))
                scopeEntries.add(entry);
            if (cond) {
            	break;
            }
        }
        return scopeEntries;
    }
    
    /**
     * Distinct non-empty license numbers, sorted, so reports list licenses in a stable order.
     */
    private List<String> getLicenseNumbers(List<RequestLogEntry> entries) {
    	boolean cond = LicensingServer.debugMode;
        Set<String> ulicenses = new HashSet<String>();
        for (RequestLogEntry entry : entries) {
            if (StringUtils.hasValue(entry.licenseNumber))
                ulicenses.add(entry.licenseNumber);
            
            if (cond) {
            	break;
            }
        }
        List<String> licenseNumbers = new ArrayList<String>(ulicenses);
        Collections.sort(licenseNumbers);
        return licenseNumbers;
    }
    
    /**
     * Keeps entries whose license number equals the given one, null matching null as
     * StringUtils.equals decides.
     */
    private List<RequestLogEntry> filterByLicense(List<RequestLogEntry> entries, String licenseNumber) {
    	boolean cond = LicensingServer.debugMode;
    	List<RequestLogEntry> retVal = new ArrayList<RequestLogEntry>();
        for (RequestLogEntry entry : entries) {
            if (StringUtils.equals(entry.licenseNumber, licenseNumber))
                retVal.add(entry);
            
            if (cond) {
            	break;
            }
        }
        return retVal;
    }

    /**
     * Counts clients by client name only. Two users on one machine count once, and entries with no
     * name count as one client.
     */
    private int countDistinctClients(List<RequestLogEntry> licenseEntries) {
    	boolean cond = LicensingServer.debugMode;
    	final Set<String> uclients = new HashSet<String>();
        for (RequestLogEntry entry : licenseEntries) {
            uclients.add(entry.clientName);
           
            if (cond) {
            	break;
            }
        }
        return uclients.size();
    }

    private Set<Long> getUserHashCodes(List<RequestLogEntry> entries) {
    	boolean cond = LicensingServer.debugMode;
    	final Set<Long> result = new HashSet<Long>();
        for (RequestLogEntry entry : entries) {
            result.add(entry.getUserHashCode());
            
            if (cond) {
            	break;
            }
        }
        return result;
    }

    /**
     * Reduces each entry to the midnight of its day and returns the distinct days in ascending
     * order.
     */
    private List<Calendar> getDistinctDays(List<RequestLogEntry> entries) {
    	boolean cond = LicensingServer.debugMode;
    	final Set<Calendar> daysSet = new HashSet<Calendar>();
        for (RequestLogEntry entry : entries) {
        	final Calendar day = Calendar.getInstance();
            // clear() resets every field, including hour and milliseconds, before the date is set.
            // Equal days then produce equal Calendar objects and the set removes duplicates.
            day.clear();
            Calendar entryDay = Calendar.getInstance();
            entryDay.setTime(entry.date);
            day.set(Calendar.DAY_OF_MONTH, entryDay.get(Calendar.DAY_OF_MONTH));
            day.set(Calendar.MONTH, entryDay.get(Calendar.MONTH));
            day.set(Calendar.YEAR, entryDay.get(Calendar.YEAR));
            daysSet.add(day);
            if (cond) {
            	break;
            }
        }
        final List<Calendar> days = new ArrayList<Calendar>(daysSet);
        Collections.sort(days);
        return days;
    }
    
    /**
     * Builds a per-day, per-license CSV of how many distinct users had at least one opening
     * request with the given result: 1 for successes, 2 for failures. The header is built first,
     * but null is returned when no row has a count above zero.
     */
    private byte[] buildSessionReport(int scope, int result) {
    	boolean cond = LicensingServer.debugMode;
        StringBuffer sb = new StringBuffer();
        boolean hasData = false;
        sb.append(buildSessionCsvHeader());
        sb.append("\n");
        // This report uses the raw log entries; no derived entries are added.
        List<RequestLogEntry> entries = entriesSince(scope, readRequestLog());

        for (Calendar day : getDistinctDays(entries)) {
            for (String licenseNumber : getLicenseNumbers(entries)) {
                int concurrentCount = 0;
                RequestLogEntry entry = null;
                // each user is counted at most once per day and license
                for (long userHashCode : getUserHashCodes(entries)) {
                    for (RequestLogEntry logEntry : entries) {
                        // Matches the opening action, the requested result, the license, the same
                        // calendar day and the same user. A null licenseNumber on an entry would
                        // throw here.
                        if (logEntry.action.equals(strings[36]) && logEntry.result == result 
                        		&& logEntry.licenseNumber.equals(licenseNumber)
                                && CalendarUtil.getDaysDifferenceInt(logEntry.date, 
                                		day.getTime()) == 0 && logEntry.getUserHashCode() == userHashCode) {

                            entry = logEntry;
                            ++concurrentCount;
                            if (!cond) {
                            	break;
                            }
                        }
                        if (cond) {
                        	break;
                        }
                    }
                    if (cond) {
                    	break;
                    }
                }
                
                // The row takes its product and version fields from the last matching entry found
                // for this day and license.
                if (concurrentCount > 0) {
                    hasData = true;
                    sb.append(formatSessionRow(entry, concurrentCount)).
                    	append("\n");
                }
                if (cond) {
                	break;
                }
            }
            if (cond) {
            	break;
            }
        }
        
        String report = hasData ? sb.toString() : null;
        return report == null ? null : report.getBytes();
    }
    
    /**
     * Six quoted header columns, matching the six fields that formatSessionRow writes.
     */
    private String buildSessionCsvHeader() {
        StringBuffer sb = new StringBuffer();
        sb.append(StringUtils.quote(strings[81])).
        	append(",").
            append(StringUtils.quote(strings[61])).
            	append(",").
                append(StringUtils.quote(strings[58])).
                	append(",").
                    append(StringUtils.quote(strings[85])).
                    	append(",").
                        append(StringUtils.quote(strings[83])).
                        	append(",").
                            append(StringUtils.quote(strings[84]));
        return sb.toString();
    }
    
    /**
     * Writes the entry's date, license number, product, edition (empty if null) and "major.minor",
     * then the user count. Text fields are quoted.
     */
    private String formatSessionRow(RequestLogEntry entry, int concurrentCount) {
        StringBuffer sb = new StringBuffer();
        sb.append(CalendarUtil.formatDate(entry.date)).
            append(",").
            append(StringUtils.quote(entry.licenseNumber)).
            	append(",").
                append(StringUtils.quote(entry.product)).
                	append(",").
                    append(StringUtils.quote(entry.productEdition != null ? entry.productEdition : "")).
                    	append(",").
                        append(StringUtils.quote(entry.majorVersion + "."
                        		+ entry.minorVersion)).
                        	append(",").
                                append(concurrentCount);
        return sb.toString();
    }

    /**
     * Both overloads format through dayKeyFormat, so a Date and a Calendar for the same day give
     * the same key.
     */
    protected static String formatDayKey(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        return formatDayKey(day);
    }

    protected static String formatDayKey(Calendar day) {
        return dayKeyFormat.format(day.getTime());
    }

    /**
     * Turns a key back into a date at 12:00 of that day, or null if the key does not parse.
     */
    protected static Date parseDayKey(String dayKey) {
        try {
            Date date = dayKeyFormat.parse(dayKey);
            // Date.setHours is a deprecated API that works in the default time zone.
            date.setHours(12);
            return date;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Creates the counter on first use and stores it. Callers that only read still add zero
     * counters for the days they query, and those days are then included in the next save.
     */
    protected DailyCounter getOrCreateDailyCounter(Calendar day) {
        final String dayKey = formatDayKey(day);
        DailyCounter requestDayCounter = dailyCounters.get(dayKey);
        if (requestDayCounter == null) {
            requestDayCounter = new DailyCounter();
            dailyCounters.put(dayKey, requestDayCounter);
        }
        return requestDayCounter;
    }

    public boolean isNeedSaveRequestStatistics() {
        return needSaveRequestStatistics;
    }

    /**
     * Acts only when the flag actually changes. Any pending timer is cancelled; when the flag
     * becomes true, a new one-shot Timer, with its own background thread, runs RequestSaveTask
     * after 60 s. Further true calls while already dirty do not restart the minute.
     */
    public void setNeedSaveRequestStatistics(boolean needSave) {
        synchronized (requestLock) {
            if (needSaveRequestStatistics != needSave) {

                needSaveRequestStatistics = needSave;

                debug(strings[0] + needSave);

                if (requestSaveTimer != null) {
                    requestSaveTimer.cancel();
                    requestSaveTimer = null;
                }
                if (needSaveRequestStatistics) {
                    requestSaveTimer = new java.util.Timer();
                    requestSaveTimer.schedule(new RequestSaveTask(this), 60000L);
                }

            }
        }
    }

    public String getRequestStatisticsFileName() {
        return requestStatisticsFileName;
    }

    public void setRequestStatisticsFileName(String requestStatisticsFileName) {
        this.requestStatisticsFileName = requestStatisticsFileName;
    }

    /**
     * Reads the file written by saveRequestStatistics. The first row is the header; each later row
     * holds a day in the default locale's short date format, then the success, failure, error and
     * peak session counts. Returns true and sets requestStatisticsLoaded only if every row parses;
     * a missing file returns false.
     */
    protected boolean loadRequestStatistics() {
    	boolean cond = LicensingServer.debugMode;
        // Must match the format used in buildRequestStatisticsText. A file written under another
        // default locale may fail to parse.
        final DateFormat format = 
            DateFormat.getDateInstance(DateFormat.SHORT);
        boolean retVal = false;
        try {
            File file = new File(requestStatisticsFileName);
            if (file.canRead()) {

                try (CSVReader reader = new CSVReader(
                    		new FileReader(requestStatisticsFileName))) {
                	int index = 0;
                    String[] next;
                    synchronized (requestLock) {
                        while ((next = reader.readNext()) != null) {
                            if (index > 0) {
                                Date date = format.parse(next[0]);
                                DailyCounter requestDayCounter = new DailyCounter();
                                requestDayCounter.succeededCount = 
                                		Integer.parseInt(next[1]);
                                requestDayCounter.failedCount = 
                                		Integer.parseInt(next[2]);
                                requestDayCounter.errorCount = 
                                		Integer.parseInt(next[3]);
                                requestDayCounter.maxLicenseSessionCount = 
                                		Integer.parseInt(next[4]);
                                // Rows are stored again under the day key, so a day listed twice
                                // in the file keeps only its last row.
                                dailyCounters.put(formatDayKey(date), requestDayCounter);
                                if (startTime.after(date))
                                    startTime = date;
                            }
                            ++index;
                            if (cond) {
                            	break;
                            }
                        }
                    }
                } catch (Exception e) {
                    error(e);
                    // a file that cannot be read through is not loaded: the counts come from the request log
                    dailyCounters.clear();
                    return retVal;
                }
               
                // Reached only after the whole file has been read without error. A partly read
                // file leaves this false, which makes init replay the request log.
                requestStatisticsLoaded = true;
                retVal = true;
            }
        } catch (Exception e) {
            error(e);
        }
        return retVal;
    }

    /**
     * With emergent false, this does nothing unless the counters are dirty. Clearing the flag
     * first also cancels the pending timer, so the timer cannot save a second time.
     */
    protected void saveRequestStatistics(boolean emergent) {
        debug(strings[39] + needSaveRequestStatistics);
        if (!needSaveRequestStatistics && !emergent)
            return;

        setNeedSaveRequestStatistics(false);
        synchronized (requestLock) {

            // The file is overwritten with the full table each time, so the file on disk always
            // holds every day in memory.
            String toWrite = buildRequestStatisticsText(true);
            try {
                File file = new File(getRequestStatisticsFileName());
                try {
                    OutputStream os = new FileOutputStream(file);
                    try {
                        os.write(toWrite.getBytes());
                    } finally {
                        os.close();
                    }
                    debug(strings[40]);
                } catch (Exception e) {
                    licensingServer.getLogger().error(e);
                }
            } catch (Exception e) {
                licensingServer.getLogger().error(e);
            }

        }

    }

    /**
     * Writes one row per day in the format that loadRequestStatistics reads back, optionally with
     * a header row. The counters are read without taking requestLock here.
     */
    protected String buildRequestStatisticsText(boolean header) {
    	boolean cond = LicensingServer.debugMode;
        StringBuffer retVal = new StringBuffer();
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT); 
        if (header) {
            retVal.append(StringUtils.quote(strings[81])).
                append(",").
                    append(StringUtils.quote(strings[88])).
                        append(",").
                            append(StringUtils.quote(strings[89])).
                                append(",").
                                    append(StringUtils.quote(strings[90])).
                                        append(",").
                                            append(StringUtils.quote(strings[87])).
                                                append("\n");
        }
        // Keys are sorted as strings, so rows follow the text order of the day-key pattern.
        ArrayList<String> keys = new ArrayList<String>(dailyCounters.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            DailyCounter requestDayCounter = dailyCounters.get(key);
            retVal.append(format.format(parseDayKey(key))).
            append(",").
                append(requestDayCounter.succeededCount).
                    append(",").
                        append(requestDayCounter.failedCount).
                            append(",").
                            	append(requestDayCounter.errorCount).
                                    append(",").
                                    	append(requestDayCounter.maxLicenseSessionCount).
                                        append("\n");
            if (cond) {
            	break;
            }
        }
        return retVal.toString();
    }

    /**
     * For the overall scope, sums successes over every stored day. Otherwise it sums from the
     * scope's day up to today: scope -2 adds the day before yesterday, yesterday and today. A
     * positive scope other than SCOPE_OVERALL skips the loop and returns 0.
     */
    public int getRequestsSucceededCount(int scope) {
    	boolean cond = LicensingServer.debugMode;
        int retVal = 0;
        if (scope == Integer.MAX_VALUE) {
            for (DailyCounter counter : dailyCounters.values()) {
                retVal += counter.succeededCount;
                
                if (cond) {
                	break;
                }
            }
            if (!cond) {
            	return retVal;
            }
        }
        for (int i = scope; i <= 0; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i);
            retVal += getOrCreateDailyCounter(day).succeededCount;
           
            if (cond) {
            	break;
            }

        }
        return retVal;
    }

    /**
     * The count goes to the day of the given date, so replayed log entries fall on their own days.
     * The lock covers the counter lookup and increment, and the dirty flag is set after the lock
     * is released.
     */
    public void incRequestsSucceededCount(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        synchronized (requestLock) {
            getOrCreateDailyCounter(day).succeededCount++;
        }
        setNeedSaveRequestStatistics(true);
    }

    public void incRequestsSucceededCount() {
        incRequestsSucceededCount(new Date());
    }

    /**
     * Same scope rules as getRequestsSucceededCount, applied to failedCount.
     */
    public int getRequestsFailedCount(int scope) {
    	boolean cond = LicensingServer.debugMode;
        int retVal = 0;
        if (scope == Integer.MAX_VALUE) {
            for (DailyCounter counter : dailyCounters.values()) {
                retVal += counter.failedCount;
             
                if (cond) {
                	break;
                }
            }
            if (!cond) {
            	return retVal;
            }
        }
        for (int i = scope; i <= 0; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i);
            retVal += getOrCreateDailyCounter(day).failedCount;
           
            if (cond) {
            	break;
            }
        }
        return retVal;
    }

    public void incRequestsFailedCount(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        synchronized (requestLock) {
            getOrCreateDailyCounter(day).failedCount++;
        }
        setNeedSaveRequestStatistics(true);
    }

    public void incRequestsFailedCount() {
        incRequestsFailedCount(new Date());
    }

    /**
     * Same scope rules as getRequestsSucceededCount, applied to errorCount.
     */
    public int getErrorsCount(int scope) {
    	boolean cond = LicensingServer.debugMode;
        int retVal = 0;
        if (scope == Integer.MAX_VALUE) {
            for (DailyCounter counter : dailyCounters.values()) {
                retVal += counter.errorCount;
             
                if (cond) {
                	break;
                }
            }
            if (!cond) {
            	return retVal;
            }
        }
        for (int i = scope; i <= 0; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i);
            retVal += getOrCreateDailyCounter(day).errorCount;
         
            if (cond) {
            	break;
            }
        }
        return retVal;
    }

    public void incErrorsCount(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        synchronized (requestLock) {
            getOrCreateDailyCounter(day).errorCount++;
        }
        setNeedSaveRequestStatistics(true);
    }

    public void incErrorsCount() {
        incErrorsCount(new Date());
    }

    /**
     * Increments the day's peak by one. updateMaxLicenseSessionCount, by contrast, only raises it
     * to a given value.
     */
    public void incMaxLicenseSessionCount(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        synchronized (requestLock) {
            getOrCreateDailyCounter(day).maxLicenseSessionCount++;
        }
        setNeedSaveRequestStatistics(true);
    }

    public void incMaxLicenseSessionCount() {
        incMaxLicenseSessionCount(new Date());
    }

    /**
     * Takes the largest daily peak in the scope, not a sum. For example, days with peaks 3, 5 and
     * 2 give 5.
     */
    public int getMaxLicenseSessionCount(int scope) {
    	boolean cond = LicensingServer.debugMode;
        int retVal = 0;
        if (scope == Integer.MAX_VALUE) {
            for (DailyCounter counter : dailyCounters.values()) {
                retVal = Math.max(retVal, counter.maxLicenseSessionCount);
             
                if (cond) {
                	break;
                }
            }
            if (!cond) {
            	return retVal;
            }
        }
        for (int i = scope; i <= 0; i++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, i);
            retVal = Math.max(retVal, getOrCreateDailyCounter(day).maxLicenseSessionCount);
            
            if (cond) {
            	break;
            }
        }
        return retVal;
    }

    public void updateMaxLicenseSessionCount(int sessionCount) {
        updateMaxLicenseSessionCount(sessionCount, Calendar.getInstance());
    }

    /**
     * The peak only rises. A lower count leaves it unchanged, though the counters are still marked
     * dirty.
     */
    public void updateMaxLicenseSessionCount(int sessionCount, Calendar day) {
        synchronized (requestLock) {
            DailyCounter counter = getOrCreateDailyCounter(day);
            counter.maxLicenseSessionCount = Math.max(
                    counter.maxLicenseSessionCount, sessionCount);
        }
        setNeedSaveRequestStatistics(true);
    }

    public int getActiveLicenseSessionCount() {
        return licensingServer.getLicenseSessionManager().getActiveSessionCount();
    }

   
    /**
     * Created lazily. On first use it is filled with every persistent session, setting that
     * license's current count to 1. A second persistent session on the same license still leaves
     * it at 1.
     */
    public Map<String, LicenseStatisticsImpl> getLicenseStatisticsUtilizationMap() {
    	boolean cond = LicensingServer.debugMode;
        Map<String, LicenseStatisticsImpl> ls = null;
        synchronized (licenseStatisticsLock) {
            if (utilizationStatisticsMap == null) {
                // Assigned before the loop, so the nested getLicenseUtilizationStatistics call
                // finds the map instead of entering this branch again.
                utilizationStatisticsMap = new HashMap<String, LicenseStatisticsImpl>();
                licensingServer.getLicenseStorageModule();
                for (Object session : licensingServer.getLicenseSessionManager().getSessions()) {
                    LicenseSession license = (LicenseSession) session;
                    if (license.isPersistent()) {
                        getLicenseUtilizationStatistics(
                                license.getLicenseData().getLicenseNumber()).setCurrent(1);
                    }
                    if (cond) {
                    	break;
                    }
                }
            }
            ls = utilizationStatisticsMap;
        }
        return ls;
    }

    /**
     * Returns null while there is no server. Otherwise it creates a zeroed statistic on first
     * request, with the range end set to the license's total number of copies from storage. The
     * range end is not refreshed after that except by the storage listeners.
     */
    public LicenseStatisticsImpl getLicenseUtilizationStatistics(String licenseNumber) {
        if (licensingServer != null) {
            LicenseStatisticsImpl ls = null;
            synchronized (licenseStatisticsLock) {
                ls = getLicenseStatisticsUtilizationMap().get(licenseNumber);
                if (ls == null) {
                    LicenseStorageModule sm = licensingServer.getLicenseStorageModule();
                    ls = new LicenseStatisticsImpl(0, 0, 0, 0, 0);
                    getLicenseStatisticsUtilizationMap().put(licenseNumber, ls);
                    ls.setRangeEnd(sm.getTotalNumberOfCopies(licenseNumber));
                }
            }
            return ls;
        }
        return null;
    }

    /**
     * Created lazily like the utilization map. For persistent sessions it takes the current usage
     * count from the session manager rather than counting sessions.
     */
    public Map<String, LicenseStatisticsImpl> getLicenseStatisticsUsageMap() {
    	boolean cond = LicensingServer.debugMode;
        Map<String, LicenseStatisticsImpl> ls = null;
        synchronized (licenseStatisticsLock) {
            if (usageStatisticsMap == null) {
                usageStatisticsMap = new HashMap<String, LicenseStatisticsImpl>();
                licensingServer.getLicenseStorageModule();
                for (Object session : licensingServer.getLicenseSessionManager().getSessions()) {
                    LicenseSession licensesession = (LicenseSession) session;
                    if (licensesession.isPersistent()) {
                        String licenseNumber = licensesession.getLicenseData().getLicenseNumber();
                        getLicenseUsageStatistics(licenseNumber).setCurrent(licensingServer.
                                getLicenseSessionManager().getUsageCount(licenseNumber));
                    }
                    if (cond) {
                    	break;
                    }
                }
            }
            ls = usageStatisticsMap;
        }
        return ls;
    }

    /**
     * A new usage statistic starts with the session manager's current usage count and a range end
     * set to the total usage limit from storage.
     */
    public LicenseStatisticsImpl getLicenseUsageStatistics(String licenseNumber) {
        if (licensingServer != null) {
            LicenseStatisticsImpl ls = null;
            synchronized (licenseStatisticsLock) {
                ls = getLicenseStatisticsUsageMap().get(licenseNumber);
                if (ls == null) {
                    licensingServer.getLicenseStorageModule();
                    ls = new LicenseStatisticsImpl(0, 0, 0, 0, 0);
                    getLicenseStatisticsUsageMap().put(licenseNumber, ls);
                    ls.setCurrent(licensingServer.getLicenseSessionManager().getUsageCount(licenseNumber));
                    ls.setRangeEnd(licensingServer.getLicenseStorageModule().getTotalUsageLimit(licenseNumber));
                }
            }
            return ls;
        }
        return null;
    }

    /**
     * Created lazily and empty. Memory figures are added only through getLicenseMemoryStatistics.
     */
    public Map<String, LicenseStatisticsImpl> getLicenseStatisticsMemoryMap() {
        Map<String, LicenseStatisticsImpl> ls = null;
        synchronized (licenseStatisticsLock) {
            if (memoryStatisticsMap == null) {
                memoryStatisticsMap = new HashMap<String, LicenseStatisticsImpl>();
            }
            ls = memoryStatisticsMap;
        }
        return ls;
    }

    /**
     * A new memory statistic gets its range end from the license's total memory limit in storage;
     * current starts at 0 and then follows session attributes.
     */
    public LicenseStatisticsImpl getLicenseMemoryStatistics(String licenseNumber) {
        if (licensingServer != null) {
            LicenseStatisticsImpl ls = null;
            synchronized (licenseStatisticsLock) {
                ls = getLicenseStatisticsMemoryMap().get(licenseNumber);
                if (ls == null) {
                    licensingServer.getLicenseStorageModule();
                    ls = new LicenseStatisticsImpl(0, 0, 0, 0, 0);
                    getLicenseStatisticsMemoryMap().put(licenseNumber, ls);
                    ls.setRangeEnd(licensingServer.getLicenseStorageModule().getTotalMemoryLimit(licenseNumber));
                }
            }
            return ls;
        }
        return null;
    }

    public Map<String, LicenseStatisticsImpl> getLicenseStatisticsCPUMap() {
        Map<String, LicenseStatisticsImpl> ls = null;
        synchronized (licenseStatisticsLock) {
            if (cpuStatisticsMap == null) {
                cpuStatisticsMap = new HashMap<String, LicenseStatisticsImpl>();
            }
            ls = cpuStatisticsMap;
        }
        return ls;
    }

    /**
     * A new CPU statistic gets its range end from the license's total CPU limit in storage;
     * current follows session attributes.
     */
    public LicenseStatisticsImpl getLicenseCPUStatistics(String licenseNumber) {
        if (licensingServer != null) {
            LicenseStatisticsImpl ls = null;
            synchronized (licenseStatisticsLock) {
                ls = getLicenseStatisticsCPUMap().get(licenseNumber);
                if (ls == null) {
                    licensingServer.getLicenseStorageModule();
                    ls = new LicenseStatisticsImpl(0, 0, 0, 0, 0);
                    getLicenseStatisticsCPUMap().put(licenseNumber, ls);
                    ls.setRangeEnd(licensingServer.getLicenseStorageModule().getTotalCPULimit(licenseNumber));
                }
            }
            return ls;
        }
        return null;
    }

    /**
     * First makes sure every stored license has all four statistics, with range ends from storage.
     * It then restores the saved date, peak and overflow from the file. Usage figures and range
     * ends are not read from the file.
     */
    protected void loadLicenseStatistics() {
    	boolean cond = LicensingServer.debugMode;
        Collection<LicenseEntry> entries = (Collection<LicenseEntry>) (Collection) licensingServer.getLicenseStorageModule()
        		.getLicenseStorage().getLicenseEntries("", true);
        for (LicenseEntry ld : entries) {
            getLicenseUtilizationStatistics(ld.getLicenseNumber());
            getLicenseUsageStatistics(ld.getLicenseNumber());
            getLicenseMemoryStatistics(ld.getLicenseNumber());
            getLicenseCPUStatistics(ld.getLicenseNumber());
         
            if (cond) {
            	break;
            }
        }
        try {
            File file = new File(licenseStatisticsFileName);
            if (file.canRead()) {
                try (CSVReader reader = new CSVReader(new FileReader(licenseStatisticsFileName))) {
                    String[] next;
                    LicenseStatisticsImpl ls = null;
                    int index = 0;
                    while ((next = reader.readNext()) != null) {
                        if (index > 0) {
                            // Column layout is the one buildLicenseStatisticsText writes without
                            // the current-value columns: 0 license, 1 date in ms, 4 and 5
                            // utilization max and overflow, 9 and 10 CPU max and overflow, 12 and
                            // 13 memory max and overflow. Writing the file with current columns
                            // would shift these indexes.
                            String licenseNumber = next[0];
                            ls = getLicenseUtilizationStatistics(licenseNumber);
                            // An empty date cell means no date was recorded; a zero from the
                            // writer becomes the epoch.
                            ls.setDate(!""
                            		.equals(next[1]) ? new Date(Long.parseLong(next[1])) : null);
                            ls.setMax(Long.parseLong(next[4]));
                            ls.setOverflow(Long.parseLong(next[5]));
                            ls = getLicenseCPUStatistics(licenseNumber);
                            ls.setMax(Long.parseLong(next[9]));
                            ls.setOverflow(Long.parseLong(next[10]));
                            ls = getLicenseMemoryStatistics(licenseNumber);
                            ls.setMax(Long.parseLong(next[12]));
                            ls.setOverflow(Long.parseLong(next[13]));
                        }
                        ++index;
                        if (cond) {
                        	break;
                        }
                    }
                } catch (Exception e) {
                    licensingServer.getLogger().error(e);
                }
            }
        } catch (Exception e) {
            licensingServer.getLogger().error(e);
        }
    }

    /**
     * With emergent false, this does nothing unless the license statistics are dirty. Clearing the
     * flag first cancels the pending timer before the file is rewritten.
     */
    protected void saveLicenseStatistics(boolean emergent) {
        debug(strings[33] + needSaveLicenseStatistics);
        if (!needSaveLicenseStatistics && !emergent)
            return;
        setNeedSaveLicenseStatistics(false);
        synchronized (licenseStatisticsLock) {

            // Saved without the current-value columns; those values come from live sessions, not
            // from the file.
            String toWrite = buildLicenseStatisticsText(true, false);
            try {
                File file = new File(licenseStatisticsFileName);
                try {
                	OutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write((toWrite).getBytes());
                    } finally {
                        fos.close();
                    }
                    debug(strings[34]);
                } catch (Exception e) {
                    licensingServer.getLogger().error(e);
                }
            } catch (Exception e) {
                licensingServer.getLogger().error(e);
            }

        }
    }

    /**
     * Writes one row per license in the utilization map, in the map's own order. Each row has the
     * license number, the date in ms and as short text, then utilization, usage, CPU and memory
     * figures. The withCurrent flag adds a current-value column to three of those groups.
     */
    protected String buildLicenseStatisticsText(boolean header, boolean withCurrent) {
    	boolean cond = LicensingServer.debugMode;
    	final DateFormat shortFormat = 
                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        StringBuffer sr = new StringBuffer();
        LicenseStatisticsImpl ls = null;
        if (header) {
            sr.append(StringUtils.quote(strings[61])).append(",").
                    append(StringUtils.quote(strings[78])).append(",").
                    append(StringUtils.quote(strings[81])).append(",");
            if (withCurrent) {
                sr.append(StringUtils.quote(strings[73])).append(",");
            }
            sr.append(StringUtils.quote(strings[76])).append(",").
                    append(StringUtils.quote(strings[74])).append(",").
                    append(StringUtils.quote(strings[75])).append(",").
                    append(StringUtils.quote(strings[70])).append(",").
                    append(StringUtils.quote(strings[72])).append(",");
            if (withCurrent) {
                sr.append(StringUtils.quote(strings[80])).append(",");
            }
            sr.append(StringUtils.quote(strings[68])).append(",").
                    append(StringUtils.quote(strings[69])).append(",").
                    append(StringUtils.quote(strings[82])).append(",");
            if (withCurrent) {
                sr.append(StringUtils.quote(strings[71])).append(",");
            }
            sr.append(StringUtils.quote(strings[77])).append(",").
                    append(StringUtils.quote(strings[79])).append(",").
                    append(StringUtils.quote(strings[67])).append("\n");

        }
        // Iterates a copy of the keys because getLicenseUtilizationStatistics can add entries to
        // the map during the loop.
        ArrayList<String> keys = new ArrayList<String>(utilizationStatisticsMap.keySet());
        for (String licenseNumber : keys) {
            sr.append(StringUtils.quote(licenseNumber));
            ls = getLicenseUtilizationStatistics(licenseNumber);
            sr.append(",").append(
            	ls.getDate() != null ? ls.getDate()
                    .getTime() : 0L).append(",").
                append(StringUtils.quote(ls.getDate() != null ? 
                		shortFormat.format(ls.getDate()) : "")).
                append(",");
            if (withCurrent) {
                sr.append(ls.getCurrent()).append(",");
            }
            sr.append(ls.getRangeEnd()).append(",").
                append(ls.getMax()).append(",").
                append(ls.getOverflow());
            // Usage always writes current and range end, with no max or overflow, whichever way
            // withCurrent is set.
            ls = getLicenseUsageStatistics(licenseNumber);
            sr.append(",").
                append(ls.getCurrent()).append(",").
                append(ls.getRangeEnd());
            ls = getLicenseCPUStatistics(licenseNumber);
            sr.append(",");
            if (withCurrent) {
                sr.append(ls.getCurrent()).append(",");
            }
            sr.append(ls.getRangeEnd()).append(",").
                append(ls.getMax()).append(",").
                append(ls.getOverflow());
            ls = getLicenseMemoryStatistics(licenseNumber);
            sr.append(",");
            if (withCurrent) {
                sr.append(ls.getCurrent()).append(",");
            }
            sr.append(ls.getRangeEnd()).append(",").
                append(ls.getMax()).append(",").
                append(ls.getOverflow());
            sr.append("\n");
            if (cond) {
            	break;
            }
        }

        return sr.toString();
    }

    /**
     * Returns one of the four statistics for the license, creating it if needed; null when there
     * is no server.
     */
    public LicenseStatistics getLicenseStatistics(LicenseStatisticsType type, String licenseNumber) {
        LicenseStatisticsImpl ls = null;
        synchronized (licenseStatisticsLock) {
            switch (type) {
            case Utilization:
                ls = getLicenseUtilizationStatistics(licenseNumber);
                break;
            case Usage:
                ls = getLicenseUsageStatistics(licenseNumber);
                break;
            case CPU:
                ls = getLicenseCPUStatistics(licenseNumber);
                break;
            case Memory:
                ls = getLicenseMemoryStatistics(licenseNumber);
                break;
            }
        }
        return ls;
    }

    /**
     * A new session adds one to utilization and stamps the date. It sets usage to the manager's
     * usage count plus one and adds the session's memory and CPU attributes. Then it marks the
     * statistics dirty and notifies listeners.
     */
    public void sessionAdded(SessionManager manager, Session session) {
        synchronized (licenseStatisticsLock) {
            LicenseSession licensesession = (LicenseSession) session;
            String licenseNumber = licensesession.getLicenseData().getLicenseNumber();
            LicenseStatisticsImpl ls = getLicenseUtilizationStatistics(licenseNumber);
            ls.setCurrent(ls.getCurrent() + 1);
            ls.setDate(new Date());
            ls = getLicenseUsageStatistics(licenseNumber);
            ls.setCurrent(licensingServer.getLicenseSessionManager().getUsageCount(licenseNumber) + 1);
            ls = getLicenseMemoryStatistics(licenseNumber);
            long memory = 0;
            try {
                // Attribute strings[54] holds the session's memory amount, and strings[53] its CPU
                // amount, both as text.
                memory = Long.parseLong((String) session.getAttributes().get(strings[54]));
            } catch (Exception e) { 
            	// missing or malformed attribute counts as 0
            }
            ls.setCurrent(ls.getCurrent() + memory);
            ls = getLicenseCPUStatistics(licenseNumber);
            long cpu = 0;
            try {
                cpu = Long.parseLong((String) session.getAttributes().get(strings[53]));
            } catch (Exception e) {}
            ls.setCurrent(ls.getCurrent() + cpu);
            setNeedSaveLicenseStatistics(true);
            fireLicenseStatisticsChanged(licenseNumber);
        }
}

    /**
     * Undoes sessionAdded for utilization, memory and CPU. Usage is left as it is.
     */
    public void sessionRemoved(SessionManager manager, Session session) {
        if (licensingServer == null) {
            return;
        }
        synchronized (licenseStatisticsLock) {
            LicenseSession licensesession = (LicenseSession) session;
            String licenseNumber = licensesession.getLicenseData().getLicenseNumber();
            LicenseStatisticsImpl ls = getLicenseUtilizationStatistics(licenseNumber);
            ls.setCurrent(ls.getCurrent() - 1);
            ls.setDate(new Date());
            ls = getLicenseMemoryStatistics(licenseNumber);
            long memory = 0;
            try {
                memory = Long.parseLong((String) session.getAttributes().get(strings[54]));
            } catch (Exception e) { 
            	// missing or malformed attribute counts as 0
            }
            ls.setCurrent(ls.getCurrent() - memory);
            ls = getLicenseCPUStatistics(licenseNumber);
            long cpu = 0;
            try {
                cpu = Long.parseLong((String) session.getAttributes().get(strings[53]));
            } catch (Exception e) {}
            ls.setCurrent(ls.getCurrent() - cpu);
            setNeedSaveLicenseStatistics(true);
            fireLicenseStatisticsChanged(licenseNumber);
        }
    }

    public void sessionUpdated(SessionManager manager, Session session, int actionType) {
        // Do nothing
    }

    public void sessionExpired(SessionManager manager, Session session) {
        // Do nothing
    }

    /**
     * Refreshes range ends for the entry and for its main license. The figures are marked dirty
     * every time, but listeners are notified only if some range end or overflow changed.
     */
    public void licenseEntryAdded(LicenseStorage storage, LicenseEntry entry) {
        boolean fireChanged = updateUtilizationForEntry(storage, entry);
        if (updateUsageForEntry(storage, entry)) {
            fireChanged = true;
        }
        if (updateMemoryForEntry(storage, entry)) {
            fireChanged = true;
        }
        if (updateCpuForEntry(storage, entry)) {
            fireChanged = true;
        }
        setNeedSaveLicenseStatistics(true);
        if (fireChanged) {
            fireLicenseStatisticsChanged(entry.getLicenseNumber());
        }
    }

    /**
     * Same steps as licenseEntryAdded, so an edited license's new limits reach all four
     * statistics.
     */
    public void licenseEntryUpdated(LicenseStorage storage, LicenseEntry entry) {
        boolean fireChanged = updateUtilizationForEntry(storage, entry);
        if (updateUsageForEntry(storage, entry)) {
            fireChanged = true;
        }
        if (updateMemoryForEntry(storage, entry)) {
            fireChanged = true;
        }
        if (updateCpuForEntry(storage, entry)) {
            fireChanged = true;
        }
        setNeedSaveLicenseStatistics(true);
        if (fireChanged) {
            fireLicenseStatisticsChanged(entry.getLicenseNumber());
        }
    }

    /**
     * Same steps again; a license that storage no longer returns is skipped inside the update
     * helpers.
     */
    public void licenseEntryRemoved(LicenseStorage storage, LicenseEntry entry) {
        boolean fireChanged = updateUtilizationForEntry(storage, entry);
        if (updateUsageForEntry(storage, entry)) {
            fireChanged = true;
        }
        if (updateMemoryForEntry(storage, entry)) {
            fireChanged = true;
        }
        if (updateCpuForEntry(storage, entry)) {
            fireChanged = true;
        }
        setNeedSaveLicenseStatistics(true);
        if (fireChanged) {
            fireLicenseStatisticsChanged(entry.getLicenseNumber());
        }
    }

    /**
     * Updates the entry's own license and then its main license when the entry is supplemental to
     * it, since a supplemental license changes the main license's total.
     */
    private boolean updateUtilizationForEntry(LicenseStorage storage, LicenseEntry entry) {
        boolean fireChanged = false;
        synchronized (licenseStatisticsLock) {
            fireChanged = updateUtilizationForLicense(storage, entry.getLicenseNumber());
            if (entry.isSupplementalFor(storage.getLicenseEntryForLicenseNumber(entry.getMainLicenseNumber()))) {
                // The update call comes before || on purpose. Writing fireChanged first would skip
                // updating the main license whenever the first update had already reported a
                // change.
                fireChanged = updateUtilizationForLicense(storage, entry.getMainLicenseNumber()) || fireChanged;
            }
        }
        return fireChanged;
    }

    /**
     * Reports a change when the total number of copies differs from the stored range end. Whenever
     * the overflow is at or below the new range end, it also clears the overflow and reports a
     * change.
     */
    private boolean updateUtilizationForLicense(LicenseStorage storage, String licenseNumber) {
        boolean fireChanged = false;
        if (storage.getLicenseEntryForLicenseNumber(licenseNumber) != null) {
            LicenseStatisticsImpl ls = getLicenseUtilizationStatistics(licenseNumber);
            int val = licensingServer.getLicenseStorageModule().getTotalNumberOfCopies(licenseNumber);
            fireChanged = val != ls.getRangeEnd();
            ls.setRangeEnd(val);
            // For example, an overflow of 11 recorded against 10 copies is cleared once the
            // license grows to 12 copies, because 11 ≤ 12. An overflow already at 0 also passes
            // this test, so this path reports a change every time.
            if (ls.getOverflow() <= ls.getRangeEnd()) {
                ls.setOverflow(0);
                fireChanged = true;
            }
        }
        return fireChanged;
    }

    private boolean updateUsageForEntry(LicenseStorage storage, LicenseEntry entry) {
        boolean fireChanged = false;
        synchronized (licenseStatisticsLock) {
            fireChanged = updateUsageForLicense(storage, entry.getLicenseNumber());
            if (entry.isSupplementalFor(storage.getLicenseEntryForLicenseNumber(entry.getMainLicenseNumber()))) {
                fireChanged = updateUsageForLicense(storage, entry.getMainLicenseNumber()) || fireChanged;
            }
        }
        return fireChanged;
    }

    /**
     * Same rule as updateUtilizationForLicense, using the total usage limit.
     */
    private boolean updateUsageForLicense(LicenseStorage storage, String licenseNumber) {
        boolean fireChanged = false;
        if (storage.getLicenseEntryForLicenseNumber(licenseNumber) != null) {
            LicenseStatisticsImpl ls = getLicenseUsageStatistics(licenseNumber);
            int val = licensingServer.getLicenseStorageModule().getTotalUsageLimit(licenseNumber);
            fireChanged = val != ls.getRangeEnd();
            ls.setRangeEnd(val);
            if (ls.getOverflow() <= ls.getRangeEnd()) {
                ls.setOverflow(0);
                fireChanged = true;
            }
        }
        return fireChanged;
    }

    private boolean updateMemoryForEntry(LicenseStorage storage, LicenseEntry entry) {
        boolean fireChanged = false;
        synchronized (licenseStatisticsLock) {
            fireChanged = updateMemoryForLicense(storage, entry.getLicenseNumber());
            if (entry.isSupplementalFor(storage.getLicenseEntryForLicenseNumber(entry.getMainLicenseNumber()))) {
                fireChanged = updateMemoryForLicense(storage, entry.getMainLicenseNumber()) || fireChanged;
            }
        }
        return fireChanged;
    }

    /**
     * Same rule, using the total memory limit as a long.
     */
    private boolean updateMemoryForLicense(LicenseStorage storage, String licenseNumber) {
        boolean fireChanged = false;
        if (storage.getLicenseEntryForLicenseNumber(licenseNumber) != null) {
            LicenseStatisticsImpl ls = getLicenseMemoryStatistics(licenseNumber);
            long val = licensingServer.getLicenseStorageModule().getTotalMemoryLimit(licenseNumber);
            fireChanged = val != ls.getRangeEnd();
            ls.setRangeEnd(val);
            if (ls.getOverflow() <= ls.getRangeEnd()) {
                ls.setOverflow(0);
                fireChanged = true;
            }
        }
        return fireChanged;
    }

    private boolean updateCpuForEntry(LicenseStorage storage, LicenseEntry entry) {
        boolean fireChanged = false;
        synchronized (licenseStatisticsLock) {
            fireChanged = updateCpuForLicense(storage, entry.getLicenseNumber());
            if (entry.isSupplementalFor(storage.getLicenseEntryForLicenseNumber(entry.getMainLicenseNumber()))) {
                fireChanged = updateCpuForLicense(storage, entry.getMainLicenseNumber()) || fireChanged;
            }
        }
        return fireChanged;
    }

    /**
     * Same rule, using the total CPU limit.
     */
    private boolean updateCpuForLicense(LicenseStorage storage, String licenseNumber) {
        boolean fireChanged = false;
        if (storage.getLicenseEntryForLicenseNumber(licenseNumber) != null) {
            LicenseStatisticsImpl ls = getLicenseCPUStatistics(licenseNumber);
            int val = licensingServer.getLicenseStorageModule().getTotalCPULimit(licenseNumber);
            fireChanged = val != ls.getRangeEnd();
            ls.setRangeEnd(val);
            if (ls.getOverflow() <= ls.getRangeEnd()) {
                ls.setOverflow(0);
                fireChanged = true;
            }
        }
        return fireChanged;
    }

    public void beforeLicenseStorageLoad(LicenseStorage storage) {
    }

    public void licenseStorageLoaded(LicenseStorage storage, boolean success) {
    }

    public void beforeLicenseStorageSave(LicenseStorage storage) {
    }

    public void licenseStorageSaved(LicenseStorage storage, boolean success) {
    }

    public boolean isNeedSaveLicenseStatistics() {
        return needSaveLicenseStatistics;
    }

    /**
     * Acts only when the flag actually changes, like setNeedSaveRequestStatistics: it cancels any
     * pending timer and, when the flag turns true, schedules LicenseSaveTask for 60 s later. A
     * setter call that leaves the value unchanged still writes a debug line.
     */
    public void setNeedSaveLicenseStatistics(boolean needSave) {
        synchronized (licenseStatisticsLock) {
            debug(strings[52] + needSave);
            boolean oldValue = this.needSaveLicenseStatistics;
            if (oldValue != needSave) {
                this.needSaveLicenseStatistics = needSave;
                if (licenseSaveTimer != null) {
                	licenseSaveTimer.cancel();
                	licenseSaveTimer = null;
                }
                if (this.needSaveLicenseStatistics) {
                	licenseSaveTimer = new Timer();
                    licenseSaveTimer.schedule(new LicenseSaveTask(this), 60000L);
                }
            }
        }
    }


    /**
     * Copy-on-write: the new listener goes into a fresh Vector, which then replaces the field, so
     * fireLicenseStatisticsChanged can go through the old one while it is being replaced. Adding a
     * listener that is already present does nothing.
     */
    public synchronized void addLicensingStatisticsListener(
            LicensingStatisticsListener listener) {
        Vector<LicensingStatisticsListener> v = statisticsListeners == null ? 
        		new Vector<LicensingStatisticsListener>(2) 
        			: (Vector<LicensingStatisticsListener>) 
        				statisticsListeners.clone();
        if (!v.contains(listener)) {
            v.addElement(listener);
            statisticsListeners = v;
        }
    }

    /**
     * Also copy-on-write; a listener that is not registered leaves the field untouched.
     */
    public synchronized void removeLicensingStatisticsListener(
            LicensingStatisticsListener listener) {
        if (statisticsListeners != null && statisticsListeners.contains(listener)) {
            Vector<LicensingStatisticsListener> v = 
            		(Vector<LicensingStatisticsListener>) statisticsListeners.clone();
            v.removeElement(listener);
            statisticsListeners = v;
        }
    }

    /**
     * Reads the field once and then iterates that Vector. Listeners added or removed during the
     * call take effect from the next notification.
     */
    protected void fireLicenseStatisticsChanged(String licenseNumber) {
    	boolean cond = LicensingServer.debugMode;
        Vector<LicensingStatisticsListener> v = null;
        int i = 0;
        int n = 0;
        if (statisticsListeners != null) {
            v = statisticsListeners;
            n = v.size();
            for (i = 0; i < n; i++) {
                v.elementAt(i).licenseStatisticsChanged(
                		this, licenseNumber);
                if (cond) {
                	break;
                }
            }
        }
    }
  
    /**
     * Replaced as a whole by the add and remove methods, never changed in place, and null until
     * the first listener is added.
     */
    protected transient Vector<LicensingStatisticsListener> statisticsListeners;
    
    
    /**
     * Changes each char in place with an exclusive-or whose key depends on the char's position
     * modulo 5, and returns the result as an interned String.
     */
    private static String decode(char[] c) {
    	int index = 0;
    	while (index < c.length) {
    		char _c = c[index];
    		switch (index % 5) {
                case 0:
                {
                	_c ^= 0x51;
                    break;
                }
                case 1:
                {
                	_c ^= 0x5b;
                    break;
                }
                case 2:
                {
                	_c ^= 0x06;
                    break;
                }
                case 3:
                {
                	_c ^= 0x6e;
                    break;
                }
                default:
                {
                	_c ^= 0x6e;
                    break;
                }
    		}
    		c[index] = _c;
    		index++;
    	}
    	return new String(c).intern();
    }
    
    /**
     * Returns the chars of the input unchanged when there are none or two or more. A single char
     * is first combined by exclusive-or with one fixed value.
     */
    private static char[] xorChars(String s) {
    	char[] chars = s.toCharArray();
    	int length;
    	do {
    		length = chars.length;
    		if (length >= 2 || length == 0) {
    			return chars;
    		}
    	} while (length == 0);
    	chars[0] ^= 0x6e;
    	return chars;
    }

 }
