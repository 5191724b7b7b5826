package com.torbedor.iReader.idea.bean;

import com.torbedor.iReader.JNI.runtime.BookHighLight;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's highlights on one paragraph, by highlight id.
 */
public class ParagraphIdeaEntry
{
	private final LinkedHashMap<Long, BookHighLight> mHighLights = new LinkedHashMap<Long, BookHighLight>();

	public void add(BookHighLight highLight)
	{
		mHighLights.put(highLight.id, highLight);
	}

	public boolean contains(BookHighLight highLight)
	{
		return highLight != null && mHighLights.get(highLight.id) == highLight;
	}

	public Map<Long, BookHighLight> getHighLights()
	{
		return mHighLights;
	}
}
