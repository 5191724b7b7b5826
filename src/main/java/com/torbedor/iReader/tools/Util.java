package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chaozh.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.idea.bean.IdeaItem;
import com.torbedor.iReader.read.Book.BookContext;
import com.torbedor.iReader.read.Book.BookItem;

import java.io.Closeable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Assorted static helpers: units, views and drawables, URLs and parameters, formatting, events.
 */
public class Util
{
	private static final long QUICK_CLICK_INTERVAL = 500L;
	private static final int NIGHT_IMAGE_FILTER = 0xFF8C8C8C;
	private static final String READ_TIME_PREFS = "read_time";

	private static long sLastClickTime;

	// ---- units

	public static int dipToPixel(Context context, float dip)
	{
		return dipToPixel(context.getResources(), dip);
	}

	public static int dipToPixel(Resources resources, float dip)
	{
		return (int) (dip * resources.getDisplayMetrics().density + 0.5f);
	}

	/**
	 * dip to pixels with the app's resources.
	 */
	public static int dipToPixel2(float dip)
	{
		return dipToPixel(APP.getResources(), dip);
	}

	public static int dipToPixel2(Context context, float dip)
	{
		return dipToPixel(context.getResources(), dip);
	}

	/**
	 * Unrounded pixels.
	 */
	public static float dipToPixel3(Context context, float dip)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * Pixels truncated, never rounded up.
	 */
	public static int dipToPixel4(float dip)
	{
		return (int) (dip * APP.getResources().getDisplayMetrics().density);
	}

