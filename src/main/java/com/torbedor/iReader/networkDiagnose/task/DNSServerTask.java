/*
 * Diagnoses the device's DNS server. It reads the server from DnsServerHelper synchronously on the
 * calling thread and times the call. mFinishedListener.onFinished is called before the outcome is
 * reported. An empty or null server string is reported as a failure carrying the elapsed time.
 * cancel has nothing running to stop, so it only reports onCancelled.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.text.TextUtils;

import com.torbedor.iReader.networkDiagnose.item.DNSServerResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;
import com.torbedor.iReader.tools.DnsServerHelper;

/**
 * 本地DNS解析服务器诊断
 *
 */
public class DNSServerTask extends DiagnoseTask<DNSServerResult> {

    public DNSServerTask(TaskListener<DNSServerResult> mTaskListener) {
        // No target is used, so null is passed to DiagnoseTask.
        super(mTaskListener, null);
    }


    @Override
    public void cancel() {
        if (mFinishedListener != null) {
            mFinishedListener.onCancelled();
        }
    }

    @Override
    public void execute() {
        long t1 = System.currentTimeMillis();
        String dns = DnsServerHelper.getDnsServer();
        long t2 = System.currentTimeMillis();

        // Finished is signalled before either outcome, as in DNSLookupTask.
        if (mFinishedListener != null) {
            mFinishedListener.onFinished();
        }

        // TextUtils.isEmpty also treats null as empty, so a missing server fails too.
        if (TextUtils.isEmpty(dns)) {

            if (mTaskListener != null) {
                mTaskListener.onFailed(new DiagnoseException("获取DNS解析服务器失败", t2 - t1));
            }

        } else {

            DNSServerResult result = new DNSServerResult();
            // Elapsed milliseconds for the DnsServerHelper call alone.
            result.setTime(t2 - t1);
            result.setDnsServer(dns);
            if (mTaskListener != null) {
                mTaskListener.onSuccess(result);
            }
        }
    }
}
