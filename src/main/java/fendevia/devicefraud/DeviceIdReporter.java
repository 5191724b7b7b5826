/*
 * Starts the SmAntiFraud SDK once per process, after network and privacy consent, and then uploads
 * the device id it yields to a report URL together with the logged-in user name. The sdkStarted
 * and deviceIdReady flags gate getDeviceId, so it returns an empty string until creation has
 * finished and an id callback has fired. The uploading, deviceIdUploaded and lastUploadTime fields
 * gate uploads, and uploadOnHotStart clears them to retry when no upload has succeeded or the last
 * success was not today. reportEvent records each step as a stat event, but only for the listed
 * channel ids.
 */
package fendevia.devicefraud;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.chaozh.iReader.ui.activity.UserConsent;
import com.ishumei.smantifraud.SmAntiFraud;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.adThird.StatReporter;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

import fendevia.params.UrlParams;

public class DeviceIdReporter {
    private static final String initTag = "SMInitManager";
    private static final Object initLock = new Object();
    /**
     * Set only after SmAntiFraud.create returns, under initLock. If create throws, it stays false
     * and a later initialize can try again.
     */
    private static volatile boolean sdkStarted = false;
    /**
     * Set only by the SDK callbacks. Together with sdkStarted, it decides whether getDeviceId asks
     * the SDK.
     */
    private static volatile boolean deviceIdReady = false;
    /**
     * Counts accepted success callbacks; the count is attached to each success event.
     */
    private static final AtomicInteger callCount = new AtomicInteger();

    private static final Object uploadLock = new Object();
    /**
     * Stays 0 until the first successful upload, and DateUtils.isToday(0) is false, so a hot start
     * before any success re-uploads.
     */
    private static volatile long lastUploadTime;
    private static volatile boolean deviceIdUploaded = false;
    /**
     * True while a request is in flight. Both the error and the response paths clear it so a later
     * call can retry.
     */
    private static volatile boolean uploading = false;

    private static final String organization = "YOUR_SHUMEI_ORGANIZATION";
    private static final String publicKey = "MIIDLzCCAhegAwIBAgIBMDANBgkqhkiG9w0BAQUFADAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wHhcNMjIwNjA3MDQwMDExWhcNNDIwNjAyMDQwMDExWjAyMQswCQYDVQQGEwJDTjELMAkGA1UECwwCU00xFjAUBgNVBAMMDWUuaXNodW1laS5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCfAWMOXXNKeSCEugkLGaf82AN+OkmwHwA/0Jh7/tlWCLzIVrdXoc6pXR38zADkloo69XHA9DuNoZF+NxXiur7gYVQYM27gdo2Yav53vJoSbPNHo5gVisRdRJiewK3VKHJ2vDtR2zhRNaIVeUUfkFETlys//72WFn4MFcmiUtiEoMA9MB+/EDgAmEsfbaKuuo3UN6IOyj0adC2UEhQoc+IalmYWEQcQ1Bg/xkFBs/h37oCy8oiNOecDqT9EYguqby/mtnWOjqsimiD73524PdYVBaLwo7y5VNUmz8frEnKXaiml8cxPrikXcLnkQCCCp7qUZxmgeDtUgKaoEGNsopCtAgMBAAGjUDBOMB0GA1UdDgQWBBTgJcKu9cVeaRfSjjPDcloXPnXNLTAfBgNVHSMEGDAWgBTgJcKu9cVeaRfSjjPDcloXPnXNLTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQBQebeBRfut/cUz2MaIJ6Z56gbH/WCFP/hNb3xkwWKjG1ycIrxauQKy0wOK8ROHUOt43dmtWKn+/sTA4HfHSNzJ/XGjB2lJUWgsejUi3Vr3lOinrlDKRKjLhigcrlUpeqGT1LDWWD2uQlMjiHYBHkEoa/r6EK+++iikMMzhxDtCsb8bQ7zCEpEg8qrZpigq7+3DUgZxyWTf03YYATMpdBsEIIAlBFNqpVeTac60VBD0LVMYfpDe2gPTxvYEq+ySUi+J4X0FoYyauj2/KFfaWPczzecrW4+oTEld497g8I9BfPK98dEzu6wB3zgMU6HNIMwXvlALwuZ33sYnTSmMuOcv";

    /**
     * reportEvent sends nothing unless Device.channelId is one of these ids.
     */
    private static final Set<String> allowedChannels = new HashSet<>(Arrays.asList(
            "124302", "131131"
    ));

