package fendevia.epubmanager;

import com.torbedor.iReader.app.IreaderApplication;

import org.json.JSONException;
import org.json.JSONObject;

import fendevia.callback2.CompletionCallback;
import fendevia.epub.ChapterUpdateListener;
import fendevia.epub.EpubChapter;
import fendevia.epub.OrderDispatcher;
import fendevia.task.Task;
import fendevia.task.TaskListener;

/**
 * Loads chapters of serialized EPUB books through the chapter fee request: a free or bought
 * chapter is downloaded, a chapter to pay opens the fee page (a preload only queues in the
 * background and never opens it).
 */
public class EpubChapterManager {
    private static final EpubChapterManager sInstance = new EpubChapterManager();

    public static EpubChapterManager getInstance() {
        return sInstance;
    }

    public void loadEpubChapter(final int bookId, final int chapId, final boolean isPreload,
                                final ChapterUpdateListener listener, final CompletionCallback completion) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                OrderDispatcher.getInstance().requestChapFee(bookId, chapId, new TaskListener() {
                    @Override
                    public void update(Task task, boolean success, Object data) {
                        if (listener != null) {
                            listener.update(new EpubChapter(bookId, chapId), success, success ? null : toError(data));
                        }
                        if (success && completion != null) {
                            completion.onComplete();
                        }
                    }
                }, isPreload);
            }
        });
    }

    /** A download's failure in the fee answer's form: errorCode and errorMessage. */
    private static JSONObject toError(Object data) {
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        JSONObject error = new JSONObject();
        try {
            error.put("errorCode", -1);
            error.put("errorMessage", String.valueOf(data));
        } catch (JSONException e) {
        }
        return error;
    }
}
