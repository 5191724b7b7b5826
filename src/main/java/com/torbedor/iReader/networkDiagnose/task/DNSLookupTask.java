/*
 * Diagnoses name resolution for mTarget. On a background SimpleSafeTask it calls
 * InetAddress.getByName three times and reports the address, the canonical host name and the
 * average lookup time. In onPostExecuteSafely, mFinishedListener is notified first. Then
 * mTaskListener gets either onSuccess with the result or onFailed, and isSuccess records which one
 * happened for isSucceed. cancel clears the flag and cancels the running task; it reports
 * onCancelled only when a task exists and is not already cancelled.
 */
package com.torbedor.iReader.networkDiagnose.task;

import android.text.TextUtils;

import com.torbedor.iReader.networkDiagnose.item.DNSDiagnoseResult;
import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * DNS解析
 *
 */
public class DNSLookupTask extends DiagnoseTask<DNSDiagnoseResult> {

    private SimpleSafeTask<DNSDiagnoseResult> mSimpleSafeTask;
    /**
     * Starts false and becomes true only after a successful post-execute.
     */
    private AtomicBoolean isSuccess = new AtomicBoolean();

    public DNSLookupTask(TaskListener<DNSDiagnoseResult> mTaskListener, String target) {
        super(mTaskListener, target);
    }


    @Override
    public void cancel() {
        // Cleared even when execute never created a task.
        isSuccess.set(false);
        if (mSimpleSafeTask != null && !mSimpleSafeTask.isCancelled()) {
            mSimpleSafeTask.cancel(true);
            if(mFinishedListener != null) {
                mFinishedListener.onCancelled();
            }
        }
    }


    @Override
    public void execute() {
        // An empty or null target fails at once, before any task is created, and mFinishedListener
        // is not called.
        if (TextUtils.isEmpty(mTarget)) {
            mTaskListener.onFailed(new DiagnoseException("地址不能为空"));
            return;
        }


        mSimpleSafeTask = new SimpleSafeTask<DNSDiagnoseResult>() {
            long t1, t2, t3 ,mTotalTime ;
            int successCnt = 0;
            InetAddress resultInet = null;

            // 解析三次，取平均耗时
            @Override
            protected DNSDiagnoseResult doInBackgroundSafely() throws Exception {
                t1 = System.currentTimeMillis();
                // getByName throws rather than returning null when a name cannot be resolved, so
                // one failed lookup ends the loop and the exception leaves doInBackgroundSafely.
                for(int i = 0; i < 3 ; i++) {
                    t2 = System.currentTimeMillis();
                    InetAddress inetAddress = InetAddress.getByName(mTarget);
                    t3 = System.currentTimeMillis();
                    if(inetAddress != null) {
                        mTotalTime = mTotalTime + (t3 - t2);
                        successCnt++;
                        resultInet = inetAddress;
                    }
                }
                DNSDiagnoseResult result = new DNSDiagnoseResult();
                result.setAddress(resultInet.getHostAddress());
                result.setRealHostname(resultInet.getCanonicalHostName());
                // Integer average over the successful lookups, e.g. 12, 8 and 10 ms give 30 / 3 =
                // 10 ms.
                result.setTime(mTotalTime / successCnt);
                return result;
            }

            @Override
            protected void onPostExecuteSafely(DNSDiagnoseResult result, Exception e) throws Exception {
                // Overwrites mTotalTime with the full elapsed time since t1, covering all lookups,
                // e.g. t1 = 1000 and now = 1250 gives 250. Only the failure report uses it.
                mTotalTime = System.currentTimeMillis() - t1;
                if (mFinishedListener != null) {
                    mFinishedListener.onFinished();
                }
                if (e != null) {
                    isSuccess.set(false);
                    mTaskListener.onFailed(new DiagnoseException("解析DNS失败", e, mTotalTime));
                } else {
                    isSuccess.set(true);
                    mTaskListener.onSuccess(result);
                }

            }
        };
        mSimpleSafeTask.execute();

    }

    public boolean isSucceed() {
        return isSuccess.get();
    }
}
