package com.jp.protection.utils;

/**
 * The logger of the protection code.
 */
public interface ProtectionLogger
{
	void info(String message);

	void warning(String message);

	void error(Throwable error);

	void error(String message, Throwable error);
}
