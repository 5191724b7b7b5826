package fendevia.launch;

import fendevia.crash.CrashConfig;
import fendevia.devicefraud.DeviceIdReporter;

/**
 * The device id a launch crash is reported under: the app's device-risk id, empty until the user
 * has agreed and the id is known.
 */
public class LaunchIdProvider {
    public static String getDeviceId(CrashConfig config) {
        return DeviceIdReporter.getDeviceId();
    }
}
