/*
 * Bottom-sheet body for the listen-content unlock dialog. It inflates its layout into itself and
 * gives the two action buttons rounded backgrounds. Taps on the back icon and both buttons go to a
 * DialogActionListener. Callers construct it, fill the texts through setTexts and setTitle, and
 * attach the listener with setListener. Taps that arrive before a listener is set are only
 * reported to analytics.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DialogActionListener;

/**
 * describe: 听书内容解锁弹窗视图
 */
public class BottomDialogContentView extends NightShadowLinearLayout implements View.OnClickListener {

    //返回
    private ImageView backImage;
    //标题
    private TextView titleView;
    //描述
    private TextView descView;
    //左侧按钮
    private TextView leftButton;
    //右侧按钮
    private TextView rightButton;
    //事件监听
    private DialogActionListener listener;

    /**
     * The whole view hierarchy is built during construction, so the text setters and setListener
     * can be called right after new.
     */
    public BottomDialogContentView(Context context) {
        super(context);
        this.initView(context);
    }

    private void initView(Context context) {
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        this.setLayoutParams(lp);
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout, which is why the findViewById calls below can resolve them.
        View.inflate(context, R.layout.layout_read_percent_synchro_bottom, this);
        this.setOrientation(LinearLayout.VERTICAL);

        this.setCorners(Util.dipToPixel2(20), 3);

        backImage = this.findViewById(R.id.Id_unlock_back_iv);
        titleView = this.findViewById(R.id.Id_unlock_title_tv);
        descView = this.findViewById(R.id.Id_desc_tv);
        leftButton = this.findViewById(R.id.Id_unlock_left_btn);
        rightButton = this.findViewById(R.id.Id_unlock_right_btn);

        // Both buttons share a 20dp corner radius; only the fill color differs between the left
        // and right backgrounds.
        Drawable bgLeft = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), Color.parseColor("#0D333333"));
        Drawable bgRight = Util.getShapeRoundBg(0, 0, Util.dipToPixel2(20), Color.parseColor("#FFD76E"));
        leftButton.setBackground(bgLeft);
        rightButton.setBackground(bgRight);

        backImage.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Each view is null-checked separately, so a layout missing one of the ids still gets the
     * other texts set.
     */
    public void setTexts(String desc, String leftText, String rightText) {
        if (leftButton != null) {
            leftButton.setText(leftText);
        }
        if (rightButton != null) {
            rightButton.setText(rightText);
        }
        if (descView != null) {
            descView.setText(desc);
        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Dispatch compares the clicked view by reference with the stored views; a click on any
        // other view reaches only the analytics call.
        if (listener != null) {
            if (v == backImage) {
                listener.onClickClose(backImage);
            } else if (v == leftButton) {
                listener.onClickLeftBtn(leftButton);
            } else if (v == rightButton) {
                listener.onClickRightBtn(rightButton);
            }
        }
        // Analytics tracking runs for every click, whether or not a listener handled it.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }
}
