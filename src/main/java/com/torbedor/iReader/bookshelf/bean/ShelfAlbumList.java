package com.torbedor.iReader.bookshelf.bean;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

import java.util.ArrayList;

/**
 * The banner's albums, turned through one at a time.
 */
public class ShelfAlbumList
{
	public ArrayList<ShelfAlbum> albums = new ArrayList<ShelfAlbum>();
	private int mIndex;

	public void setAlbums(ArrayList<IMultiData> data)
	{
		albums = new ArrayList<ShelfAlbum>();
		if (data != null)
		{
			for (IMultiData d : data)
			{
				if (d instanceof ShelfAlbum) albums.add((ShelfAlbum) d);
			}
		}
		mIndex = 0;
	}

	public ShelfAlbum getOneAlbum()
	{
		mIndex = 0;
		return albums.isEmpty() ? null : albums.get(0);
	}

	public ShelfAlbum getNextAlbum()
	{
		if (albums.isEmpty()) return null;
		mIndex = (mIndex + 1) % albums.size();
		return albums.get(mIndex);
	}
}
