package com.jp.protection.pub.pro.ls;

import au.com.bytecode.opencsv.CSVReader;

import com.jp.protection.pub.License;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The licenses that a licensing server serves, kept in a CSV file: one line a license,
 * <pre>licenseNumber,mainLicenseNumber,product,productEdition,majorVersion,minorVersion,numberCopies,usageLimit,memoryLimit,cpuLimit,licenseOptions</pre>
 * A license whose main license number names another license is a supplemental license of it.
 */
public class LicenseStorage
{
	protected final Map<String, LicenseEntry> entries = new LinkedHashMap<String, LicenseEntry>();
	protected final List<LicenseStorageListener> listeners = new CopyOnWriteArrayList<LicenseStorageListener>();

	public void addLicenseStorageListener(LicenseStorageListener listener)
	{
		listeners.add(listener);
	}

	public synchronized LicenseEntry getLicenseEntryForLicenseNumber(String licenseNumber)
	{
		return licenseNumber != null ? entries.get(licenseNumber) : null;
	}

	/** The entries whose license number starts with the prefix ("" for all), supplemental ones only when asked. */
	public synchronized List<LicenseEntry> getLicenseEntries(String licenseNumberPrefix, boolean includeSupplemental)
	{
		List<LicenseEntry> result = new ArrayList<LicenseEntry>();
		for (LicenseEntry entry : entries.values())
		{
			if (entry.getLicenseNumber().startsWith(licenseNumberPrefix)
					&& (includeSupplemental || !entry.isSupplementalFor(getLicenseEntryForLicenseNumber(entry.getMainLicenseNumber()))))
				result.add(entry);
		}
		return result;
	}

	/** Adds the entry, or replaces the one with its license number. */
	public void putLicenseEntry(LicenseEntry entry)
	{
		LicenseEntry old;
		synchronized (this)
		{
			old = entries.put(entry.getLicenseNumber(), entry);
		}
		for (LicenseStorageListener listener : listeners)
		{
			if (old == null)
				listener.licenseEntryAdded(this, entry);
			else
				listener.licenseEntryUpdated(this, entry);
		}
	}

	public void load(File file) throws IOException
	{
		for (LicenseStorageListener listener : listeners)
			listener.beforeLicenseStorageLoad(this);
		boolean success = false;
		try
		{
			CSVReader reader = new CSVReader(new FileReader(file));
			try
			{
				String[] next;
				while ((next = reader.readNext()) != null)
				{
					if (next.length >= 11)
						putLicenseEntry(new LicenseEntry(next));
				}
			}
			finally
			{
				reader.close();
			}
			success = true;
		}
		finally
		{
			for (LicenseStorageListener listener : listeners)
				listener.licenseStorageLoaded(this, success);
		}
	}

	/** One license of the storage. */
	public static class LicenseEntry implements java.io.Serializable
	{
		private static final long serialVersionUID = 1L;

		protected final String[] values;

		/** @param values the eleven fields of a storage line */
		public LicenseEntry(String[] values)
		{
			this.values = values.clone();
		}

		private int intValue(int index)
		{
			return values[index].trim().length() > 0 ? Integer.parseInt(values[index].trim()) : 0;
		}

		public String getLicenseNumber() { return values[0]; }
		public String getMainLicenseNumber() { return values[1]; }
		public String getProduct() { return values[2]; }
		public String getProductEdition() { return values[3].length() > 0 ? values[3] : null; }
		public int getMajorVersion() { return intValue(4); }
		public int getMinorVersion() { return intValue(5); }
		public int getNumberCopies() { return intValue(6); }
		public int getUsageLimit() { return intValue(7); }
		public long getMemoryLimit() { return values[8].trim().length() > 0 ? Long.parseLong(values[8].trim()) : 0L; }
		public int getCPULimit() { return intValue(9); }
		public int getLicenseOptions() { return intValue(10); }

		public License getLicense()
		{
			return new License(getNumberCopies(), getLicenseOptions());
		}

		/** True if this entry is another license that names the given one as its main license. */
		public boolean isSupplementalFor(LicenseEntry main)
		{
			return main != null && !main.getLicenseNumber().equals(getLicenseNumber())
				&& main.getLicenseNumber().equals(getMainLicenseNumber());
		}
	}
}
