package com.jp.protection.priv.pro.lserver;

/**
 * Creates objects from their class names.
 */
public class InstanceFactory
{
	@SuppressWarnings("unchecked")
	public static <T> T createNewInstance(String className) throws Exception
	{
		return (T) Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
