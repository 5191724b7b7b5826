package fendevia.player;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.listener.TTSNetListener;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the books similar to the one listened to.
 */
public class RecommendFetcher {
    public void fetchRecommend(String bookId, final TTSNetListener<TTSPlayPage.RecommendBean, TTSPlayPage.OtherInfo> listener) {
        HttpChannel channel = new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                if (eventType == HttpEvent.EVENT_ON_ERROR) {
                    listener.onFail(-1, "net error");
                    return;
                }
                if (eventType != HttpEvent.EVENT_ON_RESPONSE) {
                    return;
                }
                try {
                    JSONObject body = new JSONObject((String) data).getJSONObject("body");
                    TTSPlayPage.RecommendBean recommend = new TTSPlayPage.RecommendBean();
                    JSONArray books = body.optJSONArray("books");
                    for (int i = 0; books != null && i < books.length(); i++) {
                        JSONObject o = books.getJSONObject(i);
                        TTSPlayPage.RecommendBook book = new TTSPlayPage.RecommendBook();
                        book.id = o.optString("id");
                        book.name = o.optString("name");
                        book.author = o.optString("author");
                        book.url = o.optString("url");
                        recommend.books.add(book);
                    }
                    TTSPlayPage.OtherInfo other = null;
                    if (body.has("tip")) {
                        other = new TTSPlayPage.OtherInfo();
                        other.tip = body.optString("tip");
                    }
                    listener.onSuccess(recommend, other);
                } catch (Exception e) {
                    listener.onFail(-1, String.valueOf(e));
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_SIMILAR + "bookId=" + bookId));
    }
}