    public static void initialize(final Context context) {
        // Each failed consent check is reported and leaves the SDK unstarted, so a later call
        // after consent can still initialize.
        if (!UserConsent.isNetworkAllowed()) {
            reportEvent("无法请求数美", "未同意联网");
            return; // 不满足条件不初始化
        }
        if (!UserConsent.isPrivacyAgreed()) {
            reportEvent("无法请求数美", "未同意隐私");
            return; // 不满足条件不初始化
        }
        final Runnable runnable = new Runnable() {
            // Holds the thread running create, so onSuccess can tell a callback made inside create
            // from later ones.
            Thread initThread;

            @Override
            public void run() {
                // The lock serializes concurrent runs, and the sdkStarted check inside it lets
                // only the first run call create.
                synchronized (initLock) {
                    if (sdkStarted) {
                        return;
                    }

                    SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
                    option.setOrganization(organization);
                    option.setAppId("YOUR_APP_ID");
                    option.setPublicKey(publicKey);

                    // Asks the SDK not to collect the Wi-Fi BSSID, SSID and IP fields.
                    Set<String> collection = new HashSet<>();
                    collection.add("bssid");
                    collection.add("ssid");
                    collection.add("wifiip");
                    option.setNotCollect(collection);

                    // The callback is registered before create, so results delivered during
                    // creation reach it.
                    SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                        @Override
                        public void onError(int errorCode) {
                            reportEvent("请求数美失败", String.valueOf(errorCode));
                            // An error still counts as ready when the SDK already holds an id, and
                            // then an upload is attempted.
                            if (!TextUtils.isEmpty(SmAntiFraud.getDeviceId())) {
                                // 已获取到id时也视为成功
                                deviceIdReady = true;
                                uploadDeviceId("请求数美失败");
                            }
                        }

                        @Override
                        public void onSuccess(String smId) {
                            // 初始化线程在create期间同步回调时忽略
                            if (sdkStarted || initThread != Thread.currentThread()) {
                                deviceIdReady = true;
                                reportEvent("请求数美成功", "time:" + callCount.incrementAndGet());
                                uploadDeviceId("请求数美成功");
                            }
                        }
                    });
                    // Must be set before create so that the comparison in onSuccess sees this
                    // thread.
                    initThread = Thread.currentThread();
                    reportEvent("开始请求数美", "");
                    SmAntiFraud.create(context, option);
                    sdkStarted = true;
                }
            }
        };

        // On the main thread the work moves to the pool, so that thread never waits on initLock or
        // SDK creation. Elsewhere it runs synchronously on the caller.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            ThreadPool.execute(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Returns "" until creation has finished and a callback has marked the id ready.
     */
    public static String getDeviceId() {
        if (!sdkStarted || !deviceIdReady) {
            return "";
        } else {
            return SmAntiFraud.getDeviceId();
        }
    }

    public static void uploadDeviceId(final String reason) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // uploadLock makes the checks and the setting of uploading atomic, so two queued
                // calls cannot both start a request. The lock is released once the request is
                // issued, and the uploading flag covers the wait for the response.
                synchronized (uploadLock) {
                    String usr = Account.getInstance().getUserName();
                    if (TextUtils.isEmpty(usr)) {
                        reportEvent("无法上传数美id", "无账号-" + reason);
                        return;
                    }
                    final String deviceId = getDeviceId();
                    if (TextUtils.isEmpty(deviceId)) {
                        reportEvent("无法上传数美id", "无数美id-" + reason);
                        return;
                    }
                    // Missing account or id is reported, but an in-flight or finished upload is
                    // skipped silently. After a success, nothing more is sent until
                    // uploadOnHotStart clears the flags.
                    if (uploading || deviceIdUploaded) {
                        return;
                    }

                    uploading = true; // 避免重复启动
                    HttpChannel channel = new HttpChannel();
                    Map<String, String> postBody = new HashMap<>();
                    postBody.put("usr", usr);
                    PluginRely.addSignParam(postBody);
                    postBody.put("smboxid", deviceId);
                    channel.setListener(new HttpListener() {
                        @Override
                        public void onHttpEvent(HttpEvent event, int what, Object msg) {
                            switch (what) {
                                case HttpEvent.EVENT_ON_ERROR:
                                    uploading = false; // 允许重试
                                    reportEvent("上传数美id失败", String.valueOf(msg));
                                    break;
                                case HttpEvent.EVENT_ON_RESPONSE:
                                    try {
                                        JSONObject json = new JSONObject(String.valueOf(msg));
                                        // A response without a code field defaults to -10101, and
                                        // unparsable text throws and is swallowed. Both fall
                                        // through to the failure report below.
                                        int code = json.optInt("code", -10101);
                                        if (code == 0) {
                                            deviceIdUploaded = true;
                                            lastUploadTime = System.currentTimeMillis();
                                            reportEvent("上传数美id成功", "");
                                        }
                                    } catch (Throwable ex) {
                                    }
                                    // Cleared on success too. At that point deviceIdUploaded is
                                    // what blocks further uploads.
                                    uploading = false; // 允许重试
                                    if (!deviceIdUploaded) {
                                        reportEvent("上传数美id失败", String.valueOf(msg));
                                    }
                                    break;
                            }
                        }
                    });
                    // The parameters, including the signature ones, travel in the query string of
                    // a GET request.
                    channel.requestGet(URL.appendURLParam(URL.URL_SM_REPORT + "?" + UrlParams.buildQuery(postBody, "user")));
                    reportEvent("开始上传数美id", reason);
                }
            }
        });
    }

    /**
     * Runs asynchronously and swallows any failure, so reporting never disturbs the caller.
     * err_msg is left out when the message is null or empty.
     */
    public static void reportEvent(final String result, final String errMsg) {
        if (!allowedChannels.contains(Device.channelId)) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("block", "dev");
                    data.put("position", "客户端");
                    data.put("content", "数美id上报");
                    data.put("result", result);
                    if (!TextUtils.isEmpty(errMsg)) {
                        data.put("err_msg", errMsg);
                    }
                    StatReporter.trackEvent("dev_receive", data);
                } catch (Throwable ignore) {
                }
            }
        });
    }

    public static void uploadOnHotStart() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Example: an upload that succeeded yesterday gives sendFail false and isOtherDay
                // true, so both flags are cleared and the upload is tagged "isNotToday". A success
                // earlier today changes nothing.
                boolean sendFail = !deviceIdUploaded;
                boolean isOtherDay = !DateUtils.isToday(lastUploadTime);
                if (sendFail || isOtherDay) {
                    // This also clears an in-flight uploading flag, so the guard in uploadDeviceId
                    // no longer blocks a second request.
                    uploading = false; // 强制允许上传
                    deviceIdUploaded = false;
                    uploadDeviceId("热启动-" + (sendFail ? "sendFail" : "isNotToday"));
                }
            }
        });
    }
}
