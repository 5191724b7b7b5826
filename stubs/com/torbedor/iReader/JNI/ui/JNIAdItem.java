/*
 * Stand-in for the native layout engine: an ad slot on a page (this engine places none).
 */
package com.torbedor.iReader.JNI.ui;

public class JNIAdItem
{
}
