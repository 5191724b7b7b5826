/*
 * Downloads a URL into a local file through HttpTask and serves reads from that file while the
 * download is still running. configure sets the target and, with caching on, a sibling .tmp path
 * that receives the bytes and is moved onto the target when onFileReady runs. start builds a fresh
 * task, adds a Range header when setRange was called, and begins the download, while read polls
 * whichever file exists and sleeps when no data is there. The volatile flags finished and
 * videoTypeError are set from the listener and tell read when to end or throw.
 */
package fendevia.stream;

import android.text.TextUtils;

import com.torbedor.net.HttpChannel;
import com.torbedor.net.HttpClient;
import com.torbedor.net.HttpEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import fendevia.media.StreamSource;
import fendevia.http.HttpTask;
import fendevia.download.ResumableRequest;
import fendevia.download.FileUtil;

public class CacheFileStream implements StreamSource, ResumableRequest {
    private String url;
    private Map<String, Object> extras;
    private String filePath;
    private boolean rangeSet;
    private int rangeStart, rangeEnd;
    private boolean cacheEnabled;
    private String tempPath;
    private Map<String, String> requestHeaders;
    private HttpClient httpClient;
    private HttpTask httpTask;
    private volatile boolean finished;
    private FileInputStream inputStream;
    private volatile boolean videoTypeError;
    private Object lock = new Object();
    /**
     * Event 0 and event 7 both mark the stream finished. Event 10 carries a header map, and when
     * its content-type is empty or lacks "video" the transfer is aborted, which makes later empty
     * reads throw.
     */
    private HttpEventListener httpListener = new HttpEventListener() {
        @Override
        public void onHttpEvent(HttpChannel item, int event, Object param) {
            switch (event) {
                case 0:
                    onError();
                    break;
                case 10: {
                    if (!item.isCanceled()) {
                        String contentType = (String) ((HashMap<String, String>) param).get("content-type");
                        //非视频类型时中止下载
                        if (TextUtils.isEmpty(contentType) || !contentType.contains("video")) {
                            videoTypeError = true;
                            item.abort();
                        }
                    }
                    break;
                }
                case 7:
                    onFileReady();
                    break;
                case 8:
                    onComplete();
                    break;
            }
        }
    };

    public CacheFileStream(HttpClient httpClient) {
        this.httpClient = httpClient;
        requestHeaders = new HashMap<String, String>();
        extras = new HashMap<String, Object>();
    }

    private void markFinished() {
        finished = true;
    }

    private void startRequest() {
        // Without a range, a stale temp file is deleted so the download starts clean; with a
        // range, the file is kept so start() can resume from it.
        if (!rangeSet && cacheEnabled) {
            FileUtil.delete(tempPath);
        }
        if (httpTask != null) {
            httpTask.abort();
            httpTask = null;
        }
        // The flags are reset for each request so read() does not end or throw because of a
        // previous request's outcome.
        finished = false;
        videoTypeError = false;
        httpTask = new HttpTask(httpClient);
        httpTask.setListener(httpListener);
        // Headers are copied into each new task, so setRequestHeaders has to be called before
        // start().
        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
            httpTask.addHeader(header.getKey(), header.getValue());
        }
    }

    private void onError() {
        markFinished();
    }

    private void onComplete() {
    }

    private void onFileReady() {
        // With caching on, the temp file is renamed onto filePath; if the temp file is missing,
        // the call goes to onError, which only marks the stream finished again.
        markFinished();
        if (cacheEnabled && !FileUtil.exists(tempPath)) {
            onError();
            return;
        }
        if (cacheEnabled) {
            FileUtil.move(tempPath, filePath);
        }
    }

    @Override
    public void stop() {
        if (httpTask != null) {
            httpTask.abort();
        }
    }

    @Override
    public void setRange(int start, int end) {
        rangeSet = true;
        rangeStart = start;
        rangeEnd = end;
    }

    @Override
    public Object getExtra(String key) {
        return extras.get(key);
    }

    @Override
    public void setRequestHeaders(HashMap<String, String> headers) {
        requestHeaders = headers;
    }

    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void setExtras(HashMap<String, Object> extras) {
        this.extras = extras;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void configure(String url, String filePath, boolean enableCache) {
        this.url = url;
        this.filePath = filePath;
        cacheEnabled = enableCache;
        if (enableCache) {
            // Without caching, tempPath keeps its previous value (null on a new instance) and the
            // download writes straight to filePath.
            tempPath = filePath + ".tmp";
        }
    }

    @Override
    public void cancel() {
        if (httpTask != null) {
            httpTask.abort();
            httpTask.release();
        }
    }

    @Override
    public void close() {
        if (httpTask != null) {
            httpTask.abort();
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        markFinished();
    }

    @Override
    public void pause() {
        if (httpTask != null) {
            httpTask.abort();
        }
    }

    //优先读取目标文件，不存在时读取temp文件，都不存在则不读取
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        // The finished file takes precedence over the temp file; when neither exists, the call
        // falls through to the wait branch.
        String pathForRead = FileUtil.exists(filePath) ? filePath : (FileUtil.exists(tempPath) ? tempPath : null);
        int readCount = 0;
        if (pathForRead != null) {
            if (inputStream != null) {
                inputStream.close();
            }
            // The file is reopened on every call and offset is used as the position in the file,
            // while the bytes land at buffer index 0; with 1,000 bytes on disk and an offset of
            // 1,200, nothing is read.
            inputStream = new FileInputStream(pathForRead);
            //文件长度未超过offset时读取不到内容
            if (inputStream.available() > offset && offset == inputStream.skip(offset)) {
                readCount = inputStream.read(buffer, 0, length);
            }
            if (readCount == -1 && pathForRead == filePath) {
                readCount = -1;
            }
        }
        //读到0与读到-1一样处理：出错抛异常，已结束返回-1，否则等待下载
        if (readCount == 0 || readCount == -1) {
            // A content-type error takes precedence over finished. A read that finds nothing while
            // the download is still running sleeps one second and returns 0 or -1, so callers keep
            // polling.
            if (videoTypeError) {
                throw new IOException("video content-type err");
            } else if (finished) {
                return -1;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return readCount;
    }

    @Override
    public void start() {
        startRequest();
        if (rangeSet) {
            int start = rangeStart;
            int end = rangeEnd;
            //已有temp文件时从其末尾续传，超出范围则删除
            if (cacheEnabled && FileUtil.exists(tempPath)) {
                // With rangeStart 100, rangeEnd 500 and a 150-byte temp file, resumeStart is 250
                // and the header becomes bytes=250-500. With a 400-byte temp file it would be 500,
                // so the file is deleted and the request starts at 100.
                int resumeStart = (int) FileUtil.length(tempPath) + start;
                if (resumeStart >= end) {
                    FileUtil.delete(tempPath);
                } else {
                    start = resumeStart;
                }
            }
            String range = "bytes=" + start + "-";
            // An end of 0 leaves the range open, as in bytes=100-.
            if (end != 0) {
                range += end;
            }
            httpTask.addHeader("Range", range);
        }
        try {
            File f = new File(cacheEnabled ? tempPath : filePath);
            // The output file must exist or be creatable; otherwise the exception path marks the
            // stream finished without downloading anything.
            if (!(f.exists() ? true : f.createNewFile())) {
                throw new IOException();
            }

            // The task receives the configured range, not the resumed start used in the header.
            httpTask.setRange(rangeStart, rangeEnd);
            httpTask.download(url, cacheEnabled ? tempPath : filePath);
        } catch (Exception e) {
            onError();
        }
    }
}
