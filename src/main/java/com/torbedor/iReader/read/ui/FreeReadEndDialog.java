/*
 * Shows a dialog that cannot be cancelled with back or an outside tap when free reading ends,
 * asking the user to accept the privacy policy and user agreement. Views are inflated in the
 * constructor, but click listeners are attached in onCreate. show() raises a global dialog flag
 * and reports an exposure, and dismissal clears the flag. Clicks report analytics and go to an
 * OnFreeReadEndListener, which must be set before any click or dismissal reaches it. Continuing
 * needs the agreement box checked; after a charge tap, regaining focus with a successful login
 * continues reading.
 */
package com.torbedor.iReader.read.ui;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.read.TtsNew.TTSInstance;
import com.torbedor.iReader.tools.Util;

/**
 * 限免结束后的弹窗
 */
public class FreeReadEndDialog extends Dialog implements View.OnClickListener {

    /**
     * Inflated once in the constructor and set as content in onCreate.
     */
    private View contentView;
    /**
     * 根布局
     */
    private NightShadowLinearLayout rootLayout;
    /**
     * 同意checkbox
     */
    private CheckBox agreeCheckBox;
    /**
     * 用户协议文案
     */
    private TextView agreementText;
    /**
     * 按钮布局
     */
    private LinearLayout bottomLayout;

    private TextView leftButton;
    private TextView rightButton;
    /**
     * 关闭按钮
     */
    private ImageView closeButton;

    /**
     * Called without null checks from clicks, focus changes and dismissal, so it must be set
     * before the dialog is shown.
     */
    private OnFreeReadEndListener endListener;

    /**
     * Passed unchanged to onContinue together with chargeFlag; both come from setFlags.
     */
    private boolean continueFlag;

    private boolean chargeFlag;

    /**
     * Set when the charge button is tapped and never cleared here, so each later focus gain with a
     * successful login calls onContinue again.
     */
    private boolean chargeClicked = false;

