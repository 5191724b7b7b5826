package com.torbedor.iReader.local;

import static com.torbedor.iReader.bookshelf.BookShelfTabTest.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.local.filelocal.LocalBookFragment;
import com.torbedor.iReader.ui.fragment.WifiSendlistFragment;
import com.torbedor.iReader.wifi.WifiClientManager;
import com.torbedor.wifitransfer.WifiTransferServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WifiSendTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private WifiTransferServer mServer;
	private File               mLocal;
	private ActivityBookShelf  mActivity;

	@Before
	public void setUp() throws Exception
	{
		mServer = new WifiTransferServer(tmp.newFolder("device"), WifiTransferServer.DEFAULT_TYPES);
		mServer.start();
		mLocal = new File(Environment.getExternalStorageDirectory(), "Send");
		mLocal.mkdirs();
		SPHelper.getInstance().setString("localSettingPath", mLocal.getPath());
		SPHelper.getInstance().setInt("fileSortTypeIndexWifi", 1);
		mActivity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
	}

	@After
	public void tearDown()
	{
		mServer.stop();
	}

	private ListView openWifiPage() throws Exception
	{
		Bundle args = new Bundle();
		args.putBoolean("IS_FROM_WIFISENDBOOK", true);
		args.putString("WIFI_SERVER_URL", mServer.getUrl());
		LocalBookFragment page = LocalBookFragmentTest.open(mActivity, args);
		return (ListView) page.getView().findViewById(R.id.local_list);
	}

	private static String row(ListView list, int i)
	{
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	private static AlertDialog confirmLatestDialog(String message)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith(message));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void sendsCheckedBooksAndManagesTheQueue() throws Exception
	{
		byte[] content = new byte[200 * 1024];
		new java.util.Random(7).nextBytes(content);
		Files.write(new File(mLocal, "a.txt").toPath(), content);
		new File(mLocal, "a.txt").setLastModified(2_000_000L);
		LocalBookFragmentTest.book(mLocal, "b.epub", 10, 1_000_000L);
		LocalBookFragmentTest.book(mLocal, "c.doc", 10, 3_000_000L);
		LocalBookFragmentTest.book(mServer.getFolder(), "b.epub", 10, 1_000_000L);
		final ListView list = openWifiPage();

		// The server's types filter the list; the book it holds shows as sent.
		await(() -> list.getAdapter().getCount() == 2 && row(list, 1).endsWith("已传输"));
		assertTrue(row(list, 0).startsWith("a.txt"));
		list.performItemClick(list, 0, 0);
		list.performItemClick(list, 1, 1);
		View root = (View) list.getParent().getParent();
		root.findViewById(R.id.local_send).performClick();

		// b.epub is on the server already: asked first, then both go.
		confirmLatestDialog("这些书对方已经有了");
		final TextView bar = (TextView) root.findViewById(R.id.local_send_bar);
		await(() -> "已传输 2/2，失败 0".equals(bar.getText().toString()));
		assertArrayEquals(content, Files.readAllBytes(new File(mServer.getFolder(), "a.txt").toPath()));

		// The send list: both sent; delete one, then clear all.
		root.findViewById(R.id.local_sendlist).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WifiSendlistFragment sendlist = (WifiSendlistFragment) mActivity.getCoverFragmentManager().getTopFragment();
		final RecyclerView recycler = (RecyclerView) sendlist.getView().findViewById(R.id.wifi_send_recycle);
		recycler.measure(0, 0);
		recycler.layout(0, 0, 480, 800);
		assertEquals(2, recycler.getAdapter().getItemCount());
		assertEquals("传输成功", ((TextView) recycler.getChildAt(0).findViewById(R.id.progress)).getText().toString());
		recycler.getChildAt(0).findViewById(R.id.menu).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menu_delete).performClick();
		assertEquals(1, recycler.getAdapter().getItemCount());

		Toolbar toolbar = (Toolbar) sendlist.getView().findViewById(R.id.toolbar);
		toolbar.getMenu().performIdentifierAction(R.id.menu_wifisend_id, 0);
		confirmLatestDialog("确定清空传输列表吗");
		assertEquals(0, recycler.getAdapter().getItemCount());
		assertEquals(View.VISIBLE, sendlist.getView().findViewById(R.id.wifi_send_empty).getVisibility());
	}

	@Test
	public void lostServerFailsTheSendAndClosesThePage() throws Exception
	{
		LocalBookFragmentTest.book(mLocal, "d.txt", 1000, 1_000_000L);
		final ListView list = openWifiPage();
		await(() -> list.getAdapter().getCount() == 1);
		LocalBookFragment page = (LocalBookFragment) mActivity.getCoverFragmentManager().getTopFragment();
		mServer.stop();
		list.performItemClick(list, 0, 0);
		page.getView().findViewById(R.id.local_send).performClick();

		await(() -> row(list, 0).endsWith("传输失败"));
		confirmLatestDialog("与对方设备的连接已断开");
		assertNotSame(page, mActivity.getCoverFragmentManager().getTopFragment());
	}

	@Test
	public void refusedBookFailsAloneAndTheQueueGoesOn() throws Exception
	{
		WifiTransferServer txtOnly = new WifiTransferServer(tmp.newFolder("txt-only"), java.util.Arrays.asList("TXT"));
		txtOnly.start();
		final java.util.List<String> fails = new java.util.ArrayList<>();
		android.content.IntentFilter filter = new android.content.IntentFilter("ACTION_WIFI_SENDING_LAST_FAIL");
		filter.addAction("ACTION_WIFI_SENDING");
		final int[] progress = new int[3];
		com.torbedor.iReader.idea.ActionObservable.ActionReceiver receiver = new com.torbedor.iReader.idea.ActionObservable.ActionReceiver()
		{
			@Override
			public void onReceive(android.content.Context context, android.content.Intent intent)
			{
				if (intent.hasExtra("msg")) fails.add(intent.getStringExtra("msg"));
				else progress[0] = intent.getIntExtra("current", 0);
				progress[1] = intent.getIntExtra("total", progress[1]);
				progress[2] = intent.getIntExtra("error", progress[2]);
			}
		};
		com.torbedor.iReader.idea.ActionManager.registerBroadcastReceiver(receiver, filter);
		WifiClientManager manager = WifiClientManager.getInstance();
		manager.setServerUrl(txtOnly.getUrl());
		java.util.ArrayList<FileIndexItem> items = new java.util.ArrayList<>();
		for (String name : new String[] {"x.pdf", "gone.txt", "y.txt"})
		{
			FileIndexItem item = new FileIndexItem();
			item.mPath = LocalBookFragmentTest.book(mLocal, name, 50, 1_000_000L).getPath();
			item.mFileName = name;
			items.add(item);
		}
		manager.sendBooks(items, false);
		// A queued book whose file is gone before its turn fails alone; the server is still there.
		assertTrue(new File(items.get(1).mPath).delete());
		await(() -> progress[0] == 3);
		txtOnly.stop();
		com.torbedor.iReader.idea.ActionManager.unregisterBroadcastReceiver(receiver);
		assertEquals(4, items.get(0).mUploadStatus);
		assertEquals(4, items.get(1).mUploadStatus);
		assertEquals(5, items.get(2).mUploadStatus);
		assertEquals(2, fails.size());
		assertEquals("《x.pdf》传输失败：unsupported type", fails.get(0));
		assertTrue(fails.get(1).startsWith("《gone.txt》传输失败："));
		assertEquals(3, progress[1]);
		assertEquals(2, progress[2]);
		assertTrue(new File(txtOnly.getFolder(), "y.txt").exists());
		manager.release();
	}
}
