package fendevia.epub;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.app.PATH;
import com.torbedor.net.BaseHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEventListener;

import org.json.JSONObject;

import fendevia.download.DownloadObserver;
import fendevia.download.DownloadTask;

/**
 * The pack fee flow of serial EPUB books: asks the server whether the user owns the pack; only
 * an owned pack is downloaded. The observer hears success or failure on the main thread.
 */
public class PackFeeManager {
    private static final PackFeeManager sInstance = new PackFeeManager();

    public static PackFeeManager getInstance() {
        return sInstance;
    }

    public void acceptPack(BookCatalog catalog, int from, final ChapPackFeeInfo feeInfo, final DownloadObserver observer, Object extra) {
        final String url = feeInfo.downloadURL;
        final String path = PATH.getSerializedEpubBookDir(feeInfo.bookId) + feeInfo.bookName;
        final DownloadTask task = new DownloadTask() {
            @Override
            public String getTaskKey() {
                return path;
            }
        };
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener() {
            @Override
            public void onHttpEvent(BaseHttpChannel c, int eventType, Object param) {
                boolean bought = false;
                try {
                    bought = eventType == 5 && new JSONObject((String) param).getJSONObject("body").optBoolean("bought");
                } catch (Exception e) {
                }
                if (bought && url != null) {
                    DownloadManager.getInstance().addTask(feeInfo.bookId, path, 0, URL.appendURLParam(url), true, null);
                }
                if (observer != null) {
                    observer.update(task, bought, feeInfo);
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_PACK_FEE + "?bookId=" + feeInfo.bookId + "&startIndex=" + feeInfo.startIndex));
    }
}
