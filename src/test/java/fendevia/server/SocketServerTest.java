package fendevia.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class SocketServerTest
{
	private static Socket connect(int port) throws Exception
	{
		for (int i = 0; i < 100; i++)
		{
			try
			{
				Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
				s.setSoTimeout(5000);
				return s;
			}
			catch (java.net.ConnectException e)
			{
				Thread.sleep(20);
			}
		}
		throw new AssertionError("server not listening");
	}

	@Test
	public void aLineFromTheClientIsBroadcastBack() throws Exception
	{
		int port;
		try (ServerSocket probe = new ServerSocket(0))
		{
			port = probe.getLocalPort();
		}
		SocketServer server = new SocketServer(port);
		server.start();
		Socket client = connect(port);
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
		Thread.sleep(100);
		Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
		out.write("你好\n");
		out.flush();
		assertEquals("你好", in.readLine());

		server.broadcast("from app");
		assertEquals("from app", in.readLine());
		server.stop();
		assertEquals("server_exit", in.readLine());
		client.close();
	}
}
