/*
 * Binds a service once, turns its binder into a single String with a caller-supplied converter,
 * and reports it through the listener under the caller's tag. The static bind creates a fresh
 * instance that is itself the ServiceConnection. On connect, onServiceConnected converts, reports
 * and unbinds in one step. Every failure, whether in binding, in converting or thrown from
 * onResult, reaches listener.onError with the same tag.
 */
package fendevia.binding;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * 通过连接服务绑定，并获取一个返回值
 */
class ServiceBinder implements ServiceConnection {

    private final BinderConverter converter;
    private String tag;
    private final Context context;
    private final ServiceResultListener listener;

    /**
     * Keeps an application context so the connection, which outlives this call, never holds an
     * Activity.
     */
    private ServiceBinder(Context context, String tag, ServiceResultListener listener, BinderConverter converter) {
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
        this.listener = listener;
        this.converter = converter;
        this.tag = tag;
    }

    public static void bind(Context context, String tag, Intent serviceIntent, ServiceResultListener listener, BinderConverter converter) {
        new ServiceBinder(context, tag, listener, converter).bindService(serviceIntent);
    }

    private void bindService(Intent serviceIntent) {
        try {
            if (!context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE)) {
                try {
                    // A failed bind can still leave the connection registered, so it is released
                    // before the error is reported.
                    context.unbindService(this);
                } catch (Exception ignored) {

                }
                throw new IllegalStateException("Unable to bind service: " + serviceIntent);
            }
        } catch (Exception e) {
            listener.onError(tag, e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        try {
            String result = converter.convert(service);
            listener.onResult(tag, result);
        } catch (Exception e) {
            listener.onError(tag, e);
        } finally {
            try {
                // Runs whether conversion succeeded or threw, so the service is released after
                // exactly one result.
                context.unbindService(this);
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }

    @FunctionalInterface
    public interface BinderConverter {
        /**
         * A RemoteException thrown here goes to onError, like any other exception.
         */
        String convert(IBinder binder) throws RemoteException;
    }

}
