package com.torbedor.iReader.tools;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

/**
 * Accepts files whose name ends with one of the extensions (any case; no extensions: every file),
 * and folders when asked to.
 */
public class ExtensionFileFilter implements FilenameFilter
{
	private final String[] mExtensions;
	private final boolean mAcceptDir;

	public ExtensionFileFilter(String[] extensions, boolean acceptDir)
	{
		mExtensions = extensions;
		mAcceptDir = acceptDir;
	}

	@Override
	public boolean accept(File dir, String name)
	{
		if (new File(dir, name).isDirectory())
		{
			return mAcceptDir;
		}
		if (mExtensions == null || mExtensions.length == 0)
		{
			return true;
		}
		String lower = name.toLowerCase(Locale.US);
		for (String ext : mExtensions)
		{
			if (lower.endsWith(ext.toLowerCase(Locale.US)))
			{
				return true;
			}
		}
		return false;
	}
}
