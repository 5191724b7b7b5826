/*
 * Builds a subscription list row in code: a hint line on top, a clickable content row with a
 * cover, three text lines and a switch, then an inset divider. bindItem fills the views from a
 * SubscribeItem and loads the cover through PluginRely into an off-screen target that passes the
 * bitmap to the cover view. Taps on the content row go to the BookClickListener, and switch
 * changes go to the SubscribeChangedListener. Each listener may be null. SwitchCompat.setChecked
 * reports every change of state to its listener, so a bindItem call can reach onSubscribeChanged
 * with the bound value.
 */
package com.torbedor.iReader.bookshelf.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.bookshelf.item.SubscribeItem;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.request.target.ZyImageTargetView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

public class SubscribeItemLayout extends LinearLayout {

    /**
     * Never added to the layout; it only serves as the load target for PluginRely.loadImage, and
     * it hands each bitmap to coverView.
     */
    private ZyImageTargetView coverImageView;

    private LinearLayout contentLayout;
    private MultiShapeView coverView;
    private LinearLayout textLayout;
    private TextView titleView;
    private TextView subtitleView;
    private TextView statusView;
    private SwitchCompat subscribeSwitch;
    private TextView hintView;


    /**
     * These stay null until their setters are called; each callback checks for null before it
     * calls them.
     */
    private SubscribeChangedListener subscribeChangedListener;
    private BookClickListener bookClickListener;

    public SubscribeItemLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Every size is converted from dp to pixels once here. Two use the context overload and
        // the rest use resources. The fractional 0.67 dp gives the divider its thin height.
        final int dividerHeight = Util.dipToPixel(context, 0.67f);
        final int radius = Util.dipToPixel(getResources(), 3);
        final int gap = Util.dipToPixel(getResources(), 4);

        final int drawablePadding = Util.dipToPixel(getResources(), 6);
        final int hintPadding = Util.dipToPixel(getResources(), 8);
        final int contentPadding = Util.dipToPixel(getResources(), 10);
        final int hintHeight = Util.dipToPixel(context, 11.33f);
        final int padding = Util.dipToPixel(getResources(), 20);
        final int coverWidth = Util.dipToPixel(getResources(), 45);
        final int coverHeight = Util.dipToPixel(getResources(), 60);
        final int dividerMargin = Util.dipToPixel(getResources(), 85);


        // Children are stacked in the order of the addView calls: hint, content row, divider.
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView hintView = new TextView(context);
        hintView.setText("开启后可及时获取连载书最新更新消息哟～");
        hintView.setTextColor(0xFF999999);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        hintView.setPadding(padding, hintHeight, padding, hintPadding);
        hintView.setCompoundDrawablePadding(drawablePadding);
        hintView.setCompoundDrawablesWithIntrinsicBounds(PluginRely.getDrawable(R.drawable.ic_smile2), null, null, null);
        addView(hintView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.hintView = hintView;

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setPadding(padding, contentPadding, padding, contentPadding);
        addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.contentLayout = contentLayout;
        // The whole content row (cover and text) is one click target. During a quick repeat tap
        // the click is still tracked, but the listener is skipped. Both paths end with
        // trackViewOnClick.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (bookClickListener != null) {
                    bookClickListener.onBookClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        MultiShapeView coverView = new MultiShapeView(context);
        // The default image is what shows until a cover arrives, and again after resetImage.
        coverView.setShape(1);
        coverView.setRoundRadius(radius);
        coverView.setImageDefault(VolleyLoader.getInstance().get(context, R.drawable.cover_default_shelf));
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(coverWidth, coverHeight);
        this.contentLayout.addView(coverView, lParams);
        this.coverView = coverView;

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(padding, radius, padding, radius);
        // Width 0 with weight 1 gives the text column all space left after the cover and the
        // switch, so long titles ellipsize and do not push the switch out. Its height is fixed to
        // the cover height so the status line can sit at the bottom.
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, coverHeight, 1.0f);
        this.contentLayout.addView(textLayout, textParams);
        this.textLayout = textLayout;

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTextColor(0xFF333333);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams titleLParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.textLayout.addView(titleView, titleLParams);
        this.titleView = titleView;

        TextView subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        subtitleView.setTextColor(0xFF999999);
        subtitleView.setMaxLines(1);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setIncludeFontPadding(false);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subtitleParams.topMargin = gap;
        this.textLayout.addView(subtitleView, subtitleParams);
        this.subtitleView = subtitleView;

        TextView statusView = new TextView(context);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        statusView.setTextColor(0xFF999999);
        statusView.setMaxLines(1);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setIncludeFontPadding(false);
        statusView.setGravity(Gravity.BOTTOM);
        // MATCH_PARENT height fills what the title and subtitle leave in the fixed-height column.
        // Bottom gravity then puts the status text level with the cover's lower edge.
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.textLayout.addView(statusView, statusParams);
        this.statusView = statusView;

