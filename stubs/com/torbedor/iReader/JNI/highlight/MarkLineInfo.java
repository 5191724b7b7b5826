/*
 * Stand-in for the native layout engine: a marked line.
 */
package com.torbedor.iReader.JNI.highlight;

public class MarkLineInfo
{
}
