package fendevia.helper;

import fendevia.devicefraud.DeviceIdReporter;

/**
 * What the app's helpers do each time the app comes back to the foreground.
 */
public class FendeviaHelper
{
	public static void onAppForeground()
	{
		DeviceIdReporter.uploadOnHotStart();
	}
}
