package com.torbedor.iReader.task;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.torbedor.backend.BackendServer;
import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.DATE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShareBookTaskTest
{
	private static final String KEY = "key_summer_task_share_book";

	@Test
	public void todaysTaskIsReportedOnceAndExpiredOneCleared() throws Exception
	{
		BackendServer server = TestBackend.start();
		int before = server.collection("share_tasks").size();
		ShareBookTask.shareBookTask("{\"taskValidEndTime\":\"" + DATE.getDateYMD(System.currentTimeMillis())
				+ " 23:59\",\"actId\":\"summer\",\"taskId\":\"t-share-1\",\"taskType\":\"share\"}");
		ShareBookTask.dispatchSavedTask();
		for (int i = 0; i < 200 && !SPHelperTemp.getInstance().getString(KEY, "").isEmpty(); i++)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("", SPHelperTemp.getInstance().getString(KEY, null));
		assertEquals(before + 1, server.collection("share_tasks").size());
		JsonObject record = server.collection("share_tasks").get(before).getAsJsonObject();
		assertEquals("t-share-1", record.get("taskId").getAsString());

		ShareBookTask.shareBookTask("{\"taskValidEndTime\":\"2001-01-01\",\"taskId\":\"t-old\"}");
		ShareBookTask.dispatchSavedTask();
		assertEquals("", SPHelperTemp.getInstance().getString(KEY, null));
		assertEquals(before + 1, server.collection("share_tasks").size());
	}
}
