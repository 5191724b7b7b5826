package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;

/**
 * A/B test switches, read from the "ab_test" preferences; each has a plain default.
 */
public class ABTestUtil
{
	private static final String PREF_NAME = "ab_test";

	private static SharedPreferences getPrefs()
	{
		Context context = APP.getAppContext();
		return context == null ? null : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	private static boolean getBoolean(String key, boolean def)
	{
		SharedPreferences prefs = getPrefs();
		return prefs == null ? def : prefs.getBoolean(key, def);
	}

	public static boolean isNewTabTipStyle()
	{
		return getBoolean("newTabTipStyle", false);
	}

	public static boolean isContinueTtsEnabled()
	{
		return getBoolean("continueTts", false);
	}

	/**
	 * The test's value, or "" when none is set.
	 */
	public static String getTestValue(String key)
	{
		SharedPreferences prefs = getPrefs();
		return prefs == null ? "" : prefs.getString(key, "");
	}
}
