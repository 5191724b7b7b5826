package com.torbedor.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.app.PATH;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipInputStream;

import fendevia.network.UploadType;
import fendevia.report.ErrorReporter;

@RunWith(RobolectricTestRunner.class)
public class MonitorUploaderTest
{
	private BackendServer mServer;
	private File mLogDir;
	private final boolean[] mResult = new boolean[1];

	@Before
	public void setUp() throws Exception
	{
		mServer = TestBackend.start();
		mLogDir = new File(PATH.getMonitorLogPath());
		mLogDir.mkdirs();
		for (int i = 1; i <= 3; i++)
		{
			Files.write(new File(mLogDir, "100" + i).toPath(), ("log " + i + "\n").getBytes(StandardCharsets.UTF_8));
		}
	}

	private MonitorUploader uploader(Bundle options)
	{
		MonitorUploader uploader = new MonitorUploader(mLogDir.getPath(), "", null, UploadType.MONITOR);
		uploader.readOptions(options);
		uploader.setUploadListener(new MonitorUploader.UploadListener()
		{
			@Override
			public void onUploadResult(MonitorUploader u, boolean result)
			{
				mResult[0] = result;
			}

			@Override
			public void onUploadStart(MonitorUploader u)
			{
			}
		});
		return uploader;
	}

	private JsonObject lastUpload()
	{
		return mServer.collection("log_uploads").get(mServer.collection("log_uploads").size() - 1).getAsJsonObject();
	}

	@Test
	public void newestLogsAreZippedAndUploaded() throws Exception
	{
		Bundle options = new Bundle();
		options.putBoolean(MonitorUploader.KEY_COMPRESS, true);
		options.putString(MonitorUploader.KEY_META_DATA, "{\"device\":\"test\"}");
		uploader(options).upload();
		assertTrue(mResult[0]);

		JsonObject record = lastUpload();
		assertFalse(record.get("encrypted").getAsBoolean());
		assertEquals("[\"LogData\",\"MetaData\"]", record.get("entries").toString());
		byte[] body = Files.readAllBytes(new File(mServer.getDataDir(), "logs/" + record.get("usr").getAsString() + "-" + record.get("ts").getAsString() + ".bin").toPath());
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body));
		zip.getNextEntry();
		ByteArrayOutputStream logData = new ByteArrayOutputStream();
		byte[] buf = new byte[256];
		for (int n; (n = zip.read(buf)) > 0; ) logData.write(buf, 0, n);
		// the two newest of three files (DEFAULT_MAX_FILES)
		assertEquals("log 2\nlog 3\n", logData.toString("UTF-8"));
	}

	@Test
	public void encryptedUploadSendsTheKeyFrame()
	{
		Bundle options = new Bundle();
		options.putBoolean(MonitorUploader.KEY_COMPRESS, true);
		options.putBoolean(MonitorUploader.KEY_ENCRYPT, true);
		int before = mServer.collection("log_uploads").size();
		uploader(options).upload();
		assertTrue(mResult[0]);
		assertEquals(before + 1, mServer.collection("log_uploads").size());
		assertTrue(lastUpload().get("encrypted").getAsBoolean());
	}

	@Test
	public void tooLargeOrBadTargetIsReportedNotSent()
	{
		Bundle options = new Bundle();
		options.putInt(MonitorUploader.KEY_MAX_SIZE, 3);
		int before = mServer.collection("log_uploads").size();
		mResult[0] = true;
		uploader(options).upload();
		assertFalse(mResult[0]);
		assertTrue(last().contains("file is too large"));

		MonitorUploader custom = new MonitorUploader(mLogDir.getPath(), "", "ftp://nowhere", UploadType.CUSTOM_URL);
		custom.readOptions(new Bundle());
		custom.upload();
		assertTrue(last().contains("Upload url error!"));
		assertEquals(before, mServer.collection("log_uploads").size());
	}

	private static String last()
	{
		return ErrorReporter.getInstance().getReports().get(ErrorReporter.getInstance().getReports().size() - 1);
	}
}
