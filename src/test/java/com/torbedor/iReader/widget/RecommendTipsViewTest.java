package com.torbedor.iReader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.recommend.NovelRecommendActivity;
import com.torbedor.iReader.recommend.presenter.RecommendManager;
import com.torbedor.iReader.widget.novelrecommend.RecommendTipsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecommendTipsViewTest
{
	@Test
	public void tipOpensTheRecommendedNovelsAndIsDone() throws Exception
	{
		TestBackend.start();
		ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		FrameLayout frame = new FrameLayout(shelf);
		shelf.setContentView(frame);
		RecommendTipsView tips = new RecommendTipsView(shelf, 1);
		tips.setContainer(frame, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tips.show();
		assertTrue(tips.isShowing());
		assertEquals("热门小说推荐", ((TextView) frame.findViewById(R.id.novel_recommend_title)).getText().toString());

		frame.findViewById(R.id.novel_recommend_action).performClick();
		assertFalse(tips.isShowing());
		assertTrue(RecommendManager.isTaskCompleted(1));
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(NovelRecommendActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("from_source", 0));

		NovelRecommendActivity page = Robolectric.buildActivity(NovelRecommendActivity.class, intent).setup().get();
		ListView list = (ListView) page.findViewById(R.id.novel_recommend_list);
		for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("三体 · 刘慈欣", list.getAdapter().getItem(0));
	}
}
