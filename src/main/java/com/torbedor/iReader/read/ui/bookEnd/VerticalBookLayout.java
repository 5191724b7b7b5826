/*
 * Builds one book row in code: a cover on the left, with a title line, a two-line description and
 * a bottom row of tags laid out to its right, plus a coin tag over the cover. The constructor
 * creates and positions every child once, keeping references in fields. bindBook then fills those
 * children from a SectionBook, chooses which tag texts show, starts the cover load and reapplies
 * colors through setColorModel. Clicks report the bound book and the index from setPosition to an
 * OnBookClickListener; until those are set the listener gets a null book and position 0.
 */
package com.torbedor.iReader.read.ui.bookEnd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.CoinTagLayout;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MultiShapeView;

public class VerticalBookLayout extends RelativeLayout {
    /**
     * Set only by bindBook; the click handler and the cover-load callback read it.
     */
    private ReadEndListData.SectionBook book;
    /**
     * Only stored here and passed back to the click listener; the row never uses it for layout.
     */
    private int position;
    /**
     * Public as well as settable through setOnBookClickListener; it may stay null, in which case
     * clicks are only tracked.
     */
    public OnBookClickListener onBookClickListener;
    private MultiShapeView coverView;
    private LinearLayout titleLayout;
    private TextView nameText;
    private TextView extraText;
    private TextView descText;
    private LinearLayout tagsLayout;
    private TextView categoryText;
    private TextView authorText;
    private TextView completeStateText;
    private TextView wordCountText;
    private TextView recommendText;
    private CoinTagLayout coinTagLayout;

