package com.torbedor.iReader.cloud3.vo;

import java.util.List;

/**
 * The user's reserved (pre-ordered) books and the tip shown over them.
 */
public class CloudReserveBean {
    public List<ReserveBook> mBookList;
    public String mTipMessage;

    /** A reserve as the reserve list sends it. */
    public static class ReserveBook extends CloudAlbum {
        public String id;
        public String name;
        public String author;
        public String picUrl;
        public String createTime;
        public String isbn;
        public String bookUrl;
        public String buyUrl;
        public String bottom;
        public boolean isShelf;
    }

    /** The same reserve under the names its list rows read. */
    public static class ReserveItem extends ReserveBook {
        public String bookId;
        public String reserveId;
        public String bookName;
        public String coverUrl;
        public String reserveTime;
        public boolean purchasable;
        public String buttonText;
        public String jumpUrl;
        public String detailUrl;
    }
}
