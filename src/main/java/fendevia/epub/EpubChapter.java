package fendevia.epub;

/**
 * One chapter of a serialized EPUB that was asked for.
 */
public class EpubChapter {
    public final int bookId;
    public final int chapterId;

    public EpubChapter(int bookId, int chapterId) {
        this.bookId = bookId;
        this.chapterId = chapterId;
    }
}
