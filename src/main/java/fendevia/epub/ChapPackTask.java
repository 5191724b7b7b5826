package fendevia.epub;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * A chapter pack of a serialized EPUB: asks the server whether the user owns the pack; only an
 * owned pack is downloaded. The result is the pack info.
 */
public class ChapPackTask extends ReadOrderTask {

    /** Told about the pack's download by the task it is attached to. */
    public interface ChapPackListener {
    }

    private final ChapPackFeeInfo feeInfo;
    private ChapPackListener callback;
    private HttpChannel channel;

    public ChapPackTask(BookCatalog catalog, ChapPackFeeInfo feeInfo, int type) {
        super(PATH.getSerializedEpubBookDir(feeInfo.bookId) + feeInfo.bookName, TYPE_PACK);
        this.feeInfo = feeInfo;
    }

    public void setCallback(ChapPackListener callback) {
        this.callback = callback;
    }

    @Override
    protected void execute() {
        final String url = feeInfo.downloadURL;
        final String path = getKey();
        channel = new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object param) {
                boolean bought = false;
                try {
                    bought = eventType == 5 && new JSONObject((String) param).getJSONObject("body").optBoolean("bought");
                } catch (Exception e) {
                }
                if (bought && url != null) {
                    DownloadManager.getInstance().addTask(feeInfo.bookId, path, 0, URL.appendURLParam(url), true, null);
                }
                notifyResult(bought, feeInfo);
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_PACK_FEE + "?bookId=" + feeInfo.bookId + "&startIndex=" + feeInfo.startIndex));
    }

    @Override
    public void cancel() {
        super.cancel();
        if (channel != null) {
            channel.cancel();
        }
    }
}
