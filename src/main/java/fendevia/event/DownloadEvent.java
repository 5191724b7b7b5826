package fendevia.event;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Behaviour events of the download screens.
 */
public class DownloadEvent {
    public static void onOpenAlbum(int reqType, String id, String title) {
        Map<String, String> params = new HashMap<>();
        params.put("reqType", String.valueOf(reqType));
        params.put("id", id);
        params.put("title", title);
        BEvent.event("download_open_album", params);
    }
}
