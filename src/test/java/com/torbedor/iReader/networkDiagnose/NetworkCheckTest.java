package com.torbedor.iReader.networkDiagnose;

import static com.torbedor.iReader.mine.MineTabTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.task.DNSLookupTask;
import com.torbedor.iReader.networkDiagnose.task.DNSServerTask;
import com.torbedor.iReader.networkDiagnose.task.HttpTask;
import com.torbedor.iReader.networkDiagnose.task.TaskListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkCheckTest
{
	/** Keeps what a task reported. */
	static class Report<T> implements TaskListener<T>
	{
		final List<Object> results = new ArrayList<>();

		@Override
		public void onSuccess(T result)
		{
			results.add(result);
		}

		@Override
		public void onFailed(DiagnoseException e)
		{
			results.add(e);
		}
	}

	@Test
	public void stepsReportAgainstTheStandInHost() throws Exception
	{
		TestBackend.start();
		final Report<DNSDiagnoseResult> dns = new Report<>();
		DNSLookupTask lookup = new DNSLookupTask(dns, "localhost");
		lookup.execute();
		final Report<HttpDiagnoseResult> http = new Report<>();
		new HttpTask(http, URL.URL_GET_SEARCH_KEYS).execute();
		final Report<HttpDiagnoseResult> missing = new Report<>();
		new HttpTask(missing, URL.URL_BASE_PHP + "/api/no/such/path").execute();
		final Report<DNSServerResult> server = new Report<>();
		new DNSServerTask(server).execute();

		await(() -> !dns.results.isEmpty() && !http.results.isEmpty() && !missing.results.isEmpty());
		assertEquals("127.0.0.1", ((DNSDiagnoseResult) dns.results.get(0)).getAddress());
		assertTrue(lookup.isSucceed());
		assertTrue(((HttpDiagnoseResult) http.results.get(0)).getResponse().contains("\"code\":0"));
		assertTrue(missing.results.get(0) instanceof DiagnoseException);
		assertEquals(1, server.results.size());
	}

	@Test
	public void emptyTargetFailsAtOnce()
	{
		Report<DNSDiagnoseResult> dns = new Report<>();
		new DNSLookupTask(dns, "").execute();
		assertEquals("地址不能为空", ((DiagnoseException) dns.results.get(0)).getMessage());
	}
}
