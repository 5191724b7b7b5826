package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.batch.model.DownloadData;

import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded comic: its downloaded chapters, their count and size in bytes.
 */
public class ParserPaints extends DownloadData {
    public String mCartoonId;
    public String mCartoonName;
    public String mCartoonAuthor;
    public int count;
    public long storageSpace;
    public final List<CartoonPaint> paints = new ArrayList<>();

    @Override
    public String getBookId() {
        return mCartoonId;
    }

    @Override
    public int getChapterId() {
        return 0;
    }

    @Override
    public int getType() {
        return CartoonTool.TYPE_CARTOON;
    }
}
