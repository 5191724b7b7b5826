package com.torbedor.iReader.ui.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

/**
 * A screen shown over an ActivityBase by its CoverFragmentManager. It hands its lifecycle and
 * its handler's messages on to the presenter.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment
{
	protected P mPresenter;
	protected Toolbar mToolbar;

	private int mResultCode;
	private Intent mResultData;

	private final Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (mPresenter == null || !mPresenter.handleMessage(msg))
			{
				BaseFragment.this.handleMessage(msg);
			}
		}
	};

	public void setPresenter(P presenter)
	{
		mPresenter = presenter;
	}

	public Handler getHandler()
	{
		return mHandler;
	}

	protected boolean handleMessage(Message msg)
	{
		return false;
	}

	public CoverFragmentManager getCoverFragmentManager()
	{
		return getActivity() instanceof ActivityBase ? ((ActivityBase) getActivity()).getCoverFragmentManager() : null;
	}

	public boolean getIsImmersive()
	{
		return false;
	}

	protected String getFragmentTitle()
	{
		return null;
	}

	protected String getFragmentScreenName()
	{
		return getClass().getSimpleName();
	}

	protected void initToolbar(View view)
	{
		View toolbar = view.findViewById(R.id.toolbar);
		if (toolbar instanceof Toolbar)
		{
			mToolbar = (Toolbar) toolbar;
			if (getFragmentTitle() != null) mToolbar.setTitle(getFragmentTitle());
			mToolbar.setNavigationOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
		}
	}

	/**
	 * Returns true when the fragment has handled the back key itself.
	 */
	public boolean onBackPress()
	{
		return false;
	}

	/**
	 * Called on the fragment that started another with startFragmentForResult, when that one ends.
	 */
	public void onFragmentResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void setResult(int resultCode, Intent data)
	{
		mResultCode = resultCode;
		mResultData = data;
	}

	int getResultCode()
	{
		return mResultCode;
	}

	Intent getResultData()
	{
		return mResultData;
	}

	public void finish()
	{
		CoverFragmentManager manager = getCoverFragmentManager();
		if (manager != null) manager.finishFragmentWithAnimation(this);
	}

	public void finishWithoutAnimation()
	{
		CoverFragmentManager manager = getCoverFragmentManager();
		if (manager != null) manager.finishFragment(this);
	}

	/**
	 * True while the fragment is resumed and on top of its cover stack.
	 */
	public boolean isShowing()
	{
		CoverFragmentManager manager = getCoverFragmentManager();
		return isResumed() && manager != null && manager.getTopFragment() == this;
	}

	public void showProgressDialog(String text)
	{
		if (getActivity() instanceof ActivityBase) ((ActivityBase) getActivity()).showProgressDialog(text, null, null);
	}

	public void hideProgressDialog()
	{
		if (getActivity() instanceof ActivityBase) ((ActivityBase) getActivity()).hideProgressDialog();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (mPresenter != null) mPresenter.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initToolbar(view);
		if (mPresenter != null) mPresenter.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (mPresenter != null) mPresenter.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (mPresenter != null) mPresenter.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mPresenter != null) mPresenter.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (mPresenter != null) mPresenter.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);
		if (mPresenter != null) mPresenter.onDestroy();
	}
}
