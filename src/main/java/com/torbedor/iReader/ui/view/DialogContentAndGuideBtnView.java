/*
 * Builds a dialog body with message text and two buttons, choosing between two inflated layouts by
 * a type value; only type 1 looks up a close icon. initView picks the layout, rounds the inner
 * root, styles the right button for the type and registers this view for clicks. onClick forwards
 * close, left or right taps to the DialogActionListener, then reports the click to
 * SensorsDataAutoTrackHelper. closeIv stays null outside type 1, so the close icon calls have no
 * effect there.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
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
 * 内容文字 + 按钮 + 关闭
 */
public class DialogContentAndGuideBtnView extends LinearLayout implements View.OnClickListener {
    /**
     * Stays 0 with the one-argument constructor, which therefore inflates the first layout.
     */
    private int layoutType;
    private ImageView closeIv;
    private TextView contentTv;
    private TextView leftBtn;
    private TextView rightBtn;
    private DialogActionListener listener;

    public DialogContentAndGuideBtnView(Context context) {
        super(context);
        initView(context);
    }

    // type 样式类型 0 或 1，决定加载的布局
    public DialogContentAndGuideBtnView(Context context, int type) {
        super(context);
        // Must be set before initView, which reads it to pick the layout.
        layoutType = type;
        initView(context);
    }

    private void initView(Context context) {
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        setOrientation(1);
        // Any value other than 0 inflates the second layout, but only 0 and 1 restyle the right
        // button below; other values keep that layout's own button background and leave closeIv
        // null.
        if (layoutType == 0) {
            inflate(context, R.layout.dialog_content_btn_layout, this);
        } else {
            inflate(context, R.layout.dialog_content_btn_layout2, this);
        }
        // Corners and background go on the inner root found in the inflated layout, not on this
        // outer LinearLayout.
        NightShadowLinearLayout root = findViewById(R.id.Id_dialog_content_root);
        root.setCorners(Util.dipToPixel2(12), 15);
        root.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(12), -1));
        contentTv = findViewById(R.id.Id_dialog_content_tv);
        leftBtn = findViewById(R.id.Id_dialog_btn_left);
        rightBtn = findViewById(R.id.Id_dialog_btn_right);
        if (layoutType == 1) {
            GradientDrawable drawable = new GradientDrawable();
            // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left; only
            // indices 4 and 5 are non-zero, so just the right button's bottom-right corner is
            // rounded, at 12dp.
            float[] cornor = new float[8];
            cornor[0] = 0f;
            cornor[1] = 0f;
            cornor[2] = 0f;
            cornor[3] = 0f;
            cornor[4] = Util.dipToPixel2(12);
            cornor[5] = Util.dipToPixel2(12);
            cornor[6] = 0f;
            cornor[7] = 0f;
            drawable.setCornerRadii(cornor);
            drawable.setColor(0xffffd76e);
            rightBtn.setBackground(drawable);
            closeIv = findViewById(R.id.Id_dialog_close_iv);
            // Night mode is read once, at construction.
            Util.setNightModeImageResource(closeIv, PluginRely.getEnableNight());
            closeIv.setOnClickListener(this);
        } else if (layoutType == 0) {
            // Type 0 instead rounds all corners of the right button, at 20dp.
            rightBtn.setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), 0xffffd76e));
        }
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    /**
     * Each view is updated on its own, and a field left null by a failed lookup is skipped.
     */
    public void setTexts(String contentText, String leftBtnText, String rightBtnText) {
        if (leftBtn != null) {
            leftBtn.setText(leftBtnText);
        }

        if (rightBtn != null) {
            rightBtn.setText(rightBtnText);
        }
        if (contentTv != null) {
            contentTv.setText(contentText);
        }
    }

    /**
     * Returns the live view, so changes made through it show in the dialog at once.
     */
    public TextView getContentTVView() {
        return contentTv;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (listener != null) {
            // For types other than 1, closeIv is null; a clicked view is never null, so this test
            // fails and the button checks run.
            if (v == closeIv) {
                listener.onClickClose(closeIv);
            } else if (v == leftBtn) {
                listener.onClickLeftBtn(leftBtn);
            } else if (v == rightBtn) {
                listener.onClickRightBtn(rightBtn);
            }
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Takes effect only for type 1, the one layout whose close icon is looked up.
     */
    public void setCloseIvVisibility(boolean isShow) {
        if (closeIv != null) {
            closeIv.setVisibility(isShow ? VISIBLE : GONE);
        }
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }
}
