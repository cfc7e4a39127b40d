package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.License;
import com.jp.protection.pub.pro.ls.LicenseStorage;
import com.jp.protection.pub.pro.ls.LicenseStorage.LicenseEntry;

import java.io.File;
import java.util.Map;

/**
 * The licenses the server serves, read from the license storage file (attribute <code>fileName</code>).
 * The limits of a license are its own plus those of its supplemental licenses.
 */
public class LicenseStorageModule extends AbstractServerModule
{
	protected final LicenseStorage licenseStorage = new LicenseStorage();
	protected String fileName;

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	@Override
	public boolean init(LicensingServer server, Map attributes)
	{
		boolean result = super.init(server, attributes);
		if (result && fileName != null)
		{
			try
			{
				licenseStorage.load(new File(fileName));
			}
			catch (Exception exc)
			{
				error(exc);
				result = false;
			}
		}
		return result;
	}

	public LicenseStorage getLicenseStorage()
	{
		return licenseStorage;
	}

	public LicenseEntry getLicenseEntry(String licenseNumber)
	{
		return licenseStorage.getLicenseEntryForLicenseNumber(licenseNumber);
	}

	public License getLicense(LicenseEntry entry)
	{
		return entry != null ? entry.getLicense() : null;
	}

	/** The entry of the license number and its supplemental entries' values of one field, added up. */
	private long total(String licenseNumber, int field)
	{
		LicenseEntry main = getLicenseEntry(licenseNumber);
		long total = 0;
		for (LicenseEntry entry : licenseStorage.getLicenseEntries("", true))
		{
			if (entry == main || entry.isSupplementalFor(main))
			{
				String value = entry.toValues()[field].trim();
				total += value.length() > 0 ? Long.parseLong(value) : 0L;
			}
		}
		return total;
	}

	public int getTotalNumberOfCopies(String licenseNumber)
	{
		return (int) total(licenseNumber, 6);
	}

	public int getTotalUsageLimit(String licenseNumber)
	{
		return (int) total(licenseNumber, 7);
	}

	public long getTotalMemoryLimit(String licenseNumber)
	{
		return total(licenseNumber, 8);
	}

	public int getTotalCPULimit(String licenseNumber)
	{
		return (int) total(licenseNumber, 9);
	}
}
