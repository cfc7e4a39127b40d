/*
 * Runs the licensing server's lifecycle and routes client requests. init loads the configuration
 * file, creates the license checker, applies configured system properties, loads the modules
 * listed by ServerConfig into a map keyed by ID, starts a worker thread and then marks the server
 * READY, which notifies the modules; release steps back down through STOPPING to DOWN. Typed
 * getters fetch modules by fixed IDs for authentication, storage, statistics and verbosity.
 * createLicensingService passes each client through the configured rule sets before handing out a
 * session. Session managers and rules are assigned once from outside and reject a second
 * assignment.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.priv.pro.lserver.mx.ManagementSupport;
import com.jp.protection.pub.pro.lserver.LicenseData.Request;
import com.jp.protection.utils.ProtectionLogger;

import dev.util.rule.RuleDecision;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.Subject;

import org.apache.log4j.Logger;

public class LicensingServer
{
	/**
	 * The single constructor overwrites this default.
	 */
	protected LicensingMode mode = LicensingMode.Normal;
	protected ServerSessionManager serverSessionManager;
	protected LicenseSessionManager licenseSessionManager;
	protected LicenseServerRules licenseServerRules;
	private LicenseChecker licenseManager;
	/**
	 * Keyed by descriptor ID; filled by initModules through addModule and read by the typed module
	 * getters below.
	 */
	protected Map<String, ServerModule> modules = new HashMap<String, ServerModule>();
	protected ServerStatus status;
	/**
	 * Cache of loggers by tag, filled lazily by getLogger.
	 */
	protected Map<String, ProtectionLogger> loggers = new HashMap<String, ProtectionLogger>();
	protected ServerConfig licensingServerConfig;
	protected String disabledReason;
	protected Date startTime = new Date();
	protected boolean enabled = true;
	protected boolean licensed = false;
	protected boolean lockFloatingEnabled = false;
	protected boolean lockNamedEnabled = false;
	protected boolean getEnabled = false;
	protected boolean remoteManagementEnabled = false;
	protected boolean developerEdition = true;
	protected int licenseSessionLimit = 0;
	protected String[] allowedProducts;
	private boolean running = true;

	private Thread workerThread;

	public ServerStatus getStatus()
	{
		return status;
	}

	/**
	 * Guard for callers that must not act before init has finished; the exception message carries
	 * the current status name.
	 */
	public void checkReady()
	{
		if (status != ServerStatus.READY)
			throw new IllegalStateException(strings[3] + getStatus().getName());
	}

	/**
	 * Modules get ready() only on a change into READY; setting READY again while already READY
	 * notifies nobody.
	 */
	public void setStatus(ServerStatus status)
	{
		final boolean debugMode = LicensingServer.debugMode;

		if (this.status != status)
		{
			this.status = status;
			if (this.status == ServerStatus.READY)
			{
				for (ServerModule module : modules.values())
				{
					module.ready();

					if (debugMode)
						break;
				}
			}
		}
	}

	public ServerModule getModule(String id)
	{
		return modules.get(id);
	}

	public synchronized void addModule(String id, ServerModule newModule)
	{
		modules.put(id, newModule);
	}

	/**
	 * Instantiates the class named by the descriptor and initialises it with this server and the
	 * descriptor's attributes before the caller registers it.
	 */
	protected ServerModule loadModule(ModuleDescriptor descriptor) throws Exception
	{
		ServerModule serverModule = InstanceFactory.createNewInstance(descriptor.getClassName());
		serverModule.init(this, descriptor.getAttributes());
		return serverModule;
	}
	
	public boolean isRepairMode() {
		return mode == LicensingMode.Repair;
	}


	public LicensingMode getMode()
	{
		return mode;
	}

	/**
	 * Loads modules in descriptor order and stops loading further ones once a mandatory module has
	 * failed. Verbose logging switches on only after the module with the verbosity ID has loaded,
	 * so progress for earlier modules is not logged. Example: if the second of three descriptors
	 * is mandatory and throws, result turns false and the third is never loaded.
	 */
	protected boolean initModules()
	{
		final boolean debugMode = LicensingServer.debugMode;
		
		boolean result = true;
		boolean verbose = false;
		
		for (ModuleDescriptor descriptor : ServerConfig.getModuleDescriptors())
		{
			if (result)
			{
				// skipped modules, and failed ones in debug mode, reach the checks below
				handled:
				{
					if (!descriptor.isSkip())
					{
						try
						{
							if (verbose)
								getLogger().info(strings[10] + descriptor.getID());
							addModule(descriptor.getID(), loadModule(descriptor));
							if (verbose)
								getLogger().info(strings[9] + descriptor.getID());

							// This ID is the same one isVerboseLogging looks up.
							if (descriptor.getID().equals(strings[8]))
							{
								verbose = true;
								getLogger().info(strings[11]);
							}
							
							break handled;
						}
						catch (Exception exc)
						{
							if (verbose)
							{
								getLogger().error(exc);
								if (debugMode)
									exc.printStackTrace();
							}
							else
								exc.printStackTrace();

							// A failing optional module is logged and ignored; only a mandatory
							// one fails initialisation.
							if (descriptor.isMandatory())
								result = false;
							if (!debugMode)
								break handled;
						}
					}

					// Reached for descriptors marked skip; skipping a mandatory module fails
					// initialisation just as a load error would.
					if (verbose)
						getLogger().info(strings[6] + descriptor.getID());
					if (descriptor.isMandatory())
						result = false;
				}
			}
			
			if(debugMode)
			{
				break;
			}
		}

		// The non-short-circuit & makes the license check run even when module loading has already
		// failed.
		result = result & licenseManager.checkLicense(true);
		if (result)
		{
			if( isDeveloperEdition() )
				getLogger().warning( strings[5] );
			if(verbose)
				getLogger().info(strings[7]);
		}

		return result;
	}

	/**
	 * Every module receives preRelease before any module receives release, so no module has been
	 * released yet when any preRelease runs.
	 */
	protected void preReleaseModules()
	{
		final boolean debugMode = LicensingServer.debugMode;
		
		for (ServerModule module : modules.values())
		{
			module.preRelease();
			
			if (debugMode)
				break;
		}
	}

	protected void releaseModules()
	{
		final boolean debugMode = LicensingServer.debugMode;
		
		for (ServerModule module : modules.values())
		{
			module.release();
			
			if (debugMode)
				break;
		}
	}

	public LicensingServer(LicensingMode mode)
	{
		this.mode = mode;
	}

	/**
	 * Reads the loaded configuration, so loadConfig must have succeeded first.
	 */
	public boolean canRestart()
	{
		return licensingServerConfig.isAllowRestart();
	}

	public ManagementSupport getManagementSupport()
	{
		return (ManagementSupport) getModule(strings[22]);
	}


	public LicenseServerRules getLicenseServerRules()
	{
		return licenseServerRules;
	}

	/**
	 * Set-once: a second call throws instead of replacing the rules already in use.
	 */
	public void setLicensingServerRules(LicenseServerRules licenseServerRules)
	{
		if (this.licenseServerRules != null)
			throw new IllegalStateException(strings[21]);
		this.licenseServerRules = licenseServerRules;
	}

	public ServerSessionManager getServerSessionManager()
	{
		return serverSessionManager;
	}

	public void setServerSessionManager(ServerSessionManager serverSessionManager)
	{
		if (this.serverSessionManager != null)
			throw new IllegalStateException(strings[0]);
		this.serverSessionManager = serverSessionManager;
	}

	public LicenseSessionManager getLicenseSessionManager()
	{
		return licenseSessionManager;
	}

	public ProtectionLogger getLogger()
	{
		return getLogger(strings[4]);
	}

	/**
	 * A tag's logger is created on first request and reused after that.
	 */
	public ProtectionLogger getLogger(String tag)
	{
		ProtectionLogger logger = loggers.get(tag);
		if (logger == null)
		{
			logger = createLogger(tag);
			loggers.put(tag, logger);
		}
		return logger;
	}

	protected ProtectionLogger createLogger(String tag)
	{
		return new LoggerAdapter(this, Logger.getLogger(tag));
	}

	/**
	 * Order matters: the LicenseChecker must exist before initModules, which ends with a license
	 * check, and system properties are set before modules load so module initialisation sees them.
	 * The worker thread starts and status becomes READY only if every step succeeded; otherwise
	 * the method returns false and the status stays STARTING.
	 */
	public synchronized boolean init()
	{
		setStatus(ServerStatus.STARTING);

		boolean result = true;

		try
		{
			result = loadConfig();
			if (result)
			{
				licenseManager = new LicenseChecker(this);

				try
				{
					applySystemProperties();

					result = result & initModules();
					if (result)
					{
						getWorkerThread().start();

						setStatus(ServerStatus.READY);
					}
				}
				catch (Throwable exc)
				{
					// Failures after the configuration has loaded also reach the logger; failures
					// in loadConfig itself only print a stack trace.
					exc.printStackTrace();
					getLogger().error(null, exc);
					result = false;
				}
			}
		}
		catch (Throwable exc)
		{
			exc.printStackTrace();
			result = false;
		}

		return result;
	}
	
	private void applySystemProperties()
	{
		final boolean debugMode = LicensingServer.debugMode;

		// Copies configured pairs into JVM system properties, replacing values already set under
		// the same keys.
		for (String key : licensingServerConfig.getSystemProperties().keySet()) 
		{
			System.setProperty(key, (String) licensingServerConfig.getSystemProperties().get(key));
			
			if( debugMode ) break;
		} 
	}

	public void setLicenseSessionManager(LicenseSessionManager licenseSessionManager)
	{
		if (this.licenseSessionManager != null)
			throw new IllegalStateException(strings[20]);
		this.licenseSessionManager = licenseSessionManager;
	}

	public ServerConfig getLicensingServerConfig()
	{
		return this.licensingServerConfig;
	}

	/**
	 * Returns false instead of throwing when the file cannot be read or parsed, so init stops
	 * before any module is loaded.
	 */
	protected boolean loadConfig()
	{
		boolean result = true;
		try
		{
			licensingServerConfig = 
					new ServerConfig( new File( strings[25] ) );
			licensingServerConfig.read();
		}
		catch (Exception exc)
		{
			result = false;
			exc.printStackTrace();
		}
		return result;
	}

	/**
	 * Moves from STOPPING to DOWN even when a step throws. Modules are stopped before the session
	 * managers, and each manager is released only if it was set.
	 */
	public synchronized void release()
	{
		setStatus(ServerStatus.STOPPING);
		try
		{
			getLogger().info(strings[2]);
			try
			{
				// Cleared before the modules are stopped.
				running = false;

				preReleaseModules();
				releaseModules();

				if (licenseSessionManager != null)
				{
					licenseSessionManager.release();
				}

				if (serverSessionManager != null)
				{
					serverSessionManager.release();
				}
			}
			catch (Throwable exc)
			{
				getLogger().error(null, exc);
			}

			getLogger().info(strings[1]);
		}
		catch (Throwable exc)
		{
			exc.printStackTrace();
		}
		setStatus(ServerStatus.DOWN);
	}

	public LicensingServerAuthenticator getLicensingServerAuthenticator()
	{
		return (LicensingServerAuthenticator) getModule(strings[15]);
	}

	public LicenseStorageModule getLicenseStorageModule()
	{
		return (LicenseStorageModule) getModule(strings[19]);
	}

	public LauncherStorageModule getLauncherStorageModule()
	{
		return (LauncherStorageModule) getModule(strings[18]);
	}

	public LicenseUserModule getLicenseUserModule()
	{
		return (LicenseUserModule) getModule(strings[13]);
	}

	/**
	 * Runs the pre-process rules, then the access-list rule, then creates the session. A denied
	 * decision still yields a session, marked as access-denied. Any failure runs the error rules
	 * and is rethrown as a RuntimeException carrying only the message. Post-process rules run only
	 * when no exception occurred.
	 */
	public synchronized LicensingService createLicensingService(Map<String, Object> clientContext)
	{
		LicensingService result = null;
		String message = null;
		try
		{
			runPreProcessRules(0, clientContext);

			RuleDecision rulesDecision = runAccessListRules(clientContext);

			result = (LicensingService) serverSessionManager.createSession(clientContext);
			
			((ServerContext)result).setAccessDenied( !rulesDecision.isAllowed() );
		}
		catch (Throwable exc)
		{
			runErrorRules(0, clientContext, exc);
			throw new RuntimeException(exc.getMessage());
		}
		
		runPostProcessRules(0, clientContext, result, message);

		return result;
	}

	public synchronized void releaseLicensingService(String sessionID)
	{
		serverSessionManager.removeSession(sessionID);
	}

	protected void runPreProcessRules(int sequenceID, Map<String, Object> clientContext)
	{
		LicenseServerRules rules = getLicenseServerRules();

		rules.getPreProcessRule(sequenceID).execute(new RuleContext(this, clientContext));
	}

	/**
	 * Each rule run builds a fresh RuleContext around this server and the client context; the
	 * access-list rule is always taken at sequence 0.
	 */
	protected RuleDecision runAccessListRules(Map<String, Object> clientContext)
	{
		LicenseServerRules rules = getLicenseServerRules();

		return rules.getAccessListRule(0).execute(new RuleContext(this, clientContext));
	}

	protected void runPostProcessRules(
		int sequenceID,
		Map<String, Object> clientContext,
		LicensingService result,
		String message)
	{
		LicenseServerRules rules = getLicenseServerRules();

		rules.getPostProcessRule(sequenceID).execute(new RuleContext(this, clientContext, result, message));
	}

	protected void runErrorRules(int sequenceID, Map<String, Object> clientContext, Throwable exc)
	{
		LicenseServerRules rules = getLicenseServerRules();

		rules.getErrorRule(sequenceID).execute(new RuleContext(this, clientContext, exc));
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public LicensingStatisticsModule getLicensingStatisticsModule()
	{
		return (LicensingStatisticsModule) getModule(strings[16]);
	}

	public void incRequestsSucceededCount()
	{
		getLicensingStatisticsModule().incRequestsSucceededCount();
	}

	public void incRequestsFailedCount()
	{
		getLicensingStatisticsModule().incRequestsFailedCount();
	}

	/**
	 * This counter checks for a missing statistics module; the other counter methods call the
	 * module directly.
	 */
	public void incErrorsCount()
	{
		if (getLicensingStatisticsModule() != null)
			getLicensingStatisticsModule().incErrorsCount();
	}


	public void updateMaxLicenseSessionCount(int maxLicenseSessionCount)
	{
		getLicensingStatisticsModule().updateMaxLicenseSessionCount(maxLicenseSessionCount);
	}

	public int getActiveLicenseSessionCount()
	{
		return getLicensingStatisticsModule().getActiveLicenseSessionCount();
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public String getDisabledReason()
	{
		return disabledReason;
	}

	public void setDisabledReason(String disabledReason)
	{
		this.disabledReason = disabledReason;
	}

	/**
	 * Logs only on an actual change, so repeated calls with the same value stay silent.
	 */
	public void setEnabled(boolean enabled)
	{
		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			getLogger().info(this.enabled ? strings[23] : strings[24] );
		}
	}

	/**
	 * With no authenticator module registered, every login fails with a SecurityException.
	 */
	public Subject authenticate(String username, String password) throws SecurityException
	{
		LicensingServerAuthenticator authenticator = getLicensingServerAuthenticator();
		if (authenticator != null)
			return authenticator.authenticate(username, password);
		throw new SecurityException(strings[14]);
	}

	public boolean isLockFloatingEnabled()
	{
		return lockFloatingEnabled;
	}

	public boolean isLockNamedEnabled()
	{
		return lockNamedEnabled;
	}

	public boolean isGetEnabled()
	{
		return getEnabled;
	}

	public boolean isRemoteManagementEnabled()
	{
		return remoteManagementEnabled;
	}

	/**
	 * The server must be enabled and the product allowed; licensing model 4 additionally needs
	 * isLockFloatingEnabled and model 5 needs isLockNamedEnabled. Example: enabled, product
	 * allowed, model 4, lock-floating off gives false.
	 */
	public boolean isEnabled(Request request)
	{
		final boolean debugMode = LicensingServer.debugMode;
		
		boolean result = enabled;
		if (result)
			result = isProductAllowed(request.getProduct());
		int userLicensingModel = request.getUserLicensingModel();
		if (userLicensingModel == 4)
		{
			result &= isLockFloatingEnabled();
			if (!debugMode)
				return result;
		}
		if (userLicensingModel == 5)
			result &= isLockNamedEnabled();
		
		return result;
	}

	public int getLicenseSessionLimit()
	{
		return licenseSessionLimit;
	}

	public boolean isDeveloperEdition()
	{
		return developerEdition;
	}

	public boolean isLicensed()
	{
		return licensed;
	}


	/**
	 * A null or empty list allows nothing. If the first entry equals the table value at index 17,
	 * any product is allowed; otherwise the product must match an entry exactly. Example: with
	 * {"A","B"} and product "B", the entries are tried in turn and the second matches.
	 */
	public boolean isProductAllowed(String product)
	{
		final boolean debugMode = LicensingServer.debugMode;

		boolean result = false;
		if (allowedProducts != null && allowedProducts.length > 0)
		{
			result = strings[17].equals(allowedProducts[0]);

			for ( int n = 0 ; !result && n<allowedProducts.length ; ++n )
			{
				result = product.equals(allowedProducts[n]);
				if( debugMode ) break;
			}
		}

		return result;
	}

	/**
	 * Built on first use and reused on every later call.
	 */
	private Thread getWorkerThread()
	{
		if (workerThread == null)
			workerThread = new ServerThread(this);
		return workerThread;
	}
	
	/**
	 * Delegates to the LicenseChecker, which exists only after init has loaded the configuration.
	 */
	public String loadSecretStorageProperty(String name, String secretStoragePassword)
	{
		return licenseManager.loadSecretStorageProperty(name, secretStoragePassword);
	}
	
	public void saveSecretStorageProperty(String name, String value)
	{
		licenseManager.saveSecretStorageProperty(name, value);
	}
	
	public String getLicenseInfo()
	{
		return licenseManager.getLicenseInfo();
	}
	
	/**
	 * Assumes a module is registered under the verbosity ID and that it is a VerbosityModule.
	 */
	public boolean isVerboseLogging()
	{
		return ((VerbosityModule)getModule(strings[8])).isVerbose();
	}
	
	protected static final String keyStorePath;
	
	protected static final char[] keyStorePassword;
	
	/**
	 * Builds an SSL context from a key store read as a classpath resource. The same store serves
	 * as both key store and trust store, and one password unlocks both the store and its keys. A
	 * new SecureRandom is passed to the context.
	 */
	public static SSLContext createSSLContext() throws KeyManagementException,
			UnrecoverableKeyException, CertificateException, IOException,
			KeyStoreException, NoSuchAlgorithmException
	{
			SSLContext sc = SSLContext.getInstance(strings[12]);
			KeyManagerFactory kmf = KeyManagerFactory
				.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(LicensingServer.class.getResourceAsStream(keyStorePath),
				keyStorePassword);

			kmf.init(ks, keyStorePassword);
			KeyManager[] keyManagers = kmf.getKeyManagers();
			TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			sc.init(keyManagers, tmf.getTrustManagers(),
				new SecureRandom());
			return sc;
	}
	
	/**
	 * Global switch read by several loops and branches in this class.
	 */
	public static boolean debugMode = false;

	/**
	 * Entries are read by fixed index throughout the class, so every entry must keep its position.
	 */
	private static final String[] strings;

	static
	{
		final String[] data = new String[26];

		data[0] = xorToString(xorChars(""));
		data[1] = xorToString(xorChars(""));
		data[2] = xorToString(xorChars(""));
		data[3] = xorToString(xorChars(""));
		data[4] = xorToString(xorChars(""));
		data[5] = xorToString(xorChars(""));
		data[6] = xorToString(xorChars(""));
		data[7] = xorToString(xorChars(""));
		data[8] = xorToString(xorChars(""));
		data[9] = xorToString(xorChars(""));
		data[10] = xorToString(xorChars(""));
		data[11] = xorToString(xorChars(""));
		data[12] = xorToString(xorChars(""));
		data[13] = xorToString(xorChars(""));
		data[14] = xorToString(xorChars(""));
		data[15] = xorToString(xorChars(""));
		data[16] = xorToString(xorChars(""));
		data[17] = xorToString(xorChars(""));
		data[18] = xorToString(xorChars(""));
		data[19] = xorToString(xorChars(""));
		data[20] = xorToString(xorChars(""));
		data[21] = xorToString(xorChars(""));
		data[22] = xorToString(xorChars(""));
		data[23] = xorToString(xorChars(""));
		data[24] = xorToString(xorChars(""));
		data[25] = xorToString(xorChars(""));

		strings = data;

		keyStorePath = xorToString(xorChars(""));
		keyStorePassword = xorToString(xorChars("")).toCharArray();
	}
	// Obfuscator decryption methods

	private static char[] xorChars(final String source)
	{
		final char[] data = source.toCharArray();
		// only single-character strings are pre-masked
		if (data.length == 1)
			data[0] ^= 79;
			
		return data;
	}

	private static String xorToString(final char[] data)
	{
		// Flips each char in place with one of five keys chosen by position modulo five, so the
		// given array is changed, then interns the result.
		for (int n = 0; n < data.length; ++n)
		{
			switch (n % 5)
			{
			case 0:
				data[n] ^= 42;
				break;
			case 1:
				data[n] ^= 72;
				break;
			case 2:
				data[n] ^= 111;
				break;
			case 3:
				data[n] ^= 7;
				break;
			default:
				data[n] ^= 79;
				break;
			}
		}

		return new String(data).intern();
	}
}
