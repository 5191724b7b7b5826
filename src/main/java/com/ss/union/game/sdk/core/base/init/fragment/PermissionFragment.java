/*
 * Asks the user for runtime permissions on the top activity and reports to an
 * LGRequestPermissionCallback which ended up granted and which denied. startRequestPermission
 * classifies the requested permissions and, if any need asking, shows this fragment with them in
 * its arguments; initData then calls requestPermissions, which queues them into
 * PermissionRequester and, once that finishes, stamps each permission's request time in
 * preferences and runs checkPermissionResult. That check either shows an in-page tip (a one-time
 * retry prompt, or a go-to-settings prompt that loops back through onActivityResult) or calls
 * finishRequest, which rebuilds granted and denied from live state, notifies the callback and
 * closes the page.
 */
package com.ss.union.game.sdk.core.base.init.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.permission.PermissionMaster;
import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.mvp.BasePresenter;
import com.ss.union.game.sdk.common.util.ActivityUtil;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.PermissionSettingHelper;
import com.ss.union.game.sdk.common.util.ResourceUtil;
import com.ss.union.game.sdk.common.util.SpHelper;
import com.ss.union.game.sdk.core.base.event.PageStater;
import com.ss.union.game.sdk.core.base.init.callback.LGRequestPermissionCallback;
import com.ss.union.game.sdk.core.base.utils.LogCoreUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import fendevia.permission.PermissionItem;
import fendevia.request.PermissionRequester;

public class PermissionFragment extends BaseFragment<LGRequestPermissionCallback, BasePresenter> {
    /**
     * Argument keys written by newInstance and read back in initArgument.
     */
    public static final String KEY_SKIP_TIME_SPACE = "key_skip_time_space";
    public static final String KEY_TARGET_PERMISSION = "key_target_permission";
    /**
     * Request code passed when opening the settings screen; onActivityResult re-checks permissions
     * only for this code.
     */
    public static final int REQUEST_CODE_SETTING = 10010;
    private static final String TAG = "PermissionRequest";
    /**
     * Container of the in-page tip; both tip dialogs and onConfigurationChanged work on it, and it
     * is hidden again before each system request.
     */
    private View contentView;
    private TextView titleView;
    private TextView warningView;

    private TextView allowButton;
    private TextView denyButton;
    /**
     * When true every denied target is checked afterwards; when false the two-day rule limits
     * re-asking and only phone state decides the follow-up dialog.
     */
    private boolean skipTimeSpace = false;
    private String[] targetPermissions;
    /**
     * Filled only by finishRequest, from a fresh check of each target permission.
     */
    private List<String> grantedPermissions;
    private List<String> deniedPermissions;
    /**
     * Set once the retry tip has been shown, so a second denial with prompting still possible ends
     * the request instead of showing the tip again.
     */
    private boolean hasShowPermissionTipView = false;
    /**
     * -1 matches no orientation constant, so the first configuration change always resizes the
     * content.
     */
    private int lastOrientation = -1;

    @Override
    protected String getLayoutId() {
        return "lg_fragment_permission";
    }

