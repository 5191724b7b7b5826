/*
 * Hands each JSON message to a replaceable delegate listener, and drops the message when no
 * delegate is set.
 */
package fendevia.webview;

import org.json.JSONObject;

public class ForwardingJsonListener implements JsonListener {
    public JsonListener delegate;

    public ForwardingJsonListener( JsonListener delegate )
    {
        this.delegate = delegate;
    }

    @Override
    public void handle( JSONObject _jsonParam )
    {
        // Copying the field once ensures the null-checked delegate is the same one called.
        JsonListener target = this.delegate;
        if ( target != null )
        {
            target.handle( _jsonParam );
        }
    }
}
