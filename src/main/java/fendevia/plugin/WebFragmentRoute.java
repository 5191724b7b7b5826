/*
 * Turns a URI path into a fragment type. For type 1 it supplies a web fragment class in the "main"
 * plugin, with arguments that set a URL and hide the title.
 */
package fendevia.plugin;

import android.net.Uri;
import android.os.Bundle;

public class WebFragmentRoute extends PluginRouteBase {

    @Override
    public String getPluginId() {
        return "main";
    }

    @Override
    public int getFragmentType(String url, Uri uri) {
        String path = uri.getPath();
        if (path.length() > 0) {
            // The path from getPath starts with "/", so this drops it: "/com.a.B" becomes
            // "com.a.B".
            path = path.substring(1, path.length());
        }

        int fragmentType = 0;
        if (path.equals("com.torbedor.iReader.ui.fragment.DiscoverFragment")) {
            // the discover page keeps the default type
        }
        return fragmentType;
    }

    @Override
    public String[] getFragmentInfo(String url, Uri uri, int type) {
        // Only type 1 has fragment info; every other type gets null.
        switch (type) {
            case 1:
                return new String[]{"main", getPluginVersion(), "com.torbedor.iReader.ui.fragment.WebFragment", ""};
            default:
                return null;
        }
    }

    @Override
    public Bundle getFragmentArguments(String url, Uri uri, Bundle bundle, int type) {
        // A null bundle is replaced, so type 1 always returns a usable bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        switch (type) {
            case 1:
                bundle.putString("url","http://www.baidu.com");
                bundle.putBoolean("isShowTitle", false);
                break;

            default:
                // For any other type, null is returned even when a bundle was passed in.
                return null;
        }
        return bundle;
    }
}
