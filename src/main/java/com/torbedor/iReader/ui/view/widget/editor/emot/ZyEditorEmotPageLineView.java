/*
 * Lays out one row of emoticons inside a panel page. The constructor clamps the pack's grid and
 * size settings, then builds one child per emoticon: a single-line text cell for text packs (type
 * 0) or an inflated image-plus-name item for other types. onMeasure gives every child the same
 * exact width and onLayout places the children left to right at the row's height. A click walks up
 * the parent chain to the enclosing ZyEditorView and passes it the pack and the clicked emoticon.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 页内的一行
 */
public class ZyEditorEmotPageLineView extends ViewGroup implements View.OnClickListener {
    private Context context;
    private LayoutInflater inflater;
    private EmotPackInfo packInfo;
    private List<EmotInfo> emotInfos;   // 当前一行的数据
    /**
     * Children in the order they were added; measuring and layout walk this list, and onMeasure
     * reads the first entry's height, so a row needs at least one child.
     */
    private List<View> childViews;
    private int textColor;
    /**
     * Image size in pixels, taken from a third of the edit size in dp.
     */
    private int imageWidth, imageHeight;

    // 初始化 emotInfos代表当前的这一行
    public ZyEditorEmotPageLineView(Context context, EmotPackInfo pack, List<EmotInfo> infos) {
        super(context);
        // On a null or empty argument the constructor returns right after super, so packInfo,
        // emotInfos and childViews stay null.
        if (context == null || pack == null || infos == null || infos.size() == 0) {
            return;
        }
        this.context = context;
        packInfo = pack;
        emotInfos = infos;
        // The clamps change the shared EmotPackInfo itself, so other rows and the page see col of
        // at least 2 and edit sizes of at least 48 once any row is built.
        if (packInfo.col < 2) { // 至少2列
            packInfo.col = 2;
        }
        if (packInfo.edit_width < 48) { // 编辑宽度最小48
            packInfo.edit_width = 48;
        }
        if (packInfo.edit_height < 48) {
            packInfo.edit_height = 48;
        }
        initParams();
    }

    private void initParams() {
        inflater = LayoutInflater.from(context);
        textColor = getResources().getColor(R.color.color_A6222222);
        // Integer division first: edit_width 96 gives 32 dp and the clamped minimum 48 gives 16
        // dp, then converted to pixels.
        imageWidth = Util.dipToPixel2(APP.getAppContext(), packInfo.edit_width / 3);
        imageHeight = Util.dipToPixel2(APP.getAppContext(), packInfo.edit_height / 3);
        addChildViews();

    }

    private void addChildViews() {
        // Guards against building the children twice if it is called again.
        if (childViews != null && childViews.size() > 0) {
            return;
        }
        childViews = new ArrayList<>();
        int size = emotInfos.size();
        for (int i = 0; i < size; i++) {
            if (packInfo.type == 0) {   // 文字表情
                // For text packs only indexes 0 to 3 get a view; the return ends the whole loop at
                // the fifth item.
                if (i <= 3) {   // 一行最多显示4个
                    View itemView = createItemView(emotInfos.get(i));
                    addView(itemView);
                    childViews.add(itemView);
                } else {    // 超出的文字表情不添加
                    return;
                }
            } else {    // 图片表情
                View itemView = createItemView(emotInfos.get(i));
                addView(itemView);
                childViews.add(itemView);
            }
        }
    }

