package com.torbedor.iReader.ui.presenter;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.torbedor.iReader.ui.fragment.base.BaseFragment;

/**
 * The presenter of a BaseFragment: it gets the fragment's lifecycle and its handler's messages.
 */
public class FragmentPresenter<V extends BaseFragment>
{
	protected V mView;

	public FragmentPresenter(V view)
	{
		mView = view;
	}

	public V getView()
	{
		return mView;
	}

	public boolean isViewAttached()
	{
		return mView != null && mView.isAdded() && mView.getActivity() != null;
	}

	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onActivityCreated(Bundle savedInstanceState)
	{
	}

	public void onViewCreated(View view, Bundle savedInstanceState)
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void onDestroy()
	{
	}

	public boolean handleMessage(Message msg)
	{
		return false;
	}
}
