package com.jp.protection.pub.launch;

import java.util.Properties;

/**
 * The launcher configuration of a protected product, read by {@link ProtectionLauncherConfigReader}.
 */
public class ProtectionLauncherConfig
{
	protected final Properties properties;
	protected final ProductInfo productInfo;

	public ProtectionLauncherConfig(Properties properties)
	{
		this.properties = properties;
		this.productInfo = new ProductInfo();
	}

	public ProductInfo getProductInfo()
	{
		return productInfo;
	}

	/** The product's names, from the keys <code>product.shortName</code> and <code>product.edition.&lt;edition&gt;</code>. */
	public class ProductInfo
	{
		public String getShortName()
		{
			return properties.getProperty("product.shortName");
		}

		/** The display name of an edition; the edition itself when it has none. */
		public String getProductEditionName(String edition)
		{
			return properties.getProperty("product.edition." + edition, edition);
		}
	}
}
