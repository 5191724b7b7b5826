package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.backend.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fendevia.menu.ReadPageMenuManager;

@RunWith(RobolectricTestRunner.class)
public class ReadPageMenuTest
{
	@Test
	public void openingTheReaderFetchesTheMenuBannersWhichRotate() throws Exception
	{
		TestBackend.start();
		ReaderTest.openFromShelf(ReaderTest.writeBook("menu.txt", "a line", "UTF-8"));
		ReadPageMenuManager menu = ReadPageMenuManager.getInstance();
		ReadPageMenuManager.BannerItem first = null;
		for (int i = 0; i < 500 && (first = menu.nextBanner()) == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(first);
		long[] ids = {first.getId(), menu.nextBanner().getId(), menu.nextBanner().getId(), menu.nextBanner().getId()};
		assertEquals(ids[0], ids[3]);
		assertEquals(3, new java.util.HashSet<Long>(java.util.Arrays.asList(ids[0], ids[1], ids[2])).size());
	}
}
