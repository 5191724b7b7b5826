package com.torbedor.iReader.idea.bean;

import com.torbedor.iReader.JNI.runtime.BookHighLight;

import java.util.HashMap;

/**
 * The user's highlights of a book grouped by chapter and paragraph.
 */
public class ParagraphIdeaGroup
{
	private final HashMap<Integer, HashMap<Double, ParagraphIdeaEntry>> mChapters = new HashMap<Integer, HashMap<Double, ParagraphIdeaEntry>>();

	public void add(int chapterId, Double paragraphId, BookHighLight highLight)
	{
		HashMap<Double, ParagraphIdeaEntry> chapter = mChapters.get(chapterId);
		if (chapter == null)
		{
			chapter = new HashMap<Double, ParagraphIdeaEntry>();
			mChapters.put(chapterId, chapter);
		}
		ParagraphIdeaEntry entry = chapter.get(paragraphId);
		if (entry == null)
		{
			entry = new ParagraphIdeaEntry();
			chapter.put(paragraphId, entry);
		}
		entry.add(highLight);
	}

	public ParagraphIdeaEntry getEntry(int chapterId, Double paragraphId)
	{
		HashMap<Double, ParagraphIdeaEntry> chapter = mChapters.get(chapterId);
		return chapter == null ? null : chapter.get(paragraphId);
	}

	/** The user's note with this unique key on the paragraph, as an idea, or null. */
	public IdeaItem findIdea(int chapterId, Double paragraphId, String unique)
	{
		ParagraphIdeaEntry entry = getEntry(chapterId, paragraphId);
		if (entry == null)
		{
			return null;
		}
		for (BookHighLight light : entry.getHighLights().values())
		{
			if (light.unique != null && light.unique.equals(unique))
			{
				IdeaItem item = new IdeaItem();
				item.unique = light.unique;
				item.content = light.remark;
				item.chapterId = chapterId;
				item.groupId = paragraphId;
				return item;
			}
		}
		return null;
	}
}
