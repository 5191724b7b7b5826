package com.torbedor.iReader.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.bookshelf.ui.view.OperateFloatView;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.OperateData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RefreshHeaderViewTest
{
	@Test
	public void immersiveHeaderAddsTheStatusBarOnceAndTakesItBack()
	{
		Context context = RuntimeEnvironment.getApplication();
		int bar = Util.getStatusBarHeight();
		assertTrue(bar > 0);

		BKSFRefreshHeaderView shelfHeader = new BKSFRefreshHeaderView(context);
		shelfHeader.setPadding(0, 20, 0, 0);
		shelfHeader.setImmersive(true);
		shelfHeader.setImmersive(true);
		assertEquals(20 + bar, shelfHeader.getPaddingTop());
		shelfHeader.setImmersive(false);
		assertEquals(20, shelfHeader.getPaddingTop());

		RefreshHeaderView header = new RefreshHeaderView(context);
		header.setImmersive(true);
		header.setPadding(0, 10, 0, 0);
		assertEquals(10 + bar, header.getPaddingTop());
	}

	@Test
	public void operateFloatHandsItsDataToTheListener()
	{
		OperateFloatView floatView = new OperateFloatView(RuntimeEnvironment.getApplication());
		final OperateData[] clicked = new OperateData[2];
		floatView.setFloatClickListener(new OperateFloatView.FloatClickListener()
		{
			@Override
			public void onFloatClick(OperateFloatView view, OperateData item)
			{
				clicked[0] = item;
			}

			@Override
			public void onCloseClick(OperateFloatView view, OperateData item)
			{
				clicked[1] = item;
			}
		});
		OperateData data = new OperateData("file:///no/such/float.png", true);
		floatView.setData(data);
		assertEquals(View.INVISIBLE, floatView.findViewById(com.alimm.tanx.ui.R.id.iv_close).getVisibility());
		assertEquals(Util.dipToPixel2(16), floatView.findViewById(R.id.iv).getPaddingLeft());

		floatView.findViewById(R.id.iv).performClick();
		floatView.findViewById(com.alimm.tanx.ui.R.id.iv_close).performClick();
		assertSame(data, clicked[0]);
		assertSame(data, clicked[1]);
	}
}
