/*
 * Checks user names and passwords against an in-memory table filled from the users attribute and
 * then from the file named by usersFile. A successful check returns a read-only JAAS Subject that
 * holds a JMX principal for the user.
 */
package com.jp.protection.priv.pro.lserver;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Principal;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

import javax.management.remote.JMXPrincipal;
import javax.security.auth.Subject;

/**
 * Authenticates the server's users: <code>user=password</code> pairs from the attribute
 * <code>users</code> (split by ',') or from the properties file that <code>usersFile</code> names.
 */
public class LicensingServerAuthenticator extends AbstractServerModule
{
	protected final Properties users = new Properties();
	protected String usersFile;

	public void setUsers(String list)
	{
		// Each piece is split at its first '=', so a password may itself contain '='; a piece
		// without '=' or with an empty name (index 0) is dropped. Example: "a = x=1, b" sets a to
		// "x=1" and ignores b.
		for (String pair : list.split(","))
		{
			int index = pair.indexOf('=');
			if (index > 0)
				users.setProperty(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
		}
	}

	public void setUsersFile(String usersFile)
	{
		this.usersFile = usersFile;
	}

	@Override
	public boolean init(LicensingServer server, Map attributes)
	{
		boolean result = super.init(server, attributes);
		// The file is loaded after the attributes, so its entries replace same-named users from
		// the users attribute; a missing or unreadable file makes init return false.
		if (result && usersFile != null)
		{
			try
			{
				InputStream in = new FileInputStream(usersFile);
				try
				{
					users.load(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception exc)
			{
				error(exc);
				result = false;
			}
		}
		return result;
	}

	/** @throws SecurityException for an unknown user or a wrong password */
	public Subject authenticate(String username, String password) throws SecurityException
	{
		// A null name is refused without a lookup, and a null password fails the equals check.
		String expected = username != null ? users.getProperty(username) : null;
		if (expected == null || !expected.equals(password))
			throw new SecurityException("Invalid user name or password");
		// true marks the Subject read-only; it carries the principal but no credentials.
		return new Subject(true, Collections.<Principal>singleton(new JMXPrincipal(username)),
			Collections.emptySet(), Collections.emptySet());
	}
}
