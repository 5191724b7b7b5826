/*
 * Builds a dialog body with a title text, a left and a right rounded button and a close icon, all
 * from one inflated layout. initView rounds the inner root, styles both buttons, applies the
 * night-mode icon and registers this view as the click handler for all three controls. onClick
 * maps the tapped control to the matching DialogActionListener callback, then reports the click to
 * SensorsDataAutoTrackHelper. setTexts fills the title and button labels after construction.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * 样式 仅 标题 + 按钮
 */
public class DialogTitleAndBtnContentView extends LinearLayout implements View.OnClickListener {
    private ImageView closeIv;
    private TextView contentTv;
    private TextView leftBtn;
    private TextView rightBtn;
    private DialogActionListener listener;

    public DialogTitleAndBtnContentView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        setOrientation(1);
        inflate(context, R.layout.dialog_only_title_btn_layout, this);

        // Rounding and background go on the inner root, not on this outer LinearLayout.
        NightShadowLinearLayout root = findViewById(R.id.Id_dialog_content_root);
        root.setCorners(Util.dipToPixel2(12), 15);
        root.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), -1));

        contentTv = this.findViewById(R.id.Id_dialog_content_tv);
        leftBtn = this.findViewById(R.id.Id_dialog_btn_left);
        rightBtn = this.findViewById(R.id.Id_dialog_btn_right);
        closeIv = this.findViewById(R.id.Id_dialog_close_iv);
        // Night mode is read once, when the view is built.
        Util.setNightModeImageResource(closeIv, PluginRely.getEnableNight());
        // Both buttons share a 20dp corner radius and differ only in fill color.
        leftBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0x0d333333));
        rightBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xffffd76e));

        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        closeIv.setOnClickListener(this);
    }

    /**
     * The title is the only body text and goes into contentTv; null fields are skipped one by one.
     */
    public void setTexts(String mainTitle, String leftBtnText, String rightBtnText) {

        if (leftBtn != null) {
            leftBtn.setText(leftBtnText);
        }

        if (rightBtn != null) {
            rightBtn.setText(rightBtnText);
        }

        if (contentTv != null) {
            contentTv.setText(mainTitle);
        }
    }

    /**
     * Returns the live title view, so callers can restyle it after setTexts.
     */
    public TextView getContentTVView() {
        return contentTv;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // With no listener set, taps do nothing apart from the tracking call below.
        if (listener != null) {
            if (v == closeIv) {
                listener.onClickClose(closeIv);
            } else if (v == leftBtn) {
                listener.onClickLeftBtn(leftBtn);
            } else if (v == rightBtn) {
                listener.onClickRightBtn(rightBtn);
            }
        }

        // Runs for every click, with or without a listener.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setCloseIvVisibility(boolean isShow) {
        if (closeIv != null) {
            // GONE removes the icon from layout; its click handler stays attached for when it is
            // shown again.
            closeIv.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public void setListener(DialogActionListener listener) {
        // Replaces any earlier listener; passing null stops the callbacks but not the tracking.
        this.listener = listener;
    }
}
