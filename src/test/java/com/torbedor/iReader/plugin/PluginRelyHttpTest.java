package com.torbedor.iReader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.app.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginRelyHttpTest
{
	private final List<Object[]> events = new ArrayList<>();

	private final PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener()
	{
		@Override
		public void onHttpEvent(int event, Object data, Object... extra)
		{
			events.add(new Object[] { event, data, Looper.myLooper() == Looper.getMainLooper() });
		}
	};

	@Before
	public void startBackend() throws Exception
	{
		TestBackend.start();
	}

	private Object[] await() throws InterruptedException
	{
		for (int i = 0; i < 500 && events.isEmpty(); i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, events.size());
		return events.get(0);
	}

	@Test
	public void responseReachesListenerOnMainThread() throws Exception
	{
		PluginRely.getUrlString(false, URL.URL_GET_SEARCH_KEYS, listener, null);
		Object[] event = await();
		assertEquals(5, event[0]);
		assertTrue(String.valueOf(event[1]).contains("三体"));
		assertEquals(true, event[2]);
	}

	@Test
	public void unknownPathReportsError() throws Exception
	{
		PluginRely.getUrlString(false, URL.URL_BASE_PHP + "/api/no/such/path", listener, null);
		Object[] event = await();
		assertEquals(0, event[0]);
		assertEquals(true, event[2]);
	}
}
