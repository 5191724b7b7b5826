package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;

import fendevia.tip.ReadTipView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The reader's choice and guide views, which nothing in the program shows yet (README). */
@RunWith(RobolectricTestRunner.class)
public class ReaderDialogsTest
{
	@Test
	public void readTypeChoiceIsToldAfterItsAnimationAndGuideStartsOnlyFromItsButton() throws Exception
	{
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		final List<Integer> chosen = new ArrayList<Integer>();
		ReadTypeDialogView types = new ReadTypeDialogView(activity, chosen::add);
		activity.setContentView(types);
		types.findViewById(R.id.read_by_person_layout).performClick();
		types.findViewById(R.id.read_by_tts_layout).performClick();
		assertTrue(types.findViewById(R.id.read_by_person_image).isSelected());
		assertFalse(types.findViewById(R.id.read_by_tts_image).isSelected());
		assertEquals(View.INVISIBLE, types.findViewById(R.id.read_by_tts_bg).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, chosen.size());
		assertEquals(ReadTypeDialogView.ReadTypeListener.TYPE_PERSON, (int) chosen.get(0));

		TTSGuideView guide = new TTSGuideView(activity);
		final List<String> started = new ArrayList<String>();
		guide.setListener(() -> started.add("start"));
		View button = guide.findViewById(R.id.Id_guide_tts_start_btn);
		assertEquals(View.GONE, button.getVisibility());
		// the quick-click guard counts wall-clock time from the clicks above
		Thread.sleep(600);
		guide.performClick();
		assertEquals(View.VISIBLE, button.getVisibility());
		Thread.sleep(600);
		guide.performClick();
		assertTrue(started.isEmpty());
		Thread.sleep(600);
		button.performClick();
		assertEquals(1, started.size());
	}

	@Test
	public void readTipModeOneAsksForARemarkElseARating()
	{
		ReadTipView tip = new ReadTipView(Robolectric.buildActivity(ActivityBookShelf.class).setup().get());
		tip.switchMode(1);
		assertEquals(View.VISIBLE, tip.getRootView().findViewById(R.id.remark_view).getVisibility());
		assertEquals(View.GONE, tip.getRootView().findViewById(R.id.start_view).getVisibility());
		tip.switchMode(2);
		assertEquals(View.GONE, tip.getRootView().findViewById(R.id.remark_view).getVisibility());
		assertEquals(View.VISIBLE, tip.getRootView().findViewById(R.id.start_view).getVisibility());
		final List<View> dismissed = new ArrayList<View>();
		tip.setDismissListener(dismissed::add);
		tip.getRootView().findViewById(R.id.close).performClick();
		tip.getRootView().performClick();
		assertEquals(2, dismissed.size());
	}
}
