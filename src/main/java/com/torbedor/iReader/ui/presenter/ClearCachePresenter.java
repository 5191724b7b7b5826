/*
 * Runs one cache-cleaning thread at a time on the cache directory and reacts to its completion
 * message. That message clears the task reference so another run can start, sends message 4
 * through APP and shows a success toast.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.os.Message;
import android.provider.Settings;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.setting.ui.CacheCleanTask;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;

public class ClearCachePresenter extends FragmentPresenter<ClearCacheFragment>
{

	private CacheCleanTask mThreadCleanCache;

	public ClearCachePresenter(ClearCacheFragment mView)
	{
		super(mView);
		this.mView = mView;
	}

	public void clearCache()
	{
		// Further calls are ignored while a clean is running; the reference is cleared only by
		// MSG_CLEAN_DONE.
		if (mThreadCleanCache == null)
		{
			mThreadCleanCache = new CacheCleanTask(getView().getHandler(), PATH.getCacheDir());
			mThreadCleanCache.start();
		}
	}

	public void gotoSetting()
	{
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
		getView().startActivity(intent);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean result = false;
		switch (msg.what)
		{
			case CacheCleanTask.MSG_CLEAN_DONE:
				mThreadCleanCache = null;
				APP.sendEmptyMessage(4);

				APP.showToast(APP.getResources().getString(R.string.clean_cache_succ));
				result = true;
				break;
		}
		// Messages not handled here fall through to the base presenter.
		return result || super.handleMessage(msg);
	}
}
