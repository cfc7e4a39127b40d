package com.jp.protection.priv.pro.lserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The licensing server's configuration, a properties file:
 * <pre>
 * allowRestart=true
 * licenseFile=server.license
 * secretStorageFile=secret.properties
 * system.&lt;name&gt;=&lt;system property value&gt;
 * module.&lt;n&gt;.id=&lt;module id&gt;
 * module.&lt;n&gt;.class=&lt;module class&gt;
 * module.&lt;n&gt;.mandatory=true
 * module.&lt;n&gt;.skip=false
 * module.&lt;n&gt;.attr.&lt;property&gt;=&lt;value&gt;
 * </pre>
 * Modules are loaded in the order of their numbers.
 */
public class ServerConfig
{
	protected static List<ModuleDescriptor> moduleDescriptors = new ArrayList<ModuleDescriptor>();

	protected final File file;
	protected final Properties properties = new Properties();
	protected final Map<String, Object> systemProperties = new HashMap<String, Object>();

	public ServerConfig(File file)
	{
		this.file = file;
	}

	/** Reads the file; a file that cannot be read is an error. */
	public void read() throws IOException
	{
		InputStream in = new FileInputStream(file);
		try
		{
			properties.load(in);
		}
		finally
		{
			in.close();
		}
		Map<Integer, ModuleDescriptor> modules = new TreeMap<Integer, ModuleDescriptor>();
		for (String key : properties.stringPropertyNames())
		{
			String value = properties.getProperty(key);
			if (key.startsWith("system."))
				systemProperties.put(key.substring("system.".length()), value);
			else if (key.startsWith("module.") && key.endsWith(".class"))
			{
				String prefix = key.substring(0, key.length() - "class".length());
				int number = Integer.parseInt(prefix.substring("module.".length(), prefix.length() - 1));
				ModuleDescriptor descriptor = new ModuleDescriptor(
					properties.getProperty(prefix + "id", ""), value,
					Boolean.parseBoolean(properties.getProperty(prefix + "mandatory")),
					Boolean.parseBoolean(properties.getProperty(prefix + "skip")));
				for (String name : properties.stringPropertyNames())
				{
					if (name.startsWith(prefix + "attr."))
						descriptor.getAttributes().put(name.substring((prefix + "attr.").length()), properties.getProperty(name));
				}
				modules.put(number, descriptor);
			}
		}
		moduleDescriptors = new ArrayList<ModuleDescriptor>(modules.values());
	}

	public boolean isAllowRestart()
	{
		return Boolean.parseBoolean(properties.getProperty("allowRestart"));
	}

	public Map<String, Object> getSystemProperties()
	{
		return systemProperties;
	}

	/** The server's licence file, or null when none is named. */
	public File getLicenseFile()
	{
		String name = properties.getProperty("licenseFile");
		return name != null ? new File(name) : null;
	}

	public File getSecretStorageFile()
	{
		return new File(properties.getProperty("secretStorageFile", "secret.properties"));
	}

	/** The modules of the configuration read last. */
	public static List<ModuleDescriptor> getModuleDescriptors()
	{
		return moduleDescriptors;
	}
}
