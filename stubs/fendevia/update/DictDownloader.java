package fendevia.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the iciba SDK's data file downloader (third party): fetches the data XML, keeps it
 * in the temp folder and answers the version it declares (-1 when it can't be had). The setting
 * "iciba.server" (a base URL, e.g. file:/dir or http://127.0.0.1:port) replaces iciba's host.
 */
public class DictDownloader
{
	private static final Pattern VERSION = Pattern.compile("version\\s*(?:=\\s*\"|>)\\s*(\\d+)");

	File file;

	int download(String url)
	{
		String base = System.getProperty("iciba.server");
		if (base != null)
		{
			url = url.replaceFirst("^https?://[^/]+", base);
		}
		try (InputStream in = new URL(url).openStream())
		{
			file = File.createTempFile("dmdata-iciba", ".xml");
			StringBuilder text = new StringBuilder();
			byte[] buf = new byte[4096];
			try (FileOutputStream out = new FileOutputStream(file))
			{
				for (int n; (n = in.read(buf)) != -1; )
				{
					out.write(buf, 0, n);
					text.append(new String(buf, 0, n, "UTF-8"));
				}
			}
			Matcher m = VERSION.matcher(text);
			return m.find() ? Integer.parseInt(m.group(1)) : -1;
		}
		catch (Exception e)
		{
			return -1;
		}
	}
}
