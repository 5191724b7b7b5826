/*
 * Lays out a bold title followed by one "#name" text view per tag in a flowing layout. setTags
 * rebuilds every child each time it is called, and hides the whole layout when the list is null or
 * empty. Tapping a tag opens its url in the current activity and records a click event. The first
 * time a TagItem gets a view, a show event is recorded for it. The isExposed flag lives on the
 * shared TagItem, so rebuilding with the same items reports each one only once.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.FlowLayout;
import com.torbedor.iReader.ui.window.WindowVideoRecBookList;

import java.util.List;

import org.json.JSONObject;

public class VideoRecTagsLayout extends FlowLayout {
    
    public VideoRecTagsLayout(@NonNull Context context) {
        super(context);
        initLayout(context);
    }
    
    private void addTagView(final WindowVideoRecBookList.TagItem tag) {
        TextView tagView = new TextView(getContext());
        // The text is the tag name behind a "#" prefix. A null name shows as "#null".
        tagView.setText("#" + tag.name);
        tagView.setTextColor(0x99000000);
        tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f);
        tagView.setIncludeFontPadding(false);
        // A 0.5dp top padding on each tag only. This is a small vertical nudge relative to the
        // title.
        tagView.setPadding(0, Util.dipToPixel(getContext(), 0.5f), 0, 0);
        addView(tagView);
        tagView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Rapid repeat taps skip navigation and event reporting, but the view click is
                // still recorded.
                if (PluginRely.inQuickClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Without a current activity there is nothing to open, but the click event is
                // still reported.
                if (APP.getCurrActivity() != null) {
                    PluginRely.startActivityOrFragment(APP.getCurrActivity(), tag.url, null);
                }
                JSONObject json = null;
                try {
                    json = new JSONObject();
                    json.put("click_label_location", "视频推书书单页");
                    json.put("click_label_name", tag.id);
                    json.put("forward_source", "视频推书书单");
                    MineRely.sensorsTrack("click_label", json);
                } catch (Exception e) {
                    LOG.e(e);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Reports the show event once per TagItem. Marking it afterwards stops repeated setTags
        // calls from reporting it again.
        if (!tag.isExposed) {
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("show_label_location", "视频推书书单页");
                json.put("show_label_name", tag.id);
                MineRely.sensorsTrack("show_label", json);
            } catch (Exception e) {
                LOG.e(e);
            }
            tag.isExposed = true;
        }
    }
    
    private void addTitleView() {
        TextView titleView = new TextView(getContext());
        titleView.setText("相关推荐:");
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        titleView.setIncludeFontPadding(false);
        titleView.getPaint().setFakeBoldText(true);
        addView(titleView);
    }
    
    private void initLayout(Context context) {
        int firstHorizontalSpacing = Util.dipToPixel(context, 6f);
        int verticalSpacing = Util.dipToPixel(context, 9f);
        int horizontalSpacing = Util.dipToPixel(context, 12f);
        int paddingHorizontal = Util.dipToPixel(context, 20f);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        // The 12dp horizontal spacing value is also reused as the top and bottom padding.
        setPadding(paddingHorizontal, horizontalSpacing, paddingHorizontal, horizontalSpacing);
        setHorizontalSpacing(horizontalSpacing);
        setFirstHorizontalSpacing(firstHorizontalSpacing);
        setVerticalSpacing(verticalSpacing);
    }
    
    public void setTags(List<WindowVideoRecBookList.TagItem> tags) {
        // Old children are removed first, so an empty list also clears the previous tags before
        // hiding.
        removeAllViews();
        if (tags == null || tags.size() <= 0) {
            setVisibility(GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // The title is added before the tags, so it is always the first child.
        addTitleView();
        for (WindowVideoRecBookList.TagItem tag : tags) {
            addTagView(tag);
        }
    }
}
