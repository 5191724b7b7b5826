// Stand-in for the Huichuan ad SDK (not available here).
package com.elravo.api;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;

public interface IActivityBridge {
    void attachActivity(Activity activity, Resources resources);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void finish();
}
