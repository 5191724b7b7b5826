package com.ss.union.game.sdk.common.dialog;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.WindowManager;

import com.ss.union.game.sdk.common.util.FragmentUtils;
import com.ss.union.game.sdk.common.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen dialog that hosts the SDK's pages: a stack of BaseFragments in its container,
 * pushed by navigate and popped by goBack; popping the last one dismisses the dialog. Reads the
 * OperationBuilder arguments.
 */
public class MainDialog extends BaseDialogFragment {
    private BaseFragment firstFragment;
    private final List<Fragment> fragmentStack = new ArrayList<>();

    public void setFragment(BaseFragment fragment) {
        firstFragment = fragment;
    }

    private Bundle args() {
        return getArguments() == null ? new Bundle() : getArguments();
    }

    @Override
    protected String getLayoutName() {
        return "lg_main_dialog";
    }

    @Override
    protected boolean isReadyToShow() {
        return firstFragment != null;
    }

    @Override
    protected int getSoftInputMode() {
        return args().getInt("bundle_window_soft_input_mode", -1);
    }

    @Override
    public boolean shouldAdjustKeyboard() {
        return getSoftInputMode() == -1;
    }

    @Override
    protected boolean isDimmingDisabled() {
        return args().getBoolean("bundle_transparent_background", false);
    }

    @Override
    protected int getWindowAnimRes() {
        String[] names = {null, "lg_anim_dialog_top", "lg_anim_dialog_left", "lg_anim_dialog_right", "lg_anim_dialog_bottom", null};
        int type = args().getInt("flow_animation", 0);
        return type > 0 && type < names.length && names[type] != null ? ResourceUtil.getStyle(names[type]) : 0;
    }

    /**
     * Back goes to the top page first; a page that does not take it is popped. A dialog made not
     * cancelable ignores back.
     */
    @Override
    protected boolean isBackPressBlocked() {
        if (args().getBoolean("bundle_cancelable", true)) {
            Fragment top = fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1);
            if (!(top instanceof BaseFragment) || !((BaseFragment) top).onBackPressed()) {
                goBack();
            }
        }
        return true;
    }

    @Override
    protected void initParams() {
        if (args().getInt("bundle_window_soft_input_mode", -1) == -1 && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    @Override
    protected void initViews() {
        if (!args().getBoolean("bundle_status_bar_status", true)) {
            FragmentUtils.disableStatusBar(this);
        }
        navigate(null, firstFragment);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
    }

    /**
     * Shows {@code to} over the stack. With a source page the source stays below (hidden);
     * without one the top page is replaced.
     */
    public void navigate(BaseFragment from, BaseFragment to) {
        if (to == null || !isAdded()) {
            return;
        }
        to.bind(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment top = fragmentStack.isEmpty() ? null : fragmentStack.get(fragmentStack.size() - 1);
        if (top != null) {
            transaction.setCustomAnimations(ResourceUtil.getAnimId("lg_animator_slide_in_right"),
                    ResourceUtil.getAnimId("lg_animator_slide_out_left"));
            if (from == null) {
                transaction.remove(top);
                fragmentStack.remove(top);
            } else {
                transaction.hide(top);
            }
        }
        transaction.add(ResourceUtil.getId("lg_main_dialog_container"), to);
        fragmentStack.add(to);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Pops the top page and shows the one below; with none left the dialog is dismissed.
     */
    public void goBack() {
        if (fragmentStack.size() <= 1 || !isAdded()) {
            fragmentStack.clear();
            dismissAllowingStateLoss();
            return;
        }
        Fragment top = fragmentStack.remove(fragmentStack.size() - 1);
        Fragment below = fragmentStack.get(fragmentStack.size() - 1);
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(ResourceUtil.getAnimId("lg_animator_slide_in_left"),
                        ResourceUtil.getAnimId("lg_animator_slide_out_right"))
                .remove(top)
                .show(below)
                .commitAllowingStateLoss();
    }

    public List<Fragment> getFragmentStack() {
        return new ArrayList<>(fragmentStack);
    }
}
