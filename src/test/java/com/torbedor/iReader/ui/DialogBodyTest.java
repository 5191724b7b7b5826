package com.torbedor.iReader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.ui.view.DialogActionListener;
import com.torbedor.iReader.ui.view.DialogBaseCheckContentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogBodyTest
{
	@Test
	public void checkRowTogglesAndButtonsReachListener()
	{
		DialogBaseCheckContentView body = new DialogBaseCheckContentView(RuntimeEnvironment.getApplication());
		body.setContentTexts("删除书籍", "确定删除？");
		body.setCheckContent("同时删除本地文件", false);
		final String[] clicked = new String[1];
		body.setListener(new DialogActionListener()
		{
			@Override
			public void onClickLeftBtn(View v)
			{
				clicked[0] = "left";
			}

			@Override
			public void onClickRightBtn(View v)
			{
				clicked[0] = "right";
			}

			@Override
			public void onClickClose(View v)
			{
				clicked[0] = "close";
			}
		});
		assertEquals("删除书籍", ((TextView) body.findViewById(R.id.Id_dialog_title_tv)).getText().toString());
		assertFalse(body.isSelected());
		body.findViewById(R.id.Id_dialog_check_content_tv).performClick();
		assertTrue(body.isSelected());
		body.findViewById(R.id.Id_dialog_btn_right).performClick();
		assertEquals("right", clicked[0]);
	}
}
