// Stand-in for the analytics SDK's auto-track helper: it records each call in memory (read with
// getRecords()) and sends nothing. loadUrl2 also loads the URL, as the web view call it replaces did.
package com.torbedor.analytics;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SensorsDataAutoTrackHelper
{
	private static final List<Object[]> sRecords = Collections.synchronizedList(new ArrayList<Object[]>());

	/**
	 * Each record is the method name followed by its arguments.
	 */
	public static List<Object[]> getRecords()
	{
		return sRecords;
	}

	public static void clearRecords()
	{
		sRecords.clear();
	}

	private static void record(Object... entry)
	{
		sRecords.add(entry);
	}

	public static void trackViewOnClick(View view)
	{
		record("trackViewOnClick", view);
	}

	public static void trackListView(AdapterView<?> parent, View view, int position)
	{
		record("trackListView", parent, view, position);
	}

	public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser)
	{
		record("trackFragmentSetUserVisibleHint", fragment, isVisibleToUser);
	}

	public static void trackOnHiddenChanged(Object fragment, boolean hidden)
	{
		record("trackOnHiddenChanged", fragment, hidden);
	}

	public static void trackFragmentResume(Object fragment)
	{
		record("trackFragmentResume", fragment);
	}

	public static void onFragmentViewCreated(Object fragment, View rootView, Bundle savedInstanceState)
	{
		record("onFragmentViewCreated", fragment, rootView, savedInstanceState);
	}

	public static void loadUrl2(View webView, String url)
	{
		record("loadUrl2", webView, url);
		if (webView instanceof WebView)
		{
			((WebView) webView).loadUrl(url);
		}
	}
}
