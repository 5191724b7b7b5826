/*
 * Stand-in for the ad statistics tracker of the ad module: it hands each event to the ad analytics
 * stand-in (AdThirdStats), which records it.
 */
package com.torbedor.iReader.adThird;

import org.json.JSONObject;

public class AdStatsTracker
{
	public static void trackEvent(String event, JSONObject params)
	{
		AdThirdStats.trackEvent(event, params);
	}
}
