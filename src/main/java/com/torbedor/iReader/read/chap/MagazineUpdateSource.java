package com.torbedor.iReader.read.chap;

import java.util.ArrayList;

/**
 * The shelf's books of a type whose new issues are checked.
 */
public interface MagazineUpdateSource
{
	ArrayList<BookUpdateItem> queryUpdateBooks(int type);
}