        // Reports itself as laid out only after its first layout pass
        SwitchCompat subscribeSwitch = new SwitchCompat(context) {
            // Stays false until the first layout call, so isLaidOut reports false before then.
            private boolean laidOut;

            @Override
            public boolean isLaidOut() {
                return laidOut;
            }

            @Override
            public void layout(int l, int t, int r, int b) {
                // The flag is set only after super.layout returns, so the switch still counts as
                // not laid out during its first pass.
                super.layout(l, t, r, b);
                laidOut = true;
            }
        };
        subscribeSwitch.setFocusable(false);
        subscribeSwitch.setThumbResource(R.drawable.switch_thum);
        subscribeSwitch.setTrackResource(R.drawable.switch_track);
        subscribeSwitch.setBackgroundColor(Color.TRANSPARENT);
        subscribeSwitch.setPadding(0, 0, 0, 0);
        // The start state is set before the listener is attached, so building the row fires no
        // subscription callback.
        subscribeSwitch.setChecked(false);
        LinearLayout.LayoutParams switchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switchParams.gravity = Gravity.CENTER_VERTICAL;
        this.contentLayout.addView(subscribeSwitch, switchParams);
        this.subscribeSwitch = subscribeSwitch;
        // Fires for user toggles and also for setSwitchChecked calls that change the state.
        subscribeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (subscribeChangedListener != null) {
                    subscribeChangedListener.onSubscribeChanged(isChecked);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        View divider = new View(context);
        divider.setBackgroundColor(0xFFF2F2F2);
        LinearLayout.LayoutParams divLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight);
        // 85 dp equals padding 20 + cover 45 + text padding 20, so the divider starts where the
        // text column's text starts and ends at the right padding.
        divLayoutParams.leftMargin = dividerMargin;
        divLayoutParams.rightMargin = padding;
        addView(divider, divLayoutParams);

        coverImageView = new ZyImageTargetView(context) {
            @Override
            public void setImageBitmap(Bitmap resource, String url, boolean isIcon) {
                // The bitmap goes to coverView, with the inverse of isIcon as setBitmap's second
                // argument.
                SubscribeItemLayout.this.coverView.setBitmap(resource, !isIcon);
            }
        };
    }

    /**
     * Meant to be called on each bind; it overwrites every view, so a reused row keeps nothing
     * from its last item.
     */
    public void bindItem(SubscribeItem item) {
        hintView.setVisibility(item.showHint ? VISIBLE : GONE);
        // Clears the previous cover before the new load starts, so the old book's image does not
        // linger while the load runs.
        coverView.resetImage();
        PluginRely.
                loadImage(coverImageView,
                        item.getCoverUrl(), 0, 0, Bitmap.Config.ARGB_8888);
        titleView.setText(item.getBookName());
        subtitleView.setText(item.getSubtitle());
        StringBuilder statusBuilder = new StringBuilder();

        // Picks the reading status. No record or chapter index <= 0 gives the not-started text. An
        // index equal to the latest chapter gives one of two finished texts, chosen by whether the
        // finish state equals "Y". Otherwise the unread count is shown, e.g. latest 120 and read
        // 100 gives 20 followed by the unread suffix.
        if (item.getReadRecord() == null || item.getReadRecord().getChapterIndex() <= 0) {
            statusBuilder.append("未开始阅读");
        } else {
            if (item.getReadRecord().getChapterIndex() == item.getLatestChapterIndex()) {
                if (TextUtils.equals(item.getFinishState(), "Y")) {
                    statusBuilder.append("已读完");
                } else {
                    statusBuilder.append("已读完最新章节");
                }
            } else {
                statusBuilder.append(item.getLatestChapterIndex() - item.getReadRecord().getChapterIndex());
                statusBuilder.append("章未读");
            }
        }
        // The update time and its separator are appended only when the time is non-empty.
        if (!TextUtils.isEmpty(item.getUpdateTime())) {
            statusBuilder.append("・最近更新时间：");
            statusBuilder.append(item.getUpdateTime());
        }
        statusView.setText(statusBuilder.toString());
        setSwitchChecked(item.status);
    }

    /**
     * Only 1 means checked; 0 or any other value unchecks.
     */
    public void setSwitchChecked(int checked) {
        subscribeSwitch.setChecked(checked == 1);
    }

    public void setOnBookClickListener(BookClickListener listener) {
        this.bookClickListener = listener;
    }

    public void setOnSubscribeChangedListener(SubscribeChangedListener listener) {
        this.subscribeChangedListener = listener;
    }

    public interface SubscribeChangedListener {
        void onSubscribeChanged(boolean checked);
    }

    public interface BookClickListener {
        void onBookClick();
    }
}
