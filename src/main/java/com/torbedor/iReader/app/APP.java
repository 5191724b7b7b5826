package com.torbedor.iReader.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.Toast;

import com.chaozh.iReader.ui.activity.WelcomeActivity;
import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * The static façade of the app: context and resources, the activity in front and its handler,
 * toasts, dialogs, and messages to the current screen.
 */
public class APP
{
	public static boolean sIsFontground;
	public static String mCurOpenReadFrom;
	public static String mCurOpenReadBillboard;
	public static long mWatchVIDEODownLoadTime;

	private static Application sApplication;
	private static Activity sCurrActivity;
	private static Toast sToast;

	public interface ProgressCancelListener
	{
		void onCancel(Object obj);
	}

	public interface DialogProgressListener
	{
		void onCancel(Object extra);
	}

	static void init(Application application)
	{
		sApplication = application;
	}

	public static boolean isInited()
	{
		return sApplication != null;
	}

	public static Context getAppContext()
	{
		return sApplication;
	}

	public static Resources getResources()
	{
		return sApplication.getResources();
	}

	public static String getString(int resId)
	{
		return sApplication.getString(resId);
	}

	public static String getPackageName()
	{
		return sApplication.getPackageName();
	}

	public static void getMetrics(DisplayMetrics outMetrics)
	{
		outMetrics.setTo(getResources().getDisplayMetrics());
	}

	static void setCurrActivity(Activity activity)
	{
		sCurrActivity = activity;
	}

	public static Activity getCurrActivity()
	{
		return sCurrActivity;
	}

	/**
	 * The handler of the screen in front: an ActivityBase's own handler, else the main handler.
	 */
	public static Handler getCurrHandler()
	{
		if (sCurrActivity instanceof ActivityBase)
		{
			return ((ActivityBase) sCurrActivity).getHandler();
		}
		return IreaderApplication.getInstance() == null ? null : IreaderApplication.getInstance().getHandler();
	}

	public static boolean isMainProcess()
	{
		ActivityManager am = (ActivityManager) sApplication.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || am.getRunningAppProcesses() == null) return true;
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
		{
			if (info.pid == pid)
			{
				return sApplication.getPackageName().equals(info.processName);
			}
		}
		return true;
	}

	public static void showToast(final String text)
	{
		if (sApplication == null || text == null) return;
		IreaderApplication.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (sToast != null) sToast.cancel();
				sToast = Toast.makeText(sApplication, text, Toast.LENGTH_SHORT);
				sToast.show();
			}
		});
	}

	public static void showToast(int resId)
	{
		showToast(getString(resId));
	}

	public static void sendEmptyMessage(int what)
	{
		Handler handler = getCurrHandler();
		if (handler != null) handler.sendEmptyMessage(what);
	}

	public static void sendMessage(int what, Object obj)
	{
		Handler handler = getCurrHandler();
		if (handler != null) handler.sendMessage(Message.obtain(handler, what, obj));
	}

	public static void sendMessage(int what, int arg1, int arg2)
	{
		Handler handler = getCurrHandler();
		if (handler != null) handler.sendMessage(Message.obtain(handler, what, arg1, arg2));
	}

	public static void sendMessage(int what, Object obj, int arg1, int arg2)
	{
		Handler handler = getCurrHandler();
		if (handler != null) handler.sendMessage(Message.obtain(handler, what, arg1, arg2, obj));
	}

	public static void startActivity(Intent intent)
	{
		if (sCurrActivity != null)
		{
			sCurrActivity.startActivity(intent);
		}
		else
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sApplication.startActivity(intent);
		}
	}

	public static void openURLByBrowser(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(intent);
	}

	public static boolean bindService(Intent intent, ServiceConnection connection, int flags)
	{
		return sApplication.bindService(intent, connection, flags);
	}

	public static void unbindService(ServiceConnection connection)
	{
		sApplication.unbindService(connection);
	}

	public static void pauseWebViewTimers()
	{
		if (sCurrActivity != null) new WebView(sCurrActivity).pauseTimers();
	}

	public static void resumeWebViewTimers()
	{
		if (sCurrActivity != null) new WebView(sCurrActivity).resumeTimers();
	}

	/** A return to the app after at least this long away shows the splash again. */
	public static final long HOT_LAUNCH_SPLASH_INTERVAL = 5 * 60 * 1000L;

	/**
	 * Called on each resume with the time since the previous lifecycle event: after a long stay in
	 * the background, the splash is shown over the resumed screen.
	 */
	public static void onHotLauncher(Activity activity, long interval)
	{
		if (IreaderApplication.isColdStart || activity instanceof WelcomeActivity) return;
		if (interval >= HOT_LAUNCH_SPLASH_INTERVAL)
		{
			WelcomeActivity.startHot(activity);
		}
	}

	private static ActivityBase currActivityBase()
	{
		return sCurrActivity instanceof ActivityBase ? (ActivityBase) sCurrActivity : null;
	}

	public static void showProgressDialog(String text)
	{
		showProgressDialog(text, (ProgressCancelListener) null, null);
	}

	public static void showProgressDialog(String text, ProgressCancelListener listener)
	{
		showProgressDialog(text, listener, null);
	}

	public static void showProgressDialog(String text, final ProgressCancelListener listener, Object extra)
	{
		ActivityBase activity = currActivityBase();
		if (activity == null) return;
		activity.showProgressDialog(text, listener == null ? null : new DialogProgressListener()
		{
			@Override
			public void onCancel(Object obj)
			{
				listener.onCancel(obj);
			}
		}, extra);
	}

	public static void showProgressDialog(String text, DialogProgressListener listener, Object extra)
	{
		ActivityBase activity = currActivityBase();
		if (activity != null) activity.showProgressDialog(text, listener, extra);
	}

	public static void showProgressDialog(String text, DialogProgressListener listener)
	{
		ActivityBase activity = currActivityBase();
		if (activity != null) activity.showProgressDialog(text, listener, null);
	}

	public static void hideProgressDialog()
	{
		ActivityBase activity = currActivityBase();
		if (activity != null) activity.hideProgressDialog();
	}

	public static void showDialog(String message, IDefaultFooterListener listener, Object tag)
	{
		showDialog(getString(R.string.ask_tital), message, R.array.alert_btn_d, listener, tag);
	}

	public static void showDialog(String title, String message, IDefaultFooterListener listener)
	{
		showDialog(title, message, R.array.alert_btn_d, listener, null);
	}

	public static void showDialog(String title, String message, IDefaultFooterListener listener, Object tag)
	{
		showDialog(title, message, R.array.alert_btn_d, listener, tag);
	}

	public static void showDialog(String title, String message, int buttonsRes, IDefaultFooterListener listener, Object tag)
	{
		showDialog_custom(title, message, buttonsRes, listener, true, tag);
	}

	/**
	 * Shows an alert on the current activity; the listener gets 11 for the confirm button.
	 */
	public static void showDialog_custom(String title, String message, int buttonsRes, IDefaultFooterListener listener, boolean cancelable, Object tag)
	{
		ActivityBase activity = currActivityBase();
		if (activity == null) return;
		activity.setDialogEventListener(listener, tag);
		activity.getAlertDialogController().showDialog(activity, message, title, buttonsRes, cancelable);
	}
}
