/*
 * Single-slot observable value: it holds one datum and one bound callback. setValue calls the
 * callback at once, while postValue delivers through the application Handler. Posted values are
 * coalesced under mDataLock, so only the newest pending value is delivered. setValue and
 * setValueNoFun remove a queued post, so an earlier postValue does not later replace the value set
 * directly. The callback runs on the thread that calls setValue, or on the handler's thread for
 * posted values.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.support.annotation.Nullable;

import com.torbedor.iReader.app.IreaderApplication;

/**
 * describe: 持有数据，并在数据变化时回调当前绑定函数的工具类
 */
public final class BindFunData<T> {

    //数据锁
    private final Object mDataLock = new Object();
    //数据
    private volatile T mData = null;
    //等待postValue的数据。
    private volatile T mPendingData = null;
    //当前数据绑定函数。
    private BindFun<T> mCurtBindFun;


    /**
     * 获取数据。
     */
    @Nullable
    public T getValue() {
        return mData;
    }

    /**
     * 设置当前绑定函数，并且立即回调获取当前数据。
     */
    public void setBindWithFun(BindFun<T> bindFun) {
        // Replaces any earlier callback, since only one is bound at a time. If mData is null, the
        // initial call is skipped and the callback first fires on the next change.
        mCurtBindFun = bindFun;
        if (mData != null) {
            mCurtBindFun.onChanged(mData);
        }
    }

    /**
     * 设置当前绑定函数，不立即回调
     */
    public void setBindFun(BindFun<T> bindFun) {
        mCurtBindFun = bindFun;
    }

    /**
     * 设置数据，并且回调通知。
     */
    public void setValue(T t) {
        // Removing the queued runnable keeps an older postValue from arriving after this call and
        // replacing t.
        if (mPendingData != null) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(mPostValueRunnable);
        }
        mData = t;
        if (mCurtBindFun != null) {
            mCurtBindFun.onChanged(mData);
        }
    }

    /**
     * 设置数据，但是不立即回调通知
     */
    public void setValueNoFun(T t) {
        if (mPendingData != null) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(mPostValueRunnable);
        }
        mData = t;
    }

    /**
     * 子线程设置数据，并且通知。
     *
     * @param t 设置的数据
     */
    public void postValue(T t) {
        boolean postTask;
        synchronized (mDataLock) {
            // postTask is true only when nothing was pending. Otherwise the queued runnable is
            // removed and posted again, so postValue(a) then postValue(b) before the handler runs
            // yields a single callback with b.
            postTask = mPendingData == null;
            mPendingData = t;
        }
        if (!postTask) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(mPostValueRunnable);
        }
        if (IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().getHandler().post(mPostValueRunnable);
        }
    }

    /**
     * 子线程设置数据，延迟时间后通知。delayMillis毫秒后放入主线程池的队尾中
     *
     * @param t 设置的数据。
     */
    public void postValue(T t, long delayMillis) {
        boolean postTask;
        synchronized (mDataLock) {
            postTask = mPendingData == null;
            mPendingData = t;
        }
        if (!postTask) {
            IreaderApplication.getInstance().getHandler().removeCallbacks(mPostValueRunnable);
        }
        if (IreaderApplication.getInstance().getHandler() != null) {
            IreaderApplication.getInstance().getHandler().postDelayed(mPostValueRunnable, delayMillis);
        }
    }


    public interface BindFun<T> {
        void onChanged(@Nullable T t);
    }

    /**
     * The pending value is taken and cleared under the lock. A postValue racing with this run
     * therefore either lands before the swap or leaves a new pending value for a fresh post.
     */
    private final Runnable mPostValueRunnable = new Runnable() {
        @Override
        public void run() {
            T newValue;
            synchronized (mDataLock) {
                newValue = mPendingData;
                mPendingData = null;
            }
            mData = newValue;
            if (mCurtBindFun != null) {
                mCurtBindFun.onChanged(mData);
            }
        }
    };
}
