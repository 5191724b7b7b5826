package com.torbedor.iReader.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fendevia.comment.CommentItem;

@RunWith(RobolectricTestRunner.class)
public class CommentRowsTest
{
	@Test
	public void commentRowShowsVipNicknameContentAndToggledLike()
	{
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		ChapCommentLayout row = new ChapCommentLayout(activity);
		CommentItem item = new CommentItem();
		item.user.userName = "u3";
		item.user.isVip = true;
		item.content = "开篇气势宏大";
		item.time = "2026-06-01";
		item.likeCount = 9999;
		row.bind(item, 0);

		List<TextView> texts = new ArrayList<TextView>();
		collect(row, texts);
		TextView nickname = texts.get(0);
		assertEquals("u3", nickname.getText().toString());
		assertNotNull(nickname.getCompoundDrawables()[2]);
		assertEquals("开篇气势宏大", texts.get(1).getText().toString());
		assertEquals(View.GONE, row.getChildAt(0).getVisibility());
		TextView count = texts.get(texts.size() - 1);
		assertEquals("9999", count.getText().toString());

		item.liked = true;
		item.likeCount++;
		row.updateLike(item, true);
		assertEquals("1万", count.getText().toString());
		assertEquals(0xFFE8554D, count.getCurrentTextColor());

		item.user.isVip = false;
		item.displayContent = "[表情]";
		row.bind(item, 1);
		assertNull(nickname.getCompoundDrawables()[2]);
		assertEquals("[表情]", texts.get(1).getText().toString());
		assertEquals(View.VISIBLE, row.getChildAt(0).getVisibility());
	}

	@Test
	public void chapterEndBarReportsActionsAndCounts()
	{
		pauseClicks();
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		CPTCommentLayout bar = new CPTCommentLayout(activity);
		final List<Integer> actions = new ArrayList<Integer>();
		bar.setOnChapterCommentClickListener(new CPTCommentLayout.OnChapterCommentClickListener()
		{
			@Override
			public void onActionSelected(CPTCommentLayout layout, int action)
			{
				actions.add(action);
			}
		});
		TextView comments = (TextView) bar.getChildAt(0);
		TextView like = (TextView) bar.getChildAt(2);
		bar.setCommentCount(0);
		bar.setLikeNum(0);
		assertEquals("抢首评", comments.getText().toString());
		comments.performClick();
		pauseClicks();
		bar.setCommentCount(150);
		assertEquals("章评（99+）", comments.getText().toString());
		comments.performClick();
		pauseClicks();
		like.performClick();
		assertEquals("点赞（1）", like.getText().toString());
		// a second tap within 500 ms is dropped
		like.performClick();
		assertEquals("点赞（1）", like.getText().toString());
		pauseClicks();
		like.performClick();
		assertEquals("点赞", like.getText().toString());
		assertEquals(java.util.Arrays.asList(CPTCommentLayout.ACTION_WRITE_COMMENT, CPTCommentLayout.ACTION_VIEW_COMMENTS,
				CPTCommentLayout.ACTION_LIKE, CPTCommentLayout.ACTION_UNLIKE), actions);
	}

	/** Lets the quick-click window (500 ms) pass. */
	private static void pauseClicks()
	{
		try
		{
			Thread.sleep(520);
		} catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(520));
	}

	private static void collect(View view, List<TextView> out)
	{
		if (view instanceof TextView && !(view instanceof AgreeView))
		{
			out.add((TextView) view);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
