package com.torbedor.iReader.ui.fragment.base;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * The stack of BaseFragments shown over an activity's content. Each fragment's view sits in its
 * own FragmentWindowWrapView; only the top one is visible.
 */
public class CoverFragmentManager
{
	private final FragmentActivity mActivity;
	private final ArrayList<BaseFragment> mFragments = new ArrayList<>();
	private final ArrayList<FragmentWindowWrapView> mWraps = new ArrayList<>();
	private final ArrayList<Integer> mRequestCodes = new ArrayList<>();

	public CoverFragmentManager(FragmentActivity activity)
	{
		mActivity = activity;
	}

	public void startFragment(BaseFragment fragment)
	{
		startFragmentForResult(fragment, -1);
	}

	public void startFragmentForResult(BaseFragment fragment, int requestCode)
	{
		ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
		FragmentWindowWrapView wrap = new FragmentWindowWrapView(mActivity);
		wrap.setId(View.generateViewId());
		wrap.setClickable(true);
		content.addView(wrap, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (!mWraps.isEmpty())
		{
			mWraps.get(mWraps.size() - 1).setVisibility(View.INVISIBLE);
		}
		mFragments.add(fragment);
		mWraps.add(wrap);
		mRequestCodes.add(requestCode);
		// Reordering allowed: the fragment is added before it is created, so presenters see it added
		// (isViewAttached) in onCreate.
		mActivity.getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
				.add(wrap.getId(), fragment, fragment.getClass().getSimpleName())
				.commitAllowingStateLoss();
	}

	public void finishFragmentWithAnimation(BaseFragment fragment)
	{
		remove(fragment, true);
	}

	public void finishFragment(BaseFragment fragment)
	{
		remove(fragment, false);
	}

	private void remove(BaseFragment fragment, boolean animation)
	{
		int index = mFragments.indexOf(fragment);
		if (index < 0) return;
		FragmentWindowWrapView wrap = mWraps.remove(index);
		int requestCode = mRequestCodes.remove(index);
		mFragments.remove(index);
		final FragmentWindowWrapView removed = wrap;
		final BaseFragment ended = fragment;
		Runnable detach = new Runnable()
		{
			@Override
			public void run()
			{
				FragmentManager manager = mActivity.getSupportFragmentManager();
				if (!manager.isDestroyed())
				{
					manager.beginTransaction().remove(ended).commitNowAllowingStateLoss();
				}
				if (removed.getParent() != null) ((ViewGroup) removed.getParent()).removeView(removed);
			}
		};
		if (animation)
		{
			wrap.animate().translationX(wrap.getWidth()).setDuration(200).withEndAction(detach);
		}
		else
		{
			detach.run();
		}
		if (!mWraps.isEmpty())
		{
			mWraps.get(mWraps.size() - 1).setVisibility(View.VISIBLE);
		}
		if (requestCode >= 0 && index > 0)
		{
			mFragments.get(index - 1).onFragmentResult(requestCode, fragment.getResultCode(), fragment.getResultData());
		}
	}

	public BaseFragment getTopFragment()
	{
		return mFragments.isEmpty() ? null : mFragments.get(mFragments.size() - 1);
	}

	public int getFragmentCount()
	{
		return mFragments.size();
	}

	/**
	 * Offers the back key to the top fragment, which ends it unless it handles the key itself.
	 */
	public boolean onBackPress()
	{
		BaseFragment top = getTopFragment();
		if (top == null) return false;
		if (!top.onBackPress())
		{
			top.finish();
		}
		return true;
	}
}
