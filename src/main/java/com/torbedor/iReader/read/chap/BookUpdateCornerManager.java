/*
 * Checks shelf books for new chapters and completion. It collects ids from the local book table,
 * posts them as a form body to the chapter-update URL, and writes the server's counts back into
 * each BookItem. The reader, ting and readingGroup arrays are applied in turn, the shelf is
 * refreshed, and the sum of newly flagged books, or -1 on failure, is sent as message 116. The
 * cartoon id list gathered while building the request decides how old counts are read, so
 * getBookEntityParams must run before the response is handled. It also keeps a synchronized
 * bookId-to-chapter-name map.
 */
package com.torbedor.iReader.read.chap;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.KeyValueCache;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.BookshelfManager;
import com.torbedor.iReader.cartoon.CartoonTool;
import com.torbedor.iReader.idea.HttpJsonChannel;
import com.torbedor.iReader.idea.HttpJsonListener;
import com.torbedor.iReader.idea.HttpJsonResponse;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import fendevia.chapter.ChapterCountHelper;

public class BookUpdateCornerManager {
    private static BookUpdateCornerManager instance;

    /**
     * Insertion-ordered map, guarded by this object's monitor through the synchronized accessors.
     */
    private LinkedHashMap<Integer, String> chapterNames = new LinkedHashMap<>();

    /**
     * Filled while building the request params and consulted when applying reader results; ids in
     * this list read their old chapter count from CartoonTool.
     */
    private ArrayList<String> cartoonBookIds = new ArrayList<>();
    /**
     * Decides whether type 26 books are queried and reported; it is read on each
     * getBookEntityParams call.
     */
    private boolean includeTingBooks = true;

    private BookUpdateCornerManager() {
    }

    /**
     * Lazily creates the singleton under the class lock, so concurrent first calls share one
     * instance.
     */
    public static BookUpdateCornerManager getInstance() {
        synchronized (BookUpdateCornerManager.class) {
            if (instance == null) {
                instance = new BookUpdateCornerManager();
                return instance;
            }
        }
        return instance;
    }

    /**
     * Builds the form body; for example, books 11 and 12 of type 10 plus book 30 of type 26 give
     * "bookIds=11,12&tingBookIds=30". It returns an empty string when nothing qualifies, which
     * checkUpdates reports as -1.
     */
    private String getBookEntityParams() {
        StringBuilder bookIds = new StringBuilder();
        StringBuilder tingBookIds = new StringBuilder();
        StringBuilder albumIds = new StringBuilder();
        try {
            // Rows are picked by type or by the downtotalsize value. Type 26 is added only when
            // listening books are included, and type 27 is always added.
            String selection = "type == \"10\" or type == \"24\" or downtotalsize == \"4369\"";
            if (includeTingBooks) {
                selection += " or type=26";
            }
            selection += " or " + "type" + "=" + 27;

            // Ordering by readlasttime descending means the 50-book cap keeps the most recently
            // read books.
            Cursor c = DBAdapter.getInstance().queryBooks(selection, "readlasttime desc", null);
            int i = 0;
            while (c.moveToNext()) {
                String bookId = c.getString(c.getColumnIndex("bookid"));
                int status = c.getInt(c.getColumnIndex("bookstatus"));
                int type = c.getInt(c.getColumnIndex("type"));
                int downTotalSize = c.getInt(c.getColumnIndex("downtotalsize"));
                if (TextUtils.isEmpty(bookId)) {
                    continue;
                }
                // Cartoon ids are recorded before the cap and status check, so books left out of
                // the request are still listed here.
                if (CartoonTool.isCartoon(downTotalSize)) {
                    cartoonBookIds.add(bookId);
                }
                // 最多上报 50 本，状态为 1 的书不上报
                if (i >= 50 || status == 1) {
                    continue;
                }
                // Type 26 goes to tingBookIds, type 27 to albumIds, and every other selected type
                // to bookIds. The counter i grows for each row that passed the cap and status
                // check.
                if (type == 26) {
                    if (includeTingBooks) {
                        tingBookIds.append(bookId + ",");
                    }
                } else if (type == 27) {
                    albumIds.append(bookId + ",");
                } else {
                    bookIds.append(bookId + ",");
                }
                i++;
            }
            c.close();
            // Each id was appended with a trailing comma, so the last character is dropped to
            // leave a plain comma-separated list.
            if (!TextUtils.isEmpty(bookIds)) {
                bookIds.deleteCharAt(bookIds.length() - 1);
            }
            if (!TextUtils.isEmpty(tingBookIds)) {
                tingBookIds.deleteCharAt(tingBookIds.length() - 1);
            }
            if (!TextUtils.isEmpty(albumIds)) {
                albumIds.deleteCharAt(albumIds.length() - 1);
            }
            String strBookIds = bookIds.toString();
            String strTingBookIds = tingBookIds.toString();
            String strAlbumIds = albumIds.toString();
            if (TextUtils.isEmpty(strBookIds) && TextUtils.isEmpty(strTingBookIds) && TextUtils.isEmpty(albumIds)) {
                return "";
            }
            // The builder is reused to assemble the key=value pairs joined by &.
            bookIds = new StringBuilder();
            if (!TextUtils.isEmpty(strBookIds)) {
                bookIds.append("bookIds=");
                bookIds.append(strBookIds);
            }
            if (!TextUtils.isEmpty(strTingBookIds)) {
                bookIds.append("&");
                bookIds.append("tingBookIds=");
                bookIds.append(strTingBookIds);
            }
            if (!TextUtils.isEmpty(strAlbumIds)) {
                bookIds.append("&");
                bookIds.append("albumIds=");
                bookIds.append(strAlbumIds);
            }
        } catch (Throwable e) {
            LOG.E("", e.toString());
        }
        return bookIds.toString();
    }

