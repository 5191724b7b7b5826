/*
 * Fetches and changes the user's book subscriptions over HTTP and reports each outcome to the
 * caller's listener on the UI thread. The subscribed list is paged by the server. The unsubscribed
 * list takes two requests: first the locally known subscribed ids are posted to a filter endpoint,
 * and the ids it returns are cached in filteredIds; then each page is a 20-id slice of that cache,
 * requested from the server and filled in from the local bookshelf. subscribeFilteredBooks depends
 * on that cache, so it does nothing until an unsubscribed load has filled it. Every request adds
 * the user name and sign parameters, and a null listener is simply skipped.
 */
package com.torbedor.iReader.bookshelf.fetcher;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookshelfItem;
import com.torbedor.iReader.bookshelf.item.SubscribeItem;
import com.torbedor.iReader.bookshelf.item.SubscribeListData;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpEvent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fendevia.util.QueryStringUtil;

public class SubscribeFetcher {
    private static final String TAG = "sub_" + SubscribeFetcher.class.getSimpleName();
    /**
     * Read from BookshelfManager on the first filter load and never reset afterwards, so this
     * instance keeps working from that first snapshot.
     */
    private List<Integer> subscribedIds;
    /**
     * Comma-joined form of subscribedIds, built once while empty and then reused as the POST body
     * of each filter request.
     */
    private String bookIds;
    /**
     * Ids returned by the filter request, where null means "not loaded yet". It is cleared
     * whenever page 1 of the unsubscribed list is requested, and it is cut into 20-id pages.
     */
    private List<String> filteredIds;

    public interface OnSuccessListener<D> {
        void onSuccess(D data);
    }

    public interface OnFailListener {
        void onFail(int errCode, String msg);
    }

    /**
     * Failure callback that also hands back the subject of the request (a book id or an id list),
     * so the caller knows which item failed.
     */
    public interface OnFailListener2<D> {
        void onFail(D data, int errCode, String msg);
    }

    public interface OnFetchListener<D> extends OnSuccessListener<D>, OnFailListener {

    }

    public interface OnFetchListener2<D> extends OnSuccessListener<D>, OnFailListener2<D> {

    }


