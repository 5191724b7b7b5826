/*
 * Calls two endpoints of the Youdao note open API with an OAuth access token: one creates a note,
 * the other fetches the user. Each call checks the token first, then sends a request whose
 * listener maps the outcome onto the shared callback. Success delivers an empty Bundle, and
 * failure calls onFail(true) for a missing or invalid session or for certain error codes in a 500
 * reply, and onFail(false) for anything else. The callback must be set with setCallback before a
 * call, or outcomes are dropped.
 */
package fendevia.youdao;

import android.os.Bundle;

import com.torbedor.iReader.thirdplatform.oauth2.AccessToken;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.NetEventListener;
import com.torbedor.net.NetRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class YoudaoNoteClient {

    private static final String USER_URL = "https://note.youdao.com/yws/open/user/get.json";
    private static final String CREATE_NOTE_URL = "https://note.youdao.com/yws/open/note/create.json";
    /**
     * Read at the start of each call, so setAuth affects only later calls.
     */
    private AccessToken auth;
    private String consumerKey;
    private YoudaoNoteCallback callback;

    public YoudaoNoteClient(AccessToken auth, String consumerKey) {
        this.auth = auth;
        this.consumerKey = consumerKey;
    }

    public void createNote(String source, String author, String title, String content) {
        // An invalid session is reported at once as onFail(true), and no request is sent.
        if (auth == null || !auth.isSessionValid()) {
            if (callback != null) {
                callback.onFail(true);
            }
            return;
        }

        final String token = auth.getToken();
        Map<String, String> params = new HashMap<String, String>();
        params.put("source", source);
        params.put("author", author);
        params.put("title", title);
        params.put("content", content);

        Map<String, String> header = new HashMap<String, String>();
        // The token goes in an OAuth Authorization header together with the consumer key, unlike
        // fetchUser, which sends only the token as a parameter.
        header.put("Authorization", "OAuth oauth_consumer_key=\"" + consumerKey + "\", oauth_token=\"" + token + "\"");

        NetRequest connection = new NetRequest(new NetEventListener() {
            public void onHttpEvent(int msgType, Object obj) {
                switch (msgType) {
                    case 5: // 请求成功
                        if (callback != null) {
                            // The response body is never read; success always carries an empty
                            // Bundle.
                            callback.onSuccess(new Bundle());
                        }
                        break;
                    case 11: // 请求出错
                        if (obj != null && obj instanceof com.torbedor.net.NetError) {
                            com.torbedor.net.NetError error = (com.torbedor.net.NetError) obj;
                            if (error.code == 500) {
                                int errorCode = parseErrorCode(error.body);
                                // Error 207 or 1001 in a 500 reply maps to onFail(true); the
                                // return skips the generic onFail(false) below.
                                if (callback != null && (errorCode == 207 || errorCode == 1001)) {
                                    callback.onFail(true);
                                    return;
                                }
                            }
                        }

                        if (callback != null) {
                            callback.onFail(false);
                        }
                        break;
                }
            }
        });
        connection.requestWithHeader(CREATE_NOTE_URL, header, params);
    }

    public void fetchUser() {
        if (auth == null || !auth.isSessionValid()) {
            if (callback != null) {
                callback.onFail(true);
            }
            return;
        }
        final String token = auth.getToken();

        Map<String, String> params = new HashMap<String, String>();
        // Here the token is sent as a plain oauth_token parameter, with no header and no consumer
        // key.
        params.put("oauth_token", token);

        NetRequest connection = new NetRequest(new NetEventListener() {
            public void onHttpEvent(int msgType, Object obj) {
                switch (msgType) {
                    case 5: // 请求成功
                        if (callback != null) {
                            callback.onSuccess(new Bundle());
                        }
                        break;
                    case 11: // 请求出错

                        if (obj != null && obj instanceof com.torbedor.net.NetError) {
                            com.torbedor.net.NetError error = (com.torbedor.net.NetError) obj;
                            if (error.code == 500) {
                                int errorCode = parseErrorCode(error.body);
                                // Unlike createNote, only 207 maps to onFail(true); 1001 falls
                                // through to onFail(false).
                                if (errorCode == 207 && callback != null) {
                                    callback.onFail(true);
                                    return;
                                }
                            }
                        }
                        if (callback != null) {
                            callback.onFail(false);
                        }
                        break;
                }
            }
        });
        connection.request(USER_URL, params);
    }

    /**
     * Reads the integer error field of a JSON reply body; a body that is not JSON or lacks an
     * integer error yields 0, which matches neither special code and so leads to onFail(false).
     */
    public int parseErrorCode(String error) {
        try {
            JSONObject jsonObject = new JSONObject(error);
            int err = jsonObject.getInt("error");
            String msg = jsonObject.optString("message");

            LOG.E("", "" + err + "," + "msg:" + msg);

            return err;
        } catch (JSONException e) {
            LOG.E("", ""+error);
        }
        return 0;
    }

    public void setAuth(AccessToken auth) {
        this.auth = auth;
    }

    /**
     * Both requests report through this one callback, so a replacement also receives replies to
     * requests already in flight.
     */
    public void setCallback(YoudaoNoteCallback callback) {
        this.callback = callback;
    }


}
