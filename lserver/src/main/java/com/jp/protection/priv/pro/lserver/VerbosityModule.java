package com.jp.protection.priv.pro.lserver;

/**
 * Turns the server's verbose logging on (attribute <code>verbose</code>).
 */
public class VerbosityModule extends AbstractServerModule
{
	protected boolean verbose = true;

	public boolean isVerbose()
	{
		return verbose;
	}

	public void setVerbose(boolean verbose)
	{
		this.verbose = verbose;
	}
}
