/*
 * Obtains the decryption token for one chapter or, when chapterId is -9527, for a whole book, and
 * can first download the chapter file itself. The DownloadInfo constructor sets up a
 * ChapterDownloader only when the chapter file is missing. start() runs that downloader, whose
 * listener then calls requestToken, or calls requestToken or onSuccess directly. requestToken
 * builds parameters that include the msgType and vipCode saved by an earlier run, posts them, and
 * hands event 5 to parseTokenResponse, which calls saveToken. A static map hands out one lock
 * object per book and chapter pair, shared with DrmPackTokenTask and getDrmTokenBytes. Failures
 * report resultCode, errorMessage, msgType and status to listeners through DrmResultInfo.
 */
package fendevia.drm;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DrmPath;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

import fendevia.download.DownloadTask;
import fendevia.download.DownloadListener;

/**
 * 请求加密Token下载任务
 */
public class DrmTokenTask extends BaseDownloadTask {

    /**
     * JSON key under which the Base64 token text is saved and read back.
     */
    private static final String TOKEN_KEY = "token";//加密TOKEN的键值

    /**
     * Static and guarded by synchronizing on itself; entries stay until clearLocks empties it.
     */
    private static ArrayMap<String, Object> lockMap = new ArrayMap<>();

    protected int bookId;
    private int chapterId;
    /**
     * Set only when the server answers with a non-zero code.
     */
    protected int status;                    // 返回的状态
    // 返回的错误码和错误信息
    private int resultCode;
    private String errorMessage;
    private ChapterDownloader chapterDownloader;
    private String chapterPath;
    private boolean notifyEnabled;
    private int msgType;
    protected String vipCode;
    private HttpChannel httpRequest;

    private final String KEY_MSG_TYPE = "msgtype";
    private final String KEY_VIP_CODE = "vipCode";
    private final String KEY_BOOK_ID = "bookId";
    private final String KEY_DEV_ID = "devId";
    private final String KEY_USR_NAME = "usrName";
    private final String KEY_CHAPTER_ID = "chapterId";
    private final String KEY_TYPE = "type";
    private final String KEY_FID = "fid";
    /**
     * Same string as KEY_VIP_CODE; it is used both for the request parameter and for reading the
     * server's reply.
     */
    private final String KEY_VIP_CODE_2 = "vipCode";

    /**
     * True from the id-based constructor. The DownloadInfo constructor leaves it false, which lets
     * an existing chapter token file end requestToken without a request.
     */
    private boolean refreshNeeded;    // 是否需要刷新token
    /**
     * Set only by the DownloadInfo constructor. When true, no token is requested and the task
     * succeeds once the chapter is present.
     */
    private boolean skipDrm;

    /**
     * @param bookId       书籍id
     * @param chapterId    章节id
     */
    public DrmTokenTask(int bookId, int chapterId, boolean notifyEnable) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.notifyEnabled = notifyEnable;
        // Forces a request even when a chapter token file already exists.
        this.refreshNeeded = true;

