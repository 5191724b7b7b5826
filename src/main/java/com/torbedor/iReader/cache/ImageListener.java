package com.torbedor.iReader.cache;

import com.torbedor.iReader.cache.base.ErrorVolley;

public interface ImageListener
{
	void onResponse(ImageContainer container, boolean isImmediate);

	void onErrorResponse(ErrorVolley error);
}
