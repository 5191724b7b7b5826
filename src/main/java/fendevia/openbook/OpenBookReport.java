/*
 * Report for a failed book open, built from a string parameter map that carries the scene reason,
 * the book path and id, and a serialized-epub flag. getSeverity maps the scene code to a severity
 * and a user message. It checks network or sdcard availability, so failures with those causes
 * become INFO rather than WARNING. cleanUpFiles deletes local files tied to the failure, chosen by
 * scene. deleteBookFiles picks between a per-chapter serialized layout and an older book-level
 * token file, using the flag parsed in the constructor.
 */
package fendevia.openbook;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.drm.DrmPath;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubChecker;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.report.Severity;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.util.Map;

import fendevia.report.BaseReport;
import fendevia.report.ReportEnv;

/**
 * 打开书失败日志上报
 */
public class OpenBookReport extends BaseReport {
    public static final String KEY_IS_OPEN_BOOK = "isOpenBook";
    public static final String KEY_SERIALIZED_EPUB_MARK = "serialized_epub_mark";
    public static final String KEY_RES_TYPE = "res_type";
    public static final String KEY_CHAPTER_ID = "chapter_id";
    public static final String KEY_CHAP_PATH = "chapPath";
    public static final String KEY_BOOK_ID = "book_id";
    public static final String KEY_BOOK_PATH = "bookPath";

    public static final int REPORT_TYPE = 2;

    /**
     * Possible values of the "scene_reason" parameter. Both switches parse that string and compare
     * it against these codes; any other number falls into the default branch.
     */
    public static final int SCENE_DRM_NO_NET = 1;
    public static final int SCENE_DRM_RETRY = 2;
    public static final int SCENE_NO_AUTHOR = 3;
    public static final int SCENE_SDCARD_CHAP = 4;
    public static final int SCENE_CHAP_FAIL = 5;
    public static final int SCENE_SDCARD_OPEN = 6;
    public static final int SCENE_OPEN_FAIL = 7;
    public static final int SCENE_ERROR = 8;
    /**
     * 失败场景
     */
    private String sceneReason;
    /**
     * 书籍文件路径
     */
    private String bookPath;

    /**
     * 书籍ID
     */
    private String bookId;

    /**
     * 是否使用新方式的书籍解析
     */
    private boolean serialized = false;

    public OpenBookReport(ReportField reportField, Map<String, String> params) {
        super(reportField, params);
        // Kept as a raw string and converted with Integer.valueOf inside each switch.
        sceneReason = params.get("scene_reason");

        bookPath = params.get(KEY_BOOK_PATH);
        bookId = params.get(KEY_BOOK_ID);
        // Only a value that parses to 1 sets serialized. "0", "2", an empty or absent value, or
        // non-numeric text such as "yes" all leave it false.
        String serializedEpubMark = params.get(KEY_SERIALIZED_EPUB_MARK);
        try {
            if (!StringUtil.isEmpty(serializedEpubMark)) {
                int serializedMark = Integer.parseInt(serializedEpubMark);
                if (serializedMark == 1) {
                    serialized = true;
                } else {
                    serialized = false;
                }
            } else {
                serialized = false;
            }
        } catch (NumberFormatException e) {
            serialized = false;
            e.printStackTrace();
        }
    }

    @Override
    public Severity getSeverity() {
        switch (Integer.valueOf(sceneReason)) {
            case SCENE_DRM_NO_NET:          // 1
            case SCENE_DRM_RETRY:           // 2
                // Scenes 1 and 2 share one path. Without network the result is INFO with the
                // no-net message; with network it is WARNING with the same message as
                // SCENE_NO_AUTHOR.
                if (!ReportEnv.isNetworkAvailable()) {
                    setMessage(APP.getString(R.string.open_book_drm_no_net));
                    return Severity.INFO;
                } else {
                    setMessage(APP.getString(R.string.open_book_no_author));
                    return Severity.WARNING;
                }
            case SCENE_NO_AUTHOR:
                setMessage(APP.getString(R.string.open_book_no_author));
                return Severity.WARNING;
            case SCENE_SDCARD_CHAP:
            case SCENE_CHAP_FAIL:
                // Chapter scenes 4 and 5 are downgraded to INFO only when the sdcard is
                // unavailable; otherwise they give a chapter-failure WARNING.
                if (!ReportEnv.isSdcardAvailable()) {
                    setMessage(APP.getString(R.string.open_book_no_sdcard));
                    return Severity.INFO;
                } else {
                    setMessage(APP.getString(R.string.append_chap_fail));
                    return Severity.WARNING;
                }
            case SCENE_SDCARD_OPEN:
            case SCENE_OPEN_FAIL:
                if (!ReportEnv.isSdcardAvailable()) {
                    setMessage(APP.getString(R.string.open_book_no_sdcard));
                    return Severity.INFO;
                } else {
                    setMessage(APP.getString(R.string.open_book_fail));
                    return Severity.WARNING;
                }
            // SCENE_ERROR and unknown codes return without calling setMessage. Only ERROR is
            // stronger than WARNING.
            case SCENE_ERROR:
                return Severity.ERROR;
            default:
                return Severity.INFO;
        }
    }

