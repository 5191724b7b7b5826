/*
 * Shows a rounded dialog body with a title, an optional message, a check box with its label, and
 * two buttons, all inflated from a layout. Button taps go to the DialogActionListener set by
 * setListener. Taps on the icon or its label flip the check locally without notifying the
 * listener, and the caller reads the check through isSelected, for example from a button callback.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.tools.Util;

public class DialogBaseCheckContentView extends NightShadowLinearLayout implements View.OnClickListener {

    private TextView titleText;
    private TextView contentText;
    private ImageView checkIcon;
    private TextView checkContentText;
    private TextView leftButton;
    private TextView rightButton;
    private DialogActionListener listener;



    public DialogBaseCheckContentView(Context context) {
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

        // Inflates the children into this view; the findViewById calls below rely on these ids
        // being in that layout.
        View.inflate(context, R.layout.dialog_base_check_content_layout,this);

        titleText = findViewById(R.id.Id_dialog_title_tv);
        contentText = findViewById(R.id.Id_dialog_content_tv);
        checkIcon = findViewById(R.id.Id_dialog_check_iv);
        checkContentText = findViewById(R.id.Id_dialog_check_content_tv);
        leftButton = findViewById(R.id.Id_dialog_btn_left);
        rightButton = findViewById(R.id.Id_dialog_btn_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        checkContentText.setOnClickListener(this);
        checkIcon.setOnClickListener(this);

        // Starts unchecked, so the icon has an image before any content is set.
        setChecked(false);
    }

    /**
     * The icon's selected state holds the check value that isSelected reads back, and the image is
     * swapped to match it.
     */
    private void setChecked(boolean checked){
        if(checkIcon!=null){
            checkIcon.setSelected(checked);
            checkIcon.setImageResource(checked?R.drawable.ic_dialog_checked:R.drawable.ic_dialog_uncheck);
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
    public void setCheckContent(String content, boolean checked){
        if(checkContentText!=null){
            checkContentText.setText(content);
        }
        setChecked(checked);
    }

    public void setContentTexts(String title, String content) {
        if(contentText!=null){
            contentText.setText(content);
            // An empty or null message hides its text view, so the dialog shrinks around the
            // title.
            contentText.setVisibility(TextUtils.isEmpty(content)?GONE:VISIBLE);
        }
        if(titleText!=null){
            titleText.setText(title);
        }
    }

    /**
     * Overridden to report the check box value instead of this view's own selection. A hidden icon
     * always reads as unchecked.
     */
    @Override
    public boolean isSelected() {
        if(checkIcon != null && checkIcon.getVisibility() == VISIBLE){
            return checkIcon.isSelected();
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if(listener !=null){
            if(v == leftButton){
                listener.onClickLeftBtn(leftButton);
            }else if (v == rightButton){
                listener.onClickRightBtn(rightButton);
            }
        }
        // Both the icon and the label toggle the check, which gives the label a larger tap area.
        // This runs whether or not a listener is set.
        if(v == checkIcon ||v ==checkContentText){
            setChecked(!checkIcon.isSelected());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(DialogActionListener listener) {
        this.listener = listener;
    }
}
