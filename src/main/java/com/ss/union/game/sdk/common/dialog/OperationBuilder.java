/*
 * Gathers dialog options for one BaseFragment into a Bundle and shows them through a process-wide
 * DialogQueue. show() builds a MainDialog from the fragment and bundle on the activity
 * ActivityTracker reports as current. When there is no such activity, or showing throws while the
 * app is in the background, the builder is parked in pendingBuilders. Parked builders are retried
 * when the app returns to the foreground and each time a dialog shown by the queue is dismissed,
 * newest first. The setters only write keys into the bundle and return this for chaining.
 */
package com.ss.union.game.sdk.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.WindowManager;

import com.ss.union.game.sdk.common.util.ActivityTracker;
import com.ss.union.game.sdk.common.util.logger.Logger2;
import com.ss.union.game.sdk.common.util.ProcessUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * UI跳转 Builder
 */
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class OperationBuilder {
    private static final String logTag = "Core_OperationBuilder";
    private BaseFragment fragment;

    // Becomes the arguments of the MainDialog created in showDialog.
    private Bundle bundle = new Bundle();

    public OperationBuilder(BaseFragment fragment) {
        this.fragment = fragment;
        // The status bar flag defaults to true; hideStatusBar sets it to false.
        bundle.putBoolean("bundle_status_bar_status", true);
    }

    static class DialogQueue {
        /**
         * Single instance created on first use, which registers the foreground listener exactly
         * once.
         */
        static DialogQueue instance = new DialogQueue();

        /**
         * Builders waiting for an activity; used as a stack.
         */
        final List<OperationBuilder> pendingBuilders = new ArrayList<>();

        private DialogQueue() {
            ActivityTracker.addForegroundListener(new ActivityTracker.ForegroundListener() {
                @Override
                public void onForeground(Activity activity) {
                    showNextDialog();
                }

                @Override
                public void onBackground() {

                }
            });
        }

        private void showNextDialog() {
            Logger2.d(logTag, "scheduleShowDialog isEmpty: " + pendingBuilders.isEmpty());
            if (!pendingBuilders.isEmpty()) {
                // Takes the most recently parked builder; e.g. if A then B were parked, B shows
                // first and A follows when B is dismissed.
                OperationBuilder b = pendingBuilders.remove(pendingBuilders.size() - 1);
                showDialog(b);
            }
        }

        private void showDialog(OperationBuilder builder) {
            try {
                Activity activity = ActivityTracker.getCurrentActivity();
                Logger2.d(logTag, "dialog try show：" + (activity == null ? null : activity.getClass().getSimpleName()));
                if (activity != null) {
                    Logger2.d(logTag, "dialog try show：" + builder.fragment.getClass().getSimpleName());
                    MainDialog di = new MainDialog();
                    di.setFragment(builder.fragment);
                    di.setArguments(builder.bundle);
                    di.show(activity.getFragmentManager(), "lg_dialog");
                    // Chains the queue: dismissing this dialog shows the next parked builder, if
                    // any.
                    di.addDismissListener(new BaseDialogFragment.DismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            showNextDialog();
                        }
                    });
                } else {
                    Logger2.d(logTag, "dialog show but activity is null");
                    pendingBuilders.add(builder);
                }
            } catch (Throwable t) {
                // A failure in the background parks the builder for the next foreground; a failure
                // in the foreground is only logged and the builder is dropped.
                if (!ProcessUtils.isAppForeground()) {
                    Logger2.d(logTag, "dialog show exception appIsForeground = false");
                    pendingBuilders.add(builder);
                } else {
                    Logger2.d(logTag, "dialog show exception appIsForeground = true " + Log.getStackTraceString(t));
                }
            }
        }
    }

    public OperationBuilder adjustPan() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return this;
    }

    public OperationBuilder adjustResize() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return this;
    }

    public OperationBuilder setSoftInputMode(int mode) {
        // Stores a WindowManager soft-input mode; adjustPan and adjustResize are shortcuts for it.
        bundle.putInt("bundle_window_soft_input_mode", mode);
        return this;
    }

    public OperationBuilder hideStatusBar() {
        bundle.putBoolean("bundle_status_bar_status", false);
        return this;
    }

    public OperationBuilder putAll(Bundle bundle) {
        // A null bundle is ignored; matching keys overwrite earlier values, including the status
        // bar default.
        if (bundle != null) {
            this.bundle.putAll(bundle);
        }
        return this;
    }

    public OperationBuilder putInt(String key, int value) {
        bundle.putInt(key, value);
        return this;
    }

    public OperationBuilder putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public OperationBuilder putString(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public OperationBuilder putBundle(String key, Bundle value) {
        bundle.putBundle(key, value);
        return this;
    }

    public OperationBuilder putParcelable(String key, Parcelable value) {
        bundle.putParcelable(key, value);
        return this;
    }

    public OperationBuilder putParcelableArrayList(String key, ArrayList<Parcelable> list) {
        bundle.putParcelableArrayList(key, list);
        return this;
    }

    public OperationBuilder putStringArray(String key, String[] value) {
        bundle.putStringArray(key, value);
        return this;
    }

    /**
     * Sets whether this dialog is cancelable or not
     */
    public OperationBuilder setCancelable(boolean cancelable) {
        return putBoolean("bundle_cancelable", cancelable);
    }

    public OperationBuilder setAnimation(Animation animation) {
        if (animation != null) {
            // Stores the enum's int type; a null animation leaves the key unset.
            bundle.putInt("flow_animation", animation.type);
        }
        return this;
    }

    public OperationBuilder setTransparentBackground() {
        bundle.putBoolean("bundle_transparent_background", true);
        return this;
    }

    public void show() {
        // With a current activity the dialog shows at once rather than waiting behind parked
        // builders.
        DialogQueue.instance.showDialog(this);
    }

    public enum Animation {
        DEFAULT(0),

        TOP(1),

        LEFT(2),

        RIGHT(3),

        BOTTOM(4),

        NONE(5);
        /**
         * The value written under the "flow_animation" key by setAnimation.
         */
        public int type;

        Animation(int type) {
            this.type = type;
        }
    }
}
