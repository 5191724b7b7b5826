/*
 * Runs a MsgRequest for a URL and reports the outcome through ActionCallback in one of two styles.
 * fetchResult uses executeForResult and hands the callback the parsed Result object, or the
 * Exception on failure. fetch uses execute without parameters, checks that the response parses,
 * then hands over the raw string; failures arrive as the exception's toString() text. A null
 * callback means the request still runs but its outcome is discarded.
 */
package com.torbedor.iReader.message.data;

import java.util.Map;

public class ActionResultFetcher {


    public void fetchResult(String url, Map<String, String> params, final ActionCallback<Object> callback) {

        MsgRequest activityRequest = new MsgRequest(url, params);

        activityRequest.executeForResult(new CommonCallback<String>() {
            @Override
            public void onFail(Exception e) {
                // A network failure is passed through as the original exception.
                if (callback != null) callback.onActionFailed(e);

            }

            @Override
            public void onComplete(String result) {
                if (callback != null) {
                    // The try also covers callback.onActionSuccess. An exception thrown by the
                    // callback itself is therefore caught and reported to onActionFailed, so one
                    // response can produce both calls.
                    try {
                        Result<Object> parseResult = MsgResultParser.parse(result);
                        callback.onActionSuccess(parseResult);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onActionFailed(e);
                    }
                }
            }
        });
    }


    public void fetch(String url, final ActionCallback<String> callback) {
        // Sends no parameters, so only the URL shapes the request.
        MsgRequest activityRequest = new MsgRequest(url, null);
        activityRequest.execute(new CommonCallback<String>() {
            @Override
            public void onFail(Exception e) {
                if (callback != null) callback.onActionFailed(e.toString());

            }

            @Override
            public void onComplete(String result) {
                if (callback != null) {
                    try {
                        // 先校验结果能否解析，再回调原始字符串
                        MsgResultParser.parse(result);
                        // Runs only after parse succeeded; a parse failure skips success and goes
                        // to onActionFailed with the exception text.
                        callback.onActionSuccess(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onActionFailed(e.toString());
                    }
                }
            }
        });
    }


}
