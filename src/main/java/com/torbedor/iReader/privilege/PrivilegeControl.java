/*
 * Tracks what reading and listening privileges the current user has, and grants free listening
 * time. A lazily created singleton holds four privilege objects: VIP, video VIP, listening unlock
 * and TTS. Queries combine them in a fixed order: VIP time, then video VIP, then TTS privilege,
 * then unlock state. Two gift flows, one-time and daily, each check local records, call a server
 * and add minutes to the unlock privilege. Each grant is recorded in comma-joined
 * shared-preference strings keyed by user name, and by date for daily gifts. Several grants post
 * their unlock change to the UI thread.
 */
package com.torbedor.iReader.privilege;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.AccountUtil;
import com.torbedor.iReader.ad.video.AdVideoConfig;
import com.torbedor.iReader.adThird.AdThirdStats;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.threadpool.ThreadPoolHelper;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpChannel2;
import com.torbedor.net.HttpEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import fendevia.menu.PrivilegeDialog;
import fendevia.menu.UnlockPrivilege;
import fendevia.menu.VideoVipPrivilege;

public class PrivilegeControl {

    /**
     * 20 × 60 × 1000 = 1,200,000 milliseconds.
     */
    public static final int TWENTY_MINUTES_MS = 20 * 60 * 1000;
    public static final int DEFAULT_GIFT_MINUTES = 30;
    /**
     * Two-page mode is turned off only for users outside VIP and video VIP time, checked without
     * requiring login. The vertical layout is switched back to horizontal for every user, because
     * that check sits outside the privilege test.
     */
    public static void resetReadLayout() {
        if (!getInstance().isInVipTimeChecked(false)) {
            if (ConfigMgr.getInstance().getReadConfig().mEnableTwoPage) {
                ConfigMgr.getInstance().getReadConfig().enableTwoPage(false);
            }
        }
        if (ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
            ConfigMgr.getInstance().getReadConfig().changeHVLayout(false);
        }
    }
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a partly
     * built instance.
     */
    private volatile static PrivilegeControl instance;
    /**
     * Plain VIP time; marked non-null and used without null checks by the VIP queries below.
     */
    @NonNull
    private VipPrivilege vipPrivilege = new VipPrivilege();
    private VideoVipPrivilege videoVipPrivilege= new VideoVipPrivilege();
    private UnlockPrivilege unlockPrivilege = new UnlockPrivilege();
    private TtsPrivilege ttsPrivilege = new TtsPrivilege();

    /**
     * Created on the first loadPrivilegeList call and reused by later calls. onCleanup cancels it
     * and drops it, so the next load builds a new one.
     */
    private ServerPrivilegeRequest serverPrivilegeRequest;


    /**
     * Function codes read by getPrivilegeUrl and openPrivilegeEntry; any other value yields no
     * URL.
     */
    public  static final int VIP_TYPE_DEFAULT = 0;
    public  static final int VIP_TYPE_UNLOCK = 1;

    /**
     * In-flight guards for the daily and one-time gift requests. Each is set just before its
     * request and cleared only when the listener sees message type 0 or 5.
     */
    private boolean isTodayGiftLoading;
    private boolean isRequestingGift;

