/*
 * Presenter for one book's note list: it reads the book from the fragment arguments, loads its
 * notes from the cloud, deletes single notes, and returns the outcome to the caller. onViewCreated
 * calls loadNoteList, which shows a cancellable dialog and posts mLoadRunnable 800 ms later. The
 * listener stores the first result as mCRestoreRsp, builds a NoteBook when none was passed in, and
 * updates the view on the view's handler. tryDelete removes one note after confirmation and counts
 * it, and setResult packs the book, its uuid, the delete flag and the count into a result intent.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.BookEndLoader;
import com.torbedor.iReader.cloud3.CloudManager;
import com.torbedor.iReader.cloud3.vo.CloudListener;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.cloud3.vo.RestoreRsp;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 读书笔记列表
 */
public class BookNoteListPresenter extends FragmentPresenter<BookNoteListFragment> {
    /**
     * Set from the arguments or built after loading; tryDelete uses its mUnique as the book key.
     */
    public NoteBook mNoteBook = null;

    public String mBookUuid = "";
    public String mBookName;

    /**
     * Response from the last successful load, taken from the first element of the result list.
     */
    public RestoreRsp mCRestoreRsp;

    static final String KEY_INPUT_MAX_COUNT = "maxCount";
    static final String KEY_ENTRANCE_FROM = "supportEntrance";

    /**
     * Handle of the started load, kept so the dialog's cancel callback can stop it.
     */
    private BookEndLoader mLoadTask;

    //是否删除点评
    private boolean mActionDel = false;
    /**
     * Number of notes deleted successfully while this presenter lives, returned as DelCount.
     */
    private int mCounts = 0;

    public BookNoteListPresenter(BookNoteListFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mBookUuid stays "" and mNoteBook stays null.
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            Serializable serializable = bundle.getSerializable("NoteBook");
            if (serializable != null) {
                NoteBook noteBook = (NoteBook) serializable;

                mNoteBook = noteBook;
                mBookUuid = mNoteBook.mUnique;
                mBookName = mNoteBook.mBookName;
            } else {
                mBookUuid = bundle.getString("BookUuid");
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadNoteList();
    }

    public void loadNoteList() {
        // Loading posts to the view's handler, so without a view or handler nothing is started and
        // no dialog is shown.
        if (getView() == null || getView().getHandler() == null) {
            return;
        }
        APP.showProgressDialog(APP.getString(R.string.cloud_load_my_notebook), new APP.ProgressCancelListener() {
            @Override
            public void onCancel(Object obj) {
                if (isViewAttached()) {
                    // Both steps are needed: a cancel during the 800 ms delay removes the pending
                    // runnable, and a later cancel stops the started task.
                    getView().getHandler().removeCallbacks(mLoadRunnable);
                    if (mLoadTask != null) {
                        mLoadTask.cancel();
                        mLoadTask = null;
                    }
                }
            }
        }, null);

        getView().getHandler().postDelayed(mLoadRunnable, 800L);
    }

    private Runnable mLoadRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the view's handler; the returned task is kept for cancelling.
            mLoadTask = CloudManager.getInstance().loadNoteBook(mBookUuid, mICloudListener);
        }
    };

    private CloudListener mICloudListener = new CloudListener() {
        @Override
        public void onError(int errCode) {
            // On error the dialog closes, a toast appears, and the error view is posted to the
            // view's handler.
            APP.showToast(R.string.tip_net_error);
            APP.hideProgressDialog();
            if (isViewAttached()) {
                getView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        getView().showError();
                    }
                });
            }
        }

        @Override
        public void onFinish(final ArrayList result) {
            APP.hideProgressDialog();
            if (isViewAttached()) {
                getView().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The first element of the result must be a RestoreRsp.
                        mCRestoreRsp = (RestoreRsp) result.get(0);
                        // A NoteBook passed in the arguments takes precedence; one is built only
                        // when the screen was opened with just a uuid.
                        if (mNoteBook == null) {
                            buildNoteBookFromRestoreRsp();
                        }
                        getView().updateMainView(mCRestoreRsp);
                    }
                });
            }
        }

    };

    private void buildNoteBookFromRestoreRsp() {
        mNoteBook = new NoteBook();
        mNoteBook.mUnique = mBookUuid;
        mNoteBook.mBookName = mCRestoreRsp.bookName;
        mNoteBook.mBookType = mCRestoreRsp.bookType;
        mNoteBook.mLastUpdateTime = mCRestoreRsp.lastUpdateTime;
        mNoteBook.mMarknums = mCRestoreRsp.marks == null ? 0 : mCRestoreRsp.marks.size();
        // The highlight list size: 3 highlights give 3, and a null or empty list
        // gives 0.
        mNoteBook.mNotenums = mCRestoreRsp.highLights != null && mCRestoreRsp.highLights.size() > 0 ? mCRestoreRsp.highLights.size() : 0;
        mNoteBook.mReadpercent = mCRestoreRsp.readPercent;
        mNoteBook.mReadpostion = mCRestoreRsp.readPosition;
    }

    /**
     * Sends result code 5. The NoteBook is added only when known, while BookUuid, ActionDel and
     * DelCount are always added.
     */
    public void setResult() {
        if (isViewAttached()) {
            Intent intent = new Intent();
            if (mNoteBook != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("NoteBook", mNoteBook);
                intent.putExtras(bundle);
            }
            intent.putExtra("BookUuid", mBookUuid);
            intent.putExtra("ActionDel", mActionDel);
            LOG.D("YY", "" + mCounts);
            intent.putExtra("DelCount", mCounts);

            getView().setResult(5, intent);
        }
    }

    //删除
    public void tryDelete(final LocalIdeaBean idea) {
        // The list holds just this one note's unique id.
        final ArrayList ids = new ArrayList();
        String uinque = idea.getUnique();
        ids.add(uinque);
        APP.showDialog(APP.getString(R.string.notes_delete), APP.getString(R.string.cloud_my_notebook_delete),
                new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int state, Object obj) {
                        // Only dialog state 11 starts the delete; any other state does nothing.
                        if (state == 11) {
                            // Highlights are sent as remark type 2 and all other ideas as type 3.
                            int remarkType = idea instanceof BookHighLight ? 2 : 3;
                            CloudManager.getInstance().deleteNotes(remarkType, mNoteBook.mUnique, ids, new CloudListener() {
                                @Override
                                public void onError(int errCode) {
                                    APP.showToast(R.string.tip_net_error);
                                    APP.hideProgressDialog();
                                }

                                @Override
                                public void onFinish(ArrayList result) {
                                    // A successful delete is counted and removed from the view
                                    // only while the view is attached.
                                    if (isViewAttached()){
                                        APP.showToast(R.string.delete_bookNote_SUCC);
                                        mActionDel = true;
                                        mCounts = mCounts + 1;
                                        getView().remove(idea);
                                        APP.hideProgressDialog();
                                    }
                                }
                            });
                        }
                    }
                }, null);
    }
}
