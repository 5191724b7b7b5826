package com.torbedor.iReader.core.fee;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

/**
 * The user's fee settings per book: auto order of the next chapters, the price warning, and
 * whether the last order was a paid one.
 */
public class FeeManager {
    private static final FeeManager sInstance = new FeeManager();
    private boolean orderPaid;

    public static FeeManager getInstance() {
        return sInstance;
    }

    public static boolean isAutoOrder(int bookId) {
        return SPHelper.getInstance().getBoolean("fee_auto_order_" + bookId, false);
    }

    public void setOrderPaid(boolean paid) {
        orderPaid = paid;
    }

    public void setWarn(int bookId, boolean warn) {
        SPHelper.getInstance().setBoolean("fee_warn_" + bookId, warn);
    }

    /** Tells the server the book's price warning setting. */
    public void syncWarn(int bookId, boolean warn) {
        new HttpChannel().getUrlString(URL.appendURLParam(URL.URL_FEE_WARN + "?bookId=" + bookId + "&warn=" + (warn ? 1 : 0)));
    }
}