    private PrivilegeControl() {
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check stops two
     * threads that both passed the outer check from building two instances.
     */
    public static PrivilegeControl getInstance() {
        if (instance == null) {
            synchronized (PrivilegeControl.class) {
                if (instance == null) {
                    instance = new PrivilegeControl();
                }
            }
        }
        return instance;
    }

    /**
     * Cancels any pending privilege load before clearing the VIP cache. Nulling the field makes
     * the next loadPrivilegeList create a fresh request object.
     */
    public void onCleanup() {
        if (serverPrivilegeRequest != null) {
            serverPrivilegeRequest.cancel();
        }
        serverPrivilegeRequest = null;
        clearVipCache();
    }

    public void clearVipCache() {
        vipPrivilege.clearCache();
    }
    /**
     * A missing tactic bundle, or one flagged for per-day gifting, is reported as a failure and no
     * request is sent. Otherwise the configured duration goes to requestOneTimeGift, which rejects
     * a missing key (read as 0) as a non-positive duration.
     */
    private void grantOneTimeGift() {
        Bundle bundle = AdVideoConfig.getTtsUnlockTacticInfo();
        if (bundle != null) {
            if (bundle.getBoolean("param_tts_video_give_free_time_rule_is_temp", false)) {
                AdThirdStats.reportOneTimeGift(AdThirdStats.GIFT_FAIL, "一次性赠送时长，当前配置规则为分天赠送");
                return;
            }
            int giveFreeTime = bundle.getInt("param_tts_video_give_duration", 0);
            requestOneTimeGift(giveFreeTime);
        } else {
            AdThirdStats.reportOneTimeGift(AdThirdStats.GIFT_FAIL, "一次性赠送时长，ttsUnlockTacticInfo为空");
        }
    }

    /**
     * The record is a comma-joined list of names. The match is a substring test over the whole
     * string, not an exact entry comparison.
     */
    private boolean isOneTimeGiftGiven() {
        String sp = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr", "");
        return sp.contains(MineRely.getFName());
    }
    /**
     * Always passes true as the first flag to the unlock privilege.
     */
    public void grantUnlockMillis(long millis) {
     addUnlockTime(true,millis);
    }
    /**
     * Daily entries have the form date_name, with the date taken from server time or phone time.
     * An entry written on an earlier date therefore no longer matches, and the gift becomes due
     * again.
     */
    private boolean isDailyGiftGivenToday() {
        final String sp = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr_today", "");
        return sp.contains(DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()) + "_" + MineRely.getFName());
    }
    /**
     * With showPop true only plain VIP counts; with false, video VIP time also counts.
     * checkPrivilege passes its withVideo argument here as showPop.
     */
    private boolean isInVipTime(boolean showPop) {
        final boolean isVip = vipPrivilege.isInVipTime();

        if (showPop) {
            if (isVip) {
                return true;
            }
        } else {
            if (isVip || videoVipPrivilege.isInVideoVipTime()) {
                return true;
            }
        }
        return false;
    }
    /**
     * isInVipTimeWithInfo writes the VIP description into sd, and that text becomes the
     * "privilege" entry. In the non-popup branch a video VIP user without plain VIP gets "2"
     * instead. A user with neither adds nothing, and a null holder is only checked in that branch.
     */
    private boolean fillPrivilegeInfo(boolean isShowPop, Map<String, String> infoHolder) {
        // 普通VIP时长
        final StringBuilder sd = new StringBuilder();
        final boolean isVip = vipPrivilege.isInVipTimeWithInfo(sd);
        // 听书VIP时长
        final boolean isVideoVip = videoVipPrivilege.isInVideoVipTime();
        if (isShowPop) {
            if (isVip) {
                infoHolder.put("privilege", sd.toString());
            }
            return isVip;
        } else {
            if (infoHolder != null) {
                if (isVip) {
                    infoHolder.put("privilege", sd.toString());
                } else if (isVideoVip) {
                    infoHolder.put("privilege", "2");
                    LOG.APM_D("APM", " privilege isInVideoVipTime ");
                }
            }
            return isVip || isVideoVip;
        }
    }

