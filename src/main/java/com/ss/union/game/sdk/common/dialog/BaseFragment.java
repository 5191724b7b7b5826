/*
 * Base for fragments shown inside a MainDialog. onCreateView wraps either an inflated layout
 * resource or getContentView() in a full-size FrameLayout. onActivityCreated then runs init()
 * right away, or, when isOpenLazyLoad() is true, waits until the fragment is both visible and has
 * a view. init() checks the arguments, attaches the presenter and calls the subclass setup hooks
 * in a fixed order; onDestroyView detaches the presenter and clears the visibility and lazy-load
 * flags. Navigation goes through the dialog set by bind, each call hiding the soft keyboard first,
 * and visibility changes refresh the dialog's status bar and are reported to the analytics helper.
 */
package com.ss.union.game.sdk.common.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.ss.union.game.sdk.common.mvp.BaseView;
import com.ss.union.game.sdk.common.mvp.IPresenter;
import com.ss.union.game.sdk.common.util.AntiShakeClickListener;
import com.ss.union.game.sdk.common.util.ProgressDialogUtils;
import com.ss.union.game.sdk.common.util.FragmentUtils;
import com.ss.union.game.sdk.common.util.ToastUtil;
import com.ss.union.game.sdk.common.util.ResourceUtil;
import com.ss.union.game.sdk.common.util.DensityUtil;
import com.ss.union.game.sdk.common.util.ContextHolder;
import com.ss.union.game.sdk.common.util.logger.Logger2;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.util.List;

import fendevia.inflater.ViewInflater;

public abstract class BaseFragment<C, P extends IPresenter> extends Fragment implements BaseView {
    /**
     * Written by setUserVisibleHint, onHiddenChanged and onVisible; lazyLoad needs it true.
     */
    protected boolean isVisible = false;
    /**
     * Set once lazyLoad has run init, so init runs at most once per created view; cleared in
     * onDestroyView.
     */
    protected boolean isLazyLoad = false;
    /**
     * Stored by the attach callbacks, or taken from the container in onCreateView when still null;
     * getContext() returns this value.
     */
    private Context mContext;
    protected ViewGroup containerView;
    protected P mPresenter;
    private C mCallback;
    /**
     * Hosting dialog set by bind; while null, close, back, replace and navigation do nothing and
     * getWindow returns null.
     */
    private MainDialog baseDialog;
    /**
     * True from onCreateView until onDestroyView; before that, visibility hints only record
     * isVisible.
     */
    private boolean isViewCreated = false;
    private String innerTAG;
    private ProgressDialog mProgressDialog;

    /**
     * Starts at -1, which matches no Configuration orientation, so the first real orientation
     * change is always dispatched.
     */
    private int orientation = -1;
    /**
     * True after onPause, reset to false by onResume and onCreateView.
     */
    protected boolean isPaused;

    protected boolean isLandscape() {
        return DensityUtil.isLandscape();
    }

    protected int layoutId(String id) {
        return ResourceUtil.getLayoutResId(id);
    }

    /**
     * Resolves the string name to an id resource, then searches containerView through the int
     * overload.
     */
    protected <T extends View> T findViewById(String id) {
        int resId = ResourceUtil.getIdResId(id);
        return findViewById(resId);
    }

    /**
     * Returns null before onCreateView has built containerView.
     */
    protected <T extends View> T findViewById(int id) {
        return containerView == null ? null : containerView.findViewById(id);
    }

    /**
     * Used only when getLayoutId() is empty and an inflater is available; the returned view
     * becomes the whole content of the container.
     */
    protected View getContentView() {
        return null;
    }

    protected abstract String getLayoutId();

    /**
     * Returning false makes init skip every setup hook and call back() instead.
     */
    protected abstract boolean initArgument(Bundle arguments);

    /**
     * The presenter returned here is attached in init; null means the fragment runs without one.
     */
    protected P initPresenter() {
        return null;
    }

    protected void fitStatusBar(View statusBarView) {
        if (statusBarView != null) {
            // Adds the status bar height on top of the existing top padding, so calling this twice
            // on one view adds it twice.
            statusBarView.setPadding(statusBarView.getPaddingLeft(), statusBarView.getPaddingTop() + FragmentUtils.getStatusBarHeight(),
                    statusBarView.getPaddingRight(), statusBarView.getPaddingBottom());
        }
    }

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    protected abstract void loadData();

    /**
     * 子类可以复写
     */
    protected boolean isOpenLazyLoad() {
        // When true, init waits for lazyLoad's conditions instead of running in onActivityCreated.
        return false;
    }

    /**
     * 子类可以复写
     *
     * @return 状态栏的背景显示，默认透明
     */
    protected String statusBarColor() {
        // Fully transparent ARGB colour string.
        return "#00000000";
    }

    protected boolean isShowStatusBar() {
        // When false, updateStatusBarUI disables the dialog's status bar; when true, the colour
        // and dark-mode hooks are applied.
        return false;
    }

    /**
     * 子类可以复写，状态栏前景色
     */
    protected boolean isStatusBarDarkMode() {
        return true;
    }

