package com.ss.union.game.sdk.core.base.constant;

/**
 * Where the SDK's server and H5 pages are. The server is the "lgsdk.server" setting (a system
 * property), else the app's "ireader.server"; the H5 pages are the "lgsdk.h5" setting, else the
 * pages shipped in the app's assets.
 */
public class LGUris {
    public static String getServerEnv() {
        return System.getProperty("lgsdk.server_env", "online");
    }

    public static String host() {
        String host = System.getProperty("lgsdk.server", System.getProperty("ireader.server", "http://127.0.0.1:8480"));
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    public static String url(String path) {
        return host() + path;
    }

    public static String h5(String page) {
        return System.getProperty("lgsdk.h5", "file:///android_asset/lgsdk/") + page;
    }

    /**
     * The page of a protocol type (e.g. "privacy", "user"); a full URL is kept as it is.
     */
    public static String protocolUrl(String type) {
        if (type == null || type.contains("://")) {
            return type;
        }
        return h5("protocol.html?type=" + type);
    }
}
