/*
 * Builds, in code, a dialog body that recommends a book: a row with a cover image and a sentence
 * naming the book, a thin divider, and a row of two equal-width buttons. Night mode is read while
 * building to choose the background, divider color, cover alpha and confirm-button background.
 * Callers fill in the cover and name through setBookCover and setBookName. The cancel and confirm
 * buttons call onCancel and onRead on the listener given to setOnBtnClickListener, and each tap is
 * then reported to SensorsDataAutoTrackHelper.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.AnimImageView;

/**
 * 推荐切换书籍弹窗
 */
public class SwitchBookLayout extends LinearLayout {

    private LinearLayout bookRow;
    private LinearLayout buttonRow;
    private AnimImageView bookCoverIv;
    private TextView bookNameTv;
    /**
     * Read at tap time, so setting it after construction is enough; taps made while it is null are
     * only tracked.
     */
    private SwitchBookListener listener;

    public SwitchBookLayout(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Sizes are converted from dp to pixels once: 0.67dp divider thickness, 3.13dp cover
        // corner radius, 12dp text margin, 20dp side padding, 23dp top and 22dp bottom padding,
        // 44dp button height and 56dp cover width.
        int lineHeight = Util.dipToPixel(context, 0.67f);
        int imgRadius = Util.dipToPixel(context, 3.13f);
        int margin = Util.dipToPixel(getResources(), 12);
        int margin2 = Util.dipToPixel(getResources(), 20);
        int margin3 = Util.dipToPixel(getResources(), 22);
        int margin4 = Util.dipToPixel(getResources(), 23);
        int height = Util.dipToPixel(getResources(), 44);
        int wh1 = Util.dipToPixel(getResources(), 56);


        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Night mode is read only here and in the lines below, so the look is fixed once built.
        setBackgroundResource(PluginRely.getEnableNight() ? R.drawable.bg_dialog_layout_corners_black : R.drawable.bg_dialog_layout_corners_white);

        bookRow = new LinearLayout(context);
        bookRow.setOrientation(LinearLayout.HORIZONTAL);
        // Left and right padding are 20dp, top 23dp and bottom 22dp.
        bookRow.setPadding(margin2, margin4, margin2, margin3);
        bookRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(bookRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        bookCoverIv = new AnimImageView(context);
        bookCoverIv.setHWRatio(1.32f);
        bookCoverIv.setIsDrawBgRect(false);
        bookCoverIv.setRadius(imgRadius);
        bookCoverIv.setRoundedCorners(imgRadius, 0);
        // Dims the cover to 20% opacity in night mode.
        bookCoverIv.setAlpha(PluginRely.getEnableNight() ? 0.2f : 1.0f);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(wh1, ViewGroup.LayoutParams.WRAP_CONTENT);
        bookRow.addView(bookCoverIv, imgParams);

        bookNameTv = new TextView(context);
        bookNameTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        bookNameTv.setTextColor(0xFF333333);
        bookNameTv.setLineSpacing(0, 1.2f);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Keeps a 12dp gap between the cover and the text.
        nameParams.leftMargin = margin;
        bookRow.addView(bookNameTv, nameParams);


        View divide = new View(context);
        divide.setBackgroundColor(PluginRely.getEnableNight() ? 0x08ffffff : 0xFFF2F2F2);
        // The divider spans the full width at 0.67dp high.
        addView(divide, ViewGroup.LayoutParams.MATCH_PARENT, lineHeight);

        buttonRow = new LinearLayout(context);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(buttonRow, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView cancelBtn = new TextView(context);
        cancelBtn.setText("以后再说");
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        cancelBtn.setTextColor(0xFF333333);
        cancelBtn.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 on both buttons splits the row evenly; each button is 44dp
        // tall.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0, height, 1);
        buttonRow.addView(cancelBtn, cancelParams);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView confirmBtn = new TextView(context);
        confirmBtn.setText("立即阅读");
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        confirmBtn.setTextColor(0xFF333333);
        confirmBtn.setGravity(Gravity.CENTER);
        // Only the confirm button gets a background, chosen by night mode.
        confirmBtn.setBackgroundResource(PluginRely.getEnableNight() ? R.drawable.right_bottom_corner_bg_dark : R.drawable.shape_right_bottom_coner_bg);
        LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(0, height, 1);
        buttonRow.addView(confirmBtn, confirmParams);
        confirmBtn.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRead();
                }

                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * 设置推荐的书籍cover
     */
    public void setBookCover(String bookCover) {
        // The image loading is handed to Util.setCover; the cover view already exists, so this can
        // be called any time after construction.
        Util.setCover(bookCoverIv, bookCover);
    }

    /**
     * 设置推荐的书籍名称
     */
    public void setBookName(String bookName) {

        String newText = "通过智能分析发现你对";
        // The name is placed between a fixed prefix and a fixed suffix; the prefix is 10
        // characters long, so start is 10.
        SpannableStringBuilder ssb = new SpannableStringBuilder(newText);
        int start = ssb.length();
        ssb.append(bookName);
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // The bold span covers exactly the name: for a 2-character name it spans 10 to 12.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the suffix appended at 12 from turning bold.
        ssb.setSpan(boldSpan, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append("感兴趣，该书已经自动添加到书架");
        bookNameTv.setText(ssb);
    }

    public void setOnBtnClickListener(SwitchBookListener listener) {
        // Replaces any earlier listener; null turns the buttons into tracking-only taps.
        this.listener = listener;
    }

    /**
     * onRead comes from the confirm button and onCancel from the cancel button; this layout never
     * closes itself, so any dismissal is up to the implementer.
     */
    public interface SwitchBookListener {
        void onRead();

        void onCancel();
    }
}
