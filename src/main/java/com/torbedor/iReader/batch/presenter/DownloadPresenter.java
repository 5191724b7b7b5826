/*
 * Drives a download-management screen that lists finished and in-progress items, for either
 * cartoons (request type 28) or voice content. onCreate reads the request type and title and picks
 * a matching pair of downloaded and downloading models, whose listener callbacks push lists and
 * status into the fragment. Lifecycle calls are forwarded to the downloading model, and onResume
 * reloads both lists. Progress reaches the presenter through the downloading listener or through
 * handler messages. Both feed updateDownloadStatus, which applies view changes on the UI thread,
 * while in-progress cartoon updates are limited to one per second.
 */
package com.torbedor.iReader.batch.presenter;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.batch.adapter.BookEndLoader;
import com.torbedor.iReader.batch.model.CartoonDownloadedModel;
import com.torbedor.iReader.batch.model.CartoonDownloadingModel;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.batch.model.DownloadedModel;
import com.torbedor.iReader.batch.model.DownloadingModel;
import com.torbedor.iReader.batch.model.VoiceDownloadedModel;
import com.torbedor.iReader.batch.model.VoiceDownloadingModel;
import com.torbedor.iReader.batch.ui.DownloadDetailFragment;
import com.torbedor.iReader.batch.ui.DownloadFragment;
import com.torbedor.iReader.cartoon.CartoonDeleteThread;
import com.torbedor.iReader.cartoon.download.CartoonDownloadResult;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.core.download.logic.BatchDownloaderManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.ArrayList;
import java.util.List;

import fendevia.event.DownloadEvent;

/**
 * T is the item type carried in the lists that the model callbacks deliver to the view.
 */
public class DownloadPresenter<T extends DownloadData> extends FragmentPresenter<DownloadFragment> {
    public static final String TAG = DownloadPresenter.class.getSimpleName();
    /**
     * The value 28 selects the cartoon models; any other value, including 0 when nothing was
     * supplied, selects the voice models.
     */
    private int mReqType;
    private String mTitle;
    /**
     * Both models are created in onCreate and dereferenced without null checks elsewhere, so
     * onCreate must run before any other entry point.
     */
    private DownloadedModel mDownloadedModel;
    /**
     * Set through setTransAnimating; while true, jumpAlbumDetailFragment builds the detail
     * fragment but does not start it.
     */
    private boolean mIsAnimating;
    private DownloadingModel mIngModel;
    /**
     * Storage text from the last non-empty downloaded list, saved under "storagespace" so a
     * restored screen can show it before the reload.
     */
    private String mStorageSpace;
    /**
     * Minimum gap between two accepted status-1 cartoon updates; other statuses are never held
     * back by it.
     */
    private static final int MIN_UPDATE_INTERVAL_MILLS = 1000;// 1s
    private long mLastUpdateTime = 0;// 下载中时控制刷新频率
    /**
     * Most recent cartoon deletion thread, kept so the progress dialog's cancel action can stop
     * it.
     */
    private CartoonDeleteThread mThreadDelete;

