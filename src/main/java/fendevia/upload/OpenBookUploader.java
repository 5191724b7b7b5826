/*
 * Sends open-book failure reports to a log server from one background HandlerThread, together with
 * log text gathered beforehand. Callers append lines with appendLog and then call enqueueUpload
 * with the failure parameters; the upload task wraps them and the collected log into a JSON event,
 * adds signed public parameters and posts them over HTTP. The log buffer is shared between tasks
 * posted by appendLog and the upload thread, and is read and emptied each time an upload builds
 * its body.
 */
package fendevia.upload;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.repair.HttpRequest;
import com.torbedor.iReader.Platform.Collection.behavior.repair.HttpResponse;
import com.torbedor.iReader.Platform.Collection.behavior.repair.ReportUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.ReportConfig;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import fendevia.report.ReportBase;

/**
 * 上报打开书籍失败
 * <p>
 * 单例
 * </p>
 */
public class OpenBookUploader
{
    /**
     * Holder class: the instance and its thread are created on the first getInstance call, and
     * class initialization guarantees that happens once.
     */
    private static class InstanceHolder
    {
        public static final OpenBookUploader INSTANCE = new OpenBookUploader();
    }

    /**
     * One background-priority thread runs every upload in posting order.
     */
    private HandlerThread uploadThread = new HandlerThread("OpenBookSlientUploader", Process.THREAD_PRIORITY_BACKGROUND);
    private Handler uploadHandler;
    private StringBuilder logBuffer;

