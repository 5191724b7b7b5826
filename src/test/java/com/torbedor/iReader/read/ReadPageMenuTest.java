package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import fendevia.menu.ReadPageMenuManager;

@RunWith(RobolectricTestRunner.class)
public class ReadPageMenuTest
{
	@Test
	public void eachMenuOpeningShowsTheNextBannerWhoseTapOpensItsLink() throws Exception
	{
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "banner.png");
		try (FileOutputStream out = new FileOutputStream(picture))
		{
			Bitmap.createBitmap(8, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		JsonArray banners = TestBackend.start().collection("menu_banners");
		List<JsonElement> stored = new ArrayList<JsonElement>(banners.asList());
		banners.asList().clear();
		for (int id = 1; id <= 2; id++)
		{
			JsonObject banner = new JsonObject();
			banner.addProperty("id", id);
			banner.addProperty("imgUrl", "file://" + picture);
			banner.addProperty("url", "page://main/ActivityWeb?id=" + id);
			banners.add(banner);
		}
		try
		{
			Activity_BookBrowser_TXT reader = ReaderTest.openFromShelf(ReaderTest.writeBook("menu.txt", "a line", "UTF-8")).get();
			ReadPageMenuManager.BannerItem turned = null;
			for (int i = 0; i < 500 && (turned == null || !turned.getImgUrl().startsWith("file://")); i++)
			{
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
				turned = ReadPageMenuManager.getInstance().nextBanner();
			}
			assertNotNull(turned);
			String[] expected = {String.valueOf(3 - turned.getId()), String.valueOf(turned.getId())};
			for (String id : expected)
			{
				reader.getFragment().showCatalog();
				AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
				View row = ((FrameLayout) menu.findViewById(R.id.custom)).getChildAt(0);
				for (int i = 0; i < 500 && !row.isShown(); i++)
				{
					Thread.sleep(10);
					shadowOf(Looper.getMainLooper()).idle();
				}
				assertTrue(row.isShown());
				row.performClick();
				assertFalse(menu.isShowing());
				android.content.Intent opened = shadowOf(reader).getNextStartedActivity();
				assertEquals(ActivityWeb.class.getName(), opened.getComponent().getClassName());
				assertEquals(id, opened.getStringExtra("id"));
			}
		}
		finally
		{
			banners.asList().clear();
			banners.asList().addAll(stored);
		}
	}
}
