package fendevia.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a body to a url on the calling thread and returns the answer's text.
 */
public class HttpUploader
{
	private static final int TIMEOUT = 30 * 1000;

	/** Big-endian, four bytes. */
	public static byte[] intToBytes(int value)
	{
		return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
	}

	/** The answer's body, or null when the request fails. */
	public String post(String type, String url, byte[] body)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("X-Log-Type", type);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while (in != null && (n = in.read(buf)) != -1)
			{
				answer.write(buf, 0, n);
			}
			if (in != null) in.close();
			return new String(answer.toByteArray(), StandardCharsets.UTF_8);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (conn != null) conn.disconnect();
		}
	}
}
