/*
 * Callbacks for changes to a LicenseStorage: entries added, updated or removed, and the start and
 * end of loading and saving.
 */
package com.jp.protection.pub.pro.ls;

import com.jp.protection.pub.pro.ls.LicenseStorage.LicenseEntry;

/**
 * Told of the changes of a {@link LicenseStorage}.
 */
public interface LicenseStorageListener extends java.util.EventListener
{
	void licenseEntryAdded(LicenseStorage storage, LicenseEntry entry);

	void licenseEntryUpdated(LicenseStorage storage, LicenseEntry entry);

	void licenseEntryRemoved(LicenseStorage storage, LicenseEntry entry);

	void beforeLicenseStorageLoad(LicenseStorage storage);

	/**
	 * LicenseStorage.load calls this from a finally block, with success false when reading failed.
	 */
	void licenseStorageLoaded(LicenseStorage storage, boolean success);

	void beforeLicenseStorageSave(LicenseStorage storage);

	void licenseStorageSaved(LicenseStorage storage, boolean success);
}
