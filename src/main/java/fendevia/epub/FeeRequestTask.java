package fendevia.epub;

import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

/**
 * Fetches a fee answer (the chapter's read order, the order page) from the server; the result is
 * the answer's text.
 */
public class FeeRequestTask extends ReadOrderTask {
    private final String url;
    private HttpChannel channel;

    public FeeRequestTask(String url) {
        super(url, TYPE_FEE);
        this.url = url;
    }

    @Override
    protected void execute() {
        channel = new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                if (eventType == 0) {
                    notifyResult(false, data);
                } else if (eventType == 5) {
                    notifyResult(true, data);
                }
            }
        });
        channel.getUrlString(url);
    }

    @Override
    public void cancel() {
        super.cancel();
        if (channel != null) {
            channel.cancel();
        }
    }
}
