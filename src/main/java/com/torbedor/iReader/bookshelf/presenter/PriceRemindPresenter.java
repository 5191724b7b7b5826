/*
 * Connects the price-reminder fragment to the shared PriceRemindManager. onCreate adds this
 * presenter as a listener, view creation triggers a refresh, and onDestroy removes the listener
 * before the parent teardown. The fragment reads its list straight from the manager. A success
 * hides the error view and refreshes the adapter, an error shows the error view, and both act only
 * while the view is attached.
 */
package com.torbedor.iReader.bookshelf.presenter;

import android.os.Bundle;
import android.view.View;

import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.manager.PriceRemindManager;
import com.torbedor.iReader.bookshelf.ui.PriceRemindFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.List;

public class PriceRemindPresenter extends FragmentPresenter<PriceRemindFragment> implements PriceRemindManager.Listener {

    public PriceRemindPresenter(PriceRemindFragment view) {
        super(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PriceRemindManager.getInstance().addListener(this);
    }

    @Override
    public void onViewCreated(View target, Bundle savedInstanceState) {
        super.onViewCreated(target, savedInstanceState);
        // Refreshes only after the view exists, so the results can update the adapter.
        PriceRemindManager.getInstance().refresh();
    }

    @Override
    public void onDestroy() {
        PriceRemindManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    public List<PriceRemindBook> getPriceRemindList() {
        return PriceRemindManager.getInstance().getList();
    }

    @Override
    public void onSuccess() {
        if (isViewAttached()) {
            getView().hideErrorView();
            getView().notifyAdapter();
        }
    }

    @Override
    public void onError(String msg) {
        if (isViewAttached()) {
            getView().showErrorView();
        }
    }


}
