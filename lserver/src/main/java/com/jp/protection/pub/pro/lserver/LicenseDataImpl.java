/*
 * Holds the thirteen license values that a client sends as a request, as a mutable bean. The copy
 * constructor snapshots any LicenseData through its getters, and the setters let a caller build a
 * request field by field. equals compares by value against any LicenseData implementation, while
 * hashCode draws on only three of the compared values.
 */
package com.jp.protection.pub.pro.lserver;

import java.util.Objects;

/**
 * Plain license data; also serves as a request.
 */
public class LicenseDataImpl implements LicenseData.Request
{
	/**
	 * Pinned so that deserialization of a request does not depend on a computed class version;
	 * changing the fields still changes the serialized form.
	 */
	private static final long serialVersionUID = 1L;

	protected String product;
	protected String productEdition;
	protected int majorVersion;
	protected int minorVersion;
	protected String licenseNumber;
	/**
	 * The interface gives 4 for shared and 5 for exclusive, and the tests build requests with
	 * exactly these two values.
	 */
	protected int userLicensingModel;
	protected int licenseOptions;
	protected int numberCopies;
	protected int usageLimit;
	protected long memoryLimit;
	protected int CPULimit;
	protected int lockPeriod;
	protected int checkoutPeriod;

	/**
	 * Leaves strings null and numbers zero; ServerFixture.request then sets product, license
	 * number, model and a copy count of one.
	 */
	public LicenseDataImpl()
	{
	}

	/**
	 * Copies each of the thirteen values once, so later setter calls on either object do not
	 * affect the other; a null data throws NullPointerException at the first getter.
	 */
	public LicenseDataImpl(LicenseData data)
	{
		product = data.getProduct();
		productEdition = data.getProductEdition();
		majorVersion = data.getMajorVersion();
		minorVersion = data.getMinorVersion();
		licenseNumber = data.getLicenseNumber();
		userLicensingModel = data.getUserLicensingModel();
		licenseOptions = data.getLicenseOptions();
		numberCopies = data.getNumberCopies();
		usageLimit = data.getUsageLimit();
		memoryLimit = data.getMemoryLimit();
		CPULimit = data.getCPULimit();
		lockPeriod = data.getLockPeriod();
		checkoutPeriod = data.getCheckoutPeriod();
	}

	public String getProduct() { return product; }
	public void setProduct(String product) { this.product = product; }
	public String getProductEdition() { return productEdition; }
	public void setProductEdition(String productEdition) { this.productEdition = productEdition; }
	public int getMajorVersion() { return majorVersion; }
	public void setMajorVersion(int majorVersion) { this.majorVersion = majorVersion; }
	public int getMinorVersion() { return minorVersion; }
	public void setMinorVersion(int minorVersion) { this.minorVersion = minorVersion; }
	public String getLicenseNumber() { return licenseNumber; }
	public void setLicenseNumber(String licenseNumber) { this.licenseNumber = licenseNumber; }
	public int getUserLicensingModel() { return userLicensingModel; }
	public void setUserLicensingModel(int userLicensingModel) { this.userLicensingModel = userLicensingModel; }
	public int getLicenseOptions() { return licenseOptions; }
	public void setLicenseOptions(int licenseOptions) { this.licenseOptions = licenseOptions; }
	public int getNumberCopies() { return numberCopies; }
	public void setNumberCopies(int numberCopies) { this.numberCopies = numberCopies; }
	public int getUsageLimit() { return usageLimit; }
	public void setUsageLimit(int usageLimit) { this.usageLimit = usageLimit; }
	public long getMemoryLimit() { return memoryLimit; }
	public void setMemoryLimit(long memoryLimit) { this.memoryLimit = memoryLimit; }
	public int getCPULimit() { return CPULimit; }
	public void setCPULimit(int CPULimit) { this.CPULimit = CPULimit; }
	public int getLockPeriod() { return lockPeriod; }
	public void setLockPeriod(int lockPeriod) { this.lockPeriod = lockPeriod; }
	public int getCheckoutPeriod() { return checkoutPeriod; }
	public void setCheckoutPeriod(int checkoutPeriod) { this.checkoutPeriod = checkoutPeriod; }

	/** Equal to any license data with the same values. */
	@Override
	public boolean equals(Object o)
	{
		// instanceof is false for null, so equals(null) returns false; any other LicenseData
		// implementation with the same values compares equal.
		if (!(o instanceof LicenseData))
			return false;
		LicenseData d = (LicenseData) o;
		// Objects.equals treats two nulls as equal, so two default-constructed requests with no
		// product or license number still match.
		return Objects.equals(product, d.getProduct()) && Objects.equals(productEdition, d.getProductEdition())
			&& majorVersion == d.getMajorVersion() && minorVersion == d.getMinorVersion()
			&& Objects.equals(licenseNumber, d.getLicenseNumber()) && userLicensingModel == d.getUserLicensingModel()
			&& licenseOptions == d.getLicenseOptions() && numberCopies == d.getNumberCopies()
			&& usageLimit == d.getUsageLimit() && memoryLimit == d.getMemoryLimit() && CPULimit == d.getCPULimit()
			&& lockPeriod == d.getLockPeriod() && checkoutPeriod == d.getCheckoutPeriod();
	}

	/**
	 * Product, license number and model are all compared by equals, so equal LicenseDataImpl
	 * objects always hash alike; requests differing only in copies or limits share a hash but
	 * compare unequal.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hash(product, licenseNumber, userLicensingModel);
	}
}
