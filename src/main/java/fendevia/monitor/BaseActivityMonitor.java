package fendevia.monitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import fendevia.data.ActivityLifecycleListener;

/**
 * Base of the activity monitors: once started on the application, it hands the activity lifecycle
 * on to the monitor's ActivityLifecycleListener methods.
 */
public abstract class BaseActivityMonitor
{
	private Application.ActivityLifecycleCallbacks mCallbacks;

	public void start(Application application)
	{
		if (mCallbacks != null || !(this instanceof ActivityLifecycleListener)) return;
		final ActivityLifecycleListener listener = (ActivityLifecycleListener) this;
		mCallbacks = new Application.ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState)
			{
				listener.onActivityCreated(activity, savedInstanceState);
			}

			@Override
			public void onActivityStarted(Activity activity)
			{
				listener.onActivityStarted(activity);
			}

			@Override
			public void onActivityResumed(Activity activity)
			{
				listener.onActivityResumed(activity);
			}

			@Override
			public void onActivityPaused(Activity activity)
			{
				listener.onActivityPaused(activity);
			}

			@Override
			public void onActivityStopped(Activity activity)
			{
				listener.onActivityStopped(activity);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState)
			{
			}

			@Override
			public void onActivityDestroyed(Activity activity)
			{
				listener.onActivityDestroyed(activity);
			}
		};
		application.registerActivityLifecycleCallbacks(mCallbacks);
	}

	public void stop(Application application)
	{
		if (mCallbacks != null)
		{
			application.unregisterActivityLifecycleCallbacks(mCallbacks);
			mCallbacks = null;
		}
	}
}
