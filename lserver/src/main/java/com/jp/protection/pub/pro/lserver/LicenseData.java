package com.jp.protection.pub.pro.lserver;

/**
 * The license data that a client presents to the licensing server.
 */
public interface LicenseData extends java.io.Serializable
{
	String getProduct();

	String getProductEdition();

	int getMajorVersion();

	int getMinorVersion();

	String getLicenseNumber();

	/** 4: shared, 5: exclusive */
	int getUserLicensingModel();

	int getLicenseOptions();

	int getNumberCopies();

	int getUsageLimit();

	long getMemoryLimit();

	int getCPULimit();

	/** Days after its creation in which an exclusive session may not be revoked. */
	int getLockPeriod();

	/** Days after its checkout in which an exclusive session may not be revoked. */
	int getCheckoutPeriod();

	/** A client's license request. */
	public interface Request extends LicenseData
	{
	}
}