    public VerticalBookLayout(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Sizes come from Util.dipToPixel at the values passed, so the cover is 78 by 104 dp, a 3:4
     * ratio. Children are added in an order that matters: the cover and the title layout get ids
     * before any rule refers to them, and views added later draw above earlier ones.
     */
    private void initViews(Context context) {
        int dp06 = Util.dipToPixel(context, 4);
        int dp08 = Util.dipToPixel(context, 5.33f);
        int dp1 = Util.dipToPixel(context, 6);
        int dp12 = Util.dipToPixel(context, 7);
        int dp16 = Util.dipToPixel(context, 8);
        int dp20 = Util.dipToPixel(context, 10);
        int dp28 = Util.dipToPixel(context, 18);
        int dp117 = Util.dipToPixel(context, 78);
        int dp155 = Util.dipToPixel(context, 104);

        // Vertical padding only, so the cover and the text column touch the row's left and right
        // edges.
        setPadding(0, dp16, 0, dp16);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Reads the field once so the null check and the call use the same listener.
                OnBookClickListener listener = onBookClickListener;
                if (listener != null) {
                    listener.onBookClick(view, book, position);
                }
                // Tracking runs after the listener and whether or not a listener is set.
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        MultiShapeView coverView = new MultiShapeView(context);
        // The id is required because the title, description and tag rules below position
        // themselves with RIGHT_OF and ALIGN_TOP or ALIGN_BOTTOM against coverView.getId().
        coverView.setId(R.id.iv_book);
        coverView.setRoundRadius(dp1);
        coverView.setImageDefault(VolleyLoader.getInstance().get(context,
                R.drawable.ic_read_end_default_cover));
        addView(coverView, new RelativeLayout.LayoutParams(dp117, dp155));
        this.coverView = coverView;

        CoinTagLayout coinTagLayout = new CoinTagLayout(context);
        coinTagLayout.setTagBounds(Util.dipToPixel2(48), Util.dipToPixel2(18.67f), Util.dipToPixel2(6));
        coinTagLayout.setIconAndTextSize(Util.dipToPixel2(13), 11);
        // Added with default params and no rules, so it sits at the top-left of the row; being
        // added after the cover, it draws over the cover's corner.
        addView(coinTagLayout);
        this.coinTagLayout = coinTagLayout;

        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setId(R.id.ll_title);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The title line is anchored to the cover's top edge and pushed down by its top margin,
        // while the tag row below is anchored to the cover's bottom, so the text column spans the
        // cover's height.
        titleParams.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        titleParams.addRule(RelativeLayout.ALIGN_TOP, coverView.getId());
        titleParams.leftMargin = dp20;
        titleParams.topMargin = dp12;
        addView(titleLayout, titleParams);
        this.titleLayout = titleLayout;

        // 书名
        TextView nameText = new TextView(context);
        nameText.setId(R.id.id_tv_book_name);
        nameText.setMaxLines(1);
        nameText.setIncludeFontPadding(false);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.getPaint().setFakeBoldText(true);
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        nameText.setTextColor(0xFF333333);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 lets the name take whatever width the extra text leaves, and it
        // ellipsizes rather than pushing the extra text off the row.
        nameParams.weight = 1;
        nameParams.rightMargin = dp28;
        titleLayout.addView(nameText, nameParams);
        this.nameText = nameText;

        // 附加文字
        TextView extraText = new TextView(context);
        extraText.setMaxLines(1);
        extraText.setEllipsize(TextUtils.TruncateAt.END);
        extraText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        extraText.setTextColor(0xFF999999);
        extraText.getPaint().setFakeBoldText(true);
        extraText.setIncludeFontPadding(false);
        extraText.setPadding(dp08, 0, 0, 0);
        LinearLayout.LayoutParams extraParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout.addView(extraText, extraParams);
        // Hidden until bindBook finds non-empty text for it.
        extraText.setVisibility(GONE);
        this.extraText = extraText;

        // 描述
        TextView descText = new TextView(context);
        descText.setMaxLines(2);
        descText.setEllipsize(TextUtils.TruncateAt.END);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
        descText.setTextColor(0xFF666666);
        descText.setIncludeFontPadding(false);
        descText.setLineSpacing(0, 1.2f);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        // Needs the title layout's id; without it the description would overlap the title at the
        // top.
        descParams.addRule(RelativeLayout.BELOW, titleLayout.getId());
        descParams.topMargin = dp20;
        descParams.leftMargin = dp20;
        addView(descText, descParams);
        this.descText = descText;

        LinearLayout tagsLayout = new LinearLayout(context);
        tagsLayout.setId(R.id.id_ll_tags);
        tagsLayout.setGravity(Gravity.CENTER_VERTICAL);
        tagsLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams tagsParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tagsParams.addRule(RelativeLayout.RIGHT_OF, coverView.getId());
        // Bottom-aligned with the cover, so a long two-line description can reach into this row's
        // space rather than move it.
        tagsParams.addRule(RelativeLayout.ALIGN_BOTTOM, coverView.getId());
        tagsParams.leftMargin = dp20;
        tagsParams.bottomMargin = dp12;
        addView(tagsLayout, tagsParams);
        this.tagsLayout = tagsLayout;

        // 分类
        TextView categoryText = new TextView(context);
        // Each tag is capped at 4 ems and one line so that the four tags share the row and long
        // values end in an ellipsis.
        categoryText.setMaxEms(4);
        categoryText.setMaxLines(1);
        categoryText.setEllipsize(TextUtils.TruncateAt.END);
        categoryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        categoryText.setTextColor(0xFF999999);
        categoryText.setIncludeFontPadding(false);
        categoryText.setCompoundDrawablePadding(dp06);
        // The right-side drawable separates this tag from the next; applyPointStyle later swaps it
        // for the night or day variant.
        categoryText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                PluginRely.getDrawable(R.drawable.read_end_category_poin), null);
        LinearLayout.LayoutParams categoryParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        categoryParams.rightMargin = dp06;
        tagsLayout.addView(categoryText, categoryParams);
        this.categoryText = categoryText;

        // 作者
        TextView authorText = new TextView(context);
        authorText.setMaxEms(4);
        authorText.setMaxLines(1);
        authorText.setEllipsize(TextUtils.TruncateAt.END);
        authorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        authorText.setTextColor(0xFF999999);
        authorText.setIncludeFontPadding(false);
        authorText.setCompoundDrawablePadding(dp06);
        authorText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                PluginRely.getDrawable(R.drawable.read_end_category_poin), null);
        LinearLayout.LayoutParams authorParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        authorParams.rightMargin = dp06;
        tagsLayout.addView(authorText, authorParams);
        this.authorText = authorText;

