package com.torbedor.iReader.batch.model;

import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.cartoon.ParserPaints;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.tools.FILE;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The downloaded comics, read from the download folder, each with its chapters. Deleting hands
 * the files to CartoonDeleteThread through message 201.
 */
public class CartoonDownloadedModel extends DownloadedModel<ParserPaints> {

    public CartoonDownloadedModel(IDownloadListener listener) {
        super(listener);
    }

    /** Marks the comic as the latest changed one: it comes first in the list. */
    public void updateTimeStamp(String cartoonId) {
        CartoonDownloadManager.getCartoonDir(cartoonId).setLastModified(System.currentTimeMillis());
    }

    public void loadBookList(String cartoonId, int paintId) {
        loadBookList();
    }

    @Override
    protected List<ParserPaints> readList(long[] size) throws Exception {
        List<ParserPaints> list = new ArrayList<>();
        File[] dirs = new File(PATH.getBookDir(), "cartoon").listFiles();
        if (dirs == null) {
            return list;
        }
        Arrays.sort(dirs, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File dir : dirs) {
            ParserPaints paints = new ParserPaints();
            paints.mCartoonId = dir.getName();
            JSONObject info = read(new File(dir, "info.json"));
            paints.mCartoonName = info.optString("name");
            paints.mCartoonAuthor = info.optString("author");
            File[] files = dir.listFiles();
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File file : files) {
                if (!file.getName().endsWith(".zip")) {
                    continue;
                }
                CartoonPaint paint = new CartoonPaint();
                paint.mCartoonId = paints.mCartoonId;
                paint.mCartoonName = paints.mCartoonName;
                paint.mPaintId = Integer.parseInt(file.getName().replace(".zip", ""));
                paint.mPaintName = read(new File(dir, paint.mPaintId + ".json")).optString("name");
                paint.mPaintSize = file.length();
                paint.downloadStatus = 4;
                paints.paints.add(paint);
                paints.storageSpace += file.length();
            }
            paints.count = paints.paints.size();
            if (paints.count > 0) {
                size[0] += paints.storageSpace;
                list.add(paints);
            }
        }
        return list;
    }

    @Override
    public void deleteBookList(List<DownloadData> books) {
        for (DownloadData book : books) {
            Bundle bundle = new Bundle();
            bundle.putString("cartoonId", book.getBookId());
            ArrayList<Integer> pics = new ArrayList<>();
            for (CartoonPaint paint : book instanceof ParserPaints ? ((ParserPaints) book).paints : Arrays.asList((CartoonPaint) book)) {
                pics.add(paint.mPaintId);
            }
            bundle.putSerializable("list", pics);
            APP.sendMessage(201, bundle);
        }
    }

    @Override
    protected boolean delete(DownloadData data) {
        return false;
    }

    private static JSONObject read(File file) throws Exception {
        String text = file.exists() ? FILE.read(file.getPath()) : null;
        return text == null ? new JSONObject() : new JSONObject(text);
    }
}
