package com.torbedor.iReader.DB;

/**
 * Small values kept by key across launches (e.g. a book's new-chapter count, "bookKey" + id).
 */
public class KeyValueCache extends PreferenceStore
{
	private static KeyValueCache instance;

	private KeyValueCache()
	{
		super("key_value_cache");
	}

	public static synchronized KeyValueCache getInstance()
	{
		if (instance == null)
		{
			instance = new KeyValueCache();
		}
		return instance;
	}

	public void putInt(String key, int value)
	{
		setInt(key, value);
	}
}
