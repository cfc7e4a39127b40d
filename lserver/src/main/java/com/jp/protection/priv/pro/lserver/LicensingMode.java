/*
 * The two modes a licensing server is constructed in; the launcher uses Normal.
 */
package com.jp.protection.priv.pro.lserver;

public enum LicensingMode
{
	Normal, Repair
}
