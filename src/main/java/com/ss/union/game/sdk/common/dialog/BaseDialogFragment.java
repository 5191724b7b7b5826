/*
 * Base for full-screen dialog fragments that subclasses shape by overriding small hook methods.
 * onCreateDialog applies a theme from resources, and onCreateView applies window settings before
 * it inflates the layout named by getLayoutName. onActivityCreated then either runs the setup
 * hooks or dismisses at once. A showing flag makes repeated show calls count once until dismissal.
 * Every dismiss goes through the state-loss variant, with errors swallowed, so it cannot throw
 * after the activity saved its state. Registered listeners hear each dismissal, and several
 * lifecycle callbacks also forward to SensorsDataAutoTrackHelper.
 */
package com.ss.union.game.sdk.common.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ss.union.game.sdk.common.util.ContextHolder;
import com.ss.union.game.sdk.common.util.FragmentUtils;
import com.ss.union.game.sdk.common.util.MainThreadExecutor;
import com.ss.union.game.sdk.common.util.ResourceUtil;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import fendevia.inflate.ViewInflater;

/**
 * 此 BaseDialogFragment 已解决 Activity#onSaveInstanceState 引发的 Can not perform this action after onSaveInstanceState 的问题
 */
public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * Set in onCreateView. It stays null when no layout resolves and no context is found, in which
     * case findViewByName returns null.
     */
    protected View rootView;
    private boolean showing = false;//确保不会多次调用show，控制多次show只有一次有效
    /**
     * Called in the order they were added on every onDismiss. Nothing removes them, and adding the
     * same listener twice calls it twice.
     */
    protected List<DismissListener> dismissListeners = new ArrayList<DismissListener>();
    private Context viewContext;

    /**
     * Returns this so that calls can be chained onto show.
     */
    public BaseDialogFragment addDismissListener(DismissListener dismissListener) {
        this.dismissListeners.add(dismissListener);
        return this;
    }

    protected View findViewByName(String idName) {
        if (rootView == null) {
            return null;
        }
        return rootView.findViewById(ResourceUtil.getId(idName));
    }

    /**
     * Runs from onCreateView before any content is set, which requestFeature requires. It returns
     * early when the fragment has no Dialog.
     */
    protected void applyWindowConfig() {
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        final Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (shouldAdjustKeyboard()) {
                FragmentUtils.adjustKeyboard(this);
            }
            int softInputMode = getSoftInputMode();
            // -1 is the sentinel for keeping the window's own soft input mode.
            if (softInputMode != -1) {
                window.setSoftInputMode(softInputMode);
                // With adjustResize, the decor view's bottom padding follows the bottom system
                // inset, which keeps the content above the keyboard. This needs API 20 or later.
                // Each inset dispatch overwrites the zero padding set further down.
                if (softInputMode == WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE) {
                    final View decorView = window.getDecorView();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                decorView.setPadding(decorView.getPaddingLeft(), decorView.getPaddingTop(), decorView.getPaddingRight(), insets.getSystemWindowInsetBottom());
                                return insets;
                            }
                        });
                    }
                }
            }
            window.setGravity(this.getGravity());
            // 0 means no custom window animation; the slide animation is only used when a window
            // animation is set.
            int windowAnimRes = getWindowAnimRes();
            if (windowAnimRes != 0) {
                window.setWindowAnimations(windowAnimRes);
                final int slideAnimRes = getSlideAnimRes();
                if (slideAnimRes != 0) {
                    // The first appearance plays windowAnimRes. After the delay from the integer
                    // resource lg_int_slide_anim_time (default 400), the window switches to
                    // slideAnimRes for later transitions.
                    MainThreadExecutor.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            window.setWindowAnimations(slideAnimRes);
                        }
                    }, ResourceUtil.getInteger("lg_int_slide_anim_time", 400));//动画完成后设置设置入场样式
                }
            }

            if (window.getDecorView() != null) {
                window.getDecorView().setPadding(0, 0, 0, 0);
            }

            // Back is consumed on both down and up, so the system never acts on it. It dismisses
            // only on up, only when not blocked, and only when isDismissOnBackPressed is true.
            // Because that defaults to false, Back does nothing unless a subclass opts in.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if(event.getAction() == KeyEvent.ACTION_UP){
                            if(!isBackPressBlocked() && isDismissOnBackPressed()){
                                dismiss();
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
            // Turns off the dialog's built-in back cancel so the key listener above decides alone.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(isCancelableOnTouchOutside());
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = getWidth();
            params.height = getHeight();
            // Disabling dim forces zero. Otherwise only values from 0 to 1 are applied: the
            // default -1 keeps the theme's dim, while 0.5 gives half dim.
            if (isDimmingDisabled()) {
                params.dimAmount = 0f;//取消全屏dim
            } else {
                float dimAmount = getDimAmount();
                if (dimAmount >= 0f && dimAmount <= 1f) {
                    params.dimAmount = dimAmount;
                }
            }
            window.setAttributes(params);
        }
    }


    /**
     * @return -1 不调整
     */
    protected int getSoftInputMode() {
        return -1;
    }

    /**
     * 是否允许外部点击关闭,默认不允许
     */
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    protected boolean isDismissOnBackPressed() {
        return false;
    }

    /**
     * dialog 在屏幕上的位置
     *
     * 使用系统重力常量，比如 Gravity.CENTER
     *
     * @see Gravity
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * 默认为 WindowManager.LayoutParams.MATCH_PARENT
     */
    protected int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * 默认为 WindowManager.LayoutParams.MATCH_PARENT
     */
    protected int getHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * 范围 :0～1
     *
     * @return 非 0 ～ 1 为不设置。
     */
    protected float getDimAmount() {
        return -1f;
    }

    /**
     * Reflects the flag rather than the window. It is true from show until dismiss or onDismiss.
     */
    public boolean isShowing() {
        return showing;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Any error from the framework is swallowed, and the flag is reset anyway so a later show
        // is accepted.
        try {
            super.dismissAllowingStateLoss();
        } catch (Throwable e) {
        }
        showing = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isReadyToShow()){
            initParams();
            initViews();
            initListeners();
            loadData();
        } else {
            dismiss();
        }
    }

    public boolean shouldAdjustKeyboard() {
        return true;
    }

    protected abstract void initViews();

    /**
     * 数据开放
     */
    protected abstract void loadData();

    /**
     * 参数开放
     */
    protected abstract void initParams();

    /**
     * 初始化监听
     */
    protected abstract void initListeners();

    protected abstract String getLayoutName();

    protected abstract boolean isReadyToShow();

    /**
     * 是否取消 dim ，默认不取消
     */
    protected boolean isDimmingDisabled() {
        return false;
    }

    /**
     * setStyle must come before super.onCreateDialog, which builds the Dialog using the theme. A
     * zero id means the style resource was not found, so the default style is kept.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int style = ResourceUtil.getStyle("lg_style_dialog_theme");
        if (style != 0) {
            setStyle(DialogFragment.STYLE_NORMAL, style);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Errors in window setup are swallowed so that inflation still happens.
        try {
            applyWindowConfig();
        } catch (Throwable e) {
        }
        int layoutId = ResourceUtil.getLayout(getLayoutName());
        // Fallback when the layout name does not resolve. A context is sought in this order:
        // getContext (only on API 23 and later, where the framework Fragment offers it), the
        // activity, the container, then the dialog. If ContextHolder is empty, it is seeded with
        // the application context and the lookup is retried.
        if (layoutId == 0) {
            //当layoutId为空时，rootView 为空。避免抛npe导致崩溃的情况。
            Context context = null;
            if (Build.VERSION.SDK_INT >= 23){
                context = getContext();
            }
            if (context == null) {
                context = getActivity();
            }
            if (context == null && container != null) {
                context = container.getContext();
            }
            if (context == null && getDialog() != null) {
                context = getDialog().getContext();
            }
            if (context != null && ContextHolder.getContext() == null) {
                ContextHolder.setContext(context.getApplicationContext());
                layoutId = ResourceUtil.getLayout(getLayoutName());
            }
            // Still unresolved: an empty FrameLayout is returned so that callers get a view.
            // Without any context, rootView is left as it was.
            if (layoutId == 0) {
                if (context != null) {
                    rootView = new FrameLayout(context);
                }
            } else {
                rootView = ViewInflater.inflate(inflater, layoutId, container, false);
            }
        } else {
            rootView = ViewInflater.inflate(inflater, layoutId, container, false);
        }
        if (rootView != null) {
            viewContext = rootView.getContext();
        }
        return rootView;
    }

    /**
     * Clears the flag before notifying listeners, so a listener can call show again.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        this.showing = false;
        if (!dismissListeners.isEmpty()) {
            for (DismissListener listener : dismissListeners) {
                listener.onDismiss(dialog);
            }
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!showing) {
            showing = true;
            try {
                super.show(manager, tag);
            } catch (Throwable e) {
                // Nothing was shown, so a later show() must not be ignored.
                showing = false;
                throw e;
            }
        }
    }

    /**
     * Checked before isDismissOnBackPressed. Returning true stops Back from dismissing even when
     * dismissal on Back is enabled.
     */
    protected boolean isBackPressBlocked(){
        return false;
    }

    /**
     * 0 means no custom animation; see applyWindowConfig for how this and getSlideAnimRes combine.
     */
    protected int getWindowAnimRes(){
        return 0;
    }
    protected int getSlideAnimRes(){
        return 0;
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }

    /**
     * This override and the three after it call the framework first and then report the same event
     * to SensorsDataAutoTrackHelper.
     */
    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
