/*
 * Stand-in for the native layout engine's Java side (the real engine is a native library that is
 * not part of this program): the handler the engine posts its events to.
 */
package com.torbedor.iReader.JNI;

import android.os.Handler;

public interface JNIHandler
{
	Handler getHandler();
}
