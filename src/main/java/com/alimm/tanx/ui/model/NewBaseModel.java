/*
 * Sends one ad request per instance and races it against an optional main-thread timeout.
 * sendRequest stores the slot and listener, marks the instance used, starts the timer and hands
 * the request to AdRequest with a ModelRequestCallback. requestSucc delivers a result only while
 * neither cancelled nor timed out, then stops the timer and reports through timerCancelNotify. run
 * is the timeout path: it flags the timeout, tells the listener and reports the TIMER_OUT code.
 * Subclasses supply onSuccess, timerCancelNotify and the scene string.
 */
package com.alimm.tanx.ui.model;

import android.os.Handler;
import android.os.Looper;

import com.alimm.tanx.core.ad.bean.AdInfo;
import com.alimm.tanx.core.ad.listener.model.IModel;
import com.alimm.tanx.core.ad.loader.ITanxRequestLoader;
import com.alimm.tanx.core.request.AdRequest;
import com.alimm.tanx.core.request.TanxAdSlot;
import com.alimm.tanx.core.request.TanxError;
import com.alimm.tanx.core.ut.UtErrorCode;
import com.alimm.tanx.core.utils.LogUtils;
import com.alimm.tanx.core.utils.NotConfused;

public abstract class NewBaseModel implements IModel, Runnable, NotConfused {

    private final String TAG = "BaseModel";
    protected TanxAdSlot adSlot;
    protected ITanxRequestLoader.ITanxRequestListener requestListener;

    /**
     * Bound to the main looper, so the timeout in run always fires on the main thread; cancel
     * removes pending posts of this runnable from it.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected boolean hasTimeOut;
    protected boolean hasRequest;
    protected boolean isCancel;

    @Override
    public void cancel() {
        // Set before the timer is removed so that any later requestSucc call is ignored.
        isCancel = true;
        if (handler != null) {
            handler.removeCallbacks(this);
        }
        LogUtils.d(TAG, "计时器取消");
    }

    public void checkSuccess(AdInfo adInfo) {
        if (adInfo != null) {
            onSuccess(adInfo);
        } else if (requestListener != null) {
            requestListener.onError(new TanxError("adInfo is null"));
        }
    }

    public void requestSucc(AdInfo adInfo) {
        // Only the first outcome counts: after a timeout or cancel a late success is dropped, and
        // because this branch calls cancel, a second success is dropped too.
        if (!isCancel && !hasTimeOut) {
            checkSuccess(adInfo);
            cancel();
            timerCancelNotify(adInfo, true, 0);
        }

    }

    @Override
    public void run() {
        // Set before notifying so that a success arriving afterwards is discarded by requestSucc.
        hasTimeOut = true;
        if (requestListener != null) {
            requestListener.onTimeOut();
            LogUtils.d(TAG, "计时器达到超时");
        }
        timerCancelNotify(null, false, UtErrorCode.TIMER_OUT.getIntCode());
    }

    protected abstract void onSuccess(AdInfo adInfo);

    /**
     * 计时器取消通知
     *
     * @param adInfo  返回广告对象
     * @param success 是否回调成功
     * @param code    如果回调失败的错误码
     */
    protected abstract void timerCancelNotify(AdInfo adInfo, boolean success, int code);


    @Override
    public void sendRequest(TanxAdSlot adSlot, ITanxRequestLoader.ITanxRequestListener requestListener) {
        sendRequest(adSlot, requestListener, 0);
    }

    public void startTimer(long timeLimit) {
        LogUtils.d(TAG, "启动计时器 timeOut=" + timeLimit);
        // A limit of zero or less posts no timer, so run never fires and only success or cancel
        // ends the request.
        if (timeLimit > 0) {
            handler.postDelayed(this, timeLimit);
        }
    }

    @Override
    public void sendRequest(TanxAdSlot adSlot, ITanxRequestLoader.ITanxRequestListener requestListener, long timeLimit) {
        LogUtils.d(TAG, "发起请求 hasRequest=" + hasRequest);
        // Each instance accepts a single request; calling either sendRequest overload again
        // throws.
        if (hasRequest) {
            throw new IllegalStateException("has request");
        }
        this.adSlot = adSlot;
        this.requestListener = requestListener;
        hasRequest = true;
        startTimer(timeLimit);
        AdRequest.request(adSlot, getScene(), new ModelRequestCallback(this, requestListener));
    }

    protected abstract String getScene();
}
