/*
 * Routes book-detail and user-space web urls to the book-detail plugin. matchType classifies a url
 * as 1 (book), 2 (user space) or 0 (neither). buildPluginParams turns that type into a
 * four-element array: plugin name, plugin path, fragment name and a JSON extra string.
 */
package fendevia.webdiff;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.dync.PluginVersion;

import org.json.JSONObject;

public class BookDetailUrlHandler extends PluginUrlHandler {
    public static final String PLUGIN_BOOK_DETAIL = "pluginwebdiff_bookdetail";

    @Override
    public String getPluginName() {
        return PLUGIN_BOOK_DETAIL;
    }

    @Override
    public int matchType(String url, Uri uri) {
        // The book check runs first, so a url that matches both checks gets type 1.
        if (isBookUrl(url, uri)) {
            return 1;
        }
        if (isUserSpaceUrl(url, uri)) {
            return 2;
        }
        return 0;
    }

    @Override
    public String[] buildPluginParams(String url, Uri uri, int type) {
        String[] args = null;
        switch (type) {
            case 1: {
                String key = uri.getQueryParameter("key");
                // The id is the text after the first "17B" in the key parameter; for example,
                // "17B123" gives "123". It only gates the result: an empty value or "null" in any
                // case leaves args null, and the id itself is not passed on, since args[3] is
                // empty.
                String bookIdStr = key.substring(key.indexOf("17B") + 3);
                if (!TextUtils.isEmpty(bookIdStr) && !"NULL".equalsIgnoreCase(bookIdStr)) {
                    args = new String[4];
                    args[0] = PLUGIN_BOOK_DETAIL;
                    args[1] = getPluginPath();
                    args[2] = "BookDetailFragment";
                    args[3] = "";
                }
                break;
            }
            case 2: {
                args = new String[4];
                args[0] = PLUGIN_BOOK_DETAIL;
                args[1] = getPluginPath();
                args[2] = "PersonalFragment";
                JSONObject extra = new JSONObject();
                try {
                    // A missing "un" parameter means put receives null, which leaves the extra as
                    // "{}".
                    extra.put("userName", uri.getQueryParameter("un"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                args[3] = extra.toString();
                break;
            }
        }
        // Any type other than 1 or 2 returns null.
        return args;
    }

    private boolean isUserSpaceUrl(String url, Uri uri) {
        String user = uri.getQueryParameter("un");
        // Besides the url marker, this requires a non-empty "un" parameter and a plugin version
        // code of at least 630.
        return url.contains("ca=User_Space.Index") && !TextUtils.isEmpty(user) && PluginVersion.getVersionCode() >= 630;
    }

    private boolean isBookUrl(String url, Uri uri) {
        // Plain substring checks that ignore uri, so "key=17B" anywhere in the url counts.
        return url.contains("book.php") && url.contains("key=17B");
    }
}