    @Override
    public void cleanUpFiles() {
        switch (Integer.valueOf(sceneReason)) {
            case SCENE_DRM_NO_NET:          // 1
            case SCENE_DRM_RETRY:           // 2
            case SCENE_NO_AUTHOR:
                // Scenes 1–3 delete the two monitor log paths (each existence-checked with
                // isDirExist) and then the book's own files.
                String logTxt = PATH.getMonitorLogPath();
                String errors = PATH.getMonitorHttpChannelErrLogPath();
                if (FILE.isDirExist(logTxt)) {
                    deleteFile(new File(logTxt));
                }
                if (FILE.isDirExist(errors)) {
                    deleteFile(new File(errors));
                }
                deleteBookFiles();
                break;
            case SCENE_SDCARD_CHAP:
            case SCENE_CHAP_FAIL:
                // Chapter scenes record the book id in the report, then delete only the book file
                // and the chapter file named by chapPath in reportMap. They do not go through
                // deleteBookFiles.
                addParam(KEY_BOOK_ID, bookId);
                if (FILE.isExist(bookPath)) {
                    deleteFile(new File(bookPath));
                }
                String chapPath = reportMap.get(KEY_CHAP_PATH);
                if (FILE.isExist(chapPath)) {
                    deleteFile(new File(chapPath));
                }
                break;
            case SCENE_SDCARD_OPEN:
            case SCENE_OPEN_FAIL:
                deleteBookFiles();
                break;
            default:
                break;
        }
    }

    /**
     * 删除书籍、章节本地文件
     */
    private void deleteBookFiles() {
        // Both ids are parsed before anything is deleted, and any parse failure deletes nothing.
        // The chapter id is read only for serialized books, so a report without chapter_id still
        // proceeds when serialized is false.
        addParam(KEY_BOOK_ID, bookId);
        int bookid_;
        int chapterId_ = 0;
        try {
            bookid_ = Integer.parseInt(bookId);
            if (serialized) {
                chapterId_ = Integer.parseInt(reportMap.get(KEY_CHAPTER_ID));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            // ID 解析失败，不删除
            return;
        }
        if (serialized) {
            // new epub
            // 1. 解析文件夹中清除
            String bookPath = PATH.getSerializedEpubBookResDir(bookid_);
            // The parsed resource directory is removed only when SerializedEpubChecker reports the
            // book as activated. The chapter-list file is removed whenever it exists.
            if (SerializedEpubChecker.isActivated(bookid_)) {
                deleteFile(new File(bookPath));
            }

            // 章节列表文件
            String bookChapsName = PATH.getChapListPathName_New(bookid_);
            if (FILE.isExist(bookChapsName)) {
                deleteFile(new File(bookChapsName));
            }

            // 2. 章节解析文件
            String pathName;
            // The chapter parse, token and key files below are all located by the same book id and
            // chapter id pair.
            pathName = PATH.getSerializedEpubChapPathName(bookid_, chapterId_);
            if (FILE.isExist(pathName)) {
                deleteFile(new File(pathName));
            }

            // 3. 章节 drm 文件
            pathName = DrmPath.getChapterTokenPath(bookid_, chapterId_);
            if (FILE.isExist(pathName)) {
                deleteFile(new File(pathName));
            }

            // 4. 章节 ibml 文件
            pathName = DrmPath.getChapterKeyPath(bookid_, chapterId_);
            if (FILE.isExist(pathName)) {
                deleteFile(new File(pathName));
            }
        } else {
            // old epub
            String pathName = DrmPath.getBookTokenPath(Integer.valueOf(bookId));
            if (!StringUtil.isEmpty(pathName)) {
                deleteFile(new File(pathName));
            }
        }


        // 书籍本地文件
        if (FILE.isExist(bookPath)) {
            deleteFile(new File(bookPath));
        }
    }
}
