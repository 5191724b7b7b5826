/*
 * Turns cloud-shelf server JSON into CloudBook and CloudBookInfo records, builds book identifiers
 * and note keys, and supplies sort orders for cloud books, notes, highlights and bookmarks.
 * Opening a cloud book starts in openCloudBookDetail, which either resumes a running serialized
 * download or requests the book detail over HTTP. BookDetailCallback then parses the reply with
 * parseBookInfo and, depending on the result, rewrites the local CloudBook, starts or resumes a
 * download, or accepts a chapter pack. Results reach the caller only through
 * BookOperationListener, and every call to it is posted to the supplied Handler. The CloudBook
 * passed in is mutated in place, so its id, flags and file path can change before the listener
 * sees it.
 */
package com.torbedor.iReader.cloud3;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.cloud3.vo.BookKey;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudBookInfo;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.core.ebk3.DownloadManager;
import com.torbedor.iReader.core.serializedEpub.bean.BookCatalog;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.net.HttpChannel2;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpEvent;
import com.torbedor.net.HttpEventListener;
import fendevia.download.DownloadObserver;
import fendevia.download.DownloadTask;
import fendevia.epub.BookShelfManager;
import fendevia.epub.PackFeeManager;
import fendevia.store.BookStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudUtil {
    public static final String CLOUD_TAG = "Cloud";

    public static final String SHA1_ALGORITHM = "SHA1";  //sha1算法
    /**
     * A SHA-1 digest is 160 bits, which is why the length is 20 bytes.
     */
    public static final int SHA1_LENGTH = 20;   //sha1字节长度
    public static final String MD5_ALGORITHM = "MD5";    //md5算法
    public static final String PASSWORD_SEED = "YOUR_PASSWORD_SEED";

    public static final String BOOK_BASE_KEY = "bookbase";
    public static final String BOOK_NOTES_KEY = "booknotes";
    public static final String BOOK_SCALE_NOTES_KEY = "bookScaleNotes";
    public static final String BOOK_MARKS_KEY = "bookmarks";
    public static final String BOOK_NOTES_MD5_KEY = "booknotesmd5";
    public static final String BOOK_SCALE_NOTES_MD5_KEY = "bookScaleNotesMd5";
    public static final String BOOK_MARKS_MD5_KEY = "bookmarksmd5";
    public static final String BOOK_NOTES_VER_LIST_KEY = "booknotesVerList";
    public static final String BOOK_SCALE_NOTES_VER_LIST_KEY = "bookScaleNotesVerList";
    public static final String BOOK_MARKS_VER_LIST_KEY = "bookmarksVerList";
    public static final String DEVICE_NAME_KEY = "deviceName";
    public static final String VERSION_LIST_KEY = "versionlist";
    /**
     * parseBookInfo reads this flag with optBoolean, so an absent field counts as true.
     */
    public static final String GET_DRM_AUTH_KEY = "getDrmAuth";
    /**
     * parseBookInfo reads this field as a JSON string and maps it onto BookCatalog with fastjson.
     */
    public static final String BOOK_CATALOG_KEY = "bookCatalog";
    public static final String TOTAL_KEY = "total";


    public static final String SIGN_KEY = "YOUR_SIGN_KEY";

    public static final int SCOPE_SINGLE = 1;
    public static final int SCOPE_PAIR = 2;
    public static final int SCOPE_TRIPLE = 3;



    /**
     * Returns null, not an empty list, when the array is null or empty. Each entry that lacks a
     * required field or has a bad date is skipped on its own, so the result can be an empty list.
     */
    public static ArrayList<CloudBook> parseCloudBookList(JSONArray list) {
        if (list == null || list.length() <= 0) {
            return null;
        }

        ArrayList<CloudBook> books = new ArrayList<>();

         // The pattern is parsed in the default time zone. The formatter is local, so reusing it
         // across iterations shares no state between threads.
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int size = list.length();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject job = list.getJSONObject(i);
                CloudBook book = new CloudBook();
                // bookid, name, ctime and type are read with get methods that throw when the field
                // is missing, which drops the entry. The opt reads fall back to 0, false or "".
                book.mBookId = job.getInt("bookid");
                book.mFileName = job.getString("name");
                book.mAuthor = job.optString("author", "");
                String ctime = job.getString("ctime");
                book.mLastestCid = job.optInt("lcid");
                book.mResType = job.getInt("type");
                book.mStatus = job.optInt("status");
                // Flags a type-1 resource whose file is not yet in the local book directory.
                book.mEpubSerial = isEpubSerialMissing(book.mFileName, book.mResType);
                book.mRelEbkId = job.optInt("relEbkId");
                boolean isAsset = job.optBoolean("isAsset");
                book.mIsAsset = isAsset ? 1 : 0;

                // The parse runs before add, so an unparseable ctime drops the book instead of
                // storing it without a time.
                book.mUpdateTime = format.parse(ctime).getTime();

                books.add(book);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return books;
    }

    /**
     * Example: prefix "note" and pair "a#$$b" give "note_a#$$b". parseNoteKey recovers the prefix
     * only up to the first underscore, so the prefix must not contain one.
     */
    public static String joinKey(String prefix, String pair) {
        return prefix + "_" + pair;
    }

    /**
     * Splits a joined key back into its prefix and one or two "#$$"-joined unique parts. Any
     * exception, such as a null key, returns null.
     */
    public static BookKey parseNoteKey(String key) {
        try {
            BookKey bkey = new BookKey();
            // With no underscore, the whole key becomes the prefix. The min() clamp then yields an
            // empty remainder, which splits to one element, so neither branch below sets type or
            // key.
            bkey.prefix = key.split("_")[0];
            // the separator is matched literally, not as a regular expression
            String[] uniques = key.substring(Math.min(bkey.prefix.length() + 1, key.length())).split(Pattern.quote("#$$"));
            // Example: "note_p1#$$p2" splits its remainder into ["p1","p2"], giving type 1 and key
            // "p1#$$p2".
            if (uniques.length == 2) {
                bkey.type = 1;
                bkey.key = uniques[0] + "#$$" + uniques[1];
            } else if (uniques.length == 4) {
                bkey.type = 2;
                bkey.key = uniques[0] + "#$$" + uniques[1];
                bkey.secondKey = uniques[2] + "#$$" + uniques[3];
            }
            return bkey;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null if any required field is missing or the date cannot be parsed, so callers get
     * either a full record or nothing.
     */
    public static CloudBookInfo parseBookInfo(JSONObject bookJson) {
        CloudBookInfo bookInfo = null;
        try {
            bookInfo = new CloudBookInfo();
            // bookid is read as a string here, while parseCloudBookList reads the same field as an
            // int.
            bookInfo.bookId = bookJson.getString(BOOK_ID_KEY);
            bookInfo.name = bookJson.getString(NAME_KEY);
            bookInfo.type = bookJson.getInt(TYPE_KEY);
            bookInfo.downloadUrl = bookJson.getString(DOWNLOAD_URL_KEY);
            String updateDate = bookJson.getString("updatetime");
            bookInfo.suffix = bookJson.getString("suffix");
            // VERSION_KEY is "Version" with a capital V, and the lookup is case-sensitive.
            bookInfo.version = bookJson.optInt(VERSION_KEY, 0);
            bookInfo.getDrmAuth = bookJson.optBoolean(GET_DRM_AUTH_KEY, true);
            bookInfo.noteCount = bookJson.optInt("noteCount", 0);
            bookInfo.author = bookJson.optString("author", "");
            // chapterId and sid default to 1 when absent. sid later becomes the start index of a
            // chapter pack.
            bookInfo.chapterId = bookJson.optInt("chapterId", 1);
            bookInfo.sid = bookJson.optInt("sid", 1);
            bookInfo.isSerialEpub = false;
            String strBookCatalog = bookJson.optString(BOOK_CATALOG_KEY);
            BookCatalog catalog = JSON.parseObject(strBookCatalog, BookCatalog.class);
            bookInfo.catalog = catalog;
            // Only a catalog with both downloadType 1 and bookType 1 marks the book as a
            // serialized epub. A missing catalog keeps the value false.
            if (catalog != null && catalog.downloadType == 1 && catalog.bookType == 1) {
                bookInfo.isSerialEpub = true;
            }
            // The date is parsed last, so a bad updatetime discards the fields already filled and
            // returns null.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = format.parse(updateDate);
            bookInfo.updateTime = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return bookInfo;
    }

    /**
     * A null book or listener makes this a no-op. Otherwise the reply is handled by
     * BookDetailCallback, which reports back through the listener on the handler's thread.
     */
    public static void openCloudBookDetail(CloudBook book, Handler handler, MultiShapeView view, BookOperationListener listener) {
        if (book == null || listener == null) {
            return;
        }

        // A serialized epub already being downloaded is just resumed. No request is sent, no
        // dialog is shown and no listener method is called.
        if (book.isEpubSerial() && BookShelfManager.getInstance().getDownloader().isDownloading(book.getFilePath())) {
            BookShelfManager.getInstance().getDownloader().resume(book.getFilePath());
        } else {
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new BookDetailCallback(book, handler, listener, view));

            StringBuilder url = new StringBuilder(URL.URL_CLOUDBOOK_DETAIL);
            // Example: bookId 123 with lcid 45 builds
            // "…?cloudType=1&bookId=123&lcid=45&formulaId=72" before the common parameters are
            // appended.
            url.append("?").append(CLOUD_TYPE_KEY).append("=1&").append("bookId=").append(book.mBookId);
            url.append("&lcid=").append(book.mLastestCid);
            url.append("&formulaId=72");

            String urlstr = URL.appendURLParam(url.toString());

            // BookDetailCallback hides this dialog on both the error and the response event.
            APP.showProgressDialog(APP.getString(R.string.opening_tip));
            channel.getUrlString(urlstr);
        }
    }

    /**
     * BookDetailCallback posts every call on this interface to the Handler given to
     * openCloudBookDetail.
     */
    public interface BookOperationListener {
        /**
         * 当书架中数据需要修改时回调
         */
        void onBookUpdated(int oldBookId, CloudBook newBook);

        /**
         * 路劲有变化时候回调
         */
        void onBookPathChanged(int bookId, String path);

        /**
         * 打开书籍
         */
        void onBookOpen(CloudBook book, MultiShapeView view);

        /**
         * 书籍准备好
         */
        void onBookReady(String filePath, boolean openAndReadFrist);
    }

    /**
     * Returns 1 only when netResType is 1 and the file is absent from the book directory. For
     * example, type 1 with a missing "x.zyepub" gives 1, and any other type gives 0.
     */
    private static int isEpubSerialMissing(String fileName, int netResType) {
        //zyepub在本地没有对应的书籍路劲
        return netResType != 1 || FILE.isExist(PATH.getBookDir() + fileName) ? 0 : 1;
    }

    /**
     * Returns "" for a null book. Otherwise it returns a book id or, failing that, the MD5 of the
     * local file.
     */
    public static String getBookIdentifier(BookItem book) {
        String bid = "";
        if (book == null)
            return bid;

        // Cartoons always return their id, even when it is 0.
        if (CartoonTool.isCartoon(book.mDownTotalSize)) {
            return String.valueOf(book.mBookID);
        } else {
            switch (book.mType) {
                // Types 5 and 24 use a non-zero id. A zero id falls through to the file MD5.
                case 5:
                case 24:
                    if (book.mBookID != 0)
                        return String.valueOf(book.mBookID);
                    break;
                // Types 9 and 10 never use the MD5 fallback. A zero id returns "".
                case 9:
                case 10:
                    if (book.mBookID != 0)
                        bid = String.valueOf(book.mBookID);
                    return bid;
                default:
                    break;
            }
        }

        // bid获取失败
        try {
            // The MD5 is computed only for a non-empty path whose file exists. Otherwise bid stays
            // "".
            if (!StringUtil.isEmpty(book.mFile) && FILE.isExist(book.mFile)) {
                bid = core.getFileMD5(book.mFile);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return bid;
    }

    /**
     * Example: appKey "a", userName "u" and time "t" give "a_ut_" followed by the current server
     * or phone time. There is no separator between userName and time.
     */
    public static String buildUniqueKey(String appKey, String userName,
                                        String time) {
        StringBuilder builder = new StringBuilder();
        builder.append(appKey).append("_").append(userName).append(time)
                .append("_").append(PluginRely.getServerTimeOrPhoneTime());
        return builder.toString();
    }


    /**
     * JSON field names for cloud requests and responses. Several constants share one string value,
     * so any of them addresses the same field.
     */
    public static final String BOOK_ID_KEY = "bookid";
    public static final String UNIQUE_CHECK_KEY = "uniquecheck";
    public static final String UNIQUE_CHECKS_KEY = "uniquecheks";
    public static final String DEL_LIST_KEY = "delList";
    public static final String FROM_TYPE_KEY = "fromType";

    public static final String BOOK_LIST_KEY = "bookList";
    public static final String NOTES_TYPE_KEY = "notesType";

    public static final String DEL_ITEMS_KEY = "delItems";

    public static final String VERSION_KEY = "Version";

    public static final String STATUS_KEY = "status";
    public static final String DATA_KEY = "data";
    public static final String DOWNLOAD_URL_KEY = "downloadUrl";


    public static final String NAME_KEY = "name";
    public final static String AUTHOR_KEY = "author";
    public static final String CTIME_KEY = "ctime";
    public static final String LCID_KEY = "lcid";
    public static final String TYPE_KEY = "type";
    public final static String SUFFIX_KEY = "suffix";
    /**
     * updatetime
     */
    public final static String UPDATE_TIME_KEY = "updatetime";
    public static final String MSG_KEY = "msg";
    public static final String READ_POSITION_KEY = "readpostion";
    public static final String READ_PERCENT_KEY = "readpercent";
    public static final String STYLE_KEY = "style";
    public static final String VERSION_ID_KEY = "versionId";
    public static final String PARAGRAPH_ID_KEY = "paragraphId";
    public static final String PARAGRAPH_OFFSET_KEY = "paragraphOffset";

    public static final String UNIQUE_CHECKS_KEY_2 = "uniquecheks";
    public static final String DEL_ITEMS_KEY_2 = "delItems";
    public static final String BOOK_TYPE_KEY = "bookType";
    public static final String SID_KEY = "sid";
    public static final String CHAPTER_ID_KEY = "chapterId";
    public static final String TOTAL_KEY_2 = "total";
    public static final String BOOK_MARKS_KEY_2 = "bookmarks";

    public static final String CHAPTER_KEY = "chapter";
    public static final String CHAPTER_ID_KEY_2 = "chapterId";
    public static final String NOTE_SCALE_NUM_KEY = "noteScaleNum";
    public static final String MARK_SUMMARY_KEY = "marksummary";
    public static final String MARK_POSITION_KEY = "markpostion";
    public static final String MARK_PERCENT_KEY = "markpercent";
    public static final String MARK_STYLE_KEY = "markstyle";
    public static final String CHAPTER_NAME_KEY = "chaptername";
    public static final String POSITION_START_KEY = "positionstart";
    public static final String POSITION_END_KEY = "positionend";
    public static final String MARK_NUM_KEY = "marknum";
    public static final String COLOR_KEY = "color";
    public static final String SUMMARY_KEY = "summary";
    public static final String REMARK_KEY = "remark";
    public static final String MARK_TIME_KEY = "marktime";
    public static final String POSITION_END_L_KEY = "positionendl";
    public static final String POSITION_START_L_KEY = "positionstartl";
    public static final String NOTE_NUM_KEY = "notenum";

    public static final String DEL_LIST_ALT_KEY = "delList";
    public static final String REL_EBK_ID_KEY = "relEbkId";
    public static final String IS_ASSET_KEY = "isAsset";

    public static final String TOTAL_PAGES_KEY = "totalPages";

    public static final String RGT_KEY = "rgt";
    public static final String USR_KEY = "usr";
    public static final String BOOKS_KEY = "books";


    public static final String CLOUD_TYPE_KEY = "cloudType";
    public static final String CLOUD_DISK_TYPE_KEY = "cloudDiskType";
    public static final String NOTE_COUNT_KEY = "noteCount";

    public static final String RES_KEY = "res";

    public static final String GENRE_ID_KEY = "genreId";
    public static final String GENRE_NAME_KEY = "genreName";
    public static final String TYPE_KEY_3 = "type";
    public static final String ORDER_ID_KEY = "orderId";

    public static final String TYPE_KEY_2 = "type";
    public static final String TYPE_KEY_4 = "type";



    /**
     * Sorts newest first: a larger updateTime returns -1 and moves earlier, and equal times
     * compare as 0.
     */
    public static Comparator<CloudBookInfo> getBookInfoTimeComparator() {
        return new Comparator<CloudBookInfo>() {
            @Override
            public int compare(CloudBookInfo lhs, CloudBookInfo rhs) {
                return lhs.updateTime == rhs.updateTime ? 0
                        : (lhs.updateTime - rhs.updateTime > 0 ? -1 : 1);
            }
        };
    }

    /**
     * Compares bookId and unique joined as text, so ordering is lexicographic. Example: bookId 12
     * with "a" gives "12a", which sorts before bookId 2 with "a", giving "2a".
     */
    public static Comparator<PercentIdeaBean> getPercentIdeaComparator() {
        return new Comparator<PercentIdeaBean>() {
            @Override
            public int compare(PercentIdeaBean lhs, PercentIdeaBean rhs) {
                StringBuilder sb1 = new StringBuilder().append(lhs.bookId).append(lhs.unique);
                StringBuilder sb2 = new StringBuilder().append(rhs.bookId).append(rhs.unique);
                String str1 = sb1.toString();
                String str2 = sb2.toString();
                return str1.compareTo(str2);
            }
        };
    }

    /**
     * Sorts higher style values first.
     */
    public static Comparator<LocalIdeaBean> getIdeaStyleComparator() {
        return new Comparator<LocalIdeaBean>() {
            @Override
            public int compare(LocalIdeaBean lhs, LocalIdeaBean rhs) {
                return lhs.style == rhs.style ? 0 : (lhs.style - rhs.style > 0 ? -1 : 1);
            }
        };
    }

    /**
     * Sorts notebooks by mLastUpdateTime, newest first.
     */
    public static Comparator<NoteBook> getNoteBookUpdateTimeComparator() {
        return new Comparator<NoteBook>() {
            @Override
            public int compare(NoteBook lhs, NoteBook rhs) {

                return lhs.mLastUpdateTime == rhs.mLastUpdateTime ? 0
                        : ((lhs.mLastUpdateTime - rhs.mLastUpdateTime) > 0 ? -1 : 1);
            }
        };
    }


    /**
     * Unlike the idea comparator, this one sorts lower style values first.
     */
    public static Comparator<BookHighLight> getBookHighLightStyleComparator() {
        return new Comparator<BookHighLight>() {
            @Override
            public int compare(BookHighLight lhs, BookHighLight rhs) {
                return lhs.style == rhs.style ? 0
                        : (lhs.style - rhs.style > 0 ? 1 : -1);
            }
        };
    }


    /**
     * Joins bookId, positionS and positionE as text and compares lexicographically. Positions
     * therefore order by characters, not numerically, and different splits can produce the same
     * string.
     */
    public static Comparator<BookHighLight> getBookHighLightPositionComparator() {
        return new Comparator<BookHighLight>() {
            @Override
            public int compare(BookHighLight lhs, BookHighLight rhs) {
                StringBuilder sb1 = new StringBuilder().append(lhs.bookId).append(lhs.positionS).append(lhs.positionE);
                StringBuilder sb2 = new StringBuilder().append(rhs.bookId).append(rhs.positionS).append(rhs.positionE);
                String str1 = sb1.toString();
                String str2 = sb2.toString();
                return str1.compareTo(str2);
            }
        };
    }

    /**
     * Orders bookmarks by the text of mBookID followed by mPositon, compared lexicographically.
     */
    public static Comparator<BookMark> getBookMarkComparator() {
        return new Comparator<BookMark>() {
            @Override
            public int compare(BookMark lhs, BookMark rhs) {
                StringBuilder sb1 = new StringBuilder().append(lhs.mBookID).append(lhs.mPositon);
                StringBuilder sb2 = new StringBuilder().append(rhs.mBookID).append(rhs.mPositon);
                String str1 = sb1.toString();
                String str2 = sb2.toString();
                return str1.compareTo(str2);
            }
        };
    }

    /**
     * Handles the book-detail reply on the HTTP callback thread. It mutates the shared CloudBook
     * directly but defers every listener call to the handler.
     */
    static class BookDetailCallback implements HttpEventListener {
        final CloudBook book;
        final Handler handler;
        final CloudUtil.BookOperationListener listener;
        final MultiShapeView view;

         BookDetailCallback(CloudBook book, Handler handler, CloudUtil.BookOperationListener listener, MultiShapeView view) {
            this.book = book;
            this.handler = handler;
            this.listener = listener;
            this.view = view;
        }

        @Override
        public void onHttpEvent(HttpChannel2 channel, int eventType, Object obj) {
            switch (eventType) {
                // A network error only hides the dialog and shows a toast. The listener is not
                // called.
                case HttpEvent.EVENT_ON_ERROR:
                    APP.hideProgressDialog();
                    APP.showToast(R.string.download_net_error_tips);
                    break;
                case HttpEvent.EVENT_ON_RESPONSE:
                    // The dialog is hidden before parsing, so it closes even when the reply is
                    // malformed.
                    APP.hideProgressDialog();
                    if (obj != null) {
                        try {
                            String json = (String) obj;
                            JSONObject jsonobj = new JSONObject(json);
                            // If res is absent, resobj is null and the next line throws. The catch
                            // below turns that into a toast.
                            JSONObject resobj = jsonobj.optJSONObject(CloudUtil.RES_KEY);

                            // bookInfo is carried as a JSON string inside res, so it is parsed a
                            // second time.
                            String bookInfoJSON = resobj.getString("bookInfo");
                            final CloudBookInfo bookInfo = CloudUtil.parseBookInfo(new JSONObject(bookInfoJSON));

                            // A null bookInfo ends handling silently, with no toast and no
                            // listener call.
                            if (bookInfo != null) {
                                if (bookInfo.isSerialEpub) {
                                    // oldBookId holds the id from the response. A non-numeric id
                                    // throws and is reported by the catch below.
                                    int oldBookId = Integer.parseInt(bookInfo.bookId);
                                    // The local record is rewritten when the server id differs
                                    // from the local one, or when the local file is still a plain
                                    // .epub.
                                    if (oldBookId != book.mBookId || book.getFilePath().endsWith(".epub")) {
                                        int localNewBookId = oldBookId;

                                        // The previous id is captured before it is overwritten, so
                                        // replaceBook and onBookUpdated can still find the old
                                        // shelf entry.
                                        final int tempBookId = book.mBookId;
                                        book.mBookId = localNewBookId;
                                        book.mEpubSerial = 1;
                                        book.mResType = 1;
                                        // Example: book 88 named "Foo" moves to the serialized
                                        // directory for 88, as "Foo.zyepub".
                                        book.setFilePath(PATH.getSerializedEpubBookDir(book.mBookId) + bookInfo.name + ".zyepub");

                                        // The book store entry under the previous id is replaced
                                        // by the updated book.
                                        BookStore.getInstance().replaceBook(tempBookId, book);

                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onBookUpdated(tempBookId, book);
                                            }
                                        });
                                    }

                                    // Describes the pack to accept: the server id, the .zyepub
                                    // name, sid as the first chapter and the download URL.
                                    ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
                                    feeInfo.bookName = bookInfo.name + ".zyepub";
                                    feeInfo.bookId = oldBookId;
                                    feeInfo.startIndex = bookInfo.sid;
                                    feeInfo.downloadURL = bookInfo.downloadUrl;

                                    // The pack is accepted on the handler's thread, which also
                                    // delivers onBookReady.
                                    handler.post(new PackFeeRunnable(this, bookInfo, feeInfo));
                                } else {
                                    // The reverse case: a book still flagged as serialized with a
                                    // .zyepub path, while the server says it is not serialized.
                                    // Its path moves back to the book directory with a .epub
                                    // extension.
                                    if (book.isEpubSerial() && book.getFilePath().endsWith(".zyepub")) {
                                        final String newPath = PATH.getBookDir() + FILE.getNameNoPostfix(book.getFilePath()) + ".epub";
                                        book.setFilePath(newPath);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onBookPathChanged(book.mBookId, newPath);
                                            }
                                        });
                                    }

                                    // The path is read after the possible rewrite above, so the
                                    // existence check uses the new location.
                                    final String bookPath = book.getFilePath();

                                    // A file already on disk opens at once. The early return skips
                                    // onBookReady and leaves mIsInBookShelf unchanged.
                                    if (FILE.isExist(bookPath)) {
                                        //已经下载
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onBookOpen(book, view);
                                            }
                                        });
                                        return;
                                    } else if (DownloadManager.getInstance().hasTask(bookPath)) {
                                        DownloadManager.getInstance().resumeTask(bookPath);
                                    } else {
                                        //未下载开始下载
                                        HashMap<String, Object> params = new HashMap<>();
                                        params.put("getDRMAuth", bookInfo.getDrmAuth);
                                        params.put("bookVersion", bookInfo.version);
                                        if (bookInfo.catalog != null && bookInfo.catalog.catalogResInfo != null) {
                                            params.put("resourceName", bookInfo.catalog.catalogResInfo.resourceName);
                                            params.put("resourceId", bookInfo.catalog.catalogResInfo.resourceId);
                                            params.put("resourceType", bookInfo.catalog.type);
                                            params.put("resourceVersion", bookInfo.catalog.catalogResInfo.resourceVersion);
                                        }

                                        // The download URL also gets the common parameters
                                        // appended.
                                        DownloadManager.getInstance().addTask(book.mBookId, bookPath,
                                                0, URL.appendURLParam(bookInfo.downloadUrl),
                                                true, params);
                                    }

                                    // Set on the callback thread before onBookReady is posted, so
                                    // the listener sees the book as shelved.
                                    book.mIsInBookShelf = true;

                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onBookReady(book.getFilePath(), false);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            APP.showToast(R.string.download_net_error_tips);
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }

        /**
         * Runs on the handler's thread. It hands the pack to PackFeeManager and then reports the
         * book as ready.
         */
        static class PackFeeRunnable implements Runnable {
            final CloudBookInfo bookInfo;
            final ChapPackFeeInfo feeInfo;

             PackFeeRunnable(BookDetailCallback callback, CloudBookInfo bookInfo, ChapPackFeeInfo feeInfo) {
                this.callback = callback;
                this.bookInfo = bookInfo;
                this.feeInfo = feeInfo;
            }

            final BookDetailCallback callback;

            @Override
            public void run() {
                // Failures reported to the observer are shown as a toast. The final argument is
                // passed as null.
                PackFeeManager.getInstance().acceptPack(bookInfo.catalog, 4, feeInfo, new PackAcceptCallback(this), null);
                // This runs as soon as acceptPack returns, without waiting for the observer's
                // result.
                callback.book.mIsInBookShelf = true;
                callback.listener.onBookReady(callback.book.getFilePath(), false);
            }

            /**
             * Reacts only to failure, with a toast. Success adds no further step here.
             */
            static class PackAcceptCallback implements DownloadObserver {
                   final PackFeeRunnable runnable;

                PackAcceptCallback(PackFeeRunnable runnable) {
                    this.runnable = runnable;
                }

                @Override
                public void update(DownloadTask task, boolean isSuccess, Object resourceInfo) {
                    if (!isSuccess) {
                        APP.showToast(APP.getString(R.string.pack_accept_fail));
                    }
                }
            }
        }
    }
}
