package fendevia.webdiff;

import android.net.Uri;

import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;

/**
 * A web-page plugin: matchUrl gives the kind of page it shows for a web address (0 none) and
 * getFragmentParams its {plugin name, plugin path, page, extra JSON}.
 */
public abstract class WebDiffPluginBase
{
    public abstract String getPluginName();

    public boolean isPreloadEnabled()
    {
        return true;
    }

    public abstract String[] getFragmentParams(String url, Uri uri, int enterType);

    public abstract int matchUrl(String url, Uri uri);

    public String getPluginPath()
    {
        return DynamicPluginLauncher.getPluginPath(getPluginName());
    }
}
