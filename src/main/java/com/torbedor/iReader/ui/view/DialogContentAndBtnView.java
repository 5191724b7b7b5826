/*
 * Builds a vertical dialog body from an inflated layout that holds a message text, a divider and a
 * left and right button, and passes button taps to a DialogActionListener. The constructor
 * inflates the layout and looks up the child views once. The setters then change texts or hide the
 * left button and divider. onClick maps the tapped view to the matching callback, then reports the
 * click to SensorsDataAutoTrackHelper.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.tools.Util;

public class DialogContentAndBtnView extends NightShadowLinearLayout implements View.OnClickListener {

    private TextView contentTv;
    private View divider;
    private TextView leftBtn;
    private TextView rightBtn;
    /**
     * Read on each click, so it can be set or replaced at any time; while it is null, taps are
     * still tracked but no callback runs.
     */
    private DialogActionListener listener;

    public DialogContentAndBtnView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the body fills its parent's width and
        // grows to fit its content; orientation 1 is vertical.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        setOrientation(1);
        setCorners(Util.dipToPixel4(12.0f), 15);
        setBackground(Util.getShapeRoundBg(0, 0, Util.dipToPixel4(12.0f), -1));

        // Inflating with this as the root attaches the layout's children to this view, which is
        // why the findViewById calls below can find them.
        inflate(context, R.layout.dialog_base_content_btn_layout, this);
        contentTv = findViewById(R.id.Id_dialog_content_tv);
        divider = findViewById(R.id.Id_dialog_divider_v);
        leftBtn = findViewById(R.id.Id_dialog_btn_left);
        rightBtn = findViewById(R.id.Id_dialog_btn_right);


        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
    }

    public void hideLeftBtnAndDivider() {
        if (leftBtn != null) {
            // GONE rather than INVISIBLE, so the hidden views also give up their space in the
            // layout.
            leftBtn.setVisibility(GONE);
        }
        if (divider != null) {
            divider.setVisibility(GONE);
        }
    }

    public void setButtonTexts(String leftText,String rightText){
        if (leftBtn != null) {
            leftBtn.setText(leftText);
        }

        if(rightBtn!=null){
            rightBtn.setText(rightText);
        }
    }

    public void setContentText(String contentText) {
        if (contentTv != null) {
            contentTv.setText(contentText);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (listener != null) {
            // Identity comparison against the stored buttons picks the callback; any other view
            // routed here gets no callback.
            if (v == leftBtn) {
                listener.onClickLeftBtn(leftBtn);
            } else if (v == rightBtn) {
                listener.onClickRightBtn(rightBtn);
            }
        }
        // Runs whether or not a listener is set, so each click is reported once.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }
}
