/*
 * Shows one page of the emoticon panel, covering the range from startPos up to but not including
 * endpoinnt of the pack's sticker list. After construction, addEmotLines must be called before the
 * first measure, since onMeasure and onLayout read lineViews. It splits the range into row views,
 * breaking text packs where EmotInfo.row changes and image packs every col items, and can put a
 * purchase prompt above them. onMeasure works out the column gap and the width of each row, and
 * onLayout stacks the prompt and rows, centering any spare height. updateBuyPrompt adds or removes
 * the prompt later as the purchase state changes.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板中的一页
 */
public class ZyEditorEmotPageView extends ViewGroup {
    private Context context;
    private EmotPackInfo packInfo;
    private List<EmotInfo> emotInfos;   //当前页所有数据
    private List<ZyEditorEmotPageLineView> lineViews;
    private int sidePadding;    // 左右边距 具体值为sidePadding - columnGap
    /**
     * Half the space between image columns, set in onMeasure; it stays 0 for other pack types.
     */
    private int columnGap;
    /**
     * Pixel width of one image column, from a third of edit_width in dp, the same formula the rows
     * use for image width.
     */
    private int columnWidth;

    private TextView buyPromptView;
    private int buyPromptColor;

    /**
     * 初始化 表情面板的一页列表
     *
     * @param pack      表情本的一些配置信息 里面应该包含所有的表情数据，需要本方法自己根据start、end进行某个页的展示
     * @param startPos  表情在整个组的数据 的开始位置index
     * @param endpoinnt 表情在整个组的数据 的截至位置
     */
    public ZyEditorEmotPageView(Context context, EmotPackInfo pack, int startPos, int endpoinnt) {
        super(context);
        // On invalid arguments the page keeps a null packInfo, which updateBuyPrompt checks for.
        if (pack == null || pack.sticker_info == null || startPos < 0 || endpoinnt <= startPos || endpoinnt > pack.sticker_info.size()) {
            return;
        }
        this.context = context;
        packInfo = pack;
        // subList returns a view backed by sticker_info, not a copy, so that list must not change
        // size while this page uses it.
        emotInfos = packInfo.sticker_info.subList(startPos, endpoinnt);
        initStyle();
    }

    private void initStyle() {
        buyPromptColor = APP.getResources().getColor(R.color.editor_emot_buy_prompt);
        if (packInfo.type == 0) {
            sidePadding = BookEndLoader.sideMarginText;
        } else {
            sidePadding = BookEndLoader.sideMarginImage;
        }
        columnWidth = Util.dipToPixel2(APP.getAppContext(), packInfo.edit_width / 3);
    }

