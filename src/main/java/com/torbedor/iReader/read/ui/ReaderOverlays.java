package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.TtsNew.download.ChapterDownloader;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.task.gold.view.AnimProgressLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

import fendevia.gold.GoldTaskApi;
import fendevia.thirtytask.ChapterEndTaskView;
import fendevia.thirtytask.ThirtyTaskDialog;

/**
 * The overlays and dialogs of the reading screen: the gold-task badge (the reading task of the
 * gold config), the 30-day task (its entry on the last page of a chapter, its dialog the first
 * time the reader is left) and, for a chapter not bought of a book whose limited-free period
 * ended, the FreeReadEndDialog before the fee page.
 */
class ReaderOverlays
{
	static final String GOLD_TYPE_READ   = "1";
	static final String GOLD_TYPE_THIRTY = "30";
	static final String SP_THIRTY_SHOWN  = "sp_key_usr_thirty_task_has_show";

	private final BookBrowserFragment mFragment;
	private final FrameLayout         mFrame;
	final AnimProgressLayout          mGoldBadge;
	final ChapterEndTaskView          mChapterEndTask = new ChapterEndTaskView();
	View                              mChapterEndView;
	ThirtyTaskData                    mThirtyTask;
	FreeReadEndDialog                 mFreeReadEndDialog;

	ReaderOverlays(BookBrowserFragment fragment, FrameLayout frame)
	{
		mFragment = fragment;
		mFrame = frame;
		mGoldBadge = new AnimProgressLayout(frame.getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		lp.topMargin = Util.dipToPixel2(28);
		lp.rightMargin = Util.dipToPixel2(12);
		frame.addView(mGoldBadge, lp);
		mGoldBadge.updateLoginStatus(PluginRely.isLoginSuccess());
		new GoldTaskApi().fetchConfig(GOLD_TYPE_READ, new Config()
		{
			@Override
			void onTask(JSONObject task)
			{
				int total = task.optInt("totalCount");
				int remain = task.optInt("remainCount");
				mGoldBadge.setCurTipCount(remain);
				mGoldBadge.updateProgress(total > 0 ? (total - remain) * 100 / total : 0);
			}
		});
		new GoldTaskApi().fetchConfig(GOLD_TYPE_THIRTY, new Config()
		{
			@Override
			void onTask(JSONObject task)
			{
				mThirtyTask = ThirtyTaskData.parse(task);
				mChapterEndTask.setData(mThirtyTask.amount, mThirtyTask.monthAmount, mThirtyTask.url,
						mThirtyTask.isNewUser(), mThirtyTask.isReceived());
				mFragment.onJNIEventPageChanged(0, null);
			}
		});
	}

	/** The first task of a gold config answer, on a screen still shown. */
	private abstract class Config implements GoldTaskApi.ResultCallback
	{
		abstract void onTask(JSONObject task);

		@Override
		public void onSuccess(String result)
		{
			try
			{
				JSONArray list = new JSONObject(result).getJSONObject("body").getJSONArray("list");
				if (list.length() > 0 && mFragment.getActivity() != null)
					onTask(list.getJSONObject(0));
			}
			catch (Exception e)
			{
			}
		}

		@Override
		public void onFail(int error, String msg)
		{
		}
	}

	/** The 30-day entry shows on the last page of a chapter, above the page's bottom line (听书 and the progress). */
	void onPageChanged(LayoutCore core)
	{
		Activity activity = mFragment.getActivity();
		boolean chapterEnd = mThirtyTask != null && activity != null
				&& core.isPositionInCurPage(core.createPositionByCatalog(core.getCatalogIndexCur(), true));
		if (chapterEnd && mChapterEndView == null)
		{
			mChapterEndView = mChapterEndTask.getView(activity);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
			View listen = mFrame.findViewById(R.id.read_listen);
			listen.measure(0, 0);
			lp.bottomMargin = listen.getMeasuredHeight();
			mFrame.addView(mChapterEndView, lp);
		}
		if (mChapterEndView == null)
			return;
		boolean wasShown = mChapterEndView.getVisibility() == View.VISIBLE;
		mChapterEndView.setVisibility(chapterEnd ? View.VISIBLE : View.GONE);
		if (chapterEnd)
		{
			mChapterEndTask.refresh();
			if (!wasShown)
				mChapterEndTask.onTaskItemShown(core.getCatalogIndexCur() + 1, core.getCatalogIndexCur());
		}
	}

	/** The first time the reader is left with a 30-day task, its dialog shows instead. */
	boolean onLeave()
	{
		Activity activity = mFragment.getActivity();
		if (mThirtyTask == null || activity == null
				|| PreferenceManager.getDefaultSharedPreferences(APP.getAppContext()).getBoolean(SP_THIRTY_SHOWN, false))
			return false;
		ThirtyTaskDialog dialog = new ThirtyTaskDialog(activity);
		dialog.bindData(mThirtyTask);
		dialog.show();
		return true;
	}

	/**
	 * A chapter the user has not bought: the fee preview tells whether the book's limited-free
	 * period ended; then the FreeReadEndDialog shows (charge opens the fee page), else the fee page
	 * opens at once.
	 */
	void onChapterNotBought(final int bookId, final int chapterId)
	{
		HttpChannel channel = new HttpChannel(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(int eventType, Object data)
			{
				if (eventType != 0 && eventType != 5)
					return;
				boolean freeLimitEnd = false;
				try
				{
					freeLimitEnd = eventType == 5 && new JSONObject((String) data).getJSONObject("body").optBoolean("freeLimitEnd");
				}
				catch (Exception e)
				{
				}
				Activity activity = mFragment.getActivity();
				if (activity == null)
					return;
				if (freeLimitEnd)
					showFreeReadEnd(activity, bookId, chapterId);
				else
					ChapterDownloader.startFeePage(activity, bookId, chapterId);
			}
		});
		channel.getUrlString(URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + bookId + "&cid=" + chapterId));
	}

	private void showFreeReadEnd(final Activity activity, final int bookId, final int chapterId)
	{
		if (mFreeReadEndDialog != null && mFreeReadEndDialog.isShowing())
			return;
		mFreeReadEndDialog = new FreeReadEndDialog(activity);
		mFreeReadEndDialog.setFlags(true, false);
		mFreeReadEndDialog.setEndListener(new FreeReadEndDialog.OnFreeReadEndListener()
		{
			@Override
			public void onClose(Dialog dialog)
			{
				dialog.dismiss();
			}

			@Override
			public void onContinue(boolean continueFlag, boolean chargeFlag, Dialog dialog)
			{
				dialog.dismiss();
			}

			@Override
			public void onCharge()
			{
				ChapterDownloader.startFeePage(activity, bookId, chapterId);
			}

			@Override
			public void onDismiss()
			{
			}
		});
		mFreeReadEndDialog.show();
	}

	void release()
	{
		mGoldBadge.onDestroy();
		mChapterEndTask.release();
		if (mFreeReadEndDialog != null && mFreeReadEndDialog.isShowing())
			mFreeReadEndDialog.dismiss();
	}
}
