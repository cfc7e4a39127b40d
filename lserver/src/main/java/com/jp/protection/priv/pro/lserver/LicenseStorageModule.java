/*
 * Holds the licenses the server serves: init applies the attributes through the bean setters, then
 * loads the storage file if fileName was set, returning false if either step fails. Lookups go by
 * license number, and the total getters add one limit over the license's own entry and each entry
 * supplemental to it.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.License;
import com.jp.protection.pub.pro.ls.LicenseStorage;
import com.jp.protection.pub.pro.ls.LicenseStorage.LicenseEntry;

import java.io.File;
import java.util.Map;
import java.util.function.ToLongFunction;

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
		// The file is read only after the attributes are applied, since that step sets fileName;
		// with no fileName the storage stays empty as constructed and init still succeeds.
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
		// A null entry, as returned for an unknown license number, gives a null license instead of
		// failing.
		return entry != null ? entry.getLicense() : null;
	}

	/** A limit of the license's entry and its supplemental entries, added up. */
	private long total(String licenseNumber, ToLongFunction<LicenseEntry> limit)
	{
		LicenseEntry main = getLicenseEntry(licenseNumber);
		long total = 0;
		// Scans the list getLicenseEntries returns for an empty filter, matching the main entry by
		// identity. Example: a main entry of 5 copies with supplemental entries of 3 and 2 totals
		// 10.
		for (LicenseEntry entry : licenseStorage.getLicenseEntries("", true))
		{
			if (entry == main || entry.isSupplementalFor(main))
				total += limit.applyAsLong(entry);
		}
		return total;
	}

	public int getTotalNumberOfCopies(String licenseNumber)
	{
		// The sum is kept as a long and narrowed to int here, so a total beyond int range keeps
		// only its low 32 bits.
		return (int) total(licenseNumber, LicenseEntry::getNumberCopies);
	}

	public int getTotalUsageLimit(String licenseNumber)
	{
		return (int) total(licenseNumber, LicenseEntry::getUsageLimit);
	}

	public long getTotalMemoryLimit(String licenseNumber)
	{
		// The memory limit is returned as the full long sum, without narrowing.
		return total(licenseNumber, LicenseEntry::getMemoryLimit);
	}

	public int getTotalCPULimit(String licenseNumber)
	{
		return (int) total(licenseNumber, LicenseEntry::getCPULimit);
	}
}