	public static int sp2px(Context context, float sp)
	{
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getStatusBarHeight()
	{
		Resources resources = APP.getResources();
		int id = resources.getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? resources.getDimensionPixelSize(id) : 0;
	}

	// ---- views and drawables

	public static void showViews(View... views)
	{
		setVisibility(View.VISIBLE, views);
	}

	public static void hideView(View... views)
	{
		setVisibility(View.GONE, views);
	}

	public static void invisibleView(View... views)
	{
		setVisibility(View.INVISIBLE, views);
	}

	private static void setVisibility(int visibility, View... views)
	{
		if (views == null)
		{
			return;
		}
		for (View view : views)
		{
			if (view != null)
			{
				view.setVisibility(visibility);
			}
		}
	}

	public static void removeParent(View view)
	{
		if (view != null && view.getParent() instanceof ViewGroup)
		{
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	/**
	 * Gives content placed in an alert dialog the dialog's side margins.
	 */
	public static void applyAlertDialogCenterMargin(View view)
	{
		int side = dipToPixel2(20);
		view.setPadding(side, view.getPaddingTop(), side, view.getPaddingBottom());
	}

	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim)
	{
		if (activity != null)
		{
			activity.overridePendingTransition(enterAnim, exitAnim);
		}
	}

	/**
	 * A rounded rectangle: stroke width and color (0 for none), corner radius, fill color.
	 */
	public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, int radius, int fillColor)
	{
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		drawable.setColor(fillColor);
		if (strokeWidth > 0)
		{
			drawable.setStroke(strokeWidth, strokeColor);
		}
		return drawable;
	}

	/**
	 * A rectangle with its own radius per corner: top left, top right, bottom right, bottom left.
	 */
	public static Drawable getShapeRoundBg(float topLeft, float topRight, float bottomRight, float bottomLeft, int fillColor)
	{
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft});
		drawable.setColor(fillColor);
		return drawable;
	}

	public static Drawable getShapeOvalBg(int strokeWidth, int strokeColor, int fillColor)
	{
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(fillColor);
		if (strokeWidth > 0)
		{
			drawable.setStroke(strokeWidth, strokeColor);
		}
		return drawable;
	}

	/**
	 * A list item background that darkens slightly while pressed.
	 */
	public static Drawable getItemBackground()
	{
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0x14000000));
		drawable.addState(new int[]{}, new ColorDrawable(Color.TRANSPARENT));
		return drawable;
	}

	public static ColorStateList createColorStateList(int normal, int pressed, int disabled)
	{
		int[][] states = new int[][]{
				{android.R.attr.state_pressed},
				{-android.R.attr.state_enabled},
				{}
		};
		return new ColorStateList(states, new int[]{pressed, disabled, normal});
	}

	/**
	 * Darkens the image for night mode.
	 */
	public static void setNightModeImageResource(ImageView imageView)
	{
		setNightModeImageResource(imageView, true);
	}

	public static void setNightModeImageResource(ImageView imageView, boolean night)
	{
		if (imageView == null)
		{
			return;
		}
		if (night)
		{
			imageView.setColorFilter(NIGHT_IMAGE_FILTER, PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			imageView.clearColorFilter();
		}
	}

	/**
	 * Shows the cover at url, from the memory cache when it is there.
	 */
	public static void setCover(final ImageView imageView, final String url)
	{
		if (imageView == null || StringUtil.isEmpty(url))
		{
			return;
		}
		imageView.setTag(R.id.tools_cover_url, url);
		Bitmap cached = VolleyLoader.getInstance().getCachedBitmap(url);
		if (!BitmapUtil.isBitmapEmpty(cached))
		{
			imageView.setImageBitmap(cached);
			return;
		}
		VolleyLoader.getInstance().get(url, url, new ImageListener()
		{
			@Override
			public void onResponse(ImageContainer response, boolean isImmediate)
			{
				// A recycled view may have been given another cover meanwhile.
				if (!BitmapUtil.isBitmapEmpty(response.mBitmap) && url.equals(imageView.getTag(R.id.tools_cover_url)))
				{
					imageView.setImageBitmap(response.mBitmap);
				}
			}

			@Override
			public void onErrorResponse(ErrorVolley error)
			{
				LOG.E("Util", "setCover failed: " + url);
			}
		});
	}

	public static int getNotificationIconId()
	{
		return R.drawable.tools_notification_icon;
	}

	// ---- clicks and events

	/**
	 * True for a click within 500 ms of the previous one.
	 */
	public static boolean inQuickClick()
	{
		long now = System.currentTimeMillis();
		long last = sLastClickTime;
		sLastClickTime = now;
		return now - last >= 0 && now - last < QUICK_CLICK_INTERVAL;
	}

	public static void showEvent(EventMapData data)
	{
		if (data != null)
		{
			BEvent.showEvent(toEventMap(data), true, null);
		}
	}

	public static void clickEvent(EventMapData data)
	{
		if (data != null)
		{
			BEvent.clickEvent(toEventMap(data), true, null);
		}
	}

	private static ArrayMap<String, String> toEventMap(EventMapData data)
	{
		ArrayMap<String, String> map = new ArrayMap<String, String>();
		putIfSet(map, "page_type", data.page_type);
		putIfSet(map, "page_name", data.page_name);
		putIfSet(map, "page_key", data.page_key);
		putIfSet(map, "cli_res_type", data.cli_res_type);
		putIfSet(map, "cli_res_name", data.cli_res_name);
		putIfSet(map, "cli_res_id", data.cli_res_id);
		putIfSet(map, "cli_res_pos", data.cli_res_pos);
		putIfSet(map, "block_type", data.block_type);
		putIfSet(map, "block_name", data.block_name);
		putIfSet(map, "block_id", data.block_id);
		putIfSet(map, "block_pos", data.block_pos);
		SimpleArrayMap<String, String> ext = data.ext;
		if (ext != null)
		{
			for (int i = 0; i < ext.size(); i++)
			{
				putIfSet(map, ext.keyAt(i), ext.valueAt(i));
			}
		}
		return map;
	}

	private static void putIfSet(ArrayMap<String, String> map, String key, String value)
	{
		if (key != null && value != null)
		{
			map.put(key, value);
		}
	}

	// ---- collections and reflection

	public static boolean isEmpty(Collection<?> collection)
	{
		return collection == null || collection.isEmpty();
	}

	public static boolean isEmpty(Object[] array)
	{
		return array == null || array.length == 0;
	}

	public static void close(Closeable closeable)
	{
		FILE.close(closeable);
	}

	/**
	 * Whether cls is target or a subclass or implementation of it.
	 */
	public static boolean instanceOfClass(Class<?> cls, Class<?> target)
	{
		return cls != null && target != null && target.isAssignableFrom(cls);
	}

	/**
	 * The named field of cls or of its nearest superclass that declares it, made accessible; null
	 * if none does.
	 */
	public static Field getFieldInClass(Class<?> cls, String name)
	{
		for (Class<?> c = cls; c != null; c = c.getSuperclass())
		{
			try
			{
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			}
			catch (NoSuchFieldException e)
			{
				// try the superclass
			}
		}
		return null;
	}

	/**
	 * Sorts server ideas by their group (paragraph or percent position); the sort is stable, so
	 * the server's order is kept within a group.
	 */
	public static void sortServerIdeaBeanList(List<IdeaItem> list)
	{
		if (list == null || list.size() < 2)
		{
			return;
		}
		Collections.sort(list, new Comparator<IdeaItem>()
		{
			@Override
			public int compare(IdeaItem a, IdeaItem b)
			{
				return Double.compare(a.groupId, b.groupId);
			}
		});
	}

	/**
	 * Whether an online book still has chapters not on disk.
	 */
	public static boolean hasNeedDownChap(BookContext book)
	{
		if (book == null || book.getBookItem() == null)
		{
			return false;
		}
		BookItem item = book.getBookItem();
		if (item.mBookID <= 0)
		{
			return false;
		}
		int count = book.getChapterCount();
		for (int chapId = 1; chapId <= count; chapId++)
		{
			if (!FILE.isExist(PATH.getSerializedEpubChapPathName(item.mBookID, chapId)))
			{
				return true;
			}
		}
		return false;
	}

	// ---- URLs and parameters

	public static String urlEncode(String str)
	{
		if (str == null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(str, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return str;
		}
	}

	/**
	 * Appends "k=v" params to url with '?' or '&'.
	 */
	public static String pinUrlParam(String url, String param)
	{
		if (StringUtil.isEmpty(param))
		{
			return url;
		}
		if (url == null)
		{
			return param;
		}
		if (url.endsWith("?") || url.endsWith("&"))
		{
			return url + param;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + param;
	}

	/**
	 * "k1=v1&k2=v2" with keys in ascending order and values as they are (for signing).
	 */
	public static String getSortedParamStr(Map<String, ?> params)
	{
		if (params == null || params.isEmpty())
		{
			return "";
		}
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys)
		{
			if (sb.length() > 0)
			{
				sb.append('&');
			}
			Object value = params.get(key);
			sb.append(key).append('=').append(value == null ? "" : value);
		}
		return sb.toString();
	}

	/**
	 * "k1=v1&k2=v2" in the map's order with URL-encoded values.
	 */
	public static String getUrledParamStr(Map<String, ?> params)
	{
		if (params == null || params.isEmpty())
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : params.entrySet())
		{
			if (sb.length() > 0)
			{
				sb.append('&');
			}
			Object value = entry.getValue();
			sb.append(entry.getKey()).append('=').append(urlEncode(value == null ? "" : String.valueOf(value)));
		}
		return sb.toString();
	}

	public static String readJson(String path)
	{
		return FILE.read(path);
	}

	/**
	 * Tries a small write in the cache folder and says how it went, for error reports.
	 */
	public static String testWriteFile()
	{
		String path = PATH.getCacheDir() + "write_test.tmp";
		String error = FILE.writeFileReturnError("test".getBytes(), path);
		FILE.delete(path);
		return error.length() == 0 ? "testWriteFile:ok" : "testWriteFile:fail " + error;
	}

	// ---- time and formatting

	public static long getServerTimeOrPhoneTime()
	{
		return System.currentTimeMillis();
	}

	public static String getTimeFormatStr(long time, String pattern)
	{
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/**
	 * Seconds read today, as saved under today's date in the "read_time" preferences.
	 */
	public static int getTodayReadingTime()
	{
		Context context = APP.getAppContext();
		if (context == null)
		{
			return 0;
		}
		SharedPreferences prefs = context.getSharedPreferences(READ_TIME_PREFS, Context.MODE_PRIVATE);
		return prefs.getInt(DATE.getDateYMD(getServerTimeOrPhoneTime()), 0);
	}

	/** Adds seconds read to today's entry, which getTodayReadingTime reads. */
	public static void addTodayReadingTime(int seconds)
	{
		Context context = APP.getAppContext();
		if (context == null || seconds <= 0)
		{
			return;
		}
		SharedPreferences prefs = context.getSharedPreferences(READ_TIME_PREFS, Context.MODE_PRIVATE);
		String today = DATE.getDateYMD(getServerTimeOrPhoneTime());
		prefs.edit().putInt(today, prefs.getInt(today, 0) + seconds).apply();
	}

	/**
	 * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String timeToMediaString(long millis)
	{
		return getFormatDuration(millis / 1000L);
	}

	/**
	 * Seconds as "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String getFormatDuration(long seconds)
	{
		if (seconds < 0)
		{
			seconds = 0;
		}
		long hours = seconds / 3600;
		long minutes = seconds % 3600 / 60;
		long secs = seconds % 60;
		if (hours > 0)
		{
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, secs);
	}

	/**
	 * Counts from 10000 on in units of 万 with one decimal: 12345 gives "1.2万".
	 */
	public static String getFormatNum(long num)
	{
		if (num < 10000)
		{
			return String.valueOf(num);
		}
		String str = String.format(Locale.US, "%.1f", num / 10000.0);
		if (str.endsWith(".0"))
		{
			str = str.substring(0, str.length() - 2);
		}
		return str + "万";
	}

	/**
	 * Bytes in MiB with one decimal: 1572864 gives "1.5M".
	 */
	public static String fastFileSizeToM(long size)
	{
		return String.format(Locale.US, "%.1fM", size / (1024.0 * 1024.0));
	}

	/**
	 * Bytes as B, KB, MB or GB with up to two decimals.
	 */
	public static String getFileSizeFormatStr(long size)
	{
		if (size < 1024)
		{
			return Math.max(size, 0) + "B";
		}
		if (size < 1024L * 1024)
		{
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		}
		if (size < 1024L * 1024 * 1024)
		{
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}

	// ---- system versions

	public static boolean isAboveAndroidR()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
	}

	public static boolean isOverAndroidT()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
	}
}
