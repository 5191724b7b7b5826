/*
 * Wraps the AppLog analytics library as a singleton service. It builds the library's init config,
 * taking device-identifier switches by reflection from the ad mediation module's privacy config.
 * It starts the library unless the remote core config disables it, forwards events and user
 * headers, and passes library callbacks on to registered listeners. The inner observers receive
 * those callbacks and move the ID and AB work to the main thread before notifying. Device and
 * install IDs are cached so ID listeners hear only real changes, the OAID is cached and its
 * listeners fire once, and AB config listeners stay until removed.
 */
package com.ss.union.game.sdk.core.applog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.applog.InitConfig;
import com.ss.union.game.sdk.common.service_config.SdkServiceConfig;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.reflect.ReflectException;
import com.ss.union.game.sdk.common.util.reflect.Reflector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import fendevia.privacy.AdPrivacyConfig;
import fendevia.log.SdkLog;

/**
 * AppLog管理类
 */
public class AppLogManager implements AppLogService {

    /**
     * Keys inside the lgsdk_header object that is passed to AppLog.setHeaderInfo.
     */
    private static final String OPEN_ID_KEY = "open_id";
    private static final String IS_ADULT_KEY = "is_adult";
    private static final String LOCAL_APP_ID_KEY = "local_app_id";
    private static final String LGSDK_HEADER_KEY = "lgsdk_header";

    /**
     * Singleton created eagerly and returned by getInstance.
     */
    private static final AppLogManager INSTANCE = new AppLogManager();

    /**
     * 同步用户身份信息
     *
     * @param openId    用户一方登录账号id
     * @param userId    用户内部id
     * @param isAdult   用户是否成年
     * @param appIdByCp cp方的appId
     */
    @Override
    public void updateUserInfo(String openId, String userId, boolean isAdult, String appIdByCp) {
        // Builds {"lgsdk_header": {...}}. For example, openId "" with isAdult true gives
        // {"is_adult":1,"local_app_id":appIdByCp} with no open_id key. Any failure, including JSON
        // errors, is logged and swallowed.
        try {
            JSONObject sdkHeaderRawData = new JSONObject();
            if (!TextUtils.isEmpty(openId)) {
                sdkHeaderRawData.put(OPEN_ID_KEY, openId);//如果空，不同步，否则更新为空
            }
            sdkHeaderRawData.put(IS_ADULT_KEY, isAdult ? 1 : 0);
            sdkHeaderRawData.put(LOCAL_APP_ID_KEY, appIdByCp);
            HashMap<String, Object> headerRawData = new HashMap<>();
            headerRawData.put(LGSDK_HEADER_KEY, sdkHeaderRawData);
            AppLog.setHeaderInfo(headerRawData);
        } catch (Throwable t) {
            SdkLog.log("用户成年信息AppLog同步失败 " + Log.getStackTraceString(t));
        }
    }

    /**
     * 同步设备身份信息
     *
     * @param isAdult   用户是否成年
     * @param appIdByCp cp方的appId
     */
    @Override
    public void updateDeviceAdultInfo(boolean isAdult, String appIdByCp) {
        // Same header shape as updateUserInfo but never with open_id; the adult flag is sent as 1
        // or 0.
        try {
            JSONObject sdkHeaderRawData = new JSONObject();
            sdkHeaderRawData.put(IS_ADULT_KEY, isAdult ? 1 : 0);
            sdkHeaderRawData.put(LOCAL_APP_ID_KEY, appIdByCp);
            HashMap<String, Object> headerRawData = new HashMap<>();
            headerRawData.put(LGSDK_HEADER_KEY, sdkHeaderRawData);
            AppLog.setHeaderInfo(headerRawData);
        } catch (Throwable t) {
            SdkLog.log("设备成年信息AppLog同步失败 " + Log.getStackTraceString(t));
        }
    }

    /**
     * ID listeners stay registered after being notified, so they hear later changes. OAID
     * listeners are cleared on each delivery. AB config listeners remain until unregistered.
     */
    private final List<AppLogIdUpdateListener> idUpdateListeners = new ArrayList<>();
    private final List<AppLogOaidListener> oaidListeners = new ArrayList<>();
    private final List<AppLogAbConfigGetListener> abConfigGetListeners = new ArrayList<>();

