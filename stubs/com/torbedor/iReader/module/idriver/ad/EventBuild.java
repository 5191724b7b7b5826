/*
 * Stand-in for the app's ad module analytics: the fields of an ad entrance event.
 */
package com.torbedor.iReader.module.idriver.ad;

public class EventBuild
{
	public String entrance;
	public String style1;

	public static EventBuild createEventBuild()
	{
		return new EventBuild();
	}

	public EventBuild set_entrance(String entrance)
	{
		this.entrance = entrance;
		return this;
	}

	public EventBuild set_style1(String style1)
	{
		this.style1 = style1;
		return this;
	}
}
