/*
 * Gives the app one lazily created manager that owns a single a_2 instance and forwards the
 * anti-addiction result callback and reset requests to it.
 */
package fendevia.antiaddiction;

import com.ss.union.game.sdk.core.antiAddiction.callback.LGAntiAddictionResultCallback;
import com.ss.union.game.sdk.core.antiAddiction.f.a_2;

public class AntiAddictionManager {
    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile AntiAddictionManager instance = null;
    private a_2 sdkManager;

    private AntiAddictionManager() {
        sdkManager = new a_2();
    }

    public static AntiAddictionManager getInstance() {
        if (instance == null) {
            synchronized (AntiAddictionManager.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating a manager.
                if (instance == null) {
                    instance = new AntiAddictionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置防沉迷回调
     *
     * @param callback 防沉迷回调
     */
    public void setCallback(LGAntiAddictionResultCallback callback) {
        sdkManager.setLGAntiAddictionGlobalCallback(callback);
    }

    public void reset() {
        sdkManager.OooO0O0();
    }
}
