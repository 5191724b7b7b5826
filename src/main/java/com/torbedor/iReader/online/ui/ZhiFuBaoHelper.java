/*
 * Starts a payment through a remote payment service, one payment at a time. Both public entry
 * points build a package-scoped service intent and hand it to startPay. startPay sets the paying
 * flag, binds the service if no proxy is held, and runs the payment on a worker thread. That
 * thread waits on lock until onServiceConnected stores the proxy and notifies, calls Pay
 * synchronously, then unregisters the callback, unbinds, clears the proxy and posts the result
 * string with APP.sendMessage(613, ...); any failure posts an empty string under the same code.
 */
package com.torbedor.iReader.online.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import java.util.Map;

public class ZhiFuBaoHelper {
    /**
     * Lazily created single instance, so every caller shares one binding and one paying flag.
     */
    private static ZhiFuBaoHelper instance;
    private static final String ALIXPAY_ACTION = "com.alipay.android.app.IAlixPay";
    private static final String ALIPAY_GPHONE_ACTION = "com.eg.android.AlipayGphone.IAlixPay";
    /**
     * Proxy to the bound service; a non-null value lets startPay skip binding, and it is cleared
     * after each payment and on disconnect.
     */
    private IAlixPay alixPay;
    /**
     * Package of the connected service, used by startActivity to accept launch requests only from
     * that package; volatile because onServiceConnected writes it and the remote callback reads
     * it.
     */
    private volatile String servicePackage;
    /**
     * Set when a payment starts and cleared when the worker finishes, when the worker fails, or
     * when binding fails; while it is set, further payments are refused.
     */
    private boolean paying = false;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Storing the proxy and notifying under the same monitor the worker waits on means the
            // worker wakes only after alixPay is non-null.
            synchronized (lock) {
                servicePackage = name == null ? null : name.getPackageName();
                //这里获取到alixPay远程服务的代理对象，用来发起支付。
                alixPay = IAlixPay.Stub.asInterface(service);
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the proxy gone, the next startPay binds again.
            alixPay = null;
        }
    };
    /**
     * Registered only for the span of one Pay call.
     */
    private IRemoteServiceCallback remoteCallback = new IRemoteServiceCallback.Stub() {
        @Override
        public void r03(String s, String s1, Map map) throws RemoteException {

        }

        public void payEnd(boolean paySuccess, String info) throws RemoteException {
        }

        public void startActivity(String packageName, String className,
                                  int iCallingPid, Bundle bundle) throws android.os.RemoteException {
            // A null servicePackage never equals packageName, so nothing is launched before a
            // connection exists.
            if (packageName == null || className == null || !packageName.equals(servicePackage)) {
                return;
            }
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            try {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // A bundle is created when none is given, so the launched activity always receives
                // the caller's pid under "CallingPid".
                bundle.putInt("CallingPid", iCallingPid);
                intent.putExtras(bundle);
            } catch (Exception e) {
                LOG.e(e);
            }
            // The component is set explicitly from the requested package and class.
            intent.setClassName(packageName, className);
            APP.startActivity(intent);
        }

        @Override
        public int getVersion() throws RemoteException {
            // Fixed answers to the service: version 0, and the loading screen is not hidden.
            return 0;
        }

        @Override
        public boolean isHideLoadingScreen() throws RemoteException {
            return false;
        }
    };
    /**
     * Monitor for the handoff between onServiceConnected and the payment thread.
     */
    private Object lock = new Object();

    private ZhiFuBaoHelper() {
    }

    public static final ZhiFuBaoHelper getInstance() {
        if (instance == null)
            instance = new ZhiFuBaoHelper();
        return instance;
    }

    /**
     * @param orderInfo 订单信息
     * @param intent 用于绑定支付服务的Intent
     **/
    private boolean startPay(final String orderInfo, Intent intent) {
        LOG.E("LOG", "OrderInfo:" + orderInfo);
        // A second call while a payment runs returns false without binding or posting a result.
        if (paying) {
            return false;
        }
        paying = true;

        //尝试绑定服务
        if (alixPay == null) {
            boolean bound;
            try {
                // BIND_AUTO_CREATE starts the service if it is not running; a false return or an
                // exception means there is nothing to bind.
                bound = APP.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                LOG.e(e);
                bound = false;
            }
            // No payment service to bind: the payment fails at once instead of waiting for it.
            if (!bound) {
                paying = false;
                APP.sendMessage(613, "");
                return false;
            }
        }

        // 在子线程中发起支付
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 等待服务绑定完成
                    synchronized (lock) {
                        // When a reused proxy exists or the connection arrived first, the thread
                        // does not wait.
                        if (alixPay == null) {
                            lock.wait();
                        }
                    }
                    //注册服务端回调
                    alixPay.registerCallback(remoteCallback);

                    // 调用pay方法发起支付，同步返回！strRet表示支付结果
                    String strRet = alixPay.Pay(orderInfo);
                    // The flag is reset as soon as Pay returns, before cleanup.
                    paying = false;

                    // 和registerCallback相对，不再接收服务端回调时，通过UnregisterCallback方法取消。
                    alixPay.unregisterCallback(remoteCallback);
                    // 取消绑定服务
                    APP.unbindService(serviceConnection);
                    // Clearing the proxy after unbinding forces a fresh bind for the next payment.
                    alixPay = null;
                    // 发送同步返回的支付结果
                    APP.sendMessage(613, strRet);

                } catch (Exception e) {

                    // The flag is reset on any exception so later payments can start, and the
                    // empty result matches the one sent when binding fails.
                    paying = false;
                    LOG.e(e);
                    APP.sendMessage(613, "");
                }
            }
        }).start();
        // True only means the payment was started; the outcome arrives later through message 613.
        return true;
    }

    public boolean payWithAlixPay(String orderInfo) {
        Intent intent = new Intent(ALIXPAY_ACTION);
        // A service intent must name its app.
        intent.setPackage("com.alipay.android.app");
        return startPay(orderInfo, intent);
    }

    public boolean payWithAlipayGphone(String orderInfo) {
        Intent intent = new Intent(ALIPAY_GPHONE_ACTION);
        intent.setPackage("com.eg.android.AlipayGphone");
        return startPay(orderInfo, intent);
    }
}
