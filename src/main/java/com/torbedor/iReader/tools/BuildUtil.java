package com.torbedor.iReader.tools;

import android.os.Build;

public class BuildUtil
{
	/**
	 * Systems before Lollipop draw the reader's bookmark flush with the edge, so it is moved in.
	 */
	public static final boolean needExtraMargin = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;

	/**
	 * Before KitKat's translucent bars the window's content starts under the menu head, so the
	 * wrap view shifts itself up.
	 */
	public static boolean isNeedTopOffset()
	{
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
	}
}
