/*
 * Fills a reused DownloadedHolder row with one CartoonPaint's name and file size, and routes its
 * check box, row taps and "more" button to the holder's mListener. Edit mode shifts the content
 * right by dp_36, shows the check box and hides the more button; otherwise the box is gone and the
 * button shows. The cover and author views are hidden, so the row shows only the title, size and
 * status text. The more button opens a popup holding a delete entry, and its listener closes the
 * popup before reporting onBookDeleted for the same paint.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ColorUtil;
import com.torbedor.iReader.tools.Util;

class CartoonDetailHolder extends DownloadedHolder<CartoonPaint> {

    CartoonDetailHolder(Context context, DownloadItemLayout mBookView) {
        super(context, mBookView);
    }

    @Override
    void bindDownloadedHolder(DownloadedHolder holder, final CartoonPaint paint, boolean editMode) {
        holder.mLlContent.setPadding(dp_20, dp_16, dp_20, 0);
        holder.mIvCover.setNeedVoice(false);
        // Only the pressed state gets a drawable, so the row turns #f3f3f3 while pressed and has
        // no background otherwise.
        StateListDrawable bg = new StateListDrawable();
        int bgColor = Color.parseColor("#f3f3f3");
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(bgColor));
        holder.itemView.setBackgroundDrawable(bg);
        ((FrameLayout.LayoutParams) holder.mCheckBox.getLayoutParams()).topMargin = dp_20;
        // A direct tap on the box passes its new state, which is stored on the paint as 1 or 0
        // before the listener is told.
        holder.mCheckBox.setOnActionClickedListener(new ThreeStateCheckBox.OnActionClickedListener() {
            @Override
            public void onActionClicked(boolean ischeck) {
                paint.setCheckStatus(ischeck ? 1 : 0);
                if (mListener != null) {
                    mListener.onCheckBoxClicked();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The paint's new status is taken from the box's status before toggle() runs, e.g.
                // a box at 1 sets the paint to 0 and then flips. Outside edit mode the status is
                // left alone and only onItemClicked fires.
                if (editMode) {
                    paint.setCheckStatus(holder.mCheckBox.getCheckedStatus() == 1 ? 0 : 1);
                    holder.mCheckBox.toggle();
                }
                if (mListener != null) {
                    mListener.onItemClicked(paint);
                }
            }
        });
        // Sets the box from the paint's stored status so the box matches the item now bound.
        holder.mCheckBox.setCheckStatus(paint.getCheckedStatus());
        if (editMode) {
            // dp_36 of translation leaves room for the check box, which becomes visible on the
            // next lines; zero puts the content back when the box is gone.
            holder.mLlContent.setTranslationX(dp_36);
        } else {
            holder.mLlContent.setTranslationX(0);
        }
        holder.mCheckBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.mTvName.setVisibility(View.GONE);
        holder.mIvCover.setVisibility(View.GONE);
        holder.mTxtStatus.setVisibility(View.VISIBLE);
        holder.mTvTitle.setText(paint.mPaintName);
        holder.mTvTitle.setMaxLines(1);
        holder.mTvTitle.setEllipsize(TextUtils.TruncateAt.END);
        holder.mTvCount.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        holder.mTvCount.setText(Util.fastFileSizeToM(paint.mPaintSize));
        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift
        // when edit mode toggles.
        holder.mIvMore.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        // A new listener is attached on each bind so the popup acts on the paint currently shown,
        // not an earlier one.
        holder.mIvMore.setOnClickListener(new DetailMoreMenuListener(this, holder, paint));
        // 分割线高度
        holder.mDivider.getLayoutParams().height = DIVIDER_HEIGHT;
    }

    /**
     * Builds and shows the delete popup for one paint; it keeps the outer holder for its context
     * and listener and the row holder for the anchor view.
     */
    class DetailMoreMenuListener implements View.OnClickListener {
        private final CartoonDetailHolder holder;
        private final CartoonPaint paint;
        private final DownloadedHolder downloadedHolder;

        DetailMoreMenuListener(CartoonDetailHolder holder, DownloadedHolder downloadedHolder, CartoonPaint paint) {
            this.holder = holder;
            this.downloadedHolder = downloadedHolder;
            this.paint = paint;
        }

        @Override
        public void onClick(View v) {
            LayoutInflater inflater = (LayoutInflater) holder.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contntView = inflater.inflate(R.layout.download_op_menu, null);
            TextView delete = (TextView) contntView.findViewById(R.id.menu_delete);
            // The delete entry's background follows the night-mode flag in the general config,
            // read each time the popup opens.
            if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                delete.setBackgroundResource(R.drawable.booklibrary_right_menu_night_bg);
            } else {
                delete.setBackgroundResource(R.drawable.booklibrary_right_menu_bg);
            }
            // The content color is faded to 0.65, and two further colors at factors 0.5 and 0.3 of
            // that one are derived; all three go to Util.createColorStateList for the entry's text
            // states.
            int def = holder.mContext.getResources().getColor(R.color.colorContent);
            int color = ColorUtil.applyAlpha(def, 0.65f);
            delete.setTextColor(Util.createColorStateList(color, ColorUtil.applyAlpha(color, 0.5f),
                    ColorUtil.applyAlpha(color, 0.3f)));
            // The final true makes the popup focusable; with outside touch on and a non-null
            // background drawable, a tap outside the popup closes it.
            PopupWindow window = new PopupWindow(contntView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new BitmapDrawable());
            // Negative offsets of dp_60 move the popup left of and up from the more icon instead
            // of straight below it.
            window.showAsDropDown(downloadedHolder.mIvMore, -dp_60, -dp_60);
            delete.setOnClickListener(new DetailDeleteListener(window));
        }

        /**
         * Handles the delete entry; it holds the popup so it can close it before the outer paint
         * is reported.
         */
        class DetailDeleteListener implements View.OnClickListener {
            private final PopupWindow window;

            private DetailDeleteListener(PopupWindow window) {
                this.window = window;
            }

            @Override
            public void onClick(View view) {
                // Closes the popup first so it does not stay on screen while the listener handles
                // the delete, and it still closes when mListener is null.
                window.dismiss();
                if (holder.mListener != null) {
                    holder.mListener.onBookDeleted(paint);
                }
            }
        }
    }
}
