/*
 * Shows a dialog that asks a user who is leaving real-name authentication whether to quit or
 * continue. showRetention stores a static action before the dialog is created; the continue button
 * reads it later to reopen the manual page with 0 or the link page with 1. Quitting reports
 * failure code -7 to the manager's callback and calls onResult on the listener last registered by
 * RealNameLinkFragment, then steps back.
 */
package com.ss.union.game.sdk.core.realName.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.core.realName.RealNameHelper;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import fendevia.track.RealNameTracker;

public class RealNameRetentionFragment extends BaseFragment {

    public static final String KEY_CONTENT = "key_content";

    // 0: reopen the write page, 1: reopen the link page
    private static int retentionAction;
    private RealNameFragment.RealNameListener listener;
    private TextView exitButton;
    private TextView notExitButton;
    private TextView titleText;
    private LGRealNameCallback callback;
    private static final int PANEL_WIDTH = 420;
    private static final int PANEL_HEIGHT = 178;

    /**
     * Stores the action before the fragment exists, so the stored value must be set here and not
     * read from arguments.
     */
    public static void showRetention(int action) {
        retentionAction = action;
        RealNameRetentionFragment fragment = new RealNameRetentionFragment();
        new OperationBuilder(fragment).show();
    }

    @Override
    protected boolean initArgument(Bundle bundle) {
        return true;
    }

    @Override
    protected void initView() {
        titleText = (TextView) findViewById("lg_real_name_retention_title");
        exitButton = (TextView) findViewById("lg_real_name_exit");
        notExitButton = (TextView) findViewById("lg_real_name_not_exit");
        RealNameTracker.onRetentionShow();
    }

    @Override
    protected void initData() {

    }

    private void goBack() {
        back();
    }

    @Override
    protected void loadData() {

    }

    /**
     * The system back key behaves like a plain step back: no failure is reported and nothing is
     * reopened.
     */
    @Override
    protected boolean onBackPressed() {
        goBack();
        return false;
    }

    @Override
    protected void initListener() {
        // Taken when listeners are set up, so it is whichever listener the latest
        // RealNameLinkFragment registered, or null if none was.
        listener = RealNameLinkFragment.getListener();
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                RealNameTracker.onRetentionExitClick();
                callback = RealNameManager.getInstance().getRealNameCallback();
                RealNameTracker.onAuthFail(-7);
                if (callback != null) {
                    callback.onFail(-7, "认证失败，手动关闭认证窗口");
                }
                if (listener != null) {
                    // Reports a non-adult, non-quick result, and the link page's listener closes
                    // that page in response.
                    listener.onResult(false, false);
                }
                goBack();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        notExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                RealNameTracker.onRetentionContinueClick();
                // Steps back first, so the reopened page is shown after this dialog is gone.
                goBack();
                if (retentionAction == 0) {
                    // Reopens the manual flow, type 100, with a callback that ignores both success
                    // and failure.
                    RealNameHelper.startRealName(RealNameFragment.TYPE_100, new LGRealNameCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFail(int code, String message) {

                        }
                    });
                } else if (retentionAction == 1) {
                    RealNameLinkFragment.show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_real_name_retention";
    }
}
