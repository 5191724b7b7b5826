/*
 * Declares a plugin name for a web plugin configuration that never claims a URL: matchUrl returns
 * 0 and getFragmentParams returns null.
 */
package fendevia.webdiff;

import android.net.Uri;

public class WebDiffConfig extends WebDiffPluginBase {

    /**
     * 插件名
     */
    public static final String PLUGIN_NAME = "pluginwebdiff_config";

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public String[] getFragmentParams(String url, Uri uri, int enterType) {
        return null;
    }

    @Override
    public int matchUrl(String url, Uri uri) {
        return 0;
    }
}