        // 完结状态
        TextView completeStateText = new TextView(context);
        completeStateText.setMaxEms(4);
        completeStateText.setMaxLines(1);
        completeStateText.setEllipsize(TextUtils.TruncateAt.END);
        completeStateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        completeStateText.setTextColor(0xFF999999);
        completeStateText.setIncludeFontPadding(false);
        completeStateText.setCompoundDrawablePadding(dp06);
        completeStateText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                PluginRely.getDrawable(R.drawable.read_end_category_poin), null);
        LinearLayout.LayoutParams completeStateParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        completeStateParams.rightMargin = dp06;
        tagsLayout.addView(completeStateText, completeStateParams);
        this.completeStateText = completeStateText;

        // 字数
        TextView wordCountText = new TextView(context);
        // Unlike the three tags before it, the word count has no trailing drawable or right
        // margin, as it ends the row.
        wordCountText.setMaxEms(4);
        wordCountText.setMaxLines(1);
        wordCountText.setIncludeFontPadding(false);
        wordCountText.setEllipsize(TextUtils.TruncateAt.END);
        wordCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0f);
        wordCountText.setTextColor(0xFF999999);
        LinearLayout.LayoutParams wordCountParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tagsLayout.addView(wordCountText, wordCountParams);
        this.wordCountText = wordCountText;

        // 推荐语
        TextView recommendText = new TextView(context);
        recommendText.setMaxLines(1);
        recommendText.setEllipsize(TextUtils.TruncateAt.END);
        recommendText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        recommendText.setTextColor(0xFF999999);
        recommendText.setIncludeFontPadding(false);
        // Shares the tag row with the other tags; bindBook shows either this alone or the other
        // four.
        recommendText.setVisibility(GONE);
        LinearLayout.LayoutParams recommendParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tagsLayout.addView(recommendText, recommendParams);
        this.recommendText = recommendText;
    }

    @SuppressLint("SetTextI18n")
    public void bindBook(ReadEndListData.SectionBook book) {
        this.book = book;
        // The image loads asynchronously. The cover is first reset to the default, which stays
        // when pic is empty.
        coverView.setImageBitmap(VolleyLoader.getInstance().get(getContext(),
                R.drawable.ic_read_end_default_cover));
        if (!TextUtils.isEmpty(book.pic)) {
            final String pic = book.pic;
            PluginRely.loadImage(book.pic, new ZyImageLoaderListener() {
                @Override
                public void onResponse(Bitmap bitmap, String url, boolean isSuccessByCache) {
                    // Compares against the book bound now, so when the row has been rebound before
                    // the load returns, the stale bitmap is dropped instead of replacing the newer
                    // cover.
                    if (!TextUtils.equals(pic, VerticalBookLayout.this.book.pic)) {
                        return;
                    }
                    coverView.setImageBitmap(bitmap);
                }

                // On failure nothing happens, so the default cover set before the load stays.
                @Override
                public void onError(Exception e, String url, Drawable errorDrawable) {

                }
            }, 0, 0, Bitmap.Config.ARGB_8888);
        }
        coverView.setExposeEvent(book);
        nameText.setText(book.name);
        descText.setText(book.desc);
        ReadEndListData.BookExt bookExt = book.ext;
        // Extra text shows only when ext exists and its b field is non-empty; otherwise it is
        // hidden, so a reused row never keeps text from a previous book.
        if (bookExt == null || TextUtils.isEmpty(bookExt.b)) {
            extraText.setVisibility(View.GONE);
        } else {
            extraText.setVisibility(View.VISIBLE);
            extraText.setText(bookExt.b);
        }
        // A non-empty recommend wins: it is shown alone and the four tags are hidden. Otherwise
        // each of the four tags shows only if its own text is non-empty, e.g. a book with an
        // author but no category shows the author tag without the category tag.
        if (!TextUtils.isEmpty(book.recommend)) {
            categoryText.setVisibility(GONE);
            authorText.setVisibility(GONE);
            completeStateText.setVisibility(GONE);
            wordCountText.setVisibility(GONE);
            recommendText.setVisibility(VISIBLE);
            recommendText.setText(book.recommend);
        } else {
            categoryText.setVisibility(TextUtils.isEmpty(book.categoryNew) ? GONE : VISIBLE);
            categoryText.setText(book.categoryNew);
            authorText.setVisibility(TextUtils.isEmpty(book.author) ? GONE : VISIBLE);
            authorText.setText(book.author);
            completeStateText.setVisibility(TextUtils.isEmpty(book.getCompleteState()) ? GONE : VISIBLE);
            // Calls getCompleteState a second time; the visibility check above used an earlier
            // call.
            completeStateText.setText(book.getCompleteState());
            wordCountText.setVisibility(TextUtils.isEmpty(book.wordCountStr) ? GONE : VISIBLE);
            wordCountText.setText(book.wordCountStr);
            recommendText.setVisibility(GONE);
        }

        // Zero or negative coin counts hide the tag with INVISIBLE, so it keeps its measured size
        // while not drawn.
        if (book.coinNum > 0) {
            coinTagLayout.setVisibility(VISIBLE);
            coinTagLayout.setCoinCount(book.coinNum);
        } else {
            coinTagLayout.setVisibility(INVISIBLE);
        }
        // Runs last so the colors set during bindBook and initViews follow the current night
        // setting on every bind.
        setColorModel(PluginRely.getEnableNight());
    }

    /**
     * Can be called alone to switch theme without rebinding. It sets the cover alpha and the
     * colors of the name, description, extra, word count and recommend texts, then delegates the
     * three tags with separators to applyPointStyle and the coin tag to its own setColorModel.
     */
    public void setColorModel(boolean enableNight) {
        if (enableNight) {
            // The cover is dimmed to 0.2 alpha at night and restored to full opacity by day.
            coverView.setAlpha(0.2f);
            nameText.setTextColor(0xFF333333);
            descText.setTextColor(0xFF222222);
            extraText.setTextColor(0xBF222222);
            wordCountText.setTextColor(0xBF222222);
            recommendText.setTextColor(0xBF222222);
        } else {
            coverView.setAlpha(1f);
            nameText.setTextColor(0xFF333333);
            descText.setTextColor(0xBF333333);
            extraText.setTextColor(0x80333333);
            wordCountText.setTextColor(0x80333333);
            recommendText.setTextColor(0x80333333);
        }
        applyPointStyle(enableNight, categoryText, authorText, completeStateText);
        coinTagLayout.setColorModel(enableNight);
    }

    /**
     * Gives each text the tag color for the mode and swaps its right-side separator drawable
     * between the night and day versions. It returns early when Util.isEmpty reports the array
     * empty and skips any null entry.
     */
    private void applyPointStyle(boolean enableNight, TextView... texts) {
        if (Util.isEmpty(texts)) {
            return;
        }
        for (int i = 0; i < texts.length; i++) {
            TextView textView = texts[i];
            if (textView == null) {
                continue;
            }
            if (enableNight) {
                textView.setTextColor(0xBF222222);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        PluginRely.getDrawable(R.drawable.read_end_category_poin_night), null);
            } else {
                textView.setTextColor(0x80333333);
                // The day drawable is the same one initViews set, so switching back from night
                // restores the original look.
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        PluginRely.getDrawable(R.drawable.read_end_category_poin), null);
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null leaves clicks tracked but unhandled.
     */
    public void setOnBookClickListener(OnBookClickListener onBookClickListener) {
        this.onBookClickListener = onBookClickListener;
    }

    /**
     * The value is reported as-is in onBookClick and is not checked against any range.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Receives the clicked row view, the book last passed to bindBook and the index last given to
     * setPosition.
     */
    public interface OnBookClickListener {
        void onBookClick(View view, ReadEndListData.SectionBook book, int position);
    }
}