    @Override
    protected boolean initArgument(Bundle savedInstanceState) {
        // Reads the keys newInstance puts into the arguments from whichever bundle it is handed; a
        // null bundle returns false and leaves skipTimeSpace false and targetPermissions null.
        if (savedInstanceState != null) {
            skipTimeSpace = savedInstanceState.getBoolean(KEY_SKIP_TIME_SPACE, false);
            targetPermissions = savedInstanceState.getStringArray(KEY_TARGET_PERMISSION);
            LogCoreUtils.logPermission("PermissionFragment argument isSkipTime =" + skipTimeSpace);
            LogCoreUtils.logPermission("PermissionFragment argument permissions =" + Arrays.toString(targetPermissions));
            return true;
        }
        return false;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected boolean onBackPressed() {
        return true;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        if (contentView != null) {
            // Waits 100 ms before asking; if the content view was not found, nothing is requested
            // here.
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermissions();
                }
            }, 100);
        }
    }

    @Override
    protected void initView() {
        contentView = findViewById("lg_request_permission_content");
        titleView = (TextView) findViewById("lg_request_permission_title");
        warningView = (TextView) findViewById("lg_request_permission_waring");
        allowButton = (TextView) findViewById("lg_request_permission_allow");
        denyButton = (TextView) findViewById("lg_request_permission_deny");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTING) {
            checkPermissionResult();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a real orientation change resizes; the width is re-read from the dimension
        // resource, which Android resolves for the current configuration.
        if (lastOrientation == newConfig.orientation) {
            return;
        }
        lastOrientation = newConfig.orientation;

        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = ResourceUtil.getDimen("lg_request_permission_container_width");
        contentView.setLayoutParams(layoutParams);
    }

    private void checkPermissionResult() {
        if (hasTargetPermissions()) {
            // Example: targets [A, B] with A granted and B denied while prompting is still allowed
            // gives the retry tip; if B is set to no-prompt, the settings tip; both granted ends
            // the request.
            if (skipTimeSpace) {
                boolean shouldShowWarn = false;
                boolean hasDeniedForever = false;
                // Only the first permission that is still denied decides which dialog is shown.
                for (String permission : targetPermissions) {
                    if (!PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), permission)) {
                        if (shouldShowRationale(getActivity(), permission)) {
                            shouldShowWarn = true;
                            break;
                        } else {
                            hasDeniedForever = true;
                            break;
                        }
                    }
                }
                if (shouldShowWarn) {
                    if (!hasShowPermissionTipView) {
                        LogCoreUtils.logPermission("PermissionFragment permission result show deny dialog");
                        showDenyDialog();
                    } else {
                        LogCoreUtils.logPermission("PermissionFragment permission result skip show deny dialog, hasShowPermissionTipView = true");
                        finishRequest();
                    }
                } else if (hasDeniedForever) {
                    LogCoreUtils.logPermission("PermissionFragment permission result show forever deny dialog");
                    showForeverDenyDialog();
                } else {
                    LogCoreUtils.logPermission("PermissionFragment permission result get permission");
                    finishRequest();
                }
            } else {
                // Records analytics for location, storage and phone state regardless of which
                // permissions were targeted.
                reportPermissionStatus();
                // A missing activity, or phone state not asked for this time, counts as granted, which
                // ends the request.
                boolean readPhoneStateGranted = getActivity() == null || !Arrays.asList(targetPermissions).contains(Manifest.permission.READ_PHONE_STATE)
                        || PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), Manifest.permission.READ_PHONE_STATE);
                if (!readPhoneStateGranted) {
                    boolean shouldShowRationale = shouldShowRationale(getActivity(), Manifest.permission.READ_PHONE_STATE);
                    if (shouldShowRationale) {
                        if (!hasShowPermissionTipView) {
                            LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit show deny dialog");
                            showDenyDialog();
                        } else {
                            LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit skip show deny dialog, hasShowPermissionTipView = true");
                            finishRequest();
                        }
                    } else {
                        LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit show forever deny dialog");
                        showForeverDenyDialog();
                    }
                } else {
                    finishRequest();
                }
            }
        } else {
            finishRequest();
        }
    }

    /**
     * The lists are rebuilt here rather than taken from the earlier classification, so a
     * permission granted in settings counts as granted; with no targets both lists are empty.
     * back() runs even when no callback is set.
     */
    private void finishRequest() {
        LogCoreUtils.logPermission("PermissionFragment permission end");
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        if (hasTargetPermissions()) {
            for (String permission : targetPermissions) {
                if (PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), permission)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
        }
        grantedPermissions = granted;
        deniedPermissions = denied;
        if (getCallback() != null) {
            getCallback().onRequestPermissionResult(grantedPermissions, deniedPermissions);
        }
        back();
    }

    private void showDenyDialog() {
        // Set before the null check, so the flag holds even if the tip cannot be shown.
        hasShowPermissionTipView = true;
        if (contentView != null) {
            PageStater.V1.onEvent("device_authority", "forbid_show");
            contentView.setVisibility(View.VISIBLE);
            warningView.setText(ResourceUtil.getString("lg_request_permission_waring1"));
            allowButton.setText(ResourceUtil.getString("lg_request_permission_allow"));
            // Listeners are replaced on each showing; allow asks again through requestPermissions,
            // which hides this tip first, and deny ends the request with the current state.
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    PageStater.V1.onEvent("device_authority", "click_allow");
                    requestPermissions();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            denyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    PageStater.V1.onEvent("device_authority", "click_forbid_one");
                    finishRequest();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Does not set hasShowPermissionTipView, so returning from settings still denied and
     * unpromptable shows this tip again.
     */
    private void showForeverDenyDialog() {
        if (contentView != null) {
            PageStater.V1.onEvent("device_authority", "forbid_never_show");
            contentView.setVisibility(View.VISIBLE);
            warningView.setText(ResourceUtil.getString("lg_request_permission_waring2"));
            allowButton.setText(ResourceUtil.getString("lg_request_permission_go_setting"));
            allowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    PageStater.V1.onEvent("device_authority", "click_to_setup");
                    // The result arrives in onActivityResult under REQUEST_CODE_SETTING, which
                    // re-runs checkPermissionResult.
                    PermissionSettingHelper.INSTANCE.startSettingForResult(PermissionFragment.this, REQUEST_CODE_SETTING);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            denyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    PageStater.V1.onEvent("device_authority", "click_forbid_two");
                    finishRequest();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    private void hideTipView() {
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs a top activity and a non-empty array; otherwise no page is shown and the callback gets
     * an empty granted list with every given permission, or none for a null array, as denied.
     */
    public static void startRequestPermission(boolean skipTimeSpace, String[] permissions, LGRequestPermissionCallback listener) {
        Activity activity = ActivityUtil.getTopActivity();
        if (activity != null && permissions != null && permissions.length > 0) {
            PermissionResult permissionResult;
            if (skipTimeSpace) {
                // A permission lands in toRequest only if currently not granted, so toRequest is
                // always a subset of denied.
                permissionResult = classifyPermissions(activity, permissions);
            } else {
                permissionResult = classifyPermissionsWithTimeLimit(activity, permissions);
            }
            // With nothing to ask, the callback receives the classification directly, so under the
            // time limit denied may include permissions skipped this time.
            if (permissionResult.toRequest.size() > 0) {
                LogCoreUtils.logPermission("startRequestPermission: " + permissionResult.toRequest);
                final String[] requestPermissions = permissionResult.toRequest.toArray(new String[permissionResult.toRequest.size()]);
                // The fragment carries the filtered toRequest array, not the original permissions.
                new OperationBuilder(newInstance(skipTimeSpace, requestPermissions, listener))
                        .setAnimation(OperationBuilder.Animation.NONE)
                        .show();
            } else {
                LogCoreUtils.logPermission("startRequestPermission There is no permission to request");
                if (listener != null) {
                    listener.onRequestPermissionResult(permissionResult.granted, permissionResult.denied);
                }
            }
        } else {
            LogCoreUtils.logPermission("startRequestPermission error IllegalArgumentException");
            if (listener != null) {
                listener.onRequestPermissionResult(new ArrayList<String>(),
                        permissions == null ? new ArrayList<String>() : Arrays.asList(permissions));
            }
        }
    }

    // A denied permission is requested again only if it was never requested, or the last request
    // is older than two days and the system still allows prompting.
    private static PermissionResult classifyPermissionsWithTimeLimit(Activity activity, String[] permissions) {
        PermissionResult permissionResult = new PermissionResult();
        for (String permission : permissions) {
            if (!PermissionMaster.createDynamicPermissionMaster().isGranted(activity, permission)) {
                permissionResult.denied.add(permission);
                long lastRequestTime = getRequestTime(permission);
                boolean hasRequest = lastRequestTime != -1;
                // Example: asked one day ago gives 86,400,000 ms elapsed, below TWO_DAYS_MILLIS
                // (172,800,000), so it is skipped; asked three days ago, it is asked again only if
                // shouldShowRationale holds. A stored -1 makes isTimeout true but hasRequest
                // false, so the never-asked branch decides.
                boolean isTimeout = System.currentTimeMillis() - lastRequestTime >= TWO_DAYS_MILLIS;
                if (hasRequest) {
                    if (isTimeout && shouldShowRationale(activity, permission)) {
                        permissionResult.toRequest.add(permission);
                    }
                } else {
                    permissionResult.toRequest.add(permission);
                }
            } else {
                permissionResult.granted.add(permission);
            }
        }

        return permissionResult;
    }

    /**
     * Sends one event per group with value "1" for granted, "2" for denied with prompting allowed,
     * "3" for denied with no prompt; storage counts as granted only when both read and write are,
     * and as "2" only when both still allow prompting. Does nothing without an activity.
     */
    private void reportPermissionStatus() {
        if (getActivity() == null) {
            return;
        }
        if (PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit Location GET");
            PageStater.V1.onEvent("system_authority", "location_authorize", "1");
        } else {
            boolean shouldShowRationale = shouldShowRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (shouldShowRationale) {
                LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit Location DENY");
                PageStater.V1.onEvent("system_authority", "location_authorize", "2");
            } else {
                LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit Location FOREVER DENY");
                PageStater.V1.onEvent("system_authority", "location_authorize", "3");
            }
        }

        if (PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) && PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit SD GET");
            PageStater.V1.onEvent("system_authority", "file_authorize", "1");
        } else {
            boolean shouldShowRationale = shouldShowRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) && shouldShowRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (shouldShowRationale) {
                LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit SD DENY");
                PageStater.V1.onEvent("system_authority", "file_authorize", "2");
            } else {
                LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit SD FOREVER DENY");
                PageStater.V1.onEvent("system_authority", "file_authorize", "3");
            }
        }

        if (PermissionMaster.createDynamicPermissionMaster().isGranted(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
            LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit phone GET");
            PageStater.V1.onEvent("system_authority", "device_authorize", "1");
        } else {
            boolean shouldShowRationale = shouldShowRationale(getActivity(), Manifest.permission.READ_PHONE_STATE);
            if (shouldShowRationale) {
                LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit phone DENY");
                PageStater.V1.onEvent("system_authority", "device_authorize", "2");
            } else {
                LogCoreUtils.logPermission("PermissionFragment permission result TimeLimit phone FOREVER DENY");
                PageStater.V1.onEvent("system_authority", "device_authorize", "3");
            }
        }
    }

    private static PermissionFragment newInstance(boolean skipTimeSpace, String[] targetPermissions, LGRequestPermissionCallback listener) {
        Bundle arguments = new Bundle();
        arguments.putBoolean(KEY_SKIP_TIME_SPACE, skipTimeSpace);
        arguments.putStringArray(KEY_TARGET_PERMISSION, targetPermissions);
        PermissionFragment permissionFragment = new PermissionFragment();
        permissionFragment.setArguments(arguments);
        // The callback is set directly on the instance rather than placed in the bundle.
        permissionFragment.setCallback(listener);
        return permissionFragment;
    }

    private static PermissionResult classifyPermissions(Activity activity, String[] permissions) {
        PermissionResult permissionResult = new PermissionResult();
        for (String permission : permissions) {
            if (!PermissionMaster.createDynamicPermissionMaster().isGranted(activity, permission)) {
                permissionResult.denied.add(permission);
                permissionResult.toRequest.add(permission);
            } else {
                permissionResult.granted.add(permission);
            }
        }

        return permissionResult;
    }

    private boolean hasTargetPermissions() {
        return targetPermissions != null && targetPermissions.length > 0;
    }

    /**
     * Maps phone-state, location (including the location group) and storage permissions to their
     * tip strings; any other permission yields null, which is passed on as the item's tip. The
     * switch only decides whether the lookup chain runs.
     */
    private static String getPermissionTip(String permission) {
        boolean equals;
        switch (permission) {
            case Manifest.permission.READ_PHONE_STATE:
                equals = true;
                break;
            case Manifest.permission_group.LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case Manifest.permission.ACCESS_FINE_LOCATION:
                equals = true;
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                equals = true;
                break;
            default:
                equals = false;
                break;
        }
        if (equals) {
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                return ResourceUtil.getString("lg_permission_phone_state_tip");
            } else if (Manifest.permission_group.LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission) || Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                return ResourceUtil.getString("lg_permission_location_tip");
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                return ResourceUtil.getString("lg_permission_external_storage_tip");
            }
        }
        return null;
    }

    private static boolean shouldShowRationale(Activity activity, String permission) {
        return !PermissionMaster.createDynamicPermissionMaster().isSelectedNoPrompt(activity, permission);
    }

    private void requestPermissions() {
        // Hides any tip left from a previous round before asking again.
        hideTipView();
        if (hasTargetPermissions()) {
            requestPermissionsInOrder(targetPermissions);
        } else {
            finishRequest();
        }
    }

    private void requestPermissionsInOrder(String[] permissions) {
        // Items are queued in the order of the array.
        Queue<PermissionItem> queue = new ArrayDeque<>();
        for (String permission : permissions) {
            PermissionItem permissionItem = new PermissionItem();
            permissionItem.permission = permission;
            permissionItem.tip = getPermissionTip(permission);
            queue.add(permissionItem);
        }

        PermissionRequester.getInstance().request(getActivity(), queue, new Runnable() {
            @Override
            public void run() {
                // After PermissionRequester runs this Runnable, a further 100 ms passes before the
                // times are stored and the result is checked.
                MainThreadExecutor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Every requested permission gets the same timestamp whatever its outcome;
                        // this is the time classifyPermissionsWithTimeLimit later compares
                        // against.
                        long timeMillis = System.currentTimeMillis();
                        for (String permission : permissions) {
                            saveRequestTime(permission, timeMillis);
                        }
                        checkPermissionResult();
                    }
                }, 100);
            }
        });
    }

    /**
     * Stores under the permission name plus "_time" in the "lg_init_config" preferences; any
     * failure is ignored.
     */
    public void saveRequestTime(String permission, long time) {
        try {
            SpHelper.getPrefs("lg_init_config").putLong(permission + "_time", time);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Returns -1 when nothing is stored or reading throws, which classifyPermissionsWithTimeLimit
     * treats as never requested.
     */
    private static long getRequestTime(String permission) {
        long requestTime = -1;
        try {
            requestTime = SpHelper.getPrefs("lg_init_config").getLong(permission + "_time", -1);
        } catch (Throwable ignore) {
        }
        return requestTime;
    }

    /**
     * Output of both classifiers: every input lands in exactly one of granted or denied, and
     * toRequest holds the denied ones chosen for asking.
     */
    private static class PermissionResult {
        List<String> toRequest = new ArrayList<>();
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
    }

    /**
     * 2 * 24 * 60 * 60 * 1000 = 172,800,000, which fits in an int.
     */
    public static final int TWO_DAYS_MILLIS = 2 * 24 * 60 * 60 * 1000;
}
