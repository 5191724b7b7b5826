/*
 * Stand-in for the app's ad module analytics: records the ad entrances shown, newest last.
 */
package com.torbedor.iReader.module.idriver.ad;

import java.util.ArrayList;
import java.util.List;

public class ADEvent
{
	public static final List<String> RECORDED = new ArrayList<String>();

	public static void adEvent2VideoEntrance(String entrance)
	{
		RECORDED.add("video:" + entrance);
	}

	public static void adEvent2VideoEntrance(EventBuild event)
	{
		RECORDED.add("video:" + event.entrance + ":" + event.style1);
	}

	public static void adEvent2AdWallEntrance(String entrance)
	{
		RECORDED.add("wall:" + entrance);
	}

	public static void adEvent2AdWallEntrance(EventBuild event)
	{
		RECORDED.add("wall:" + event.entrance + ":" + event.style1);
	}
}
