/*
 * Shows a rounded dialog body with a title, a message and two buttons separated by a divider,
 * inflated from a layout. Taps on either button go to the DialogActionListener set by setListener,
 * and a tap before the listener is set does nothing. hideLeftButton turns it into a one-button
 * dialog.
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

public class DialogBaseContentView extends NightShadowLinearLayout implements View.OnClickListener {

    private TextView titleText;
    private TextView contentText;
    private TextView leftButton;
    private TextView rightButton;
    private DialogActionListener listener;
    private View dividerView;


    public DialogBaseContentView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setOrientation(VERTICAL);

        int cornerRadius = Util.dipToPixel4(12);
        setCorners(cornerRadius, 15);
        setBackground(Util.getShapeRoundBg(0, 0, cornerRadius, 0xffffffff));

        // Children come from this layout, and the ids looked up below must exist in it or the
        // listener setup on the buttons fails.
        View.inflate(context, R.layout.dialog_base_content_layout,this);

        titleText = findViewById(R.id.Id_dialog_title_tv);
        contentText = findViewById(R.id.Id_dialog_content_tv);
        dividerView = findViewById(R.id.Id_dialog_divider_v);
        leftButton = findViewById(R.id.Id_dialog_btn_left);
        rightButton = findViewById(R.id.Id_dialog_btn_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * The divider is hidden along with the left button, so no separator is left beside the single
     * remaining button.
     */
    public void hideLeftButton(){
        if(leftButton!=null){
            leftButton.setVisibility(GONE);
        }
        if(dividerView!=null){
            dividerView.setVisibility(GONE);
        }
    }

    public void setButtonTexts(String left, String right){
        if(leftButton!=null){
            leftButton.setText(left);
        }
        if(rightButton!=null){
            rightButton.setText(right);
        }
    }

    /**
     * Unlike the check dialog, an empty message here leaves its text view visible.
     */
    public void setContentTexts(String title, String content) {
        if(contentText!=null){
            contentText.setText(content);
        }
        if(titleText!=null){
            titleText.setText(title);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Only the two buttons are registered with this listener, so no other view reaches this
        // branch.
        if(listener !=null){
            if(v == leftButton){
                listener.onClickLeftBtn(leftButton);
            }else if (v == rightButton){
                listener.onClickRightBtn(rightButton);
            }
        }
        // Runs for every tap, including taps with no listener set, so analytics records each
        // click.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }
}
