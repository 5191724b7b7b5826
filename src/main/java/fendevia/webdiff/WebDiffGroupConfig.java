/*
 * Routes group-detail URLs to CircleDetailFragment inside the pluginwebdiff_djgroup plugin, with
 * preloading disabled.
 */
package fendevia.webdiff;

import android.net.Uri;

import com.torbedor.iReader.plugin.dync.PluginUtil;

/**
 * 圈子详情页的插件配置
 */
public class WebDiffGroupConfig extends WebDiffPluginBase {

    /**
     * 插件名
     */
    public static final String PLUGIN_NAME = "pluginwebdiff_djgroup";

    @Override
    public String getPluginName() {
        return PLUGIN_NAME;
    }

    @Override
    public boolean isPreloadEnabled() {
        return false;
    }

    @Override
    public String[] getFragmentParams(String url, Uri uri, int enterType) {
        // Order: plugin name, plugin path, fragment class name, then an empty trailing string.
        return new String[]{PLUGIN_NAME, getPluginPath(), "CircleDetailFragment", ""};
    }

    @Override
    public int matchUrl(String url, Uri uri) {
        // Returns 1 only for plugin version 650 or later with a Group.Show action, no assn_ id and
        // no from=dtopic. For example, ca=Group.Show&id=12 matches but ca=Group.Show&id=assn_3
        // does not.
        return PluginUtil.getPluginVersion() >= 650
                && (url.contains("ca=Group.Show") || url.contains("ca=Sns_Group.Show"))
                && !(url.contains("id=assn_") || url.contains("Id=assn_"))
                && !url.contains("from=dtopic")
                ? 1 : 0;
    }
}
