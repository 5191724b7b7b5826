package com.torbedor.iReader.plugin;

/**
 * App-wide flags shared between screens.
 */
public class GlobalFieldRely
{
	/** true while a dialog that should not be covered by another one is showing */
	public static volatile boolean isShowingGlobalDialog = false;
}
