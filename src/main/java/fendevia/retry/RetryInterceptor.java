package fendevia.retry;

import com.torbedor.net.HttpUtils;
import com.torbedor.net.RequestInfo;

import java.io.IOException;
import java.util.NoSuchElementException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class RetryInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        Request request = chain.request();
        boolean canRetry = true;
        int tryCount = 0;
        RequestInfo info = (RequestInfo) request.tag();
        if (request.url() != null) {
            info.host = request.url().host();
            info.path = request.url().encodedPath();
            info.scheme = request.url().scheme();
        }
        while (canRetry && tryCount < info.maxTryCount) {
            try {
                response = chain.proceed(request);
                canRetry = false;
            } catch (IOException e) {
                boolean isCancel = false;
                try {
                    isCancel = chain.call().isCanceled();
                } catch (Throwable ignored) {

                }

                if (isCancel) {
                    throw e;
                }

                // mark the request as having needed a retry
                if (tryCount == 0) {
                    info.flags |= 0x10;
                }

                tryCount++;
                canRetry = tryCount < info.maxTryCount;

                if (canRetry) {
                    try {
                        Thread.sleep(300);
                        HttpUtils.logRequest(info.requestId, false, "Retry: " + tryCount);
                    } catch (InterruptedException interruptedException) {
                        Thread.currentThread().interrupt();
                        throw e;
                    }
                } else {
                    JSONObject error = new JSONObject();
                    HttpUtils.fillErrorInfo(e, error);
                    info.errorDetail = error.optString("error_detail");
                    info.errorName = error.optString("error_name");
                    throw e;
                }
            } catch (NoSuchElementException e) {
                throw new IOException(e.getMessage());
            }
        }
        return response;
    }

}
