package com.torbedor.iReader.batch.adapter;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A row of the chapter selection list (chapters to download).
 */
abstract class SelectionHolder<T> {
    final LinearLayout itemView;
    final Context mContext;

    SelectionHolder(LinearLayout itemView, Context context) {
        this.itemView = itemView;
        this.mContext = context;
    }

    abstract void bindSelectionHolder(SelectionHolder holder, T data);

    /** True when the user may have the chapter (free or bought). */
    abstract boolean checkAsset(T data);
}
