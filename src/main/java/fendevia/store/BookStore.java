package fendevia.store;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Keeps the signed-in user's synced cloud books (one JSON file per user in the work folder) and
 * the time of the user's last sync.
 */
public class BookStore {
    private static final String KEY_LAST_SYNC_TIME = "key_last_sync_cloud_time";
    private static final BookStore sInstance = new BookStore();

    private final LinkedHashMap<Integer, CloudBook> mBooks = new LinkedHashMap<>();
    /** The user whose books mBooks holds; null before the first load. */
    private String mUser;

    public static BookStore getInstance() {
        return sInstance;
    }

    private File getFile() {
        return new File(PATH.getWorkDir(), "cloud_books_" + mUser + ".json");
    }

    /** Loads the signed-in user's books, unless they are the ones held. */
    public synchronized void load() {
        if (Account.getInstance().getUserName().equals(mUser)) {
            return;
        }
        mUser = Account.getInstance().getUserName();
        mBooks.clear();
        String text = FILE.isExist(getFile().getPath()) ? FILE.read(getFile().getPath()) : null;
        if (text != null) {
            for (CloudBook book : JSON.parseArray(text, CloudBook.class)) {
                mBooks.put(book.mBookId, book);
            }
        }
    }

    private void save() {
        FILE.writeFile(JSON.toJSONString(new ArrayList<>(mBooks.values())).getBytes(), getFile().getPath());
    }

    /** A copy of the stored books. */
    public synchronized List<CloudBook> getBooks() {
        load();
        return new ArrayList<>(mBooks.values());
    }

    /** Adds the books, replacing those with the same id. */
    public synchronized void putBooks(List<CloudBook> books) {
        load();
        for (CloudBook book : books) {
            mBooks.put(book.mBookId, book);
        }
        save();
    }

    /** Forgets all books (before a full sync). */
    public synchronized void clear() {
        load();
        mBooks.clear();
        save();
    }

    public synchronized void removeBooks(List<Integer> bookIds) {
        load();
        for (Integer id : bookIds) {
            mBooks.remove(id);
        }
        save();
    }

    /** Stores the book under its (new) id in place of the one stored under oldBookId. */
    public synchronized void replaceBook(int oldBookId, CloudBook book) {
        load();
        mBooks.remove(oldBookId);
        mBooks.put(book.mBookId, book);
        save();
    }

    public long getLastSyncTime() {
        return SPHelper.getInstance().getLong(KEY_LAST_SYNC_TIME + Account.getInstance().getUserName(), 0);
    }

    public void setLastSyncTime(long time) {
        SPHelper.getInstance().setLong(KEY_LAST_SYNC_TIME + Account.getInstance().getUserName(), time);
    }
}
