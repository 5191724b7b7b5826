/*
 * Fills a reused DownloadedHolder row with one ParserPaints group: cover, optional author, name,
 * and a line with the item count and storage size. Its check box and row taps write the check
 * status back to the paints object and notify the holder's mListener, and in edit mode the content
 * shifts by dp_36 to reveal the box. The more button opens a delete popup, whose entry closes it
 * and passes the same paints object to onBookDeleted.
 */
package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.batch.ui.view.ThreeStateCheckBox;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.util.ColorUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

class CartoonDownloadedHolder extends DownloadedHolder<ParserPaints> {

    CartoonDownloadedHolder(Context context, DownloadItemLayout mBookView) {
        super(context, mBookView);
    }

    @Override
    void bindDownloadedHolder(DownloadedHolder holder, final ParserPaints paints, boolean editMode) {
        holder.mIvCover.setNeedVoice(false);
        // The background has a drawable only for the pressed state, so the row stays transparent
        // until touched.
        StateListDrawable bg = new StateListDrawable();
        int bgColor = Color.parseColor("#f3f3f3");
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(bgColor));
        holder.itemView.setBackgroundDrawable(bg);
        // The box reports its new state, stored as 1 for checked and 0 for unchecked, after which
        // mListener is told a box was clicked.
        holder.mCheckBox.setOnActionClickedListener(new ThreeStateCheckBox.OnActionClickedListener() {
            @Override
            public void onActionClicked(boolean ischeck) {
                paints.setCheckStatus(ischeck ? 1 : 0);
                if (mListener != null) {
                    mListener.onCheckBoxClicked();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode a row tap stores the opposite of the box's current status on the
                // paints object and then flips the box, so both end up agreeing; onItemClicked
                // runs in every mode.
                if (editMode) {
                    paints.setCheckStatus(holder.mCheckBox.getCheckedStatus() == 1 ? 0 : 1);
                    holder.mCheckBox.toggle();
                }
                if (mListener != null) {
                    mListener.onItemClicked(paints);
                }
            }
        });
        // The box is reset from the paints object on each bind, so a reused row does not show
        // another item's check state.
        holder.mCheckBox.setCheckStatus(paints.getCheckedStatus());
        if (editMode) {
            holder.mLlContent.setTranslationX(dp_36);
        } else {
            holder.mLlContent.setTranslationX(0);
        }
        holder.mCheckBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.mIvCover.setCoverType(2);
        holder.mIvCover.setVisibility(View.VISIBLE);


        // An empty or null cartoon id falls back to 0 for the cover URL; any other id must be
        // numeric, or Integer.parseInt throws NumberFormatException.
        String qurl = BookshelfManager.getCoverUrl(CartoonTool.TYPE_CARTOON,
                StringUtil.isEmptyOrNull(paints.mCartoonId) ? 0 : Integer.parseInt(paints.mCartoonId));
        Util.setCover(holder.mIvCover, qurl);
        // The author line is shown only when the author is non-empty; otherwise it is removed from
        // the layout instead of left blank.
        if (!TextUtils.isEmpty(paints.mCartoonAuthor)) {
            holder.mTvName.setText(paints.mCartoonAuthor);
            holder.mTvName.setVisibility(View.VISIBLE);
        } else {
            holder.mTvName.setVisibility(View.GONE);
        }
        holder.mTvTitle.setText(paints.mCartoonName);
        // Both status views are hidden, so the count line is the only detail under the title.
        holder.mIvStatus.setVisibility(View.GONE);
        holder.mTxtStatus.setVisibility(View.GONE);
        // Joins the count, the 话 suffix, four spaces and the formatted size, e.g. a count of 12
        // gives "12话" followed by four spaces and the size text.
        holder.mTvCount.setText(paints.count + "话" + "    " + Util.fastFileSizeToM(paints.storageSpace));
        // INVISIBLE keeps the button's width in edit mode so the title and count do not reflow.
        holder.mIvMore.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        // The listener is rebuilt on every bind so its captured paints object always matches the
        // bound row.
        holder.mIvMore.setOnClickListener(new DownloadedMoreMenuListener(this, holder, paints));
        // 分割线高度
        holder.mDivider.getLayoutParams().height = DIVIDER_HEIGHT;
    }

    /**
     * Opens a delete popup for one ParserPaints group, using the outer holder for context and the
     * listener and the row holder's more icon as anchor.
     */
    class DownloadedMoreMenuListener implements View.OnClickListener {
        private final CartoonDownloadedHolder holder;
        private final ParserPaints paints;
        private final DownloadedHolder downloadedHolder;

        DownloadedMoreMenuListener(CartoonDownloadedHolder holder, DownloadedHolder downloadedHolder,
                                   ParserPaints paints) {
            this.holder = holder;
            this.downloadedHolder = downloadedHolder;
            this.paints = paints;
        }

        @Override
        public void onClick(View v) {
            LayoutInflater inflater = (LayoutInflater) holder.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contntView = inflater.inflate(R.layout.download_op_menu, null);
            TextView delete = (TextView) contntView.findViewById(R.id.menu_delete);
            // The delete entry's background is picked from the current night-mode flag when the
            // popup opens, not at bind time.
            if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
                delete.setBackgroundResource(R.drawable.booklibrary_right_menu_night_bg);
            } else {
                delete.setBackgroundResource(R.drawable.booklibrary_right_menu_bg);
            }
            // The text starts from the content color faded to 0.65, with two more variants at 0.5
            // and 0.3 of that color handed to Util.createColorStateList.
            int def = holder.mContext.getResources().getColor(R.color.colorContent);
            int color = ColorUtil.applyAlpha(def, 0.65f);
            delete.setTextColor(Util.createColorStateList(color, ColorUtil.applyAlpha(color, 0.5f),
                    ColorUtil.applyAlpha(color, 0.3f)));
            // Focusable popup sized to its content; outside touch plus a non-null background
            // drawable let a tap outside close it.
            PopupWindow window = new PopupWindow(contntView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            window.setOutsideTouchable(true);
            window.setBackgroundDrawable(new BitmapDrawable());
            // Offsets of -dp_60 and -dp_80 place the popup left of and above the more icon; the
            // larger vertical offset sits it higher than a dp_60 shift would.
            window.showAsDropDown(downloadedHolder.mIvMore, -dp_60, -dp_80);
            delete.setOnClickListener(new DownloadedDeleteListener(window));
        }

        /**
         * Wraps the popup so the delete tap can close it and then report the outer paints object.
         */
        class DownloadedDeleteListener implements View.OnClickListener {
            private final PopupWindow window;

            private DownloadedDeleteListener(PopupWindow window) {
                this.window = window;
            }

            @Override
            public void onClick(View view) {
                // Dismissing comes first, so the popup closes even when no mListener is set.
                window.dismiss();
                if (holder.mListener != null) {
                    holder.mListener.onBookDeleted(paints);
                }
            }
        }
    }
}
