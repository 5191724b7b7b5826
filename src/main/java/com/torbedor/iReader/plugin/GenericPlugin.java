package com.torbedor.iReader.plugin;

/**
 * A plugin with nothing special beyond its name.
 */
public class GenericPlugin extends AbsPlugin
{
	public GenericPlugin(String name)
	{
		super(name);
	}
}
