package com.torbedor.iReader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClearCacheFragmentTest
{
	private ActivityBookShelf activity;
	private BaseFragment page;

	@Before
	public void openByRoute()
	{
		activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/ClearCacheFragment", null));
		shadowOf(Looper.getMainLooper()).idle();
		page = activity.getCoverFragmentManager().getTopFragment();
		assertTrue(page instanceof ClearCacheFragment);
	}

	@Test
	public void clearEmptiesCacheFolderAndToasts() throws Exception
	{
		File dir = new File(PATH.getCacheDir(), "img");
		dir.mkdirs();
		new FileOutputStream(new File(dir, "a.jpg")).close();
		new FileOutputStream(new File(PATH.getCacheDir(), "b.tmp")).close();

		page.getView().findViewById(R.id.clear).performClick();
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, new File(PATH.getCacheDir()).list().length);
		assertEquals(activity.getString(R.string.clean_cache_succ), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsButtonOpensAppSettings()
	{
		page.getView().findViewById(R.id.go_clear).performClick();
		assertEquals(Settings.ACTION_APPLICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void backEndsTheCoverPage()
	{
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, activity.getCoverFragmentManager().getTopFragment());
	}
}
