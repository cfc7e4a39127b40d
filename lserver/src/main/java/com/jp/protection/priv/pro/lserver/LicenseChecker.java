package com.jp.protection.priv.pro.lserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Collections;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The server's own licence check, and its secret storage.
 * <p>
 * The licence is a properties file (the configuration's <code>licenseFile</code>) whose
 * <code>signature</code> (Base64, SHA256withRSA over its other entries as sorted
 * <code>key=value</code> lines) must verify against a trusted certificate entry of the server's key store
 * (not the certificate of its own private key, which ships with the server).
 * A valid licence sets the server's licensed features; without one the server runs as the
 * unlicensed developer edition. A licence that does not verify stops the server.
 * <p>
 * The secret storage is a properties file (the configuration's <code>secretStorageFile</code>).
 */
public class LicenseChecker
{
	protected final LicensingServer server;
	protected final File secretStorageFile;
	protected Properties licence;

	public LicenseChecker(LicensingServer server)
	{
		this.server = server;
		this.secretStorageFile = server.getLicensingServerConfig().getSecretStorageFile();
	}

	/** @return false if a licence is given that does not verify */
	public boolean checkLicense(boolean log)
	{
		File file = server.getLicensingServerConfig().getLicenseFile();
		if (file == null || !file.exists())
			return true;
		try
		{
			Properties properties = load(file);
			if (!verify(properties))
				throw new SecurityException("The licence does not verify: " + file);
			licence = properties;
			server.licensed = true;
			server.developerEdition = false;
			server.lockFloatingEnabled = Boolean.parseBoolean(properties.getProperty("lockFloating"));
			server.lockNamedEnabled = Boolean.parseBoolean(properties.getProperty("lockNamed"));
			server.getEnabled = Boolean.parseBoolean(properties.getProperty("get"));
			server.remoteManagementEnabled = Boolean.parseBoolean(properties.getProperty("remoteManagement"));
			server.licenseSessionLimit = Integer.parseInt(properties.getProperty("sessionLimit", "0"));
			server.allowedProducts = properties.getProperty("products", "").split(",");
			if (log)
				server.getLogger().info(getLicenseInfo());
			return true;
		}
		catch (Exception exc)
		{
			server.getLogger().error(exc);
			return false;
		}
	}

	protected boolean verify(Properties properties) throws Exception
	{
		String signature = properties.getProperty("signature");
		if (signature == null)
			return false;
		StringBuilder signed = new StringBuilder();
		for (String key : new TreeSet<String>(properties.stringPropertyNames()))
		{
			if (!key.equals("signature"))
				signed.append(key).append('=').append(properties.getProperty(key)).append('\n');
		}
		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		keyStore.load(LicensingServer.class.getResourceAsStream(LicensingServer.keyStorePath),
			LicensingServer.keyStorePassword);
		for (String alias : Collections.list(keyStore.aliases()))
		{
			if (!keyStore.isCertificateEntry(alias))
				continue;
			Certificate certificate = keyStore.getCertificate(alias);
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(certificate);
			verifier.update(signed.toString().getBytes(StandardCharsets.UTF_8));
			if (verifier.verify(Base64.getDecoder().decode(signature)))
				return true;
		}
		return false;
	}

	public String getLicenseInfo()
	{
		if (licence == null)
			return "Unlicensed developer edition";
		return "Licensed products: " + licence.getProperty("products", "") + ", session limit: "
			+ licence.getProperty("sessionLimit", "0");
	}

	private static Properties load(File file) throws IOException
	{
		Properties properties = new Properties();
		if (file.exists())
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
		}
		return properties;
	}

	/**
	 * A value of the secret storage, or null.
	 * @param secretStoragePassword not used: this storage is a plain file
	 */
	public synchronized String loadSecretStorageProperty(String name, String secretStoragePassword)
	{
		try
		{
			return load(secretStorageFile).getProperty(name);
		}
		catch (IOException exc)
		{
			server.getLogger().error(exc);
			return null;
		}
	}

	public synchronized void saveSecretStorageProperty(String name, String value)
	{
		try
		{
			Properties properties = load(secretStorageFile);
			properties.setProperty(name, value);
			OutputStream out = new FileOutputStream(secretStorageFile);
			try
			{
				properties.store(out, null);
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException exc)
		{
			server.getLogger().error(exc);
		}
	}
}
