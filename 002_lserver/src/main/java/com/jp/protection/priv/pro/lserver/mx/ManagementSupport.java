package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.priv.pro.lserver.AbstractServerModule;

/**
 * The module that manages the server remotely.
 */
public class ManagementSupport extends AbstractServerModule
{
}
