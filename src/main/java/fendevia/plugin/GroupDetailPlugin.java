/*
 * Sends group-show page URLs to a plugin fragment: getFragmentType picks type 1 for matching URLs,
 * and getFragmentInfo supplies the plugin id, version and fragment class name.
 */
package fendevia.plugin;

import android.net.Uri;

import com.torbedor.iReader.plugin.dync.DyncPluginUtil;

public class GroupDetailPlugin extends PluginRouteBase {
    public static final String PLUGIN_ID = "pluginwebdiff_djgroup";

    @Override
    public boolean isBuiltIn() {
        return false;
    }

    @Override
    public String getPluginId() {
        return PLUGIN_ID;
    }

    @Override
    public int getFragmentType(String url, Uri uri) {
        int type = 0;
        // Type 1 needs a DyncPluginUtil version code of at least 650, a Group.Show or
        // Sns_Group.Show action, and none of the three excluded markers. These are plain substring
        // tests, so "id=assn_" also matches inside longer parameter names.
        if (DyncPluginUtil.getVersionCode() >= 650 && (url.contains("ca=Group.Show") || url.contains("ca=Sns_Group.Show"))
                && !url.contains("id=assn_")
                && !url.contains("Id=assn_")
                && !url.contains("from=dtopic"))
            type = 1;
        return type;
    }

    @Override
    public String[] getFragmentInfo(String url, Uri uri, int type) {
        // The type argument is ignored, so the same info is returned for any type. The last
        // element is empty.
        return new String[]{PLUGIN_ID, getPluginVersion(), "CircleDetailFragment", ""};
    }
}
