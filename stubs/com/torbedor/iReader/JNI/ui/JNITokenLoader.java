/*
 * Stand-in for the native layout engine: asked for a chapter's DRM token.
 */
package com.torbedor.iReader.JNI.ui;

public interface JNITokenLoader
{
	byte[] loadToken(int bookId, int chapId);
}
