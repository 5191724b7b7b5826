/*
 * Stand-in for the native layout engine: the error of the last engine call.
 */
package com.torbedor.iReader.JNI.engine;

public class ZLError
{
	public int code;

	public ZLError()
	{
	}
}
