/*
 * Object exposed to page scripts through the WebView, offering closing the page, deep links
 * limited to two scheme prefixes, a JSON snapshot of device and app details, install checks, app
 * launch and downloads. The constructor builds the snapshot once from the view's context, and an
 * OAID listener adds one more key later from its own callback, so both that write and getAppInfo
 * lock on the same JSONObject. Actions that need a Context read it from the JsBrowserView on each
 * call and do nothing when it is null. Activity results are passed on to the handler list given at
 * construction.
 */
package com.ss.union.game.sdk.core.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.ss.union.game.sdk.common.util.DownloadHelper;
import com.ss.union.game.sdk.common.util.RomUtils;
import com.ss.union.game.sdk.common.util.ToastHelper;
import com.ss.union.game.sdk.core.applog.AppLogManager;
import com.ss.union.game.sdk.core.applog.AppLogOaidListener;
import com.ss.union.game.sdk.core.base.event.EventJSONHeaders;
import com.ss.union.game.sdk.core.base.utils.LogCoreUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class JSInterface {

    /**
     * Request code for startDeeplinkForResult, the two scheme prefixes a deep link must start
     * with, and two package names queried by the version helpers.
     */
    public static class JsConstants {
        public static final int DEEPLINK_REQUEST_CODE = 10232;
        public static final String DEEPLINK_SCHEME = "snssdk174592://";
        public static final String VGAME_SCHEME = "vgame://";
        public static final String GAME_UNION_PACKAGE = "com.bd.ad.game.union";
        public static final String HAVE_FUN_PACKAGE = "com.playgame.havefun";
    }

    private JsBrowserView mJSView;
    /**
     * Filled only when the view has a Context at construction; otherwise it stays empty.
     */
    private List<JsHandler> mJSHandlers = new ArrayList<>();
    /**
     * Written once in the constructor and later by the OAID callback; reads and that write are
     * synchronized on this object.
     */
    private JSONObject appInfoObject = new JSONObject();

    public JSInterface(@NonNull JsBrowserView view, @NonNull List<JsHandler> handlers) {
        this.mJSView = view;
        // With no Context the object keeps no handlers and an empty snapshot, so getAppInfo
        // returns "{}".
        if (mJSView.getContext() == null) {
            LogCoreUtils.logBrowser("初始化JSInterface失败，context=null");
            return;
        } else {
            mJSHandlers.addAll(handlers);
        }
        final Context context = mJSView.getContext();
        try {
            String did = AppLogManager.getInstance().getDid();
            appInfoObject.put("os", "Android");
            appInfoObject.put("device_brand", Build.BRAND.toLowerCase());
            appInfoObject.put("device_model", Build.MODEL);
            // An empty string is stored rather than a null device id.
            appInfoObject.put("device_id", TextUtils.isEmpty(did) ? "" : did);
            appInfoObject.put("openudid", EventJSONHeaders.getInstance().getOpenUDID(context));
            String os_version = Build.VERSION.RELEASE;
            try {
                // Long versions are cut to their first 10 characters; a value of 10 or fewer, such
                // as "13", is stored unchanged.
                appInfoObject.put("os_version", os_version != null
                        && os_version.length() > 10 ? os_version.substring(0, 10) : os_version);
            } catch (Exception e) {
            }
            StringBuilder romBuilder = new StringBuilder();
            try {
                // A fixed prefix is added only when RomUtils.isMiui reports true, followed by the
                // incremental build string.
                if (RomUtils.isMiui()) romBuilder.append("MIUI-");
                appInfoObject.put("rom", romBuilder.append(Build.VERSION.INCREMENTAL).toString());
            } catch (Throwable th) {
            }
            // A failure here or in any later put skips the remaining keys, including the OAID
            // listener registration, because the outer catch ends the setup.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.applicationInfo != null) {
                // labelRes is a resource id, so the display name is added only when a positive id
                // exists.
                if (packageInfo.applicationInfo.labelRes > 0) {
                    appInfoObject.put("display_name", context.getString(packageInfo.applicationInfo.labelRes));
                }
                appInfoObject.put("version_code", packageInfo.versionCode);
            }
            appInfoObject.put("sdk_type", "distribution_sdk");
            appInfoObject.put("sdk_version", 1042);
            appInfoObject.put("account_type", "DEVICE");
            // Until the callback runs the snapshot has no oaid key.
            AppLogManager.getInstance().registerOaidListener(new AppLogOaidListener() {
                @Override
                public void onOaidLoaded(String oaid) {
                    try {
                        synchronized (appInfoObject) {
                            appInfoObject.put("oaid", oaid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Version code of the GAME_UNION_PACKAGE app, or -1 when the lookup throws, e.g. because it is
     * not installed.
     */
    private int getYouxiaobangVersionCode(Context context) {
        try {
            String pkgName = JsConstants.GAME_UNION_PACKAGE;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Version name of the same app, or an empty string when the lookup throws.
     */
    @Deprecated
    private String getYouxiaobangVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(JsConstants.GAME_UNION_PACKAGE, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Version code of the HAVE_FUN_PACKAGE app, or -1 when the lookup throws.
     */
    private int getMomoYuVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(JsConstants.HAVE_FUN_PACKAGE, 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Version name of the HAVE_FUN_PACKAGE app, or an empty string when the lookup throws.
     */
    private String getMomoYuVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(JsConstants.HAVE_FUN_PACKAGE, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @JavascriptInterface
    public void closePage() {
        if (mJSView != null) {
            mJSView.close();
        }
    }

    @JavascriptInterface
    public void startDeeplink(String url) {
        Context context = this.mJSView.getContext();
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        String jumpScheme = url;
        if (!jumpScheme.startsWith(JsConstants.DEEPLINK_SCHEME) && !jumpScheme.startsWith(JsConstants.VGAME_SCHEME)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jumpScheme));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme rule as startDeeplink, but the activity is started through the view with
     * DEEPLINK_REQUEST_CODE so its result can come back.
     */
    @JavascriptInterface
    public void startDeeplinkForResult(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.startsWith(JsConstants.DEEPLINK_SCHEME) && !url.startsWith(JsConstants.VGAME_SCHEME)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            mJSView.startActivityForResult(intent, JsConstants.DEEPLINK_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holding the lock keeps the OAID write from running while the snapshot is serialized.
     */
    @JavascriptInterface
    public String getAppInfo() {
        if (appInfoObject == null) {
            return "";
        }
        synchronized (appInfoObject) {
            return appInfoObject.toString();
        }
    }

    @JavascriptInterface
    public boolean isAppInstalled(String packageName) {
        return com.ss.union.game.sdk.common.util.AppInstallUtils.isAppInstalled(packageName);
    }

    /**
     * Starts the app only when it is installed and has a launch intent; every other case ends in a
     * toast asking to download it.
     */
    @JavascriptInterface
    public void launchApp(String packageName) {
        Context context = mJSView.getContext();
        if (context == null) {
            return;
        }
        if (isAppInstalled(packageName)) {
            Intent intent = com.ss.union.game.sdk.common.util.AppInstallUtils.getLaunchIntent(context, packageName);
            if (intent != null) {
                context.startActivity(intent);
                return;
            }
        }
        ToastHelper.getInstance().show("请下载app后继续前往");
    }

    /**
     * Expects JSON with download_url, app_name and pkg_name; missing keys read as "" and malformed
     * JSON leaves them null, and either way the call returns. All three must be non-empty, though
     * only the URL and name are passed on.
     */
    @JavascriptInterface
    public void downloadApp(String downloadInfo) {
        Context context = mJSView.getContext();
        if (context == null || TextUtils.isEmpty(downloadInfo)) {
            return;
        }
        String downloadUrl = null;
        String appName = null;
        String pkgName = null;
        try {
            JSONObject jsonObject = new JSONObject(downloadInfo);
            downloadUrl = jsonObject.optString("download_url");
            appName = jsonObject.optString("app_name");
            pkgName = jsonObject.optString("pkg_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(downloadUrl)
                || TextUtils.isEmpty(appName)
                || TextUtils.isEmpty(pkgName)) {
            return;
        }
        DownloadHelper.startDownload(downloadUrl, appName, true);
    }

    /**
     * Forwards the result to each handler in list order.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (JsHandler jsHandler : mJSHandlers) {
            jsHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
