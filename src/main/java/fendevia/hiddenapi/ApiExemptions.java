package fendevia.hiddenapi;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * Exempts class descriptors from the platform's hidden-API checks through the runtime's
 * setHiddenApiExemptions, reached by reflection.
 */
public class ApiExemptions {

    public static boolean addExemption(String descriptor) {
        try {
            Class<?> runtime = Class.forName("dalvik.system.VMRuntime");
            Object vm = runtime.getDeclaredMethod("getRuntime").invoke(null);
            Method set = runtime.getDeclaredMethod("setHiddenApiExemptions", String[].class);
            set.invoke(vm, new Object[]{new String[]{descriptor}});
            return true;
        } catch (Throwable e) {
            Log.w("ApiExemptions", "exemption failed: " + e);
            return false;
        }
    }
}
