package fendevia.url;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a URL query from request parameters: the named key first, then the others in name order,
 * each value URL-encoded.
 */
public class UrlSigner {

    public static String buildQuery(Map<String, String> params, String firstKey) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        if (firstKey != null && params.containsKey(firstKey)) {
            append(sb, firstKey, params.get(firstKey));
        }
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals(firstKey)) {
                append(sb, e.getKey(), e.getValue());
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String key, String value) {
        if (sb.length() > 0) {
            sb.append('&');
        }
        try {
            sb.append(key).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            sb.append(key).append('=').append(value);
        }
    }
}
