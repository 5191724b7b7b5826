/*
 * Describes one queued request to buy, play, open, cache or download chapters of a book, carrying
 * the callback that receives a FeeResponse. The constructor builds a string key from the book, the
 * chapters, the action and the batch settings, and stamps the creation time. compareTo sorts
 * requests by action code, and requests with the same action by that time.
 */
package com.torbedor.iReader.voice.fee;

import com.torbedor.iReader.voice.base.VoiceActionCallback;

import java.util.ArrayList;

public class ClubFeeRequest implements Comparable<ClubFeeRequest> {
    public static final int ACTION_BUY = 0;
    public static final int ACTION_PLAY = 1;
    public static final int ACTION_PLAY_FREE = 2;
    public static final int ACTION_OPEN = 3;
    public static final int ACTION_CACHE = 4;
    public static final int ACTION_DOWN = 5;
    public static final int ACTION_DOWN_FREE = 6;
    public static final int ACTION_PLAY_TRY_READ = 7;
    public static final int ACTION_PLAY_TRY_READ_FINISH = 8;
    public static final int ACTION_PLAY_FREE_NO_CACHE = 9;
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_RUNN = 1;
    public static final String FROM_PLAY_PAGE = "play";
    public static final String FROM_PLAY_DETAIL = "detail";
    public static final String FROM_DOWN_PAGE = "down";
    public static final String FROM_MULTI_DOWN_PAGE = "";//批量
    public int bookId;
    /**
     * May be null or empty for a non-batch request, in which case getFirstChapterId gives -1 for
     * the key; batch keys call hashCode on the list, so a batch request needs a list.
     */
    public ArrayList<Integer> chapterId;
    public int action;
    public VoiceActionCallback<FeeResponse> callback;
    /**
     * Volatile so that a cancel set on one thread is seen by another thread that checks the
     * request.
     */
    public volatile boolean isCanceled;
    public int mStatus;
    public String key;
    public boolean needPlayFeeGuide;
    public long time;
    public int type;
    public String mFromPage;
    public boolean isBatch;
    public boolean isPreview;

    public ClubFeeRequest(int type, boolean isBatch, int bookId, ArrayList<Integer> chapterId,
                          String fromPage, int action, VoiceActionCallback<FeeResponse> callback) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.action = action;
        this.callback = callback;
        this.isBatch = isBatch;
        this.type = type;
        // createKey reads bookId, chapterId, action, isBatch and type, so those must be assigned
        // before this line.
        this.key = createKey();
        this.time = System.currentTimeMillis();
        this.mFromPage = fromPage;
    }

    private String createKey() {
        if (isBatch) {
            // ArrayList.hashCode depends on the elements and their order, so two batch requests
            // for the same chapter list, action and type get equal keys.
            return bookId + "_" + chapterId.hashCode() + "_" + getKeyType(action)+ "_batch_"+type;
        }
        // Only the first chapter counts here, e.g. book 12 with chapters [5, 6] and
        // ACTION_PLAY_FREE gives "12_5_play".
        return bookId + "_" + getFirstChapterId() + "_" + getKeyType(action);
    }

    /**
     * All the play variants map to "play", so they share one key for the same book and chapter;
     * ACTION_DOWN_FREE and unknown codes give "".
     */
    private String getKeyType(int action) {
        switch (action) {
            case ACTION_BUY:
                return "buy";
            case ACTION_PLAY:
                return "play";
            case ACTION_PLAY_FREE:
                return "play";
            case ACTION_PLAY_FREE_NO_CACHE:
            case ACTION_PLAY_TRY_READ:
            case ACTION_PLAY_TRY_READ_FINISH:
                return "play";
            case ACTION_OPEN:
                return "open";
            case ACTION_CACHE:
                return "cache";
            case ACTION_DOWN:
                return "down";
            default:
                return "";
        }
    }

    public int getFirstChapterId() {
        int result = -1;
        if (chapterId != null && chapterId.size() > 0) {
            result = chapterId.get(0);
        }
        return result;
    }

    @Override
    public int compareTo(ClubFeeRequest another) {
        if (action == another.action) {
            // 缓存和下载按先后顺序，其余按最新优先
            if (action == ACTION_CACHE || action == ACTION_DOWN) {
                // Cache and download requests with the same action sort oldest first; all other
                // actions sort newest first.
                return (int) (time - another.time);
            }
            return (int) (another.time - time);
        }
        // Different actions sort by their numeric code, so ACTION_BUY (0) comes before ACTION_PLAY
        // (1) and ACTION_DOWN (5).
        return action - another.action;
    }

    public static boolean isPlayAction(int action) {
        // Unlike getKeyType, this leaves out ACTION_PLAY_FREE_NO_CACHE.
        return action == ACTION_PLAY || action == ACTION_PLAY_FREE || action == ACTION_PLAY_TRY_READ_FINISH || action == ACTION_PLAY_TRY_READ;
    }
}
