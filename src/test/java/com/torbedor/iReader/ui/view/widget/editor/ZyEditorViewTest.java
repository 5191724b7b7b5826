package com.torbedor.iReader.ui.view.widget.editor;

import static com.torbedor.iReader.cloud3.CloudFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.db.ZyEditorPackDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZyEditorViewTest
{
	private static View findEmot(View view, String text)
	{
		if (view.getTag() instanceof EmotInfo && text.equals(((EmotInfo) view.getTag()).sticker_str))
		{
			return view;
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = findEmot(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void emojiGoesIntoTextLockedPackStaysLockedAndCommentIsSubmitted() throws Exception
	{
		BackendServer server = TestBackend.start();
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		ZyEditorView editor = new ZyEditorView(activity);
		activity.setContentView(editor);
		editor.setTarget(99, 1, 2, false);
		editor.loadEmotPacks();
		waitFor(() -> ZyEditorPackDAO.getInstance().queryAll().size() == 2 && findEmot(editor, "(^_^)") != null);

		findEmot(editor, "(^_^)").performClick();
		assertEquals("(^_^)", editor.getEditText().getText().toString());

		View locked = findEmot(editor, "(⌐■_■)");
		assertNotNull(locked);
		locked.performClick();
		assertEquals("(^_^)", editor.getEditText().getText().toString());
		assertEquals("6元购买后可用", ShadowToast.getTextOfLatestToast());

		editor.getEditText().append(" 好看");
		editor.submit();
		waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", editor.getEditText().getText().toString());
		JsonObject stored = null;
		for (JsonElement e : server.collection("ideas"))
		{
			if (e.getAsJsonObject().get("bookId").getAsInt() == 99)
			{
				stored = e.getAsJsonObject();
			}
		}
		assertEquals("(^_^) 好看", stored.get("content").getAsString());
		assertEquals(2.0, stored.get("group").getAsDouble(), 0);
	}
}
