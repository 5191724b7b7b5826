/*
 * Shows the real-name choice page, where the user can fill in details manually, run quick
 * authentication, or close the page. Quick authentication runs only once the agreement checkbox is
 * ticked; its success or failure is forwarded to the shared listener, the fragment's own callback
 * and RealNameManager. The static listener is registered in initListener and read by
 * RealNameRetentionFragment, so the retention dialog can close or notify through the most recently
 * shown link page. Closing reports a cancel with code -1004, then opens the retention dialog with
 * action 1 so that continuing reopens this page.
 */
package com.ss.union.game.sdk.core.realName.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.mvp.IPresenter;
import com.ss.union.game.sdk.common.util.SpanUtils;
import com.ss.union.game.sdk.common.util.ToastManager;
import com.ss.union.game.sdk.core.base.config.ConfigManager;
import com.ss.union.game.sdk.core.realName.RealNameHelper;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.ss.union.game.sdk.core.realName.e.QuickAuthHelper;
import com.ss.union.game.sdk.core.realName.f.RealNamePresenter;
import com.ss.union.game.sdk.core.realName.f.RealNameView;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import fendevia.protocol.ProtocolLauncher;
import fendevia.quickauth.data.QuickAuthResult;
import fendevia.track.RealNameTracker;

public class RealNameLinkFragment extends BaseFragment implements RealNameView.AuthCallback {

    /**
     * Static so RealNameRetentionFragment can reach it through getListener after this fragment has
     * closed; each new instance overwrites it in initListener.
     */
    private static RealNameFragment.RealNameListener listener;
    private LGRealNameCallback callback;
    private TextView writeButton;
    private TextView quickAuthButton;
    private ImageView closeButton;
    private CheckBox privacyCheckbox;
    private TextView privacyText;
    private TextView showLinkText;
    private TextView showLinkText2;

    @Override
    protected boolean initArgument(Bundle bundle) {
        return true;
    }

