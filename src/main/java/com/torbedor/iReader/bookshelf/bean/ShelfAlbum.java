package com.torbedor.iReader.bookshelf.bean;

import com.torbedor.iReader.bookshelf.ui.shelfBanner.IMultiData;

/**
 * An album shown in the shelf's banner.
 */
public class ShelfAlbum implements IMultiData
{
}
