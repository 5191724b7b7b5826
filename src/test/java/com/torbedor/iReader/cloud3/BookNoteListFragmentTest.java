package com.torbedor.iReader.cloud3;

import static com.torbedor.iReader.cloud3.CloudFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cloud3.ui.BookNoteListFragment;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BookNoteListFragmentTest
{
	@Test
	public void loadsNotesAndDeletesOne() throws Exception
	{
		BackendServer server = TestBackend.start();
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		Bundle args = new Bundle();
		args.putString("BookUuid", "book_11002");
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/BookNoteListFragment", args));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		BookNoteListFragment page = (BookNoteListFragment) activity.getCoverFragmentManager().getTopFragment();
		ListView list = (ListView) page.getView().findViewById(R.id.note_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("西游记", ((TextView) page.getView().findViewById(R.id.note_book_name)).getText().toString());
		assertEquals("书签 1 · 笔记 2", ((TextView) page.getView().findViewById(R.id.note_counts)).getText().toString());
		// newest first
		assertEquals("n2", ((LocalIdeaBean) list.getAdapter().getItem(0)).unique);

		JsonObject saved = null;
		for (JsonElement e : server.collection("cloud_notes"))
		{
			if (e.getAsJsonObject().get("uniquecheck").getAsString().equals("n1"))
			{
				saved = e.getAsJsonObject();
			}
		}
		list.getAdapter().getView(1, null, list).findViewById(R.id.note_delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertFalse(server.collection("cloud_notes").contains(saved));
		server.collection("cloud_notes").add(saved);

		// leaving hands back what was deleted
		page.finish();
		java.lang.reflect.Field code = com.torbedor.iReader.ui.fragment.base.BaseFragment.class.getDeclaredField("mResultCode");
		java.lang.reflect.Field data = com.torbedor.iReader.ui.fragment.base.BaseFragment.class.getDeclaredField("mResultData");
		code.setAccessible(true);
		data.setAccessible(true);
		assertEquals(5, code.getInt(page));
		Intent result = (Intent) data.get(page);
		assertTrue(result.getBooleanExtra("ActionDel", false));
		assertEquals(1, result.getIntExtra("DelCount", 0));
		assertEquals("西游记", ((NoteBook) result.getSerializableExtra("NoteBook")).mBookName);
	}

	@Test
	public void deletesAnIdeaNoteAsAnIdea() throws Exception
	{
		BackendServer server = TestBackend.start();
		JsonObject idea = new JsonObject();
		idea.addProperty("usr", "");
		idea.addProperty("book", "book_11002");
		idea.addProperty("notesType", 3);
		idea.addProperty("uniquecheck", "i1");
		idea.addProperty("summary", "石猴出世");
		idea.addProperty("marktime", 1767398400000L);
		server.collection("cloud_notes").add(idea);
		try
		{
			ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
			Bundle args = new Bundle();
			args.putString("BookUuid", "book_11002");
			assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/BookNoteListFragment", args));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
			BookNoteListFragment page = (BookNoteListFragment) activity.getCoverFragmentManager().getTopFragment();
			ListView list = (ListView) page.getView().findViewById(R.id.note_list);
			waitFor(() -> list.getAdapter().getCount() == 3);
			// newest first: the idea
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("石猴出世", ((TextView) row.findViewById(R.id.note_summary)).getText().toString());
			row.findViewById(R.id.note_delete).performClick();
			((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> list.getAdapter().getCount() == 2);
			assertFalse(server.collection("cloud_notes").contains(idea));
		}
		finally
		{
			server.collection("cloud_notes").remove(idea);
		}
	}
}
