package com.torbedor.iReader.cloud3.ui;

/**
 * State of the cloud shelf's window: set when a login succeeded while the shelf was open.
 */
public class CloudWindowManager
{
	public static boolean isLoginSucc;
}
