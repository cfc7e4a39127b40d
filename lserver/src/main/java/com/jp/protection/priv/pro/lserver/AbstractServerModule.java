/*
 * Base for server modules: init keeps the server, then uses JavaBean introspection to feed each
 * configuration attribute to the subclass's setter of the same name, converting text to int, long
 * or boolean as the setter's parameter type requires. The lifecycle hooks ready, preRelease and
 * release do nothing unless overridden. Debug text goes to a log4j logger of the concrete class,
 * while errors go to the server's logger, so error needs init to have stored the server.
 */
package com.jp.protection.priv.pro.lserver;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A server module whose attributes are applied to its bean properties.
 */
public abstract class AbstractServerModule implements ServerModule
{
	protected LicensingServer licensingServer;

	public LicensingServer getLicensingServer()
	{
		return licensingServer;
	}

	/**
	 * Keeps the server and sets each attribute through the module's bean setter of that name
	 * (text, number and boolean properties).
	 */
	public boolean init(LicensingServer server, Map attributes)
	{
		// Stored before any setter runs, so error() has a server logger even when introspection or
		// a setter fails.
		licensingServer = server;
		boolean result = true;
		try
		{
			BeanInfo info = Introspector.getBeanInfo(getClass());
			for (Object key : attributes.keySet())
			{
				Method setter = null;
				// A read-only property has no write method, so it is skipped the same way as an
				// unknown key.
				for (PropertyDescriptor property : info.getPropertyDescriptors())
				{
					if (property.getName().equals(key))
						setter = property.getWriteMethod();
				}
				if (setter == null)
				{
					debug("No property " + key + " in " + getClass().getName());
					continue;
				}
				// String.valueOf turns a null value into the text "null"; numbers are trimmed
				// before parsing, so " 5 " sets 5, while a setter of any other type gets the text
				// untrimmed; parseBoolean gives false for anything but "true" in any case.
				String value = String.valueOf(attributes.get(key));
				Class<?> type = setter.getParameterTypes()[0];
				if (type == int.class)
					setter.invoke(this, Integer.parseInt(value.trim()));
				else if (type == long.class)
					setter.invoke(this, Long.parseLong(value.trim()));
				else if (type == boolean.class)
					setter.invoke(this, Boolean.parseBoolean(value.trim()));
				else
					setter.invoke(this, value);
			}
		}
		catch (Exception exc)
		{
			// The first failure, such as a malformed number, ends the loop, so later attributes
			// are not applied and init returns false.
			error(exc);
			result = false;
		}
		return result;
	}

	public void ready()
	{
	}

	public void preRelease()
	{
	}

	public void release()
	{
	}

	public void debug(String message)
	{
		Logger.getLogger(getClass()).debug(message);
	}

	public void error(Exception exc)
	{
		licensingServer.getLogger().error(exc);
	}
}
