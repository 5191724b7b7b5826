package com.torbedor.iReader.bookshelf.search;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * Pinyin of shelf names for the shelf search.
 */
public class SearchLocalBookUtil
{
	/** The full upper-case pinyin of text without spaces, or "" for none. */
	public static String getPinYin(String text)
	{
		if (TextUtils.isEmpty(text))
		{
			return "";
		}
		String latin = Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text);
		return latin.toUpperCase().replaceAll("\\s+", "");
	}
}
