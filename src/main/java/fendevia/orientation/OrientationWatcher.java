/*
 * Watches for screen orientation changes through application-level ComponentCallbacks and reports
 * each change to one stored callback. The constructor seeds the last known orientation. register
 * attaches to the application context and keeps the callback; unregister detaches and drops it.
 */
package fendevia.orientation;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕方向监听器
 */
final class OrientationWatcher implements ComponentCallbacks {
    /**
     * 屏幕方向监听器回调
     */
    private OrientationCallback callback;
    /**
     * 屏幕方向
     */
    private int                 orientation;
    
    public OrientationWatcher(Configuration configuration) {
        orientation = configuration.orientation;
    }
    
    /**
     * 注册监听器
     *
     * @param context  context
     * @param callback 回调
     */
    void register(Context context, OrientationCallback callback) {
        // Registration goes to the application context, so this instance outlives any Activity
        // passed in until unregister is called.
        Context applicationContext = context.getApplicationContext();
        applicationContext.registerComponentCallbacks(this);
        this.callback = callback;
    }
    
    /**
     * 移除监听器
     *
     * @param context context
     */
    void unregister(Context context) {
        Context applicationContext = context.getApplicationContext();
        applicationContext.unregisterComponentCallbacks(this);
        callback = null;
    }
    
    @Override
    public void onConfigurationChanged(Configuration config) {
        // Configuration changes that leave orientation untouched, such as locale or font scale,
        // are ignored.
        if (orientation == config.orientation) {
            return;
        }
        // Updated even with no callback, so a later register compares against the current value.
        orientation = config.orientation;
        
        if (callback == null) {
            return;
        }
        callback.onOrientationChanged(orientation);
    }
    
    @Override
    public void onLowMemory() {
    
    }
    
    /**
     * 屏幕方向变化回调
     */
    interface OrientationCallback {
        /**
         * 屏幕方向变化时的回调
         *
         * @param orientation 屏幕方向
         */
        void onOrientationChanged(int orientation);
    }
}
