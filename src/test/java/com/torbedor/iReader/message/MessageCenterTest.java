package com.torbedor.iReader.message;

import static com.torbedor.iReader.mine.MineTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.message.data.MsgItemData;
import com.torbedor.iReader.ui.fragment.ClearCacheFragment;
import com.torbedor.iReader.ui.fragment.MessageBaseFragment;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.fragment.MessageListFragment;
import com.torbedor.iReader.ui.presenter.MessageBasePresenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest
{
	/** The account outlives a test in this sandbox: sign out again. */
	@After
	public void signOut()
	{
		Account.getInstance().logout();
	}

	private BackendServer server;
	private ActivityBookShelf activity;
	private ActivityController<ActivityBookShelf> controller;
	private MessageFragment center;

	@After
	public void closeActivity()
	{
		if (controller != null) controller.pause().stop().destroy();
	}

	@Before
	public void openFromMineTab() throws Exception
	{
		server = TestBackend.start();
		JsonArray stored = server.collection("messages");
		synchronized (stored)
		{
			stored.asList().clear();
			stored.addAll(JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend-data/messages.json")),
					StandardCharsets.UTF_8)).getAsJsonArray());
		}
		Account.getInstance().updateAccountInfo("{\"userName\":\"reader1\",\"token\":\"t-reader1\"}", true);
		activity = (controller = Robolectric.buildActivity(ActivityBookShelf.class).setup()).get();
		activity.getTabView(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.mine_message).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		center = (MessageFragment) activity.getCoverFragmentManager().getTopFragment();
	}

	private static MessageBasePresenter presenter(MessageBaseFragment page) throws Exception
	{
		Field f = com.torbedor.iReader.ui.fragment.base.BaseFragment.class.getDeclaredField("mPresenter");
		f.setAccessible(true);
		return (MessageBasePresenter) f.get(page);
	}

	private static View row(MessageBaseFragment page, int position)
	{
		RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.message_list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static void confirmDialog()
	{
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JsonObject stored(String id)
	{
		for (JsonElement e : server.collection("messages"))
		{
			if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
		}
		return null;
	}

	@Test
	public void homeListShowsGroupsThenPagesOfMessages() throws Exception
	{
		final MessageBasePresenter p = presenter(center.getCurrentPage());
		// header, the group, then the first page of 10 messages
		await(() -> p.mData.size() == 12);
		assertEquals("read_header", p.mData.get(0).getStyle());
		assertEquals("msg_group", p.mData.get(1).getStyle());
		assertEquals("书籍更新", p.mData.get(1).getTitle());
		assertEquals("n12", p.mData.get(2).getId());
		row(center.getCurrentPage(), 12).performClick();
		await(() -> p.mData.size() == 14);
		assertEquals("n1", p.mData.get(13).getId());
		assertEquals(activity.getString(R.string.message_loading_not_message),
				((android.widget.TextView) row(center.getCurrentPage(), 14).findViewById(R.id.tips)).getText().toString());
	}

	@Test
	public void groupOpensItsListAndItemIsMarkedRead() throws Exception
	{
		final MessageBasePresenter p = presenter(center.getCurrentPage());
		await(() -> p.mData.size() == 12);
		row(center.getCurrentPage(), 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final MessageListFragment group = (MessageListFragment) activity.getCoverFragmentManager().getTopFragment();
		final MessageBasePresenter gp = presenter(group);
		await(() -> gp.mData.size() == 2);
		assertEquals("g2", gp.mData.get(0).getId());
		row(group, 0).performClick();
		await(() -> stored("g2").get("isRead").getAsInt() == 1);
		assertEquals(0, stored("g1").get("isRead").getAsInt());
	}

	@Test
	public void itemLinkOpensItsScreen() throws Exception
	{
		center.selectTab(1);
		final MessageBasePresenter p = presenter(center.getCurrentPage());
		await(() -> p.mData.size() == 3);
		MsgItemData item = p.mData.get(2);
		assertEquals("r1", item.getId());
		row(center.getCurrentPage(), 2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof ClearCacheFragment);
	}

	@Test
	public void markAllReadDeleteOneDeleteCheckedAndClear() throws Exception
	{
		final MessageBaseFragment page = center.getCurrentPage();
		final MessageBasePresenter p = presenter(page);
		await(() -> p.mData.size() == 12);

		row(page, 0).findViewById(R.id.Id_msg_header).performClick();
		await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		confirmDialog();
		await(() -> stored("n5").get("isRead").getAsInt() == 1 && stored("g1").get("isRead").getAsInt() == 1);
		assertEquals(0, stored("r1").get("isRead").getAsInt());

		row(page, 2).performLongClick();
		confirmDialog();
		await(() -> stored("n12") == null);
		await(() -> p.mData.size() == 11);

		page.getView().findViewById(R.id.message_edit).performClick();
		row(page, 2).performClick();
		row(page, 3).performClick();
		assertEquals(2, p.getCheckedCount());
		page.getView().findViewById(R.id.message_delete_checked).performClick();
		await(() -> stored("n11") == null && stored("n10") == null);
		// the list reloads after the delete; a reload still in flight would refill it after the clear
		await(() -> p.mData.size() > 2 && "n9".equals(p.mData.get(2).getId()));
		assertFalse(stored("n9") == null);

		page.getView().findViewById(R.id.message_clear).performClick();
		confirmDialog();
		await(() -> server.collection("messages").size() == 0);
		await(() -> p.mData.isEmpty());
	}
}
