/*
 * Bottom-sheet body for the reading-preference dialog. It inflates its layout and shows male and
 * female cover images at a fixed 3.47 aspect ratio. Taps on back, either cover, or the skip text
 * become calls on the nested PreferenceListener. Rapid repeated taps are filtered with
 * Util.inQuickClick before any listener call, but every tap, filtered or not, is still reported to
 * analytics.
 */
package com.torbedor.iReader.read.TtsNew.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.quitread.RatioCoverView;

/**
 * describe:用户偏好dialog内容部分视图
 */
public class BottomDialogPreferenceView extends NightShadowLinearLayout implements View.OnClickListener {

    //返回
    private ImageView backImage;
    //标题
    private TextView titleView;
    //男
    private RatioCoverView maleCover;
    //女
    private RatioCoverView femaleCover;
    //跳过
    private TextView skipButton;
    //事件监听
    private PreferenceListener listener;

    /**
     * All views and click handlers are wired during construction, so setListener can be called
     * right after new.
     */
    public BottomDialogPreferenceView(Context context) {
        super(context);
        this.initView(context);
    }

    private void initView(Context context) {
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        this.setLayoutParams(lp);
        View.inflate(context, R.layout.layout_usr_preference_bottom, this);
        this.setOrientation(LinearLayout.VERTICAL);

        this.setCorners(Util.dipToPixel2(20), 3);

        backImage = this.findViewById(R.id.Id_preference_back_iv);
        titleView = this.findViewById(R.id.Id_preference_title_tv);
        maleCover = this.findViewById(R.id.Id_male_iv);
        femaleCover = this.findViewById(R.id.Id_female_iv);
        skipButton = this.findViewById(R.id.Id_just_glance_over_tv);


        //设置比例
        maleCover.setAspectRatio(3.47f);
        femaleCover.setAspectRatio(3.47f);
        //设置图片
        maleCover.setImageDrawable(APP.getResources().getDrawable(R.drawable.ic_preference_male));
        femaleCover.setImageDrawable(APP.getResources().getDrawable(R.drawable.ic_preference_female));

        // All four views share this instance as their click listener, so onClick tells them apart
        // by reference.
        backImage.setOnClickListener(this);
        maleCover.setOnClickListener(this);
        femaleCover.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // A tap that Util.inQuickClick flags is tracked and then dropped before any listener call.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // With no listener set, an accepted tap only reaches the analytics call at the end.
        if (listener != null) {
            if (v == backImage) {
                listener.onBack();
            } else if (v == maleCover) {
                // The male cover passes true and the female cover passes false; this flag is the
                // only data given to the listener.
                listener.onGenderSelected(true);
            } else if (v == femaleCover) {
                listener.onGenderSelected(false);
            } else if (v == skipButton) {
                listener.onSkip();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setListener(PreferenceListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the three outcomes of the dialog. One of its methods is called for each
     * accepted tap on a known view, and only while a listener is set.
     */
    public interface PreferenceListener {
        //点击返回按钮
        void onBack();

        //选择了男或者女
        void onGenderSelected(boolean isMale);

        //跳过
        void onSkip();
    }

}
