// Stand-in for the Tanx ad SDK (not available here).
package com.alimm.tanx.core.ad.listener.model;

import com.alimm.tanx.core.ad.loader.ITanxRequestLoader;
import com.alimm.tanx.core.request.TanxAdSlot;

public interface IModel {
    void cancel();

    void sendRequest(TanxAdSlot adSlot, ITanxRequestLoader.ITanxRequestListener listener);

    void sendRequest(TanxAdSlot adSlot, ITanxRequestLoader.ITanxRequestListener listener, long timeLimit);
}
