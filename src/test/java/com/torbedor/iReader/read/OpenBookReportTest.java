package com.torbedor.iReader.read;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.chaozh.iReaderFree.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.app.APP;
import com.torbedor.report.report.ReportField;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import fendevia.openbook.OpenBookReport;
import fendevia.report.ReportBase;

@RunWith(RobolectricTestRunner.class)
public class OpenBookReportTest
{
	@Test
	public void aBookTheReaderCannotOpenIsReportedToTheLogServer() throws Exception
	{
		BackendServer server = TestBackend.start();
		JsonArray logs = server.collection("logs");
		int before = logs.size();
		String pdf = ReaderTest.writeBook("broken.pdf", "%PDF-1.4", "UTF-8");
		ReaderTest.openFromShelf(pdf);
		for (int i = 0; i < 500 && logs.size() == before; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		JsonObject log = logs.get(logs.size() - 1).getAsJsonObject();
		assertEquals("android.ireader.failed.slient", log.get("topic").getAsString());
		JSONObject data = new JSONObject(log.get("data").getAsString()).getJSONObject("params").getJSONObject("data");
		assertEquals("7", data.getString(ReportBase.KEY_SCENE_REASON));
		assertTrue(data.getString(ReportBase.KEY_ERROR_MSG).length() > 0);
		assertTrue("a local book is kept", new File(pdf).exists());
	}

	@Test
	public void aStoreBookThatFailsIsPackedIntoTheReportAndRemoved() throws Exception
	{
		String path = ReaderTest.writeBook("store.epub", "not an epub", "UTF-8");
		Map<String, String> params = new HashMap<String, String>();
		params.put(OpenBookReport.KEY_SCENE_REASON, String.valueOf(OpenBookReport.SCENE_OPEN_FAIL));
		params.put(OpenBookReport.KEY_BOOK_PATH, path);
		params.put(OpenBookReport.KEY_BOOK_ID, "123");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		OpenBookReport report = new OpenBookReport(new ReportField(OpenBookReport.REPORT_TYPE, "open"), params);
		Map<String, String> built = report.build();

		assertEquals("123", built.get(OpenBookReport.KEY_BOOK_ID));
		assertEquals("WARNING", built.get("severity"));
		assertEquals(APP.getString(R.string.open_book_fail), built.get(ReportBase.KEY_ERROR_MSG));
		assertFalse(new File(path).exists());
		try (ZipFile zip = new ZipFile(report.getZipPath()))
		{
			assertTrue(zip.getEntry("store.epub") != null);
			assertTrue(zip.getEntry("info.json") != null);
		}

		params = new HashMap<String, String>();
		params.put(OpenBookReport.KEY_SCENE_REASON, String.valueOf(OpenBookReport.SCENE_OPEN_FAIL));
		params.put(OpenBookReport.KEY_BOOK_PATH, path = ReaderTest.writeBook("other.epub", "x", "UTF-8"));
		params.put(OpenBookReport.KEY_BOOK_ID, "not a number");
		new OpenBookReport(new ReportField(OpenBookReport.REPORT_TYPE, "open"), params).build();
		assertTrue("an unparsable id deletes nothing", new File(path).exists());
	}
}
