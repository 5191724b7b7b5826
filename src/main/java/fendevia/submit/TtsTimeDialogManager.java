/*
 * Builds and shows the listening-time and book-download dialogs, each offering a rewarded video,
 * an ad wall or the VIP page. showDialog records the reward and tactic positions, book id and ad
 * callback, then createDialogView picks a builder by type; click handlers read those fields when
 * pressed. One dialog is tracked in mCurDialog: each show method dismisses a visible one first,
 * and dismissDialog clears the field. Each show method sets the global dialog flag, and each
 * dismiss listener clears it. A static handler drives the download-button countdown.
 */
package fendevia.submit;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.ad.video.RewardVideoHelper;
import com.torbedor.iReader.adThird.AdEventReporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.ADEvent;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.EventBuild;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.Proxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.privilege.TipTextLoader;
import com.torbedor.iReader.read.TtsNew.TtsManager;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.Arrays;

import org.json.JSONObject;

import fendevia.reward.RewardVideoReporter;

/**
 * TTS 免费时长 & 全书下载 弹窗管理器
 */
public class TtsTimeDialogManager {

    /**
     * Sent as the position value of reportTtsEvent for the daily gift dialog.
     */
    public static final String DIALOG_NAME_DAILY_GIFT = "每日赠送时长弹窗";
    /**
     * Assigned to dialogName by createNoVipView and sent with every time-up report from that view.
     */
    public static final String DIALOG_NAME_TIME_UP = "时长用尽弹窗";
    public static final String DIALOG_NAME_VIP_GUIDE = "时长用尽仅VIP引导弹窗";

    public static final int TYPE_DEFAULT = 1;
    /**
     * 时长到期
     */
    public static final int TYPE_VIP_EXPIRE = 3;
    /**
     * 下载
     */
    public static final int TYPE_DOWNLOAD = 4;
    /**
     * createDialogView only builds views for types 3, 4 and 6, so passing either of these values
     * to showDialog yields no view and no dialog.
     */
    public static final int TYPE_TIME_UP_TIP = 1;
    public static final int TYPE_TIME_UP_CONFIRM = 2;
    /**
     * 时长用尽弹窗
     */
    public static final int TYPE_NO_VIP = 6;
    /**
     * Only showNoTitleDialog accepts this type; createNoTitleView inflates nothing for any other
     * value.
     */
    public static final int TYPE_NO_TITLE = 5;
    /**
     * 最少下载章节数
     */
    public static final int MIN_CHAPTER_COUNT = 7;
    /**
     * Keys read from the video bundle in createDownloadView: the number of chapters to unlock, and
     * the wait between videos in minutes.
     */
    private static final String PARAM_GET_DOWN_CHAP_NUM = "param_get_down_chap_num";
    private static final String PARAM_GET_WATCH_INTERNAL = "param_get_watch_interval";
    private static final String TAG_FREE_TIME = "TTS_免费时长";
    /**
     * Never read below MIN_CHAPTER_COUNT, because both setChapterCount and getChapterCount clamp
     * it; for example, 3 becomes 7.
     */
    private int chapterCount;
    private boolean autoTTs;
    /**
     * Callback and book id from the latest showDialog call. Click handlers pass them to
     * showRewardVideo.
     */
    private Callback adCallback;
    private String bookId;
    /**
     * Reward and tactic positions from the latest showDialog call. Click handlers, isDialogShowing
     * and AdWallRunnable read them when they run, so they always see the values of the most recent
     * call.
     */
    String rewardPos_50;
    String tacticPos_40;

    /**
     * Filled by loadDialogData from the VIDEOUNLOCKTIME tactic. An unlock time of 0 or less means
     * the daily gift button only closes the dialog.
     */
    private String popWindowTitle;
    private int popWindowUnlockTime;

    /**
     * Receives which dialog button was pressed. Each view decides the mapping; in the download
     * dialog, for example, the video button reports BUTTON_CANCEL.
     */
    public interface DialogClickListener {
        int BUTTON_CONFIRM = 0x1;
        int BUTTON_CANCEL = 0x2;
        /**
         * 关闭
         */
        int BUTTON_CLOSE = 0x3;

        void onClick(int position);
    }

    /**
     * Style chosen in createNoVipView: 1 for the ad wall plus video layout, 2 for every other
     * layout. It stays 0 until that view's reply arrives. It is sent with showRewardVideo and
     * written into the ad-wall bundle.
     */
    private int adWallStyle;
    /**
     * Set from an ad-wall reply that says to show the wall, either here or by AdWallRunnable. A
     * non-null value makes the expire view's right button start the ad wall and enables the no-VIP
     * ad-wall button.
     */
    Bundle adWallBundle;

    /**
     * The what code of countdown messages. Both removeMessages calls use it to stop pending ticks.
     */
    private static final int WHAT_COUNT_DOWN = 920047;

