package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.idea.IdeaLoader;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.CPTCommentLayout;
import com.torbedor.iReader.ui.view.ChapCommentLayout;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.ArrayList;

import fendevia.comment.CommentItem;

/**
 * The comments of an open store book's chapters. An IdeaLoader loads each chapter's idea counts
 * when the chapter opens; the chapter's last page shows the CPTCommentLayout bar with the
 * chapter's comments (its percent ideas) and its like state. The bar's actions show the comments
 * as ChapCommentLayout rows, open a box with the ZyEditorView (a comment at the chapter's end,
 * percent key 100) or send the like.
 */
class ChapterComments implements CPTCommentLayout.OnChapterCommentClickListener
{
	static final double CHAPTER_END_KEY = 100;

	private final BookBrowserFragment mFragment;
	private final FrameLayout         mFrame;
	private final BookItem            mBook;
	private final IdeaLoader          mLoader;
	CPTCommentLayout                  mBar;

	ChapterComments(BookBrowserFragment fragment, FrameLayout frame, BookItem book)
	{
		mFragment = fragment;
		mFrame = frame;
		mBook = book;
		mLoader = new IdeaLoader(book, null);
	}

	/** A new chapter gets its bar and counts; the bar shows on the chapter's last page. */
	void onPageChanged(LayoutCore core)
	{
		int chapterId = core.getCatalogIndexCur() + 1;
		if (mBar == null || mBar.getChapId() != chapterId)
		{
			if (mBar != null)
				mFrame.removeView(mBar);
			mBar = new CPTCommentLayout(mFrame.getContext());
			mBar.setBookId(mBook.mBookID);
			mBar.setChapId(chapterId);
			mBar.setCommentCount(0);
			mBar.setLikeNum(0);
			mBar.setOnChapterCommentClickListener(this);
			mFrame.addView(mBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					CPTCommentLayout.LAYOUT_HEIGHT, Gravity.BOTTOM));
			loadCounts(mBar);
			sendLike(mBar, null);
		}
		boolean chapterEnd = core.isPositionInCurPage(core.createPositionByCatalog(core.getCatalogIndexCur(), true));
		mBar.setVisibility(chapterEnd ? View.VISIBLE : View.GONE);
		// with the 30-day task entry shown above the bottom line, the bar stands above the entry
		View entry = mFragment.mOverlays.mChapterEndView;
		int bottom = Util.dipToPixel2(36);
		if (entry != null && entry.getVisibility() == View.VISIBLE)
		{
			entry.measure(0, 0);
			bottom = Math.max(bottom, entry.getMeasuredHeight() + ((FrameLayout.LayoutParams) entry.getLayoutParams()).bottomMargin);
		}
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBar.getLayoutParams();
		if (lp.bottomMargin != bottom)
		{
			lp.bottomMargin = bottom;
			mBar.setLayoutParams(lp);
		}
	}

	private void loadCounts(final CPTCommentLayout bar)
	{
		mLoader.loadNum(bar.getChapId(), new Runnable()
		{
			@Override
			public void run()
			{
				bar.setCommentCount(mLoader.getPercentNum(bar.getChapId(), 0.0, 1.0));
			}
		});
	}

	/** Sends the like (null: only asks) and shows the chapter's like count and state. */
	private void sendLike(final CPTCommentLayout bar, Boolean like)
	{
		HttpChannel channel = new HttpChannel(new OnHttpEventListener()
		{
			@Override
			public void onHttpEvent(int eventType, Object data)
			{
				if (eventType != HttpEvent.EVENT_ON_RESPONSE)
					return;
				try
				{
					JSONObject body = new JSONObject((String) data).getJSONObject("body");
					bar.setLikeStatus(body.getBoolean("liked"));
					bar.setLikeNum(body.getInt("likeNum"));
				}
				catch (Exception e)
				{
				}
			}
		});
		channel.getUrlString(URL.appendURLParam(URL.URL_IDEA_CHAPTER_LIKE + "?bookId=" + mBook.mBookID + "&chapterId="
				+ bar.getChapId() + (like == null ? "" : "&like=" + (like ? 1 : 0))));
	}

	@Override
	public void onActionSelected(CPTCommentLayout bar, int action)
	{
		Activity activity = mFragment.getActivity();
		if (activity == null)
			return;
		if (action == CPTCommentLayout.ACTION_VIEW_COMMENTS)
			showComments(activity, bar.getChapId());
		else if (action == CPTCommentLayout.ACTION_WRITE_COMMENT)
			writeComment(activity, bar);
		else
			sendLike(bar, action == CPTCommentLayout.ACTION_LIKE);
	}

	/** The chapter's comments, a page at a time until the last, as comment rows. */
	private void showComments(Activity activity, final int chapterId)
	{
		final LinearLayout rows = new LinearLayout(activity);
		rows.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(rows);
		new AlertDialog.Builder(activity).setTitle(R.string.read_chapter_comments).setView(scroll).show();
		mLoader.loadPercentList(chapterId, 0.0, 1.0, 1, new IdeaLoader.IdeaLoadListener()
		{
			@Override
			public void onResult(boolean success, ArrayList<IdeaItem> list, int pageIndex, int total, boolean isLast)
			{
				for (int i = 0; list != null && i < list.size(); i++)
				{
					ChapCommentLayout row = new ChapCommentLayout(rows.getContext());
					row.bind(toComment(list.get(i)), rows.getChildCount());
					rows.addView(row);
				}
				if (success && !isLast)
					mLoader.loadPercentList(chapterId, 0.0, 1.0, pageIndex + 1, this);
			}
		});
	}

	private static CommentItem toComment(IdeaItem idea)
	{
		CommentItem comment = new CommentItem();
		comment.user.avatarUrl = idea.avatar;
		comment.user.isVip = idea.is_vip;
		comment.user.nickName = idea.nickName;
		comment.user.userName = idea.userName;
		comment.content = idea.content;
		comment.liked = idea.liked;
		comment.likeCount = idea.likeNum;
		return comment;
	}

	/** The comment box; when it closes the chapter's count is loaded again. */
	private void writeComment(Activity activity, final CPTCommentLayout bar)
	{
		ZyEditorView editor = new ZyEditorView(activity);
		editor.setTarget(mBook.mBookID, bar.getChapId(), CHAPTER_END_KEY, true);
		editor.loadEmotPacks();
		AlertDialog box = new AlertDialog.Builder(activity).setTitle(R.string.read_write_comment).setView(editor).create();
		box.setOnDismissListener(dialog -> loadCounts(bar));
		box.show();
	}

	void exit()
	{
		mLoader.exit();
	}
}
