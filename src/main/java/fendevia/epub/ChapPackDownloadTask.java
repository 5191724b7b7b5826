package fendevia.epub;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * Loads a pack's fee info (its lock info) from the pack's pay URL; the result is the new
 * ChapPackFeeInfo.
 */
public class ChapPackDownloadTask extends ReadOrderTask {
    private final String path;
    private HttpChannel channel;

    public ChapPackDownloadTask(String path, int type, ChapPackFeeInfo feeInfo) {
        super(path, TYPE_PACK);
        this.path = path;
    }

    @Override
    protected void execute() {
        channel = new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                if (eventType == 0) {
                    notifyResult(false, data);
                } else if (eventType == 5) {
                    try {
                        JSONObject body = new JSONObject((String) data).getJSONObject("body");
                        notifyResult(true, JSON.parseObject(body.toString(), ChapPackFeeInfo.class));
                    } catch (Exception e) {
                        notifyResult(false, data);
                    }
                }
            }
        });
        channel.getUrlString(URL.appendURLParam(path));
    }

    @Override
    public void cancel() {
        super.cancel();
        if (channel != null) {
            channel.cancel();
        }
    }
}
