/*
 * Value holder for one configured module: its ID, class name, mandatory and skip flags, and a map
 * of attribute names to text values.
 */
package com.jp.protection.priv.pro.lserver;

import java.util.HashMap;
import java.util.Map;

/**
 * A module as the server configuration names it.
 */
public class ModuleDescriptor
{
	protected String ID;
	protected String className;
	protected boolean mandatory;
	protected boolean skip;
	/**
	 * getAttributes returns this same map, not a copy; ServerConfig fills it with the module's
	 * attr. entries after construction.
	 */
	protected Map<String, String> attributes = new HashMap<String, String>();

	public ModuleDescriptor(String ID, String className, boolean mandatory, boolean skip)
	{
		this.ID = ID;
		this.className = className;
		this.mandatory = mandatory;
		this.skip = skip;
	}

	public String getID() { return ID; }
	public String getClassName() { return className; }
	public boolean isMandatory() { return mandatory; }
	public boolean isSkip() { return skip; }
	public Map<String, String> getAttributes() { return attributes; }
}