    public DownloadPresenter(DownloadFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Explicit arguments win; the url query only fills gaps. The title comes from the query
        // only when empty, and the request type only when the argument was 0. For a url ending
        // "?name=X&reqType=28" with no other arguments, the result is title X and type 28.
        if (getView() != null && getView().getArguments() != null) {
            mReqType = getView().getArguments().getInt("reqType");
            mTitle = getView().getArguments().getString("title");
            String downloadUrl = getView().getArguments().getString("url");
            if (!TextUtils.isEmpty(downloadUrl)) {
                Uri url = Uri.parse(downloadUrl);
                if (TextUtils.isEmpty(mTitle)) {
                    mTitle = url.getQueryParameter("name");
                }

                if (mReqType == 0) {
                    String reqTypeString = url.getQueryParameter("reqType");
                    if (!StringUtil.isEmpty(reqTypeString)) {
                        // Integer.parseInt throws NumberFormatException if the query value is not
                        // a number.
                        mReqType = Integer.parseInt(reqTypeString);
                    }
                }
            }
        }
        if (28 == mReqType) {
            mDownloadedModel = new CartoonDownloadedModel(mDownloadedListener);
            mIngModel = new CartoonDownloadingModel(mIngListener);
        } else {
            mDownloadedModel = new VoiceDownloadedModel(mDownloadedListener);
            mIngModel = new VoiceDownloadingModel(mIngListener);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only on restore: the saved list is shown at once and then reloaded to refresh it. On
        // first creation, the lists load in onResume.
        if (savedInstanceState != null) {
            mStorageSpace = savedInstanceState.getString("storagespace");
            // Unchecked cast; the model decides the element type it restores.
            List<T> list = (List<T>) mDownloadedModel.restoreData(savedInstanceState);
            if (list != null && !list.isEmpty()) {
                getView().showDownloadedView(list, mStorageSpace);
            } else {
                getView().showDownloadedEmptyView();
            }
            mDownloadedModel.loadBookList();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stores the model's own state alongside the storage text, which onActivityCreated reads
        // back.
        mDownloadedModel.onSaveInstanceState(bundle);
        bundle.putString("storagespace", mStorageSpace);
    }

    public int getReqType() {
        return mReqType;
    }

    public String getTitle() {
        return mTitle;
    }

    public void onPauseAllClicked() {
        mIngModel.onPauseAllTasks();
    }

    public void onStartAllClicked() {
        mIngModel.onStartAllTasks();
    }

    /**
     * After clearing, asks the manager that matches the model type whether anything is left. Voice
     * checks the unfinished task count, and cartoon checks for a null or empty downloading list.
     * Only then does the downloading tab switch to its empty view.
     */
    public void clearAllRunningTask() {
        mIngModel.clearAllRunningTasks();
        if (mIngModel instanceof VoiceDownloadingModel) {
            if (BatchDownloaderManager.instance().getNoneFinishTaskCount() == 0) {
                showEmptyView();
            }
        } else if (mIngModel instanceof CartoonDownloadingModel) {
            if (CartoonDownloadManager.getInstance().getDownloadingList() == null || CartoonDownloadManager.getInstance().getDownloadingList().isEmpty()) {
                showEmptyView();
            }
        }
    }

    /**
     * Same emptiness check as clearAllRunningTask, applied after removing a single item.
     */
    public void onClearDownload(DownloadData book) {
        mIngModel.onClearDownload(book);
        if (mIngModel instanceof VoiceDownloadingModel) {
            if (BatchDownloaderManager.instance().getNoneFinishTaskCount() == 0) {
                showEmptyView();
            }
        } else if (mIngModel instanceof CartoonDownloadingModel) {
            if (CartoonDownloadManager.getInstance().getDownloadingList() == null || CartoonDownloadManager.getInstance().getDownloadingList().isEmpty()) {
                showEmptyView();
            }
        }
    }

    /**
     * Both loads report back asynchronously through mDownloadedListener and mIngListener, not
     * through return values.
     */
    private void loadData() {
        mDownloadedModel.loadBookList();
        mIngModel.loadDownloadingList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The model is resumed before the reload so the lists reflect its resumed state.
        mIngModel.onResume();
        loadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIngModel.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIngModel.onDestroy();
    }

    /**
     * Maps the item's status to an action. Statuses -2, 1 and 3 stop the download, -1, 0 and 2
     * restart it, and 8 goes to loadFee. Any other status is ignored.
     */
    public void onClickDownload(DownloadData book) {
        if (book == null) {
            return;
        }
        switch (book.downloadStatus) {
            case -2:
            case 1:
            case 3: {
                mIngModel.stopDownload(book);
                break;
            }
            case -1:
            case 0:
            case 2: {
                mIngModel.restartDownload(book);
                break;
            }
            case 8: { // 需要付费
                mIngModel.loadFee(book);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The open-album event is logged only when this is not a refresh. The fragment is built before
     * the attachment check, so a detached view just drops it.
     */
    public void jumpAlbumDetailFragment(String cartoonId, String title, int reqType, boolean isRefresh) {
        if (!isRefresh) {
            DownloadEvent.onOpenAlbum(reqType, cartoonId, title);
        }
        DownloadDetailFragment fragment = new DownloadDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", cartoonId);
        bundle.putInt("reqType", reqType);
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        if (!isViewAttached()) {
            return;
        }
        if (!mIsAnimating) {
            getView().getCoverFragmentManager().startFragment(fragment);
        }
    }

    public void updateDelCount(int newSelectedCount) {
        if (!isViewAttached()) {
            return;
        }
        getView().updateDownloadedDelCount(newSelectedCount);
    }

    /**
     * Only items whose checked status is 1 are deleted, and nothing happens if none are checked.
     * The loading view shown on confirmation is hidden later by deleteSuccessful, deleteFailed or
     * message 202.
     */
    public void deleteBookList(List<DownloadData> books) {
        if (books == null) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        List<DownloadData> selected = new ArrayList<>();
        for (DownloadData book : books) {
            if (book.getCheckedStatus() == 1) {
                selected.add(book);
            }
        }
        if (selected.isEmpty()) {
            return;
        }
        APP.showDialog(APP.getString(R.string.ask_tital), APP.getString(R.string.download_delete_items), R.array.alert_btn_delete, new IDefaultFooterListener() {

            @Override
            public void onEvent(int eventCode, Object msg) {
                // Event 12 returns without action, 11 confirms, and any other code falls through
                // doing nothing.
                if (eventCode == 12) {
                    return;
                }
                if (eventCode == 11) {
                    getView().showLoadingView(true);
                    mDownloadedModel.deleteBookList(selected);
                }
            }
        }, null);
    }

    /**
     * Single-item version of deleteBookList, with the same confirmation dialog and event codes.
     */
    public void deleteBook(DownloadData book) {
        if (book == null) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        APP.showDialog(APP.getString(R.string.ask_tital), APP.getString(R.string.download_delete_items), R.array.alert_btn_delete, new IDefaultFooterListener() {

            @Override
            public void onEvent(int eventCode, Object msg) {
                if (eventCode == 12) {
                    return;
                }
                if (eventCode == 11) {
                    getView().showLoadingView(true);
                    mDownloadedModel.deleteBook(book);
                }
            }
        }, null);
    }

    /**
     * Every callback returns early when the view is detached, since results can arrive after the
     * fragment is gone.
     */
    private DownloadedModel.IDownloadListener<T> mDownloadedListener = new DownloadedModel.IDownloadListener<T>() {

        @Override
        public void onLoadBookList(List<T> list, String storageSpace) {
            if (!isViewAttached()) {
                return;
            }
            // mStorageSpace is updated only for a non-empty list, so an empty result keeps the
            // previous text.
            if (!list.isEmpty()) {
                mStorageSpace = storageSpace;
                getView().showDownloadedView(list, storageSpace);
            } else {
                getView().showDownloadedEmptyView();
            }
        }

        @Override
        public void deleteSuccessful() {
            if (!isViewAttached()) {
                return;
            }
            // A successful delete triggers a fresh list load before hiding the loading view; the
            // new list arrives through onLoadBookList.
            mDownloadedModel.loadBookList();
            getView().showLoadingView(false);
        }

        @Override
        public void deleteFailed() {
            if (!isViewAttached()) {
                return;
            }
            getView().showLoadingView(false);
        }

        @Override
        public void onLoadBookListFailed(Exception e) {
            if (!isViewAttached()) {
                return;
            }
            LOG.D(TAG, "onLoadBookListFailed " + e.getMessage());
        }
    };
    /**
     * Receives downloading-list results and per-item status changes from the downloading model.
     */
    private DownloadingModel.IDownloadingListener<T> mIngListener = new DownloadingModel.IDownloadingListener<T>() {
        @Override
        public void onLoadDownloadingList(List<T> list, int error) {
            if (!isViewAttached()) {
                return;
            }
            LOG.D(TAG, "onLoadDownloadingList " + list.size());
            if (!list.isEmpty()) {
                getView().showDownloadingView(list);
            } else {
                getView().showIngEmptyView();
            }
            // After every list load, the pause/start button is set from whether any task is still
            // running, whether the list was empty or not.
            getView().updatePauseOrStartButton(mIngModel.isNoRunningTasks());
        }

        @Override
        public void onLoadIngListFailed() {
            if (!isViewAttached()) {
                return;
            }
            LOG.D(TAG, "onLoadIngListFailed ");
        }

        @Override
        public void updateItem(final int cartoonId, final int paintId, final int status) {
            // This path passes isCartoon as false, and the int id is turned into a string before
            // reaching the shared updater.
            updateDownloadStatus(cartoonId, paintId, status);
        }

        @Override
        public void onAllFilesDeleted() {
            showEmptyView();
        }
    };

    public void updateSelectAllButton(boolean isAll) {
        if (!isViewAttached()) {
            return;
        }
        getView().updateDownloadedSelectAll(isAll);
    }


    public void setTransAnimating(boolean isAnimating) {
        this.mIsAnimating = isAnimating;
    }

    /**
     * Returns true for the codes handled here; only unhandled messages reach super, because of the
     * short-circuit on the final line.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handle = false;
        switch (msg.what) {
            // Only acts for the cartoon model, yet is marked handled for any model. If the manager
            // is idle, still has queued items and the network type is neither -1 nor 3, queued
            // tasks are started off the calling thread.
            case 910026: {
                if (this.mIngModel instanceof CartoonDownloadingModel) {
                    getView().updatePauseOrStartButton(mIngModel.isNoRunningTasks());
                    if (!CartoonDownloadManager.mIsDownloading) {
                        if (CartoonDownloadManager.getInstance().getDownloadingList().size() > 0) {
                            int type = Device.getNetworkType();
                            if (type != -1 && type != 3) {
                                CartoonDownloadManager.getInstance().runInBackground(new Runnable() {
                                    @Override
                                    public void run() {
                                        CartoonDownloadManager.getInstance().startDownloadTasks();
                                    }
                                });
                            }
                        }
                    }
                }
                handle = true;
                break;
            }
            // The manager is told of the start or finish first, so the later status refresh sees
            // its updated state.
            case 910003: {
                CartoonDownloadResult result = (CartoonDownloadResult) msg.obj;
                CartoonDownloadManager.getInstance().onDownloadStart(result);
                onCartoonIngStatusChange(result);
                handle = true;
                break;
            }
            case 910004: {
                CartoonDownloadResult result = (CartoonDownloadResult) msg.obj;
                CartoonDownloadManager.getInstance().onDownloadFinish(result);
                onCartoonIngStatusChange(result);
                handle = true;
                break;
            }
            // These codes only refresh the view from the result; the manager is not notified.
            case 910005: {
                onCartoonIngStatusChange((CartoonDownloadResult) msg.obj);
                handle = true;
                break;
            }
            case 910006:
            case 910007: {
                onCartoonIngStatusChange((CartoonDownloadResult) msg.obj);
                handle = true;
                break;
            }
            // Hides the loading view and reloads the downloaded list. The model null check allows
            // this to run even if onCreate's models were never set.
            case 202: {
                if (isViewAttached() && getView() != null) {
                    getView().showLoadingView(false);
                }
                // 更新已下载列表
                if (mDownloadedModel != null) {
                    mDownloadedModel.loadBookList();
                }
                handle = true;
                break;
            }
            // The progress dialog is shown before the thread exists, so the cancel listener checks
            // mThreadDelete for null. A thread from an earlier deletion could also be the one
            // cancelled.
            case 201: { // 删除漫画图片
                if (isViewAttached() && getView() != null) {
                    getView().showLoadingView(false);
                }
                APP.showProgressDialog(APP.getString(R.string.dealing_tip), new APP.ProgressCancelListener() {
                    @Override
                    public void onCancel(Object obj) {
                        if (mThreadDelete != null) {
                            mThreadDelete.cancel();
                        }
                    }
                }, null);

                // The bundle must hold the picture id list under "list" and the cartoon id under
                // "cartoonId".
                Bundle bundle = (Bundle) msg.obj;
                ArrayList<Integer> mPics = (ArrayList<Integer>) bundle.getSerializable("list");
                String cartoonId = bundle.getString("cartoonId");
                mThreadDelete = new CartoonDeleteThread(cartoonId, mPics);
                mThreadDelete.start();
                handle = true;
                break;
            }
            case 204: {
                // The task key comes from msg.obj as a string, with msg.arg1 as the second
                // argument.
                CartoonDownloadManager.getInstance().removeTask((String) msg.obj, msg.arg1);
                handle = true;
                break;
            }
            default:
                break;
        }

        return handle || super.handleMessage(msg);
    }

    /**
     * Ignored when the result or its info is missing, or when the screen uses voice models. Status
     * 1 within 1000 ms of the last accepted update is dropped. Other statuses always pass and
     * reset the clock. With the last update at 10,000, a status-1 result at 10,400 is dropped, and
     * one at 11,000 passes because 1000 is not less than 1000.
     */
    private void onCartoonIngStatusChange(CartoonDownloadResult result) {
        if (result == null || result.mDOWNLOAD_INFO == null || !(mIngModel instanceof CartoonDownloadingModel)) {
            return;
        }
        if (System.currentTimeMillis() - mLastUpdateTime < MIN_UPDATE_INTERVAL_MILLS && result.mDOWNLOAD_INFO.downloadStatus == 1) {
            return;
        }
        mLastUpdateTime = System.currentTimeMillis();
        updateDownloadStatus(result.mCartoonId, result.mPaintId, result.mDOWNLOAD_INFO.downloadStatus, true);
    }

    /**
     * Voice-side entry: converts the numeric id and marks the update as not cartoon.
     */
    private void updateDownloadStatus(int cartoonId, int paintId, int status) {
        updateDownloadStatus(String.valueOf(cartoonId), paintId, status, false);
    }

    /**
     * Attachment is checked both before posting and inside the Runnable, because the fragment can
     * detach before the posted work runs.
     */
    private void updateDownloadStatus(final String cartoonId, final int paintId, final int status, final boolean isCartoon) {
        if (!isViewAttached()) {
            return;
        }
        getView().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }
                getView().updateDownloadingStatus(cartoonId, paintId, status, 0);
                // For -1, 0 and 2, the button flips to start only when nothing runs. For 4, it
                // also checks for no unfinished tasks and reloads the finished entry. -2 and 3 set
                // it to pause, and 1 does so only for cartoons.
                switch (status) {
                    case -1:
                    case 0:
                    case 2: {
                        if (mIngModel.isNoRunningTasks()) {
                            getView().updatePauseOrStartButton(true);
                        }
                        break;
                    }
                    case 4: {
                        if (mIngModel.isNoRunningTasks()) {
                            getView().updatePauseOrStartButton(true);
                        }
                        // When no unfinished tasks remain, the downloading tab shows empty, and
                        // the cartoon model also writes an empty task list to its file.
                        if (mIngModel.getNoneFinishTaskCount() == 0) {
                            getView().showIngEmptyView();
                            if (mIngModel instanceof CartoonDownloadingModel) {
                                ((CartoonDownloadingModel) mIngModel).saveEmptyTaskListToFile();
                            }
                        }
                        // The cartoon branch relies on the pairing set in onCreate. isCartoon is
                        // true only after onCartoonIngStatusChange confirmed a cartoon downloading
                        // model, which is always created together with a cartoon downloaded model.
                        if (!isCartoon) {
                            ((VoiceDownloadedModel) mDownloadedModel).loadBookList(cartoonId, paintId, mReqType);
                        } else {
                            ((CartoonDownloadedModel) mDownloadedModel).updateTimeStamp(cartoonId);
                            ((CartoonDownloadedModel) mDownloadedModel).loadBookList(cartoonId, paintId);
                        }
                        break;
                    }
                    case -2:
                    case 3: {
                        getView().updatePauseOrStartButton(false);
                        break;
                    }
                    case 1: {
                        if (isCartoon) {
                            getView().updatePauseOrStartButton(false);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Shared by the clear actions and onAllFilesDeleted to switch only the downloading tab to its
     * empty view.
     */
    private void showEmptyView() {
        if (!isViewAttached()) {
            return;
        }
        getView().showIngEmptyView();
    }

    /**
     * Delegates to the fragment; unlike most methods here, it does not check that the view is
     * attached.
     */
    public BookEndLoader getDownloadingTab() {
        return getView().getDownloadingTab();
    }
}
