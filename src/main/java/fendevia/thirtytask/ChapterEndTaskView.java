/*
 * Builds and drives the chapter-end entry of the 30-day task. getView inflates the layout once per
 * rootLayout and reuses it. setData stores amount, URL and user state, and refresh then applies
 * them to the title and alpha. A click opens the welfare page directly when logged in; otherwise
 * it starts login with an OpenWelfareTask that opens the page when run. Show and click events are
 * sent with the current item id and state, and only while the task layout is visible.
 */
package fendevia.thirtytask;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.MainTabConfig;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DyncLauncher;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.read.task.ThirtyTaskData;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetworkUtil;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 阅读器章尾的30日任务入口
 */
public class ChapterEndTaskView {

    /**
     * Set up by getView and cleared by release, after which the next getView inflates a new
     * layout.
     */
    private FrameLayout rootLayout;
    private ViewGroup taskLayout;
    private TextView titleView;
    private DecimalFormat decimalFormat;
    private boolean newUser;
    private boolean received;
    private float amount;
    private float monthAmount;
    private String url;
    /**
     * Replaced on every getView; openWelfarePage launches from it.
     */
    private Activity activity;
    private int itemId;
    private int position;

    private void initView(Activity activity) {
        rootLayout = new FrameLayout(activity);
        View.inflate(activity, R.layout.layout_thirty_task_chapterend, rootLayout);
        taskLayout = rootLayout.findViewById(R.id.Id_thirty_task_layout);
        titleView = rootLayout.findViewById(R.id.Id_thirty_task_title);
        // Applies whatever data was set before the view existed.
        refresh();

        taskLayout.setOnClickListener(v -> {
            // Every early return still reports the click to the tracking helper, as the normal
            // path does at its end.
            if (PluginRely.inQuickClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            if (NetworkUtil.isNetInvalid()) {
                APP.showToast(R.string.net_error_tips);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }

            trackClick();

            boolean isLogin = PluginRely.isLoginSuccess();
            if (isLogin) {
                openWelfarePage();
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("loginTriggerPosition", "30日任务章尾");
                // The one-off amount is sent only for new users, but the monthly amount always is.
                if (newUser) {
                    bundle.putFloat("newUser_red_envelope_coin", amount);
                }
                bundle.putFloat("newUser_red_envelope_month_coin", monthAmount);
                // OpenWelfareTask opens the welfare page when the login call runs it.
                MineRely.login(APP.getCurrActivity(), bundle, new OpenWelfareTask(this), null);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * 上报 item 事件
     */
    private void trackEvent(final String eventVal) {
        // Nothing is sent before the view exists or while it is hidden.
        if (taskLayout == null || taskLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("block", "Item");
            json.put("position", "30日任务章尾首日提现");
            // 1 marks a new user, 2 anyone else.
            json.put("position_id", newUser ? 1 : 2);
            json.put("content", received ? "已领取" : "未领取");
            json.put("item_id", itemId);

            if (PluginRely.isDebuggable())
                LOG.D("UserThirtyTask_event", "触发布点：" + eventVal + "--》" + json.toString());
            MineRely.sensorsTrack(eventVal, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void trackClick() {
        trackEvent("click_Item");
    }

    /**
     * 在任务展示的时候调用的统计
     *
     * @param itemId  item 对应的id
     * @param position item 的下标
     */
    public void onTaskItemShown(int itemId, int position) {
        // Stored first because trackEvent reads itemId.
        this.itemId = itemId;
        this.position = position;
        trackEvent("get_Item");
        ReadTaskManager.getInstance().refreshTask();
    }

    /**
     * Package-private so OpenWelfareTask can call it after login.
     */
    final void openWelfarePage() {
        final String EVENT_PARAM_PAGE = "event_parameter_page";
        Bundle bundle = new Bundle();
        bundle.putBoolean("newActivity", true);
        bundle.putString(EVENT_PARAM_PAGE, "福利");
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(url)) {
            sb.append(URL.URL_WELFARE_DEFAULT);
        } else {
            sb.append(url);
        }
        // A stored url of "x?a=1" becomes "x?a=1&" plus the tab parameters plus
        // "&page_origin=reader".
        sb.append("&").append(MainTabConfig.getTabParams()).append("&page_origin=reader");
        DyncLauncher.openUrl(true, activity, sb.toString(), bundle, 12296, true);
    }

    private void updateTitle() {
        if (taskLayout == null) return;
        // Each update also makes the layout visible.
        taskLayout.setVisibility(View.VISIBLE);
        StringBuilder sb = new StringBuilder();
        // Received takes priority over new-user, so a received new user sees the received title.
        if (received) {
            sb.append("新人红包已领取");
        } else if (newUser) {
            if (decimalFormat == null)
                decimalFormat = new DecimalFormat("0.#");
            try {
                sb.append("新用户").append(decimalFormat.format(amount)).append("元红包待领取");
            } catch (Exception e) {
                sb.append("新用户").append(amount).append("元红包待领取");
            }
        } else {
            sb.append("恭喜发财，大吉大利");
        }
        titleView.setText(sb.toString());
    }

    public View getView(Activity activity) {
        this.activity = activity;
        if (rootLayout == null) {
            initView(activity);
        }
        return rootLayout;
    }

    /**
     * Null data counts as unchanged, and a null incoming url is never a change; floats are
     * compared exactly.
     */
    public boolean isDataChanged(ThirtyTaskData data) {
        if (data != null) {
            if (data.amount != amount)
                return true;
            if (data.monthAmount != monthAmount)
                return true;
            if (data.isNewUser() != newUser)
                return true;
            if ((data.url != null) && !data.url.equals(url))
                return true;
            if (data.isReceived() != received)
                return true;
        }
        return false;
    }

    public void release() {
        rootLayout = null;
        this.activity = null;
    }

    /**
     * Expects the view to be built, since taskLayout is used without a check; received dims
     * further in both modes.
     */
    public void updateAlpha(boolean enableNight) {
        if (enableNight) {
            taskLayout.setAlpha(received ? 0.2f : 0.55f);
        } else {
            taskLayout.setAlpha(received ? 0.5f : 1f);
        }
    }

    /**
     * Changes no view by itself; call refresh to show the new values.
     */
    public void setData(float amount, float monthAmount, String url, boolean newUser, boolean received) {
        this.amount = amount;
        this.monthAmount = monthAmount;
        this.url = url;
        this.newUser = newUser;
        this.received = received;
    }

    public void refresh() {
        updateTitle();
        updateAlpha(PluginRely.getEnableNight());
    }
}
