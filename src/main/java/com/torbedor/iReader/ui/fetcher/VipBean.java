package com.torbedor.iReader.ui.fetcher;

/**
 * What the user may buy for a book: VIP (vBuy 1 when it can be bought), and the super VIP offer
 * when there is one (svip, null when not).
 */
public class VipBean {
    public int vBuy;
    public boolean isVipUser;
    public boolean isVipBook;
    public VipBean svip;
}