    /**
     * Every result is delivered through runOnUiThread, so listeners may touch views even though
     * the HTTP callbacks arrive from the network layer.
     */
    private <D> void postSuccess(final OnSuccessListener<D> listener, final D data) {
        if (null != listener) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(data);
                }
            });
        }
    }

    private void postFail(final OnFailListener listener, final int errCode, final String msg) {
        if (null != listener) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(errCode, msg);
                }
            });
        }
    }

    /**
     * Same as postFail, but it also passes the request's subject to the listener.
     */
    private <D> void postFailWithData(final OnFailListener2<D> listener, final D data, final int errCode, final String msg) {
        if (null != listener) {
            PluginRely.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(data, errCode, msg);
                }
            });
        }
    }


    /**
     * Type 0 selects the subscribed list and any other value selects the unsubscribed list. For
     * the unsubscribed list, page 1 drops the cached ids so the filter request runs again; later
     * pages reuse the cache so their slices line up with the totals given on page 1.
     */
    public void loadSubscribeList(int type, final int page, final OnFetchListener<SubscribeListData> listener) {
        if (type == 0) {
            loadSubscribedPage(page, listener);
        } else {
            if (page == 1) {
                filteredIds = null;
            }
            loadUnsubscribedPage(page, listener);
        }
    }

    private void loadSubscribedPage(final int page, final OnFetchListener<SubscribeListData> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        map.put("page", String.valueOf(page));
        // Unlike the other requests, this URL is put through PluginRely.appendURLParam twice, and
        // "usr" is passed to toQueryString.
        String url = PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_SUBSCRIBED_LIST + QueryStringUtil.toQueryString(map, "usr")));
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int updateType, Object statusCode, Object... params) {
                String body;
                switch (updateType) {
                    // For response events, statusCode carries the response text. The envelope
                    // counts as success only when "code" is 0; a missing code becomes -1 and is
                    // reported as a failure.
                    case HttpEvent.EVENT_ON_RESPONSE: // response received
                        body = String.valueOf(statusCode);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {// fail
                                postFail(listener, code, jsonObject.optString("msg"));
                            } else {
                                // The "body" string is mapped by fastjson straight into
                                // SubscribeListData, so the server supplies the paging fields
                                // here.
                                SubscribeListData listData = JSON.parseObject(jsonObject.optString("body"), SubscribeListData.class);
                                postSuccess(listener, listData);
                            }
                        } catch (JSONException e) {
                            postFail(listener, -1, e.getMessage());
                        }
                        break;
                    // On a transport error, the event type itself is reported as the error code
                    // and statusCode's text becomes the message.
                    case HttpEvent.EVENT_ON_ERROR: // request failed
                        postFail(listener, updateType, String.valueOf(statusCode));
                        break;
                    default:break;
                }
            }
        }, null);
    }

    /**
     * Fetches one page of the unsubscribed list; this method is re-entered from
     * loadUnsubscribeFilter once the id cache is filled.
     */
    private void loadUnsubscribedPage(final int page, final OnFetchListener<SubscribeListData> listener) {
        // No cache yet, so the filter request runs first; its callback sets filteredIds and calls
        // back into this method with the same page and listener.
        if (null == filteredIds) {
            loadUnsubscribeFilter(page, listener);
            return;
        }
        // Page p covers ids (p-1)*20 up to p*20, clipped to the list end; with 45 ids, page 3
        // covers indices 40 to 44. The page must not start past the end of the list, or subList
        // throws.
        final List<String> pageIds = filteredIds.subList((page - 1) * 20, Math.min(page * 20, filteredIds.size()));
        // Holding this list lets the callback compute totals from the same list the page was cut
        // from, even if a page-1 reload replaces filteredIds meanwhile.
        final List<String> allIds = filteredIds;
        StringBuilder sb = new StringBuilder();
        final int listSize = pageIds.size();
        for (int i = 0; i < listSize; i++) {
            sb.append(pageIds.get(i));
            if (i < listSize - 1) {
                sb.append(",");
            }
        }
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public void onHttpEvent(int updateType, Object statusCode, Object... params) {
                String body;
                switch (updateType) {
                    case HttpEvent.EVENT_ON_RESPONSE: // response received
                        body = String.valueOf(statusCode);
                        try {
                            LOG.E(TAG, body);
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {// fail
                                postFail(listener, code, jsonObject.optString("msg"));
                                return;
                            }
                            // The response body is an object keyed by each book id string.
                            JSONObject jsonBody = jsonObject.optJSONObject("body");
                            SubscribeListData listData = new SubscribeListData();
                            listData.setPage(page);
                            listData.setTotal(allIds.size());
                            // Rounds up: 45 ids give 45/20 = 2 plus 1 for the remainder of 5, so 3
                            // pages. An empty list gives 0.
                            listData.setTotalPages(allIds.size() / 20 + (allIds.size() % 20 > 0 ? 1 : 0));
                            ArrayList<SubscribeItem> list = new ArrayList<>();
                            for (int i = 0; i < listSize; i++) {
                                String bookId = pageIds.get(i);
                                int id = 0;
                                // Ids missing from the response are skipped, so a page may hold
                                // fewer than 20 items.
                                if (!jsonBody.has(bookId)) {
                                    continue;
                                }
                                SubscribeItem item = JSON.parseObject(jsonBody.optString(bookId), SubscribeItem.class);
                                item.type = 2;
                                list.add(item);
                                // Only index 0 of page 1 is marked as first, and only when that id
                                // was present in the response; otherwise no item on the page is
                                // marked.
                                if (page == 1 && i == 0) {
                                    item.first = true;
                                }
                                // For items with book state 0, the name, cover, category, author,
                                // finished flag and intro are taken from the local bookshelf copy
                                // when one exists. An id that does not parse as an integer leaves
                                // 0, and 0 is then stored and looked up.
                                if (item.getBookState() == 0) {
                                    try {
                                        id = Integer.parseInt(bookId);
                                    } catch (Exception e) {
                                    }
                                    item.setBookId(id);
                                    BookshelfItem book = BookshelfManager.getInstance().findBookById(id);
                                    if (null != book) {
                                        item.setBookName(book.bookName);
                                        item.setCover(book.cover);
                                        item.setCategory(book.category);
                                        item.setAuthor(book.author);
                                        item.setFinishedFlag(book.isFinished() ? "Y" : "N");
                                        // A Detail is created when the server sent none, so that
                                        // the intro can be stored.
                                        if (null == item.getDetail()) {
                                            item.setDetail(new SubscribeItem.Detail());
                                        }
                                        item.getDetail().setIntro(book.intro);
                                    }
                                }
                            }
                            listData.setList(list);
                            postSuccess(listener, listData);
                        } catch (JSONException e) {
                            postFail(listener, -1, e.getMessage());
                        }
                        break;
                    case HttpEvent.EVENT_ON_ERROR: // request failed
                        postFail(listener, updateType, String.valueOf(statusCode));
                        break;
                    default:break;
                }
            }
        };
        // This URL, unlike the subscribed-list one, is not passed through appendURLParam.
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        map.put("bookIds", sb.toString());
        String url = URL.URL_UNSUBSCRIBED_LIST + QueryStringUtil.toQueryString(map, "");
        PluginRely.getUrlString(false, url, httpListener, null);

    }


    /**
     * Subscribes a single book by POST. Its id is echoed to the listener on success and on every
     * failure path.
     */
    public void subscribeBook(final int bookId, final OnFetchListener2<Integer> listener) {
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int updateType, Object statusCode, Object... params) {
                String body;
                switch (updateType) {
                    case HttpEvent.EVENT_ON_RESPONSE: // response received
                        body = String.valueOf(statusCode);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {// fail
                                postFailWithData(listener, bookId, code, jsonObject.optString("msg"));
                            } else {
                                postSuccess(listener, bookId);
                            }
                        } catch (JSONException e) {
                            postFailWithData(listener, bookId, -1, e.getMessage());
                        }
                        break;
                    case HttpEvent.EVENT_ON_ERROR: // request failed
                        postFailWithData(listener, bookId, updateType, String.valueOf(statusCode));
                        break;
                    default:break;
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String url = URL.URL_SUBSCRIBE + QueryStringUtil.toQueryString(map, "");
        try {
            // The form field "books" carries a JSON array; book 1234 gives
            // books=[{"bookId":1234}]. If the encoding exception is thrown, it is only printed and
            // the listener is never called.
            PluginRely.postUrlString(false, url, httpListener, null, "books=[{\"bookId\":" + bookId + "}]");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subscribes every cached unsubscribed id at once. With no cache, it returns without calling
     * the listener.
     */
    public void subscribeFilteredBooks(final OnFetchListener2<List<String>> listener) {
        if (null == filteredIds) {
            return;
        }
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int updateType, Object statusCode, Object... params) {
                String body;
                switch (updateType) {
                    case HttpEvent.EVENT_ON_RESPONSE: // response received
                        body = String.valueOf(statusCode);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {// fail
                                // The callback reads filteredIds when the response arrives, so the
                                // listener receives whatever list the field holds at that moment.
                                postFailWithData(listener, filteredIds, code, jsonObject.optString("msg"));
                            } else {
                                postSuccess(listener, filteredIds);
                            }
                        } catch (JSONException e) {
                            postFailWithData(listener, filteredIds, -1, e.getMessage());
                        }
                        break;
                    case HttpEvent.EVENT_ON_ERROR: // request failed
                        postFailWithData(listener, filteredIds, updateType, String.valueOf(statusCode));
                        break;
                    default:break;
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String url = URL.URL_SUBSCRIBE + QueryStringUtil.toQueryString(map, "");
        // The ids are appended unquoted; ids "12" and "34" give
        // books=[{"bookId":12},{"bookId":34}].
        StringBuilder sb = new StringBuilder();
        sb.append("books=[");
        int listSize = filteredIds.size();
        for (int i = 0; i < listSize; i++) {
            sb.append("{\"bookId\":");
            sb.append(filteredIds.get(i));
            sb.append("}");
            if (i < listSize - 1) {
                sb.append(",");
            }
        }
        sb.append("]");
        try {
            PluginRely.postUrlString(false, url, httpListener, null, sb.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike subscribe, this is a GET that carries the single id in the bookIds query parameter.
     * The id is echoed back to the listener as with subscribeBook.
     */
    public void unsubscribeBook(final int bookId, final OnFetchListener2<Integer> listener) {
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int updateType, Object statusCode, Object... params) {
                String body;
                switch (updateType) {
                    case HttpEvent.EVENT_ON_RESPONSE: // response received
                        body = String.valueOf(statusCode);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {// fail
                                postFailWithData(listener, bookId, code, jsonObject.optString("msg"));
                            } else {
                                postSuccess(listener, bookId);
                            }
                        } catch (JSONException e) {
                            postFailWithData(listener, bookId, -1, e.getMessage());
                        }
                        break;
                    case HttpEvent.EVENT_ON_ERROR: // request failed
                        postFailWithData(listener, bookId, updateType, String.valueOf(statusCode));
                        break;
                    default:break;
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        map.put("bookIds", String.valueOf(bookId));
        String url = URL.URL_UNSUBSCRIBE + QueryStringUtil.toQueryString(map, "");
        PluginRely.getUrlString(false, url, httpListener, null);
    }

    /**
     * Removes all subscriptions; success is reported with null because the listener's type is
     * Void.
     */
    public void unsubscribeAll(final OnFetchListener<Void> listener) {
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int updateType, Object statusCode, Object... params) {
                String body;
                switch (updateType) {
                    case HttpEvent.EVENT_ON_RESPONSE: // response received
                        body = String.valueOf(statusCode);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {// fail
                                postFail(listener, code, jsonObject.optString("msg"));
                            } else {
                                postSuccess(listener, null);
                            }
                        } catch (JSONException e) {
                            postFail(listener, -1, e.getMessage());
                        }
                        break;
                    case HttpEvent.EVENT_ON_ERROR: // request failed
                        postFail(listener, updateType, String.valueOf(statusCode));
                        break;
                    default:break;
                }
            }
        };
        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        // Built like the subscribed-list URL: "usr" is passed to toQueryString and the result goes
        // through appendURLParam twice.
        String url = PluginRely.appendURLParam(PluginRely.appendURLParam(URL.URL_UNSUBSCRIBE_ALL + QueryStringUtil.toQueryString(map, "usr")));
        PluginRely.getUrlString(false, url, httpListener, null);
    }

    /**
     * Posts the known subscribed ids to the filter endpoint, caches the returned ids and then
     * loads the requested page. The listener hears only the page result or a failure from either
     * request.
     */
    private void loadUnsubscribeFilter(final int page, final OnFetchListener<SubscribeListData> listener) {
        if (null == subscribedIds) {
            subscribedIds = BookshelfManager.getInstance().getSubscribedBookIds();
        }
        // With no subscriptions, no request is made: the listener gets an empty result with only
        // the page set. filteredIds stays null, so the next call runs this check again.
        if (subscribedIds.size() == 0) {
            SubscribeListData listData = new SubscribeListData();
            listData.setPage(page);
            postSuccess(listener, listData);
            return;
        }
        // Built only once, because subscribedIds is also fixed after its first load, which keeps
        // the two consistent.
        if (TextUtils.isEmpty(bookIds)) {
            StringBuilder sb = new StringBuilder();
            int idSize = subscribedIds.size();
            for (int i = 0; i < idSize; i++) {
                sb.append(subscribedIds.get(i));
                if (i < idSize - 1) {
                    sb.append(",");
                }
            }
            bookIds = sb.toString();
        }
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {

            @Override
            public void onHttpEvent(int updateType, Object statusCode, Object... params) {
                String body;
                switch (updateType) {
                    case HttpEvent.EVENT_ON_RESPONSE: // response received
                        body = String.valueOf(statusCode);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code", -1);
                            if (code != 0) {// fail
                                postFail(listener, code, jsonObject.optString("msg"));
                                return;
                            }
                            // The body is expected to be an array of ids; each one is taken as a
                            // string, in the server's order, and that order sets the page
                            // contents.
                            JSONArray jsonArray = jsonObject.optJSONArray("body");
                            List<String> idList = new ArrayList<>();
                            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                                String id = jsonArray.optString(i);
                                idList.add(id);
                            }
                            // The cache must be set before the call below; otherwise
                            // loadUnsubscribedPage would route straight back into this method.
                            filteredIds = idList;
                            loadUnsubscribedPage(page, listener);
                        } catch (JSONException e) {
                            postFail(listener, -1, e.getMessage());
                        }
                        break;
                    case HttpEvent.EVENT_ON_ERROR: // request failed
                        postFail(listener, updateType, String.valueOf(statusCode));
                        break;
                    default:break;
                }
            }
        };

        Map<String, String> map = new HashMap<>();
        map.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(map);
        String url = URL.URL_UNSUBSCRIBE_BOOKS_FILTER + QueryStringUtil.toQueryString(map, "");
        try {
            // The ids go as one form field, for example bookIds=12,34,56.
            PluginRely.postUrlString(false, url, httpListener, null, "bookIds=" + bookIds);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
