/*
 * Stand-in for the app's ad module bridge (module.idriver.ad.AdUtil): the members its callers use,
 * with no ad network behind them.
 */
package com.torbedor.iReader.module.idriver.ad;

import com.torbedor.iReader.tools.DATE;

public class AdUtil
{
	/**
	 * The day of the time as yyyy-MM-dd.
	 */
	public static String getDate(long time)
	{
		return DATE.getDateYMD(time);
	}
}
