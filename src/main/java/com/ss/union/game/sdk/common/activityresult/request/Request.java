package com.ss.union.game.sdk.common.activityresult.request;

import android.app.Fragment;
import android.os.Parcelable;

/**
 * Something a fragment starts for a result (an activity, a permission screen).
 */
public interface Request extends Parcelable {
    void startForResult(Fragment fragment, int requestCode) throws Exception;
}
