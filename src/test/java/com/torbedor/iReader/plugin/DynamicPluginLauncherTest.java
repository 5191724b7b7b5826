package com.torbedor.iReader.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.dync.AbsentPluginFragment;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DynamicPluginLauncherTest
{
	@Test
	public void routesPagesPluginsAndRefusesUnknownNames()
	{
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		assertFalse(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/NoSuchFragment", null));
		assertEquals(null, activity.getCoverFragmentManager().getTopFragment());

		assertTrue(PluginRely.startActivityOrFragment(activity, DynamicPluginLauncher.buildFragmentUrl("ClearCacheFragment") + "?from=mine", null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("mine", activity.getCoverFragmentManager().getTopFragment().getArguments().getString("from"));

		assertTrue(DynamicPluginLauncher.startPlugin(activity, "plugin://pluginwebdiff_search/SearchFragment", null));
		shadowOf(Looper.getMainLooper()).idle();
		BaseFragment top = activity.getCoverFragmentManager().getTopFragment();
		assertTrue(top instanceof AbsentPluginFragment);
		assertTrue(((TextView) top.getView()).getText().toString().contains("pluginwebdiff_search"));
	}
}
