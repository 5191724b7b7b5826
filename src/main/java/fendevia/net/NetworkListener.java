/*
 * Callbacks for a network request: the response code with headers, data chunks by index and size,
 * and a finish event.
 */
package fendevia.net;

import anet.channel.bytes.ByteArray;

import anetwork.channel.aidl.DefaultFinishEvent;

import java.util.List;
import java.util.Map;

public interface NetworkListener {
    void onFinished(DefaultFinishEvent event);

    void onData(int index, int size, ByteArray data);

    void onResponseCode(int code, Map<String, List<String>> headers);
}
