package com.torbedor.iReader.cartoon.download;

import android.util.Base64;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cartoon.CartoonPaint;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.plugin.PluginRely;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads comic chapters one after the other into {@link #getCartoonDir(String)}
 * (paintId.zip beside paintId.json; the comic's name and author in info.json) and tells the
 * screen with 910003 (started) and 910004 (finished or failed).
 */
public class CartoonDownloadManager {
    public static volatile boolean mIsDownloading;

    private static final CartoonDownloadManager sInstance = new CartoonDownloadManager();

    private final List<CartoonPaint> mTasks = new CopyOnWriteArrayList<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static CartoonDownloadManager getInstance() {
        return sInstance;
    }

    public static File getCartoonDir(String cartoonId) {
        return new File(PATH.getBookDir(), "cartoon/" + cartoonId);
    }

    /** The chapter's file when it is downloaded, else null. */
    public String getChapterDownloadPath(String cartoonId, int paintId) {
        File file = new File(getCartoonDir(cartoonId), paintId + ".zip");
        return file.exists() ? file.getPath() : null;
    }

    public List<CartoonPaint> getDownloadingList() {
        return mTasks;
    }

    /** Queues the chapters that are neither queued nor downloaded, and starts downloading. */
    public void addTasks(List<CartoonPaint> paints) {
        for (CartoonPaint paint : paints) {
            if (!paint.isDownloaded() && find(paint.mCartoonId, paint.mPaintId) == null) {
                paint.downloadStatus = 3;
                mTasks.add(paint);
            }
        }
        runInBackground(new Runnable() {
            @Override
            public void run() {
                startDownloadTasks();
            }
        });
    }

    public CartoonPaint find(String cartoonId, int paintId) {
        for (CartoonPaint task : mTasks) {
            if (task.mCartoonId.equals(cartoonId) && task.mPaintId == paintId) {
                return task;
            }
        }
        return null;
    }

    public void onDownloadStart(CartoonDownloadResult result) {
        CartoonPaint task = find(result.mCartoonId, result.mPaintId);
        if (task != null) {
            task.downloadStatus = result.mDOWNLOAD_INFO.downloadStatus;
        }
    }

    public void onDownloadFinish(CartoonDownloadResult result) {
        CartoonPaint task = find(result.mCartoonId, result.mPaintId);
        if (task != null) {
            task.downloadStatus = result.mDOWNLOAD_INFO.downloadStatus;
            if (task.downloadStatus == 4) {
                mTasks.remove(task);
            }
        }
    }

    public void removeTask(String cartoonId, int paintId) {
        CartoonPaint task = find(cartoonId, paintId);
        if (task != null) {
            task.downloadStatus = 0;
            mTasks.remove(task);
        }
    }

    public void runInBackground(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    /** Downloads the waiting chapters; runs in the background. */
    public void startDownloadTasks() {
        mIsDownloading = true;
        try {
            CartoonPaint task;
            while ((task = nextWaiting()) != null) {
                send(910003, task, 1);
                boolean done = download(task);
                task.downloadStatus = done ? 4 : -1;
                if (done) {
                    mTasks.remove(task);
                }
                send(910004, task, task.downloadStatus);
            }
        } finally {
            mIsDownloading = false;
        }
    }

    private CartoonPaint nextWaiting() {
        for (CartoonPaint task : mTasks) {
            if (task.downloadStatus == 3) {
                task.downloadStatus = 1;
                return task;
            }
        }
        return null;
    }

    private static void send(final int what, CartoonPaint task, int status) {
        DOWNLOAD_INFO info = new DOWNLOAD_INFO(null, null);
        info.downloadStatus = status;
        final CartoonDownloadResult result = new CartoonDownloadResult(task.mCartoonId, task.mPaintId, info);
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                APP.sendMessage(what, result);
            }
        });
    }

    private static boolean download(CartoonPaint task) {
        try {
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(URL.appendURLParam(
                    URL.URL_CARTOON_PAINT + "cartoonId=" + task.mCartoonId + "&paintId=" + task.mPaintId)).openConnection();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                bos.write(buf, 0, n);
            }
            in.close();
            JSONObject body = new JSONObject(bos.toString("UTF-8")).getJSONObject("body");
            File dir = getCartoonDir(task.mCartoonId);
            dir.mkdirs();
            write(new File(dir, "info.json"), new JSONObject().put("name", body.optString("cartoonName")).put("author",
                    body.optString("author")).toString().getBytes("UTF-8"));
            write(new File(dir, task.mPaintId + ".json"), new JSONObject().put("name", task.mPaintName).toString().getBytes("UTF-8"));
            File tmp = new File(dir, task.mPaintId + ".tmp");
            write(tmp, Base64.decode(body.getString("data"), Base64.DEFAULT));
            return tmp.renameTo(new File(dir, task.mPaintId + ".zip"));
        } catch (Exception e) {
            return false;
        }
    }

    private static void write(File file, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
