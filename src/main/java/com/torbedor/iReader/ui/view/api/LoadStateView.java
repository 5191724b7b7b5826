package com.torbedor.iReader.ui.view.api;

import android.view.View;

/**
 * A list footer that shows the state of loading the next page.
 */
public interface LoadStateView {

    void onNoMore();

    void onError();

    void onLoading();

    View getView();
}
