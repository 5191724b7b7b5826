package fendevia.plugin;

import android.net.Uri;
import android.os.Bundle;

import com.torbedor.iReader.plugin.dync.PluginVersion;

/**
 * A route to a plugin's page: getFragmentType gives the kind of page for an address (0 none),
 * getFragmentInfo its {plugin id, version, page, extra JSON} and getFragmentArguments its
 * arguments.
 */
public abstract class PluginRouteBase
{
    public boolean isBuiltIn()
    {
        return true;
    }

    public abstract String getPluginId();

    public abstract int getFragmentType(String url, Uri uri);

    public abstract String[] getFragmentInfo(String url, Uri uri, int type);

    public Bundle getFragmentArguments(String url, Uri uri, Bundle bundle, int type)
    {
        return bundle;
    }

    public String getPluginVersion()
    {
        return String.valueOf(PluginVersion.getVersionCode());
    }
}
