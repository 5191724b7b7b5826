/*
 * Stand-in for the native layout engine: a page as the engine hands it to the draw callback.
 */
package com.torbedor.iReader.JNI.controler;

public class PageView
{
}
