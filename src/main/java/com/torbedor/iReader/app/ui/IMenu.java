package com.torbedor.iReader.app.ui;

import android.content.res.Resources;

/**
 * Sizes of the app's menu head.
 */
public interface IMenu
{
	/** Height of the menu head (48dp) in pixels. */
	int MENU_HEAD_HEI = Math.round(48 * Resources.getSystem().getDisplayMetrics().density);
}
