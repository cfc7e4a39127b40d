/*
 * Passes the server's logging calls to a log4j logger, mapping warning to warn and logging a bare
 * Throwable under its own message.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.utils.ProtectionLogger;

import org.apache.log4j.Logger;

/**
 * The server's {@link ProtectionLogger} over a log4j logger.
 */
public class LoggerAdapter implements ProtectionLogger
{
	protected final Logger logger;

	public LoggerAdapter(LicensingServer server, Logger logger)
	{
		this.logger = logger;
	}

	public void info(String message)
	{
		logger.info(message);
	}

	public void warning(String message)
	{
		logger.warn(message);
	}

	public void error(Throwable error)
	{
		// getMessage may be null; the throwable is still passed so its stack trace is logged.
		logger.error(error.getMessage(), error);
	}

	public void error(String message, Throwable error)
	{
		logger.error(message, error);
	}
}
