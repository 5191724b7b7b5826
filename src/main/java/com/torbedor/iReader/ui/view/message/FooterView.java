/*
 * A list footer that shows one of four states: hidden, loading with an animated progress image, an
 * end-of-list message, or a tap-to-load prompt. setFooterState stores the state and updates the
 * inflated views. A tap on the footer passes the stored state to the registered listener, so the
 * receiver decides per state what to do. dispatchDraw skips drawing children while the footer sits
 * above the bottom edge of its parent.
 */
package com.torbedor.iReader.ui.view.message;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;

public class FooterView extends LinearLayout {

    /**
     * Current state, one of the STATE_* values, starting at STATE_NONE; any int is stored, but
     * only the four known values change the views.
     */
    private int               footerState = 0;
    private View              contentView;
    private ImageView         loadProgress; // 进度条
    private TextView          tipsView;
    private OnFooterClickListener footerClickListener;

    public static final int STATE_NONE = 0;               // 不显示
    public static final int STATE_LOADING = 1;            // 正在加载
    public static final int STATE_END = 2;                // 列表最底
    public static final int STATE_CLICK_TO_LOAD = 3;      // 点击加载

    public FooterView(Context context) {
        super(context);
        // Inflation must come first because bindClickListener attaches to contentView.
        initViews();
        bindClickListener();
    }

    private void bindClickListener() {
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener is optional; it gets the state stored at tap time, and the tap is
                // tracked either way.
                if (footerClickListener != null) {
                    footerClickListener.onFooterClick(getFooterState());
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initViews() {
        // With a root given and no attach flag, inflate attaches the layout to this view and
        // returns the root, so contentView is this FooterView itself and hiding it hides the whole
        // footer.
        contentView =  LayoutInflater.from(getContext()).inflate(R.layout.footer_view, this);
        loadProgress = (ImageView) contentView.findViewById(R.id.load_progress);
        tipsView = (TextView) contentView.findViewById(R.id.tips);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn only when this view's bottom reaches the parent's height.
        // Otherwise nothing is drawn, but the footer still takes space and clicks.
        if (getParent() != null) {
            ViewGroup parent = (ViewGroup) getParent();
            // Example: a parent 800px tall with the footer's bottom at 600px means the items end
            // above the screen bottom, so the footer is not drawn.
            if (getBottom() < parent.getHeight()) {
                // item 不满一页时不现实FooterView
                return;
            }
        }
        super.dispatchDraw(canvas);
    }

    public int getFooterState() {
        return footerState;
    }

    public void setFooterState(int footerState) {
        this.footerState = footerState;
        if (null == contentView) {
            return;
        }
        // Made visible first so every state shows the footer; STATE_NONE hides it again, and
        // unknown values leave the previous text showing.
        contentView.setVisibility(View.VISIBLE);
        switch (footerState) {
        case STATE_END:
            loadProgress.setVisibility(View.GONE);
            tipsView.setText(APP.getString(R.string.message_loading_not_message));
            break;
        case STATE_LOADING:
            loadProgress.setVisibility(View.VISIBLE);
            if (null != loadProgress) {
                // The progress image's background must be an AnimationDrawable for this cast;
                // start begins its frame animation.
                AnimationDrawable anim = (AnimationDrawable) loadProgress.getBackground();
                anim.start();
            }
            loadProgress.setVisibility(View.VISIBLE);
            tipsView.setText(APP.getString(R.string.message_loading_process));
            break;

        case STATE_CLICK_TO_LOAD:
            loadProgress.setVisibility(View.GONE);
            tipsView.setText(APP.getString(R.string.message_loading_click_tip));
            break;
        case STATE_NONE:
            contentView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
        contentView.invalidate();
    }

    public void setOnFooterClickListener(OnFooterClickListener onFooterClickListener){
        footerClickListener = onFooterClickListener;
    }

    /**
     * Receives the footer state at the moment of the tap, letting one callback handle both
     * tap-to-load and other states.
     */
    public interface OnFooterClickListener {
        void onFooterClick(int footerState);
    }
}
