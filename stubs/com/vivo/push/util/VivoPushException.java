// Stand-in for the vivo push SDK's checked exception.
package com.vivo.push.util;

public class VivoPushException extends Exception
{
	public VivoPushException(String msg)
	{
		super(msg);
	}
}
