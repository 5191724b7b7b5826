/*
 * Fetches message groups and paged message lists through MsgRequest, then parses the text with
 * MsgResultParser.parseGroups or parseList into a Result<MsgBody>. Each method builds its own
 * parameter map, with moduleType always included. Request failures reach the caller as a new
 * NetworkErrorException, and the original exception is dropped. Parse failures are forwarded as
 * thrown. Neither method null-checks callback, so it must be non-null.
 */
package com.torbedor.iReader.message.data;

import android.accounts.NetworkErrorException;

import java.util.HashMap;
import java.util.Map;

public class MsgListFetcher {


    public void fetchGroups(String moduleType, final CommonCallback<Result<MsgBody>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", moduleType);
        MsgRequest activityRequest = new MsgRequest("/zybk/api/message/groups", params);
        activityRequest.execute(new CommonCallback<String>() {
            @Override
            public void onFail(Exception e) {
                // Replacing the cause lets callers tell transport failures from parse failures by
                // exception type alone, but the original details are not kept.
                callback.onFail(new NetworkErrorException());

            }

            @Override
            public void onComplete(String result) {
                try {
                    Result<MsgBody> parseResult = MsgResultParser.parseGroups(result);
                    // Parse errors, and any exception thrown by callback.onComplete inside this
                    // try, are routed to onFail.
                    callback.onComplete(parseResult);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail(e);
                }
            }
        });
    }


    public void fetchListByGroup(String moduleType, String groupType, String lastId, final CommonCallback<Result<MsgBody>> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("moduleType", moduleType);
        params.put("groupType", groupType);
        // lastId is put as given; HashMap accepts a null value. Every request asks for a fixed
        // size of "10".
        params.put("lastId", lastId);
        params.put("size", "10");
        MsgRequest activityRequest = new MsgRequest("/zybk/api/message/listByGroup", params);
        activityRequest.execute(new CommonCallback<String>() {
            @Override
            public void onFail(Exception e) {
                callback.onFail(new NetworkErrorException());

            }

            @Override
            public void onComplete(String result) {
                try {
                    Result<MsgBody> parseResult = MsgResultParser.parseList(result);
                    callback.onComplete(parseResult);
                } catch (Exception e) {
                    // Same routing as fetchGroups, without printing the stack trace.
                    callback.onFail(e);
                }
            }
        });
    }


}