    /**
     * The response must be a JSON string with a code and a body; a cast or parse failure lands in
     * the catch block and is reported. With code 0 and a body present, today's record is saved
     * before anything is granted, so it stays saved even when a later check returns. A non-zero
     * code is reported, while code 0 without a body returns silently.
     */
    private void handleDailyGiftResponse(final Object data) {
        if (data == null) {
            LOG.D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报失败了--返回的data is null");
            AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"分天或每日赠送，赠送时长上报失败了--返回的data is null");
            return;
        }
        try {
            final JSONObject joBuy = new JSONObject((String) data);
            LOG.D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报返回了--" + joBuy.toString());
            final int code = joBuy.optInt("code");
            if (code == 0) {
                JSONObject jsonObject = joBuy.optJSONObject("body");
                if (jsonObject != null) {
                    // A positive firstDayGiftTime wins over status. For example,
                    // {firstDayGiftTime: 30, status: true} takes only the first-day path and
                    // grants 30 minutes.
                    final int toDayFreeTime = jsonObject.optInt("firstDayGiftTime");
                    boolean status = jsonObject.optBoolean("status");
                    saveDailyGiftRecord();
                    //首日赠送
                    if (toDayFreeTime > 0) {
                        grantGiftDuration(toDayFreeTime);
                        AdThirdStats.reportDailyGift(AdThirdStats.FIRST_DAY_GIFT_SUCCESS,"");
                    } else if (status) {//每日赠送
                        Bundle ttsDurationInfo = AdVideoConfig.getTtsUnlockTacticInfo();
                        if (ttsDurationInfo == null) {
                            LOG.D("TTS_免费时长", "策略为空 不赠送");
                            AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"策略为空 不赠送");
                            return;
                        }
                        // A missing key reads as 0 and is refused by the check below, so the popup
                        // flag only matters once a positive daily duration is configured.
                        final boolean isNeedNotify = ttsDurationInfo.getBoolean("param_tts_video_single_day_gift_time_show_pop", false);
                        final int giveDay = ttsDurationInfo.getInt("param_tts_video_single_day_gift_time", 0);
                        if(giveDay<=0){
                            LOG.D("TTS_免费时长", "配置每日赠送时长小等于0 不赠送");
                            AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"配置每日赠送时长小等于0 不赠送");
                            return;
                        }
                        // The daily minutes go through the UI-thread helper with the first flag
                        // false, the same way the first-day grant does.
                        PrivilegeControl.getInstance().addUnlockOnUi(false, giveDay);
                        AdThirdStats.reportDailyGift(AdThirdStats.DAILY_GIFT_SUCCESS,"");
                        // 配置需要弹窗时展示赠送弹窗
                        if (isNeedNotify) {
                            // The popup is built on the UI thread. It is skipped when the app is
                            // in the background or the current activity is null, finishing or
                            // destroyed. Showing a dialog on a finishing or destroyed activity can
                            // fail.
                            postToUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 程序运行在后台不显示赠送弹窗
                                    if (!APP.sIsFontground) {
                                        LOG.D("TTS_免费时长", "后台时不显示弹窗，避免客诉");
                                        AdThirdStats.reportDailyGift(AdThirdStats.DAILY_GIFT_SUCCESS,"每日赠送,后台时不显示弹窗，避免客诉");
                                        return;
                                    }
                                    Activity curActivity = PluginRely.getCurrActivity();
                                    if (curActivity != null && !curActivity.isFinishing() && !curActivity.isDestroyed()) {
                                        new PrivilegeDialog().show(curActivity);
                                    } else {
                                        LOG.D("TTS_免费时长", "curActivity异常，不弹弹窗");
                                        AdThirdStats.reportDailyGift(AdThirdStats.DAILY_GIFT_SUCCESS,"每日赠送,curActivity异常，不弹弹窗");
                                    }
                                }
                            });
                        } else {
                            LOG.D("TTS_免费时长", "配置不展示弹窗");
                            AdThirdStats.reportDailyGift(AdThirdStats.DAILY_GIFT_SUCCESS,"每日赠送,配置不展示弹窗");
                        }
                    }
                }
            } else {
                AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"分天或每日赠送，赠送时长上报返回code != 0,"+code);
            }
        } catch (Exception e) {
            LOG.D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报返回解析异常,data:" + data + ",Exception:" + e.getMessage());
            AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"分天或每日赠送，上报返回解析异常,"+data);
        }
    }

    /**
     * A null runnable is ignored, so tryAddTodayGift accepts a null callback.
     */
    private void postToUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        PluginRely.runOnUiThread(runnable);
    }

    /**
     * 增加听书解锁时长
     *
     * @param giftMinutes
     */
    private void addUnlockMinutes(final int giftMinutes) {
        unlockPrivilege.addMinutes(giftMinutes);
    }

    /**
     * Three guards run before any request: a non-positive duration, no network, and a request
     * already in flight. Each is reported separately. The query carries the user name plus sign
     * parameters, sorted, followed by a fixed position value.
     */
    private void requestOneTimeGift(final int giftMinutes) {
        if (giftMinutes <= 0) {
            AdThirdStats.reportOneTimeGift(AdThirdStats.GIFT_FAIL,"一次性赠送时长，获取到的赠送时长小于等于0 return");
            return;
        }
        if (NetworkUtil.isNetInvalid()) {
            AdThirdStats.reportOneTimeGift(AdThirdStats.GIFT_FAIL,"一次性赠送时长，isNetInvalid return");
            return;
        }
        if (isRequestingGift) {
            AdThirdStats.reportOneTimeGift(AdThirdStats.GIFT_FAIL,"一次性赠送时长，正在loading中 return");
            return;
        }
        isRequestingGift = true;
        StringBuilder sb = new StringBuilder(URL.URL_TTS_GIVE_FREE_DURATION);
        Map<String, String> mHashMap = new HashMap<>();
        mHashMap.put("usr", Account.getInstance().getUserName());
        AccountUtil.addSignParams(mHashMap);
        sb.append(Util.getSortedParamStr(mHashMap));
        sb.append("&position=" + "VIDEOUNLOCKTIME");
        HttpChannel mC = new HttpChannel();
        mC.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpChannel2 hc, int msgType, Object msgObj) {
                // Type 0 is a failure and type 5 carries the response body; any other type leaves
                // isRequestingGift set.
                switch (msgType) {
                    case 0:
                        AdThirdStats.reportOneTimeGift(AdThirdStats.GIFT_FAIL,"一次性赠送时长，上报失败了");
                        isRequestingGift = false;
                        break;
                    case 5:
                        isRequestingGift = false;
                        if (msgObj == null) {
                            AdThirdStats.reportOneTimeGift(AdThirdStats.GIFT_FAIL,"一次性赠送时长，上报失败了--返回的data is null");
                            return;
                        }
                        try {
                            final JSONObject joBuy = new JSONObject((String) msgObj);
                            final int code = joBuy.optInt("code");
                            // A non-zero code or a missing body clears the flag without saving the
                            // record, so a later call may request again.
                            if (code == 0) {
                                JSONObject jsonObject = joBuy.optJSONObject("body");
                                if (jsonObject != null) {
                                    boolean status = jsonObject.optBoolean("status");
                                    if(status) {
                                        AdThirdStats.reportOneTimeGift(AdThirdStats.ONE_TIME_GIFT_SUCCESS,"");
                                        // The cast to long comes before the multiply, so large
                                        // minute counts do not overflow int. For example, 30
                                        // minutes becomes 1,800,000 ms. This path also calls
                                        // addUnlockMinutes, so the unlock privilege receives both
                                        // a millisecond addition and a minute addition.
                                        grantUnlockMillis(((long) giftMinutes) * 60000L);
                                        saveOneTimeGiftRecord();
                                        addUnlockMinutes(giftMinutes);
                                    }else{
                                        // Saving the record when the server reports status false
                                        // stops this user from being asked again.
                                        saveOneTimeGiftRecord();
                                        AdThirdStats.reportOneTimeGift(AdThirdStats.GIFT_FAIL,"一次性赠送时长，服务端返回已赠送过 status =false");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            AdThirdStats.reportOneTimeGift(AdThirdStats.GIFT_FAIL,"一次性赠送时长，上报返回解析异常");
                        }
                        break;
                }
            }
        });
        mC.getUrlString(URL.appendURLParam(sb.toString()));
    }

    /**
     * The first name is stored bare and later names are appended after a comma. Each call appends,
     * so repeated calls can store the same name more than once.
     */
    private void saveOneTimeGiftRecord() {
        String givenNamesAc = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr", "");
        if (TextUtils.isEmpty(givenNamesAc)) {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", MineRely.getFName());
        } else {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", givenNamesAc + "," + MineRely.getFName());
        }
    }

    /**
     * Same comma-joined format as the one-time record, in a separate key read by isTempGiftUser.
     */
    private void saveOneTimeGiftTempRecord() {
        String str1 = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_user_is_temp", "");
        if (TextUtils.isEmpty(str1)) {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_user_is_temp", MineRely.getFName());
        } else {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_user_is_temp", str1 + "," + MineRely.getFName());
        }
    }

    /**
     * Appends a date_name entry in the format isDailyGiftGivenToday looks for. Each call adds one
     * entry and nothing here removes old ones.
     */
    private void saveDailyGiftRecord() {
        final String sp = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr_today", "");

        StringBuilder usr = new StringBuilder();
        usr.append(DATE.getDateYMD(PluginRely.getServerTimeOrPhoneTime()));
        usr.append("_");
        usr.append(MineRely.getFName());
        if (TextUtils.isEmpty(sp)) {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today", usr.toString());
        } else {
            SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr_today", sp + "," + usr);
        }

    }
    /**
     * Negative values are ignored. The minutes are added directly as milliseconds, for example 30
     * → 1,800,000, and again as gift minutes through the UI-thread helper. All three records are
     * then written, so the user also counts as one-time gifted and as a temp gift user.
     */
    private void grantGiftDuration(int text) {
        if (text < 0) {
            return;
        }
        addUnlockTime(false, ((long) text) * 60000L);
        saveOneTimeGiftRecord();
        addUnlockOnUi(false, text);
        saveDailyGiftRecord();
        saveOneTimeGiftTempRecord();
    }

    /**
     * 上报解锁来源
     * @param type
     */
    private void reportUnlockSource(int type) {
        if (unlockPrivilege != null) {
            unlockPrivilege.reportUnlockSource(type);
        }
    }


    public void setPrivilegeList(ArrayList<String> list) {
        if (unlockPrivilege != null) {
            unlockPrivilege.setPrivilegeList(list);
        }
    }

    public  void setVideoVipDuration(int duration){
        videoVipPrivilege.setDuration(duration);
    }

    public void resetUnlock() {
        unlockPrivilege.reset();
    }

    // 跳转URL
    public String getPrivilegeUrl(int function) {
        switch (function) {
            case VIP_TYPE_DEFAULT:
                return vipPrivilege.getDefaultUrl();
            case VIP_TYPE_UNLOCK:
                return vipPrivilege.getUnlockUrl();
        }
        return null;
    }

    // 剩余解锁时长
    public long getUnlockRemainingTime() {
        return unlockPrivilege!=null ?unlockPrivilege.getRemainingTime():0;
    }

    // 剩余会员时长，单位毫秒
    public long getRemainingPrivilegeMs() {
        // VIP seconds are scaled to milliseconds, for example 90 → 90,000. The video VIP value is
        // returned unscaled.
        if (vipPrivilege.isInVipTime()) {
            return vipPrivilege.getRemainingSeconds() * 1000L;

        } else if (videoVipPrivilege.isInVideoVipTime()) {
            return videoVipPrivilege.getRemainingTime();
        } else {
            return 0;
        }
    }

    // 获取免广时长
    public  long getNoAdTime() {
        // Read from shared preferences; 0 when never stored.
        return SPHelperTemp.getInstance().getLong("no_ad_time", 0);
    }

    // 获取赠送时长剩余
    public  long getFirstGiftRemaining(){
        return unlockPrivilege!=null ?unlockPrivilege.getGiftRemainingTime(): 0;
    }

    // 会员、视频会员或听书特权
    public boolean isPrivileged(boolean needLogin) {
        // Checked in order: login when required, then VIP or video VIP, then the TTS privilege.
        // Unlock state is not considered here.
        if (needLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        boolean isVip = vipPrivilege.isInVipTime() || videoVipPrivilege.isInVideoVipTime();
        if (!isVip) {
           if(ttsPrivilege!=null){
               isVip  = ttsPrivilege.isInPrivilegeTime();
           }
        }
        return isVip;
    }

    // withVideo 为 true 时不判断视频会员
    public boolean checkPrivilege(boolean needLogin, boolean withVideo) {
        if (needLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        return isInVipTime(withVideo);
    }

    /**
     * When login is required and missing, false is returned and outInfo is left untouched.
     */
    public boolean checkPrivilegeWithInfo(boolean needLogin, Map<String, String> outInfo) {
        if (needLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        return fillPrivilegeInfo(false, outInfo);
    }

    /**
     * 会员解锁
     *
     * @param needLogin
     */
    public boolean isInVipTimeChecked(boolean needLogin) {
        if (needLogin && !PluginRely.isLoginSuccess()) {
            return false;
        }
        // Passes false, so video VIP time also counts as VIP here.
        return isInVipTime(false);
    }

    public boolean isTempGiftUser() {
        // Same substring test as the other records, against the temp gift list.
        final String tempGiftUser = SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_user_is_temp", "");
        return tempGiftUser.contains(MineRely.getFName());
    }
    public boolean isVideoVip() {
        if (videoVipPrivilege != null) {
            return videoVipPrivilege.isInVideoVipTime();
        }
        return false;
    }

    public boolean isUnlockTimeRunning() {
        return unlockPrivilege.isTimeRunning();
    }

    /**
     * 获取听书Vip 时间
     */
    public void loadPrivilegeList() {
        // The request object is reused across calls. Each returned record is dispatched by its
        // server type; an empty list does nothing and failures are ignored.
        if (serverPrivilegeRequest == null) {
            serverPrivilegeRequest = new ServerPrivilegeRequest(
                    new IHttpRequestListener<ArrayList<PrivilegeRecord>>() {
                        @Override
                        public void onSuccess(ArrayList<PrivilegeRecord> records) {
                            if (!Util.isEmpty(records)) {
                                for (PrivilegeRecord record : records) {
                                    handlePrivilegeRecord(record);
                                }
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMsg) {
                        }
                    });
        }
        serverPrivilegeRequest.request();
    }


    // 打开特权页面，function 为 VIP_TYPE_DEFAULT 时打开付费页
    public void openPrivilegeEntry(int function, boolean needLogin, int feeType, Bundle bundle) {
        // Without a required login this starts the login flow and returns without opening any
        // page.
        if (needLogin && !PluginRely.isLoginSuccess()) {
            PluginRely.login(PluginRely.getCurrActivity());
            return;
        }
        String privilegeUrl = getPrivilegeUrl(function);
        StringBuilder param = new StringBuilder(privilegeUrl == null ? "" : privilegeUrl);
        // An empty or null URL opens nothing. source_detail is always appended after an "&".
        if (!StringUtil.isEmpty(param.toString())) {
            boolean needAutoTts = false;
            boolean showVideoDialog = false;
            if (bundle != null) {
                String source_detail = bundle.getString("event_source_detail", "");
                param.append("&").append("source_detail").append("=").append(source_detail);
                needAutoTts = bundle.getBoolean("need_auto_tts", false);
                showVideoDialog = bundle.getBoolean("param_close_fee_is_show_video_dialog");
            }
            // The default code opens the fee activity with the URL as built. Any other code passes
            // the URL through appendURLParam and opens a generic page.
            switch (function) {
                case VIP_TYPE_DEFAULT:
                    ActivityFee.startFeeActivity(APP.getCurrActivity(), param.toString(), feeType, showVideoDialog, needAutoTts, 0.0f, bundle);
                    break;
                default:
                    PluginRely.startActivityOrFragment(APP.getCurrActivity(), URL.appendURLParam(param.toString()), bundle);
            }
        }
    }

    public boolean isPermanentUnlock() {
        // Unlock state 0 counts as permanent; a null unlock privilege counts as not permanent.
        return unlockPrivilege != null && unlockPrivilege.getUnlockState() == 0;
    }

    /**
     * 是否有会员特权或已解锁，并上报解锁来源
     */
    public boolean isPrivilegedOrUnlocked() {
        // Privilege is checked first, so source 0 is reported when any privilege holds. Unlock
        // state, with source 1, is consulted only when no privilege holds.
        boolean isPrivileged = isPrivileged(false);
        if (isPrivileged) {
            reportUnlockSource(0);
        }
        if (!isPrivileged) {
            isPrivileged = unlockPrivilege.isUnlocked();
            if (isPrivileged) {
                reportUnlockSource(1);
            }
        }
        return isPrivileged;
    }

    public void openVipPage(int function, boolean needLogin, int feeType, Bundle bundle) {
        openPrivilegeEntry(function, needLogin, feeType, bundle);
    }

    public boolean hasPrivilege(boolean needLogin) {
        return isPrivileged(needLogin);
    }

    public void refreshPrivilege() {
        loadPrivilegeList();
    }

    public void addFreeTime(boolean newReward, int minutes) {
        addUnlockOnUi(newReward, minutes);
    }

    /**
     * Whether the user's free listening time was given by the server (a one-time or daily gift).
     */
    public boolean isServerFreeTime() {
        return isOneTimeGiftGiven() || isTempGiftUser();
    }

    public void openPrivilegeEntryDefault(int function, boolean needLogin, int feeSource) {
        openPrivilegeEntry(function, needLogin, feeSource, null);
    }

    /**
     * Builds a record locally and sends it through the same dispatch as server-loaded records.
     */
    public void addPrivilegeRecord(int vipCodeType, long vipDuration, String packageId, String payText, String productId, String skuIds) {
        PrivilegeRecord vipRecord = new PrivilegeRecord(vipCodeType, payText, packageId, vipDuration, productId);
        vipRecord.setSkuIds(skuIds);
        handlePrivilegeRecord(vipRecord);
    }

    /**
     * 按服务端会员类型分发特权记录
     *
     * @param record
     */
    public void handlePrivilegeRecord(PrivilegeRecord record) {
        // "vip_type_server_unlock" records go to the TTS privilege, not the unlock privilege. Any
        // other type string is ignored.
        if (record == null || record.getVipTypeServer() == null) {
            return;
        }
        String vipTypeServer = record.getVipTypeServer();
        switch (vipTypeServer) {
            case "vip_type_server_default":
                if (vipPrivilege != null) {
                    vipPrivilege.updateRecord(record);
                }
                break;
            case "vip_type_server_unlock":
                if (ttsPrivilege != null) {
                    ttsPrivilege.updateRecord(record);
                }
                break;
        }
    }

    public void setAutoUnlock(boolean blockPopup) {
        unlockPrivilege.setAutoUnlock(blockPopup);
    }

    public void releaseUnlock() {
        if (unlockPrivilege != null) {
            unlockPrivilege.release();
        }
    }
    // 非会员时恢复默认屏幕方向和翻页效果
    public void restoreReadConfigIfNoPrivilege() {
        // Only non-VIP users are affected, and video VIP counts as VIP here. A non-zero screen
        // direction is reset to 0, and book effect mode 3 falls back to 1.
        if (isInVipTimeChecked(false)) {
            return;
        }
        if (ConfigMgr.getInstance().getReadConfig().mScreenDirection != 0) {
            ConfigMgr.getInstance().getReadConfig().changeScreenDirctionTo(0);
        }
        if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
            ConfigMgr.getInstance().getReadConfig().changeTurnBookEffectTo(1);
        }
    }

    public void applyGiftDurationOnUi(final int time) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addUnlockMinutes(time);
            }
        });
    }

    /**
     * The change is posted to the UI thread, so a read of the remaining time right after this call
     * may not include it yet.
     */
    public void addUnlockOnUi(boolean new_reword, int time) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                unlockPrivilege.addGiftMinutes(new_reword,time);
            }
        });
    }

     /**
      * The local record check runs on a pool thread. The request itself is asynchronous, and its
      * guard flag stops overlapping requests.
      */
     public void grantOneTimeGiftAsync() {
         ThreadPoolHelper.execute(()-> {
             if (!isOneTimeGiftGiven()) {//分天时长记录不在这里
                 grantOneTimeGift();
             }else{
                 AdThirdStats.reportOneTimeGift(AdThirdStats.GIFT_FAIL,"一次性赠送时长，本地记录给过");
             }
         });
     }

    /**
     * Synchronized on the singleton. hasPrivilege is true when the user is outside VIP time, which
     * is what makes them eligible. Each refusal is reported and clears the flag, and the callback
     * is posted at once when refused. Otherwise the callback is posted after the listener sees
     * type 0 or 5.
     */
    public synchronized void tryAddTodayGift(final Runnable callback) {

        LOG.D("TTS_免费时长", "调用tryAddGiveTempTTSDuration");
        boolean giftGiven = isDailyGiftGivenToday();
        boolean hasPrivilege = !PrivilegeControl.getInstance().isInVipTimeChecked(false);
        if (!hasPrivilege) {
            LOG.D("TTS_免费时长", "PrivilegeControl:每日赠送时长 会员用户 不赠送分天和每日时长");
            AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"分天或每日赠送，会员用户 不赠送分天和每日时长");
        }
        // Logs the caller's stack trace along with the local record result.
        LOG.D("TTS_免费时长", "PrivilegeControl:每日赠送时长 本地记录--给过??--tts每日听书时长: " + giftGiven + "\n" + Log.getStackTraceString(new Throwable()));
        if (hasPrivilege && giftGiven) {
            AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"分天或每日赠送，本地记录给过");
            hasPrivilege = false;
        }
        if (hasPrivilege && NetworkUtil.isNetInvalid()) {
            LOG.D("TTS_免费时长", "PrivilegeControl:每日赠送时长 reportGiveTempFreeTTSDuration--> isNetInvalid return");
            AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"分天或每日赠送，isNetInvalid return");
            hasPrivilege = false;
        }
        if (hasPrivilege && isTodayGiftLoading) {
            LOG.D("TTS_免费时长", "PrivilegeControl:每日赠送时长 reportGiveTempFreeTTSDuration--> 正在loading中 return");
            AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"分天或每日赠送，正在loading中 return");
            hasPrivilege = false;
        }
        //大于5分钟不给
        if (hasPrivilege && unlockPrivilege.getFirstGiftRemainingTime() > 5 * 60 * 1000 && !isTempGiftUser()) {
            saveDailyGiftRecord();
            LOG.D("TTS_免费时长", "每日赠送时长 ：剩余首次赠送时长大于5分钟，不赠送，" + unlockPrivilege.getFirstGiftRemainingTime());
            AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"分天或每日赠送，剩余首次赠送时长大于5分钟，不赠送");
            hasPrivilege = false;
        }

        Bundle bundle = AdVideoConfig.getTtsUnlockTacticInfo();
        // Starts as true, so a missing bundle is treated the same as an empty tactic id.
        boolean isTacticIdEmpty = true;
        if(bundle!=null ){
            isTacticIdEmpty = TextUtils.isEmpty(bundle.getString("param_tactic_id", ""));
        }

        if (hasPrivilege && isTacticIdEmpty) {
            // Saves today's record before refusing, so no retry happens until the date changes.
            saveDailyGiftRecord();
            LOG.D("TTS_免费时长", "策略或者策略id为空");
            AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"分天或每日赠送，策略或者策略id为空");
            hasPrivilege = false;
        }

        if (!hasPrivilege) {
            postToUiThread(callback);
        } else {
            // Set before the request; each listener path that finishes the request clears it
            // again.
            isTodayGiftLoading = true;
            StringBuilder sb = new StringBuilder(URL.URL_TTS_GIVE_TODAY_FREE_DURATION);
            Map<String, String> mHashMap = new HashMap<>();
            mHashMap.put("usr", Account.getInstance().getUserName());
            AccountUtil.addSignParams(mHashMap);
            sb.append(Util.getSortedParamStr(mHashMap));
            sb.append("&position=" + "VIDEOUNLOCKTIME");
            // Whenever this branch runs the bundle is non-null, because a null bundle leaves
            // isTacticIdEmpty true and refuses above.
            if (bundle != null) {
                sb.append("&id=" + bundle.getString("param_tactic_id", ""));
            }
            HttpChannel mC = new HttpChannel();
            mC.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpChannel2 hc, int msgType, Object msgObj) {
                    switch (msgType) {
                        case 0:
                            LOG.D("TTS_免费时长", "PrivilegeControl: 每日赠送时长上报失败了");
                            AdThirdStats.reportDailyGift(AdThirdStats.GIFT_FAIL,"分天或每日赠送，赠送时长上报失败了");
                            isTodayGiftLoading = false;
                            postToUiThread(callback);
                            break;
                        case 5:
                            // The flag is cleared before the response is parsed, so a parse
                            // failure cannot leave it set.
                            isTodayGiftLoading = false;
                            handleDailyGiftResponse(msgObj);
                            postToUiThread(callback);
                            break;
                    }
                }
            });
            String url = sb.toString();
            url = URL.appendURLParam(url);
            mC.getUrlString(url);
        }
    }

    /**
     * Does nothing when the unlock privilege is null; the flag and duration are passed through
     * unchanged.
     */
    public void addUnlockTime(boolean new_reword, long addDuration) {
        if (unlockPrivilege != null) {
            unlockPrivilege.addDuration(new_reword,addDuration);
        }
    }
}
