package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.plugin.PluginRely;

import java.io.File;
import java.util.List;

/**
 * Deletes a comic's downloaded chapters (all of them when the list is null), then hides the
 * progress dialog and sends 202 to the screen.
 */
public class CartoonDeleteThread extends Thread {
    private final String mCartoonId;
    private final List<Integer> mPaints;
    private volatile boolean mCanceled;

    public CartoonDeleteThread(String cartoonId, List<Integer> paints) {
        mCartoonId = cartoonId;
        mPaints = paints;
    }

    public void cancel() {
        mCanceled = true;
    }

    @Override
    public void run() {
        File dir = CartoonDownloadManager.getCartoonDir(mCartoonId);
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length && !mCanceled; i++) {
            String name = files[i].getName();
            String id = name.substring(0, name.indexOf('.') < 0 ? name.length() : name.indexOf('.'));
            if (mPaints == null || (!name.startsWith("info") && mPaints.contains(Integer.valueOf(id)))) {
                files[i].delete();
            }
        }
        if (mPaints == null) {
            dir.delete();
        }
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                APP.hideProgressDialog();
                APP.sendMessage(202, null);
            }
        });
    }
}
