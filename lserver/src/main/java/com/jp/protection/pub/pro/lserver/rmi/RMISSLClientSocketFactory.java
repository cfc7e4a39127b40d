package com.jp.protection.pub.pro.lserver.rmi;

import javax.rmi.ssl.SslRMIClientSocketFactory;

/**
 * The client sockets of a management connection to the licensing server: SSL sockets.
 */
public class RMISSLClientSocketFactory extends SslRMIClientSocketFactory
{
	private static final long serialVersionUID = 1L;
}
