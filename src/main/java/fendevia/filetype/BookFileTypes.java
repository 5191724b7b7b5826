package fendevia.filetype;

import fendevia.filescan.FileFilterConfig;

/**
 * The book types the local file screen looks for when no server names its own.
 */
public final class BookFileTypes {
    public static final String[] SEARCH_TYPES = FileFilterConfig.ALL_BOOK_TYPES;

    private BookFileTypes() {
    }
}