    // 获取提示购买的文本
    private TextView getBuyPromptView() {
        // No desc1 text means no prompt view, even when the pack needs buying.
        if (StringUtil.isEmpty(packInfo.desc1)) {
            return null;
        }
        TextView textView = new TextView(context);
        // The single-argument setTextSize uses sp units.
        textView.setTextSize(12);
        textView.setTextColor(buyPromptColor);
        textView.setText(packInfo.desc1);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    public void addEmotLines() {   // 添加行，外部调用
        // Returns at once if rows were already built, so repeated calls add nothing.
        if (lineViews != null && lineViews.size() > 0) {
            return;
        }
        if (ZyEditorHelper.isNeedBuy(packInfo)) {    // 显示提示购买的view
            buyPromptView = getBuyPromptView();
            if (buyPromptView != null) {
                addView(buyPromptView);
            }
        }
        lineViews = new ArrayList<>();
        List<EmotInfo> lineInfos = new ArrayList<>();    // 页中的一行
        if (packInfo.type == 0) {
            for (EmotInfo emotInfo : emotInfos) {
                // A new row starts whenever row differs from that of the current row's first item:
                // rows 0, 0, 1 give rows [a, b] and [c].
                if (lineInfos.size() > 0 && emotInfo.row != lineInfos.get(0).row) { // 添加不同行第一个item需要调用一下这里
                    ZyEditorEmotPageLineView lineView = new ZyEditorEmotPageLineView(context, packInfo, lineInfos); // 添加前一行
                    addView(lineView);
                    lineViews.add(lineView);
                    lineInfos = new ArrayList<>();
                }
                lineInfos.add(emotInfo);
            }
        } else {
            for (EmotInfo emotInfo : emotInfos) {
                // Image rows are filled col at a time: 10 items with col 4 give rows of 4, 4 and
                // 2.
                if (lineInfos.size() == packInfo.col) {
                    ZyEditorEmotPageLineView lineView = new ZyEditorEmotPageLineView(context, packInfo, lineInfos);  // 添加前一行
                    addView(lineView);
                    lineViews.add(lineView);
                    lineInfos = new ArrayList<>();
                }
                lineInfos.add(emotInfo);
            }
        }
        // The row still being collected is added after the loop; the valid range is never empty,
        // so this row always has items.
        ZyEditorEmotPageLineView lineView = new ZyEditorEmotPageLineView(context, packInfo, lineInfos);  // 添加最后一行
        addView(lineView);
        lineViews.add(lineView);
    }

    /**
     * 刷新提示购买文本的显示与否
     */
    public void updateBuyPrompt() {
        if (packInfo == null) {
            return;
        }
        if (ZyEditorHelper.isNeedBuy(packInfo)) {
            if (buyPromptView == null) {
                buyPromptView = getBuyPromptView();
            }
            // Only attaches the prompt if it is not already attached; addView requests a new
            // layout so the prompt is measured and placed.
            if (buyPromptView != null && buyPromptView.getParent() == null) {
                addView(buyPromptView);
                invalidate();
            }
        } else {
            if (buyPromptView != null && buyPromptView.getParent() != null) {
                ((ViewGroup) buyPromptView.getParent()).removeView(buyPromptView);
                buyPromptView = null;
                invalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int topGap, bottomGap, rowGap;
        // Rows start columnGap to the left of sidePadding, so each image, centered in its cell,
        // sits at the side padding.
        int left = sidePadding - columnGap;
        int right = getMeasuredWidth() - (sidePadding - columnGap);
        int top;
        if (buyPromptView != null) {
            topGap = BookEndLoader.getBuyPromptTopGap();
            top = topGap;
            // Centers the prompt between left and right at its measured width.
            int buyViewLeft = (right - left - buyPromptView.getMeasuredWidth()) / 2;
            buyPromptView.layout(left + buyViewLeft, top, left + buyViewLeft + buyPromptView.getMeasuredWidth(), top + buyPromptView.getMeasuredHeight());
            top += buyPromptView.getMeasuredHeight() + BookEndLoader.getBuyPromptTopGap();
        } else {
            top = BookEndLoader.getDefaultTopGap();
        }

        if (packInfo.type == 0) {   // 文字表情
            rowGap = BookEndLoader.rowGap;
        } else {    // 图片表情
            // Image rows are spaced by a fraction of the first row's height, set by
            // BookEndLoader.getRowGapRatio.
            rowGap = (int) (lineViews.get(0).getMeasuredHeight() * BookEndLoader.getRowGapRatio());
        }

        bottomGap = BookEndLoader.getBottomGap();
        // Uses packInfo.row, not the rows on this page: height 800, top 40, rows 150 high, row 3,
        // gap 30 and bottom 20 leave 230, so top moves down by 115.
        int extraHeight = getMeasuredHeight() - top - lineViews.get(0).getMeasuredHeight() * packInfo.row - (packInfo.row - 1) * rowGap - bottomGap; // 剩余的高度
        if (extraHeight > 0) {
            top += extraHeight / 2;
            if (buyPromptView != null) {
                // Moves the prompt to the middle of the space above the first row: with top 155
                // and a prompt 35 high it starts at 60.
                int buyPromptTop = (top - buyPromptView.getMeasuredHeight()) / 2;
                buyPromptView.layout(buyPromptView.getLeft(), buyPromptTop, buyPromptView.getRight(), buyPromptTop + buyPromptView.getMeasuredHeight());
            }
        }

        int lineSize = lineViews.size();
        for (int i = 0; i < lineSize; i++) {
            lineViews.get(i).layout(left, top, right, top + lineViews.get(i).getMeasuredHeight());
            top += lineViews.get(i).getMeasuredHeight() + rowGap;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Image gap: width 1080, sidePadding 100, columnWidth 200 and col 4 give (880 - 800) / 6 =
        // 13, half the space between two images.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpec = heightMeasureSpec;
        if (packInfo.type == 1) {
            columnGap = ((width - 2 * sidePadding) - columnWidth * packInfo.col) / ((packInfo.col - 1) * 2);
        } else {
            columnGap = 0;
        }

        // With those numbers the rows are 1080 - 2 * 87 = 906 wide, so each of the 4 cells is 226,
        // an image of 200 plus 13 on each side.
        int lineWidth = width - 2 * (sidePadding - columnGap);
        int lineWidthSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.EXACTLY);
        if (buyPromptView != null) {
            measureChild(buyPromptView, lineWidthSpec, heightSpec);
        }
        int size = lineViews.size();
        for (int i = 0; i < size; i++) {
            measureChild(lineViews.get(i), lineWidthSpec, heightSpec);
        }
        // The page takes the full width and the full height of the given specs.
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));    // 撑满
    }

}
