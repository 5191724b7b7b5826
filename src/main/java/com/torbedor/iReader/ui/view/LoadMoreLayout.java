/*
 * Shows a fixed-height footer with three centered, overlapping children, each standing for one
 * load state: an animated loading indicator with a label, a tap-to-retry error message, and a
 * no-more image. initView builds all three and hides them. onLoading, onError and onNoMore each
 * show one child, hide the other two and swap the footer's own click handler, so only the error
 * state reacts to taps. Such a tap reaches the listener given to setOnErrorClickListener through
 * innerClickListener, which then reports it to SensorsDataAutoTrackHelper.
 */
package com.torbedor.iReader.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.api.LoadStateView;

public class LoadMoreLayout extends FrameLayout implements LoadStateView {

    private View errorView;
    private View noMoreView;
    private ViewGroup loadingContainer;
    /**
     * Read at tap time, so it may be set before or after onError.
     */
    private OnClickListener errorClickListener;
    /**
     * 点击重试
     */
    private OnClickListener innerClickListener = new OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (errorClickListener != null) {
                errorClickListener.onClick(v);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    public LoadMoreLayout(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        int loadingGap = Util.dipToPixel(context, 4);
        int loadingIconWidth = Util.dipToPixel(context, 30);
        // 4dp is the gap between the error icon and its text, 30dp the square size of the loading
        // animation, and 60dp the footer height.
        int height = Util.dipToPixel(context, 60);

        // The height is fixed, so switching states never changes the footer's size.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        LinearLayout llLoading = new LinearLayout(context);
        llLoading.setOrientation(LinearLayout.VERTICAL);
        // FrameLayout params with CENTER gravity; the error and no-more views use the same, so all
        // three states occupy the same central spot.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(llLoading, params);
        loadingContainer = llLoading;

        LottieAnimationView lottieAnimationView = new LottieAnimationView(context);
        lottieAnimationView.setId(R.id.loading_progressBar);
        lottieAnimationView.setAnimation(R.raw.bottom_loading);
        lottieAnimationView.setRepeatCount(ValueAnimator.INFINITE);
        lottieAnimationView.setRepeatMode(ValueAnimator.RESTART);
        // Starts at construction and, with INFINITE repeats, keeps looping even while its
        // container is hidden.
        lottieAnimationView.playAnimation();
        LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(loadingIconWidth, loadingIconWidth);
        loadingParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingContainer.addView(lottieAnimationView, loadingParams);

        TextView loadingText = new TextView(context);
        loadingText.setText("加载中");
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        loadingText.setTextColor(0xFFCCCCCC);
        LinearLayout.LayoutParams loadingTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingTextParams.gravity = Gravity.CENTER_HORIZONTAL;
        loadingContainer.addView(loadingText, loadingTextParams);

        TextView tvError = new TextView(context);
        tvError.setText("加载失败，点击重试～");
        tvError.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
        tvError.setTextColor(0xFFCCCCCC);
        tvError.setCompoundDrawablePadding(loadingGap);
        // The refresh icon sits to the left of the text, 4dp from it.
        tvError.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(R.drawable.ic_list_refresh), null, null, null);
        LayoutParams errorParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        errorParams.gravity = Gravity.CENTER;
        addView(tvError, errorParams);
        errorView = tvError;

        ImageView ivEmpty = new ImageView(context);
        ivEmpty.setImageResource(R.drawable.ic_list_nomore);
        LayoutParams emptyParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        emptyParams.gravity = Gravity.CENTER;
        addView(ivEmpty, emptyParams);
        noMoreView = ivEmpty;

        // All three start hidden, so nothing shows until one of the state methods runs.
        Util.hideView(loadingContainer, errorView, ivEmpty);
    }

    @Override
    public void onNoMore() {
        // Removes the retry handler, so taps do nothing in this state.
        setOnClickListener(null);
        Util.showViews(noMoreView);
        Util.hideView(loadingContainer, errorView);
    }

    @Override
    public void onError() {
        // The only state in which a tap triggers a retry.
        setOnClickListener(innerClickListener);
        Util.showViews(errorView);
        Util.hideView(loadingContainer, noMoreView);
    }


    @Override
    public void onLoading() {
        // Clears the handler that onError may have installed, so taps during a reload do not start
        // another one.
        setOnClickListener(null);
        Util.showViews(loadingContainer);
        Util.hideView(errorView, noMoreView);
    }


    public void setOnErrorClickListener(OnClickListener errorClickListener) {
        this.errorClickListener = errorClickListener;
    }

    @Override
    public View getView() {
        // The footer is its own view, so callers holding it as a LoadStateView can add it to a
        // parent directly.
        return this;
    }
}
