package fendevia.webview;

import org.json.JSONObject;

/**
 * Takes one JSON message from a web page.
 */
public interface JsonListener
{
    void handle(JSONObject json);
}
