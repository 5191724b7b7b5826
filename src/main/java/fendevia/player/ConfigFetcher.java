package fendevia.player;

import android.os.Handler;
import android.os.Looper;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.TtsNew.bean.SoundConfigBean;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * Loads the listening config of a book from the server (today's listening time and coins); the
 * listener hears on the main thread.
 */
public class ConfigFetcher {
    public interface ConfigListener {
        void onSuccess(SoundConfigBean data);

        void onFailure();
    }

    private final ConfigListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ConfigFetcher(ConfigListener listener) {
        mListener = listener;
    }

    public void loadConfig(String bookId, String type) {
        HttpChannel channel = new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                if (eventType == HttpEvent.EVENT_ON_ERROR) {
                    mHandler.post(mListener::onFailure);
                    return;
                }
                if (eventType != HttpEvent.EVENT_ON_RESPONSE) {
                    return;
                }
                try {
                    JSONObject body = new JSONObject((String) data).getJSONObject("body");
                    final SoundConfigBean bean = new SoundConfigBean();
                    bean.ttsTime = body.optLong("ttsTime");
                    bean.todayCoin = body.optInt("todayCoin");
                    mHandler.post(() -> mListener.onSuccess(bean));
                } catch (Exception e) {
                    mHandler.post(mListener::onFailure);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_CONFIG + "bookId=" + bookId + "&type=" + type));
    }
}
