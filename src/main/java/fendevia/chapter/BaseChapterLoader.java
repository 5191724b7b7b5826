package fendevia.chapter;

import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.read.Book.AbsBook;

/**
 * Loads the chapters of a book read chapter by chapter. {@link #create} gives the loader of a
 * serialized EPUB (type 24), whose chapters go through the chapter fee request.
 */
public abstract class BaseChapterLoader {
    protected final AbsBook book;
    protected final Book_Property bookProperty;
    protected ChapterLoadListener listener;

    protected BaseChapterLoader(AbsBook book) {
        this.book = book;
        this.bookProperty = book == null ? null : book.getBookProperty();
    }

    /** Null for a book that is not a serialized EPUB. */
    public static BaseChapterLoader create(AbsBook book) {
        if (book != null && book.getBookProperty() != null && book.getBookProperty().getBookType() == Book_Property.TYPE_SERIAL_EPUB) {
            return new ChapterFeeLoader(book);
        }
        return null;
    }

    public abstract void loadCurrentChapter();

    public abstract void loadChapterAsync(int bookId, int chapId, boolean isPreload, ChapterLoadListener listener);

    public abstract void preloadChapters(int bookId, int chapId);
}
