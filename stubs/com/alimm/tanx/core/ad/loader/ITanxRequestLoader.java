// Stand-in for the Tanx ad SDK (not available here).
package com.alimm.tanx.core.ad.loader;

import com.alimm.tanx.core.request.TanxError;

public interface ITanxRequestLoader {
    interface ITanxRequestListener {
        void onError(TanxError error);

        void onTimeOut();
    }
}
