package fendevia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a URL query from a parameter map.
 */
public class QueryStringUtil
{
	/** "?k=v&..." of the map's entries, URL-encoded, leaving out the key named exclude. */
	public static String toQueryString(Map<String, String> params, String exclude)
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet())
		{
			if (e.getKey().equals(exclude) || e.getValue() == null)
			{
				continue;
			}
			sb.append(sb.length() == 0 ? '?' : '&');
			try
			{
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			catch (UnsupportedEncodingException ex)
			{
				throw new IllegalStateException(ex);
			}
		}
		return sb.toString();
	}
}
