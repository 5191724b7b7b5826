package fendevia.data;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * The activity lifecycle as a monitor sees it, with fragment attachment.
 */
public interface ActivityLifecycleListener
{
	void onActivityCreated(Activity activity, Bundle savedInstanceState);

	void onActivityStarted(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityStopped(Activity activity);

	void onActivityDestroyed(Activity activity);

	void onFragmentAttached(Activity activity, Fragment fragment);
}
