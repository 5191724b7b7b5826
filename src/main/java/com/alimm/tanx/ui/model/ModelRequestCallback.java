package com.alimm.tanx.ui.model;

import com.alimm.tanx.core.ad.bean.AdInfo;
import com.alimm.tanx.core.ad.loader.ITanxRequestLoader;
import com.alimm.tanx.core.request.AdRequest;
import com.alimm.tanx.core.request.TanxError;

/**
 * Hands a request's answer to its model: an ad goes through requestSucc, an error straight to the
 * listener unless the model was cancelled or timed out.
 */
public class ModelRequestCallback implements AdRequest.Callback {
    private final NewBaseModel model;
    private final ITanxRequestLoader.ITanxRequestListener listener;

    public ModelRequestCallback(NewBaseModel model, ITanxRequestLoader.ITanxRequestListener listener) {
        this.model = model;
        this.listener = listener;
    }

    @Override
    public void onSuccess(AdInfo adInfo) {
        model.requestSucc(adInfo);
    }

    @Override
    public void onError(TanxError error) {
        if (!model.isCancel && !model.hasTimeOut) {
            model.cancel();
            if (listener != null) {
                listener.onError(error);
            }
        }
    }
}
