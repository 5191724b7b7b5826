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

	@Test
	public void insertedImageAndImageEmojiAreSentAsRichTextTags() throws Exception
	{
		BackendServer server = TestBackend.start();
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		ZyEditorView editor = new ZyEditorView(activity);
		activity.setContentView(editor);
		editor.setTarget(98, 1, 3, false);
		java.io.File picked = new java.io.File(activity.getCacheDir(), "picked.jpg");
		java.nio.file.Files.write(picked.toPath(), new byte[] {1, 2, 3, 4, 5});
		editor.getEditText().append("看图");
		editor.getEditText().setSelection(2);
		editor.insertImage(picked.getPath());
		editor.getEditText().append("<好>");
		com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo pictures = new com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo();
		pictures.type = 1;
		pictures.is_free = 1;
		EmotInfo smile = new EmotInfo();
		smile.name = "微笑";
		editor.getEditText().setSelection(editor.getEditText().length());
		editor.clickEmot(pictures, smile);
		editor.submit();
		waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()));

		JsonObject stored = null;
		for (JsonElement e : server.collection("ideas"))
		{
			if (e.getAsJsonObject().get("bookId").getAsInt() == 98) stored = e.getAsJsonObject();
		}
		assertEquals("看图<zyimg>{$图片1$}</zyimg>&lt;好&gt;<zyemot>微笑</zyemot>", stored.get("content").getAsString());
		String url = new org.json.JSONArray(stored.get("pics").getAsString()).getJSONObject(0).getString("url");
		String file = server.collection("editor_images").get(0).getAsJsonObject().get("file").getAsString();
		assertEquals("/editor_images/" + file, new java.net.URL(url).getPath());
		assertEquals(5, new java.io.File(server.getDataDir(), "editor_images/" + file).length());
	}

	@Test
	public void missingImageStopsSubmitAndItsCloseIconTakesItOut() throws Exception
	{
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		ZyEditorView editor = new ZyEditorView(activity);
		activity.setContentView(editor);
		editor.getEditText().append("前");
		editor.getEditText().setSelection(1);
		editor.insertImage("/no/such/picked.jpg");
		editor.submit();
		assertEquals(activity.getString(com.chaozh.iReaderFree.R.string.editor_zyimgspan_path_error), ShadowToast.getTextOfLatestToast());
		assertEquals("前{$图片1$}", editor.getEditText().getText().toString());
		android.widget.EditText edit = editor.getEditText();
		edit.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		edit.layout(0, 0, 1080, 2000);
		edit.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1080, 2000, android.graphics.Bitmap.Config.ARGB_8888)));
		fendevia.span.EditorImageSpan span = edit.getText().getSpans(0, edit.length(), fendevia.span.EditorImageSpan.class)[0];
		int[] at = null;
		for (int y = 0; y < 2000 && at == null; y += 2)
		{
			for (int x = 0; x < 1080 && at == null; x += 2)
			{
				if (span.hitsClose(x, y)) at = new int[] {x, y};
			}
		}
		float x = at[0] + edit.getTotalPaddingLeft() - edit.getScrollX();
		float y = at[1] + edit.getTotalPaddingTop() - edit.getScrollY();
		edit.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
		assertEquals("前", edit.getText().toString());
	}
}