    /**
     * Last device and install IDs delivered to ID listeners. notifyIdChanged compares against them
     * to skip repeats, and registerIdUpdateListener uses them to answer at once.
     */
    private String did;
    private String iid;
    /**
     * Last non-empty OAID seen by the observer, replayed to listeners that register after it
     * arrived.
     */
    private String oaid;

    public static AppLogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Reads straight from the library rather than the cached did field, so it can return a value
     * before any listener has been notified.
     */
    @Override
    public String getDid() {
        return AppLog.getDid();
    }

    @Override
    public String getIid() {
        return AppLog.getIid();
    }

    @Override
    public String getUserID() {
        return AppLog.getUserID();
    }

    /**
     * The observers are attached before AppLog.init so they are in place when the library starts.
     * When the remote config disables the library, the observers are still attached but init is
     * skipped. Exceptions are logged, not rethrown.
     */
    @Override
    public void init(Context context, String appId, String appLogChannel, boolean enablePlay) {
        try {
            SdkLog.log("appLog init() -- start：" + appId + ",appLogChannel:" + appLogChannel + ",enablePlaySession:" + enablePlay);
            //创建InitConfig配置信息
            InitConfig config = buildInitConfig(appId, appLogChannel, enablePlay);
            //默认监听Devices id变化
            AppLog.addDataObserver(new AppLogDataObserver());
            //获取Oaid
            AppLog.setOaidObserver(new AppLogOaidObserver());
            boolean appLogDisabled = SdkServiceConfig.getDefault().coreComponentConfig.appLogDisabled;
            if (appLogDisabled) {
                SdkLog.log("code = 200001" + "---msg = " + "线上关闭Applog");
            } else {
                AppLog.init(context, config);
                SdkLog.log("appLog init() -- done");
            }
        } catch (Exception e) {
            SdkLog.log("appLog init fail " + Log.getStackTraceString(e));
        }
    }

    /**
     * 初始化Ohayoo AppLog实例
     *
     * @param context                        context
     * @param ohayooAppLogChannel            Ohayoo AppLog Channel
     * @param ohayooAppLogEnablePlaySession  Ohayoo AppLog 是否启用play session
     */
    public void initOhayooAppLog(Context context, String ohayooAppLogChannel, boolean ohayooAppLogEnablePlaySession) {
        // Starts a second, separate library instance through AppLog.newInstance() with its own
        // config, under the same remote disable switch. Failures are logged, not rethrown.
        try {
            InitConfig initConfig = buildInitConfig("YOUR_OHAYOO_APPLOG_APP_ID", ohayooAppLogChannel, ohayooAppLogEnablePlaySession);
            boolean appLogDisabled = SdkServiceConfig.getDefault().coreComponentConfig.appLogDisabled;
            if (appLogDisabled) {
                SdkLog.log("code = 200001" + "---msg = " + "线上关闭Applog");
            } else {
                AppLog.newInstance().init(context, initConfig);
                SdkLog.log("appLogInst init() -- done");
            }
        } catch (Exception e) {
            SdkLog.log("ohayoo appLog init fail " + Log.getStackTraceString(e));
        }
    }

    @Override
    public void onEventV3(String eventName, JSONObject params) {
        AppLog.onEventV3(eventName, params);
    }

    /**
     * Parses the string as JSON. Any parse failure is logged with the event name and payload, and
     * the event is dropped rather than sent empty.
     */
    @Override
    public void onEventV3(String eventName, String p) {
        JSONObject params;
        try {
            params = new JSONObject(p);
        } catch (Exception e) {
            SdkLog.log("onEventV3 StringToJSONObject fail" + ":eventName:" + eventName + "extra:" + p + " error " + Log.getStackTraceString(e));
            return;
        }
        AppLog.onEventV3(eventName, params);
    }

    @Override
    public String getVersion() {
        return "6.15.4";
    }

    /**
     * Null is ignored. A listener added twice is called twice for each AB result.
     */
    @Override
    public void registerAbConfigGetListener(AppLogAbConfigGetListener abConfigGetListener) {
        if(null == abConfigGetListener){
            return;
        }
        abConfigGetListeners.add(abConfigGetListener);
    }

