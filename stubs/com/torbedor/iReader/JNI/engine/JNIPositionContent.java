/*
 * Stand-in for the native layout engine: a piece of text and the position it starts at.
 */
package com.torbedor.iReader.JNI.engine;

public class JNIPositionContent
{
	public String posStart;
	public String content;

	public JNIPositionContent(String posStart, String content)
	{
		this.posStart = posStart;
		this.content = content;
	}
}
