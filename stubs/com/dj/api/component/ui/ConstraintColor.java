/*
 * Stand-in for a UI component library that is not part of this program: its colour constants, as
 * a Kotlin companion object is seen from Java (ConstraintColor.Companion.getText().getStrong()).
 */
package com.dj.api.component.ui;

public class ConstraintColor
{
	public static final Companion Companion = new Companion();

	public static class Companion
	{
		public Text getText()
		{
			return new Text();
		}

		public Accent getAccent()
		{
			return new Accent();
		}
	}

	public static class Text
	{
		public int getStrong()
		{
			return 0xFF222222;
		}
	}

	public static class Accent
	{
		public int getColor()
		{
			return 0xFFFF8A00;
		}
	}
}