    /**
     * Runs on every onVisible; has no effect until bind has set a dialog.
     */
    private void updateStatusBarUI() {
        if (getDialog() != null) {
            if (isShowStatusBar()) {
                FragmentUtils.enableStatusBar(getDialog());
                FragmentUtils.setStatusBarColor(getDialog(), statusBarColor());
                FragmentUtils.setStatusBarDarkMode(getDialog(), isStatusBarDarkMode());
            } else {
                FragmentUtils.disableStatusBar(getDialog());
            }
        }
    }

    private void lazyLoad() {
        // All three conditions must hold; e.g. a visible hint arriving before onCreateView only
        // sets isVisible, and the later call from onActivityCreated completes the load.
        if (isVisible && isViewCreated && !isLazyLoad) {
            isLazyLoad = true;
            init();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;
        // Before the view exists only the flag is stored and analytics is told; onVisible,
        // onInvisible and lazyLoad are skipped.
        if (!isViewCreated) {
            SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
            return;
        }
        if (isVisibleToUser) {
            //fragment可见了
            if (isOpenLazyLoad()) {
                lazyLoad();
            }
            onVisible();
        } else {
            onInvisible();
        }
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unlike setUserVisibleHint this does not check isViewCreated; lazyLoad's own check keeps
        // init from running without a view.
        this.isVisible = !hidden;
        if (hidden) {
            onInvisible();
        } else {
            if (isOpenLazyLoad()) {
                lazyLoad();
            }
            onVisible();
        }
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        isPaused = false;
        // A fragment hidden by a transaction gets no onVisible on resume; lazyLoad is not
        // attempted here.
        if (isAdded() && !isHidden()) {
            onVisible();
        }
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    /**
     * 当前Fragment是否可见
     */
    protected void onVisible() {
        // Set here too because the onResume path reaches onVisible without touching isVisible.
        isVisible = true;
        updateStatusBarUI();
        log("show");
    }

    /**
     * 当前Fragment是否可见
     */
    protected void onInvisible() {
        log("hide");
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public void log(String msg) {
        Logger2.d(getTAG(), msg);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        try {
            Animator animator;
            // Maps four named animator resources to 400 ms horizontal slides across the screen
            // width; e.g. slide-in-right on a 1080-pixel-wide screen moves translationX from 1080
            // to 0. Any other id gets the framework default.
            if (nextAnim == ResourceUtil.getAnimId("lg_animator_slide_in_right")) {
                animator = ObjectAnimator.ofFloat(null,                               //The View
                        new String("translationX"),
                        DensityUtil.getScreenWidth(), //from
                        0);
                animator.setDuration(400);
            } else if (nextAnim == ResourceUtil.getAnimId("lg_animator_slide_out_left")) {
                animator = ObjectAnimator.ofFloat(null,                               //The View
                        new String("translationX"),
                        0,
                        -DensityUtil.getScreenWidth());
                animator.setDuration(400);
            } else if (nextAnim == ResourceUtil.getAnimId("lg_animator_slide_in_left")) {
                animator = ObjectAnimator.ofFloat(null,                               //The View
                        new String("translationX"),
                        -DensityUtil.getScreenWidth(), //from
                        0);
                animator.setDuration(400);
            } else if (nextAnim == ResourceUtil.getAnimId("lg_animator_slide_out_right")) {
                animator = ObjectAnimator.ofFloat(null,                               //The View
                        new String("translationX"),
                        0, //from
                        DensityUtil.getScreenWidth());
                animator.setDuration(400);
            } else {
                animator = super.onCreateAnimator(transit, enter, nextAnim);
            }
            return animator;
        } catch (Throwable t) {
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an attached context, the container's context is used.
        if (mContext == null) {
            mContext = container.getContext();
        }
        // Inflater fallback order: the activity, then the stored context, then the global
        // ContextHolder context.
        if (inflater == null && getActivity() != null) {
            inflater = LayoutInflater.from(getActivity());
        } else if (inflater == null && getContext() != null) {
            inflater = LayoutInflater.from(getContext());
        } else if (inflater == null && ContextHolder.getContext() != null) {
            inflater = LayoutInflater.from(ContextHolder.getContext());
        }
        // This full-size FrameLayout is the returned root, so findViewById and hideKeyboard search
        // within it.
        containerView = new FrameLayout(getContext());
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        containerView.setLayoutParams(rootParams);
        if (inflater == null) {
            int layoutResId = ResourceUtil.getLayoutResId(getLayoutId());
            containerView.addView(ViewInflater.inflate(inflater, layoutResId, container, false));
        } else {
            // An empty layout id selects getContentView() instead of a resource.
            if (TextUtils.isEmpty(getLayoutId())) {
                containerView.addView(getContentView());
            } else {
                int layoutResId = ResourceUtil.getLayoutResId(getLayoutId());
                // A zero id with no global context: ContextHolder is initialised from this
                // fragment's application context and the lookup is retried once.
                if (layoutResId == 0 && ContextHolder.getContext() == null) {
                    ContextHolder.init(getContext().getApplicationContext());
                    layoutResId = ResourceUtil.getLayoutResId(getLayoutId());
                }
                containerView.addView(ViewInflater.inflate(inflater, layoutResId, container, false));
            }
        }
        // Marks the view as ready for lazyLoad and for visibility hints.
        isViewCreated = true;
        isPaused = false;
        return containerView;
    }

    /**
     * 初始化数据
     */
    protected void init() {
        // The presenter is attached before initView so the views can use mPresenter; loadData
        // comes last, after listeners are set.
        if (initArgument(getArguments())) {
            presenterBindView(initPresenter());
            initView();
            initData();
            initListener();
            loadData();
        } else {
            Logger2.d(getTAG(), " show error ，parameter error");
            back();
        }
    }

    public void setCallback(C callback) {
        this.mCallback = callback;
    }

    protected C getCallback() {
        return mCallback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lazy fragments try lazyLoad here, which only succeeds if already visible; others run
        // init each time the view's activity is created.
        if (isOpenLazyLoad()) {
            lazyLoad();
        } else {
            init();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same orientation returns early; orientations other than landscape or portrait only
        // update the stored value.
        if (orientation == newConfig.orientation) {
            return;
        }
        orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenChange2Landscape();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenChange2Portrait();
        }
    }

    protected void screenChange2Landscape() {

    }
    protected void screenChange2Portrait() {

    }

    protected MainDialog getDialog() {
        return baseDialog;
    }

    protected Window getWindow() {
        // Null until bound and the dialog holds its underlying Dialog.
        if (baseDialog != null && baseDialog.getDialog() != null)
            return baseDialog.getDialog().getWindow();
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting these lets a recreated view load lazily again, and the presenter is detached
        // with the view.
        isLazyLoad = false;
        isVisible = false;
        isViewCreated = false;
        presenterUnBindView();
    }

    protected boolean onBackPressed() {
        return false;
    }

    /*
     * Deprecated on API 23
     * Use onAttachToContext instead
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // From API 23 the Context overload below stores the context, so this one only does it on
        // older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    /*
     * Called when the fragment attaches to the context
     */
    protected void onAttachToContext(Context context) {
        mContext = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttachToContext(context);
    }

    @Override
    public Context getContext() {
        // Returns the context stored at attach or in onCreateView, not the framework's own value;
        // null before either.
        return mContext;
    }

    void bind(MainDialog baseDialog) {
        // Until called, close, back, replace and navigation are no-ops.
        this.baseDialog = baseDialog;
    }

    public void close() {
        // Dismisses the whole dialog, allowing state loss.
        if (baseDialog != null) {
            hideKeyboard();
            baseDialog.dismissAllowingStateLoss();
        }
    }

    protected void back() {
        if (baseDialog != null) {
            hideKeyboard();
            baseDialog.goBack();
        }
    }

    // 获取TAG
    protected String getTAG() {
        // The simple class name is computed once and cached.
        if (innerTAG == null) {
            innerTAG = this.getClass().getSimpleName();
        }
        return innerTAG;
    }

    protected void replace(BaseFragment baseDialogF) {
        // Passes null as the source fragment, whereas navigation passes this.
        if (baseDialog != null) {
            hideKeyboard();
            baseDialog.navigate(null, baseDialogF);
        }
    }

    public void navigation(BaseFragment baseDialogF) {
        if (baseDialog != null) {
            hideKeyboard();
            baseDialog.navigate(this, baseDialogF);
        }
    }

    protected boolean canShowBack() {
        // True only when the dialog's fragment stack holds two or more fragments; a null or
        // single-entry stack gives false.
        if (baseDialog != null) {
            List<Fragment> fragments = baseDialog.getFragmentStack();
            // fragments.size() > 1 说明当前不可以退出
            return !(fragments == null || fragments.size() <= 1);
        }
        return false;
    }

    // 隐藏键盘
    protected void hideKeyboard() {
        // Acts only when a view inside the container has focus, using that view's window token.
        if (containerView != null && mContext != null) {
            InputMethodManager inputMethodManager;
            View focusView = containerView.findFocus();
            if (focusView != null) {
                inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null && inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                }
            }
        }
    }

    protected View.OnClickListener antiShake(View.OnClickListener clickListener) {
        return new AntiShakeClickListener(clickListener);
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        dismissProgressDialog();
    }

    @Override
    public void toast(String msg) {
        ToastUtil.getInstance().show(msg);
    }

    private void showProgressDialog() {
        // The created dialog is kept so hideLoading can dismiss it.
        mProgressDialog = ProgressDialogUtils.create();
    }

    private void dismissProgressDialog() {
        // The reference is cleared so a later hideLoading passes null.
        ProgressDialogUtils.dismiss(mProgressDialog);
        mProgressDialog = null;
    }

    private void presenterUnBindView() {
        // Detaches and drops the presenter so it is not kept past the view.
        if (mPresenter != null) {
            mPresenter.detach();
            mPresenter = null;
        }
    }

    private void presenterBindView(P presenter) {
        mPresenter = presenter;
        if (mPresenter != null) {
            mPresenter.attach(this);
        }
    }
}
