/*
 * Shows a no-network screen whose retry button closes it only when the supplied BackInterceptor
 * agrees, and whose alert area copies the device id to the clipboard after a multi-click gesture.
 * show wraps newInstance in an OperationBuilder; initView looks up both views and initListener
 * then attaches handlers to them, so listener setup depends on initView having run first.
 */
package com.ss.union.game.sdk.core.base.init.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.util.ClipboardUtil;
import com.ss.union.game.sdk.common.util.ResourceUtil;
import com.ss.union.game.sdk.common.util.ToastUtil;
import com.ss.union.game.sdk.core.base.init.device.DeviceIdHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import fendevia.listener.MultiClickListener;

public class NoNetworkFragment extends BaseFragment {
    /**
     * Consulted on every retry tap; returning false keeps the screen open.
     */
    public interface BackInterceptor {
        boolean canGoBack();
    }

    /**
     * May be null, in which case a retry tap never closes the screen.
     */
    private BackInterceptor backInterceptor;
    private View retryButton;
    private LinearLayout noNetworkAlert;

    public NoNetworkFragment() {
    }

    public static void show(BackInterceptor backInterceptor) {
        new OperationBuilder(newInstance(backInterceptor))
                .show();
    }

    public static NoNetworkFragment newInstance(BackInterceptor backInterceptor) {
        NoNetworkFragment noNetworkFragment = new NoNetworkFragment();
        noNetworkFragment.setBackInterceptor(backInterceptor);
        return noNetworkFragment;
    }

    private void setBackInterceptor(BackInterceptor backInterceptor) {
        this.backInterceptor = backInterceptor;
    }

    /**
     * Generic lookup inside containerView that resolves the name through ResourceUtil.getId, so
     * the caller gets the view already typed, as used for the LinearLayout field.
     */
    public <T extends View> T findView(String id) {
        return containerView.findViewById(ResourceUtil.getId(id));
    }

    @Override
    protected String getLayoutId() {
        return "lg_fragment_no_network";
    }

    @Override
    protected boolean initArgument(Bundle savedInstanceState) {
        return true;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected boolean onBackPressed() {
        return true;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The click is tracked whether or not the screen closes.
                if (backInterceptor != null && backInterceptor.canGoBack()) {
                    back();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Built with 6 and 3 * 1000 = 3000; only onMultiClick copies the id, and a single tap does
        // nothing here.
        noNetworkAlert.setOnClickListener(new MultiClickListener(6, 3 * 1000) {
            @Override
            public void onMultiClick(View view) {
                // A null or empty id copies nothing and shows no toast.
                if (!TextUtils.isEmpty(DeviceIdHelper.getDeviceId())) {
                    ClipboardUtil.copyText("label", DeviceIdHelper.getDeviceId());
                    ToastUtil.getInstance().showToast("设备DeviceID 复制成功");
                }
            }
        });
    }

    @Override
    protected void initView() {
        retryButton = findViewById("retry_btn");
        noNetworkAlert = findView("lg_no_network_alert");
    }

}
