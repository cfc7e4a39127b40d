package com.jp.protection.priv.pro.lserver;

import java.util.Map;

/**
 * A part of the licensing server, loaded from the server configuration.
 */
public interface ServerModule
{
	/** @return false if the module cannot work */
	boolean init(LicensingServer server, Map attributes);

	/** The server is ready. */
	void ready();

	/** The server is about to release its modules. */
	void preRelease();

	void release();
}
