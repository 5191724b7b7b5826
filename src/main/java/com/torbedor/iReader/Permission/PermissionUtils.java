/*
 * Wraps Android runtime-permission checks and requests in static helpers that report results
 * through callbacks, on-screen banners and dialogs. A request goes through requestPermissionAsync,
 * which stores the callback in LISTENERS under a fresh id and launches PermissionActivity with
 * only the permissions still denied. onRequestPermissionsResult must then be called with that id
 * to look up, remove and fire the callback. Helpers for camera, storage, overlay and custom
 * permission lists add an explanatory banner before the request and a settings dialog after a
 * denial. One AlertDialogController field and two banner-view fields are shared by all callers,
 * and banner changes are posted to the application handler.
 */
package com.torbedor.iReader.Permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.PermissionActivity;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@TargetApi(23)
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"; //$NON-NLS-1$
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"; //$NON-NLS-1$

    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE"; //$NON-NLS-1$

    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";
    /**
     * READ_MEDIA_IMAGES is requested only in the Util.isOverAndroidT() branch of
     * requestSDCardPermissionIfLost.
     */
    private static final String PERMISSION_READ_MEDIA_IMAGES = "android.permission.READ_MEDIA_IMAGES";
    private static final String PERMISSION_CALENDAR_READ = "android.permission.READ_CALENDAR";
    private static final String PERMISSION_CALENDAR_WRITE = "android.permission.WRITE_CALENDAR";
    public static final String PERMISSION_APP_LIST = "android.permission.REQUEST_INSTALL_PACKAGES";

    public static final String[] NECESSARY_CALENDAR_PERMISSIONS =
            new String[]{PERMISSION_CALENDAR_READ, PERMISSION_CALENDAR_WRITE};

    /**
     * Preference key names that callers can pass to recordDisagreePermission and
     * isOut48HourDisagreePermission, which store and read a millisecond timestamp under the given
     * key.
     */
    public static final String CUSTOM_PERMISSION_DAY_TIME = "custom_permission_day_time";
    public static final String DISAGREE_PERMISSION_TIME = "disagree_permission_time";
    public static final String DISAGREE_PHONE_STATE_TIME = "disagree_phone_state_time";

    /**
     * Banner views created by showAnnounceView and showPhoneAnnounceView. Each field holds at most
     * the latest banner and is set back to null when that banner is removed; mAnnounceView is also
     * cleared when its view is detached from its window.
     */
    public static View mAnnounceView;
    public static View mPhoneAnnounceView;

    /**
     * This list is empty, so checks against it report nothing denied. The default callback
     * mNessPermissonListener still consults it.
     */
    public static final String[] NECESSARY_PERMISSIONS = new String[]{
    };

    public static final String[] NECESSARY_PERMISSIONSBELOW10 = new String[]{
            PERMISSION_READ_PHONE_STATE,
    };
    /**
     * Shared zero-length result returned by checkPermission(String[]) and findDeniedPermissions
     * when nothing is checked, so callers can test length without a null check.
     */
    private static final String[] EMPTY = new String[0];
    /**
     * Pending callbacks keyed by the request id handed to PermissionActivity. An entry lives from
     * requestPermissionAsync until onRequestPermissionsResult or removeListener takes it out.
     */
    private static final SparseArray<PermissionCallback> LISTENERS = new SparseArray<PermissionCallback>();

    /**
     * Single dialog controller shared by every alert helper. Each dismiss listener resets it to
     * null, so the next alert builds a new controller.
     */
    private static AlertDialogController mAlertDialog;

    /**
     * Receives true only when every requested permission was granted, or when no request was
     * needed at all.
     */
    public static interface PermissionCallback {
        public void onResult(boolean grant);
    }

    /**
     * Next request id. It is post-incremented under the class lock in requestPermissionAsync, so
     * ids run 0, 1, 2 and so on.
     */
    private static int mRequestId = 0;

    private PermissionUtils() {
    }

    /**
     * Fallback used when requestPermissionAsync gets a null callback. On denial it rechecks
     * NECESSARY_PERMISSIONS and passes the denied ones to the settings dialog. Because that list
     * is empty, the check yields EMPTY and the dialog returns without showing.
     */
    private static PermissionCallback mNessPermissonListener = new PermissionCallback() {
        @Override
        public void onResult(boolean grant) {
            if (!grant) {
                String[] denyPermissions = checkPermission(NECESSARY_PERMISSIONS);
                alertNecessaryPermisson(denyPermissions);
            }
        }
    };

    /**
     * Shows the go-to-settings dialog for the given denied permissions with no runnable, so its
     * confirm button opens the app details screen.
     */
    public static void alertNecessaryPermisson(String[] permissions) {
        alertNecessaryPermisson(permissions, null);
    }

    /**
     * Camera shortcut with an empty pos. The tracking event therefore falls back to getEventPos,
     * which gives "6" for the camera.
     */
    public static boolean checkCameraPermissionIfNotRequest(Runnable confirmCallback) {
        return checkCameraPermissionIfNotRequest("", confirmCallback);
    }

    /**
     * Runs confirmCallback at once if the camera permission is held. Otherwise it requests the
     * permission and, on denial, shows a settings dialog with the camera hint. The returned flag
     * works as in checkPermissionIfNotRequest.
     */
    public static boolean checkCameraPermissionIfNotRequest(String pos, Runnable confirmCallback) {
        String permission = android.Manifest.permission.CAMERA;
        String tips = APP.getString(R.string.zz_tip_msg_permission_request_camera);
        return checkPermissionIfNotRequest(pos, permission, tips, confirmCallback);
    }

    /**
     * True only on API 30 and later when the app holds all-files access. Below 30 it is always
     * false, so callers there must rely on the runtime storage permissions.
     */
    public static boolean checkManageAppAllFilePermission() {
        if (Build.VERSION.SDK_INT >= 30) {
            return Environment.isExternalStorageManager();
        }
        return false;
    }

    /**
     * Opens the system screen where the user grants all-files access for this package. It does
     * nothing below Android R. NEW_TASK lets a non-Activity context, such as the application
     * context passed by callers here, start the screen.
     */
    public static void requestManageAppAllFilePermission(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + APP.getAppContext().getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Below API 23 permissions are granted at install time, so this always reports true there. A
     * null or empty name also counts as granted.
     */
    public static boolean checkPermission(String permission) {
        if (!isMNC()) {
            return true;
        }

        if (!TextUtils.isEmpty(permission)) {
            if (APP.getAppContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the permissions still denied, in input order. For example, {CAMERA,
     * READ_PHONE_STATE} with only the camera granted gives {READ_PHONE_STATE}. Below API 23 or for
     * an empty list it returns the shared EMPTY array, never null.
     */
    public static String[] checkPermission(String[] permissions) {
        if (isMNC() && !isEmpty(permissions)) {
            ArrayList<String> deniedList = new ArrayList<String>();

            for (String permission : permissions) {
                if (!checkPermission(permission)) {
                    deniedList.add(permission);
                }
            }

            return deniedList.toArray(new String[deniedList.size()]);
        }
        return EMPTY;
    }

    /**
     * An array counts as empty if it is null, has no elements, or holds only null or "" entries.
     * So {null, ""} is empty, while {null, "a"} is not.
     */
    public static boolean isEmpty(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }

        for (String permission : permissions) {
            if (permission != null && !"".equals(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * API 23 (Marshmallow) is the level where runtime permission requests begin.
     */
    public static boolean isMNC() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Null-tolerant call, so a lookup that finds no listener simply does nothing.
     */
    private static void callback(PermissionCallback listener, boolean result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Shows a title and message dialog over the current activity, takes its button labels from
     * resId and routes button presses to listener. It does nothing without a current activity. It
     * does not check isShowing, so a second call reuses the live controller and replaces its
     * listener.
     */
    public static void alertNormalPermisson(String title, String message, int resId, IDefaultFooterListener listener) {
        if (APP.getCurrActivity() == null) {
            return;
        }

        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialogController();
        }
        mAlertDialog.setListenerResult(listener);
        mAlertDialog.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object extraInfo) {
                mAlertDialog = null;
            }
        });
        mAlertDialog.showDialog(APP.getCurrActivity(),
                message,
                title,
                resId);
    }

    /**
     * Builds the settings dialog with one explanation per recognised denied permission. A non-null
     * r is run immediately and no dialog appears. An empty list, no current activity or a dialog
     * already on screen also end the call early.
     */
    public static void alertNecessaryPermisson(String[] deniedPermissions, final Runnable r) {
        if (r != null) {
            r.run();
            return;
        }
        if (deniedPermissions == null || deniedPermissions.length == 0) {
            return;
        }

        if (APP.getCurrActivity() == null) {
            return;
        }

        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialogController();
        }
        if (mAlertDialog.isShowing()) {
            return;
        }

        mAlertDialog.setListenerResult(new IDefaultFooterListener() {
            @Override
            public void onEvent(int which, Object data) {
                // Button code 11 is treated as confirm. Any other code closes the dialog without
                // further action.
                boolean comfirm = (which == 11);
                if (comfirm) {
                    if (r != null) {
                        r.run();
                    } else {
                        // Sends the user to the app's system details page, where denied
                        // permissions can be switched on, and logs the click with pos 1.
                        showInstalledAppDetails(APP.getCurrActivity(), APP.getPackageName());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tg", "1");
                        map.put("pos", "1");
                        BEvent.event("usPe_popup_click", map);
                    }
                }
            }
        });

        mAlertDialog.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object extraInfo) {
                mAlertDialog = null;
            }
        });

        String title = APP.getString(R.string.zz_dialog_permission_title);
        // The body is built in code: a grey lead line, then a dark heading and a grey detail line
        // for each recognised permission.
        LinearLayout linearLayout = new LinearLayout(APP.getAppContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        Util.applyAlertDialogCenterMargin(linearLayout);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView text = new TextView(APP.getAppContext());
        text.setText(APP.getString(R.string.zz_tip_msg_permission_text));
        text.setTextColor(0xA6222222);
        text.setTextSize(16);
        linearLayout.addView(text, params);

        // Read and write storage share one pair of texts, so if both are denied the pair appears
        // twice. Permissions other than storage and phone state add no rows.
        for (String permission : deniedPermissions) {
            if (PERMISSION_READ_EXTERNAL_STORAGE.equals(permission) || PERMISSION_WRITE_EXTERNAL_STORAGE.equals(permission)) {
                text = new TextView(APP.getAppContext());
                text.setText(APP.getString(R.string.zz_tip_msg_permission_sdcard));
                text.setTextColor(0xFF101010);
                text.setTextSize(16);
                linearLayout.addView(text, params);

                text = new TextView(APP.getAppContext());
                text.setText(APP.getString(R.string.zz_tip_msg_permission_sdcard1));
                text.setTextColor(0xA6222222);
                text.setTextSize(16);
                linearLayout.addView(text, params);
            } else if (PERMISSION_READ_PHONE_STATE.equals(permission)) {
                text = new TextView(APP.getAppContext());
                text.setText(APP.getString(R.string.zz_tip_msg_permission_phone));
                text.setTextColor(0xFF101010);
                text.setTextSize(16);
                linearLayout.addView(text, params);

                text = new TextView(APP.getAppContext());
                text.setText(APP.getString(R.string.zz_tip_msg_permission_phone1));
                text.setTextColor(0xA6222222);
                text.setTextSize(16);
                linearLayout.addView(text, params);
            }
        }
        // r is null here because a non-null r already returned above. The center button therefore
        // uses the dialog_forward_start label, and the cancel label goes on the right.
        String centerText = APP.getString(r != null ? R.string.dialog_i_know : R.string.dialog_forward_start);
        String rightText = APP.getString(R.string.cancel);
        mAlertDialog.showDialog(APP.getCurrActivity(),
                linearLayout,
                title,
                rightText,
                centerText,
                false,
                false);
        // Logs that the dialog was shown, with pos 1, matching the click event logged on confirm.
        HashMap<String, String> map = new HashMap<>();
        map.put("pos", "1");
        BEvent.event("usPe_popup", map);
    }

    public static boolean checkSDCardPermission(Activity activity) {
        // Defaults r to true, so on Android R and later all-files access is what gets checked.
        return checkSDCardPermission(activity, true);
    }

    /**
     * With r true on Android R and later, only all-files access counts; if it is missing, a
     * settings dialog offers that screen and the method returns false. Otherwise
     * WRITE_EXTERNAL_STORAGE is checked. true means storage is usable now; false means a request
     * or dialog was started and the caller must try again later.
     */
    public static boolean checkSDCardPermission(Activity activity, boolean r) {
        if (r && Util.isAboveAndroidR()) {
            if (checkManageAppAllFilePermission())
                return true;
            String message = APP.getString(R.string.zz_tip_msg_permission_sdcard1);
            alertNormalPermisson(APP.getString(R.string.permission_setting), message,
                    R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int btn, Object data) {
                            boolean comfirm = (btn == 11);
                            if (comfirm) {
                                // Confirm only opens the all-files settings screen. The caller
                                // learns the outcome by calling this method again.
                                requestManageAppAllFilePermission(APP.getAppContext());
                            }
                        }
                    });
            return false;
        }

        String[] permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Uses the array helper, so the result is the denied subset: empty when already granted or
        // below API 23.
        String[] deniedPermissions = checkPermission(permissions);

        if ((deniedPermissions != null && deniedPermissions.length > 0)) {
            // When rationale is true, the permission is requested directly with request code 0,
            // and the answer goes to this activity rather than through LISTENERS. Rationale is
            // false both before the first request and after a permanent refusal, and both of those
            // cases get the settings dialog instead.
            if (shouldShowRequestPermissionRationale(activity, permissions))
                activity.requestPermissions(permissions, 0);
            else
                alertNecessaryPermisson(checkPermission(permissions));
            return false;
        }
        return true;
    }

    /*
     * 针对WriteSetting 等不在requestPermisson中得权限
     * */
    public static boolean checkPermissionOverLay(Context context, Runnable callback, Runnable cancel) {
        // Overlay access cannot be granted through requestPermissions, so it goes through a
        // settings dialog. Returns true if the app can already draw overlays. Otherwise it logs a
        // pos-9 popup event, shows the dialog and returns false. A null context returns false at
        // once.
        if (context == null) {
            return false;
        }

        if (!canDrawOverLay()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("pos", "9");
            BEvent.event("usPe_popup", map);
            alertNormalPermission(APP.getString(R.string.title_ask_permission_overlay)
                    , APP.getString(R.string.zz_tip_msg_permission_request_overlay), new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int button, Object data) {
                            boolean comfirm = (button == 11);
                            // Code 1 runs cancel without logging. Code 11 opens the overlay
                            // settings, logs tg=1 and runs callback right away, without knowing
                            // whether access was actually granted. Any other code logs tg=0 and
                            // runs cancel.
                            if (button == 1) {
                                if (cancel != null) {
                                    cancel.run();
                                }
                                return;
                            }
                            if (comfirm) {
                                manageOverLay();
                                HashMap<String, String> map = new HashMap<>();
                                map.put("tg", "1");
                                map.put("pos", "9");
                                BEvent.event("usPe_popup_click", map);
                                if (callback != null) {
                                    callback.run();
                                }
                            } else {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("tg", "0");
                                map.put("pos", "9");
                                BEvent.event("usPe_popup_click", map);
                                if (cancel != null) {
                                    cancel.run();
                                }
                            }
                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * requestCode should be the id that requestPermissionAsync passed to PermissionActivity. The
     * callback is removed before it runs, so each id fires at most once, and an unknown id finds
     * null and does nothing. The method is synchronized with requestPermissionAsync on the class
     * lock that guards LISTENERS.
     */
    public static synchronized void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        boolean grant = verifyPermissions(grantResults);

        PermissionCallback callback = LISTENERS.get(requestCode);
        LISTENERS.remove(requestCode);
        callback(callback, grant);
    }

    public static boolean verifyPermissions(int[] grantResults) {
        // A null array counts as denied. An empty array skips the loop and counts as granted.
        if (grantResults == null) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Drops a pending callback, so a later result for that id finds nothing and is ignored.
     */
    public static synchronized void removeListener(int requestId) {
        LISTENERS.remove(requestId);
    }

    /**
     * True when nothing in the list is denied. This includes an empty list and any device below
     * API 23.
     */
    public static boolean hasPermission(String[] permission) {
        String[] denied = checkPermission(permission);

        if (denied == null || denied.length == 0) {
            return true;
        }

        return false;
    }

    public static boolean checkPermissionIfNotRequest(String permission, String hint, Runnable runOnPermissionGranted) {
        return checkPermissionIfNotRequest("", permission, hint, runOnPermissionGranted);
    }

    /**
     * Adds default tracking to the settings dialog. Confirm opens the app details page and logs
     * tg=1; cancel only logs tg=0. Both use pos, or getEventPos(permission) when pos is empty. No
     * denial runnable is passed.
     */
    public static boolean checkPermissionIfNotRequest(String pos, String permission, String hint, Runnable runOnPermissionGranted) {
        Runnable confirm = new Runnable() {
            @Override
            public void run() {
                showInstalledAppDetails(APP.getCurrActivity(), APP.getPackageName());
                HashMap<String, String> map = new HashMap<>();
                map.put("tg", "1");
                map.put("pos", TextUtils.isEmpty(pos) ? getEventPos(permission) : pos);
                BEvent.event("usPe_popup_click", map);
            }
        };
        Runnable cancel1 = new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                map.put("tg", "0");
                map.put("pos", TextUtils.isEmpty(pos) ? getEventPos(permission) : pos);
                BEvent.event("usPe_popup_click", map);
            }
        };
        return checkPermissionIfNotRequest(pos, permission, hint, runOnPermissionGranted, null, confirm, cancel1);
    }

    /**
     * When the permission is already granted, runs runOnPermissionGranted synchronously and
     * returns true. Otherwise it starts an async request and returns false, which only means the
     * answer is pending. The grant runnable then runs later from the callback; on denial, the
     * settings dialog, runOnDenied and a popup event follow, in that order.
     */
    public static boolean checkPermissionIfNotRequest(String pos, String permission, String hint, Runnable runOnPermissionGranted,
            Runnable runOnDenied, Runnable runOnSettingConfirm, Runnable runOnSettingCancel) {
        if (!checkPermission(permission)) {
            requestPermissionAsync(new String[]{permission}, 0, new PermissionCallback() {
                @Override
                public void onResult(boolean grant) {
                    if (grant) {
                        if (runOnPermissionGranted != null) {
                            runOnPermissionGranted.run();
                        }
                    } else {
                        alertNormalPermisson(APP.getString(R.string.permission_setting), hint, R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int button, Object data) {
                                // Code 1 returns without running either runnable. Code 11 runs the
                                // confirm runnable, and any other code runs the cancel runnable.
                                if (button == 1) {
                                    return;
                                }
                                boolean comfirm = (button == 11);
                                if (comfirm) {
                                    if (runOnSettingConfirm != null) {
                                        runOnSettingConfirm.run();
                                    }
                                } else {
                                    if (runOnSettingCancel != null) {
                                        runOnSettingCancel.run();
                                    }
                                }
                            }
                        });
                        if (runOnDenied != null) {
                            runOnDenied.run();
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("pos", TextUtils.isEmpty(pos) ? getEventPos(permission) : pos);
                        BEvent.event("usPe_popup", map);
                    }
                }
            });
            return false;
        }
        if (runOnPermissionGranted != null) {
            runOnPermissionGranted.run();
        }
        return true;
    }

    /**
     * Same flow without a settings dialog. On denial only runOnPermission runs, and the popup
     * event is logged.
     */
    public static boolean checkPermissionIfNotRequestNoSetting(String pos, String permission, String hint, Runnable runOnPermissionGranted, Runnable runOnPermission) {
        if (checkPermission(permission)) {
            if (runOnPermissionGranted != null)
                runOnPermissionGranted.run();
            return true;
        } else {
            requestPermissionAsync(new String[]{permission}, 0, new PermissionCallback() {
                @Override
                public void onResult(boolean success) {
                    if (success) {
                        if (runOnPermissionGranted != null)
                            runOnPermissionGranted.run();
                    } else {
                        if (runOnPermission != null) {
                            runOnPermission.run();
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("pos", TextUtils.isEmpty(pos) ? getEventPos(permission) : pos);
                        BEvent.event("usPe_popup", map);
                    }
                }
            });
            return false;
        }
    }

    /**
     * Tracking position per permission. Only the camera has one ("6"); every other permission
     * gives an empty string.
     */
    private static String getEventPos(String permission) {
        if (PermissionUtils.PERMISSION_CAMERA.equals(permission)) {
            return "6";

        }
        return "";
    }

    /**
     * Shows a fixed explanatory banner while the system camera prompt is up and removes it when
     * the answer arrives. It then runs run on grant, or shows the camera settings dialog on
     * denial. When the camera is already granted, run executes at once and no banner appears.
     */
    public static void requestCameraPermissionIfLost(Activity activity, Runnable run) {
        String[] permissions = new String[]{PERMISSION_CAMERA};
        String[] missPermisson = PermissionUtils.checkPermission(permissions);

        if ((missPermisson != null && missPermisson.length > 0)) {
            String describ = "为了在更换图片时使用相机进行拍照并上传";
            PermissionUtils.showAnnounceView(activity, describ);
            PermissionUtils.requestPermissionAsync(permissions, 0, new PermissionCallback() {
                @Override
                public void onResult(boolean grant) {
                    removeAnnounceView();
                    if (grant) {
                        if (run != null) {
                            run.run();
                        }
                    } else {
                        showNoCameraPermissionDialog();
                    }
                }
            });
        } else {
            if (run != null)
                run.run();
        }

    }

    /**
     * Picks the storage route by platform check. Under Util.isOverAndroidT(), either all-files
     * access or READ_MEDIA_IMAGES is enough. Under Util.isAboveAndroidR(), only all-files access
     * counts and a settings dialog is offered. Otherwise WRITE_EXTERNAL_STORAGE is requested. run
     * executes only once access is available, so it may never run.
     */
    public static void requestSDCardPermissionIfLost(Activity activity, Runnable run) {
        if (Util.isOverAndroidT()) {
            if (checkManageAppAllFilePermission()) {
                if (run != null) {
                    run.run();
                }
                return;
            }
            String[] permissions = new String[]{PERMISSION_READ_MEDIA_IMAGES};
            String[] missPermisson = PermissionUtils.checkPermission(permissions);
            if ((missPermisson != null && missPermisson.length > 0)) {
                String describ = "用于导入书籍、上传头像与背景、反馈问题及保存分享图片";
                PermissionUtils.showAnnounceView(activity, describ);
                PermissionUtils.requestPermissionAsync(permissions, 0, new PermissionCallback() {
                    @Override
                    public void onResult(boolean grant) {
                        // On denial in this branch only the banner is removed; no dialog follows,
                        // unlike the WRITE_EXTERNAL_STORAGE branch below.
                        removeAnnounceView();
                        if (grant) {
                            if (run != null) {
                                run.run();
                            }
                        }
                    }
                });
            } else {
                if (run != null)
                    run.run();
            }
        } else if (Util.isAboveAndroidR()) {
            //若是知道有了权限，那么自然就不用再申请了
            if (checkManageAppAllFilePermission()) {
                if (run != null) {
                    run.run();
                }
            } else {
                String describ = "用于导入书籍、上传头像与背景、反馈问题及保存分享图片";
                // Confirm only opens the settings screen and run is not executed afterwards, so
                // the caller has to call again once access is granted.
                PermissionUtils.alertNormalPermisson(APP.getString(R.string.permission_setting), describ, R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                    @Override
                    public void onEvent(int button, Object data) {
                        boolean comfirm = (button == 11);
                        if (comfirm) {
                            requestManageAppAllFilePermission(APP.getAppContext());
                        }
                    }
                });
            }
        } else {
            String[] permissions = new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE};
            String[] missPermisson = PermissionUtils.checkPermission(permissions);
            if ((missPermisson != null && missPermisson.length > 0)) {
                String describ = "用于本地文件的导入与上传，包括图片，书籍，音频等文件";
                PermissionUtils.showAnnounceView(activity, describ);
                PermissionUtils.requestPermissionAsync(permissions, 0, new PermissionCallback() {
                    @Override
                    public void onResult(boolean grant) {
                        removeAnnounceView();
                        if (grant) {
                            if (run != null) {
                                run.run();
                            }
                        } else {
                            showNoSDCardPermissionDialog();
                        }
                    }
                });
            } else {
                if (run != null)
                    run.run();
            }
        }
    }

    /**
     * Returns at once if no banner is recorded at call time. Otherwise removal is posted to the
     * same application handler that showAnnounceView posts to, so it runs after any show already
     * queued there. The field is read again inside the runnable because it may have changed by
     * then.
     */
    public static void removeAnnounceView() {
        if (mAnnounceView == null) {
            return;
        }
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                View view = mAnnounceView;
                if (view != null) {
                    removeView(view);
                }
                mAnnounceView = null;
            }
        });
    }

    public static void removePhoneAnnounceView() {
        if (mPhoneAnnounceView == null) {
            return;
        }

        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                View view = mPhoneAnnounceView;
                if (view != null) {
                    removeView(view);
                }
                mPhoneAnnounceView = null;
            }
        });
    }

    /**
     * Detaches view from whichever parent holds it. A view with no parent is left alone.
     */
    private static void removeView(View view) {
        if (view == null) {
            return;
        }

        ViewGroup vg = (ViewGroup) view.getParent();
        if (vg != null) {
            vg.removeView(view);
        }
    }

    /**
     * 展示权限提醒
     */
    public static void showAnnounceView(final Activity activity, final String describ) {
        // Inflation and attachment run on the application handler, so mAnnounceView is set only
        // when that runnable executes, not when this method returns. The banner is the display
        // width minus dipToPixel2(40) wide, sits dipToPixel2(75) from the top and is centred. For
        // example, on a 1080-pixel display where dipToPixel2(40) is 120, it is 960 pixels wide.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                mAnnounceView = View.inflate(APP.getAppContext(), R.layout.permission_announce, null);
                TextView textView = mAnnounceView.findViewById(R.id.permission_text);
                textView.setText(describ);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DeviceInfor.DisplayWidth() - Util.dipToPixel2(40), FrameLayout.LayoutParams.WRAP_CONTENT);
                lp.topMargin = Util.dipToPixel2(75);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                // Clears the field when the banner leaves its window, for example when the
                // activity closes, so the field never points at a detached view.
                mAnnounceView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        mAnnounceView = null;
                    }
                });

                // addContentView places the banner over the activity's existing content without
                // replacing it.
                activity.addContentView(mAnnounceView, lp);
            }
        });
    }

    /**
     * 展示电话权限提醒
     */
    public static void showPhoneAnnounceView(final ViewGroup fullView, final String describ) {
        // Unlike showAnnounceView, an earlier phone banner is removed first, so only one exists at
        // a time. The layout parameters match the container: a RelativeLayout needs a
        // CENTER_HORIZONTAL rule, while any other ViewGroup gets FrameLayout parameters with
        // gravity.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (mPhoneAnnounceView != null) {
                    BookSHUtil.removeFromParent(mPhoneAnnounceView);
                }
                mPhoneAnnounceView = View.inflate(APP.getAppContext(), R.layout.permission_announce, null);
                TextView textView = mPhoneAnnounceView.findViewById(R.id.permission_text);
                textView.setText(describ);
                if (fullView instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DeviceInfor.DisplayWidth()
                            - Util.dipToPixel2(40), FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = Util.dipToPixel2(75);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    fullView.addView(mPhoneAnnounceView, lp);
                } else {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DeviceInfor.DisplayWidth() - Util.dipToPixel2(40), FrameLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = Util.dipToPixel2(75);
                    lp.gravity = Gravity.CENTER_HORIZONTAL;
                    fullView.addView(mPhoneAnnounceView, lp);
                }
            }
        });
    }

    /**
     * 弹出对话框显示-没有SD卡写入权限,转到APP详情
     */
    public static void showNoSDCardPermissionDialog() {
        // Shows the storage settings dialog only for a WRITE_EXTERNAL_STORAGE that is still
        // denied. If it was granted in the meantime, the empty list makes the dialog return early.
        String[] fixedPermissions = checkPermission(new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE});
        alertNecessaryPermisson(fixedPermissions, null);
    }

    public static void showNoCameraPermissionDialog() {
        // Confirm (11) opens the app details page. Other buttons just close the dialog.
        alertNormalPermisson(APP.getString(R.string.permission_setting), APP.getString(R.string.zz_tip_msg_permission_request_camera), R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
            @Override
            public void onEvent(int btn, Object data) {
                boolean comfirm = (btn == 11);
                if (comfirm) {
                    showInstalledAppDetails(APP.getCurrActivity(), APP.getPackageName());
                }
            }
        });
    }

    /**
     * Array variant in which the hint text both chooses the banner and decides the route. On
     * Android R and later, hints containing the image-saving or local-import substrings go to
     * all-files access instead of a runtime request. Returns true only when everything is already
     * granted. false means a request or dialog was started, or that all-files access was already
     * held and the grant runnable ran.
     */
    public static boolean checkPermissionIfNotRequest(String[] permission, String hint, final Runnable runOnPermissionGranted,
            final Runnable runOnDenied, final Runnable runOnSettingConfirm, final Runnable runOnSettingCancel) {
        if (!hasPermission(permission)) {
            if (hint != null) {
                // Fixed substrings of hint are tested in order and the first match wins; a hint
                // matching none shows no banner. The last two tests are skipped on R and later
                // because those hints take the all-files route instead.
                if (hint.contains("日历")) {
                    PermissionUtils.showAnnounceView(APP.getCurrActivity(), "用于每日签到的提醒，开启后每日将在固定时间提示领取相应奖励");
                } else if (hint.contains("帮助反馈存储")) {
                    PermissionUtils.showAnnounceView(APP.getCurrActivity(), "用于本地文件的导入与上传，包括图片，书籍，音频等文件");
                } else if (hint.contains("图片保存") && !Util.isAboveAndroidR()) {
                    PermissionUtils.showAnnounceView(APP.getCurrActivity(), hint);
                } else if (hint.contains("本机导入") && !Util.isAboveAndroidR()) {
                    PermissionUtils.showAnnounceView(APP.getCurrActivity(), "用于本地文件的导入与上传，包括图片，书籍，音频等文件");
                }
            }

            if (Util.isAboveAndroidR() && hint != null && (hint.contains("图片保存") || hint.contains("本机导入"))) {
                // hasPermission can fail here while all-files access is already held. In that case
                // the grant runnable runs directly, with no dialog.
                if (checkManageAppAllFilePermission()) {
                    if (runOnPermissionGranted != null) {
                        runOnPermissionGranted.run();
                    }
                } else {
                    PermissionUtils.alertNormalPermisson(APP.getString(R.string.permission_setting), hint, R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                        @Override
                        public void onEvent(int button, Object data) {
                            if (button == 1) {
                                return;
                            }
                            boolean comfirm = (button == 11);
                            if (comfirm) {
                                requestManageAppAllFilePermission(APP.getAppContext());
                            } else {
                                if (runOnSettingCancel != null) {
                                    runOnSettingCancel.run();
                                }
                            }
                        }
                    });
                }
            } else {
                // The banner is removed as soon as the system answer arrives, whether the
                // permission was granted or not.
                requestPermissionAsync(permission, 0, new PermissionCallback() {
                    @Override
                    public void onResult(boolean grant) {
                        removeAnnounceView();
                        if (grant) {
                            if (runOnPermissionGranted != null)
                                runOnPermissionGranted.run();
                        } else {
                            // Hints containing either of these two storage substrings end silently
                            // on denial: no settings dialog and no runOnDenied.
                            if (hint != null && (hint.contains("帮助反馈存储") || hint.contains("保存图片储存"))) {
                                return;
                            }
                            PermissionUtils.alertNormalPermisson(APP.getString(R.string.permission_setting), hint, R.array.alert_btn_setting_permission, new IDefaultFooterListener() {
                                @Override
                                public void onEvent(int button, Object data) {
                                    if (button == 1) {
                                        return;
                                    }
                                    boolean comfirm = (button == 11);
                                    if (comfirm) {
                                        if (runOnSettingConfirm != null) {
                                            runOnSettingConfirm.run();
                                        }
                                    } else {
                                        if (runOnSettingCancel != null) {
                                            runOnSettingCancel.run();
                                        }
                                    }
                                }
                            });
                            if (runOnDenied != null) {
                                runOnDenied.run();
                            }
                        }
                    }
                });
            }
            return false;
        } else {
            if (runOnPermissionGranted != null)
                runOnPermissionGranted.run();
        }
        return true;
    }

    /**
     * Collects permissions that are not granted but for which the system still offers its prompt.
     * Permissions that were never asked or were permanently refused have rationale false and are
     * left out. Returns EMPTY below API 23, for an empty list or for a null activity.
     */
    public static String[] findDeniedPermissions(Activity activity, String[] permissions) {
        if (isMNC() && !isEmpty(permissions) && activity != null) {
            List<String> deniedList = new ArrayList<String>();

            for (String permission : permissions) {
                // The log line queries the same two values that the condition below reads again.
                LOG.I("findDeniedPermissions", "findDeniedPermissions permission:" + activity.checkSelfPermission(permission) + " " + "shouldShowRequestPermissionRationale:" + activity.shouldShowRequestPermissionRationale(permission));
                if ((activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) && activity.shouldShowRequestPermissionRationale(permission)) {
                    deniedList.add(permission);
                }
            }

            return deniedList.toArray(new String[deniedList.size()]);
        }

        return EMPTY;
    }

    /**
     * True if the system would show rationale for any one of the permissions. An empty argument
     * list gives false.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests the whole list, including permissions already granted, and returns true once the
     * request is issued. The outcome goes to the activity's own result handler with reqCode, not
     * through LISTENERS.
     */
    public static boolean requestPermissionIfNeed(Activity activity, String[] permission, int reqCode, int showRationaleReqCode) {
        if (activity == null) {
            return false;
        }

        boolean requested = false;
        if (!isEmpty(permission)) {
            explainIfNeed(activity, permission, showRationaleReqCode);
            activity.requestPermissions(permission, reqCode);
            requested = true;
        }

        return requested;
    }

    // 是否应该再次请求某些权限, 当权限被摒弃后再次请求
    private static void explainIfNeed(Activity activity, String[] permissions, int requestCode) {
        if (requestCode == 0) {
            return;
        }

        for (String permission : permissions) {
            if (!shouldShowRequestPermissionRationale(activity, permission)) {
                continue;
            }

            return;
        }
    }

    public static boolean tryCloseNormalDialog() {
        return true;
    }

    /**
     * Entry point of the callback flow. Below API 23, for an empty list, or when nothing is
     * denied, the callback fires synchronously with true. Otherwise only the denied subset goes to
     * PermissionActivity with a fresh id. For example, asking for {CAMERA, WRITE_EXTERNAL_STORAGE}
     * with storage already granted sends only {CAMERA}.
     */
    public static synchronized void requestPermissionAsync(String[] permissions, int showRationaleId, PermissionCallback callback) {
        if (callback == null) {
            callback = mNessPermissonListener;
        }

        if (!isMNC() || isEmpty(permissions)) {
            callback(callback, true);
            return;
        }

        String[] denied = checkPermission(permissions);

        if (isEmpty(denied)) {
            callback(callback, true);
            return;
        }

        // The callback is registered before PermissionActivity is launched, so it is already in
        // place when the result comes back. Holding the class lock keeps each id unique.
        int requestId = mRequestId++;
        LISTENERS.put(requestId, callback);
        PermissionActivity.run(requestId, showRationaleId, denied);
    }

    /**
     * Variant that shows the controller's default dialog with the settings button set. Like
     * alertNormalPermisson, it reuses any live controller without checking isShowing.
     */
    public static void alertNormalPermission(String title, String tip, IDefaultFooterListener listener) {
        Activity activity = APP.getCurrActivity();
        if (activity == null) {
            return;
        }
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialogController();
        }
        mAlertDialog.setListenerResult(listener);
        mAlertDialog.setDismissListener(new IDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog, Object extraInfo) {
                mAlertDialog = null;
            }
        });
        mAlertDialog.showDefaultDialog(activity, title,
                tip, R.array.alert_btn_setting_permission, true);
    }

    /**
     * True only while the shared controller exists and is on screen.
     */
    public static boolean isDialogShowing() {
        return mAlertDialog != null && mAlertDialog.isShowing();
    }

    /**
     * Uses the current activity as the context, so with no foreground activity it reports false on
     * API 23 and later.
     */
    public static boolean canDrawOverLay() {
        if (!isMNC()) {
            return true;
        }
        if (APP.getCurrActivity() != null && Settings.canDrawOverlays(APP.getCurrActivity())) {
            return true;
        }
        return false;
    }

    public static void manageOverLay() {
        // Opens the overlay settings for this package. Any exception from starting the screen is
        // logged and not rethrown.
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + APP.getPackageName()));
            APP.startActivity(intent);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * Write-settings access is also granted outside requestPermissions. Below API 23 it is treated
     * as granted, and a null context counts as not granted.
     */
    public static boolean canWrite(Context context) {
        if (!isMNC()) {
            return true;
        }
        return context != null && Settings.System.canWrite(context);
    }

    public static void manageWriteSetting() {
        // Opens the write-settings screen for this package. Any exception from starting it is
        // logged and not rethrown.
        try {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + APP.getPackageName()));
            APP.startActivity(intent);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /**
     * 永久相对deny时，用户开启权限的方式，打开app详情查看权限
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            // NEW_TASK lets the intent start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else { // 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == 8 ? "pkg"
                    : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }

    public static void recordDisagreePermission(String key) {
        // Stores the current time in milliseconds under key; isOut48HourDisagreePermission reads
        // it back.
        SPHelper.getInstance().setLong(key, System.currentTimeMillis());
    }

    /**
     * True when no time is stored (default 0) or at least 48 hours have passed. The window is
     * 48*60*60*1000 = 172,800,000 ms, which fits in an int. For example, a record made 47 hours
     * ago gives false, and one made 49 hours ago gives true. A stored time later than now gives a
     * negative difference and also returns false.
     */
    public static boolean isOut48HourDisagreePermission(String key) {
        long time = SPHelper.getInstance().getLong(key, 0);
        if (time <= 0) {
            return true;
        }
        if ((System.currentTimeMillis() - time) < (48 * 60 * 60 * 1000)) {
            return false;
        }
        return true;
    }
}
