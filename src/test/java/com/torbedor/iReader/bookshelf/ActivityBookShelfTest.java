package com.torbedor.iReader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookshelfNavigator;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityBookShelfTest
{
	@Test
	public void launcherShowsTabBarAndSwitchesTabs()
	{
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		LinearLayout bar = (LinearLayout) activity.findViewById(R.id.main_tab_bar);
		assertEquals(4, bar.getChildCount());
		MainTabItemView mine = (MainTabItemView) bar.getChildAt(3);
		assertEquals("我的", mine.getBottomText());
		assertTrue(((MainTabItemView) bar.getChildAt(0)).isSelected());

		mine.performClick();
		assertTrue(mine.isSelected());
		assertFalse(((MainTabItemView) bar.getChildAt(0)).isSelected());

		BookshelfNavigator.openTab(activity, "bookstore");
		assertEquals(1, activity.getCurrentTab());
	}
}
