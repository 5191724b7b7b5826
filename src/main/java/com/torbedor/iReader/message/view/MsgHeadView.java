/*
 * Message center header: a FrameLayout that inflates msg_header_view into itself and forwards
 * clicks on its header TextView to an optional OnHeaderClickListener. Each click is also reported
 * to SensorsDataAutoTrackHelper, whether or not a listener is set.
 */
package com.torbedor.iReader.message.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

/**
 * 主要功能: 消息中心顶部的概览
 *
 */
public class MsgHeadView extends FrameLayout {
    private View rootView;
    private TextView headerText;

    private OnHeaderClickListener headerClickListener;

    public MsgHeadView(Context context) {
        super(context);
        // Must run before bindClickListener, which dereferences headerText assigned during
        // inflation.
        inflateView();
        bindClickListener();

    }


    private void bindClickListener() {
        headerText.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Without a listener the click does nothing beyond the tracking call below.
                if (headerClickListener != null) {
                    headerClickListener.onHeaderClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }


    private void inflateView() {
        // With this view as the non-null root, inflate attaches the layout here and returns this
        // view, so rootView refers to the MsgHeadView itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.msg_header_view, this);
        headerText = (TextView) rootView.findViewById(R.id.Id_msg_header);
    }


    /**
     * Can be called at any time; it replaces any earlier listener, and null turns click forwarding
     * off.
     */
    public void setOnHeaderClickListener(OnHeaderClickListener headerClickListener) {
        this.headerClickListener = headerClickListener;
    }


    public interface OnHeaderClickListener {
        void onHeaderClick();
    }
}