    public FreeReadEndDialog(@NonNull Context context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated with no parent; every child view is looked up once from this layout.
        contentView = View.inflate(context, R.layout.dialog_free_read_end, null);
        rootLayout = contentView.findViewById(R.id.free_read_end_layout);
        // Corner radius of 12 dp is converted to pixels; the second argument is passed to the
        // layout as is.
        rootLayout.setCorners(Util.dipToPixel(APP.getResources(), 12), 15);
        agreeCheckBox = contentView.findViewById(R.id.free_read_end__user_allow_check);
        agreementText = contentView.findViewById(R.id.free_read_end_use_agreement);
        bottomLayout = contentView.findViewById(R.id.free_read_end_bottom_layout);
        leftButton = contentView.findViewById(R.id.Id_left_btn);
        rightButton = contentView.findViewById(R.id.Id_right_btn);
        closeButton = contentView.findViewById(R.id.free_read_end_close);
        setAgreementLinks(APP.getString(R.string.login_privacy_dialog_tips), agreementText);

        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed. Together with setCanceledOnTouchOutside(false), this means
                // only code or the listener can close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        setCanceledOnTouchOutside(false);

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the global flag raised in show before notifying the listener.
                GlobalFieldRely.isShowingGlobalDialog = false;
                endListener.onDismiss();
            }
        });

    }


    /**
     * Makes the four-character privacy policy and user agreement names clickable, and colours each
     * six-character bracketed title. If either bracketed phrase is absent, indexOf gives -1 and
     * setSpan throws, so the tips string must contain both.
     */
    private void setAgreementLinks(String text, TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        int x = text.indexOf("隐私政策");
        final int y = text.indexOf("用户协议");
        int xColorIndex = text.indexOf("《隐私政策》");
        int yColorIndex = text.indexOf("《用户协议》");
        final int linkColor = Color.parseColor("#FFFF5A00");
        builder.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    DynamicPluginLauncher.openWebPage(APP.getCurrActivity(),
                            URL.URL_PRIVACY_AGREEMENT, null, -1, true);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Sets the link colour before super, which paints with it. Underline and shadow
                // are removed after super, because super turns the underline on.
                ds.linkColor = linkColor;
                super.updateDrawState(ds);
                //去除链接的下划线
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, x, x + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The colour span covers the brackets too, six characters from the bracket, while the
        // clickable span covers only the four name characters.
        builder.setSpan(new ForegroundColorSpan(linkColor), xColorIndex, xColorIndex + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


        builder.setSpan(new ClickableSpan() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View widget) {
                if (Util.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    return;
                }
                if (APP.getCurrActivity() != null) {
                    DynamicPluginLauncher.openWebPage(APP.getCurrActivity(),
                            URL.URL_USE_PROTOCOL, null, -1, true);
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = linkColor;
                super.updateDrawState(ds);
                //去除链接的下划线
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }
        }, y, y + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(linkColor), yColorIndex, yColorIndex + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


        textView.setText(builder);
        // LinkMovementMethod is required for the clickable spans to receive taps; a highlight
        // colour of 0 hides the press highlight.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
    }

    /**
     * 上报用户协议相关点击事件
     */
    public void reportAgreementClick(String cli_res_type) {
        // Reports a click in the agreement window; cli_res_type names the control, for example
        // agree, close, charge_read or continue_read.
        EventMapData data = new EventMapData();
        data.page_type = "Readagreement_Window";
        data.page_name = "用户协议弹窗页面";
        data.cli_res_type = cli_res_type;
        data.block_type = "window";
        ArrayMap<String, String> ext = new ArrayMap<>();//扩展字段
        ext.put("event", "click_Readagreement_Window");
        data.ext = ext;
        Util.clickEvent(data);
    }

    /**
     * Exposure event for the agreement window, sent from show.
     */
    public void reportShowEvent() {
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = "阅读页";
        data.cli_res_type = "expose";
        data.block_type = "window";
        ArrayMap<String, String> ext = new ArrayMap<>();//扩展字段
        ext.put("event", "popup_Readagreement_Window");
        data.ext = ext;
        Util.showEvent(data);
    }

    public void setEndListener(OnFreeReadEndListener listener) {
        endListener = listener;
    }

    /**
     * Stores the two flags that onContinue later receives; call this before the user can tap
     * continue.
     */
    public void setFlags(boolean continueFlag, boolean chargeFlag) {
        this.continueFlag = continueFlag;
        this.chargeFlag = chargeFlag;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat taps are dropped but still passed to the click tracker.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // The checks are independent ifs on the clicked view. A checkbox tap only reports, since
        // the CheckBox toggles its own state.
        if (v == agreeCheckBox) {
            reportAgreementClick("agree");
        }
        if (v == closeButton) {
            reportAgreementClick("close");
            endListener.onClose(this);
        }
        if (v == leftButton) {
            // 充值
            reportAgreementClick("charge_read");
            chargeClicked = true;
            endListener.onCharge();
        }
        if (v == rightButton) {
            // 继续阅读
            if (agreeCheckBox.isChecked()) {
                reportAgreementClick("continue_read");
                com.chaozh.iReader.ui.activity.PrivacyAgreement.markAgreed();
                endListener.onContinue(continueFlag, chargeFlag, this);
            } else {
                // 未勾选同意
                ObjectAnimator moveIn = ObjectAnimator.ofFloat(bottomLayout, "translationX", 0f, -20f, 50f, -40f, 12f, -2f);
                moveIn.setDuration(500);
                moveIn.start();
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are attached only here, so no click reaches onClick before the dialog is
        // created.
        setContentView(contentView);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        agreeCheckBox.setOnClickListener(this);
        if (PluginRely.getEnableNight()) {
            Util.setNightModeImageResource(closeButton);
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Covers the charge path: after the user leaves to charge and returns logged in, reading
        // continues without another tap.
        if (hasFocus) {
            if (chargeClicked && PluginRely.isLoginSuccess()) {
                // 点击充值后登录成功，继续阅读
                endListener.onContinue(continueFlag, chargeFlag, this);
            }
        }
    }

    /**
     * Receives every user action from the dialog; onContinue and onClose receive the dialog so the
     * caller can dismiss it.
     */
    public interface OnFreeReadEndListener {
        void onClose(Dialog freeReadEndDialog);

        void onContinue(boolean continueFlag, boolean chargeFlag, Dialog freeReadEndDialog);

        void onCharge();

        void onDismiss();
    }

    @Override
    public void show() {
        super.show();
        // The flag is raised after super.show(); the exposure report and the speech notice follow
        // the display.
        GlobalFieldRely.isShowingGlobalDialog = true;
        reportShowEvent();
        TTSInstance.onDialogShown();
    }
}
