package com.torbedor.iReader.read.ui.manager;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.Entrance.BookReaderEntrance;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.BackLastBookFloatLayout;
import com.torbedor.iReader.ui.view.TaskFloatLayout;

import org.json.JSONObject;

/**
 * The floats over the reading page once a book is open: "back to the last book" when another book
 * was opened before this one in this run (a tap opens that book in place of this one), and the
 * reading task of the reader's place (ReadTaskManager, position "pos_read"). Each hides itself
 * after its countdown.
 */
public class ReadFloatManager
{
	public static final String TASK_POSITION = "pos_read";

	private static BookItem sLastBook;

	public static void onBookOpened(final Activity activity, final FrameLayout frame, BookItem book)
	{
		final BookItem last = sLastBook;
		sLastBook = book;
		if (last != null && last.mFile != null && !last.mFile.equals(book.mFile))
		{
			final BackLastBookFloatLayout backFloat = new BackLastBookFloatLayout(activity);
			backFloat.setNightMode(PluginRely.getEnableNight());
			backFloat.setBookName(last.mName);
			backFloat.setOnClickEventListener(new BackLastBookFloatLayout.OnClickEventListener()
			{
				@Override
				public void openLastBook()
				{
					BookReaderEntrance.openBookFile(activity, last.mFile, null, false);
					activity.finish();
				}

				@Override
				public void hideFloat()
				{
					backFloat.hide();
				}

				@Override
				public void trackClick(String posId)
				{
					track("back_last_book", posId);
				}
			});
			frame.addView(backFloat, params(Gravity.RIGHT | Gravity.BOTTOM, Util.dipToPixel2(40)));
			backFloat.show();
		}
		ReadTaskManager.TaskInfo task = ReadTaskManager.getInstance().findTaskInfoByPosition(TASK_POSITION);
		if (task != null)
		{
			final TaskFloatLayout taskFloat = new TaskFloatLayout(activity);
			taskFloat.bindData(task);
			taskFloat.setOnHidedListener(new TaskFloatLayout.OnHidedListener()
			{
				@Override
				public void onHided()
				{
					frame.removeView(taskFloat);
				}
			});
			frame.addView(taskFloat, params(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0));
			taskFloat.show();
		}
	}

	private static FrameLayout.LayoutParams params(int gravity, int bottomMargin)
	{
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		params.bottomMargin = bottomMargin;
		return params;
	}

	static void track(String event, String content)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("page", "阅读器");
			json.put("content", content);
			MineRely.sensorsTrack(event, json);
		}
		catch (Exception e)
		{
			LOG.e(e);
		}
	}
}
