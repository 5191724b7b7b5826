package fendevia.orientation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The "back to reading" window shown over other apps once an ad took the user out of the app, one
 * per tag. With the overlay permission it shows at (x, y) with the tips; a tap brings the app's
 * activity back. Without it, the permission prompt shows in the activity when canShowTips allows
 * (recordTips counts it); "去开启" opens the system's permission page.
 */
public class FloatWindowDispatcher
{
	private static final HashMap<String, View> sWindows = new HashMap<String, View>();

	public static void tryShow(final Activity activity, int x, int y, String tips, final String tag,
			Function0<Unit> recordTips, Function0<Boolean> canShowTips, Function0<Unit> onShow,
			final Function1<String, Unit> onClick, Function0<Unit> onTipsShow, final Function1<String, Unit> onTipsClick)
	{
		if (activity == null || activity.isFinishing() || sWindows.containsKey(tag))
		{
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity))
		{
			if (!canShowTips.invoke())
			{
				return;
			}
			recordTips.invoke();
			new AlertDialog.Builder(activity).setMessage(R.string.float_window_permission_tips)
					.setPositiveButton(R.string.float_window_permission_open, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							onTipsClick.invoke(activity.getString(R.string.float_window_permission_open));
							activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
									Uri.parse("package:" + activity.getPackageName())));
						}
					}).setNegativeButton(R.string.float_window_permission_cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							onTipsClick.invoke(activity.getString(R.string.float_window_permission_cancel));
						}
					}).show();
			onTipsShow.invoke();
			return;
		}
		final Context context = activity.getApplicationContext();
		final TextView window = new TextView(context);
		final String content = context.getString(R.string.float_window_back_to_read);
		window.setText(tips == null || tips.isEmpty() ? content : content + " " + tips);
		window.setTextColor(0xFFFFFFFF);
		window.setBackgroundColor(0xE6333333);
		int padding = Util.dipToPixel(context, 10f);
		window.setPadding(padding, padding, padding, padding);
		final Intent back = new Intent(activity.getIntent()).setClass(context, activity.getClass())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		window.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clearTips(tag);
				context.startActivity(back);
				onClick.invoke(content);
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
						? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = x;
		params.y = y;
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(window, params);
		sWindows.put(tag, window);
		onShow.invoke();
	}

	/** Removes the window of the tag, if it is showing. */
	public static void clearTips(String tag)
	{
		View window = sWindows.remove(tag);
		if (window != null && window.getParent() != null)
		{
			((WindowManager) window.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(window);
		}
	}
}
