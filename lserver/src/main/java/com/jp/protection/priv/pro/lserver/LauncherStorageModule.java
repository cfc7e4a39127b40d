package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.launch.ProtectionLauncherConfigReader;
import com.jp.protection.pub.pro.ls.LicenseStorage.LicenseEntry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The products' launcher configurations: the plain-text file <code>&lt;product&gt;.properties</code>
 * in the module's folder (attribute <code>folder</code>).
 */
public class LauncherStorageModule extends AbstractServerModule
{
	protected String folder = ".";
	protected final Map<String, ProtectionLauncherConfig> configs = new HashMap<String, ProtectionLauncherConfig>();

	public void setFolder(String folder)
	{
		this.folder = folder;
	}

	/**
	 * The launcher configuration of the entry's product, or null when it has none.
	 * @param reload read the file again even if it was read before
	 */
	public synchronized ProtectionLauncherConfig getLauncherConfig(LicenseEntry entry, boolean reload)
	{
		String product = entry.getProduct();
		if (reload || !configs.containsKey(product))
		{
			ProtectionLauncherConfig config = null;
			File file = new File(folder, product + ".properties");
			if (file.canRead())
			{
				ProtectionLauncherConfigReader reader = new ProtectionLauncherConfigReader();
				reader.setSkipEncryption(true);
				try
				{
					config = reader.read(file);
				}
				catch (Exception exc)
				{
					error(exc);
				}
			}
			configs.put(product, config);
		}
		return configs.get(product);
	}
}
