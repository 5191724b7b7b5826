package com.torbedor.iReader.core.ebk3;

/**
 * How far a chapter download of an online book is: the chapter done, the first and the last
 * chapter of the run.
 */
public class Ebk3Progress
{
	public int current;
	public int start;
	public int index;
}
