package com.jp.protection.priv.pro.lserver;

/**
 * The module of the license users.
 */
public class LicenseUserModule extends AbstractServerModule
{
}