    private OpenBookUploader()
    {
        CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
        // The thread must be started before getLooper, which waits until its Looper is ready.
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());
    }

    public static OpenBookUploader getInstance()
    {
        return InstanceHolder.INSTANCE;
    }


    /**
     * 构造对数据进行签名的公共参数
     */
    private String buildPublicParams()
    {
        // Returns an empty string if building the JSON fails, so the request still goes out with
        // empty public parameters.
        String publicParams = "";
        try
        {
            JSONObject jsObj = new JSONObject();
            jsObj.put(ReportBase.KEY_USER_ID, Account.getInstance().getUserName());
            jsObj.put(ReportBase.KEY_DEVICE_ID, ReportUtil.getDeviceId(APP.getAppContext()));
            jsObj.put(ReportBase.KEY_APP_VERSION, Device.APP_UPDATE_VERSION);
            jsObj.put(ReportBase.KEY_NETWORK, DeviceInfor.getNetAndApnType(APP.getAppContext()) + "");
            jsObj.put(ReportBase.KEY_CHANNEL_ID, Device.CHANNEL_ID);
            jsObj.put(ReportBase.KEY_APP_PLATFORM, "YOUR_APP_ID");
            jsObj.put(ReportBase.KEY_MODEL_NUMBER, DeviceInfor.mModelNumber + "");
            jsObj.put(ReportBase.KEY_ANDROID_RELEASE, Build.VERSION.RELEASE + "");
            // These values are read when the upload runs, so the timestamp is request time, not
            // the time of the failure.
            jsObj.put(ReportBase.KEY_TS, System.currentTimeMillis() + "");

            publicParams = jsObj.toString();
        }
        catch (JSONException e)
        {
            LOG.e("OpenBookSlientUploader : buildPublicParams fail::", e);
        }

        return publicParams;
    }

    /**
     * 构造上报失败的内容
     */
    private String buildFailBody(JSONObject info) throws JSONException
    {
        // Result shape: {event_id, params: {data: info, error_record: log text, p26: SDK level}};
        // error_record is empty when nothing was appended since the last upload.
        JSONObject paramJson = new JSONObject();
        paramJson.put("data", info);
        String errorRecord = "";
        // The buffer is read and emptied in the same step.
        synchronized (this)
        {
            if (logBuffer != null)
            {
                errorRecord = logBuffer.toString();
                logBuffer = null;
            }
        }
        paramJson.put("error_record", errorRecord);//日志
        paramJson.put("p26", Build.VERSION.SDK_INT);//系统

        JSONObject body = new JSONObject();
        body.put("event_id", "android.ireader.openbook.fail");

        body.put("params", paramJson);

        return body.toString();
    }

    private void upload(Map<String, String> uploadParams)
    {
        // When getNetType returns -1 the parameters are dropped; nothing is kept for a later
        // retry.
        if (Device.getNetType() == -1)
        {
            return;
        }

        // Every exception below is caught and only logged; the request is not retried, and log
        // text already taken by buildFailBody is not put back.
        try
        {
            JSONObject dataObj = new JSONObject(uploadParams);
            String body = buildFailBody(dataObj); //构造body

            //1. 构造http请求
            HttpRequest request = new HttpRequest(1);

            ArrayMap<String, String> params = new ArrayMap<String, String>();
            params.put("data", body);
            params.put("public_params", buildPublicParams());
            params.put("topic", "android.ireader.failed.slient");
            params.put("sign_type", "MD5");
            // The signature is computed from the map as it stands, before the sign entry is put,
            // with topic passed as the second argument.
            params.put("sign", ReportUtil.sign(params, "topic"));//对参数签名
            request.setParams(params);

            String url = ReportConfig.getBaseUrl() + "log_agent/rlog";

            //2. 发送请求
            HttpResponse response = request.execute(url);

            //3. 解析返回结果
            if (response != null && response.statusCode == 200)
            {
                String resultStr = response.body;
                JSONObject resultJson = new JSONObject(resultStr);
                int returnCode = resultJson.optInt("code", -1);
                if (returnCode == 0)
                {
                    LOG.d("OpenBookSlientUploader : upload success");
                }
                else
                {
                    LOG.e("OpenBookSlientUploader : upload fail because of return code is not zero");
                }
            }
            else
            {
                LOG.e("OpenBookSlientUploader : upload fail because of HTTP code is not 200");
            }
        }
        catch (IOException e)
        {
            LOG.e("OpenBookSlientUploader : upload fail because of IOException");
        }
        catch (JSONException e)
        {
            LOG.e("OpenBookSlientUploader : upload fail because of JSONException");
        }
        catch (NullPointerException e)
        {
            LOG.e("OpenBookSlientUploader : upload fail because of NullPointerException");
        }
        catch (Exception e)
        {
            LOG.e("OpenBookSlientUploader : upload fail because of Exception");
        }
    }

    public void enqueueUpload(final Map<String, String> params)
    {
        // The null and network checks run on the upload thread when the task executes, not when it
        // is enqueued.
        uploadHandler.post(new Runnable()
        {
            @Override public void run()
            {
                if (Device.getNetType() == -1)
                {
                    return;
                }

                if (params != null)
                {
                    upload(params);
                }
            }
        });
    }

    /**
     * 记录日志
     */
    public void appendLog(final String log)
    {
        // The buffer is changed inside a posted task under the instance lock, the same lock
        // buildFailBody takes while consuming it.
        IreaderApplication.getInstance().post(new Runnable()
        {
            @Override public void run()
            {
                synchronized (OpenBookUploader.this)
                {
                    // Example: appendLog("a") then appendLog("b") gives "a, time=T1)\r\n## b,
                    // time=T2)", where each T is the time its task runs, formatted as yyyyMMdd
                    // HH:mm:ss SSS.
                    if (logBuffer == null)
                    {
                        logBuffer = new StringBuilder();
                    }
                    else
                    {
                        logBuffer.append("\r\n## ");
                    }

                    logBuffer.append(log);
                    logBuffer.append(", time=");
                    logBuffer.append(Util.getTimeFormatStr(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss SSS"));
                    logBuffer.append(")");
                }
            }
        });
    }

    /**
     * 清空日志
     */
    public void clearLog()
    {
        IreaderApplication.getInstance().post(new Runnable()
        {
            @Override public void run()
            {
                // Dropping the builder discards all appended text; the next appendLog starts a new
                // buffer without the ## separator.
                logBuffer = null;
            }
        });
    }
}
