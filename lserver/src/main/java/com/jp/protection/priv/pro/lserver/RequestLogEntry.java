package com.jp.protection.priv.pro.lserver;

import au.com.bytecode.opencsv.CSVWriter;

import com.jp.protection.pub.pro.lserver.LicenseData;

import java.io.StringWriter;
import java.util.Date;
import java.util.Map;

/**
 * One line of the request log: a licensing request, its result and the client that made it.
 * Its CSV fields are date (milliseconds), action, result, ticket, license number, product, edition,
 * major and minor version, client name, client address, user name and duration (milliseconds);
 * the short form leaves out action, result and ticket.
 */
public class RequestLogEntry implements Cloneable, Comparable<RequestLogEntry>
{
	/** Request attribute with the duration of a released session, in milliseconds. */
	public static final String DURATION = "duration";
	/** Request attributes naming the client's address and user. */
	public static final String CLIENT_ADDRESS = "clientAddress";
	public static final String USER_NAME = "userName";

	public Date date;
	public String action;
	public int result;
	public String ticket;
	public String licenseNumber;
	public String product;
	public String productEdition;
	public int majorVersion;
	public int minorVersion;
	public String clientName;
	public String clientAddress;
	public String userName;
	public long duration;

	public RequestLogEntry()
	{
	}

	public RequestLogEntry(String action, LicenseData data, Map requestParams, int result, String clientId)
	{
		this.date = new Date();
		this.action = action;
		this.result = result;
		this.licenseNumber = data.getLicenseNumber();
		this.product = data.getProduct();
		this.productEdition = data.getProductEdition();
		this.majorVersion = data.getMajorVersion();
		this.minorVersion = data.getMinorVersion();
		this.clientName = clientId;
		if (requestParams != null)
		{
			this.clientAddress = (String) requestParams.get(CLIENT_ADDRESS);
			this.userName = (String) requestParams.get(USER_NAME);
			Object duration = requestParams.get(DURATION);
			if (duration instanceof Number)
				this.duration = ((Number) duration).longValue();
		}
	}

	/** Reads the fields of a full CSV line; false if they are not one. */
	public boolean fromValues(String[] values)
	{
		if (values.length != 13)
			return false;
		try
		{
			date = new Date(Long.parseLong(values[0]));
			action = values[1];
			result = Integer.parseInt(values[2]);
			ticket = values[3];
			licenseNumber = values[4];
			product = values[5];
			productEdition = values[6].length() > 0 ? values[6] : null;
			majorVersion = Integer.parseInt(values[7]);
			minorVersion = Integer.parseInt(values[8]);
			clientName = values[9];
			clientAddress = values[10];
			userName = values[11];
			duration = Long.parseLong(values[12]);
			return true;
		}
		catch (NumberFormatException exc)
		{
			return false;
		}
	}

	private static String toCSV(boolean full, String[] values)
	{
		if (!full)
		{
			String[] shortValues = new String[10];
			shortValues[0] = values[0];
			System.arraycopy(values, 4, shortValues, 1, 9);
			values = shortValues;
		}
		StringWriter out = new StringWriter();
		new CSVWriter(out, ',', '"', "").writeNext(values);
		return out.toString();
	}

	public String toCSVString(boolean full)
	{
		return toCSV(full, new String[] { String.valueOf(date.getTime()), action, String.valueOf(result), ticket,
			licenseNumber, product, productEdition, String.valueOf(majorVersion), String.valueOf(minorVersion),
			clientName, clientAddress, userName, String.valueOf(duration) });
	}

	public static String getCSVHeader(boolean full)
	{
		return toCSV(full, new String[] { "Date", "Action", "Result", "Ticket", "License number", "Product",
			"Edition", "Major version", "Minor version", "Client", "Client address", "User", "Duration" });
	}

	/** When the request's session started: its date less its duration. */
	public Date startDate()
	{
		return new Date(date.getTime() - duration);
	}

	public long getUserHashCode()
	{
		return (String.valueOf(clientName) + '\n' + clientAddress + '\n' + userName).hashCode();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public int compareTo(RequestLogEntry other)
	{
		return date.compareTo(other.date);
	}
}
