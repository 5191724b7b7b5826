package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.thirdplatform.push.PushStatusManager;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.ui.fragment.WelfareFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;

/**
 * The launcher: the main tab bar (bookshelf, bookstore, welfare, mine) over each tab's page.
 */
public class ActivityBookShelf extends ActivityBase
{
	public static final String KEY_TAB = "tab";
	public static final String[] TABS = { "bookshelf", "bookstore", "welfare", "mine" };
	private static final int[] TAB_TEXTS = { R.string.tab_bookshelf, R.string.tab_bookstore, R.string.tab_welfare, R.string.tab_mine };
	/** Each tab's page; a tab whose page is not part of the build yet shows an empty area. */
	private static final Class<?>[] TAB_PAGES = { BookShelfFragment.class, com.torbedor.iReader.ui.fragment.BookLibraryFragment.class, WelfareFragment.class, MineFragment.class };
	/** Sent to the page of a tab that is selected again. */
	public static final int MSG_TAB_RESELECTED = 910030;

	private MainTabItemView[] mTabViews;
	private Fragment[] mTabFragments;
	private int mCurrentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshelf);
		LinearLayout tabBar = (LinearLayout) findViewById(R.id.main_tab_bar);
		mTabViews = new MainTabItemView[TABS.length];
		mTabFragments = new Fragment[TABS.length];
		for (int i = 0; i < TABS.length; i++)
		{
			final int index = i;
			MainTabItemView tab = new MainTabItemView(this, i);
			tab.setBottomText(getString(TAB_TEXTS[i]));
			tab.setDrawableResIds(R.drawable.main_tab_icon_normal, R.drawable.main_tab_icon_selected);
			tab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					selectTab(index);
				}
			});
			tabBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
			mTabViews[i] = tab;
		}
		selectTab(tabIndex(getIntent()));
		if (savedInstanceState == null) openPushUrl(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		selectTab(tabIndex(intent));
		openPushUrl(intent);
	}

	/** A push message's link (none: nothing opens), through the router. */
	private void openPushUrl(Intent intent)
	{
		DynamicPluginLauncher.startActivityOrFragment(this, intent.getStringExtra(PushStatusManager.EXTRA_PUSH_URL), null);
	}

	private static int tabIndex(Intent intent)
	{
		String name = intent == null ? null : intent.getStringExtra(KEY_TAB);
		for (int i = 0; i < TABS.length; i++)
		{
			if (TABS[i].equals(name)) return i;
		}
		return 0;
	}

	public int getCurrentTab()
	{
		return mCurrentTab;
	}

	public MainTabItemView getTabView(int index)
	{
		return mTabViews[index];
	}

	public void selectTab(String name)
	{
		for (int i = 0; i < TABS.length; i++)
		{
			if (TABS[i].equals(name)) selectTab(i);
		}
	}

	public void selectTab(int index)
	{
		if (index == mCurrentTab)
		{
			if (mTabFragments[index] instanceof BaseFragment)
			{
				((BaseFragment) mTabFragments[index]).getHandler().sendEmptyMessage(MSG_TAB_RESELECTED);
			}
			return;
		}
		mCurrentTab = index;
		for (int i = 0; i < mTabViews.length; i++)
		{
			mTabViews[i].setSelected(i == index);
		}
		if (mTabFragments[index] == null && TAB_PAGES[index] != null)
		{
			try
			{
				mTabFragments[index] = (Fragment) TAB_PAGES[index].newInstance();
			}
			catch (Exception e)
			{
				return;
			}
		}
		if (mTabFragments[index] != null)
		{
			getSupportFragmentManager().beginTransaction().replace(R.id.main_content, mTabFragments[index]).commitAllowingStateLoss();
		}
	}

	/**
	 * With no screen over the tabs, messages go on to the shown tab's page; a shelf change always does.
	 */
	@Override
	protected void handleMessage(android.os.Message msg)
	{
		super.handleMessage(msg);
		if ((getCoverFragmentManager().getTopFragment() == null || msg.what == BookshelfManager.MSG_SHELF_REFRESH)
				&& mCurrentTab >= 0 && mTabFragments[mCurrentTab] instanceof BaseFragment)
		{
			android.os.Message copy = android.os.Message.obtain(msg);
			copy.setTarget(((BaseFragment) mTabFragments[mCurrentTab]).getHandler());
			copy.sendToTarget();
		}
	}

	/** With no screen over the tabs, the back key goes to the shown tab's page first. */
	@Override
	public void onBackPressed()
	{
		if (getCoverFragmentManager().getTopFragment() == null && mCurrentTab >= 0
				&& mTabFragments[mCurrentTab] instanceof BaseFragment && ((BaseFragment) mTabFragments[mCurrentTab]).onBackPress())
		{
			return;
		}
		super.onBackPressed();
	}

	/**
	 * Shows the named tab, bringing the launcher to the front when another activity is there.
	 */
	public static void openTab(Activity activity, String name)
	{
		if (activity instanceof ActivityBookShelf)
		{
			((ActivityBookShelf) activity).selectTab(name);
			return;
		}
		Intent intent = new Intent(activity, ActivityBookShelf.class);
		intent.putExtra(KEY_TAB, name);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}
}
