package com.torbedor.iReader.batch;

import static com.torbedor.iReader.bookshelf.BookShelfTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.batch.ui.DownloadFragment;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.cartoon.CartoonDeleteThread;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DownloadFragmentTest
{
	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static RecyclerView list(DownloadFragment page, int id)
	{
		RecyclerView list = (RecyclerView) page.getView().findViewById(id);
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		return list;
	}

	private static ListView selections(Activity activity) throws Exception
	{
		final ListView list = (ListView) ((ActivityBase) activity).getCoverFragmentManager().getTopFragment().getView().findViewById(R.id.selections_list);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		return list;
	}

	@Test
	public void downloadsListOpenAndDeleteAlbums() throws Exception
	{
		TestBackend.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubPlayerActivity.class).putExtra("albumId", 5001).putExtra("reqType", 26);
		final ClubPlayerActivity activity = Robolectric.buildActivity(ClubPlayerActivity.class, intent).setup().get();
		activity.findViewById(R.id.club_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView chapters = selections(activity);
		assertEquals(3, chapters.getAdapter().getCount());
		chapters.getChildAt(0).performClick();
		chapters.getChildAt(2).performClick();
		TextView download = (TextView) activity.getCoverFragmentManager().getTopFragment().getView().findViewById(R.id.selections_download);
		assertEquals("下载(2)", download.getText().toString());
		download.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final DownloadFragment page = (DownloadFragment) activity.getCoverFragmentManager().getTopFragment();
		final RecyclerView done = (RecyclerView) page.getView().findViewById(R.id.download_list);

		// the free chapter downloads; the paid one waits for a purchase (the stand-in answers unpaid)
		await(() -> BatchDownloaderManager.instance().getTasks().size() == 1 && BatchDownloaderManager.instance().getTasks().get(0).downloadStatus == 8);
		page.getView().findViewById(R.id.download_tab_ing).performClick();
		page.onResume();
		await(() -> done.getAdapter().getItemCount() == 1);
		View row = list(page, R.id.downloading_list).getChildAt(0);
		assertEquals("需要购买", text(row, R.id.download_item_status));
		// a tap asks the server again; still unpaid
		final int toasts = ShadowToast.shownToastCount();
		row.performClick();
		await(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals(activity.getString(R.string.voice_need_fee), ShadowToast.getTextOfLatestToast());
		row.findViewById(R.id.download_item_clear).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, BatchDownloaderManager.instance().getNoneFinishTaskCount());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.downloading_empty).getVisibility());

		page.getView().findViewById(R.id.download_tab_done).performClick();
		row = list(page, R.id.download_list).getChildAt(0);
		assertEquals("三体（有声版）", text(row, R.id.download_item_title));
		assertTrue(text(row, R.id.download_item_count).startsWith("1集"));
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final DownloadDetailFragment detail = (DownloadDetailFragment) activity.getCoverFragmentManager().getTopFragment();
		await(() -> ((RecyclerView) detail.getView().findViewById(R.id.download_list)).getAdapter().getItemCount() == 1);
		assertEquals("第1集 科学边界", text(list(detail, R.id.download_list).getChildAt(0), R.id.download_item_title));
		detail.finish();
		shadowOf(Looper.getMainLooper()).idle();

		page.getView().findViewById(R.id.download_edit).performClick();
		page.getView().findViewById(R.id.btn_select).performClick();
		assertEquals("删除(1)", ((TextView) page.getView().findViewById(R.id.delete_view)).getText().toString());
		page.getView().findViewById(R.id.delete_view).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> done.getAdapter().getItemCount() == 0);
		assertFalse(BatchDownloaderManager.getAlbumDir(5001).exists());
		assertEquals(View.VISIBLE, page.getView().findViewById(R.id.download_empty).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void comicChaptersDownloadAndAreDeletedFromTheMoreMenu() throws Exception
	{
		TestBackend.start();
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/SelectionsFragment?reqType=28&id=8001", null));
		shadowOf(Looper.getMainLooper()).idle();
		selections(activity);
		View page = activity.getCoverFragmentManager().getTopFragment().getView();
		page.findViewById(R.id.btn_select).performClick();
		page.findViewById(R.id.selections_download).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final DownloadFragment downloads = (DownloadFragment) activity.getCoverFragmentManager().getTopFragment();
		await(() -> CartoonDownloadManager.getInstance().getDownloadingList().isEmpty());
		downloads.onResume();
		final RecyclerView done = (RecyclerView) downloads.getView().findViewById(R.id.download_list);
		await(() -> done.getAdapter().getItemCount() == 1);
		View row = list(downloads, R.id.download_list).getChildAt(0);
		assertEquals("小猫历险记", text(row, R.id.download_item_title));
		assertTrue(text(row, R.id.download_item_count).startsWith("2话"));

		row.findViewById(R.id.download_item_more).performClick();
		Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		java.lang.reflect.Field views = windows.getClass().getDeclaredField("mViews");
		views.setAccessible(true);
		List<View> roots = (List<View>) views.get(windows);
		roots.get(roots.size() - 1).findViewById(R.id.menu_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> done.getAdapter().getItemCount() == 0);
		assertNull(CartoonDownloadManager.getInstance().getChapterDownloadPath("8001", 1));
	}

	@Test
	public void aComicFinishingWhileTheAudioDownloadsAreOpenLeavesThemAlone() throws Exception
	{
		TestBackend.start();
		ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
		assertTrue(DynamicPluginLauncher.startActivityOrFragment(activity, "page://main/DownloadFragment?reqType=26", null));
		shadowOf(Looper.getMainLooper()).idle();
		CartoonPaint paint = new CartoonPaint();
		paint.mCartoonId = "8001";
		paint.mPaintId = 2;
		paint.mPaintName = "第2话";
		CartoonDownloadManager.getInstance().addTasks(Arrays.asList(paint));
		await(() -> CartoonDownloadManager.getInstance().getDownloadingList().isEmpty() && !CartoonDownloadManager.mIsDownloading);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof DownloadFragment);
		assertEquals(4, paint.downloadStatus);
		new CartoonDeleteThread("8001", null).run();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
