/*
 * Picks one way to switch the status bar's icon colour on the current device and reuses it. The
 * first call to either setLightStatusBar probes vendor helpers in a fixed order and stores the
 * winner in the shared static currentMode. Later calls skip the probing and dispatch on that
 * stored mode. initBaseStatusBar, getThemeStatusBarColor, isKitKatMode and
 * isLightStatusBarSupported only read currentMode, so their results depend on whether a
 * setLightStatusBar call has already run. The remaining helpers set window or view system UI flags
 * by API level.
 */
package fendevia.statusbar;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.statusbar.impl.AndroidMHelper;
import com.torbedor.iReader.tools.statusbar.impl.ColorOsStatusBarHelper;
import com.torbedor.iReader.tools.statusbar.impl.MiuiStatusBarHelper;
import com.torbedor.iReader.tools.statusbar.impl.FlymeStatusBarHelper;
import com.torbedor.iReader.tools.statusbar.impl.StatusBarTintHelper;
import com.torbedor.iReader.tools.statusbar.impl.SmartisanStatusBarHelper;

public class StatusBarUtils
{
    /**
     * The numeric order matters: getThemeStatusBarColor and isLightStatusBarSupported compare with
     * >= MODE_ANDROID_M. So every mode from 4 to 10 counts as able to switch icon colour, and
     * renumbering would change both results.
     */
    public static final int MODE_UNKNOWN = 0;
    public static final int MODE_BELOW_KITKAT = 1;
    public static final int MODE_KITKAT = 2;
    public static final int MODE_NUBIA = 3;
    public static final int MODE_ANDROID_M = 4;
    public static final int MODE_FLYME_LEGACY = 5;
    public static final int MODE_FLYME_M = 6;
    public static final int MODE_MIUI = 7;
    public static final int MODE_COLOROS = 8;
    public static final int MODE_SMARTISAN = 9;
    public static final int MODE_TINT = 10;

    /**
     * Written only by the two setLightStatusBar methods, and only while it still equals
     * MODE_UNKNOWN. Their last two branches cover API levels below and from KITKAT, so after one
     * call it never returns to MODE_UNKNOWN.
     */
    public static int currentMode = MODE_UNKNOWN;

