package com.chaozh.iReader.ui.activity.SelectBook;

import com.torbedor.iReader.app.ui.ActivityBase;

import fendevia.task.TaskListener;

/**
 * The book-picking screen of new users. Only what OrderDispatcher asks of it is here: the
 * listener of a whole-book download started from it (none until the screen sets one).
 */
public class SelectBookActivity extends ActivityBase {
    private TaskListener mDownloadListener;

    public TaskListener getDownloadListener() {
        return mDownloadListener;
    }
}
