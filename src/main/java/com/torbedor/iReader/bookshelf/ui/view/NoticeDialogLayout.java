/*
 * Builds a notification-permission prompt entirely in code. A vertical rounded card holds a bold
 * title, a subtitle, a Lottie animation, a thin divider and a row of two equal buttons. The whole
 * layout is built in the constructor. A ButtonClickListener set afterwards receives cancel or
 * confirm taps, and every tap also goes to the analytics click tracker whether or not a listener
 * is set.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.AspectRatioLottieAnimationView;
import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

public class NoticeDialogLayout extends NightShadowLinearLayout
{

    private LinearLayout buttonLayout;
    private ButtonClickListener listener;

    public NoticeDialogLayout(Context context)
    {
        super(context);
        initViews(context);
    }

    private void initViews(Context context)
    {
        // Dimensions are converted from dp once, up front. The 0.67dp value is used as the
        // divider's height, not as a margin.
        int tinyMargin = Util.dipToPixel(context, 0.67f);
        int smallMargin = Util.dipToPixel(context, 10);
        int mediumMargin = Util.dipToPixel(context, 11);
        int largeMargin = Util.dipToPixel(context, 20);
        int hugeMargin = Util.dipToPixel(context, 23);
        int buttonHeight = Util.dipToPixel(context, 44);

        setOrientation(LinearLayout.VERTICAL);

        setCorners(mediumMargin, 15);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the card fills its parent's width and
        // wraps the height of its content.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        setBackgroundResource(R.drawable.bg_dialog_layout_corners_white);
        {
            TextView title = new TextView(context);
            title.setText("开启通知权限");
            title.setTextColor(0xff333333);
            title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            title.setIncludeFontPadding(false);
            // Fake bold thickens the strokes of the current typeface, so no separate bold font is
            // needed.
            title.getPaint().setFakeBoldText(true);
            LayoutParams titleParams = new LayoutParams(-2, -2);
            titleParams.topMargin = hugeMargin;
            titleParams.gravity = Gravity.CENTER_HORIZONTAL;
            addView(title, titleParams);


            TextView subTitle = new TextView(context);
            subTitle.setText("第一时间看最新内容～");
            subTitle.setTextColor(0xff333333);
            subTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            subTitle.setIncludeFontPadding(false);
            LayoutParams subTitleParams = new LayoutParams(-2, -2);
            subTitleParams.topMargin = smallMargin;
            subTitleParams.gravity = Gravity.CENTER_HORIZONTAL;
            addView(subTitle, subTitleParams);
        }

        {
            AspectRatioLottieAnimationView animation = new AspectRatioLottieAnimationView(context);
            animation.setAnimation(R.raw.open_notice);
            animation.setRepeatCount(1);
            animation.playAnimation();
            animation.setAspectRatio(1.5243902f);
            LayoutParams animationParams = new LayoutParams(-1, -2);
            // The animation fills the width between the 20dp side margins, with 10dp above and
            // 20dp below before the divider.
            animationParams.setMargins(largeMargin, smallMargin, largeMargin, largeMargin);
            addView(animation, animationParams);
        }

        {
            View topDivider = new View(context);
            // The divider colour is picked from the night-mode setting once, when the view is
            // built; a later mode switch does not recolour it.
            topDivider.setBackgroundColor(PluginRely.getEnableNight() ? 0x08FFFFFF : 0xFFF2F2F2);
            addView(topDivider, -1, tinyMargin);

            buttonLayout = new LinearLayout(context);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            addView(buttonLayout, -1, -2);

            TextView left = new TextView(context);
            left.setText("取消");
            left.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            left.setTextColor(0xFF333333);
            left.setGravity(Gravity.CENTER);
            // Both buttons use width 0 with weight 1, which splits the row's width evenly between
            // them; each is 44dp high.
            LayoutParams leftParams = new LayoutParams(0, buttonHeight, 1);
            buttonLayout.addView(left, leftParams);
            left.setOnClickListener(new OnClickListener()
            {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v)
                {
                    // With no listener set, a tap is only passed to the tracker.
                    if (listener != null)
                    {
                        listener.onCancel();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            TextView right = new TextView(context);
            right.setText("去开启");
            right.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            right.setTextColor(0xFF333333);
            right.setGravity(Gravity.CENTER);
            right.setBackgroundResource(R.drawable.right_bottom_corner_bg);
            LayoutParams rightParams = new LayoutParams(0, buttonHeight, 1);

            buttonLayout.addView(right, rightParams);
            right.setOnClickListener(new OnClickListener()
            {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v)
                {
                    if (listener != null)
                    {
                        listener.onConfirm();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * The click handlers read this field on each tap, so the listener can be set or replaced at
     * any time after construction.
     */
    public void setOnBtnClickListener(ButtonClickListener listener)
    {
        this.listener = listener;
    }

    public interface ButtonClickListener
    {
        void onConfirm();

        void onCancel();
    }

}
