/*
 * Reads the whole file, decrypts it unless skipEncryption is set, and loads the bytes as a
 * properties text. Parse and crypto errors become IOException. A file without product.shortName is
 * refused, which also rejects readable text that is not a launcher configuration.
 */
package com.jp.protection.pub.launch;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads a {@link ProtectionLauncherConfig}: a properties text, either plain or, in secure mode,
 * AES-encrypted (the file starts with the 16-byte IV) with a key derived from the alias and the password.
 */
public class ProtectionLauncherConfigReader
{
	protected String alias;
	protected byte[] password;
	/**
	 * When true, the file is read as plain properties and the alias and password are not used.
	 */
	protected boolean skipEncryption;

	public ProtectionLauncherConfigReader()
	{
	}

	public ProtectionLauncherConfigReader(String alias, byte[] password)
	{
		this.alias = alias;
		this.password = password;
	}

	public void setSkipEncryption(boolean skipEncryption)
	{
		this.skipEncryption = skipEncryption;
	}

	public ProtectionLauncherConfig read(File file) throws IOException
	{
		byte[] data = Files.readAllBytes(file.toPath());
		if (!skipEncryption)
			data = decrypt(data);
		Properties properties = new Properties();
		try
		{
			// Properties.load on a stream reads the bytes as ISO 8859-1, with escapes.
			properties.load(new ByteArrayInputStream(data));
		}
		catch (IllegalArgumentException exc)
		{
			throw new IOException(exc.getMessage(), exc);
		}
		if (properties.getProperty("product.shortName") == null)
			throw new IOException("Not a launcher configuration: " + file);
		return new ProtectionLauncherConfig(properties);
	}

	protected byte[] decrypt(byte[] data) throws IOException
	{
		// The file must hold at least the 16-byte IV and one 16-byte AES block.
		if (data.length < 32)
			throw new IOException("Not an encrypted launcher configuration");
		try
		{
			// Each password byte becomes one char of the same value.
			char[] chars = new String(password, StandardCharsets.ISO_8859_1).toCharArray();
			// The alias bytes are the salt, and 65536 PBKDF2 rounds give a 128-bit AES key, so
			// decrypting needs the alias and password that only the two-argument constructor sets.
			PBEKeySpec spec = new PBEKeySpec(chars, alias.getBytes(StandardCharsets.UTF_8), 65536, 128);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
			return cipher.doFinal(data, 16, data.length - 16);
		}
		catch (GeneralSecurityException | IllegalArgumentException exc)
		{
			throw new IOException(exc.getMessage(), exc);
		}
	}
}
