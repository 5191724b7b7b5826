/*
 * Downloads decryption tokens for several chapters of one book in a single request and stores each
 * chapter's token as a small JSON file. start() checks for a network, builds the request
 * parameters and sends them. The listener sends event 0 to onFailed and event 5 to
 * parsePackResponse, whose boolean picks onSuccess or onFailed. Each file is written while holding
 * the per-chapter lock from DrmTokenTask.getLock, the same lock DrmTokenTask.getDrmTokenBytes
 * takes when it reads that file. On success a message carrying the chapterIds string and the book
 * id is broadcast.
 */
package fendevia.drm;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DrmPath;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 批量请求密钥下载
 * 下载批量 key
 */
final class DrmPackTokenTask extends BaseDownloadTask {

    /**
     * The keys written into each saved JSON file: "token", "msgtype" and "vipCode" are the names
     * DrmTokenTask reads back in getDrmTokenBytes and loadMsgTypeAndVipCode, so they must stay in
     * step.
     */
    private final String KEY_TOKEN = "token";
    private final String KEY_MSG_TYPE = "msgtype";
    private final String KEY_VIP_CODE = "vipCode";
    protected int bookId;
    /**
     * Sent to the server as-is and reused in the task key and the success message; its format is
     * never parsed here.
     */
    private String chapterIds;
    private HttpChannel httpRequest;
    private final String KEY_BOOK_ID = "bookId";
    private final String KEY_DEV_ID = "devId";
    private final String KEY_USR_NAME = "usrName";
    private final String KEY_CHAPTER_IDS = "chapterIds";
    private final String KEY_FID = "fid";

    public DrmPackTokenTask(int auto_book_id, String chapterIds) {
        super();
        this.bookId = auto_book_id;
        this.chapterIds = chapterIds;
    }

    /**
     * Derives the directory from the token path of chapter 0, on the rule that every chapter token
     * file of the book shares that directory; it runs once, before any token is written.
     */
    private void createParentDir() {
        // token key 文件路径
        String filePath = DrmPath.getChapterTokenPath(bookId, 0);
        // Cuts the path at the last separator, so a path ending in a file name yields its folder.
        int index = filePath.lastIndexOf(File.separator);
        String path = filePath.substring(0, index);
        FILE.createDir(path);
    }

    /**
     * Builds the form parameters: the device id is URL-encoded, the user name comes from the
     * current Account, and AccountHelper.appendParams adds its own entries to the same map before
     * fid is set.
     */
    private final Map<String, String> buildParams() {
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put(KEY_BOOK_ID, String.valueOf(bookId));
        params.put(KEY_DEV_ID, Util.urlEncode(DeviceInfor.getDeviceId()));
        params.put(KEY_CHAPTER_IDS, String.valueOf(chapterIds));

        Account acc = Account.getInstance();
        params.put(KEY_USR_NAME, acc.getUserName());
        com.torbedor.iReader.account.AccountHelper.appendParams(params);
        params.put(KEY_FID, String.valueOf(72));

        return params;
    }

    /**
     * Only a top-level code of 0 counts as success. Each key in body names a chapter by the digits
     * after its last underscore, so a key ending in "_1024" saves chapter 1024. The server's
     * "type" field is stored as "msgtype". A missing body, a non-object entry or a non-numeric
     * suffix throws, and the catch returns false even when earlier chapters were already written.
     */
    private boolean parsePackResponse(String json) {

        Boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(json);
            int resultCode = jsonObject.optInt("code");
            if (resultCode == 0) {
                JSONObject body = jsonObject.optJSONObject("body");
                Iterator<String> it = body.keys();
                createParentDir();
                while (it.hasNext()) {
                    String key = it.next();
                    JSONObject tokenObject = (JSONObject) body.opt(key);
                    int chapId = Integer.parseInt(key.substring(key.lastIndexOf("_") + 1, key.length()));
                    String tokenStr = tokenObject.optString(KEY_TOKEN);
                    int msgType = tokenObject.optInt("type");
                    String vipCode = tokenObject.optString(KEY_VIP_CODE);
                    saveToken(chapId, tokenStr, msgType, vipCode);
                }
                // Reached only after every entry in body has been handled without an exception.
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E("DRM_PACK", "parseDRMPackToken: " + e.getMessage());
        }

        return result;

    }

    /**
     * Write failures are logged and swallowed so the parse loop continues with the next chapter.
     * When getLock returns null (book id not positive or chapter id negative), nothing is written.
     */
    private void saveToken(int chapterId, String tokenStr, int msgType, String vipCode) {
        try {
            JSONObject obj = new JSONObject();
            obj.putOpt(KEY_TOKEN, tokenStr);
            obj.putOpt(KEY_MSG_TYPE, msgType);
            obj.putOpt(KEY_VIP_CODE, vipCode);
            String fileName = DrmPath.getChapterTokenPath(bookId, chapterId);
            Object lock = DrmTokenTask.getLock(bookId, chapterId);
            if (lock != null) {
                synchronized (lock) {
                    FILE.writeFile(obj.toString().getBytes(), fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E("DRM_PACK", "writeDrmFile");
        }
    }

    @Override
    public void start() {
        super.start();

        // With no network the task fails at once and no request is sent.
        if (Device.getNetType() == -1) {
            onFailed();
        } else {
            Map<String, String> params = buildParams();
            httpRequest = new HttpChannel(new OnHttpEventListener() {
                @Override
                public void onHttpEvent(int eventType, Object data) {
                    switch (eventType) {
                        case 0:// 网络问题
                        {
                            LOG.E("DRM_PACK", data == null ? "" : (String) data);
                            onFailed();
                        }
                        break;

                        case 5: {
                            // Event 5 delivers the response text, which decides between success
                            // and failure.
                            boolean parseResult = parsePackResponse((String) data);
                            if (parseResult) {
                                onSuccess();
                            } else {
                                onFailed();
                            }
                        }
                        break;
                        default:
                            break;
                    }
                }
            });
            // The URL is extended by URL.appendURLParamNoSign before the parameter map is posted.
            httpRequest.request(URL.appendURLParamNoSign(URL.URL_DRM_PACK_TOKEN_DOWNLOAD), params);

        }
    }

    @Override
    protected void onSuccess() {
        super.onSuccess();
        // Passes the same chapterIds string that went to the server, together with the book id.
        APP.sendMessage(90075, chapterIds, bookId, 0);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    public String getTaskKey() {
        // Includes the whole chapterIds string, so different batches for the same book get
        // different keys.
        return "DrmPackTokenTask_" + bookId + "_DRM_" + chapterIds;
    }
}
