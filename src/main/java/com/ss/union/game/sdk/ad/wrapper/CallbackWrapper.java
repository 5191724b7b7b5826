package com.ss.union.game.sdk.ad.wrapper;

import android.util.Log;

import com.ss.union.game.sdk.ad.ad_mediation.util.AdLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps a game's ad callback so that an exception thrown by the game is logged instead of breaking
 * the ad.
 */
abstract class CallbackWrapper {
    private final Object ad;

    CallbackWrapper(Object ad) {
        this.ad = ad;
    }

    public Object wrapper(final Object callback) {
        if (callback == null) {
            return null;
        }
        return Proxy.newProxyInstance(callback.getClass().getClassLoader(), callback.getClass().getInterfaces(),
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            return method.invoke(callback, args);
                        } catch (InvocationTargetException e) {
                            AdLogger.log(ad + " callback " + method.getName() + " threw "
                                    + Log.getStackTraceString(e.getCause()));
                            return null;
                        }
                    }
                });
    }
}
