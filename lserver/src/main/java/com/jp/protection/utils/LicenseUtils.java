package com.jp.protection.utils;

import java.util.ArrayList;
import java.util.List;

public class LicenseUtils
{
	/**
	 * A client's list of MAC addresses (hexadecimal, bytes optionally split by '-' or ':',
	 * addresses split by ',', ';' or spaces) as numbers; unreadable parts are skipped.
	 */
	public static long[] toLongs(String macs)
	{
		List<Long> values = new ArrayList<Long>();
		for (String part : macs.split("[,; ]+"))
		{
			String hex = part.replaceAll("[-:]", "");
			try
			{
				if (hex.length() > 0)
					values.add(Long.parseLong(hex, 16));
			}
			catch (NumberFormatException exc)
			{
				// not a MAC address
			}
		}
		long[] result = new long[values.size()];
		for (int n = 0; n < result.length; ++n)
			result[n] = values.get(n);
		return result;
	}
}
