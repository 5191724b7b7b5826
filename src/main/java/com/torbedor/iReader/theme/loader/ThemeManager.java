package com.torbedor.iReader.theme.loader;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * Gives the themed colours and drawables of the app's resources. In night mode a resource named
 * like the requested one with "_night" appended, of the same type, is used where one exists.
 */
public class ThemeManager
{
	private static final String NIGHT_SUFFIX = "_night";

	private static volatile ThemeManager sInstance;

	private ThemeManager()
	{
	}

	public static ThemeManager getInstance()
	{
		if (sInstance == null)
		{
			synchronized (ThemeManager.class)
			{
				if (sInstance == null)
				{
					sInstance = new ThemeManager();
				}
			}
		}
		return sInstance;
	}

	public int getColor(int resId)
	{
		Resources res = APP.getResources();
		return ResourcesCompat.getColor(res, themedId(res, resId), null);
	}

	public Drawable getDrawable(int resId)
	{
		Resources res = APP.getResources();
		return ResourcesCompat.getDrawable(res, themedId(res, resId), null);
	}

	private int themedId(Resources res, int resId)
	{
		if (!isNight())
		{
			return resId;
		}
		try
		{
			int nightId = res.getIdentifier(res.getResourceEntryName(resId) + NIGHT_SUFFIX,
					res.getResourceTypeName(resId), res.getResourcePackageName(resId));
			return nightId != 0 ? nightId : resId;
		}
		catch (Resources.NotFoundException e)
		{
			return resId;
		}
	}

	private boolean isNight()
	{
		return ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
	}
}
