package fendevia.request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class RequestParams
{
	/**
	 * The params as a URL query, the one named first in front.
	 */
	public static String toQuery(Map<String, String> params, String firstKey)
	{
		StringBuilder query = new StringBuilder();
		if (params.containsKey(firstKey))
		{
			append(query, firstKey, params.get(firstKey));
		}
		for (Map.Entry<String, String> e : params.entrySet())
		{
			if (!e.getKey().equals(firstKey))
			{
				append(query, e.getKey(), e.getValue());
			}
		}
		return query.toString();
	}

	private static void append(StringBuilder query, String key, String value)
	{
		try
		{
			query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
