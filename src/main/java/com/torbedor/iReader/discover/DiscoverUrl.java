package com.torbedor.iReader.discover;

import com.torbedor.iReader.app.URL;

public class DiscoverUrl
{
	/** The discover feed; "&type=" picks the section. */
	public static final String baseUrl = URL.URL_BASE_PHP + "/api/discover?v=1";
}