    @Override
    protected void initView() {
        privacyCheckbox = (CheckBox) findViewById("lg_privacy_checkbox");
        writeButton = (TextView) findViewById("lg_real_name_write");
        quickAuthButton = (TextView) findViewById("lg_real_name_link");

        closeButton = (ImageView) findViewById("lg_rl_close");

        privacyText = (TextView) findViewById("lg_real_name_privacy_container");
        showLinkText = (TextView) findViewById("lg_real_name_show_link");
        showLinkText2 = (TextView) findViewById("lg_real_name_show_link2");
        // The span range 0 to 6 covers all six characters of the text, so the whole label is one
        // clickable link.
        privacyText.setText(SpanUtils.create("认证服务协议")
                .applyStyle(0, 6)
                .setClickSpan(new ClickableSpan() {
                    // Left empty so the span does not apply the default link colour and underline
                    // that ClickableSpan would otherwise draw.
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {

                    }

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(@NonNull View widget) {
                        // Opens agreement page 2, with this fragment as the host.
                        ProtocolLauncher.open(2, RealNameLinkFragment.this);
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }
                }, 0, 6).build());
        // Alpha 0 makes the tap highlight fully transparent, so pressing the link shows no
        // coloured background.
        privacyText.setHighlightColor(Color.parseColor("#00000000"));
        // Without a LinkMovementMethod the TextView does not pass touches to the ClickableSpan,
        // and the link could not be clicked.
        privacyText.setMovementMethod(new LinkMovementMethod());

        // The texts are replaced only when the quick-auth data provides a non-empty value;
        // otherwise the layout's own text stays.
        if (!TextUtils.isEmpty(QuickAuthResult.getShowLink())) {
            showLinkText.setText(QuickAuthResult.getShowLink());
        }
        if (!TextUtils.isEmpty(QuickAuthResult.getShowLink2())) {
            showLinkText2.setText(QuickAuthResult.getShowLink2());
        }
        RealNameTracker.onLinkPageShow();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initListener() {
        // The checkbox is pre-ticked only when config asks for it; otherwise the user must tick it
        // before quick authentication is allowed.
        if (ConfigManager.AppConfig.isRealNameCheck()) {
            privacyCheckbox.setChecked(true);
        }
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Switches to the manual entry flow, type 108, with no callback, so this page
                // learns nothing of that flow's result.
                RealNameHelper.startRealName(RealNameFragment.TYPE_108, null);
                RealNameTracker.onWriteClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        quickAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Quick authentication is blocked with a toast until the agreement is accepted,
                // and nothing is tracked as a quick-auth click.
                if (!privacyCheckbox.isChecked()) {
                    ToastManager.getInstance().showToast("请先勾选认证服务协议协议后，再进行快速认证！");
                } else {
                    RealNameTracker.onQuickAuthClick();
                    QuickAuthHelper.startQuickAuth(new LGRealNameCallback() {
                        @Override
                        public void onSuccess() {
                            // finishWithResult notifies the listener, tracker, fragment callback
                            // and RealNameManager before the data listener and the success toast
                            // run.
                            finishWithResult(QuickAuthResult.isAdult(), QuickAuthResult.isQuickAuth());
                            RealNameManager.DataListener.notifyResult(QuickAuthResult.isQuickAuth());
                            close();
                            ToastManager.getInstance().showToast("快速认证通过，祝您游戏愉快");
                        }

                        @Override
                        public void onFail(int code, String message) {
                            // Failures go through the static listener, whose onError passes them
                            // to the manager's real-name callback.
                            notifyFail(code, message);
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Reports the cancel as code -1004 to the manager and the fragment callback before
                // the retention dialog opens.
                handleCancel(-1004, true);
                RealNameTracker.onLinkCloseClick();
                close();

                // Action 1 makes the dialog's continue button reopen this link page.
                RealNameRetentionFragment.showRetention(1);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        setListener(new RealNameFragment.RealNameListener() {
            @Override
            public void onResult(boolean isAdult, boolean isQuickAuth) {
                // RealNameRetentionFragment calls onResult when the user confirms exit, so the
                // link page is closed from there as well.
                close();
            }

            @Override
            public void onError(int code, String message) {
                // The callback is fetched at error time, so whichever callback the manager holds
                // then receives the failure.
                callback = RealNameManager.getInstance().getRealNameCallback();
                if (callback != null) {
                    callback.onFail(code, message);
                }
            }
        });
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_real_name_link_selection";
    }

    protected RealNamePresenter createPresenter() {
        return new RealNamePresenter();
    }

    @Override
    protected IPresenter initPresenter() {
        return createPresenter();
    }

    public static RealNameFragment.RealNameListener getListener() {
        return listener;
    }

    /**
     * Quick-auth results arrive through the callback passed to QuickAuthHelper in initListener, so
     * these view callbacks do nothing.
     */
    @Override
    public void onAuthResult(boolean isAdult, boolean isQuickAuth) {
    }

    @Override
    public void onAuthFail(int code, String msg) {
    }

    /**
     * The listener is called first; its onResult closes this fragment, then the tracker, fragment
     * callback and manager are notified.
     */
    private void finishWithResult(boolean isAdult, boolean isQuickAuth) {
        if (listener != null) {
            listener.onResult(isAdult, isQuickAuth);
        }
        RealNameTracker.onAuthSuccess(isQuickAuth);

        if (getCallback() != null) {
            ((LGRealNameCallback) getCallback()).onSuccess();
        }
        RealNameManager.getInstance().notifySuccess(isAdult, isQuickAuth);
        close();
    }

    public static void show() {
        RealNameLinkFragment fragment = new RealNameLinkFragment();
        new OperationBuilder(fragment).show();
    }

    protected void setListener(RealNameFragment.RealNameListener resultListener) {
        listener = resultListener;
    }

    /**
     * With true, the cancel is reported to the manager and the fragment callback and the page
     * closes; with false it only steps back, with no notification.
     */
    private void handleCancel(int reason, boolean needCallbackInLinkFragment) {
        String resultMsg = "取消实名认证";
        if (needCallbackInLinkFragment) {
            RealNameManager.getInstance().notifyFail(reason, resultMsg);
            if (getCallback() != null) {
                ((LGRealNameCallback) getCallback()).onFail(reason, resultMsg);
            }
            close();
        } else {
            back();
        }
    }

    /**
     * Tracks the failure code, then passes it on through the static listener if one is registered.
     */
    private void notifyFail(int errCode, String errMsg) {
        RealNameTracker.onAuthFail(errCode);
        if (listener != null) {
            listener.onError(errCode, errMsg);
        }
    }

    protected interface RealNameResultListener {
        void onResult(boolean isAdult, boolean isQuickAuth);

        void onFail(int errCode, String errMsg);
    }
}
