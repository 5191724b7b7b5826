package fendevia.fee;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.ui.bean.FeeInfo;
import com.torbedor.iReader.task.TaskItem;
import com.torbedor.iReader.task.gold.task.GoldTask;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * Asks the server whether a chapter is free (free, or bought by the user) and its fee type; the
 * listener hears on the main thread.
 */
public class FeeInfoFetcher {
    public interface FeeInfoListener {
        void onLoadSuccess(FeeInfo data);

        void onGoldTask(GoldTask data);

        void onTaskItem(TaskItem item);

        void onLoadFail();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public void fetchFeeInfo(String bookId, String chapterId, final FeeInfoListener listener) {
        HttpChannel channel = new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                if (eventType == 0) {
                    mHandler.post(listener::onLoadFail);
                    return;
                }
                if (eventType != 5) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) data);
                    JSONObject body = json.getJSONObject("body");
                    final FeeInfo info = new FeeInfo();
                    info.feeType = body.optInt("fee");
                    info.isFree = info.feeType == 0 || body.optBoolean("paid");
                    mHandler.post(() -> listener.onLoadSuccess(info));
                } catch (Exception e) {
                    mHandler.post(listener::onLoadFail);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_CHAP_FEE_PREVIEW + bookId + "&cid=" + chapterId));
    }
}
