package fendevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.backend.TestBackend;
import com.torbedor.iReader.task.gold2.bean.GoldTasknd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import fendevia.dnsmanager.DnsManager;
import fendevia.fileutil.FileUtils;
import fendevia.gold.GoldTaskDb;
import fendevia.io.FileHeader;
import fendevia.retry.RetryInterceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
	@Test
	public void goldTasksAreKeptPerUserAndDay()
	{
		GoldTaskDb db = new GoldTaskDb();
		GoldTasknd task = new GoldTasknd();
		task.setType(2);
		task.setGroupId(7);
		task.setTotalCount(3);
		task.setRemainCount(3);
		task.setStatus(1);
		assertTrue(db.insert("o'neil", task, 1));
		assertTrue(db.hasTask("o'neil", 2));
		assertFalse(db.hasTask("other", 2));

		task.setRemainCount(1);
		assertTrue(db.update("o'neil", task, 1));
		GoldTasknd read = db.queryTask("o'neil", 2);
		assertEquals(7, read.getGroupId());
		assertEquals(1, read.getRemainCount());

		task.setStatus(0);
		db.update("o'neil", task, 1);
		assertNull(db.queryTask("o'neil", 2));
	}

	@Test
	public void dnsConfigFromServerSwapsAndRestoresHosts() throws Exception
	{
		TestBackend.start();
		DnsManager dns = DnsManager.getInstance();
		dns.startCheckIfMainProcess();
		for (int i = 0; i < 500 && dns.getDnsConfig() == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(dns.getDnsConfig());
		String url = "http://book.example/api/x?a=1";
		String swapped = dns.replaceHostWithResolved(url);
		assertEquals("http://127.0.0.1/api/x?a=1", swapped);
		assertTrue(dns.isResolvedHost(swapped));
		assertEquals("book.example", dns.getOriginalHost("127.0.0.1"));
		assertEquals("http://127.0.0.3/p", dns.getAlternateUrl("http://book.example/p", "127.0.0.1", 1));
		assertEquals("http://book.example/p", dns.restoreHost("http://127.0.0.3/p", "127.0.0.1"));
		assertEquals("http://book.example/p", dns.getAlternateUrl("http://book.example/p", "127.0.0.1", 3));
	}

	@Test
	public void headerAndTextFilesReadBack() throws Exception
	{
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		File chm = new File(dir, "a.chm");
		RandomAccessFile out = new RandomAccessFile(chm, "rw");
		out.write(new byte[] { 'P', 'M', 'G', 'L', 2, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 0, (byte) 0xff, 0, 0, 0 });
		out.seek(4);
		FileHeader header = new FileHeader();
		assertTrue(header.readHeader(out));
		out.close();
		assertEquals(2, header.version);
		assertEquals(257, header.pageCount);
		assertEquals(255, header.dataSize);

		String path = new File(dir, "t/note.txt").getPath();
		FileUtils.writeFileText(path, "读书 notes");
		assertEquals("读书 notes", FileUtils.readFileText(path));
		assertEquals("", FileUtils.readFileText(path + ".missing"));
	}

	@Test
	public void failingRequestIsRetriedThenReported() throws Exception
	{
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		com.torbedor.net.RequestInfo info = new com.torbedor.net.RequestInfo();
		info.maxTryCount = 2;
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor()).build();
		try
		{
			client.newCall(new Request.Builder().url("http://127.0.0.1:" + port + "/a").tag(info).build()).execute();
			throw new AssertionError("no failure");
		} catch (java.io.IOException e)
		{
			assertEquals(0x10, info.flags);
			assertEquals("/a", info.path);
			assertEquals(e.getClass().getName(), info.errorName);
		}
	}
}
