package com.jp.protection.pub;

/**
 * The terms of a license as the licensing server applies them.
 */
public class License implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	protected int numberCopies;
	protected int licenseOptions;

	public License(int numberCopies, int licenseOptions)
	{
		this.numberCopies = numberCopies;
		this.licenseOptions = licenseOptions;
	}

	public int getNumberCopies()
	{
		return numberCopies;
	}

	public int getLicenseOptions()
	{
		return licenseOptions;
	}
}