    /**
     * Applies the reader array. An entry counts as updated when chapterCnt exceeds a nonzero local
     * count: with local 100 and server 105, the total and new chapter counts become 105. The
     * return value grows by one only if mNewChapCount was 0 before, so books already flagged are
     * not counted again. Completed entries are written even without new chapters.
     */
    private int updateReaderByResult(JSONObject jsonObject) {
        int bookUpdateNum = 0;
        try {
            JSONArray array = jsonObject.getJSONArray("reader");
            int length = array == null ? 0 : array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonChapter = (JSONObject) array.get(i);
                if (jsonChapter.has("bookId") && jsonChapter.has("chapterCnt")) {
                    int newChapterCount = jsonChapter.getInt("chapterCnt");
                    int bookId = jsonChapter.getInt("bookId");
                    String strOverStatus = jsonChapter.optString("completeState"); //是否完结，Y 为完结
                    int overState = 0;
                    if (strOverStatus != null && strOverStatus.equals("Y")) {
                        overState = 1;
                    }
                    int oldChapterCount;
                    if (cartoonBookIds.contains(String.valueOf(bookId))) {
                        oldChapterCount = CartoonTool.getChapterCount(String.valueOf(bookId));
                    } else {
                        // readChapterCount yields Integer.MAX_VALUE when the chapter list file is
                        // missing or unreadable, which keeps such books from counting as updated.
                        oldChapterCount = readChapterCount(bookId);
                    }
                    // A local count of 0 is treated as unknown and never marks an update.
                    boolean isBookUpdated = newChapterCount > oldChapterCount && oldChapterCount != 0;
                    if (!isBookUpdated && overState != 1) {
                        continue;
                    }
                    BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
                    if (bookItem == null) {
                        continue;
                    }
                    if (isBookUpdated) {
                        if (bookItem.mNewChapCount == 0) {
                            bookUpdateNum++;
                        }
                        bookItem.mTotalChapCount = newChapterCount;
                        bookItem.mNewChapCount = newChapterCount;
                    }
                    bookItem.mBookOverStatus = overState;

                    if (PluginRely.isDebuggable()) {
                        LOG.D("checkOnlineBookUpdate", "请求结果处理--普通书--书名：" + bookItem.mName + "--bookId:" + bookItem.mBookID + "--是否完结：" + bookItem.mBookOverStatus + "--是否有更新：" + bookItem.mNewChapCount);
                    }

                    DBAdapter.getInstance().updateBook(bookItem);
                    // Mirrors the new-chapter count into the key-value cache under "bookKey" plus
                    // the id; an entry that is only completed stores its unchanged mNewChapCount.
                    KeyValueCache.getInstance().putInt("bookKey" + bookId, bookItem.mNewChapCount);
                }
            }
        } catch (Throwable e) {
            // getJSONArray throws when the key is absent, which lands here. Any error returns 0,
            // though books already written stay updated.
            LOG.E("", e.toString());
            return 0;
        }
        return bookUpdateNum;
    }

    /**
     * Applies the ting array with the same rules as the reader pass. The old count comes from
     * ChapterCountHelper for type 26, and there is no key-value cache write.
     */
    private int updateTingByResult(JSONObject jsonObject) {
        int bookUpdateNum = 0;
        try {
            JSONArray array = jsonObject.getJSONArray("ting");
            int length = array == null ? 0 : array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonChapter = (JSONObject) array.get(i);
                if (jsonChapter.has("bookId") && jsonChapter.has("chapterCnt")) {
                    int newChapterCount = jsonChapter.getInt("chapterCnt");
                    int bookId = jsonChapter.getInt("bookId");
                    String strOverStatus = jsonChapter.optString("completeState"); //是否完结，Y 为完结
                    int overState = 0;
                    if (strOverStatus != null && strOverStatus.equals("Y")) {
                        overState = 1;
                    }
                    int oldChapterCount = ChapterCountHelper.getChapterCount(26, bookId);
                    boolean isBookUpdated = newChapterCount > oldChapterCount && oldChapterCount != 0;
                    if (!isBookUpdated && overState != 1) {
                        continue;
                    }
                    BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
                    if (bookItem == null) {
                        continue;
                    }
                    if (isBookUpdated) {
                        if (bookItem.mNewChapCount == 0) {
                            bookUpdateNum++;
                        }
                        bookItem.mTotalChapCount = newChapterCount;
                        bookItem.mNewChapCount = newChapterCount;
                    }
                    bookItem.mBookOverStatus = overState;

                    if (PluginRely.isDebuggable()) {
                        LOG.D("checkOnlineBookUpdate", "请求结果处理--听书--书名：" + bookItem.mName + "--bookId:" + bookItem.mBookID + "--是否完结：" + bookItem.mBookOverStatus + "--是否有更新：" + bookItem.mNewChapCount);
                    }

                    DBAdapter.getInstance().updateBook(bookItem);
                }
            }
        } catch (Throwable e) {
            LOG.E("", e.toString());
            return 0;
        }
        return bookUpdateNum;
    }

    /**
     * Applies readingGroup entries keyed by albumId and issueCount, and looks books up with type
     * 27.
     */
    private int updateAlbumByResult(JSONObject jsonObject) {
        int bookUpdateNum = 0;
        try {
            JSONArray array = jsonObject.getJSONArray("readingGroup");
            int length = array == null ? 0 : array.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonChapter = (JSONObject) array.get(i);
                if (jsonChapter.has("albumId") && jsonChapter.has("issueCount")) {
                    int newChapterCount = jsonChapter.getInt("issueCount");
                    int bookId = jsonChapter.getInt("albumId");
                    String strOverStatus = jsonChapter.optString("completeState"); //是否完结，Y 为完结
                    int overState = 0;
                    if (strOverStatus != null && strOverStatus.equals("Y")) {
                        overState = 1;
                    }
                    int oldChapterCount = ChapterCountHelper.getChapterCount(27, bookId);
                    boolean isBookUpdated = newChapterCount > oldChapterCount && oldChapterCount != 0;
                    // Unlike the other passes, an album is skipped unless it has new issues, so
                    // completion alone is never written here.
                    if (!isBookUpdated) {
                        continue;
                    }
                    BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId, 27);
                    if (bookItem == null) {
                        continue;
                    }
                    if (isBookUpdated) {
                        if (bookItem.mNewChapCount == 0) {
                            bookUpdateNum++;
                        }
                        bookItem.mNewChapCount = newChapterCount;
                        bookItem.mTotalChapCount = newChapterCount;
                    }
                    bookItem.mBookOverStatus = overState;

                    if (PluginRely.isDebuggable()) {
                        LOG.D("checkOnlineBookUpdate", "请求结果处理--大咖--书名：" + bookItem.mName + "--bookId:" + bookItem.mBookID + "--是否完结：" + bookItem.mBookOverStatus + "--是否有更新：" + bookItem.mNewChapCount);
                    }

                    DBAdapter.getInstance().updateBook(bookItem);
                }
            }
        } catch (Throwable e) {
            LOG.E("", e.toString());
            return 0;
        }
        return bookUpdateNum;
    }

    /**
     * Magazine updates go through their own fetcher, fed by a database query for the argument the
     * fetcher passes; nothing from it is added to the count sent as message 116.
     */
    private void checkMagazineUpdate() {
        MagazineUpdateFetcher magazineUpdateFetcher = new MagazineUpdateFetcher();
        magazineUpdateFetcher.fetch(new MagazineUpdateSource() {
            @Override
            public ArrayList<BookUpdateItem> queryUpdateBooks(int i) {
                return DBAdapter.getInstance().queryMagazineUpdateBook(i);
            }
        });
    }

    /**
     * Counts chapters by SAX-parsing the book's chapter list XML with ChapterListHandler.
     */
    private int readChapterCount(int bookId) {
        File file = new File(PATH.getChapListPathName_New(bookId));
        try {
            if (file.exists()) {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();
                XMLReader xmlReader = saxParser.getXMLReader();
                // 不解析外部实体
                try {
                    // External entity loading is turned off before parsing; if the parser rejects
                    // these features, the parse still proceeds.
                    xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }
                ChapterListHandler handler = new ChapterListHandler();
                xmlReader.setContentHandler(handler);
                try (FileInputStream fis = new FileInputStream(file)) {
                    InputSource is = new InputSource(fis);
                    xmlReader.parse(is);
                }
                return handler.chapterCount;
            }
        } catch (Exception e) {
            // Returning Integer.MAX_VALUE on a parse error, as for a missing file, makes the later
            // newChapterCount > oldChapterCount test false.
            return Integer.MAX_VALUE;
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Runs the three passes in a fixed order, refreshes the shelf so changed BookItems show, and
     * then sends the summed count.
     */
    private void handleUpdateResponse(JSONObject jsonObject) {
        try {
            int bookUpdateNum = updateReaderByResult(jsonObject);
            int tingBookUpdateNum = updateTingByResult(jsonObject);
            int albumUpdateNum = updateAlbumByResult(jsonObject);
            BookshelfManager.getInstance().refreshShelf();

            int totalNum = bookUpdateNum + tingBookUpdateNum + albumUpdateNum;
            APP.sendMessage(116, totalNum);
        } catch (Exception e) {
            APP.sendMessage(116, -1);
            e.printStackTrace();
        }
    }

    /**
     * Posts postData to url. The body is parsed into a JSONObject and fully handled in
     * onSuccessOnThread, so onSuccess is left empty, while onFail reports -1.
     */
    private void requestUpdates(final String url, final byte[] postData) {
        HttpJsonChannel<JSONObject> httpJsonChannel = new HttpJsonChannel<JSONObject>() {

            @Override
            protected JSONObject parseBody(String str) throws JSONException {
                return new JSONObject(str);
            }
        };
        httpJsonChannel.setOnHttpJsonEventListener(new HttpJsonListener<JSONObject>() {
            @Override
            public void onFail(int id, String errorMessage) {
                APP.sendMessage(116, -1);
            }

            @Override
            public HttpJsonResponse onSuccessOnThread(HttpJsonResponse<JSONObject> t) {
                handleUpdateResponse(t.body);
                return super.onSuccessOnThread(t);
            }

            @Override
            public void onSuccess(HttpJsonResponse<JSONObject> t) {
            }
        });
        httpJsonChannel.getUrlString(url, postData);
    }

    /**
     * Returns null when no name was stored for bookId.
     */
    public synchronized String getChapterName(int bookId) {
        return chapterNames.get(bookId);
    }

    /**
     * Entry point. It starts the magazine check first, whatever happens with other books, then
     * sends -1 without making a request if no ids qualify.
     */
    public void checkUpdates() {
        checkMagazineUpdate();
        String bookParams = getBookEntityParams();
        if (TextUtils.isEmpty(bookParams)) {
            APP.sendMessage(116, -1);
            return;
        }
        try {
            if (PluginRely.isDebuggable()) {
                LOG.D("checkOnlineBookUpdate", "检查的书籍ID：" + bookParams);
            }
            String urlBookCheckUpdate = URL.appendURLParam(URL.URL_CHAPTER_UPDATE);
            // Params are sent UTF-8 encoded; an encoding failure is reported as -1.
            requestUpdates(urlBookCheckUpdate, bookParams.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            APP.sendMessage(116, -1);
            e.printStackTrace();
        }
    }

    public synchronized void putChapterName(int bookId, String chapterName) {
        this.chapterNames.put(bookId, chapterName);
    }

    public synchronized void clearChapterNames() {
        this.chapterNames.clear();
    }

    /**
     * Takes effect on the next checkUpdates call, when the params are rebuilt.
     */
    public void setIncludeTingBooks(boolean includeTingBooks) {
        this.includeTingBooks = includeTingBooks;
    }
}
