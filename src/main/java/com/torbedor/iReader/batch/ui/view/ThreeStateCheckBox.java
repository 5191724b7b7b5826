package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * A check box with three states: 0 unchecked, 1 checked, 2 disabled (not selectable). A tap
 * toggles it, unless disabled, and tells the listener.
 */
public class ThreeStateCheckBox extends TextView {

    public interface OnActionClickedListener {
        void onActionClicked(boolean isChecked);
    }

    private int mStatus;
    private OnActionClickedListener mListener;

    public ThreeStateCheckBox(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDisabled()) {
                    return;
                }
                toggle();
                if (mListener != null) {
                    mListener.onActionClicked(mStatus == 1);
                }
            }
        });
        setCheckStatus(0);
    }

    public void setOnActionClickedListener(OnActionClickedListener listener) {
        mListener = listener;
    }

    public int getCheckedStatus() {
        return mStatus;
    }

    public void setCheckStatus(int status) {
        mStatus = status;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(status == 1 ? Color.parseColor("#E8554D") : status == 2 ? Color.parseColor("#DDDDDD") : Color.WHITE);
        shape.setStroke(2, Color.parseColor("#999999"));
        setBackground(shape);
        setText(status == 1 ? "✓" : "");
    }

    public void toggle() {
        if (!isDisabled()) {
            setCheckStatus(mStatus == 1 ? 0 : 1);
        }
    }

    public boolean isDisabled() {
        return mStatus == 2;
    }
}