    /**
     * There are three outcomes. If the library is disabled, the listener gets ("","") at once and
     * is not kept. If both IDs are already cached, it gets them at once and is also not kept, so
     * it hears no later changes. Otherwise it is queued for notifyIdChanged.
     */
    @Override
    public void registerIdUpdateListener(AppLogIdUpdateListener updateListener) {
        if(null == updateListener){
            return;
        }
        if (SdkServiceConfig.getDefault().coreComponentConfig.appLogDisabled) {
            SdkLog.log("code = 200001" + "---msg = " + "线上关闭Applog");
            updateListener.onIdChanged("","");
            return;
        }
        if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(iid)) {
            updateListener.onIdChanged(did, iid);
        } else {
            idUpdateListeners.add(updateListener);
        }
    }

    /**
     * The listener is added before the cache is checked, so a known OAID is delivered through
     * notifyOaidLoaded, which also flushes and clears every other pending OAID listener.
     */
    @Override
    public void registerOaidListener(AppLogOaidListener oaidListener) {
        oaidListeners.add(oaidListener);
        if (!TextUtils.isEmpty(oaid)) {
            notifyOaidLoaded(oaid);
        }
    }

    @Override
    public void unRegisterAbConfigGetListener(AppLogAbConfigGetListener abConfigGetListener) {
        if(null == abConfigGetListener){
            return;
        }
        // ArrayList.remove drops only the first matching entry, so a listener registered twice
        // needs two calls.
        abConfigGetListeners.remove(abConfigGetListener);
    }

    @Override
    public void unRegisterIdUpdateListener(AppLogIdUpdateListener updateListener) {
        if(null == updateListener){
            return;
        }
        idUpdateListeners.remove(updateListener);
    }

    @Override
    public void unRegisterOaidListener(AppLogOaidListener oaidListener) {
        oaidListeners.remove(oaidListener);
    }

    /**
     * Receives library callbacks and reposts the ID and AB work to the main thread before the
     * listener lists are read.
     */
    class AppLogDataObserver implements IDataObserver {
        /**
         * Ignores the IDs passed in and re-reads them from the library on the main thread,
         * notifying only when both are non-empty.
         */
        @Override
        public void onIdLoaded(String did, String iid, String ssid) {
            SdkLog.log("onIdLoaded did:" + did + " iid:" + iid + " ssid:" + ssid);
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(AppLog.getDid())
                            && !TextUtils.isEmpty(AppLog.getIid())) {
                        notifyIdChanged();
                    }
                }
            });
        }

        /**
         * Null configs are dropped. Otherwise each listener, taken from a snapshot made on the
         * main thread, gets isNewUser and the config serialized with toString.
         */
        @Override
        public void onRemoteAbConfigGet(boolean isNewUser, JSONObject abConfig) {
            if (abConfig == null) {
                return;
            }
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    for (AppLogAbConfigGetListener abConfigGetListener : abConfigGetListeners.toArray(new AppLogAbConfigGetListener[0])) {
                        abConfigGetListener.onRemoteAbConfigGet(isNewUser, abConfig.toString());
                    }
                }
            });
        }

        /**
         * Remote config and vid changes are accepted but not passed on to any listener.
         */
        @Override
        public void onRemoteConfigGet(boolean isNewUser, JSONObject config) {

        }

        @Override
        public void onAbVidsChange(String vids, String extraVids) {

        }

        /**
         * Handled like onIdLoaded. The changed flag and the old values are only logged;
         * notifyIdChanged decides whether listeners run by comparing with the cache.
         */
        @Override
        public void onRemoteIdGet(boolean changed, String oldDid, String did, String oldIid, String iid, String oldSsid, String ssid) {
            SdkLog.log("changed: " + changed + " onIdChanged did:" + oldDid + " newDid:" + did + " iid:" + oldIid + " newIid:" + iid + " ssid:" + oldSsid + " newSsid:" + ssid);
            MainThreadExecutor.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(AppLog.getDid())
                            && !TextUtils.isEmpty(AppLog.getIid())) {
                        notifyIdChanged();
                    }
                }
            });
        }
    }

    /**
     * Stores a non-empty OAID and notifies on the calling thread, with no move to the main thread.
     */
    class AppLogOaidObserver implements IOaidObserver {
        @Override
        public void onOaidLoaded(Oaid oaid) {
            if (oaid != null) {
                SdkLog.log("oaid: " + oaid.id);
                if (!TextUtils.isEmpty(oaid.id)) {
                    AppLogManager.this.oaid = oaid.id;
                    notifyOaidLoaded(oaid.id);
                }
            }
        }
    }

    /**
     * Callers run this only after checking that both library IDs are non-empty, so the equals
     * calls always have a receiver. With no listeners it returns before updating the cache, so did
     * and iid change only while someone is listening. For example, with a cache of null/null and
     * library IDs "d1"/"i1", the cache becomes d1/i1 and each listener gets them; a repeat
     * callback with the same pair is skipped.
     */
    private void notifyIdChanged() {
        if (idUpdateListeners.size() <= 0) {
            return;
        }
        if (AppLog.getDid().equals(did) && AppLog.getIid().equals(iid)) {
            return;
        }
        did = AppLog.getDid();
        iid = AppLog.getIid();
        for (AppLogIdUpdateListener updateListener : idUpdateListeners.toArray(new AppLogIdUpdateListener[0])) {
            if (updateListener != null) {
                updateListener.onIdChanged(AppLog.getDid(), AppLog.getIid());
            }
        }
    }

    /**
     * Takes a snapshot and clears the list before calling, so each listener fires once and must
     * register again to get a later value.
     */
    private void notifyOaidLoaded(String oaid) {
        if (oaidListeners.size() <= 0) {
            return;
        }
        AppLogOaidListener[] listeners = oaidListeners.toArray(new AppLogOaidListener[0]);
        oaidListeners.clear();
        for (AppLogOaidListener listener : listeners) {
            if (listener != null) {
                listener.onOaidLoaded(oaid);
            }
        }
    }

    /**
     * Reaches the ad module by reflection. If the class or a call is missing, the ReflectException
     * is logged and the privacy-dependent switches keep the library defaults.
     */
    private InitConfig buildInitConfig(String appIdKey, String appLogChannel, boolean enablePlay) {
        AdPrivacyConfig adPrivacyConfig = null;
        try {
            Object object = Reflector.forName("com.ss.union.game.sdk.ad.ad_mediation.impl.LGMediationAdServiceImpl").call("getInstance").call("getAdPrivacyConfig").getObject();
            if (object != null) {
                adPrivacyConfig = (AdPrivacyConfig) object;
            }
        } catch (ReflectException e) {
            SdkLog.log("getCommonInitConfig() " + Log.getStackTraceString(e));
        }
        // AB testing and auto start are always on and library self-monitoring always off, whatever
        // the privacy config says.
        InitConfig initConfig = new InitConfig(appIdKey, appLogChannel);
        initConfig.setEnablePlay(enablePlay);
        initConfig.setAbEnable(true);
        initConfig.setAutoStart(true);
        initConfig.setMonitorEnabled(false);
        if (null != adPrivacyConfig) {
            initConfig.setMacEnable(adPrivacyConfig.isMacEnable());
            // If an IMEI is supplied, it is passed in and the library's own IMEI collection is
            // switched off. If none is supplied, collection is switched on.
            String imei = adPrivacyConfig.getImei();
            if (!TextUtils.isEmpty(imei)) {
                initConfig.setAppImei(imei);
                initConfig.setImeiEnable(false);
            } else {
                initConfig.setImeiEnable(true);
            }
            initConfig.setOaidEnabled(adPrivacyConfig.isOaidEnable());
            initConfig.setAndroidIdEnabled(adPrivacyConfig.isAndroidIdEnable());
            initConfig.setIccIdEnabled(adPrivacyConfig.isIccIdEnable());

            initConfig.setSerialNumberEnable(adPrivacyConfig.isIccIdEnable());
        }
        // Sends library log output to SdkLog together with the stack trace of any throwable.
        initConfig.setLogger(new ILogger() {
            @Override
            public void log(String msg, Throwable throwable) {
                SdkLog.log("msg" + msg + " throwable ：" + Log.getStackTraceString(throwable));
            }
        });
        return initConfig;
    }
}
