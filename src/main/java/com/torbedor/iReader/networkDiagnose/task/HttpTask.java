/*
 * Diagnoses an HTTP request to mTarget through HttpChannel and measures the time from just before
 * the request to the first error or response event. On EVENT_ON_ERROR, mTaskListener.onFailed
 * receives the elapsed time. On EVENT_ON_RESPONSE, onSuccess receives the response string and the
 * elapsed time. In both cases mFinishedListener.onFinished follows the outcome, the reverse of the
 * DNS tasks' order. Other events are ignored. cancel stops the channel and reports onCancelled
 * only after execute has created one.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.text.TextUtils;

import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.networkDiagnose.item.HttpDiagnoseResult;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpChannel2;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;

/**
 * 使用本项目的HttpChannel请求目标地址
 *
 */

public class HttpTask extends DiagnoseTask<HttpDiagnoseResult> {


    private HttpChannel mHttpChannel;
    /**
     * startTime is set just before the request is sent; endTime is set when an error or response
     * event arrives.
     */
    private long startTime, endTime;

    public HttpTask(TaskListener<HttpDiagnoseResult> mTaskListener, String target) {
        super(mTaskListener, target);
    }

    @Override
    public void cancel() {

        // Before execute, or when the target was empty, there is no channel, so cancel reports
        // nothing.
        if (mHttpChannel != null) {
            mHttpChannel.cancel();
            if (mFinishedListener != null) {
                mFinishedListener.onCancelled();
            }
        }
    }


    @Override
    public void execute() {
        // An empty target fails at once without creating a channel, so neither finished nor
        // cancelled is ever reported.
        if (TextUtils.isEmpty(mTarget)) {
            mTaskListener.onFailed(new DiagnoseException("地址不能为空"));
            return;
        }
        // Each execute creates a new channel and replaces the reference, so cancel only reaches
        // the latest request.
        mHttpChannel = new HttpChannel();
        mHttpChannel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(HttpChannel2 channel, int event, Object obj) {
                switch (event) {
                    case HttpEvent.EVENT_ON_ERROR:
                        endTime = System.currentTimeMillis();
                        if (mTaskListener != null) {
                            // Elapsed time, e.g. startTime 5000 and an error at 5300 give 300 ms.
                            mTaskListener.onFailed(new DiagnoseException("请求失败", endTime - startTime));
                        }
                        if (mFinishedListener != null) {
                            mFinishedListener.onFinished();
                        }
                        break;
                    case HttpEvent.EVENT_ON_RESPONSE:
                        endTime = System.currentTimeMillis();
                        // A null response exits before any callback, so neither onSuccess nor
                        // onFinished fires for that event.
                        if (obj == null) break;
                        // The cast assumes the response object is a String.
                        String response = ((String) obj);
                        HttpDiagnoseResult result = new HttpDiagnoseResult();
                        result.setResponse(response);
                        result.setTime(endTime - startTime);
                        if (mTaskListener != null) {
                            mTaskListener.onSuccess(result);
                        }
                        if (mFinishedListener != null) {
                            mFinishedListener.onFinished();
                        }
                        break;
                }
            }
        });

        // Set after the listener is installed and just before the request, so the measured time
        // covers the whole request.
        startTime = System.currentTimeMillis();
        mHttpChannel.getUrlString(mTarget);


    }
}
