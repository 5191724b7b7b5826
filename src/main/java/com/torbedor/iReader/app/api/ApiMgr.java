package com.torbedor.iReader.app.api;

import com.dj.api.component.ui.EmptyUI;
import com.dj.api.component.ui.TextEmptyUI;

import java.util.HashMap;

/**
 * Finds the implementation of a service interface the app's components provide (e.g. the
 * EmptyUI factory); null when none is provided.
 */
public class ApiMgr
{
	public static final ApiMgr Companion = new ApiMgr();

	private final HashMap<Class<?>, Object> mApis = new HashMap<Class<?>, Object>();

	private ApiMgr()
	{
		mApis.put(EmptyUI.Factory.class, new TextEmptyUI.Factory());
	}

	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> api)
	{
		return (T) mApis.get(api);
	}
}
