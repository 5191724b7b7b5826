package com.torbedor.iReader.batch.model;

import com.torbedor.iReader.voice.entity.ChapterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A downloaded audio album: its downloaded chapters, their count and size in bytes.
 */
public class VoiceAlbumInfo extends DownloadData {
    public int mAlbumId;
    public String mAlbumType;
    public String mCoverPic;
    public String mAlbumName;
    public String mSpeaker;
    public String mAuthor;
    public int count;
    public long storageSpace;
    public final List<ChapterBean> chapters = new ArrayList<>();

    @Override
    public String getBookId() {
        return String.valueOf(mAlbumId);
    }

    @Override
    public int getChapterId() {
        return 0;
    }

    @Override
    public int getType() {
        try {
            return Integer.parseInt(mAlbumType);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getAlbumSpeakerDesc() {
        return mSpeaker;
    }

    public String getTingAuthor() {
        return mAuthor;
    }
}