    /**
     * 设置Dialog状态栏
     *
     * @param dialog the {@link Dialog}
     * @param color  the status bar color
     *
     * @return 是否设置成功
     */
    public static boolean setDialogStatusBar(Dialog dialog, int color)
    {
        Window mWindow = null;
        boolean result = false;
        try {
            // Any exception thrown in this block is printed and turns into a false result rather
            // than propagating.
            mWindow = dialog.getWindow();
            // On API 21+ the window lays out under the status bar and paints the bar with color.
            // On 19 and 20 only the translucent flag is set, so color is ignored yet true is still
            // returned. Below 19 nothing is done and the result is false.
            if (Build.VERSION.SDK_INT >= 21) {
                mWindow.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                mWindow.setStatusBarColor(color);
                result = true;
            } else if (Build.VERSION.SDK_INT >= 19) {
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * @return status bar background color
     */
    public static int getThemeStatusBarColor()
    {
        // Modes 4 and above always get the bookshelf colour. Lower modes get the cover colour only
        // when ThemeUtil.needAddStatusCover() is true. For example, MODE_KITKAT (2) with a cover
        // needed yields theme_statusbar_cover_color.
        return StatusBarUtils.currentMode >= StatusBarUtils.MODE_ANDROID_M ? ThemeManager.getInstance()
                .getColor(R.color.theme_bookshelf_statusbar_color)
                : (ThemeUtil.needAddStatusCover() ? ThemeManager.getInstance().getColor(R.color.theme_statusbar_cover_color)
                : ThemeManager.getInstance().getColor(R.color.theme_bookshelf_statusbar_color));
    }

    /**
     * 夜间模式则返回调整后的阴影色
     *
     * @param statusBarColor 状态栏原色
     */
    public static int getNightAdjustedColor(int statusBarColor)
    {
        // In night mode the input is ignored and black is returned with alpha Math.round(255 *
        // 0.6) = 153.
        return ConfigMgr.getInstance().getGeneralConfig().mEnableNight ? Color.argb(Math.round(255.0F * 0.6F), 0, 0, 0)
                : statusBarColor;
    }

    /**
     * 初始化状态栏
     *
     * @param actNeedStatus 需要状态栏的Activity
     * @param id            内容视图顶部额外增加的内边距
     * @param translucency  锤子模式下不为 0 时保留透明状态栏
     */
    public static void initBaseStatusBar(Activity actNeedStatus, int id, int translucency)
    {
        // Nothing happens below API 19 or for a null activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT || actNeedStatus == null) {
            return;
        }
        Window win = actNeedStatus.getWindow();
        try {
            View contentView = win.getDecorView()
                    .findViewById(android.R.id.content);
            if (contentView != null) {
                // Adds id to the current top padding and forces left, right and bottom padding to
                // 0. Repeated calls stack, so with id 60 the top padding goes 0 → 60 → 120. A
                // failure here is only logged, and the flag setup below still runs.
                contentView.setPadding(0, contentView.getPaddingTop() + id,
                        0, 0);
            }
        } catch (Exception e) {
            LOG.E("initBaseStatusBar", "报错啦，找不到android.R.id.content");
            LOG.e(e);
        }

        // Flyme 旧版、MIUI、ColorOS 模式下保留 FLAG_TRANSLUCENT_STATUS
        if (StatusBarUtils.currentMode == StatusBarUtils.MODE_FLYME_LEGACY
                || StatusBarUtils.currentMode == StatusBarUtils.MODE_MIUI
                || StatusBarUtils.currentMode == StatusBarUtils.MODE_COLOROS) {
            // The mode check comes before the API checks, so these three modes keep the
            // translucent flag even on M or later. If currentMode is still MODE_UNKNOWN, the API
            // branches decide instead.
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Clearing the translucent flags lets setStatusBarColor apply. Unlike the Lollipop
            // branch, this branch does not set the layout-stable or fullscreen visibility flags.
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            win.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Smartisan with a nonzero translucency keeps the translucent flag. The flags and
            // transparent colour below are still applied in both cases.
            if (StatusBarUtils.currentMode == StatusBarUtils.MODE_SMARTISAN && translucency != 0) {
                win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            } else {
                win.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  // 删除透明状态栏标志
            }
            win.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            win.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);    // 透明状态栏
        }
    }

    /**
     * 判断当前的状态栏模式为 <code>StatusBarUtils.MODE_KITKAT</code> 还是 <code>StatusBarUtils.MODE_NUBIA</code>
     */
    public static boolean isKitKatMode()
    {
        return StatusBarUtils.MODE_KITKAT == StatusBarUtils.currentMode
                || StatusBarUtils.MODE_NUBIA == StatusBarUtils.currentMode;
    }

    /**
     * 设置状态栏字体图标颜色
     *
     * @param win  目标窗口
     * @param dark true 设置黑色图标 false 设置白色图标
     */
    public static void setWindowLightStatusBar(Window win, boolean dark)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Read-modify-write changes only the light-status-bar bit and keeps the other
            // visibility flags. Below M the call does nothing.
            int flags = win.getDecorView().getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            win.getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * 设置控件状态栏字体图标颜色
     *
     * @param view 目标控件
     * @param dark true 设置黑色图标 false 设置白色图标
     */
    public static void setViewLightStatusBar(View view, boolean dark)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same bit update as setWindowLightStatusBar, applied to the view's own flags.
            int flags = view.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            view.setSystemUiVisibility(flags);
        }
    }

    /**
     * 设置Activity状态栏
     *
     * @param activity 目标Activity
     * @param dark     true 设置黑色图标 false 设置白色图标
     */
    public static int setLightStatusBar(Activity activity, boolean dark)
    {
        int result = StatusBarUtils.MODE_UNKNOWN;
        Window window = activity.getWindow();

        // Detection reuses the setter calls: the first helper that returns true sets the mode, and
        // that call is the only apply made on this pass. A Flyme device on API 23 gets false from
        // MIUI, then true from Flyme, giving MODE_FLYME_M. Smartisan is only checked with
        // isSupported, so no colour is applied on the detecting call. The KITKAT branch applies
        // nothing either.
        if (StatusBarUtils.MODE_UNKNOWN == StatusBarUtils.currentMode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_BELOW_KITKAT;
            } else if (MiuiStatusBarHelper.setStatusBarLightMode(window, dark)) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_MIUI;
            } else if (FlymeStatusBarHelper.setStatusBarLightMode(window, dark)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StatusBarUtils.currentMode = StatusBarUtils.MODE_FLYME_M;
                } else {
                    StatusBarUtils.currentMode = StatusBarUtils.MODE_FLYME_LEGACY;
                }
            } else if (ColorOsStatusBarHelper.setStatusBarLightMode(activity, dark)) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_COLOROS;
            } else if (SmartisanStatusBarHelper.isSupported()) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_SMARTISAN;
            } else if (StatusBarTintHelper.setStatusBarLightMode(window, dark)) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_TINT;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 6.0 && !FlymeStatusBar && !MiuiStatusBar
                AndroidMHelper.setStatusBarLightMode(window, dark);
                // A nubia brand on M+ gets MODE_NUBIA (3), even though AndroidMHelper was just
                // called. Because 3 is below MODE_ANDROID_M, isLightStatusBarSupported returns
                // false and isKitKatMode returns true for it.
                if ("nubia".equalsIgnoreCase(Build.BRAND)) {
                    StatusBarUtils.currentMode = StatusBarUtils.MODE_NUBIA;
                } else {
                    StatusBarUtils.currentMode = StatusBarUtils.MODE_ANDROID_M;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_KITKAT;
            }
        } else {
            // MODE_BELOW_KITKAT and MODE_KITKAT match no case, so cached calls change nothing for
            // them. Smartisan and nubia use the plain Android M helper.
            switch (StatusBarUtils.currentMode) {
                case StatusBarUtils.MODE_MIUI:
                    MiuiStatusBarHelper.setStatusBarLightMode(window, dark);
                    break;

                case StatusBarUtils.MODE_FLYME_LEGACY:
                case StatusBarUtils.MODE_FLYME_M:
                    FlymeStatusBarHelper.setStatusBarLightMode(window, dark);
                    break;

                case StatusBarUtils.MODE_COLOROS:
                    ColorOsStatusBarHelper.setStatusBarLightMode(activity, dark);
                    break;

                case StatusBarUtils.MODE_TINT:
                    StatusBarTintHelper.setStatusBarLightMode(window, dark);
                    break;

                case StatusBarUtils.MODE_SMARTISAN:
                case StatusBarUtils.MODE_NUBIA:
                case StatusBarUtils.MODE_ANDROID_M:
                    AndroidMHelper.setStatusBarLightMode(window, dark);
                    break;
            }
        }
        // The return value is the stored mode, not a success flag. Callers compare it with the
        // MODE_ constants.
        result = StatusBarUtils.currentMode;
        return result;
    }

    /**
     * 为通过 WindowManager 添加的视图设置状态栏字体图标颜色
     *
     * @param dark true 设置黑色图标 false 设置白色图标
     */
    public static int setLightStatusBar(WindowManager windowManager, WindowManager.LayoutParams params, View view, boolean dark)
    {
        // Mirrors the Activity overload for views added through a WindowManager. Both overloads
        // share currentMode, so whichever runs first fixes the mode for both. The ColorOS, tint
        // and Android M helpers receive only the view here.
        int result = StatusBarUtils.MODE_UNKNOWN;

        if (StatusBarUtils.MODE_UNKNOWN == StatusBarUtils.currentMode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_BELOW_KITKAT;
            } else if (MiuiStatusBarHelper.setStatusBarLightMode(windowManager, params, view, dark)) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_MIUI;
            } else if (FlymeStatusBarHelper.setStatusBarLightMode(windowManager, params, view, dark)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    StatusBarUtils.currentMode = StatusBarUtils.MODE_FLYME_M;
                } else {
                    StatusBarUtils.currentMode = StatusBarUtils.MODE_FLYME_LEGACY;
                }
            } else if (ColorOsStatusBarHelper.setStatusBarLightMode(view, dark)) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_COLOROS;
            } else if (SmartisanStatusBarHelper.isSupported()) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_SMARTISAN;
            } else if (StatusBarTintHelper.setStatusBarLightMode(view, dark)) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_TINT;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 6.0 && !FlymeStatusBar && !MiuiStatusBar
                AndroidMHelper.setStatusBarLightMode(view, dark);
                if ("nubia".equalsIgnoreCase(Build.BRAND)) {
                    StatusBarUtils.currentMode = StatusBarUtils.MODE_NUBIA;
                } else {
                    StatusBarUtils.currentMode = StatusBarUtils.MODE_ANDROID_M;
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                StatusBarUtils.currentMode = StatusBarUtils.MODE_KITKAT;
            }
        } else {
            switch (StatusBarUtils.currentMode) {
                case StatusBarUtils.MODE_MIUI:
                    MiuiStatusBarHelper.setStatusBarLightMode(windowManager, params, view, dark);
                    break;

                case StatusBarUtils.MODE_FLYME_LEGACY:
                case StatusBarUtils.MODE_FLYME_M:
                    FlymeStatusBarHelper.setStatusBarLightMode(windowManager, params, view, dark);
                    break;

                case StatusBarUtils.MODE_COLOROS:
                    ColorOsStatusBarHelper.setStatusBarLightMode(view, dark);
                    break;

                case StatusBarUtils.MODE_TINT:
                    StatusBarTintHelper.setStatusBarLightMode(view, dark);
                    break;

                case StatusBarUtils.MODE_SMARTISAN:
                case StatusBarUtils.MODE_NUBIA:
                case StatusBarUtils.MODE_ANDROID_M:
                    AndroidMHelper.setStatusBarLightMode(view, dark);
                    break;
            }
        }
        result = StatusBarUtils.currentMode;
        return result;
    }

    public static boolean isLightStatusBarSupported()
    {
        // True for ANDROID_M, FLYME_LEGACY, FLYME_M, MIUI, COLOROS, SMARTISAN and TINT, including
        // Flyme legacy below M. False for unknown, below-KitKat, KitKat and nubia, so it is false
        // until a setLightStatusBar call has run.
        return StatusBarUtils.MODE_ANDROID_M <= StatusBarUtils.currentMode;
    }
}
