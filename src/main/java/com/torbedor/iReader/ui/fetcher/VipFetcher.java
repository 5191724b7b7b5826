package com.torbedor.iReader.ui.fetcher;

import java.util.ArrayList;

import fendevia.vip.ResultCallback;
import fendevia.vip.VipInfoLoader;
import fendevia.vip.VipPrivilege;

/**
 * Loads the user's VIP records from the server and tells what can be bought: VIP while the user
 * holds none that is running. The server gives no super VIP offer.
 */
public class VipFetcher {
    public interface FetchListener {
        void onLoadSuccess(VipBean data);

        void onLoadFail();
    }

    private final FetchListener mListener;

    public VipFetcher(FetchListener listener) {
        mListener = listener;
    }

    public void fetch(String bookId, String chapterId) {
        new VipInfoLoader(new ResultCallback<ArrayList<VipPrivilege>>() {
            @Override
            public void onSuccess(ArrayList<VipPrivilege> list) {
                VipBean bean = new VipBean();
                long now = System.currentTimeMillis();
                for (VipPrivilege p : list) {
                    if (p.getExpireTime() > now) {
                        bean.isVipUser = true;
                    }
                }
                bean.vBuy = bean.isVipUser ? 0 : 1;
                mListener.onLoadSuccess(bean);
            }

            @Override
            public void onFailed(int code, String msg) {
                mListener.onLoadFail();
            }
        }).load();
    }
}