    private View createItemView(EmotInfo emotInfo) {
        if (packInfo.type == 0) {
            TextView textView = new TextView(context);
            // The fixed height comes from BookEndLoader.charItemHeight; the MATCH_PARENT width is
            // replaced by the exact width spec in onMeasure.
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BookEndLoader.charItemHeight));
            textView.setBackgroundResource(R.drawable.select_zyeditor_emot_char);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textView.setTextColor(textColor);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setText(emotInfo.sticker_str);
            // The tag carries the EmotInfo so onClick can recover which emoticon was tapped.
            textView.setTag(emotInfo);
            textView.setOnClickListener(this);
            return textView;
        } else {
            // Inflated with no root, so the item has no layout params of its own until the next
            // lines set them.
            LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.zyeditor_emot_item, null);  // 布局文件的子view不用传ViewGroup
            itemLayout.setTag(emotInfo);
            itemLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            itemLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            itemLayout.setOnClickListener(this);

            ImageView imageView = itemLayout.findViewById(R.id.zyeditor_emot_item_img);
            // The inflated params object is changed in place before the first measure, so the
            // image takes the computed pixel size.
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = imageWidth;
            layoutParams.height = imageHeight;
            ZyEditorHelper.setBitmap(imageView, true, emotInfo.id, emotInfo.sticker_url);

            TextView textView = itemLayout.findViewById(R.id.zyeditor_emot_item_name);
            textView.setText(emotInfo.name);
            return itemLayout;
        }
    }

    // 图文表情第一列的左边距 返回值0代表没有左边距
    public int getLeftOfChild() {
        // Only image rows (type 1) report a margin: the left of the first item's first child, the
        // image per the existing comment. It is 0 until the row has been laid out.
        if (1 == packInfo.type) {
            if (childViews != null && childViews.size() > 0) {
                return ((ViewGroup) childViews.get(0)).getChildAt(0).getLeft(); // 第一列图片的左边距
            }
        }
        return 0;
    }

    /**
     * Children are placed from x 0 at full row height; with widths 490 and a gap of 20 the second
     * text cell spans 510 to 1000.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int itemGap;
        if (packInfo.type == 0) {
            // The same gap that onMeasure subtracts for text rows, so the cells fill the measured
            // width.
            itemGap = BookEndLoader.itemGap;
        } else {
            itemGap = 0;
        }
        int maxHeight = getMeasuredHeight();    // 行最大高度
        int left = 0;   // 左边起始位置
        int childSize = childViews.size();
        for (int i = 0; i < childSize; i++) {
            childViews.get(i).layout(left, 0, left + childViews.get(i).getMeasuredWidth(), maxHeight);
            left += childViews.get(i).getMeasuredWidth() + itemGap;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks on views without an EmotInfo tag skip the dispatch but are still tracked below.
        if (v.getTag() != null && v.getTag() instanceof EmotInfo) {
            EmotInfo info = (EmotInfo) v.getTag();
            ViewParent parent = v.getParent();
            // Walks up the ancestors to the first ZyEditorView; if there is none the click is
            // ignored.
            while (parent != null) {
                if (parent instanceof ZyEditorView) {
                    ((ZyEditorView) parent).clickEmot(packInfo, info);
                    break;
                }
                parent = parent.getParent();
            }
        }

        // Runs for every click, whether or not an emoticon was dispatched.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // width为总宽度，根据具体行内容确定具体列宽度，再测量
        int itemWidth;
        // For text rows the first emoticon's style sets the column count, held in `row`: style 2
        // gives 1 column, style 1 gives 2, anything else 4.
        if (packInfo.type == 0) {
            int row = emotInfos.get(0).style;
            if (2 == row) {
                row = 1;
            } else if (1 == emotInfos.get(0).style) {
                row = 2;
            } else {
                row = 4;
            }
            // Width 1000, gap 20 and 2 columns give (1000 - 20) / 2 = 490 per cell.
            itemWidth = (width-BookEndLoader.itemGap*(row-1))/row;
        } else {
            // Image rows split the width evenly, for example 1000 / 4 = 250, dropping any
            // remainder.
            itemWidth = width / packInfo.col;
        }
        int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
        // The parent's height spec is passed to each child unchanged.
        int heightSpec = heightMeasureSpec;
        int size = childViews.size();
        for (int i = 0; i < size; i++) {
            measureChild(childViews.get(i), itemWidthSpec, heightSpec);
        }
        setMeasuredDimension(width, childViews.get(0).getMeasuredHeight()); // 宽度(列宽)*列数=总宽度, 因除法或有余数，所以直接采用总宽度
    }

}
