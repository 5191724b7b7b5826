package com.torbedor.app.tech.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torbedor.app.tech.trace.api.CompensationLogic;
import com.torbedor.app.tech.trace.api.TraceEvent;
import com.torbedor.backend.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
public class RequestTraceTest
{
	@Test
	public void settingsComeFromTheServerAndBadLevelsAreSkipped() throws Exception
	{
		TestBackend.start();
		RequestProviderImpl provider = new RequestProviderImpl();
		Map<String, Integer> black = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> provider.fetchBlackList(cont));
		assertEquals(2, black.size());
		assertEquals(Integer.valueOf(2), black.get("tech_trace_http"));
		assertEquals(Integer.valueOf(1), black.get("tech_trace_webview"));
		SlsConfig config = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> provider.fetchSlsConfig(cont));
		assertTrue(config.enable);
		assertEquals(200, config.maxCompensationSize);
	}

	@Test
	public void compensationQueueKeepsTheNewestUpToItsLimit() throws Exception
	{
		CompensationLogic.INSTANCE.clearTraces();
		CompensationLogic.INSTANCE.setMaxTraceSize(2);
		SlsTechTraceReporter.INSTANCE.getSent().clear();
		for (int i = 1; i <= 3; i++)
		{
			CompensationLogic.INSTANCE.addTrace(new TraceEvent("trace" + i));
		}
		CompensationLogic.INSTANCE.reportAll();
		for (int i = 0; i < 200 && SlsTechTraceReporter.INSTANCE.getSent().size() < 3; i++) Thread.sleep(10);
		// the oldest was dropped; the count event goes last, at once
		assertEquals("trace2 {}", SlsTechTraceReporter.INSTANCE.getSent().get(0));
		assertEquals("trace3 {}", SlsTechTraceReporter.INSTANCE.getSent().get(1));
		assertTrue(SlsTechTraceReporter.INSTANCE.getSent().get(2).startsWith("tech_trace_compensation_logic! {\"compensationCount\":"));
	}
}