    /**
     * 更新Button状态显示
     *
     * @param finished     true 表示可以点击了，false不可以
     * @param btnRight     Button
     * @param countDowText 倒计时秒数
     */
    private static void updateCountdownButton(boolean finished, TextView btnRight, int countDowText) {
        // In the finished state the button is clickable again and uses full-opacity colours;
        // countDowText is not used here.
        if (finished) {
            btnRight.setClickable(true);
            btnRight.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            btnRight.setTextColor(0xff222222);
            btnRight.setText("看视频");
        } else {
            // While counting, clicks are blocked, and a translucent version of the same colour
            // marks the button as disabled.
            btnRight.setClickable(false);
            btnRight.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x26FFD76E));
            btnRight.setTextColor(0x4D333333);
            btnRight.setText(countDowText + "秒后可观看");
        }
    }

    /**
     * Ticks a countdown once a second: arg1 holds the seconds left, arg2 the chapter count, and
     * obj the button. Each tick posts the next message, so the chain runs until it reaches zero or
     * a removeMessages call drops it. The no-argument Handler constructor binds it to the looper
     * of the thread that first loads this class.
     */
    private static Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_COUNT_DOWN:
                    TextView btnRight = (TextView) msg.obj;
                    if (btnRight != null) {
                        // Example: a message with arg1 3 shows 2 and posts another; from arg1 1,
                        // nextNum is 0, so the button unlocks one second after it showed 1.
                        int nextNum = msg.arg1 - 1;
                        int chapterNum = msg.arg2;
                        if (nextNum > 0) {
                            updateCountdownButton(false, btnRight, nextNum);
                            Message message = Message.obtain();
                            message.what = WHAT_COUNT_DOWN;
                            message.arg1 = nextNum;
                            message.arg2 = chapterNum;
                            message.obj = btnRight;
                            countdownHandler.sendMessageDelayed(message, 1000L);
                        } else {
                            updateCountdownButton(true, btnRight, chapterNum);
                            // Called without an object, removeMessages drops every pending
                            // countdown message, whichever button it targets.
                            countdownHandler.removeMessages(WHAT_COUNT_DOWN);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * 从 VIDEOUNLOCKTIME 策略中读取每日赠送弹窗的按钮文案和解锁时长
     */
    private void loadDialogData() {
        // Any failure, such as a tactic string that is not JSON, leaves the fields as last
        // assigned and falls through to the fallback below.
        try {
            String adTactic = AdUtil.getAdTactic(ProxyFactory.createProxy(AdProxy.class), "VIDEOUNLOCKTIME");
            JSONObject tactic = new JSONObject(adTactic);
            popWindowTitle = tactic.optString("popWindowTitle");
            // optInt gives 0 for a missing key, which turns off the video path of the daily gift
            // button.
            popWindowUnlockTime = tactic.optInt("popWindowUnlockTime");

            if (PluginRely.isDebuggable()) {
                LOG.APM_D(TAG_FREE_TIME, "setGiveDialogData: popWindowTitle - " + popWindowTitle + " - " + popWindowUnlockTime);
            }
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.APM_D(TAG_FREE_TIME, "setGiveDialogData: 抛出异常：" + e.getMessage());
            }
        }

        //兜底逻辑
        if (TextUtils.isEmpty(popWindowTitle) || popWindowUnlockTime <= 0) {
            // Either an empty title or a non-positive time replaces the title. The time itself is
            // not changed, so with 0 the button just closes the dialog.
            if (PluginRely.isDebuggable()) {
                LOG.APM_D(TAG_FREE_TIME, "setGiveDialogData: 获取入口文案为空");
            }
            popWindowTitle = "开心收下";
        }
    }

    public boolean isAutoTTs() {
        return autoTTs;
    }

    public int getChapterCount() {
        // Clamps on read as well, so an unset field (0) returns 7.
        if (chapterCount < MIN_CHAPTER_COUNT) {
            chapterCount = MIN_CHAPTER_COUNT;
        }
        return chapterCount;
    }

    public static boolean isRewardAvailableAt(String pos) {
        // With an empty tactic position, isRewardAvailable takes the billing type from pos.
        return isRewardAvailable(pos, "");
    }

    public static boolean isRewardAvailable(String pos50, String pos40) {
        // The type comes from the tactic position when one is given, and from the reward position
        // otherwise. Example: ("VIDEOVIPEXPIRE", "X") uses getType("X"), which is 20, while
        // ("VIDEOVIPEXPIRE", "") gives 100.
        int type = !TextUtils.isEmpty(pos40) ? getType(pos40) : getType(pos50);
        boolean canUse = RewardVideoHelper.isVideoAvailable(pos50, pos40, type);
        return canUse;
    }

    public String getRewardText(String pos50, String pos40) {
        String textUse = "";
        // Asks the ad proxy for the video text with get_video_data and reads it from the reply. It
        // returns the empty string when no proxy exists or the reply is null. Unlike
        // isRewardAvailable, the type here always comes from pos50.
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "get_video_data");
            bundle.putString("reward_video_position", pos50);
            bundle.putString("param_video_tactic_pos", pos40);
            bundle.putString("param_video", "param_get_text");
            int type = getType(pos50);
            bundle.putInt("param_fee_unit", type);
            Bundle returnBundle = proxy.transact(bundle, null);
            if (returnBundle != null)
                textUse = returnBundle.getString("param_get_text");
        }
        return textUse;
    }

    /**
     * Passes no dismiss listener and sets autoTTs to false; the click listener receives the button
     * codes.
     */
    public void showDialogWithClick(Activity activity, int adType, String pos50, String pos40, String bookid, int type,
                                    TtsTimeDialogManager.DialogClickListener clickListener, Callback callback) {
        showDialog(adType, false, pos50, pos40, activity, bookid, callback, type, null, clickListener);
    }

    /**
     * Passes a dismiss listener and no click listener. key and pos are stored as the reward and
     * tactic positions.
     */
    public void showDialogWithDismiss(int adType, String key, String pos, Activity activity, String bookid,
                                      Callback callback, int type, DialogInterface.OnDismissListener listener) {
        showDialog(adType, false, key, pos, activity, bookid, callback, type, listener, null);
    }

    /**
     * Fixes the ad type to 0. autoTTs only reaches the VIP page arguments of the expire and no-VIP
     * views; the autoTTs field read by isAutoTTs is left as it was.
     */
    public void showDialogWithAutoTts(String pos50, String pos40, Activity activity, String bookid, Callback callback,
                                      int type, boolean autoTTs, DialogClickListener clickListener) {
        showDialog(0, autoTTs, pos50, pos40, activity, bookid, callback, type, null, clickListener);
    }

    /**
     * 唤起聚合广告
     */
    public void showRewardVideo(String pos50, String pos40, String bookid, Callback callback) {
        // Sends show_video with both positions, the book id and the current adWallStyle; the
        // result arrives through callback. Nothing happens when no proxy is created.
        Proxy proxy = ProxyFactory.createProxy(AdProxy.class);
        if (proxy != null) {
            Bundle bundle = new Bundle();
            bundle.putString("transact_command", "show_video");
            bundle.putString("reward_video_position", pos50);
            bundle.putString("param_video_tactic_pos", pos40);
            bundle.putString("param_video_bookid", bookid);
            bundle.putInt("param_ad_wall_event_style1", adWallStyle);
            proxy.transact(bundle, callback);
        }
    }

    /**
     * Any type other than TYPE_NO_TITLE returns before a dialog is created or the flag is set.
     */
    public void showNoTitleDialog(Activity activity, int type, DialogText text, DialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert5);
        View view = createNoTitleView(activity, type, text, listener);
        if (view == null) return;

        builder.setView(view);
        // A visible dialog is dismissed first. dismissDialog also nulls mCurDialog, so only the
        // new dialog is tracked.
        if (mCurDialog != null && mCurDialog.isShowing()) {
            dismissDialog();
        }
        mCurDialog = builder.create();
        // Clears only the global flag; no listener is told about the dismiss.
        mCurDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        mCurDialog.setCanceledOnTouchOutside(true);
        mCurDialog.show();
        // Applied after show(): the width is 80% of the display width, so a 1080 px display gives
        // 864 px.
        WindowManager.LayoutParams layoutParams = mCurDialog.getWindow().getAttributes();
        layoutParams.width = (int) (DeviceInfor.DisplayWidth() * .80f);
        mCurDialog.getWindow().setAttributes(layoutParams);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * The right button reports BUTTON_CANCEL and the left button BUTTON_CONFIRM. Both dismiss the
     * dialog before notifying. text must be non-null.
     */
    private View createNoTitleView(Activity act, int type, DialogText text, DialogClickListener listener) {
        View contentView = null;
        if (type == TYPE_NO_TITLE) {
            contentView = View.inflate(act, R.layout.no_title_no_x_dialog, null);
        }
        if (contentView == null) return null;

        TextView tv = contentView.findViewById(R.id.dialog_content);
        View button_1 = contentView.findViewById(R.id.dialog_right_btn);
        View button_2 = contentView.findViewById(R.id.dialog_left_btn);
        tv.setText(text.text);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button_1 == v) {
                    dismissDialog();
                    if (listener != null) {
                        listener.onClick(DialogClickListener.BUTTON_CANCEL);
                    }
                } else if (button_2 == v) {
                    dismissDialog();
                    if (listener != null) {
                        listener.onClick(DialogClickListener.BUTTON_CONFIRM);
                    }
                }
            }
        };

        button_1.setOnClickListener(onClickListener);
        button_2.setOnClickListener(onClickListener);

        return contentView;
    }

    private AlertDialog mCurDialog;

    /**
     * Stores the positions, book id and callback before building the view, because the view
     * builders and their click handlers read these fields.
     */
    private void showDialog(int adType, boolean autoTTs, String pos50, String pos40, Activity activity, String bookid,
                            Callback callback, int type, DialogInterface.OnDismissListener listener, DialogClickListener clickListener) {
        rewardPos_50 = pos50;
        tacticPos_40 = pos40;
        this.bookId = bookid;
        this.adCallback = callback;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        // adBundle supplies the per-position values that createDownloadView reads, such as the
        // chapter count and the watch interval.
        Bundle adBundle = RewardVideoHelper.getVideoBundle(pos50, pos40, adType);
        View contentView = createDialogView(activity, type, autoTTs, clickListener, adBundle);
        // A type with no builder returns here, before any dialog or flag is set, but the fields
        // above have already been overwritten.
        if (contentView == null) return;

        builder.setView(contentView);
        if (mCurDialog != null && mCurDialog.isShowing()) {
            dismissDialog();
        }
        mCurDialog = builder.create();

        mCurDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The no-VIP type notifies the reading activity, and only when that activity is
                // the current one.
                if (TYPE_NO_VIP == type) {
                    if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                        ((Activity_BookBrowser_TXT) APP.getCurrActivity()).onTtsDialogDismiss();
                    }
                }
                if (type == TYPE_DOWNLOAD) {
                    // In createDownloadView the countdown targets the view with id
                    // Id_dialog_btn_right (named btnLeft there), so only this dialog's pending
                    // ticks are removed.
                    countdownHandler.removeMessages(WHAT_COUNT_DOWN, contentView.findViewById(R.id.Id_dialog_btn_right));
                }
                GlobalFieldRely.isShowingGlobalDialog = false;
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
                // Cancels the tip loader so a late result cannot write to a view that is gone, and
                // nulls it so bindTipText starts fresh.
                if (textLoader != null) {
                    textLoader.cancel();
                    textLoader = null;
                }
            }
        });

        // Expire and no-VIP dialogs ignore outside touches, and the key listener consumes BACK
        // while passing other keys through; they close only through their own buttons.
        boolean cancelTouch = type == TYPE_VIP_EXPIRE || type == TYPE_NO_VIP; //时长到期确保弹窗持续展示
        if (cancelTouch) {
            mCurDialog.setCanceledOnTouchOutside(false);
            mCurDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });

            // Both reports fire once the dialog has been configured, just before show().
            reportTimeExpireShow();
            //免费听书时长用完弹窗 打点
            reportWindowClick("popup_Window", null);
        } else {
            mCurDialog.setCanceledOnTouchOutside(true);
        }

        mCurDialog.show();

        // Expire and download views come from createBaseView, which contains the tip view. The tip
        // stays invisible until bindTipText loads non-empty text.
        if (type == TYPE_VIP_EXPIRE || type == TYPE_DOWNLOAD) {
            TextView tvTips = contentView.findViewById(R.id.Id_dialog_btn_left_tip);
            tvTips.setVisibility(View.INVISIBLE);

            float radius = Util.dipToPixel2(22 / 2);
            tvTips.setBackground(Util.getShapeRoundBg(radius, radius, radius, 0.0F, 0xFFFF900D));

            bindTipText(tvTips);
        }

        WindowManager.LayoutParams layoutParams = mCurDialog.getWindow().getAttributes();
        layoutParams.width = (int) (DeviceInfor.DisplayWidth() * .80f);
        mCurDialog.getWindow().setAttributes(layoutParams);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * btnRight is found by Id_dialog_btn_left and opens the VIP page; btnLeft is found by
     * Id_dialog_btn_right and plays the video. With no video available, only the VIP button
     * remains, with 30 dp margins and the highlight colour.
     */
    private View createDownloadView(Activity activity, DialogClickListener listener, Bundle adBundle) {
        View contentView = createBaseView(activity);
        if (contentView == null) return null;

        ImageView imgCancel = contentView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(imgCancel, PluginRely.getEnableNight());

        TextView tvTitle = contentView.findViewById(R.id.Id_dialog_title_tv);
        tvTitle.setText("下载说明");
        TextView tvContent = contentView.findViewById(R.id.Id_dialog_content_tv);

        TextView btnRight = contentView.findViewById(R.id.Id_dialog_btn_left);
        TextView btnLeft = contentView.findViewById(R.id.Id_dialog_btn_right);

        btnRight.setText("开会员");
        btnLeft.setText("看视频");

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgCancel == view) {
                    dismissDialog();
                    if (listener != null) listener.onClick(DialogClickListener.BUTTON_CLOSE);
                } else if (btnLeft == view) {
                    // Reports BUTTON_CANCEL for the video choice, then plays the video with the
                    // positions and callback stored by showDialog.
                    if (listener != null) listener.onClick(DialogClickListener.BUTTON_CANCEL);
                    showRewardVideo(rewardPos_50, tacticPos_40, bookId, adCallback);
                    dismissDialog();
                } else if (btnRight == view) {
                    // The VIP choice dismisses the dialog without notifying the listener.
                    Bundle args = new Bundle();
                    args.putString("event_source_detail", "book_download");
                    PrivilegeControl.getInstance().openVipPage(0, false, -1, args);
                    dismissDialog();
                }
            }
        };
        imgCancel.setOnClickListener(clickListener);
        btnLeft.setOnClickListener(clickListener);
        btnRight.setOnClickListener(clickListener);

        boolean adAvailable = isRewardAvailable(rewardPos_50, tacticPos_40);
        if (adAvailable) {
            //上报打点
            ADEvent.adEvent2VideoEntrance(tacticPos_40);
            btnLeft.setVisibility(View.VISIBLE);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));
            setButtonMargins(btnRight, 0, 0);

            // The chapter count comes from the ad bundle and is clamped to at least 7; a missing
            // key gives 0, so 7.
            setChapterCount(adBundle.getInt(PARAM_GET_DOWN_CHAP_NUM));
            tvContent.setText(String.format(APP.getString(R.string.dialog_content_cache), chapterCount));

            // Seconds left until interval minutes have passed since APP.mWatchVIDEODownLoadTime.
            // Example: interval 2 with the last watch 45 s ago gives (120000 - 45000) / 1000 = 75
            // seconds. A stored time of 0 unlocks at once.
            int interval = adBundle.getInt(PARAM_GET_WATCH_INTERNAL);
            // A missing or non-positive interval counts as one minute.
            if (interval <= 0) interval = 1;
            long intervalTime = interval * 1000 * 60;
            long currTime = System.currentTimeMillis();
            long timeDuration = currTime - APP.mWatchVIDEODownLoadTime;
            int countDowText = (int) ((intervalTime - timeDuration) / 1000);
            if (APP.mWatchVIDEODownLoadTime != 0 && countDowText > 0) {
                updateCountdownButton(false, btnLeft, countDowText);

                // The first tick comes after one second and continues the handler chain; arg2
                // carries the chapter count along.
                Message message = Message.obtain();
                message.what = WHAT_COUNT_DOWN;
                message.arg1 = countDowText;
                message.arg2 = chapterCount;
                message.obj = btnLeft;
                countdownHandler.sendMessageDelayed(message, 1000L);
            } else {
                updateCountdownButton(true, btnLeft, chapterCount);
            }
        } else {
            btnRight.setVisibility(View.VISIBLE);
            setButtonMargins(btnRight, Util.dipToPixel2(30), Util.dipToPixel2(30));
            btnRight.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
            btnLeft.setVisibility(View.GONE);
            tvContent.setText("开会员下载全本");
        }
        return contentView;
    }

    /**
     * Loads the tactic first, so the button title and unlock time are set before the views are
     * filled and before any click reads them.
     */
    private View createDailyGiftView(Activity activity) {
        loadDialogData();

        View contentView = View.inflate(activity, R.layout.dialog_give_tts_daily_time, null);
        NightShadowLinearLayout content = contentView.findViewById(R.id.Id_dialog_content_root);
        content.setCorners(Util.dipToPixel4(12.0F), 15);
        content.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);

        ImageView imgCancel = contentView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(imgCancel, PluginRely.getEnableNight());

        TextView tvGiftNum = contentView.findViewById(R.id.Id_dialog_give_time_num);
        TextView btnOK = contentView.findViewById(R.id.dialog_ok_btn);
        TextView tvTips = contentView.findViewById(R.id.Id_dialog_tip);

        btnOK.setText(popWindowTitle);

        // Tomorrow's gift minutes come from the TTS video bundle (0 when absent) and are shown
        // both as the number and inside the tip.
        int timeTipValue = RewardVideoHelper.getTtsVideoBundle().getInt("param_tts_video_single_day_gift_time", 0);
        tvGiftNum.setText(String.valueOf(timeTipValue));

        String tips = String.format("温馨提示：明日听书必得%d分钟赠送时长", timeTipValue);
        tvTips.setText(tips);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgCancel == view) {
                    reportTtsEvent("click_window", DIALOG_NAME_DAILY_GIFT, "关闭");
                    dismissDialog();
                } else if (btnOK == view) {
                    // Only a positive unlock time offers a video. In every case the click is
                    // reported and the dialog closed, without waiting for the video result.
                    if (popWindowUnlockTime > 0) {
                        if (PluginRely.isDebuggable()) {
                            LOG.APM_D(TAG_FREE_TIME, "点击每日弹窗 按钮去看激励视频：" + popWindowUnlockTime);
                        }
                        RewardVideoHelper.showRewardVideo("VIDEOFREE", "VIDEOUNLOCKTIME", "VIDEODAILYTIME", 100, new com.torbedor.iReader.module.idriver.Callback() {
                            @Override
                            public void onReply(Bundle bundle, Object... args) {
                                if (PluginRely.isDebuggable()) {
                                    LOG.APM_D(TAG_FREE_TIME, "点击每日弹窗看激励视频结果：" + Arrays.toString(args));
                                }
                                // Time is added only when the result is valid and
                                // reward_video_result is true. popWindowUnlockTime is read when
                                // the reply arrives, so a later loadDialogData call would change
                                // the amount.
                                if (RewardVideoHelper.isValidResult(bundle)) {
                                    boolean mResult = bundle.getBoolean("reward_video_result");
                                    if (mResult) {
                                        PrivilegeControl.getInstance().addFreeTime(true, popWindowUnlockTime);
                                        new RewardVideoReporter().reportRewardBasic("VIDEODAILYTIME", "VIDEOFREE", false, null);
                                        PluginRely.zyShowToast("观看成功，成功兑换" + popWindowUnlockTime + "分钟听书时长，继续收听精彩内容吧～～");
                                    }
                                }
                            }
                        });
                    }
                    reportTtsEvent("click_window", DIALOG_NAME_DAILY_GIFT, btnOK.getText().toString());
                    dismissDialog();
                }
            }
        };
        imgCancel.setOnClickListener(clickListener);
        btnOK.setOnClickListener(clickListener);

        // Reports the shown content using the button title from the tactic or its fallback.
        reportTtsEvent("get_window_content", DIALOG_NAME_DAILY_GIFT, btnOK.getText().toString());

        //上报打点
        ADEvent.adEvent2VideoEntrance("VIDEODAILYTIME");
        return contentView;
    }

    /**
     * Returns the view at once and fills it later. judgeShowAdWall replies asynchronously, and the
     * reply is posted to the main thread, where one of four layouts is chosen: ad wall plus video,
     * ad wall only, video only, or VIP only. The buttons are clickable before then.
     */
    private View createNoVipView(Activity activity, boolean autoTTs, DialogClickListener listener, Bundle adBundle) {
        View contentView = View.inflate(activity, R.layout.dialog_no_vip_layout_6, null);
        NightShadowLinearLayout content = contentView.findViewById(R.id.Id_dialog_content_root);
        content.setCorners(Util.dipToPixel4(12.0F), 15);
        content.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);

        ImageView imgCancel = contentView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(imgCancel, PluginRely.getEnableNight());

        TextView btnTitle = contentView.findViewById(R.id.Id_dialog_title_tv);
        TextView tvContent = contentView.findViewById(R.id.Id_dialog_content_tv);
        TextView tvTips = contentView.findViewById(R.id.Id_dialog_content_tip);
        TextView btnIDontKnow = contentView.findViewById(R.id.Id_dialog_btn_watch_ad_wall);
        TextView btnConfirm = contentView.findViewById(R.id.Id_dialog_btn_watch_ad);
        TextView btnClosed = contentView.findViewById(R.id.Id_dialog_btn_buy_vip);

        Bundle mBundle = RewardVideoHelper.getTtsVideoBundle();
        // dialogName is an instance field, shared with the click handlers and the show report
        // below.
        dialogName = DIALOG_NAME_TIME_UP;
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new com.torbedor.iReader.module.idriver.Callback() {
            @Override
            public void onReply(Bundle bundle, Object... args) {
                //切换到主线程更新弹窗
                IreaderApplication.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        //(1) 判断是否展示广告墙
                        boolean isShowAdWall = false;
                        int adWallType = 0;
                        boolean canUseAD = true;
                        if (null != bundle) {
                            isShowAdWall = bundle.getBoolean("COMMAND_AD_WALL_IS_SHOW", false);
                            adWallType = bundle.getInt("param_entrance_type", 0);
                        }
                        if (isShowAdWall) {
                            adWallBundle = bundle;
                        }

                        //展示广告墙时，仅入口类型为 2 才同时展示视频
                        if (isShowAdWall && adWallType != 2) canUseAD = false;

                        // Video needs no ad wall or entrance type 2, then an available reward and
                        // a TTS bundle. Example: a wall with type 1 gives the wall-only layout
                        // even when a video exists.
                        if (canUseAD) {
                            canUseAD = isRewardAvailable(rewardPos_50, tacticPos_40) && null != mBundle;
                        }

                        int adWallGetTime = 0;
                        int adVideoGetTime = 0;
                        if (isShowAdWall && canUseAD) { //广告墙 + 视频
                            adWallGetTime = AdUtil.getAdWallRewardCount(bundle);
                            adVideoGetTime = mBundle.getInt("param_tts_video_single_convert_duration");

                            // The headline shows the larger reward; with 10 wall minutes and 15
                            // video minutes it shows 15.
                            int showTime = Math.max(adWallGetTime, adVideoGetTime);

                            String contentText = "今日免费时长已用完，看一段广告";
                            btnTitle.setText(contentText);

                            tvContent.setText(buildHighlightText("免费解锁", showTime + "分钟"));
                            tvTips.setVisibility(View.VISIBLE);

                            String reward = "看资讯解锁" + adWallGetTime + "分钟";
                            btnIDontKnow.setText(reward);

                            reward = "看视频解锁" + adVideoGetTime + "分钟";
                            btnConfirm.setText(reward);

                            reward = "开会员解锁无限时长";
                            btnClosed.setText(reward);

                            btnIDontKnow.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
                            btnConfirm.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x40FFD76E));
                            btnClosed.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

                            // Style 1 marks the combined layout. It goes with both entrance events
                            // and later with showRewardVideo and the ad-wall bundle.
                            adWallStyle = 1;
                            EventBuild formatBuilder = EventBuild.createEventBuild();
                            formatBuilder.set_entrance("VIDEOUNLOCKTIME_GGQ");
                            formatBuilder.set_style1(String.valueOf(1));
                            ADEvent.adEvent2AdWallEntrance(formatBuilder);

                            //上报打点
                            EventBuild mEventBuild = EventBuild.createEventBuild();
                            mEventBuild.set_entrance(tacticPos_40);
                            mEventBuild.set_style1(String.valueOf(1));
                            ADEvent.adEvent2VideoEntrance(mEventBuild);

                            reportTtsEvent("get_window_content", dialogName, btnIDontKnow.getText().toString());
                            reportTtsEvent("get_window_content", dialogName, btnConfirm.getText().toString());
                            reportTtsEvent("get_window_content", dialogName, btnClosed.getText().toString());
                        } else if (isShowAdWall) { //仅广告墙
                            adWallGetTime = AdUtil.getAdWallRewardCount(bundle);
                            String contentText = "今日免费时长已用完，看一段广告";
                            btnTitle.setText(contentText);
                            tvContent.setText(buildHighlightText("免费解锁", adWallGetTime + "分钟"));
                            tvTips.setVisibility(View.GONE);

                            String reward = "看广告加时长";
                            btnIDontKnow.setText(reward);

                            btnConfirm.setVisibility(View.GONE);

                            reward = "开会员解锁无限时长";
                            btnClosed.setText(reward);

                            btnIDontKnow.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
                            btnClosed.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

                            // Every single-choice layout uses style 2.
                            adWallStyle = 2;

                            EventBuild formatBuilder = EventBuild.createEventBuild();
                            formatBuilder.set_entrance("VIDEOUNLOCKTIME_GGQ");
                            formatBuilder.set_style1(String.valueOf(2));
                            ADEvent.adEvent2AdWallEntrance(formatBuilder);

                            reportTtsEvent("get_window_content", dialogName, btnIDontKnow.getText().toString());
                            reportTtsEvent("get_window_content", dialogName, btnClosed.getText().toString());
                        } else if (canUseAD) { //仅视频
                            adVideoGetTime = mBundle.getInt("param_tts_video_single_convert_duration");
                            String contentText = "今日免费时长已用完，看一段广告";
                            btnTitle.setText(contentText);
                            tvContent.setText(buildHighlightText("免费解锁", adVideoGetTime + "分钟"));
                            tvTips.setVisibility(View.GONE);

                            // btnIDontKnow is the ad-wall button; hiding it leaves only video and
                            // VIP.
                            btnIDontKnow.setVisibility(View.GONE);

                            String reward = "看广告加时长";
                            btnConfirm.setText(reward);

                            reward = "开会员解锁无限时长";
                            btnClosed.setText(reward);

                            btnConfirm.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));
                            btnClosed.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0D333333));

                            adWallStyle = 2;

                            //上报打点
                            EventBuild mEventBuild = EventBuild.createEventBuild();
                            mEventBuild.set_entrance(tacticPos_40);
                            mEventBuild.set_style1(String.valueOf(2));
                            ADEvent.adEvent2VideoEntrance(mEventBuild);

                            reportTtsEvent("get_window_content", dialogName, btnConfirm.getText().toString());
                            reportTtsEvent("get_window_content", dialogName, btnClosed.getText().toString());
                        } else { //仅开会员
                            String content = "今日免费时长已用完";
                            btnTitle.setText(content);
                            tvContent.setText(buildHighlightText("开会员", "无限畅听"));
                            tvTips.setVisibility(View.GONE);

                            btnIDontKnow.setVisibility(View.GONE);

                            btnConfirm.setVisibility(View.GONE);

                            String reward = "立即解锁";
                            btnClosed.setText(reward);

                            btnClosed.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xFFFFD76E));

                            adWallStyle = 2;
                            reportTtsEvent("get_window_content", dialogName, btnClosed.getText().toString());
                        }

                        // Writes the chosen style into the stored bundle so that startAdWall
                        // receives it.
                        if (null != adWallBundle) {
                            adWallBundle.putInt("param_ad_wall_event_style1", adWallStyle);
                        }

                        // The show event is sent only after the reply has filled the layout, not
                        // when the dialog opens.
                        reportWindowShow("pop_window", dialogName);
                    }
                });
            }
        });

        // One listener serves the close, video, ad-wall and VIP buttons. Each reports its current
        // text as the clicked content.
        View.OnClickListener confirmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgCancel == v) {
                    reportTtsEvent("click_window", dialogName, "关闭");
                    dismissDialog();
                    if (listener != null) {
                        listener.onClick(DialogClickListener.BUTTON_CLOSE);
                    }
                } else if (btnConfirm == v) {
                    reportTtsEvent("click_window", dialogName, btnConfirm.getText().toString());
                    // Dismisses before the video plays; the positions and callback come from the
                    // fields set by showDialog.
                    dismissDialog();
                    showRewardVideo(rewardPos_50, tacticPos_40, bookId, adCallback);
                    reportWindowClick("click_Window", "看视频解锁时长");
                    reportTimeExpireClick("看视频解锁时长");
                    dismissDialog();
                } else if (btnIDontKnow == v) {
                    reportTtsEvent("click_window", dialogName, btnIDontKnow.getText().toString());
                    // Without a stored ad-wall bundle, the click only sends its report and the
                    // dialog stays open.
                    if (null != adWallBundle) {
                        AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new com.torbedor.iReader.module.idriver.Callback() {
                            @Override
                            public void onReply(Bundle bundle, final Object... args) {
                                if (null == bundle) return;
                                //广告墙奖励是否已发放
                                boolean mResult = bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                                // Privileges are refreshed only when the reply says the ad-wall
                                // reward was granted, and the refresh is moved to the UI thread.
                                if (!mResult) return;
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //广告墙数据变化 通知特权服务刷新
                                        PrivilegeControl.getInstance().refreshPrivilege();
                                    }
                                });
                            }
                        });
                        reportTimeExpireClick("浏览资讯");
                        dismissDialog();
                    }
                } else if (btnClosed == v) {
                    reportTtsEvent("click_window", dialogName, btnClosed.getText().toString());
                    Bundle args = new Bundle();
                    args.putString("event_source_detail", "book_tts_expire");
                    args.putBoolean("need_auto_tts", autoTTs);
                    // The third argument is -1 when auto TTS was requested and 8468 otherwise;
                    // need_auto_tts goes along in the bundle.
                    PrivilegeControl.getInstance().openVipPage(0, false, autoTTs ? -1 : 8468, args);
                    //免费听书时长用完弹窗 点击打点
                    reportWindowClick("click_Window", "开通会员");
                    reportTimeExpireClick("开通会员");
                    dismissDialog();
                }
            }
        };

        imgCancel.setOnClickListener(confirmClickListener);
        btnIDontKnow.setOnClickListener(confirmClickListener);
        btnConfirm.setOnClickListener(confirmClickListener);
        btnClosed.setOnClickListener(confirmClickListener);


        return contentView;
    }

    /**
     * Position name for time-up reports. It stays empty until createNoVipView sets it.
     */
    private String dialogName = "";

    /**
     * Book and chapter come from the player's current chapter when it exists and the TTS book id
     * is negative or matches it. Otherwise they come from TtsManager. Any exception drops the
     * event silently.
     */
    public static void reportTtsEvent(String event, String dialogName, String button) {
        try {
            JSONObject jo = new JSONObject();

            jo.put("position", dialogName);

            ChapterBean chapterBean = VoicePlayerManager.getInstance().getCurrentChapter();
            int mBookId = TtsManager.getBookId();
            if (null != chapterBean && (mBookId < 0 || TextUtils.equals(String.valueOf(mBookId), chapterBean.getBookId()))) {
                jo.put("book_id", chapterBean.getBookId());
                jo.put("cid", chapterBean.getChapterId());
            } else {
                jo.put("book_id", String.valueOf(mBookId));
                jo.put("cid", TtsManager.getChapterId());
            }

            // An empty button, as sent by reportWindowShow, leaves out the content key.
            if (!TextUtils.isEmpty(button)) {
                jo.put("content", button);
            }
            AdEventReporter.reportEvent(event, jo);
        } catch (Exception e) {
        }
    }

    /**
     * Cancels any earlier loader, so only the newest result writes to the tip. The dismiss
     * listener cancels it too. Empty text leaves the tip hidden.
     */
    private void bindTipText(TextView tvTips) {
        if (textLoader != null) {
            textLoader.cancel();
        }
        textLoader = new TipTextLoader();
        textLoader.load(text -> {
            if (!TextUtils.isEmpty(text)) {
                tvTips.setText(text);
                tvTips.setVisibility(View.VISIBLE);
            }
        });
    }

    private TipTextLoader textLoader;

    /**
     * The left button opens the VIP page and the right button plays the video. The ad-wall reply
     * may relabel both through AdWallCallback and store a bundle that switches the right button to
     * the ad wall.
     */
    private View createVipExpireView(Activity activity, boolean autoTTs, DialogClickListener listener, Bundle adBundle) {
        View contentView = createBaseView(activity);
        if (contentView == null) return null;

        ImageView imgCancel = contentView.findViewById(R.id.Id_dialog_close_iv);
        Util.setNightModeImageResource(imgCancel, PluginRely.getEnableNight());

        TextView btnTitle = contentView.findViewById(R.id.Id_dialog_title_tv);
        TextView tvContent = contentView.findViewById(R.id.Id_dialog_content_tv);

        TextView btnConfirm = contentView.findViewById(R.id.Id_dialog_btn_left);
        TextView btnClosed = contentView.findViewById(R.id.Id_dialog_btn_right);
        btnConfirm.setText("开会员");
        btnClosed.setText("看视频");

        // The server title is used only when a current TTS with book info exists and the privilege
        // reports server free time.
        boolean isServer = TtsManager.getCurrentTts() != null && TtsManager.getCurrentTts().bookInfo != null && PrivilegeControl.getInstance().isServerFreeTime();

        Bundle mBundle = RewardVideoHelper.getTtsVideoBundle();
        btnTitle.setText(isServer ? R.string.dialog_title_vip_over_server : R.string.dialog_title_vip_over);

        // The reply reaches AdWallRunnable on the main thread; mBundle supplies the video minutes
        // there.
        AdUtil.judgeShowAdWall("VIDEOUNLOCKTIME_GGQ", new AdWallCallback(this, btnConfirm, btnClosed, tvContent, mBundle));

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (imgCancel == view) {
                    dismissDialog();
                    if (listener != null)
                        listener.onClick(DialogClickListener.BUTTON_CLOSE);
                } else if (btnClosed == view) {
                    // A stored ad-wall bundle takes priority: the right button opens the ad wall
                    // and returns before any video is played.
                    if (null != adWallBundle) {
                        AdUtil.startAdWall("VIDEOUNLOCKTIME_GGQ", adWallBundle, new com.torbedor.iReader.module.idriver.Callback() {
                            @Override
                            public void onReply(Bundle bundle, final Object... args) {
                                if (null == bundle) return;
                                //广告墙奖励是否已发放
                                boolean mResult = bundle.getBoolean("listen_ad_wall_gain_ad_wall_reward_command");
                                if (!mResult) return;
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //广告墙数据变化 通知特权服务刷新
                                        PrivilegeControl.getInstance().refreshPrivilege();
                                    }
                                });
                            }
                        });
                        reportTimeExpireClick("浏览资讯");
                        dismissDialog();
                        return;
                    }
                    dismissDialog();
                    showRewardVideo(rewardPos_50, tacticPos_40, bookId, adCallback);
                    reportWindowClick("click_Window", "看视频解锁时长");
                    reportTimeExpireClick("看视频解锁时长");
                    dismissDialog();
                } else if (btnConfirm == view) {
                    Bundle args = new Bundle();
                    args.putString("event_source_detail", "book_tts_expire");
                    args.putBoolean("need_auto_tts", autoTTs);
                    // Uses the same VIP page arguments as the no-VIP dialog, including the autoTTs
                    // choice of the third argument.
                    PrivilegeControl.getInstance().openVipPage(0, false, autoTTs ? -1 : 8468, args);
                    reportWindowClick("click_Window", "开通会员");
                    reportTimeExpireClick("开通会员");
                    dismissDialog();
                }
            }
        };
        imgCancel.setOnClickListener(clickListener);
        btnConfirm.setOnClickListener(clickListener);
        btnClosed.setOnClickListener(clickListener);

        return contentView;
    }

    /**
     * 获取弹框View
     */
    private View createDialogView(Activity activity, int type, boolean autoTTS, DialogClickListener listener, Bundle adBundle) {
        // Returns null for any type other than expire, download or no-VIP.
        View contentView = null;
        if (type == TYPE_VIP_EXPIRE) {
            contentView = createVipExpireView(activity, autoTTS, listener, adBundle);
        } else if (type == TYPE_DOWNLOAD) {
            contentView = createDownloadView(activity, listener, adBundle);
        } else if (type == TYPE_NO_VIP) {
            contentView = createNoVipView(activity, autoTTS, listener, adBundle);
        }
        return contentView;
    }

    /**
     * 获取广告计费单位
     *
     * @param pos50 广告位
     */
    private static int getType(String pos50) {
        // Example: VIDEOTINGFREE gives 100 and VIDEOFREE gives 20. A null position gives 20,
        // because equals is called on the literal.
        int type = 20;
        if ("VIDEOVIPEXPIRE".equals(pos50) || "VIDEOTINGFREE".equals(pos50)) {
            type = 100;
        }
        return type;
    }

    /**
     * Sets the left and right margins in pixels and reapplies the params so the layout updates. A
     * null view or null params is ignored; the params are treated as
     * ConstraintLayout.LayoutParams.
     */
    final void setButtonMargins(TextView textView, int startMargins, int endMargins) {
        if (textView == null) return;
        ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
        if (layoutParams == null || !(layoutParams instanceof ViewGroup.LayoutParams)) return;
        ConstraintLayout.LayoutParams vip = (ConstraintLayout.LayoutParams) layoutParams;
        vip.leftMargin = startMargins;
        vip.rightMargin = endMargins;
        textView.setLayoutParams(layoutParams);
    }

    /**
     * Shared by the expire and download views; it applies 12 dp corners and the rounded background
     * to the content root.
     */
    private View createBaseView(Activity activity) {
        View contentView = View.inflate(activity, R.layout.dialog_no_vip_layout, null);
        NightShadowLinearLayout content = contentView.findViewById(R.id.Id_dialog_content_root);
        content.setCorners(Util.dipToPixel4(12.0F), 15);
        content.setBackgroundResource(R.drawable.bg_dialog_layout_corners_12dp);

        return contentView;
    }

    /**
     * Colours only the second part. Example: a 4-character prefix and a 4-character number text
     * colour the characters from index 4 up to 8.
     */
    private static SpannableString buildHighlightText(String prefixText, String highlightNum) {
        String full = prefixText + highlightNum;
        SpannableString spannable = new SpannableString(full);
        spannable.setSpan(new ForegroundColorSpan(0xFFFF900D), prefixText.length(), full.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * mCurDialog is nulled even if dismiss throws or the dialog was already hidden. Dismissing
     * runs the dismiss listener that was set at show time.
     */
    private void dismissDialog() {
        try {
            if (mCurDialog != null && mCurDialog.isShowing()) {
                mCurDialog.dismiss();
            }
        } catch (Exception e) {
        } finally {
            mCurDialog = null;
        }
    }

    /**
     * position_id holds the current sound type. A null or empty title, as in the show report,
     * leaves out the button key.
     */
    private void reportWindowClick(String event, String buttonTitle) {
        try {
            JSONObject object = new JSONObject();
            object.put("block", "Window");
            object.put("position", "时长解锁弹框");
            object.put("position_id", AudioRecoverUtils.getCurSoundTypeStr());
            object.put("content", "听书业务");
            if (!TextUtils.isEmpty(buttonTitle)) {
                object.put("button", buttonTitle);
            }
            AdEventReporter.reportEvent(event, object);
        } catch (Exception e) {

        }
    }

    private static CharSequence buildFreeTimeMessage(String title, long freeTime) {
        StringBuilder sb = new StringBuilder();
        if (freeTime > 0) sb.append(freeTime);
        String prefix = "免费时长已用完，可开通会员无限畅听或" + title + "增加";
        int startIndex = prefix.length();
        String suffix = "分钟听书时长";
        SpannableString ss = new SpannableString(prefix + sb + suffix);
        ss.setSpan(new ForegroundColorSpan(APP.getResources().getColor(R.color.color_FF900D)), startIndex, startIndex + sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Skips a null runnable, so callers may pass no failure action.
     */
    private void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        PluginRely.runOnUiThread(runnable);
    }

    /**
     * When the activity is finishing or destroyed, or no view is built, runs failRunnable on the
     * UI thread and returns. Otherwise shows the daily gift dialog, which outside touches and the
     * back key cannot close.
     */
    public void showGiveDailyTtsTimeDialog(Activity activity, Runnable failRunnable) {
        LOG.APM_D(TAG_FREE_TIME, "调用 showGiveDailyTTSTimeDialog");
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            runOnUiThread(failRunnable);
            LOG.APM_D(TAG_FREE_TIME, "showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            AdEventReporter.log(AdEventReporter.TTS_FREE_TIME, "每日赠送,showGiveDailyTTSTimeDialog: activity异常，不弹弹窗 ");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        View contentView = createDailyGiftView(activity);
        if (contentView == null) {
            runOnUiThread(failRunnable);
            LOG.APM_D(TAG_FREE_TIME, "showGiveDailyTTSTimeDialog: dialogView == null ");
            AdEventReporter.log(AdEventReporter.TTS_FREE_TIME, "每日赠送,showGiveDailyTTSTimeDialog: dialogView == null ");
            return;
        }
        builder.setView(contentView);
        if (mCurDialog != null && mCurDialog.isShowing()) {
            dismissDialog();
        }
        mCurDialog = builder.create();

        mCurDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
            }
        });

        mCurDialog.setCanceledOnTouchOutside(false);
        mCurDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        mCurDialog.show();
        LOG.APM_D(TAG_FREE_TIME, "showGiveDailyTTSTimeDialog: mCurDialog.show()");
        AdEventReporter.log(AdEventReporter.TTS_FREE_TIME, "展示");
        // Unlike the no-VIP dialog, this show event is sent right after show().
        reportWindowShow("pop_window", DIALOG_NAME_DAILY_GIFT);


        WindowManager.LayoutParams layoutParams = mCurDialog.getWindow().getAttributes();
        layoutParams.width = (int) (DeviceInfor.DisplayWidth() * .80f);
        mCurDialog.getWindow().setAttributes(layoutParams);
        GlobalFieldRely.isShowingGlobalDialog = true;
    }

    /**
     * True when a dialog is visible and either position equals the stored one. Any exception, such
     * as one from a null pos50, yields false.
     */
    public boolean isDialogShowing(String pos50, String pos40) {
        try {
            if (mCurDialog != null && mCurDialog.isShowing()) {
                if (pos50.equals(rewardPos_50) || pos40.equals(tacticPos_40)) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Passes an empty button, so the event has no content key.
     */
    public static void reportWindowShow(String event, String content) {
        reportTtsEvent(event, content, "");
    }

    /**
     * TTS时长到期弹窗点击事件上报打点
     *
     * @param button 按钮名称
     */
    public void reportTimeExpireClick(String button) {
        // Block, position and content are fixed and only the button varies; JSON or report errors
        // are swallowed.
        try {
            JSONObject object = new JSONObject();
            object.put("block", "Window");
            object.put("position", "TTS时长到期弹窗");
            object.put("content", "TTS时长到期弹窗");
            object.put("button", button);
            AdEventReporter.reportEvent("click_Window", object);
        } catch (Exception e) {

        }
    }

    /**
     * TTS时长到期弹窗弹出上报打点
     */
    public void reportTimeExpireShow() {
        // Uses the same fixed fields as reportTimeExpireClick without a button, under the
        // popup_Window event.
        try {
            JSONObject object = new JSONObject();
            object.put("block", "Window");
            object.put("position", "TTS时长到期弹窗");
            object.put("content", "TTS时长到期弹窗");
            AdEventReporter.reportEvent("popup_Window", object);
        } catch (Exception e) {

        }
    }

    /**
     * Values below 7, including 0 and negatives, are raised to MIN_CHAPTER_COUNT.
     */
    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
        if (chapterCount < MIN_CHAPTER_COUNT) {
            this.chapterCount = MIN_CHAPTER_COUNT;
        }
    }

    /**
     * Only affects what isAutoTTs returns; showDialog uses its own autoTTs argument.
     */
    public void setAutoTTs(boolean autoTTs) {
        this.autoTTs = autoTTs;
    }

    /**
     * Carries the body text that createNoTitleView puts into the content view.
     */
    public static class DialogText {
        public String text;
    }
}
