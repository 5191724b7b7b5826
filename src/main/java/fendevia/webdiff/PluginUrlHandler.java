package fendevia.webdiff;

import android.net.Uri;

import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

/**
 * A web address that a plugin's page shows instead of the browser: matchType gives the kind of
 * page (0 none) and buildPluginParams its {plugin name, plugin path, page, extra JSON}.
 */
public abstract class PluginUrlHandler
{
    public abstract String getPluginName();

    public abstract int matchType(String url, Uri uri);

    public abstract String[] buildPluginParams(String url, Uri uri, int type);

    public String getPluginPath()
    {
        return DynamicPluginLauncher.getPluginPath(getPluginName());
    }
}
