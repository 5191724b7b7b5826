/*
 * Lazily created singleton that sends open-book failure reports to the log server from a dedicated
 * background HandlerThread. enqueueUpload posts the parameter map to that thread. upload wraps the
 * map with the accumulated error records and with public device and account fields, signs the
 * request, and accepts it only on HTTP 200 plus a body "code" of 0; the outcome is only logged.
 * recordError and clearErrorRecord change the shared errorRecord buffer through
 * IreaderApplication.post. buildFailParams takes and resets that buffer under the instance lock,
 * so each accumulated record goes out with at most one upload.
 */
package fendevia.openbook;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairRequest;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairResponse;
import com.torbedor.iReader.Platform.Collection.behavior.repair.RepairUtil;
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

/**
 * 打开书失败日志上报
 */
public class OpenBookUploader {
    private HandlerThread uploadThread;
    private Handler uploadHandler;

    private StringBuilder errorRecord;

    private OpenBookUploader() {
        // The thread is registered with CrashHandler through wrapIgnoreThread before it starts.
        // The Handler is built afterwards because a HandlerThread has a Looper only once it has
        // started.
        uploadThread = new HandlerThread("OpenBookSlientUploader", Process.THREAD_PRIORITY_BACKGROUND);
        CrashHandler.getInstance().wrapIgnoreThread(uploadThread);
        uploadThread.start();
        uploadHandler = new Handler(uploadThread.getLooper());
    }

    public static OpenBookUploader getInstance() {
        // Holder-class idiom: the singleton, and with it the thread, is created on the first
        // getInstance call, and class initialization makes that happen once.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final OpenBookUploader INSTANCE = new OpenBookUploader();
    }

    private void upload(Map<String, String> params) {
        // A net type of -1 stops the upload. It is checked both in enqueueUpload's task and here,
        // immediately before the request.
        if (Device.getNetType() == -1) return;

        try {
            // 拼装 data 参数
            String data = buildFailParams(new JSONObject(params));

            // 拼装 Post 请求参数
            RepairRequest builder = new RepairRequest(1);

            ArrayMap<String, String> p = new ArrayMap<>();
            p.put("data", data);
            p.put("public_params", buildPublicParams());
            p.put("topic", "android.ireader.failed.slient");
            p.put("sign_type", "MD5");
            // The signature is computed over data, public_params, topic and sign_type. "sign" is
            // added afterwards, so it is not part of the signed map.
            String sign = RepairUtil.sign(p, "topic");
            p.put("sign", sign);

            // 发送请求
            builder.setParams(p);
            RepairResponse result = builder.post(ReportConfig.getServerUrl() + "log_agent/rlog");
            // Success needs both an HTTP 200 and a body "code" of 0. A missing code reads as -1
            // and is logged as a failure.
            if (result != null && result.code == 200) {
                // 上报成功解析结果比较返回码
                String jsonStr = result.body;
                int ret = new JSONObject(jsonStr).optInt("code", -1);
                if (ret == 0) {
                    LOG.d("OpenBookSlientUploader : upload success");
                } else {
                    LOG.e("OpenBookSlientUploader : upload fail because of return code is not zero");
                }
            } else {
                LOG.e("OpenBookSlientUploader : upload fail because of HTTP code is not 200");
            }

        } catch (IOException e) {
            LOG.e("OpenBookSlientUploader : upload fail because of IOException");
        } catch (JSONException e) {
            LOG.e("OpenBookSlientUploader : upload fail because of JSONException");
        } catch (NullPointerException e) {
            LOG.e("OpenBookSlientUploader : upload fail because of NullPointerException");
        } catch (Exception e) {
            LOG.e("OpenBookSlientUploader : upload fail because of Exception");
        }
    }

    public void enqueueUpload(final Map<String, String> params) {
        uploadHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null map, or no network at run time, drops the report silently.
                if (Device.getNetType() != -1 && params != null) {
                    upload(params);
                }
            }
        });
    }

    private String buildPublicParams() {
        try {
            JSONObject json = new JSONObject();
            json.put("user_id", Account.getInstance().getUserName());
            json.put("device_id", RepairUtil.getDeviceId(APP.getAppContext()));
            json.put("app_version", Device.APP_UPDATE_VERSION);
            json.put("network", "" + DeviceInfor.getNetAndApnType(APP.getAppContext()));
            json.put("channel_id", Device.CHANNEL_ID);
            json.put("app_platform", "501656");
            json.put("model_number", "" + DeviceInfor.mModelNumber);
            json.put("android_release", "" + android.os.Build.VERSION.RELEASE);
            json.put("ts", "" + System.currentTimeMillis());
            return json.toString();
        } catch (JSONException e) {
            LOG.e("OpenBookSlientUploader : buildPublicParams fail::", e);
            // If building the JSON fails, public_params is sent as an empty string.
            return "";
        }
    }

    /**
     * The result has the shape {"event_id": ..., "params": {"data": {...}, "error_record": "...",
     * "p26": SDK_INT}}.
     */
    private String buildFailParams(JSONObject data) throws JSONException {
        // data 内容
        JSONObject json = new JSONObject();
        json.put("data", data);

        String record;
        // Sends the accumulated records or "", and clears them in the same step.
        synchronized (this) {
            if (errorRecord != null) {
                record = errorRecord.toString();
                errorRecord = null;
            } else {
                record = "";
            }
        }
        json.put("error_record", record);
        json.put("p26", Build.VERSION.SDK_INT);

        // 上报内容
        JSONObject result = new JSONObject();
        result.put("event_id", "android.ireader.openbook.fail");
        result.put("params", json);
        return result.toString();
    }

    public void recordError(final String eventId) {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (OpenBookUploader.this) {
                    // The first entry starts the buffer and later entries are prefixed with
                    // "\r\n## ". Two calls, "a" then "b", therefore give "a, time=…)\r\n## b,
                    // time=…)".
                    if (errorRecord == null) {
                        errorRecord = new StringBuilder();
                    } else {
                        errorRecord.append("\r\n## ");
                    }
                    errorRecord.append(eventId);
                    errorRecord.append(", time=");
                    errorRecord.append(Util.getTimeFormatStr(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss SSS"));
                    errorRecord.append(")");
                }
            }
        });

    }

    /**
     * Discards the accumulated records without sending them.
     */
    public void clearErrorRecord() {
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                errorRecord = null;
            }
        });
    }

}
