/*
 * Turns JSON requests from web pages into native account actions: third-party login, opening
 * LoginActivity in several modes, launching a companion app or loading its download page, and
 * returning authorization results to script by loading a javascript: URL into the WebView. Login
 * and authorization work is posted to the application handler, and WebView loads run on a UI
 * thread or handler. Every LoginActivity launch uses request code 28672 and the same bottom-in
 * transition. The only shared state is the static accountCallback, handed to each weibo/qq login.
 */
package fendevia.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.webkit.WebView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountRequestCallback;
import com.torbedor.iReader.account.BindPhoneQuery;
import com.torbedor.iReader.account.BundCallback;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.LauncherByType;
import com.torbedor.iReader.account.LauncherForType;
import com.torbedor.iReader.account.Login.ui.LoginActivity;
import com.torbedor.iReader.account.ThirdLogin;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.read.util.AuthEventUtil;
import com.torbedor.iReader.task.gold.GoldUtil;
import com.torbedor.iReader.thirdAuthor.ThirdAuthData;
import com.torbedor.iReader.thirdAuthor.ThirdAuthListener;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorizer;
import com.torbedor.iReader.tools.PackageUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsBridge {

    /**
     * Shared by every weibo/qq login; it answers true to both the before-change and after-change
     * hooks.
     */
    private static IAccountChangeCallback accountCallback = new IAccountChangeCallback() {

        @Override
        public boolean onBeforeAccountChange(String oldJson, String newJson) {
            return true;
        }

        @Override
        public boolean onAfterAccountChange(String oldJson, String newJson) {
            return true;
        }
    };

    /**
     * Post-login navigation for weibo/qq logins, driven by the ActionType, Url and NavIndex of the
     * JS request that started the login.
     */
    private static class LoginCallback implements BundCallback {

        private String url;
        private String navIndex;
        private String actionType;

        /**
         * Parsed once up front; missing keys become empty strings and NavIndex becomes "0". A
         * parse exception is dropped, and the fields then stay null.
         */
        public LoginCallback(String data) {
            try {
                JSONObject obj = new JSONObject(data);
                actionType = obj.optString("ActionType", "");
                url = obj.optString("Url", "");
                navIndex = obj.optString("NavIndex", "0");
            } catch (Exception e) {
            }
        }

        @Override
        public void onBundComplete(boolean isSuccess, int type, String msg) {
            // Failure and cancel produce no toast and no navigation here.
            if (isSuccess) {
                APP.showToast(APP.getString(R.string.authorize_sucess));
                // Navigation is posted to the current handler; with no handler the success toast
                // is the only effect.
                Handler handler = APP.getCurrHandler();
                if (handler == null) {
                    return;
                }
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Captured before the current activity may be finished below; that
                            // same instance is passed to the router.
                            Activity activity = APP.getCurrActivity();
                            // Only ActionType "goUrl" with a non-empty Url navigates; any other
                            // action just leaves the toast.
                            if (actionType.equalsIgnoreCase("goUrl") && !TextUtils.isEmpty(url)) {
                                // Any screen other than the bookshelf is finished before the
                                // target is opened.
                                if (!(APP.getCurrActivity() instanceof ActivityBookShelf)) {
                                    APP.getCurrActivity().finish();
                                }
                                // NavIndex "-1" opens Url with openUrl. Any other value, including
                                // the default "0", calls openMainUrl, unless the current activity
                                // is the bookshelf, where nothing is opened.
                                if (navIndex.equalsIgnoreCase("-1")) {
                                    if (activity != null) {
                                        com.torbedor.iReader.Entrance.EntranceRouter.openUrl(activity, url,
                                                false);


                                    }

                                } else {

                                    if ((APP.getCurrActivity() instanceof ActivityBookShelf)) {

                                        ActivityBookShelf bookShelf = (ActivityBookShelf) APP.getCurrActivity();
                                    } else {
                                        com.torbedor.iReader.Entrance.EntranceRouter.openMainUrl(activity, url, "");


                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Navigation errors are printed and not rethrown out of the posted
                            // task.
                            e.printStackTrace();

                        }
                    }
                });


            }
        }

        @Override
        public void onBundStart() {
        }

        @Override
        public void onBundCancel() {
        }

    }

    /**
     * Dispatches on the case-insensitive Type field. "weibo" and "qq" start a third-party login on
     * the application handler, "ireader" opens LoginActivity, and any other value does nothing.
     */
    public void login(final Activity activity, final JSONObject json) {
        String type = json.optString("Type", "");

        if (type.equalsIgnoreCase("weibo")) {
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {

                    com.torbedor.iReader.account.BindOptions data = new com.torbedor.iReader.account.BindOptions();
                    // A fresh LoginCallback is built from the whole request, so its ActionType,
                    // Url and NavIndex decide what happens after a successful login.
                    data.setBundCallback(new LoginCallback(json.toString()));
                    data.setAccountChangeCallback(accountCallback);
                    new ThirdLogin(data).login(APP.getAppContext(), "weibo");
                }
            });

        } else if (type.equalsIgnoreCase("qq")) {
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {

                    com.torbedor.iReader.account.BindOptions data = new com.torbedor.iReader.account.BindOptions();
                    data.setBundCallback(new LoginCallback(json.toString()));
                    data.setAccountChangeCallback(accountCallback);
                    new ThirdLogin(data).login(APP.getAppContext(), "qq");
                }
            });

        } else if (type.equalsIgnoreCase("ireader")) {
            LauncherByType by = LauncherByType.JSAuthor;
            boolean isChangeUser = false;
            if (json != null) {
                // BySwitchUser true selects JSSwitchUser as the launcher reason instead of
                // JSAuthor; an absent key reads as false.
                isChangeUser = json.optBoolean("BySwitchUser");
            }
            if (isChangeUser) {//判断是否是切换用户行为
                by = LauncherByType.JSSwitchUser;
            }
            Intent intent = new Intent(activity, LoginActivity.class);
            // The full request travels to LoginActivity as the "data" extra.
            intent.putExtra("data", json.toString());
            intent.putExtra("LauncherBy", by);
            // 28672 is the request code used by every LoginActivity launch in this class, so
            // onActivityResult sees all of them under one code.
            activity.startActivityForResult(intent, 28672);
            Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
            // Clears the account's pending login data once the login screen has been started.
            Account.getInstance().setPendingLoginData(null);
        }
    }

    //JS桥  更换手机号
    public void openChangePhone(Activity activity, JSONObject json) {
        LauncherByType by = LauncherByType.JSChangePhone;
        Intent intent = new Intent(activity, LoginActivity.class);
        // Unlike login, a null json is accepted here; the "data" extra is then left out.
        if (json != null) {
            intent.putExtra("data", json.toString());
        }
        intent.putExtra("LauncherFor", LauncherForType.CHANGE_PHONE_NEW);
        intent.putExtra("LauncherBy", by);
        activity.startActivityForResult(intent, 28672);
        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    //JS桥   修改密码
    public void openChangePwd(Activity activity, final JSONObject json) {
        // Needs a logged-in account with a bound phone, or only a please-login toast appears. The
        // bound number is fetched with BindPhoneQuery first, and LoginActivity opens only after
        // that query succeeds.
        if (Account.getInstance().hasLogin() && Account.getInstance().hasBindPhone()) {//已登录且已绑定手机号
            BindPhoneQuery login = new BindPhoneQuery();
            login.setCallback(new AccountRequestCallback() {

                @Override
                public void onStart() {
                    // The progress dialog stays up from onStart until onComplete hides it.
                    APP.showProgressDialog(APP.getString(R.string.progressing));
                }

                @Override
                public void onComplete(boolean isSuccess, Bundle data) {
                    APP.hideProgressDialog();

                    if (isSuccess) {
                        LauncherByType by = LauncherByType.JSChangePwd;

                        Intent intent = new Intent(activity, LoginActivity.class);
                        LauncherForType type = LauncherForType.CHANGE_PWD;
                        // The number comes from the result bundle's "bindPhone" key and is
                        // forwarded as LoginPhoneNum only when non-empty.
                        String phoneNumber = data.getString("bindPhone");
                        intent.putExtra("LauncherBy", by);
                        intent.putExtra("LauncherFor", type);
                        if (json != null) {
                            intent.putExtra("data", json.toString());
                        }
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            intent.putExtra("LoginPhoneNum", phoneNumber);
                        }
                        activity.startActivityForResult(intent, 28672);
                        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);

                    } else {
                        // On failure the server's errmsg is shown if present, otherwise the
                        // generic network-error toast.
                        String msg = data.getString("errmsg");
                        if (TextUtils.isEmpty(msg)) {
                            APP.showToast(R.string.tip_net_error);
                        } else {
                            APP.showToast(msg);
                        }
                    }

                }

            });
            // Starts the request; the callbacks above report its start and completion.
            login.query();
        } else {
            APP.showToast(R.string.please_login);
        }
    }

    //JS桥  绑定手机号码
    public void openBindPhone(Activity activity, final JSONObject json) {
        // Same launch pattern as openChangePhone, with BIND_PHONE and JSBindPhone as the extras.
        LauncherByType by = LauncherByType.JSBindPhone;

        Intent intent = new Intent(activity, LoginActivity.class);
        LauncherForType type = LauncherForType.BIND_PHONE;
        intent.putExtra("LauncherBy", by);
        intent.putExtra("LauncherFor", type);
        if (json != null) {
            intent.putExtra("data", json.toString());
        }
        activity.startActivityForResult(intent, 28672);
        Util.overridePendingTransition(activity, R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    public static final void openListeningApp(final Activity activity, final WebView webView, JSONObject obj) {
        try {
            // getInt and getString throw if minVersion, packageName, downloadUrl or data is
            // missing. The catch then shows the failure toast, and nothing is launched or loaded.
            int minVersion = obj.getInt("minVersion");// 此版本是否能跳转
            String packageName = obj.getString("packageName");
            final String downloadUrl = obj.getString("downloadUrl");
            String data = obj.getString("data");
            // PackageUtil.isInstalled checks packageName against minVersion; its result picks
            // between launching the app and loading downloadUrl.
            boolean installed = PackageUtil.isInstalled(activity, packageName, minVersion);
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            // A go_listening event is sent with tg "1" when installed and "0" otherwise, before
            // either branch runs.
            map.put("tg", installed ? "1" : "0");
            BEvent.event("go_listening", map);
            if (installed) {
                PackageUtil.launchApp(activity, packageName, data);
            } else {
                // 直接用webview加载配置的地址
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(downloadUrl);
                        // The same URL is also passed to the analytics helper's loadUrl2.
                        SensorsDataAutoTrackHelper.loadUrl2(webView, downloadUrl);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            APP.showToast("启动听书失败");
        }
    }

    // 第三方授权登录
    public void thirdAuthLogin(JSONObject obj) {
        try {
            // platform defaults to an empty string; any exception from authorize is swallowed, so
            // the page gets no result from this call.
            String platform = obj.optString("platform", "");
            ThirdAuthorizer.authorize(APP.getAppContext(), platform);
        } catch (Exception e) {
            // ignored
        }
    }


    //第三方授权登录并获取得到的用户信息及相关信息通过回调函数返回
    public void authorizeAndCallback(String type, JSONObject json, final AbsDownloadWebView webview) {
        // AuthorInfo goes to authorize; eventPosition is used only when an alipay failure is
        // reported.
        String authorInfo = json.optString("AuthorInfo", "");
        final String callback = json.optString("Callback", "");
        final String eventPosition = json.optString("eventPosition", "");
        // Copied into a final local for the inner class; onAuthResult's own platform and type
        // parameters shadow it and the method's type.
        final String platform = type;
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                ThirdLogin thirdLogin = new ThirdLogin(null);
                thirdLogin.setFrom(2);
                thirdLogin.setAuthListener(new ThirdAuthListener() {

                    @Override
                    public void onAuthResult(String platform, int type, ThirdAuthData data, String msg) {
                        // Builds the callback argument. Null data gives an empty string, so the
                        // script runs callback(). "weixin" gives {"uid":…,"token":…}, "alipay"
                        // gives the map GoldUtil.parseAuthResult makes from the token, and any
                        // other platform also leaves it empty.
                        final StringBuilder builder = new StringBuilder();
                        if (data == null) {
                            builder.append("");
                        } else if (platform.equalsIgnoreCase("weixin")) {
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("uid", data.uid);
                            map.put("token", data.token);
                            JSONObject obj = new JSONObject(map);
                            builder.append(obj.toString());
                        } else if (platform.equalsIgnoreCase("alipay")) {
                            Map<String, String> map = GoldUtil.parseAuthResult(data.token);
                            JSONObject obj = new JSONObject(map);
                            builder.append(obj.toString());
                        }
                        // For alipay, result types 2 or 3, or null data, are reported as a failed
                        // authorization before the callback runs.
                        if (platform.equalsIgnoreCase("alipay") && (type == 2 || type == 3 || data == null)) {
                            AuthEventUtil.reportAuthResult(platform, eventPosition, false, type, msg, true);
                        }
                        // Posted back to the application handler and wrapped in
                        // AuthEventUtil.runOnAuthFinish, so the script callback runs only when
                        // that helper runs the runnable.
                        IreaderApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                AuthEventUtil.runOnAuthFinish(platform, new Runnable() {
                                    @Override
                                    public void run() {

                                        if (webview != null) {
                                            // Example: Callback "onAuth" with weixin uid "u1" and
                                            // token "t1" gives
                                            // javascript:onAuth({"uid":"u1","token":"t1"}), though
                                            // the key order may vary.
                                            String url = "javascript:" + callback + "(" + builder.toString() + ")";
                                            webview.loadUrl(url);
                                            SensorsDataAutoTrackHelper.loadUrl2(webview, url);
                                        }
                                    }
                                });
                            }
                        });
                    }


                });
                // Starts authorization; the listener above receives the outcome.
                thirdLogin.authorize(APP.getAppContext(), authorInfo, platform);
            }
        });
    }

    //更新帐号信息
    public void updateAccount(JSONObject json) {
        String jsonStr = "";
        // A null json leaves the account untouched. An empty object serializes to "{}", so it is
        // still forwarded to updateAccountInfo with false.
        if (json != null && !json.toString().equals("")) {
            jsonStr = json.toString();
        }
        if (!StringUtil.isEmpty(jsonStr))
            Account.getInstance().updateAccountInfo(jsonStr, false);
    }

    /**
     * True only when TailNo, Command, RedirectUrl and CheckUrl are all present; their values are
     * not otherwise checked. A missing key, or a null props, throws inside the try and yields
     * false.
     */
    public boolean isValidOrder(JSONObject props) {
        try {
            props.getString("TailNo");
            props.getString("Command");
            props.getString("RedirectUrl");
            props.getString("CheckUrl");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isSupported(JSONObject props) {
        // Returns true for any input, null included.
        return true;
    }
}
