package com.torbedor.iReader.batch.model;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.voice.entity.ChapterBean;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The downloaded audio albums, read from the download folder, each with its chapters.
 */
public class VoiceDownloadedModel extends DownloadedModel<VoiceAlbumInfo> {

    public VoiceDownloadedModel(IDownloadListener listener) {
        super(listener);
    }

    /** Called when a chapter finished downloading: the list is read again. */
    public void loadBookList(String albumId, int chapterId, int reqType) {
        loadBookList();
    }

    @Override
    protected List<VoiceAlbumInfo> readList(long[] size) throws Exception {
        List<VoiceAlbumInfo> list = new ArrayList<>();
        File[] dirs = new File(PATH.getBookDir(), "voice").listFiles();
        if (dirs == null) {
            return list;
        }
        Arrays.sort(dirs);
        for (File dir : dirs) {
            File albumFile = new File(dir, "album.json");
            if (!albumFile.exists()) {
                continue;
            }
            JSONObject album = read(albumFile);
            VoiceAlbumInfo info = new VoiceAlbumInfo();
            info.mAlbumId = Integer.parseInt(dir.getName());
            info.mAlbumName = album.optString("albumName");
            info.mAlbumType = String.valueOf(album.optInt("type"));
            File[] files = dir.listFiles();
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                if (!name.endsWith(".mp3")) {
                    continue;
                }
                int chapterId = Integer.parseInt(name.substring(0, name.length() - 4));
                JSONObject meta = read(new File(dir, chapterId + ".json"));
                ChapterBean chapter = new ChapterBean();
                chapter.mBookId = info.mAlbumId;
                chapter.mChapterId = chapterId;
                chapter.mType = info.getType();
                chapter.mBookName = info.mAlbumName;
                chapter.mChapterName = meta.optString("name");
                chapter.mDuration = meta.optInt("duration");
                chapter.mSize = String.valueOf(file.length());
                chapter.mIsFree = true;
                chapter.downloadStatus = 4;
                info.chapters.add(chapter);
                info.storageSpace += file.length();
            }
            info.count = info.chapters.size();
            if (info.count > 0) {
                size[0] += info.storageSpace;
                list.add(info);
            }
        }
        return list;
    }

    @Override
    protected boolean delete(DownloadData data) {
        File dir = BatchDownloaderManager.getAlbumDir(Integer.parseInt(data.getBookId()));
        if (data instanceof ChapterBean) {
            new File(dir, data.getChapterId() + ".json").delete();
            return new File(dir, data.getChapterId() + ".mp3").delete();
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return dir.delete();
    }

    private static JSONObject read(File file) throws Exception {
        if (!file.exists()) {
            return new JSONObject();
        }
        FileInputStream in = new FileInputStream(file);
        byte[] data = new byte[(int) file.length()];
        int n = 0;
        while (n < data.length) {
            n += in.read(data, n, data.length - n);
        }
        in.close();
        return new JSONObject(new String(data, "UTF-8"));
    }
}
