package fendevia.filescan;

/**
 * The file types (upper-case extensions) the local file screen offers. BOOK_TYPES names the EBK
 * formats once, as "EBK", for the filter rows; ALL_BOOK_TYPES lists every book extension.
 */
public final class FileFilterConfig {
    public static final String[] BOOK_TYPES = {"TXT", "EPUB", "UMD", "PDF", "EBK"};
    public static final String[] ALL_BOOK_TYPES = {"TXT", "EPUB", "UMD", "PDF", "EBK2", "EBK3"};
    public static final String[] IMAGE_TYPES = {"JPG", "JPEG", "PNG", "BMP", "GIF"};

    private FileFilterConfig() {
    }
}
