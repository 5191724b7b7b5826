package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.batch.ui.view.BookCoverView;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.tools.Util;

/**
 * One row of the downloaded lists: check box (edit mode), cover, title, name, count and size,
 * status, the more button and a divider at the bottom.
 */
public class DownloadItemLayout extends FrameLayout {
    public final LinearLayout contentLayout;
    public final BookCoverView coverView;
    public final TextView titleView;
    public final TextView nameView;
    public final TextView countView;
    public final ImageView statusView;
    public final TextView statusTextView;
    public final ThreeStateCheckBox checkBox;
    public final ImageView moreView;
    public final View dividerView;

    public DownloadItemLayout(Context context) {
        super(context);
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int dp16 = Util.dipToPixel(context, 16);
        contentLayout = new LinearLayout(context);
        contentLayout.setPadding(dp16, dp16, dp16 * 3, dp16);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(contentLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        coverView = new BookCoverView(context);
        contentLayout.addView(coverView, new LinearLayout.LayoutParams(Util.dipToPixel(context, 48), Util.dipToPixel(context, 64)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp16 / 2, 0, 0, 0);
        contentLayout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleView = text(context, texts, R.id.download_item_title, 16, "#222222");
        nameView = text(context, texts, R.id.download_item_name, 13, "#888888");
        countView = text(context, texts, R.id.download_item_count, 13, "#888888");
        statusTextView = text(context, texts, R.id.download_item_status, 13, "#8FC2EF");
        statusTextView.setText(R.string.download_text_downloaded);
        statusView = new ImageView(context);
        contentLayout.addView(statusView);
        checkBox = new ThreeStateCheckBox(context);
        LayoutParams checkParams = new LayoutParams(Util.dipToPixel(context, 22), Util.dipToPixel(context, 22), Gravity.CENTER_VERTICAL);
        checkParams.leftMargin = dp16 / 2;
        addView(checkBox, checkParams);
        moreView = new ImageView(context);
        moreView.setId(R.id.download_item_more);
        GradientDrawable more = new GradientDrawable();
        more.setShape(GradientDrawable.OVAL);
        more.setColor(Color.parseColor("#999999"));
        more.setSize(Util.dipToPixel(context, 6), Util.dipToPixel(context, 6));
        moreView.setImageDrawable(more);
        moreView.setScaleType(ImageView.ScaleType.CENTER);
        addView(moreView, new LayoutParams(dp16 * 3, dp16 * 3, Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        dividerView = new View(context);
        dividerView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        addView(dividerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    private static TextView text(Context context, LinearLayout parent, int id, int sp, String color) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setTextSize(sp);
        view.setTextColor(Color.parseColor(color));
        parent.addView(view);
        return view;
    }
}
