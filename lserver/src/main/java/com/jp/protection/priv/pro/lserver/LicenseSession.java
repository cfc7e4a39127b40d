/*
 * Represents one checked-out license on the server: a session holding the license data, a use
 * counter, a revocation flag with its reason, and a checkout date. The constructor stamps a
 * creation time into the inherited attributes. check decides whether an incoming request refers to
 * the same license and client.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;

import dev.util.StringUtils;

import java.util.Date;
import java.util.Map;

public class LicenseSession extends Session
{

	protected boolean persistent = false;
	protected LicenseData licenseData;
	protected boolean licenseRevoked = false;
	protected String licenseRevokeReason;
	protected int useCount = 0;
	protected Date checkoutDate;

	public LicenseSession(SessionManager owner, String ID, Map<String, Object> clientContext, Date creationDate)
	{
		super(owner, ID, clientContext, creationDate);

		// This timestamp is taken here, separately from the creationDate passed to the base
		// constructor.
		getAttributes().put(strings[0], new Date());
	}

	public Date getCheckoutDate()
	{
		return checkoutDate;
	}

	public void setCheckoutDate(Date checkoutDate)
	{
		this.checkoutDate = checkoutDate;
	}

	public int getUseCount()
	{
		return useCount;
	}

	/**
	 * Returns the value after the change, so a caller can test it without a second read;
	 * synchronized so concurrent increments and decrements do not lose updates.
	 */
	public synchronized int decUseCount()
	{
		return --useCount;
	}

	public synchronized int incUseCount()
	{
		return ++useCount;
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	public void setPersistent(boolean persistent)
	{
		this.persistent = persistent;
	}

	public LicenseData getLicenseData()
	{
		return licenseData;
	}

	public void setLicenseData(LicenseData licenseData)
	{
		this.licenseData = licenseData;
	}

	/**
	 * Requires licenseData to be set first. Matches when the product and license number agree and,
	 * if a client context is given, when the session attribute and the client value under the same
	 * key also agree; a null context skips that last test.
	 */
	public boolean check(LicenseData data, Map<String, Object> clientContext)
	{
		boolean result = licenseData.getProduct().equals(data.getProduct());
		result = result && licenseData.getLicenseNumber().equals(data.getLicenseNumber());
		if (clientContext != null)
		{
			result = result && StringUtils.equals((String) attributes.get(strings[1]),
					(String) clientContext.get(strings[1]));
		}

		return result;
	}

	public boolean isLicenseRevoke()
	{
		return licenseRevoked;
	}

	public void setLicenseRevoke(boolean licenseRevoke)
	{
		this.licenseRevoked = licenseRevoke;
	}

	public String getLicenseRevokeReason()
	{
		return licenseRevokeReason;
	}

	public void setLicenseRevokeReason(String reason)
	{
		licenseRevokeReason = reason;
	}

	private static final String[] strings;
	static
	{
		final String[] data = new String[2];

		data[0] = xorToString("".toCharArray());
		data[1] = xorToString("".toCharArray());

		strings = data;
	}
	// Obfuscator decryption methods

	private static String xorToString(final char[] data)
	{
		// Flips each char in place with a key chosen by its position modulo five, so the array
		// passed in is changed, then interns the resulting string.
		for (int n = 0; n < data.length; ++n)
		{
			switch (n % 5)
			{
			case 0:
				data[n] ^= 66;
				break;
			case 1:
				data[n] ^= 21;
				break;
			case 2:
				data[n] ^= 76;
				break;
			case 3:
				data[n] ^= 52;
				break;
			default:
				data[n] ^= 61;
				break;
			}
		}

		return new String(data).intern();
	}
}
