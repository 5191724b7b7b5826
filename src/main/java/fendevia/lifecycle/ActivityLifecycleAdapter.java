/*
 * Gives empty bodies for the activity and fragment callbacks of ActivityLifecycleListener on top
 * of BaseActivityMonitor, so an abstract subclass overrides only the events it cares about.
 */
package fendevia.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import fendevia.data.ActivityLifecycleListener;
import fendevia.monitor.BaseActivityMonitor;

public abstract class ActivityLifecycleAdapter extends BaseActivityMonitor implements ActivityLifecycleListener {
    /**
     * Each override here does nothing, so any event a subclass leaves alone is silently dropped.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onFragmentAttached(Activity activity, Fragment fragment) {

    }
}
