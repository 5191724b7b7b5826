package fendevia.params;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a URL query ("k=v&...", URL-encoded) from a parameter map.
 */
public class UrlParams
{
    /** The map's entries with a value, leaving out the key named exclude. */
    public static String buildQuery(Map<String, String> params, String exclude)
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet())
        {
            if (e.getKey().equals(exclude) || e.getValue() == null)
            {
                continue;
            }
            if (sb.length() > 0) sb.append('&');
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
