/*
 * Builds a selection row in code and binds one CartoonPaint to it, showing a check box, the
 * paint's name and a status label. The constructor lays out a RelativeLayout with the box on the
 * left, the title to its right, and the label against the right edge, then adds a thin divider
 * under it in the given LinearLayout. Binding chooses the label from checkAsset and isDownloaded,
 * and keeps the pressed highlight and row taps only for rows whose box is not disabled. Every
 * check change is written to the paint's mCheckStatus and announced with an "action_cartoon_check"
 * broadcast rather than a listener callback.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.Util;

class CartoonSelectionHolder extends SelectionHolder<CartoonPaint> {
    private ThreeStateCheckBox mCbSelect;
    private TextView mTvTitle;
    private TextView mTvStatus;
    private Context mContext;


    /**
     * Adds two children to the passed LinearLayout in order, the row and then its divider, so the
     * divider always sits below the row.
     */
    CartoonSelectionHolder(LinearLayout linearLayout, Context context) {
        super(linearLayout, context);
        mContext = context;
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setPadding(0, Util.dipToPixel(context, 10), 0, Util.dipToPixel(context, 10));
        // select
        mCbSelect = new ThreeStateCheckBox(context);
        // The box needs an id because the title and status layout position themselves against it
        // with RIGHT_OF rules.
        mCbSelect.setId(R.id.id_download_iv_select);
        mCbSelect.setLayoutParams(new RelativeLayout.LayoutParams(Util.dipToPixel(context, 35), Util.dipToPixel(context, 30)));
        ((RelativeLayout.LayoutParams) mCbSelect.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) mCbSelect.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        ((RelativeLayout.LayoutParams) mCbSelect.getLayoutParams()).rightMargin = Util.dipToPixel(context, 10);
        layout.addView(mCbSelect);
        // title
        mTvTitle = new TextView(context);
        // The title's id lets the status layout below it use a BELOW rule.
        mTvTitle.setId(R.id.id_download_tv_audio);
        mTvTitle.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        // A resource max width with a single line and end ellipsis keeps long names from pushing
        // into the right-aligned status label.
        mTvTitle.setMaxWidth(context.getResources().getDimensionPixelOffset(R.dimen.download_title_max_width));
        mTvTitle.setMaxLines(1);
        mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTvTitle.setTextColor(ContextCompat.getColor(context, R.color.color_222222));
        ((RelativeLayout.LayoutParams) mTvTitle.getLayoutParams()).rightMargin = Util
                .dipToPixel(context, 5);
        ((RelativeLayout.LayoutParams) mTvTitle.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams) mTvTitle.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, mCbSelect.getId());
        layout.addView(mTvTitle);

        // status
        LinearLayout statusLayout = new LinearLayout(context);
        statusLayout.setId(R.id.id_download_ll_status);
        statusLayout.setOrientation(LinearLayout.HORIZONTAL);
        statusLayout.setLayoutParams(new RelativeLayout.LayoutParams(Util.dipToPixel(context, 75), RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams) statusLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, mTvTitle.getId());
        ((RelativeLayout.LayoutParams) statusLayout.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, mCbSelect.getId());
        layout.addView(statusLayout);

        mTvStatus = new TextView(context);
        mTvStatus.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        mTvStatus.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        // The need-to-buy text and red color set here are only initial values; every bind sets the
        // label again or hides it.
        mTvStatus.setText(mContext.getString(R.string.selections_need_to_buy));
        mTvStatus.setGravity(Gravity.CENTER);
        mTvStatus.setTextColor(PluginRely.getColor(R.color.theme_red_font_color));
        ((RelativeLayout.LayoutParams) mTvStatus.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) mTvStatus.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams) mTvStatus.getLayoutParams()).rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.dp_12);
        layout.addView(mTvStatus);


        linearLayout.addView(layout);

        // 分割线
        View divider = new View(context);
        // Height is one dip converted to pixels but capped at 2 pixels, e.g. if one dip converts
        // to 3 pixels the divider is 2 pixels, if it converts to 1 it stays 1.
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.min(2, Util.dipToPixel(context, 1))));
        divider.setBackgroundColor(Color.parseColor("#eeeeee"));
        linearLayout.addView(divider);
    }

    @Override
    void bindSelectionHolder(SelectionHolder holder, final CartoonPaint paint) {
        // Binds through this holder's own fields rather than the holder argument.
        mCbSelect.setCheckStatus(paint.getCheckedStatus());
        mTvTitle.setText(paint.mPaintName);
        // Purchase is checked first, so an item that is neither free nor bought shows the red
        // need-to-buy label even if it is downloaded; the downloaded label appears only for free
        // or bought items, and other items hide the label.
        if (!checkAsset(paint)) { // 需要购买
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatus.setTextColor(ThemeManager.getInstance().getColor(R.color.theme_red_font_color));
            mTvStatus.setText(mContext.getString(R.string.selections_need_to_buy));
        } else if (paint.isDownloaded()) {
            mTvStatus.setVisibility(View.VISIBLE);
            mTvStatus.setTextColor(Color.parseColor("#8FC2EF"));
            mTvStatus.setText(mContext.getString(R.string.download_text_downloaded));
        } else {
            mTvStatus.setVisibility(View.GONE);
        }

        // A disabled box means no pressed highlight, which matches the click handler below
        // ignoring taps on such rows.
        if (!mCbSelect.isDisabled()) {
            StateListDrawable bg = new StateListDrawable();
            int bgColor = Color.parseColor("#f3f3f3");
            bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(bgColor));
            itemView.setBackgroundDrawable(bg);
        } else {
            itemView.setBackgroundDrawable(null);
        }

        // A direct tap on the box writes 1 or 0 straight into mCheckStatus and then sends the
        // check broadcast.
        mCbSelect.setOnActionClickedListener(new ThreeStateCheckBox.OnActionClickedListener() {
            @Override
            public void onActionClicked(boolean ischeck) {
                paint.mCheckStatus = ischeck ? 1 : 0;
                ActionManager.sendBroadcast(new Intent("action_cartoon_check"));
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled box makes the row tap do nothing: status is not changed and no
                // broadcast is sent.
                if (mCbSelect.isDisabled()) {
                    return;
                } else {
                    // The new status is the opposite of the box's status read before toggle()
                    // flips it, e.g. a box at 0 sets the paint to 1 and then toggles to match.
                    paint.mCheckStatus = (mCbSelect.getCheckedStatus() == 1) ? 0 : 1;
                    mCbSelect.toggle();
                }
                ActionManager.sendBroadcast(new Intent("action_cartoon_check"));
            }
        });
    }

    /**
     * An item counts as owned when it is free or already bought; bind shows need-to-buy only when
     * this returns false.
     */
    @Override
    boolean checkAsset(CartoonPaint paint) {
        return paint.isFree || paint.isBuy;
    }

}