        com.torbedor.iReader.account.AccountHelper.prepare();
    }

    /**
     * No downloader is created when the chapter file already exists, so start() goes straight to
     * the token step.
     */
    public DrmTokenTask(DownloadInfo downloadInfo, boolean notifyEnabled) {
        this.bookId = downloadInfo.bookId;
        this.chapterId = downloadInfo.chapterId;
        this.chapterPath = PATH.getSerializedEpubChapPathName(bookId, chapterId);
        this.skipDrm = downloadInfo.skipDrm;
        if (!FILE.isExist(chapterPath)) {
            //先下载章节
            chapterDownloader = new ChapterDownloader(bookId, downloadInfo.downloadUrl, chapterPath, true, "epub");
            chapterDownloader.setListener(new DownloadListener() {
                @Override
                public void update(DownloadTask task, boolean result, Object body) {
                    if (result) {
                        if (notifyEnabled) {
                            // Reads the notifyEnabled constructor argument captured by the
                            // listener, not the field.
                            APP.sendMessage(90074, Integer.valueOf(chapterId));
                        }

                        // Uses downloadInfo.skipDrm captured from the constructor, which matches
                        // the skipDrm field set above.
                        if (!downloadInfo.skipDrm) {
                            //章节下载完成，下载加密Token
                            requestToken();
                        } else {
                            onSuccess();
                        }
                    } else {
                        fail(body);
                    }
                }
            });
        }

    }

    /**
     * chapterId is sent only in chapter mode. loadMsgTypeAndVipCode runs first, so type and
     * vipCode come from the previously saved token file, and vipCode is added only when it is
     * non-empty.
     */
    private final Map<String, String> buildParams() {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put(KEY_BOOK_ID, String.valueOf(bookId));
        if (isChapterMode()) {
            params.put(KEY_CHAPTER_ID, String.valueOf(chapterId));
        }

        params.put(KEY_DEV_ID, Util.urlEncode(DeviceInfor.getDeviceId()));

        Account acc = Account.getInstance();
        params.put(KEY_USR_NAME, acc.getUserName());
        com.torbedor.iReader.account.AccountHelper.appendParams(params);

        // Also overwrites the msgType and vipCode fields, which onFailed later reports in
        // DrmResultInfo.
        loadMsgTypeAndVipCode();
        params.put(KEY_TYPE, String.valueOf(msgType));
        params.put(KEY_FID, String.valueOf(72));

        if (!STR.isEmptyNull(vipCode)) {
            params.put(KEY_VIP_CODE_2, vipCode);
        }

        return params;
    }

    /**
     * 创建drm文件目录
     *
     * @param fileName full file path name, like this : name/name2/name3/naem4.txt
     */
    private void createParentDir(String fileName) {
        // Example: "a/b/c.txt" yields "a/b", which is then created.
        String path = fileName.substring(0, fileName.lastIndexOf(File.separator));
        FILE.createDir(path);
    }

    /**
     * 下载章节的DRM Token
     */
    private void requestToken() {
        //如果已经下载过就不用再下载了
        if (isChapterMode() && !refreshNeeded && FILE.isExist(DrmPath.getChapterTokenPath(bookId, chapterId))) {
            // In chapter mode, when no refresh is needed and the token file already exists, the
            // task succeeds without a network call.
            onSuccess();
            return;
        }

        // Book mode (chapterId -9527) uses the whole-book token URL.
        String url = isChapterMode() ? URL.URL_DRM_CHAP_TOKEN_DOWNLOAD : URL.URL_DRM_TOKEN_DOWNLOAD;
        Map<String, String> params = buildParams();
        httpRequest = new HttpChannel(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(int eventType, Object data) {
                switch (eventType) {
                    case 0:// 网络问题
                    {
                        LOG.E("DRM", data == null ? "" : (String) data);
                        // Marks a network failure so it can be told apart from server codes and
                        // cancellation.
                        resultCode = -9527;
                        errorMessage = data == null ? null : (String) data;
                        onFailed();
                    }
                    break;

                    case 5: {
                        String path = DrmPath.getChapterTokenPath(bookId, chapterId);
                        // Rechecked when the reply arrives: if the token file appeared in the
                        // meantime, for example written by DrmPackTokenTask, and no refresh is
                        // required, the reply is ignored.
                        if (isChapterMode() && !refreshNeeded && FILE.isExist(path)) {
                            onSuccess();
                        } else {
                            if (parseTokenResponse((String) data)) {
                                LOG.I("GZGZ_FEE", "DrmTokenTask Task 下载完成：" + DrmPath.getChapterTokenPath(bookId, chapterId));
                                onSuccess();
                            } else {
                                onFailed();
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            }

        });
        if (PluginRely.isDebuggable()) {
            LOG.I("DRM_Download", "开始下载DRM 下载章节id：" + chapterId);
        }
        httpRequest.request(URL.appendURLParamNoSign(url), params);
    }

    /**
     * 清除所有章节锁
     */
    public static void clearLocks() {
        // After clearing, getLock hands out new objects, so a thread still synchronized on an old
        // one does not exclude callers that get a new one.
        synchronized (lockMap) {
            lockMap.clear();
        }
    }

    /**
     * msgType is reset to 0 on every call but vipCode is not, so vipCode keeps its previous value
     * when no file exists. The file's "msgtype" holds what saveToken stored from the server's
     * "type" field.
     */
    private void loadMsgTypeAndVipCode() {
        msgType = 0;
        String filePath = isChapterMode() ? DrmPath.getChapterTokenPath(bookId, chapterId) : DrmPath.getBookTokenPath(bookId);
        if (FILE.isExist(filePath)) {
            String data = FILE.read(filePath);
            try {
                // A file that does not parse to a JSON object throws; the catch logs it and
                // msgType stays 0.
                JSONObject jsonObject = (JSONObject) new JSONTokener(data).nextValue();
                msgType = jsonObject.optInt(KEY_MSG_TYPE);
                vipCode = jsonObject.optString(KEY_VIP_CODE);
            } catch (Exception e) {
                LOG.E("DRM", "getDrmMsgTypeAndVipCode");
            }
        }
    }

    /**
     * 以Byte[]形式获取byte[]型Drm键
     */
    public static byte[] getDrmTokenBytes(int bookId, int chapterId, StringBuilder sb) {
        // sb is an optional diagnostic trail; when it is null, nothing is recorded.
        if (sb != null) {
            sb.append("getDrmToken");
            sb.append(",time=");
            sb.append(Util.getTimeFormatStr(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss SSS"));
            sb.append(",bookId=");
            sb.append(bookId);
            sb.append(",chapterId=");
            sb.append(chapterId);
        }

        byte[] byteToken = null;
        // A null lock (book id not positive or chapter id negative) makes the method return null
        // without touching any file.
        Object lock = getLock(bookId, chapterId);
        if (lock != null) {
            synchronized (lock) {
                String fileName = DrmPath.getChapterTokenPath(bookId, chapterId);
                if (FILE.isExist(fileName)) {
                    String jsonStr = FILE.read(fileName);
                    String strToken = "";
                    try {
                        JSONObject jsonObject = (JSONObject) new JSONTokener(jsonStr).nextValue();
                        strToken = jsonObject.optString(TOKEN_KEY);
                        if (sb != null) {
                            sb.append(",drmExpandToken=");
                            sb.append(strToken);
                        }
                        // An empty token leaves byteToken null so the raw key file below is tried.
                        if (!STR.isEmptyNull(strToken)) {
                            byteToken = BASE64.decode(strToken);//Base64解码
                        }
                    } catch (Exception e) {
                        if (sb != null) {
                            sb.append(",Exception=");
                            sb.append(e.getMessage());
                            sb.append(", drm=");
                            // At most the first 2000 characters of the file are appended.
                            sb.append(jsonStr.length() > 2000 ? jsonStr.substring(0, 2000) : jsonStr);
                        }
                    }
                }
                // Fallback to the chapter key file, read as raw bytes with no Base64 step.
                if (byteToken == null) {
                    if (sb != null) {
                        sb.append(",byteToken == null");
                    }
                    //尝试读取章节key文件
                    String keyPath = DrmPath.getChapterKeyPath(bookId, chapterId);
                    if (FILE.isExist(keyPath)) {
                        byteToken = FILE.readToByte(keyPath);
                        if (sb != null) {
                            sb.append(",drmToken=");
                            sb.append(BASE64.encode(byteToken));
                        }
                    }
                }
            }
        }
        return byteToken;
    }

    /**
     * Chapter mode creates the directory and writes the JSON under the chapter lock. Book mode
     * writes the JSON without a lock, ignoring that write's result, and then writes the
     * Base64-decoded token to the book key path. Success means writeFileReturnError returned an
     * empty string.
     */
    private boolean saveToken(String tokenStr, int msgType, String vipCode) {
        try {
            boolean chapterMode = isChapterMode();
            String strTokenSave = "";
            String epubKey = chapterMode ? "" : DrmPath.getBookKeyPath(bookId);
            String path = chapterMode ? DrmPath.getChapterTokenPath(bookId, chapterId) : DrmPath.getBookTokenPath(bookId);
            JSONObject obj = new JSONObject();
            obj.putOpt(TOKEN_KEY, tokenStr);
            obj.putOpt(KEY_MSG_TYPE, msgType);
            obj.putOpt(KEY_VIP_CODE, vipCode);
            if (chapterMode) {// 章节加密KEY
                createParentDir(path);
                Object lock = getLock(bookId, chapterId);
                if (lock != null) {
                    synchronized (lock) {
                        strTokenSave = FILE.writeFileReturnError(obj.toString().getBytes(), path);
                    }
                }
            } else {// autoepub加密KEY
                FILE.writeFile(obj.toString().getBytes(), path);
                strTokenSave = FILE.writeFileReturnError(BASE64.decode(tokenStr), epubKey);
            }

            if (STR.isEmptyNull(strTokenSave)) {
                return true;
            } else {
                errorMessage = "writeFileReturnError=" + strTokenSave;
                return false;
            }
        } catch (Exception e) {
            // Exceptions are reported through CrashHandler and also recorded in errorMessage for
            // DrmResultInfo.
            CrashHandler.throwCustomCrash(e);
            e.printStackTrace();
            LOG.E("DRM", "writeDrmFile");
            errorMessage = "writeDrmFile=" + e.getMessage();
            return false;
        }
    }

    /**
     * 是否是章节形式下载key
     */
    private boolean isChapterMode() {
        // -9527 is the chapter id that selects whole-book mode.
        return -9527 != chapterId;
    }

    /**
     * 获取章节解密文件对应的锁
     */
    public static Object getLock(int bookId, int chapterId) {
        // Book mode's chapter id -9527 falls under this guard, so it never gets a lock.
        if (bookId <= 0 || chapterId < 0) {
            return null;
        }

        // Book 12, chapter 34 gives the key "12_34". Repeated calls return the same object until
        // clearLocks runs.
        String key = bookId + "_" + chapterId;
        synchronized (lockMap) {
            Object object = lockMap.get(key);
            if (object == null) {
                object = new Object();
                lockMap.put(key, object);
            }
            return object;
        }
    }

    /**
     * 解析token返回包体
     *
     * @return token解析并保存是否成功
     */
    private boolean parseTokenResponse(String json) {
        // Chapter mode reads only the first entry of body. Book mode reads the token from body but
        // type and vipCode from the top-level object. An empty token fails before anything is
        // written, and a non-zero code records status and msg instead.
        try {
            JSONObject jsonObject = new JSONObject(json);
            resultCode = jsonObject.optInt("code");
            if (resultCode == 0) {
                JSONObject body = jsonObject.optJSONObject("body");
                String tokenStr = "";
                int tokenType = 0;
                String vipCode = "";
                if (isChapterMode()) {
                    if (body.keys() != null && body.keys().hasNext()) {
                        // 只处理第1个
                        Object key = body.keys().next();
                        JSONObject tokenObject = (JSONObject) body.opt((String) key);
                        tokenStr = tokenObject.optString(TOKEN_KEY);
                        tokenType = tokenObject.optInt(KEY_TYPE);
                        vipCode = tokenObject.optString(KEY_VIP_CODE_2);
                    }
                } else {
                    tokenStr = body.optString(TOKEN_KEY);
                    tokenType = jsonObject.optInt(KEY_TYPE);
                    vipCode = jsonObject.optString(KEY_VIP_CODE_2);
                }

                if (STR.isEmptyNull(tokenStr)) {
                    errorMessage = "on parseDRMTokenType:: STR.isEmptyNull(token)=true";
                    return false;
                }
                boolean isSaveSuccess = saveToken(tokenStr, tokenType, vipCode);
                if (!isSaveSuccess) {
                    // Adds the result of Util.testWriteFile and the token to the message saveToken
                    // already set.
                    errorMessage = "on parseDRMTokenType:: writeDrmFile fail ; " + Util.testWriteFile() + " ; token=" + tokenStr + " ; mErrorMessage=" + errorMessage;
                }

                return isSaveSuccess;
            } else {
                status = jsonObject.optInt("status");
                errorMessage = jsonObject.optString("msg");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "on parseDRMTokenType catch::" + e.getMessage() + " ; json=" + json;
            // Caps the message at 1000 characters, since it embeds the whole response text.
            if (errorMessage.length() > 1000) {
                errorMessage = errorMessage.substring(0, 1000);
            }
            return false;
        }
    }

    @Override
    public void cancel() {
        // onFailed fires only when a request was already created. Setting httpRequest to null
        // stops a second cancel from reporting again.
        super.cancel();
        if (chapterDownloader != null) {
            chapterDownloader.cancel();
        }
        if (httpRequest != null) {
            httpRequest.cancel();
            resultCode = -1;
            errorMessage = "取消网络请求";
            onFailed();
            httpRequest = null;
        }
    }

    @Override
    public void start() {
        super.start();

        // With no network it fails before either the chapter download or the token request.
        if (Device.getNetType() == -1) {
            fail("HTTP.NET_TYPE_INVALID");
        } else {
            if (chapterDownloader != null) {
                chapterDownloader.start();
            } else {
                if (!skipDrm) {
                    requestToken();
                } else {
                    onSuccess();
                }
            }
        }

    }

    @Override
    protected void onFailed() {
        // Does not call super; it finishes the task and then sends the failure details to
        // listeners.
        finishTask();
        DrmResultInfo resultInfo = new DrmResultInfo(resultCode, errorMessage, bookId, chapterId, msgType, status);
        notifyResult(false, resultInfo);
    }

    @Override
    protected int getBookId() {
        return bookId;
    }

    @Override
    public void pause() {
        super.pause();
        if (chapterDownloader != null) {
            chapterDownloader.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (chapterDownloader != null) {
            chapterDownloader.resume();
        }
    }

    @Override
    public String getTaskKey() {
        // Book mode gives keys ending in "_-9527".
        return "DrmTokenTask_" + bookId + "_" + chapterId;
    }
}
