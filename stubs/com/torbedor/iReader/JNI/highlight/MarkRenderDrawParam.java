/*
 * Stand-in for the native layout engine: where a mark is drawn.
 */
package com.torbedor.iReader.JNI.highlight;

public class MarkRenderDrawParam
{
}
