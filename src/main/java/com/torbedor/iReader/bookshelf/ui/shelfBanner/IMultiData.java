package com.torbedor.iReader.bookshelf.ui.shelfBanner;

/**
 * One entry of the shelf's album banner.
 */
public interface IMultiData
{
}
