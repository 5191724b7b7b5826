package com.torbedor.iReader.read.chap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Counts the chapters of a saved chapter list (&lt;chapters&gt;&lt;chapter id=".." name=".."/&gt;...).
 */
public class ChapterListHandler extends DefaultHandler
{
	public int chapterCount;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		if ("chapter".equals(qName) || "chapter".equals(localName))
		{
			chapterCount++;
		}
	}
}
