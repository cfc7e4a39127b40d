/*
 * Lifecycle states of the licensing server; getName returns the constant's name.
 */
package com.jp.protection.priv.pro.lserver;

public enum ServerStatus
{
	STARTING, READY, STOPPING, DOWN;

	public String getName()
	{
		return name();
	}
}
