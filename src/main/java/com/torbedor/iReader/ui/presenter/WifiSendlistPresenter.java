package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import com.torbedor.iReader.wifi.WifiClientManager;

/**
 * The Wi-Fi send queue screen: shows WifiClientManager's queue and follows its broadcasts. Its
 * receiver comes before the local book screen's, so a failure shown here is not shown again
 * beneath.
 */
public class WifiSendlistPresenter extends FragmentPresenter<WifiSendlistFragment>
{
	private final WifiClientManager mDataManager = WifiClientManager.getInstance();
	private SendlistReceiver mReceiver;

	public WifiSendlistPresenter(WifiSendlistFragment view)
	{
		super(view);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mView.notifyDataSetChanged(mDataManager.getSendList());
		if (mReceiver != null)
		{
			ActionManager.unregisterBroadcastReceiver(mReceiver);
		}
		mReceiver = new SendlistReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_WIFI_SENDING");
		filter.addAction("ACTION_WIFI_SENDING_DATACHANGED");
		filter.addAction("ACTION_WIFI_SENDING_LAST_FAIL");
		filter.addAction("ACTION_WIFI_SERVER_EXIT");
		filter.addAction("ACTION_CLOSE");
		filter.setPriority(100);
		ActionManager.registerBroadcastReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		ActionManager.unregisterBroadcastReceiver(mReceiver);
	}

	public void onClickDel(FileIndexItem item)
	{
		mDataManager.removeSendItem(item);
		mView.notifyDataSetChanged(mDataManager.getSendList());
	}

	public void onClickClear()
	{
		mDataManager.clearSendList();
		mView.notifyDataSetChanged(mDataManager.getSendList());
	}

	public void onClickKnowFail()
	{
		ActionManager.sendBroadcast(new Intent("ACTION_CLOSE"));
	}

	private class SendlistReceiver extends ActionObservable.ActionReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (!isViewAttached())
			{
				return;
			}
			switch (intent.getAction())
			{
				case "ACTION_WIFI_SENDING":
					FileIndexItem item = mDataManager.getSendingItem();
					if (item != null)
					{
						mView.updateStatus(item);
						mView.updateProgress(item);
					}
					break;
				case "ACTION_WIFI_SENDING_DATACHANGED":
					mView.notifyDataSetChanged(mDataManager.getSendList());
					break;
				case "ACTION_WIFI_SENDING_LAST_FAIL":
					mView.showUploadFailDialog(intent.getStringExtra("msg"));
					abortBroadcast();
					break;
				case "ACTION_WIFI_SERVER_EXIT":
					mView.showUploadFailDialog(mView.getString(R.string.wifi_client_server_exit));
					abortBroadcast();
					break;
				case "ACTION_CLOSE":
					mView.finish();
					break;
				default:
					break;
			}
		}
	}
}
